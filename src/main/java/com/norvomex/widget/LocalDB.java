/*
 * Stores widget settings in one shared-preferences file that is fetched lazily and cached
 * statically, so the first non-null Context fixes the file and later calls with a null context
 * still work. Writes go through put, which batches asynchronous applies and forces a commit from
 * time to time. flush forces a commit at once, and getString reads a key, seeding it with the
 * default when it is missing.
 */
package com.norvomex.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class LocalDB {
    /**
     * Counts writes since the last synchronous commit. Each commit resets it to 0, and being
     * static it is shared by every caller.
     */
    private static int pendingWrites = 0;
    private static SharedPreferences preferences = null;

    /**
     * Returns null only while nothing is cached and the given context is null, so callers must
     * check for null.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("_WIDGET_", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Commits an empty editor synchronously, which also resets pendingWrites to 0.
     */
    public static void flush(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            commitEditor(prefs.edit(), true);
        }
    }

    // Applies asynchronously, but forces a synchronous commit every tenth write
    private static void commitEditor(SharedPreferences.Editor editor, boolean immediateCommit) {
        if (editor != null) {
            if (immediateCommit) {
                editor.commit();
                pendingWrites = 0;
            } else if (pendingWrites++ >= 9) {
                // The test reads the count before incrementing: starting from 0, nine calls apply,
                // and the tenth sees 9 and commits.
                editor.commit();
                pendingWrites = 0;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // apply exists from Gingerbread on; older platforms fall back to commit.
                editor.apply();
            } else {
                editor.commit();
                pendingWrites = 0;
            }
        }
    }

    public static <T> void put(Context context, String key, T value) {
        try {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Float) value).floatValue());
                }
                // Values of other types, including null, write nothing yet still count toward
                // pendingWrites.
                commitEditor(editor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            if (prefs.contains(key)) {
                return prefs.getString(key, defaultValue);
            }
            // A missing key is stored with the default through a synchronous commit, so a later
            // call with a different default gets this first one back.
            prefs.edit().putString(key, defaultValue).commit();
        }
        return defaultValue;
    }
}
