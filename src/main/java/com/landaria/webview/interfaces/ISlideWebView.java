package com.landaria.webview.interfaces;

/**
 * A web view of the app, as its clients hand it to the activity.
 */
public interface ISlideWebView {

    String getUrl();

    void loadUrl(String url);
}
