/*
 * Stores the last known login state as a boolean in private shared preferences; apply writes
 * asynchronously, so the call returns before the disk write.
 */
package com.landaria.loginregister;

import android.content.Context;

import com.landaria.global.App;

public final class HLoginState {

    private HLoginState() {
    }

    /**
     * Stored where MainActivity reads it: "login_state" of "login_state_prefs".
     */
    public static void setLastKnownStateOfLogin(boolean loggedIn) {
        App.get().getSharedPreferences("login_state_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("login_state", loggedIn).apply();
    }
}
