package com.landaria.redirect;

import java.util.Map;

public interface IRedirect {
    void onRedirectRequired(TRedirect redirect, Map<String, String> redirectData);
}
