/*
 * Bridges OkHttp's cookie jar to the shared WebView CookieManager. Cookies from OkHttp responses
 * are written into it and flushed, and each OkHttp request reads them back by parsing the Cookie
 * header the WebView would send for that url, so both sides share one store that clearAll empties.
 */
package com.landaria.webview.cookies;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp's cookies are the WebViews' cookies, so requests made outside the web views carry the
 * same session.
 */
public class HCookies implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager manager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            // Each cookie is stored under the full response url, in the Set-Cookie form that
            // Cookie.toString produces.
            manager.setCookie(url.toString(), cookie.toString());
        }
        manager.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookiesOf(url.toString());
    }

    /**
     * The WebView cookies sent to url.
     */
    public static List<Cookie> cookiesOf(String url) {
        List<Cookie> result = new ArrayList<>();
        HttpUrl httpUrl = HttpUrl.parse(url);
        String header = CookieManager.getInstance().getCookie(url);
        // An unparseable url or a url with no cookies gives an empty list, never null.
        if (httpUrl == null || header == null) {
            return result;
        }
        for (String pair : header.split(";")) {
            // The header holds only name=value pairs, so each parsed cookie gets the url's host
            // and default attributes; pairs that fail to parse are dropped.
            Cookie cookie = Cookie.parse(httpUrl, pair.trim());
            if (cookie != null) {
                result.add(cookie);
            }
        }
        return result;
    }

    public static void clearAll() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
