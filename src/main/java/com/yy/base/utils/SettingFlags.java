package com.yy.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.base.env.RuntimeContext;

/**
 * Switches kept in the application's SharedPreferences. Usable once
 * RuntimeContext.sApplicationContext is set; before that a read returns the default.
 */
public class SettingFlags {
    private static final String PREFS_NAME = "setting_flags";

    public static boolean hasInited() {
        return RuntimeContext.sApplicationContext != null;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return hasInited() ? getPreferences().getBoolean(key, defValue) : defValue;
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return RuntimeContext.sApplicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
