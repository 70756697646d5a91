package com.norvomex.module.applock.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Thin static wrapper over one private preferences file, with writes batched between async apply
 * and sync commit.
 */
public final class LocalDB {

    /**
     * key of the saved locked package list
     */
    public static final String APPS_LOCKED_APPS = "apps_pkge_name_value";

    /**
     * keep a reference over the shared preferences
     */
    private static SharedPreferences preferences = null;

    /**
     * how many write operation has done
     */
    private static int writeCount = 0;

    /**
     * get the shared preferences
     *
     * @param context the context to use
     * @return the shared preferencces
     */
    private static SharedPreferences getPreferences(final Context context) {
        // The preferences are cached from the first non-null context; until then a null context
        // yields null and callers skip their work.
        if (preferences == null && context != null)
            preferences = context.getSharedPreferences("_DB_APPLOCKCORE", Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * try to save the outstanding config item if in queue
     */
    public static void flush(final Context context) {
        final SharedPreferences pref = getPreferences(context);
        if (pref != null)
            commitEditor(pref.edit(), true);
    }

    /**
     * commit the editor
     *
     * @param editor      the editor can be null
     * @param forceCommit force a commit
     */
    private static void commitEditor(final SharedPreferences.Editor editor, final boolean forceCommit) {
        if (editor != null) {
            if (forceCommit) {
                editor.commit();
                writeCount = 0;
            } else if (writeCount++ >= 9) { // commit synchronously every tenth write
                editor.commit();
                writeCount = 0;
            } else {
                // On SDK 9 and later the other writes use apply, so they may not be on disk yet
                // when this method returns.
                if (Build.VERSION.SDK_INT >= 9)
                    editor.apply();
                else {
                    editor.commit();
                    writeCount = 0;
                }
            }
        }
    }

    /**
     * put a value to the application preference support only put of these
     * types: String,Int,Boolean,Long,Float
     *
     * @param context  the context to use
     * @param key      the key
     * @param value    the object to put
     * @param <T>      the type of the object to modify
     */
    public static <T> void putValue(final Context context, final String key, final T value) {
        try {
            final SharedPreferences pref = getPreferences(context);
            if (pref != null) {
                final SharedPreferences.Editor editor = pref.edit();
                // A value of any other type writes nothing, but the editor is still passed on to
                // commitEditor and counted.
                if (value instanceof String)
                    editor.putString(key, (String) value);
                else if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Long)
                    editor.putLong(key, (Long) value);
                else if (value instanceof Float)
                    editor.putFloat(key, (Float) value);
                commitEditor(editor, false);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the caller cannot tell that the value was not
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * get the string value for this key if not set save and return the value in
     * defValue
     *
     * @param context  the context to use
     * @param key      the key
     * @param defValue the default valuer
     * @return the stored value or the default value
     */
    public static String getString(final Context context, final String key, final String defValue) {
        final SharedPreferences pref = getPreferences(context);
        String retCode = defValue;
        if (pref != null) {
            // A missing key writes the default synchronously, so a later contains() check finds
            // the key.
            if (pref.contains(key))
                retCode = pref.getString(key, defValue);
            else
                pref.edit().putString(key, defValue).commit(); // must commit so its saved before passing
        }
        return retCode;
    }
}
