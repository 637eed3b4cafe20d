/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-login), a sign-in
 * service that is not rebuilt here: nobody is signed in unless a test sets a token.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }
}
