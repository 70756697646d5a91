/*
 * Static key-value store over one private SharedPreferences file, which is cached on first use.
 * put and remove write through commitEditor, which mostly uses asynchronous apply but forces a
 * synchronous commit every tenth write; flush forces one at any time. The getters write the
 * default back when a key is missing.
 */
package ivy.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

public final class LocalDB {

	private static int writeCount = 0;
	private static SharedPreferences prefs = null;

	/**
	 * With a null context and nothing cached yet it returns null, and each caller then does
	 * nothing and returns its default or false.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null && context != null) {
			prefs = context.getSharedPreferences("_DB_", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void flush(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			Editor editor = prefs.edit();
			commitEditor(editor, true);
		}
	}

	/**
	 * Without force, calls that find writeCount at 0 through 8 apply and increment it; the tenth
	 * call finds 9, commits and resets it to 0. Before Gingerbread apply does not exist, so every
	 * write commits.
	 */
	private static void commitEditor(Editor editor, boolean force) {
		if (editor != null) {
			if (force) {
				editor.commit();
				writeCount = 0;
			} else {
				if (writeCount++ >= 9) {
					editor.commit();
					writeCount = 0;
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						editor.apply();
					} else {
						editor.commit();
						writeCount = 0;
					}
				}
			}
		}
	}

	/**
	 * Values of other types are not stored but still count toward the commit cycle.
	 */
	public static <T> void put(Context context, String key, T value) {
		try {
			SharedPreferences prefs = getPrefs(context);
			if (prefs != null) {
				Editor editor = prefs.edit();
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

	/**
	 * True once the removal has been handed to commitEditor, whether or not the key existed.
	 */
	public static boolean remove(Context context, String key) {
		boolean result = false;
		try {
			SharedPreferences prefs = getPrefs(context);
			if (prefs != null) {
				Editor editor = prefs.edit();
				editor.remove(key);
				commitEditor(editor, false);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean contains(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		return prefs != null ? prefs.contains(key) : false;
	}

	/**
	 * A missing key gets defValue stored with a synchronous commit, so later reads return it even
	 * if a different default is passed.
	 */
	public static long getLong(Context context, String key, long defValue) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			if (prefs.contains(key)) {
				defValue = prefs.getLong(key, defValue);
			} else {
				Editor editor = prefs.edit();
				editor.putLong(key, defValue).commit();
			}
		}
		return defValue;
	}

	/**
	 * Same contract as getLong, for strings.
	 */
	public static String getString(Context context, String key, String defValue) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			if (prefs.contains(key)) {
				defValue = prefs.getString(key, defValue);
			} else {
				Editor editor = prefs.edit();
				editor.putString(key, defValue).commit();
			}
		}
		return defValue;
	}

}
