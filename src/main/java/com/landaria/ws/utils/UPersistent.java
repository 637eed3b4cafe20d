/*
 * A thin static wrapper over one private SharedPreferences file. Each call looks the file up again
 * through the given context, and writes use apply, so they return before the value reaches disk.
 */
package com.landaria.ws.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent key-value store. Setters take the value before the key.
 */
public final class UPersistent {

    private static final String PREFS = "landaria_prefs";

    private UPersistent() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, which is why an unconfirmed welcome screen shows.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public static void setString(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }
}
