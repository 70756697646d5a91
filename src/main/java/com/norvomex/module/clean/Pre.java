/*
 * Stores, as a long under one key, the last time a freed-memory amount was shown. init must run
 * first, since saveTime and loadTime use the static preferences it sets; saveTime commits
 * synchronously.
 */
package com.norvomex.module.clean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * [역할]
 *     SharedPreferences에 마지막 정리한 실행과 현재 시간에 대한 차이를 저장
 */
public class Pre {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("_FIRST_", Context.MODE_MULTI_PROCESS);
    }

    public static void saveTime(long val) {
        prefs.edit().putLong("TIME", val).commit();
    }

    public static long loadTime(long defValue) {
        return prefs.getLong("TIME", defValue);
    }
}
