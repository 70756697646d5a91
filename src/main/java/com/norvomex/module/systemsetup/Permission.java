package com.norvomex.module.systemsetup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The special permission to write system settings, which the user grants in a system screen
 * from Android 6.0 on; before that the manifest permission is enough.
 */
public class Permission {

    public static boolean hasPermission(Context context) {
        // canWrite exists only from API 23, so the short-circuit keeps older devices from calling
        // it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Opens the system screen that grants this app the permission; works from any context. */
    public static void requestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // Needed when the context isn't an Activity, e.g. a service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
