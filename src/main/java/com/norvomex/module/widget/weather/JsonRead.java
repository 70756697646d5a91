package com.norvomex.module.widget.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json file handler
 */
public class JsonRead {

	/**
	 * read the place list from a JSON response
	 * 
	 * @param woeidList list receiving "name-woeid-country" entries
	 * @param content JSON text
	 * @return the filled list, or null if the place type is unknown
	 */
	public static List<String> parsePlaceList(List<String> woeidList, String content) {
		// A null list is only skipped here; adding a place to it later throws.
		if (woeidList != null) {
			woeidList.clear();
		}
		try {
			JSONObject oQuery = new JSONObject(content);
			oQuery = oQuery.getJSONObject("query");
			oQuery = oQuery.getJSONObject("results");

			//place is json array [ ]
			if (getPlaceType(oQuery.get("place").toString()).equals("JSON_TYPE_ARRAY")) {

				JSONArray oPlace = oQuery.getJSONArray("place");
				if (oPlace.length() <= 0) {
					return woeidList;
				}
				for (int i = 0; i < oPlace.length(); i++) {
					JSONObject place = oPlace.getJSONObject(i);

					String name = null;
					String woeid = null;
					name = place.getString("name");
					woeid = place.getString("woeid");
					JSONObject counjson = place.getJSONObject("country");
					String country = counjson.getString("content");
					woeidList.add(name + "-" + woeid + "-" + country);
				}

					//place is json OBJECT{}
			} else if (getPlaceType(oQuery.get("place").toString()).equals("JSON_TYPE_OBJECT")) {
				JSONObject place = oQuery.getJSONObject("place");

				String name = null;
				String woeid = null;

				name = place.getString("name");
				woeid = place.getString("woeid");
				JSONObject counjson = place.getJSONObject("country");
				String country = counjson.getString("content");
				woeidList.add(name + "-" + woeid + "-" + country);
			} else {
				// Null is returned only when "place" is neither an array nor an object; on a parse
				// error the list is emptied, as for a response with no places.
				woeidList = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			if (woeidList != null) {
				woeidList.clear();
			}
		}

		return woeidList;

	}

	/**
	 * recognize the JSON formats of the document
	 * 
	 * @param input JSON text
	 * @return the JSON type name
	 */
	private static String getPlaceType(String input) {
		String output = "dontKnow";
		// An empty string makes substring throw.
		String first_letter = input.substring(0, 1);
		char[] first_char = first_letter.toCharArray();
		if (first_char[0] == '{') {output = "JSON_TYPE_OBJECT";
		} else if (first_char[0] == '[') {output = "JSON_TYPE_ARRAY";
		}
		return output;
	}

	/**
	 * json data read, 
	 * 
	 * @param context context
	 * @param content json
	 * @param forecastKey key under which the forecast list is stored
	 */
	public static boolean parseWeather(Context context, String content, String forecastKey) {

		boolean r = false;

		List<String> forecastList = new ArrayList<String>();
		forecastList.clear();
		try {
			JSONObject oQuery = new JSONObject(content);

			oQuery = oQuery.getJSONObject("query");
			oQuery = oQuery.getJSONObject("results");
			oQuery = oQuery.getJSONObject("channel");
			JSONObject daysList = oQuery.getJSONObject("item");
			JSONArray allDays = daysList.getJSONArray("forecast");

			String position = null;
			position = oQuery.getJSONObject("location").getString("city");
			forecastList.add(position);

			//todays weather
			JSONObject todayWeather = daysList.getJSONObject("condition");
			String code = todayWeather.getString("code");
			String temperature = todayWeather.getString("temp");
			String condition = todayWeather.getString("text");
			forecastList.add(code + "-" + temperature + "-" + condition);

			//future weather (5days)
			JSONObject forecastItem;

			// Needs at least five forecast days, or getJSONObject throws and nothing is saved.
			for (int i = 0; i < 5; i++) {
				forecastItem = null;
				forecastItem = allDays.getJSONObject(i);
				String date = forecastItem.getString("date");
				String day = forecastItem.getString("day");
				code = forecastItem.getString("code");
				String high = forecastItem.getString("high");
				String low = forecastItem.getString("low");
				condition = forecastItem.getString("text");
				forecastList.add(date + "-" + day + "-" + code + "-" + high + "-" + low + "-" + condition);
			}

			// Saved only after every field was read, so a failed parse leaves the previous cache
			// as it was.
			SharedPrefsStrListUtil.saveStringList(context, forecastKey, forecastList);
			r = true;
		} catch (JSONException e) {e.printStackTrace();
		}
		return r;

	}
}
