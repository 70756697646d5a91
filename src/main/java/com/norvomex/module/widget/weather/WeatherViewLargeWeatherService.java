/*
 * Bound service whose onBind creates and returns a new, empty WeatherLargeViewUpdateBinder on
 * every bind, offering clients no methods.
 */
package com.norvomex.module.widget.weather;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class WeatherViewLargeWeatherService extends Service {  
 
	private WeatherLargeViewUpdateBinder binder;
 
    @Override  
    public IBinder onBind(Intent intent) {  

        binder = new WeatherLargeViewUpdateBinder();  
        return binder;  
    } 
    

    //继承Binder类来新建一个内部类  
    class WeatherLargeViewUpdateBinder extends Binder{  
    }
}
