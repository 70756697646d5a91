/*
 * Holds the storage paths and creates the mode and lock-data directories; initDirs must run before
 * anything reads modeDir, which stays null until then.
 */
package com.norvomex.module.applock.theme.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppConfigure {
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String hiddenDir = externalDir + "/.android/";
    public static final String lockDataDir = hiddenDir + "/.myloockdata/";

    public static String modeDir;

    public static boolean initDirs(Context context) {
        modeDir = context.getFilesDir().getAbsolutePath() + "/mode/";
        new File(modeDir).mkdirs();
        new File(lockDataDir).mkdirs();
        // Only the result for hiddenDir is returned: whether it is there now.
        return new File(hiddenDir).isDirectory();
    }
}
