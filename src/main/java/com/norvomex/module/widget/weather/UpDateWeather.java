package com.norvomex.module.widget.weather;

import android.content.Context;

public class UpDateWeather {
	
	/**
	 * This method body is empty, so calling it has no effect.
	 */
	public static void updateWeather(Context context){
	}
}
