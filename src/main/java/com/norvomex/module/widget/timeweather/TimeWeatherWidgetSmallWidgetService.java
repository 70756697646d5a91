/*
 * Background service for the small widget, the same as the large one except for the broadcast
 * actions. On each start it cancels and reposts two self-repeating main-thread loops. One
 * refreshes the weather through UpDateWeatherByIp every 30 minutes and broadcasts
 * UPDATE_WIDGET_WEATHER_SMALL when a location is reported. The other broadcasts
 * UPDATE_WIDGET_TIME_SMALL at each minute boundary, and TimeWeatherSmallWidget handles both
 * broadcasts in onReceive.
 */
package com.norvomex.module.widget.timeweather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.norvomex.module.widget.weather.UpDateWeatherByIp;

public class TimeWeatherWidgetSmallWidgetService extends Service {  

    /**
     * Both handlers belong to the main thread's looper, so the broadcasts are posted and sent from
     * the main thread.
     */
    private final Handler handlerWeatherUpdate = new Handler();
    private final Handler handlerTimeUpdate = new Handler();
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {  
    	
        // Every start command cancels the pair of loops of the one before.
        handlerWeatherUpdate.removeCallbacksAndMessages(null);
        //Refresh the weather every 30 minutes
        handlerWeatherUpdate.postDelayed(new Runnable() {  

        @Override  
        public void run() {  
            UpDateWeatherByIp.updateWeatherByIp(TimeWeatherWidgetSmallWidgetService.this, new UpDateWeatherByIp.IReceiveHandler() {
				
				@Override
				public void onLocation(String city, String woeid) {
					//Tell the widget that new weather data is available
					 Intent intent = new Intent("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_WEATHER_SMALL"); 
					 // Sent only from the location callback, so the widget rebuild reads the
					 // weather data after the refresh has produced it.
					 sendBroadcast(intent); 
					 
				}
			});  
           
            // Reposts itself with a delay of 1,800,000 ms, which is 30 minutes.
            handlerWeatherUpdate.postDelayed(this, 1000 * 60 * 30);  
        }  
    }, 0);   
        
  
  //Keep the time update increased for every minute
    handlerTimeUpdate.removeCallbacksAndMessages(null);
    handlerTimeUpdate.postDelayed(new Runnable() {  
        @Override  
        public void run() {  
        	Log.d("TAG", "servicetime");
            Intent intent = new Intent("com.norvomex.module.widget.timeweather.UPDATE_WIDGET_TIME_SMALL");  
            sendBroadcast(intent);  
         
            // Aligns each tick to the start of a minute: 59.900 s past the minute gives a
            // remainder of 59,900 ms and a delay of 100 ms.
            handlerTimeUpdate.postDelayed(this, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS );  
        }  
    }, 0);  
      
      
    // A recreated sticky service runs onStartCommand again, which restarts both loops.
    return START_STICKY;  
}

    @Override
    public void onDestroy() {
        // Clears both handlers so no broadcasts are sent after the service stops.
        handlerWeatherUpdate.removeCallbacksAndMessages(null);
        handlerTimeUpdate.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
  
    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }
}
