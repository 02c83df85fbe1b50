/*
 * Typed getters and setters over the application's default SharedPreferences; every write goes
 * through apply, so the in-memory value changes at once and the file is written in the background.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences中int、boolean、String值的读写。
 */
public class SPUtil {

    /**
     * Uses the default preferences file, not the named file that Utility reads and writes, so
     * values stored through one are not seen by the other.
     */
    private static SharedPreferences getSp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 未保存过时返回false
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
