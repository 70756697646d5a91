/*
 * Static helpers for the weather fetch that build URL-encoded query URLs for the places and
 * forecast lookups, read a whole stream into bytes, convert Fahrenheit text to Celsius, and test
 * network state through ConnectivityManager. None of them keeps state between calls.
 */
package com.norvomex.module.widget.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

    public static String buildPlacesQueryUrl(final String place) {
        String query = "select * from geo.places where text=\"" + place + "\"";

        try {
            // The whole query, quotes included, is percent-encoded, so a place with spaces is sent
            // as one quoted text value. UTF-8 is a charset every Java platform must support, so
            // the empty fallback is not expected to run.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = "";
            e.printStackTrace();
        }

        return "https://query.yahooapis.com/v1/public/yql?q=" + query + "&format=json";
    }

    public static String buildWeatherQueryUrl(final String woeid) {
        // The woeid is appended without quotes, unlike the place text above.
        String query = "select * from weather.forecast where woeid=" + woeid;
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = "";
            e.printStackTrace();
        }

        return "https://query.yahooapis.com/v1/public/yql?q=" + query + "&format=json";
    }

    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.close();
        // Closes the input stream once read returns -1; the caller still disconnects the
        // connection itself.
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static String toCelsius(String input) {
        float f = Float.valueOf(input);

        // For example, "50" gives (50 - 32) / 1.8 = 10 and returns "10"; non-numeric text makes
        // Float.valueOf throw NumberFormatException.
        return "" + Math.round((f - 32) / 1.8);
    }
	public static boolean isWifiConnected(Context context){  
		boolean connect = false;  
		ConnectivityManager cm =(ConnectivityManager)  context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		if(cm !=null){  
			NetworkInfo[] infos = cm.getAllNetworkInfo();  
			if(infos !=null){  
				for(int i=0; i < infos.length;i++){  
					// Matches by the type name "WIFI" and stops at the first connected entry.
					if(infos[i].getTypeName().equals("WIFI")&&infos[i].isConnected()){  
						connect =true;  
						break;  
					}  
				}  
			}  
		}  
		return connect;  
	} 
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo ni : infos) {
					// A connected network of any type counts, Wi-Fi included.
					if (ni.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
