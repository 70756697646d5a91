package com.norvomex.module.applock.theme.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes, and the usage-access state the foreground check relies on.
 */
public class Utils {

    /** The file's text, or null when it is missing or unreadable. */
    public static String readString(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // Sized from the length at this moment, so text appended after the open isn't read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A file that shrank ends the loop early; only the bytes actually read are
                // decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file, an unreadable one or a directory all give null.
            return null;
        }
    }

    /** Replaces the file's content with this text; false when it can't be written. */
    public static boolean writeString(File file, String text) {
        // Opening truncates the file, so a failed write can leave it empty or partial.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True when the device has usage access (API 21 on) and this app has not been granted it. */
    public static boolean needsUsageAccess(Context context) {
        // For example, API 19 gives false, and API 21 without the grant gives true.
        return Build.VERSION.SDK_INT >= 21 && !isAccessGranted(context);
    }

    /** Whether this app may read the usage stats; before API 21 there is nothing to grant. */
    @TargetApi(21)
    public static boolean isAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; the default mode, which the user never set, reads as not
        // granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
