/*
 * Reads and writes strings in one private SharedPreferences file used by the whole SDK.
 */
package com.sy.core.lib.utils;

import android.content.Context;

/**
 * Strings in the SDK's own SharedPreferences file.
 */
public class SpUtil {

    private static final String SP_NAME = "sy_core_plugin_sp";

    public static String getSpValue(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setSpValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
