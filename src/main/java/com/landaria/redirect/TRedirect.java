package com.landaria.redirect;

public enum TRedirect {
    URL
}
