/*
 * Builds the launcher widget's panel of quick-setting toggles and handles the broadcasts that
 * those toggles and the system send back. buildRemoteViews picks each icon from live WifiManager
 * and AudioManager queries plus static fields, and wires taps to package-scoped broadcasts.
 * onReceive dispatches those broadcasts by action to SwitchControl, Permission or
 * PermissionActivity. Wi-Fi state broadcasts and the flashlight actions write the static fields
 * and then call updateWidgets, so state flows from onReceive into the next build.
 */
package com.norvomex.module.systemsetup;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.launcher3.widget.LauncherWidgetProvider;

public class SystemSetupWidget extends LauncherWidgetProvider {

    /**
     * Last state read from a WIFI_STATE_CHANGED broadcast. It starts at 0, which equals neither
     * WIFI_STATE_DISABLED nor WIFI_STATE_ENABLED, so until a broadcast arrives the live query
     * alone picks the Wi-Fi icon.
     */
    private static int wifiState;
    private static int ringerMode;
    /**
     * Flashlight state as last reported by SwitchControl.toggleFlashlight or a FLASHLIGHT_ON
     * broadcast; only this field decides the flashlight icon.
     */
    private static boolean flashLightOn = false;

    /**
     * Static, so any caller with a Context can build the views without a provider instance.
     */
    static RemoteViews buildRemoteViews(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // setPackage limits each broadcast to this app's own package, so taps are delivered only
        // to receivers inside it, such as onReceive below.
        Intent wifiIntent = new Intent("com.norvomex.module.systemsetup.WIFI").setPackage(context.getPackageName());
        Intent soundIntent = new Intent("com.norvomex.module.systemsetup.SOUND").setPackage(context.getPackageName());
        Intent vibrateIntent = new Intent("com.norvomex.module.systemsetup.VIBRATE").setPackage(context.getPackageName());
        Intent hotspotIntent = new Intent("com.norvomex.module.systemsetup.HOTSPOT").setPackage(context.getPackageName());
        Intent rotateIntent = new Intent("com.norvomex.module.systemsetup.ROTATE").setPackage(context.getPackageName());
        Intent bluetoothIntent = new Intent("com.norvomex.module.systemsetup.BLUETOOTH").setPackage(context.getPackageName());
        Intent adaptiveBrightessIntent = new Intent("com.norvomex.module.systemsetup.ADAPTIVE_BRIGHTNESS").setPackage(context.getPackageName());
        Intent brightnessIntent = new Intent("com.norvomex.module.systemsetup.BRIGHTNESS").setPackage(context.getPackageName());
        Intent flashlightIntent = new Intent("com.norvomex.module.systemsetup.FLASHLIGHT").setPackage(context.getPackageName());

        // All share request code 0 and flags 0, yet stay separate PendingIntents because
        // PendingIntent matching compares the action, which differs for each; only four are
        // attached to views below.
        PendingIntent pendingWifiIntent = PendingIntent.getBroadcast(context, 0, wifiIntent, 0);
        PendingIntent pendingSoundIntent = PendingIntent.getBroadcast(context, 0, soundIntent, 0);
        PendingIntent.getBroadcast(context, 0, vibrateIntent, 0);
        PendingIntent.getBroadcast(context, 0, hotspotIntent, 0);
        PendingIntent.getBroadcast(context, 0, rotateIntent, 0);
        PendingIntent.getBroadcast(context, 0, bluetoothIntent, 0);
        PendingIntent.getBroadcast(context, 0, adaptiveBrightessIntent, 0);
        PendingIntent pendingbrightnessIntent = PendingIntent.getBroadcast(context, 0, brightnessIntent, 0);
        PendingIntent pendingFlashlightIntent = PendingIntent.getBroadcast(context, 0, flashlightIntent, 0);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.system_setup_widget);

        if (wifiManager.isWifiEnabled()) {
            views.setImageViewResource(R.id.widget_switch_wifi, R.drawable.system_setup_widget_wifi_on);
        } else {
            views.setImageViewResource(R.id.widget_switch_wifi, R.drawable.system_setup_widget_wifi_off);
        }
        // The broadcast state overrides the live query only when it is final; during DISABLING or
        // ENABLING the icon from isWifiEnabled stands. For example, after a broadcast carrying
        // WIFI_STATE_DISABLED the off icon shows even if isWifiEnabled still returns true.
        if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            views.setImageViewResource(R.id.widget_switch_wifi, R.drawable.system_setup_widget_wifi_off);
        } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            views.setImageViewResource(R.id.widget_switch_wifi, R.drawable.system_setup_widget_wifi_on);
        }

        // Only RINGER_MODE_NORMAL counts as on; silent and vibrate both show the off icon.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            views.setImageViewResource(R.id.widget_switch_sound, R.drawable.system_setup_widget_sound_on);
        } else {
            views.setImageViewResource(R.id.widget_switch_sound, R.drawable.system_setup_widget_sound_off);
        }

        if (flashLightOn) {
            views.setImageViewResource(R.id.widget_switch_flashLight, R.drawable.system_setup_widget_flashlight_on);
        } else {
            views.setImageViewResource(R.id.widget_switch_flashLight, R.drawable.system_setup_widget_flashlight_off);
        }

        views.setOnClickPendingIntent(R.id.widget_switch_wifi, pendingWifiIntent);
        views.setOnClickPendingIntent(R.id.widget_switch_brightness, pendingbrightnessIntent);
        views.setOnClickPendingIntent(R.id.widget_switch_sound, pendingSoundIntent);
        views.setOnClickPendingIntent(R.id.widget_switch_flashLight, pendingFlashlightIntent);
        return views;
    }

    @Override
    protected RemoteViews createRemoteViews(final Context context, int appWidgetId) {
        // The appWidgetId is ignored, so every placed instance shows the same views.
        return buildRemoteViews(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The superclass sees every intent first; the chain below then matches on the exact action
        // string.
        super.onReceive(context, intent);
        Log.e("TEST", "intent " + intent);
        if (intent.getAction().equals("com.norvomex.module.systemsetup.WIFI")) {
            SwitchControl.toggleWifi(context);
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.SOUND")) {
            SwitchControl.toggleSound(context);
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.VIBRATE")) {
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.HOPSPOT")) {
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.ROTATE")) {
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.BLUETOOTH")) {
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.ADAPTIVE_BRIGHTNESS")) {
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.BRIGHTNESS")) {
            // Brightness toggles only once Permission reports access. Otherwise the tap starts a
            // permission request and nothing toggles, so a later tap is needed.
            if (Permission.hasPermission(context)) {
                SwitchControl.toggleBrightness(context);
            } else {
                Permission.requestPermission(context);
            }
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.FLASHLIGHT")) {
            new ComponentName(context, SystemSetupWidget.class);
            AppWidgetManager.getInstance(context);
            // Without the camera permission, the same intent is redirected to PermissionActivity.
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED) {
                intent.setClass(context, PermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The returned value becomes the shown state, so the icon follows what
                // SwitchControl reports rather than flipping blindly.
                flashLightOn = SwitchControl.toggleFlashlight();
                updateWidgets(context);
            }
        } else if (intent.getAction().equals("com.norvomex.module.systemsetup.FLASHLIGHT_ON")) {
            // Lets another component report the flashlight state directly; a missing extra reads
            // as off.
            flashLightOn = intent.getBooleanExtra("flashLightState", false);
            updateWidgets(context);
        } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            new ComponentName(context, SystemSetupWidget.class);
            AppWidgetManager.getInstance(context);

            // A missing extra reads as WIFI_STATE_DISABLED, which forces the off icon on the next
            // build.
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            updateWidgets(context);
        } else if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
            ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
            updateWidgets(context);
        } else if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
        }
    }
}
