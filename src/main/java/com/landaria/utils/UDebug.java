/*
 * Debug-level logging under a single fixed tag.
 */
package com.landaria.utils;

import android.util.Log;

public final class UDebug {

    private static final String TAG = "LandariaDebug";

    private UDebug() {
    }

    public static void log(String message) {
        // String.valueOf logs a null message as the text null instead of failing.
        Log.d(TAG, String.valueOf(message));
    }
}
