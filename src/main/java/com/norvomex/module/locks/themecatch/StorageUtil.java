/*
 * Wraps a private SharedPreferences file named "_DB_" in static methods, opening it lazily from
 * the application context given to init. Until init gets a non-null context, writes do nothing and
 * reads return their defaults. Writes are batched: on Gingerbread and later most unforced writes
 * use apply, while every tenth one, and flush, use a blocking commit.
 */
package com.norvomex.module.locks.themecatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class StorageUtil {

    private static SharedPreferences preferences = null;

    private static Context appContext = null;

    private static SharedPreferences getPreferences() {
        if ((preferences == null)) {
            if (appContext != null) {
                preferences = appContext.getSharedPreferences("_DB_", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    /**
     * Counts unforced writes since the last commit; every commit path resets it to 0.
     */
    private static int pendingWrites = 0;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void flush() {
        SharedPreferences pref = getPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            commitEditor(editor, true);
        }
    }

    private static void commitEditor(SharedPreferences.Editor editor, boolean force) {
        if (editor != null) {
            if (force) {
                editor.commit();
                pendingWrites = 0;
            } else {
                // The post-increment compares the old count: writes seen at counts 0 to 8 apply,
                // and the one at 9 commits and resets, so one write in ten commits. Before
                // Gingerbread apply does not exist, so commit is used instead.
                if (pendingWrites++ >= 9) {
                    editor.commit();
                    pendingWrites = 0;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                    pendingWrites = 0;
                }
            }
        }
    }

    /**
     * Only String, Integer, Boolean, Long and Float values are stored. Any other value, or null,
     * leaves the editor empty but still counts as a write. Exceptions are printed and swallowed.
     */
    public static <T> void putValue(String key, T value) {

        try {
            SharedPreferences pref = getPreferences();

            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();

                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }

                commitEditor(editor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(String key, int def) {
        int value = def;

        SharedPreferences pref = getPreferences();

        if (pref != null) {
            // A missing key gets the default written with a blocking commit, so later reads find
            // it stored. getBoolean below does the same.
            if (pref.contains(key)) {
                value = pref.getInt(key, def);
            } else {
                pref.edit().putInt(key, def).commit();
            }
        }

        return value;
    }

    public static boolean getBoolean(String key, boolean def) {
        boolean value = def;

        SharedPreferences pref = getPreferences();

        if (pref != null) {
            if (pref.contains(key)) {
                value = pref.getBoolean(key, def);
            } else {
                pref.edit().putBoolean(key, def).commit();
            }
        }

        return value;
    }
}
