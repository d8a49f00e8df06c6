/*
 * Static wrapper over one SharedPreferences file named rtc_prefs. Every getter and setter reads
 * prefs without a check, so any call before initPrefs throws NullPointerException. Writes use
 * apply: memory is updated at once and disk later, so a get right after a put sees the new value.
 */
package com.pelsavik.rtc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's SharedPreferences. initPrefs must run once before any get or put;
 * RTCApplication does that at start.
 */
public class PreferencesUtil {
    private static SharedPreferences prefs;

    public static void initPrefs(Context context) {
        // Uses the application context, so an activity passed in is not kept alive by the static
        // field.
        prefs = context.getApplicationContext().getSharedPreferences("rtc_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
