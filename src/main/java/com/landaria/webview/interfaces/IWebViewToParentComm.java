package com.landaria.webview.interfaces;

import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.landaria.webview.FileUploadHelper;

/**
 * What the chrome client of a web view asks of the fragment that holds it.
 */
public interface IWebViewToParentComm {

    FileUploadHelper getFileUploadHelper();

    void chromeClientFirstTimeFullyLoaded();

    /**
     * Progress runs 0 to 100, as WebChromeClient reports it.
     */
    void onWebViewPageProgressChanged(int progress);

    /**
     * The result follows WebChromeClient.onJsAlert: true means the alert is handled, and result
     * must then be confirmed or cancelled.
     */
    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    /** The layout over the content that holds a full-screen video. */
    RelativeLayout getFullScreenLayout();

    void onToggleFullScreen(boolean active);
}
