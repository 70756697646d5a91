/*
 * Finds the device's place from an IP lookup page, resolves it to a woeid through a places query,
 * then fetches current weather for that woeid. requestAsync hands the page to onSuccess, which
 * cuts the city and region from the text after "GeoIP:". It then runs resolveWoeid and
 * fetchCurrentWeather synchronously and only afterwards calls the handler, so UpDateWeather's wait
 * ends once the fetch has finished or failed.
 */
package com.norvomex.module.widget.weather;

import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class UpDateWeatherByIp  {

	/**
	 * onLocation receives the parsed city and region, which are both empty strings when the cut
	 * text held fewer than three comma-separated fields.
	 */
	public interface IReceiveHandler {
		void onLocation(String placeCode, String regionCode);
	}


	public static void updateWeatherByIp(final Context context, final IReceiveHandler receiveHandler){

		HttpHelper.requestAsync("http://www.ip.cn", new HttpHelper.IReceiveListener() {
			@Override
			public void onSuccess(byte[] data) {
				try{
					String placeCode = "";
					String regionCode = "";

					if (data.length > 0) {
						String regionData = new String(data);

						String marker = "GeoIP:";
						int idx = regionData.indexOf(marker);
						// If the marker is absent, or fewer than 50 characters follow it,
						// substring throws; the catch below logs it and the handler is not called.
						String geoIp = regionData.substring(idx, idx + 50);
						String[] result = geoIp.split(",");

						if (result.length > 2) {
							// Have City/Region
							String city = result[0].trim();
							city = city.split(":")[1].trim();

							String region = result[2];

							// Remove white spaces
							// Remove HTML tags
							region = region.replaceAll("\\s", "");
							Pattern pattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
							region = pattern.matcher(region).replaceAll("");
							// The 50-character cut can end inside a tag. For example, " C</p><div"
							// loses its space, the pattern strips "</p>", and this line removes
							// the unclosed "<div", leaving "C".
							region = region.replaceAll("<div", "");
							placeCode = city;
							regionCode = region;
						} else if (result.length > 1) {
						}

						// Have Data, Try to Resolve WOEID
						resolveWoeid(context, placeCode, regionCode);

						if(receiveHandler != null) {
							receiveHandler.onLocation(placeCode, regionCode);
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
				}



			}

			// Request errors are dropped without calling the handler, so a waiting caller stops
			// only at its own timeout.
			@Override
			public void onError(String message) {

			}
		});


	}

	private static void resolveWoeid(Context context, String placeCode, String regionCode) {
		List<String> places = new ArrayList<String>();
		String url;

		if (placeCode.equals("")){
			return ;
		}else{
			url = Util.buildPlacesQueryUrl(placeCode);
		}


		HttpsURLConnection urlConnection = null;
		try {
			urlConnection = (HttpsURLConnection) new URL(url).openConnection();
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				byte[] result = Util.readAll(urlConnection.getInputStream());
				String placesJson = new String(result);
				places.clear();
				places = JsonRead.parsePlaceList(places, placesJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		String woeid;
		String[] placeData;
		if (places.size() > 0) {
			// A single match is used whatever its region; splitting it on "-" gives the woeid at
			// index 1.
			if (places.size() == 1) {
				placeData = places.get(0).split("-");
				woeid = placeData[1];
				SharedPrefsStrListUtil.savePosition(context,woeid,Integer.valueOf(woeid).intValue());
				fetchCurrentWeather(context, woeid);

			} else if (places.size() > 1) {
				for (int i = 0; i < places.size(); i++){
					placeData = places.get(i).split("-");
					// With several matches, the first whose third field equals regionCode wins and
					// break skips the rest; if none matches, no weather is fetched.
					if (placeData[2].equals(regionCode)) {
						woeid = placeData[1];
						SharedPrefsStrListUtil.savePosition(context,woeid,Integer.valueOf(woeid).intValue());
						fetchCurrentWeather(context, woeid);
						break;
					}
				}

			} else {
				return ;
			}
		} else {
			return ;
		}


	}

	private static void fetchCurrentWeather(Context context, String woeid) {

		String url;

		if(Util.isWifiConnected(context)||Util.isNetworkConnected(context)){

			if ((url = Util.buildWeatherQueryUrl(woeid)) == null) {
				return ;
			}

			HttpsURLConnection urlConnection = null;
			try {
				urlConnection = (HttpsURLConnection) new URL(url).openConnection();
				if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
					byte[] result = Util.readAll(urlConnection.getInputStream());
					String weatherJson = new String(result);
					JsonRead.parseWeather(context,weatherJson, "current");

				} else {
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}




	}


}
