package com.landaria.loginregister;

import android.content.Context;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.global.App;
import com.landaria.utils.UUrl;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.cookies.HCookies;
import com.landaria.ws.utils.UPersistent;

/**
 * Follows the configured login urls and tells the login state by the configured login method.
 */
public class MLogin {

    static final String SHARED_PREF_IS_LOGIN = "isLogin";

    private static MLogin sInstance;

    private ILoginStateChanged mListener;
    private boolean mChecking;

    public static synchronized MLogin instance() {
        if (sInstance == null) {
            sInstance = new MLogin();
        }
        return sInstance;
    }

    /**
     * Read on every call, so a reloaded AppConfig takes effect at once.
     */
    private static ConfLogin conf() {
        return AppConfig.instance().login;
    }

    /**
     * Who hears of a change that checkLoginStateIfNotAlreadyChecking finds.
     */
    public void setListener(ILoginStateChanged listener) {
        mListener = listener;
    }

    public boolean isLoginUrl(String url) {
        return UUrl.urlsMatchOnPathAndQuery(conf().loginUrl, url);
    }

    public boolean isConnectUrl(String url) {
        // The login page also counts as a connect page.
        return isLoginUrl(url) || UUrl.urlsMatchOnPathAndQuery(conf().connectUrl, url);
    }

    public boolean isLogoutCompleteUrl(String url) {
        return UUrl.urlsMatchOnPathAndQuery(conf().logoutUrl, url);
    }

    public static boolean isLoginCompleteUrl(String url) {
        return UUrl.urlsMatchOnPathAndQuery(conf().loginCompleteUrl, url);
    }

    /**
     * The login modal shows on start when login is enabled and asked for on start.
     */
    public boolean isModalEnabled() {
        return conf().isEnabled && conf().showLoginOnStart;
    }

    /**
     * The login state that a page shows by the login method, or null when it shows none.
     */
    Boolean loginStateOf(String url, String html) {
        // Disabled login or a null url tells nothing, and the stored state stays as it is.
        if (!conf().isEnabled || url == null) {
            return null;
        }
        // The logout page means logged out, whatever the method.
        if (isLogoutCompleteUrl(url)) {
            return false;
        }
        switch (conf().getLoginMethod()) {
            case CONTENT:
                // Without HTML, e.g. when a page starts, CONTENT tells nothing.
                return html == null ? null : html.contains(conf().loggedInContent);
            case COOKIE_COUNT:
                // With the default cookieCount of 1, any cookie for the url counts as logged in.
                return HCookies.cookiesOf(url).size() >= conf().cookieCount;
            case COOKIE_NAME:
                // Cookie names are compared case-sensitively.
                return HCookies.cookiesOf(url).stream().anyMatch(cookie -> cookie.name().equals(conf().cookieName));
            default:
                // DEFAULT tells only logged in, on the login-complete page. It tells logged out
                // only through the logout page above.
                return isLoginCompleteUrl(url) ? Boolean.TRUE : null;
        }
    }

    /**
     * Records the login state that the page shows when it differs from the user's, and tells
     * listener; returns whether it changed.
     */
    public boolean checkLoginState(Context context, String url, String html, ILoginStateChanged listener) {
        Boolean state = loginStateOf(url, html);
        // state is unboxed against the stored state. A match means nothing is written and the
        // listener is not called.
        if (state == null || state == HUser.instance().isLoggedIn()) {
            return false;
        }
        setLoginState(context, state);
        if (listener != null) {
            listener.onLoginStateChanged(state);
        }
        return true;
    }

    /**
     * With a cookie login method, reads the state from the main page's cookies.
     */
    public void checkLoginStateIfNotAlreadyChecking() {
        ConfLogin.LoginMethod method = conf().getLoginMethod();
        // mChecking stops a listener that calls back in from starting a second check. Other
        // methods never start one.
        if (mChecking || (method != ConfLogin.LoginMethod.COOKIE_COUNT && method != ConfLogin.LoginMethod.COOKIE_NAME)) {
            return;
        }
        mChecking = true;
        try {
            // Uses the listener set by setListener, not one passed in.
            checkLoginState(App.get(), AppConfig.instance().general.mainPageURL, null, mListener);
        } finally {
            mChecking = false;
        }
    }

    /**
     * Logs out here, whatever the server says: cookies cleared, state recorded, listener told.
     */
    public static void performOverrideLogout(Context context, ILoginStateChanged listener) {
        HCookies.clearAll();
        // Unlike checkLoginState, this records and tells the listener even when the user was
        // already logged out.
        setLoginState(context, false);
        if (listener != null) {
            listener.onLoginStateChanged(false);
        }
    }

    private static void setLoginState(Context context, boolean loggedIn) {
        if (loggedIn) {
            UPersistent.setBoolean(context, true, SHARED_PREF_IS_LOGIN);
            // The real identifier is unknown here, so "-1" is stored to mark the user as logged
            // in.
            HUser.instance().setMlPluginIdentifier(context, "-1");
        } else {
            HUser.instance().purge(context);
        }
        // Every copy of the state is updated: the preferences MainActivity reads and
        // SlideWebviewClient's own copy.
        HLoginState.setLastKnownStateOfLogin(loggedIn);
        SlideWebviewClient.setLastLoginState(loggedIn);
    }
}
