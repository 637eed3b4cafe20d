/*
 * UrlNavigation tags each url with one of these two kinds, based on isInternalUri.
 */
package com.landaria.webview;

public enum TUrlNavigation {
    INTERNAL, EXTERNAL
}
