package com.norvomex.module.widget.weather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class WeatherWidgetLargeWeatherService extends Service {
	private Handler handler;
	private final Handler refreshHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAG", "onStartCommand");
		// The handler is created on the main thread so that updateWidget runs there when it
		// receives message 0.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
					case 0:
						try {
							WeatherUpDateWidget.updateWidget(WeatherWidgetLargeWeatherService.this, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
				}
			};
		};

		// A new start replaces the refresh loop of the one before.
		refreshHandler.removeCallbacksAndMessages(null);
		Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				// Each tick starts a new thread so that the update work does not block the main
				// thread.
				Thread thread = new Thread(updateRunnable);
				thread.start();

				// The runnable reschedules itself every 30 minutes (30 × 60 × 1000 = 1,800,000
				// ms).
				refreshHandler.postDelayed(this, 30 * 60 * 1000); // 30分钟
			}
		};
		refreshHandler.postDelayed(refreshTask, 0);
		// START_STICKY asks the system to restart the service after it is killed, and each start
		// schedules the refresh loop anew.
		return START_STICKY;
	}

	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			// The looper is quit before Looper.loop(), so loop() returns and the update thread
			// ends after sending its message.
			Looper.prepare();
				UpDateWeather.updateWeather(WeatherWidgetLargeWeatherService.this);

			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	@Override
	public void onDestroy() {
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
