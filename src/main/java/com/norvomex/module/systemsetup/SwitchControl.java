package com.norvomex.module.systemsetup;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Changes device settings and radio states, the write twin of {@link CheckState}. The settings
 * writes need {@link Permission#hasPermission}; the callers check it first.
 */
public class SwitchControl {

    /** Brightness levels (0..255) that toggleBrightness steps through. */
    private static final int[] BRIGHTNESS_STEPS = {30, 128, 255};

    /** The back camera while the torch is on, null while it is off. */
    private static Camera camera;

    public static void toggleWifi(Context context) {
        // The application context is used because, on some Android versions, getting the Wi-Fi
        // service from an activity leaks it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
    }

    /** Ringer normal to silent; any other mode back to normal. */
    public static void toggleSound(Context context) {
        CheckState.getAudioManager(context).setRingerMode(CheckState.isRingerModeNormal(context)
                ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    /** Ringer vibrate to normal; any other mode to vibrate. */
    public static void toggleVibrate(Context context) {
        CheckState.getAudioManager(context).setRingerMode(CheckState.isRingerModeVibrate(context)
                ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);
    }

    /**
     * Sets the next brightness step above the current one, or the lowest after the highest, and
     * turns automatic brightness off so the step shows.
     */
    public static void toggleBrightness(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // An unset value reads as 0 and so leads to the first step.
        int current = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        int next = BRIGHTNESS_STEPS[0];
        // For example, 100 goes to 128, 128 to 255, and 255 or more wraps to 30.
        for (int step : BRIGHTNESS_STEPS) {
            if (step > current) {
                next = step;
                break;
            }
        }
        // Set to manual first, since the written level may not show while automatic brightness is
        // on.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, next);
    }

    /** Opens the brightness slider. */
    public static void adjustBrightness(Context context) {
        context.startActivity(new Intent(context, SetBrightnessActivity.class));
    }

    public static void toggleAutoRotate(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                CheckState.isAutoRotateEnabled(context) ? 0 : 1);
    }

    public static void toggleAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                CheckState.isAutoBrightnessEnabled(context) ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                        : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /** Does nothing on a device without Bluetooth. */
    public static void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            // disable and enable return at once, so isEnabled can still show the old state right
            // after.
            adapter.disable();
        } else {
            adapter.enable();
        }
    }

    /**
     * Turns the torch of the back camera on or off and returns true if it is now on. The camera is
     * held open while the torch is on; it stays off if the camera can't be opened.
     */
    public static boolean toggleFlashlight() {
        // The camera held since the torch went on, so turning it off needs no new open.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            // Releasing frees the camera for other apps, and happens only when turning off.
            camera.release();
            camera = null;
            return false;
        }
        try {
            // Throws when another app holds the camera, and returns null when there is no back
            // camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // Many devices light the torch only while a preview runs.
        camera.startPreview();
        return true;
    }

    /**
     * Does nothing: no public API lets an app switch mobile data, so the caller opens the data
     * usage screen for the user.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
    }
}
