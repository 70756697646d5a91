/*
 * Formats the current time as a 24-hour "HH:mm" string and the date as weekday, month and day,
 * using the default locale. Each call builds a new formatter and stores its intermediate values in
 * public static fields, which keep the values from the most recent call.
 */
package com.norvomex.module.locks.keyguard;

import android.content.Context;

import com.norvomex.module.locks.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimerUtil {
    public static SimpleDateFormat timeFormat;
	public static SimpleDateFormat dayFormat;
	public static Calendar calendar;
	public static long timeMillis;
	public static long dateMillis;
	public static Date timeDate;
	public static  Date dateDate;
	/**
	 * For example, 9:05 in the evening gives "21:05".
	 */
	public static String formatTime() {
		timeMillis = System.currentTimeMillis();
		timeDate = new Date(timeMillis);
        timeFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
		return timeFormat.format(timeDate);
	}

	public static String formatDate(Context ctx) {
		dateMillis =  System.currentTimeMillis();
		dateDate = new Date(dateMillis);
		int month =0;
		calendar = Calendar .getInstance();
		dayFormat = new SimpleDateFormat("E",Locale.getDefault());

		// Calendar.MONTH is zero-based, so adding 1 maps the months 1 to 12 onto the twelve month
		// string resources.
		switch (calendar.get(Calendar.MONTH) + 1) {
			case 1:
				month = R.string.ivy_module_popup_Jan;
				break;
			case 2:
				month = R.string.ivy_module_popup_Feb;
				break;
			case 3:
				month = R.string.ivy_module_popup_Mar;
				break;
			case 4:
				month = R.string.ivy_module_popup_Apr;
				break;
			case 5:
				month = R.string.ivy_module_popup_May;
				break;
			case 6:
				month = R.string.ivy_module_popup_Jun;
				break;
			case 7:
				month = R.string.ivy_module_popup_Jul;
				break;
			case 8:
				month = R.string.ivy_module_popup_Aug;
				break;
			case 9:
				month = R.string.ivy_module_popup_Sep;
				break;
			case 10:
				month = R.string.ivy_module_popup_Oct;
				break;
			case 11:
				month = R.string.ivy_module_popup_Nov;
				break;
			case 12:
				month = R.string.ivy_module_popup_Dec;
				break;

		}
		// Joins the weekday abbreviation, a space, the month string, the day number and the day
		// suffix. No separator is inserted between the month string and the day number.
		return dayFormat.format(dateDate)+ " " +ctx.getString(month) + calendar.get(Calendar.DAY_OF_MONTH) + ctx .getString(R.string.ivy_module_popup_day);
	}
}
