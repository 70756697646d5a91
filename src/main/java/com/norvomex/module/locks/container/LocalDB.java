/*
 * Wraps one private SharedPreferences file that is opened from the first non-null Context and
 * cached in a static field for every later call. putValue and removeValue route their edits
 * through commitEdit. Most of those writes go out with apply, and every tenth pending write in a
 * row is forced through a blocking commit. getOrPutInt and getOrPutString read a key and, when it
 * is absent, store the fallback synchronously so that the next read returns it.
 */
package com.norvomex.module.locks.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

public final class LocalDB {
	private static SharedPreferences prefs = null;

	private static int pendingWrites = 0;

	/**
	 * Returns null until some call passes a non-null Context. After that the cached instance is
	 * used and later Contexts are ignored.
	 */
	private static SharedPreferences getPrefs(Context ctx) {
		if (prefs == null && ctx != null) {
			prefs = ctx.getSharedPreferences("_DB_", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * The post-increment compares the old count. Counts 0 through 8 go to apply, so the tenth
	 * non-forced call in a row (count 9) commits and resets the counter. Below API 9 apply does
	 * not exist, so commit is always used there.
	 */
	private static void commitEdit(Editor edit, boolean commit) {
		if (edit != null) {
			if (commit) {
				edit.commit();
				pendingWrites = 0;
			} else if (pendingWrites++ >= 9) {
				edit.commit();
				pendingWrites = 0;
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					edit.apply();
				} else {
					edit.commit();
					pendingWrites = 0;
				}
			}
		}
	}

	/**
	 * A value of any type other than the five handled here writes nothing, yet the empty edit
	 * still passes through commitEdit and advances the counter. Exceptions are printed and
	 * swallowed.
	 */
	public static <T> void putValue(Context ctx, String key, T value) {
		try {
			final SharedPreferences prefs = getPrefs(ctx);
			if (prefs != null) {
				final Editor edit = prefs.edit();
				if (value instanceof String) {
					edit.putString(key, (String) value);
				} else if (value instanceof Integer) {
					edit.putInt(key, (Integer) value);
				} else if (value instanceof Boolean) {
					edit.putBoolean(key, (Boolean) value);
				} else if (value instanceof Long) {
					edit.putLong(key, (Long) value);
				} else if (value instanceof Float) {
					edit.putFloat(key, (Float) value);
				}
				commitEdit(edit, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports true once the removal reaches commitEdit, even if it went out by apply. It reports
	 * false only when no preferences exist or an exception was caught.
	 */
	public static boolean removeValue(Context ctx, String key) {
		boolean success = false;
		try {
			final SharedPreferences prefs = getPrefs(ctx);
			if (prefs != null) {
				final Editor edit = prefs.edit();
				edit.remove(key);
				commitEdit(edit, false);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Without preferences the fallback is returned and nothing is stored.
	 */
	public static int getOrPutInt(Context ctx, String key, int fallback) {
		final SharedPreferences prefs = getPrefs(ctx);
		if (prefs != null) {
			if (prefs.contains(key)) {
				fallback = prefs.getInt(key, fallback);
			} else {
				prefs.edit().putInt(key, fallback).commit();
			}
		}
		return fallback;
	}

	public static String getOrPutString(Context ctx, String key, String fallback) {
		final SharedPreferences prefs = getPrefs(ctx);
		if (prefs != null) {
			if (prefs.contains(key)) {
				fallback = prefs.getString(key, fallback);
			} else {
				prefs.edit().putString(key, fallback).commit();
			}
		}
		return fallback;
	}
}
