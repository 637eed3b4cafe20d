package com.landaria.config.entities;

public class ConfLogin {

    /**
     * Constants match the lower-case names in the JSON, compared ignoring case.
     */
    public enum LoginMethod {
        DEFAULT, CONTENT, COOKIE_COUNT, COOKIE_NAME
    }

    public boolean isEnabled;
    public boolean showLoginOnStart;
    public boolean showConnectScreenBackBtn;
    public boolean clearLibrariesOnLogout;
    public String loginUrl;
    public String connectUrl;
    public String logoutUrl;
    public String loginCompleteUrl;
    /** default, content, cookie_count or cookie_name */
    public String loginMethod;
    /** CONTENT: a page holding this text shows a logged-in user */
    public String loggedInContent = "";
    /** COOKIE_NAME: the cookie that a login sets */
    public String cookieName = "";
    /** COOKIE_COUNT: the number of cookies from which the user counts as logged in */
    public int cookieCount = 1;

    /**
     * The configured method; a missing or unknown name reads as DEFAULT.
     */
    public LoginMethod getLoginMethod() {
        for (LoginMethod method : LoginMethod.values()) {
            // equalsIgnoreCase is false for a null name, so a missing method falls through to
            // DEFAULT. "cookie_count" matches COOKIE_COUNT.
            if (method.name().equalsIgnoreCase(loginMethod)) {
                return method;
            }
        }
        return LoginMethod.DEFAULT;
    }
}
