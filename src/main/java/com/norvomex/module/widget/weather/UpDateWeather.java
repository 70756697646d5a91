package com.norvomex.module.widget.weather;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UpDateWeather {
	
	/**
	 * Fills the weather cache through UpDateWeatherByIp and waits, at most 30 seconds, until the
	 * lookup has ended, so the caller can redraw from the cache; it runs off the main thread.
	 */
	public static void updateWeather(Context context){
		final CountDownLatch done = new CountDownLatch(1);
		UpDateWeatherByIp.updateWeatherByIp(context, new UpDateWeatherByIp.IReceiveHandler() {
			@Override
			public void onLocation(String placeCode, String regionCode) {
				done.countDown();
			}
		});
		try {
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
