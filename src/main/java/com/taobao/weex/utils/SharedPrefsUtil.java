/*
 * Reads and writes boolean flags in a private preferences file named by NAME, fetched again from
 * the application context on each call.
 */
package com.taobao.weex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.WXEnvironment;

/**
 * Flags kept in the app's SharedPreferences.
 */
public class SharedPrefsUtil {
    private static final String NAME = "weex_settings";

    private static SharedPreferences prefs() {
        return WXEnvironment.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk later, so a getValue
        // right after sees the new flag.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
