/*
 * Redraws the large weather widget from the cached "current" list, where entry 0 is the place name
 * and entry 1 holds the code, Fahrenheit temperature and text joined by "-". Built-in defaults are
 * shown when the list is empty, the temperature is rounded to Celsius, and the code picks an icon
 * through Match. Only mode 2 builds RemoteViews and pushes them to AppWidgetManager; any other
 * mode does nothing.
 */
package com.norvomex.module.widget.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

public class WeatherUpDateWidget {



	public static void updateWidget(Context context,int mode){


		Log.d("TAG","upDateWidget");


		List<String> place;



		SharedPreferences saves = context.getSharedPreferences("Data", Context.MODE_PRIVATE);



		String name="Cabbana";
		String code="1";
		String temperature="24";
		String text="Sunny";


		String position ="current";

		place=SharedPrefsStrListUtil.getStringList(context, position);



		if(place!=null&&place.size()>0){

			// The loop runs once with i = 1, so a non-empty list needs at least two entries or
			// place.get(1) throws.
			for(int i=1;i<2;i++){
				// A "-" right after another is a minus sign, so "3--5-Snow" gives 3, -5 and Snow.
				String[] placeData = place.get(i).split("(?<!-)-");
				// Both branches set the same fields, in Fahrenheit; the shared conversion below
				// turns the temperature into Celsius.
				if(saves.getBoolean("mode", true)){
					name=place.get(0);

					code=placeData[0];
					temperature=placeData[1];
					text=placeData[2];
				}
				else{
					name=place.get(0);

					code=placeData[0];
					temperature=placeData[1];
					text=placeData[2];

				}


			}
		}
		else
			temperature="24";



		// t stays 0.0 when parsing fails, which gives round((0 - 32) / 1.8) = -18°; the default
		// "24" gives round(-4.44) = -4°.
		double t = 0.0;
		try {
			t = Double.parseDouble(temperature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.norvomex.module.widget.themeshop.OPEN_ACTIVITY");
		PendingIntent.getActivity(context, 0, intent, 0);

		//把温度从华氏度转化成摄氏度
		temperature = Math.round(((t - 32)/1.8))  + "°";

		RemoteViews parentView;

		AppWidgetManager aWM = AppWidgetManager.getInstance(context);
		// 小部件更新
		switch (mode) {
			case 2:
				parentView = new RemoteViews(context.getPackageName(), R.layout.ivy_module_widget_weather_large);
				parentView.setTextViewText(R.id.ivy_module_widget_weather_large_city_name, name);
				parentView.setTextViewText(R.id.ivy_module_widget_weather_large_temperature, temperature);
				// Integer.valueOf throws on a non-numeric code, while numbers outside 0 to 47 show
				// Match's fallback icon.
				parentView.setImageViewResource(R.id.ivy_module_widget_weather_large_icon, Match.getWeatherIcon(context, Integer.valueOf(code)));
				parentView.setTextViewText(R.id.ivy_module_widget_weather_large_weather_text, text);
				aWM.updateAppWidget(new ComponentName(context, LargeWeatherWidget.class), parentView);
				break;

			default:
				break;
		}

	}
}
