/*
 * Reads the current state of device settings and radios for the setup screen. Each static method
 * takes a Context, gets a system service or the settings content resolver from it, and returns a
 * boolean or the service itself. The methods share no state, so they can be called in any order.
 */
package com.norvomex.module.systemsetup;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class CheckState {

    public static boolean isWifiEnabled2(Context context) {
        //检测wifi是否开启
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reports true only once Wi-Fi is fully enabled, so a radio that is still turning on reads
        // as off.
        return wifiManager.isWifiEnabled();
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isRingerModeNormal(Context context) {
        // Normal and vibrate are mutually exclusive modes, so silent mode makes both this check
        // and the next one false.
        return getAudioManager(context).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isRingerModeVibrate(Context context) {
        return getAudioManager(context).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // Passing a default of 0 means a device without this setting reads as rotation off instead
        // of throwing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isAutoBrightnessEnabled(Context context) {
        boolean automicBrightness;
        try {
            // No default is passed here, so a missing setting throws; the catch turns that into
            // false.
            automicBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            automicBrightness = false;
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 没有移动网络的设备上为null
        if (mNetworkInfo == null) {
            return false;
        }
        Log.d("TEST", "" + mNetworkInfo.getDetailedState());
        // A link that is still connecting counts as connected, so the tile can show on before data
        // actually flows.
        return mNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Same default-0 rule as auto-rotate: an absent value reads as airplane mode off. From
        // Android 4.2 on the setting lives in the global table.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;

    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so location from the network provider alone reads
        // false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
