/*
 * Drives the refresh of the large widget with two Handler loops that repost themselves. One loop
 * asks UpDateWeatherByIp to refresh the weather, broadcasts UPDATE_WIDGET_WEATHER_LARGE when its
 * callback reports a location, and repeats every 30 minutes. The other broadcasts
 * UPDATE_WIDGET_TIME_LARGE at each minute boundary. onDestroy clears both handlers so neither loop
 * outlives the service.
 */
package com.norvomex.module.widget.timeweather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.norvomex.module.widget.weather.UpDateWeatherByIp;

public class TimeWeatherWidgetLargeWidgetService extends Service {  

    /**
     * Handlers created in field initializers bind to the looper of the thread that constructs the
     * service, the main thread, so the runnables run there.
     */
    private final Handler handlerWeatherUpdate = new Handler();
    private final Handler handlerTimeUpdate = new Handler();
  
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
    	
        // Each start command replaces the loops of the one before, so one set runs.
        handlerWeatherUpdate.removeCallbacksAndMessages(null);
        //Refresh the weather every 30 minutes
        handlerWeatherUpdate.postDelayed(new Runnable() {  

        @Override  
        public void run() {  
            UpDateWeatherByIp.updateWeatherByIp(TimeWeatherWidgetLargeWidgetService.this, new UpDateWeatherByIp.IReceiveHandler() {
				
				@Override
				public void onLocation(String city, String woeid) {
					//Tell the widget that new weather data is available
					 Intent intent = new Intent("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_LARGE"); 
					 // The broadcast is sent from the callback, so it follows the weather refresh
					 // instead of the moment the refresh was posted.
					 sendBroadcast(intent); 
					 
				}
			});    
            

            Log.d("TAG", "onStartCommand");  
            // 1000 * 60 * 30 = 1,800,000 ms. The same Runnable reposts itself, so the first
            // refresh runs immediately and later ones run every 30 minutes.
            handlerWeatherUpdate.postDelayed(this, 1000 * 60 * 30);  
        }  
    }, 0);   
        
    
  
  //Keep the time update increased for every minute
    handlerTimeUpdate.removeCallbacksAndMessages(null);
    handlerTimeUpdate.postDelayed(new Runnable() {  
        @Override  
        public void run() {  
            Intent intent = new Intent("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_LARGE");  
            sendBroadcast(intent);  
         
            // The delay runs to the next whole minute. At 12.250 s past the minute the remainder
            // is 12,250 ms, so the delay is 47,750 ms and the ticks stay on minute boundaries
            // without drifting.
            handlerTimeUpdate.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS );  
        }  
    }, 0);  
      
      
    // START_STICKY asks the system to recreate the service after it is killed. The next
    // onStartCommand then restarts both loops, and the intent is never read.
    return START_STICKY;  
}  
  
    @Override  
    public void onCreate() {  
        super.onCreate();  
    }      

    @Override
    public void onDestroy() {
        // Removing all callbacks stops both self-reposting runnables. Without this they would keep
        // running after the service is destroyed.
        handlerWeatherUpdate.removeCallbacksAndMessages(null);
        handlerTimeUpdate.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
  
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }    
}
