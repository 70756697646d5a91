package com.norvomex.module.widget.weather;

import android.content.Context;
import android.content.Intent;

import com.norvomex.widget.BaseWidget;

/**
 * The large weather widget: drawn and refreshed by WeatherWidgetLargeWeatherService, which it
 * starts and stops.
 */
public class LargeWeatherWidget extends BaseWidget {

	@Override
	protected void onWidgetEnabled(Context context) {
		super.onWidgetEnabled(context);
		// If the service is already running, this only delivers another start command.
		context.startService(new Intent(context, WeatherWidgetLargeWeatherService.class));
	}

	@Override
	protected void onWidgetDisabled(Context context) {
		super.onWidgetDisabled(context);
		// Stops the service however many times it was started.
		context.stopService(new Intent(context, WeatherWidgetLargeWeatherService.class));
	}
}
