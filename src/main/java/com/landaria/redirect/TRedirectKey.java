package com.landaria.redirect;

public enum TRedirectKey {
    URL("url");

    public final String key;

    TRedirectKey(String key) {
        this.key = key;
    }
}
