package com.landaria.welcome_screen;

import android.content.Context;

import com.landaria.config.entities.AppConfig;
import com.landaria.ws.utils.UPersistent;

/**
 * The welcome screen shows when the configuration enables it, until it has been confirmed once.
 */
public class MWelcomeScreen {

    /**
     * WelcomeScreenModal writes this key. Changing its text shows the screen again to users who
     * already confirmed.
     */
    static final String SHARED_PREF_CONFIRMED = "welcome_screen_confirmed";

    private static MWelcomeScreen sInstance;

    public static synchronized MWelcomeScreen instance() {
        if (sInstance == null) {
            sInstance = new MWelcomeScreen();
        }
        return sInstance;
    }

    public boolean isModalEnabled(Context context) {
        // A missing key reads as false, so the screen shows until the first confirmation.
        return AppConfig.instance().welcomeScreen.isEnabled && !UPersistent.getBoolean(context, SHARED_PREF_CONFIRMED);
    }
}
