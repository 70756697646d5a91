/*
 * Reads the cached current weather stored under "current" and returns it in a SparseArray keyed 1
 * = place, 2 = condition code, 3 = temperature with a degree sign, 4 = condition text. Built-in
 * defaults fill the result when nothing is cached. The cached list holds the city at index 0 and
 * "code-temp-condition" at index 1, in the layout that JsonRead.parseWeather writes.
 */
package com.norvomex.module.widget.weather;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

/**
 * 从缓存中获取天气数据
 */
public class GetWeatherInformation {

    public static SparseArray<String> getWeatherInfo(Context context) {

        String position = "Cabbana";
        String temperature = "24";
        String condition = "Sunny";
        String code = "1";
        SparseArray<String> weatherinformation = new SparseArray<>();
        String temperatureup = null;
        //读取实时天气
        List<String> todayForecast = SharedPrefsStrListUtil.getStringList(context, "current");
        if ((todayForecast != null) && (todayForecast.size() > 0)) {
            // Split on a "-" that follows no other, so a negative temperature stays whole:
            // "3--5-Snow" gives 3, -5 and Snow.
            String[] todayWeather = todayForecast.get(1).split("(?<!-)-");
            position = todayForecast.get(0);
            code = todayWeather[0];
            temperature = Util.toCelsius(todayWeather[1]);
            condition = todayWeather[2];
        }
        // Applied to both cached and default temperatures, so the default "24" becomes "24°".
        temperatureup = temperature + "°";
        weatherinformation.put(1, position);
        weatherinformation.put(2, code);
        weatherinformation.put(3, temperatureup);
        weatherinformation.put(4, condition);
        return weatherinformation;
    }

}
