/*
 * Tracks the user through strings kept by UPersistent: a stored identifier means logged in. MLogin
 * stores "-1" on login. purge clears that identifier and the external user id, and sets MLogin's
 * login flag to false.
 */
package com.landaria.loginregister;

import android.content.Context;

import com.landaria.global.App;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

/**
 * The user: logged in while an identifier is stored ("-1" when the identifier is unknown).
 */
public class HUser {

    public static final String SHARED_PREF_EXTERNAL_USER_ID = "external_user_id";
    private static final String SHARED_PREF_ML_PLUGIN_IDENTIFIER = "ml_plugin_identifier";

    private static HUser sInstance;

    public static synchronized HUser instance() {
        if (sInstance == null) {
            sInstance = new HUser();
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        // Reads through App.get() rather than a passed context, so it needs the Application to be
        // created.
        return UString.stringExists(UPersistent.getString(App.get(), SHARED_PREF_ML_PLUGIN_IDENTIFIER));
    }

    public void setMlPluginIdentifier(Context context, String identifier) {
        UPersistent.setString(context, identifier, SHARED_PREF_ML_PLUGIN_IDENTIFIER);
    }

    /**
     * Returns the same stored value that isLoggedIn tests, for example "-1" after MLogin records a
     * login.
     */
    public String getOneSignalUserIdentifierFromPref(Context context) {
        return UPersistent.getString(context, SHARED_PREF_ML_PLUGIN_IDENTIFIER);
    }

    /**
     * Forgets the user.
     */
    public void purge(Context context) {
        UPersistent.setString(context, null, SHARED_PREF_ML_PLUGIN_IDENTIFIER);
        UPersistent.setString(context, null, SHARED_PREF_EXTERNAL_USER_ID);
        UPersistent.setBoolean(context, false, MLogin.SHARED_PREF_IS_LOGIN);
    }
}
