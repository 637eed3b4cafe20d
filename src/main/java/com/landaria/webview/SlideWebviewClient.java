/*
 * Hooks into a SlideWebView's page lifecycle. Main-frame navigations go to UrlNavigation, which
 * decides whether to override them; a page start clears the view's load-error flag and a
 * main-frame error sets it. Start, finish, commit, url changes and errors are forwarded to the
 * listener together with the fragment. When the configured login method is CONTENT, the HTML of
 * each finished page is read with JavaScript and passed on unquoted.
 */
package com.landaria.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reports page start, finish, commit, errors and url changes of a {@link SlideWebView} to its
 * activity, and lets {@link UrlNavigation} decide where each url goes.
 */
public class SlideWebviewClient extends WebViewClient {

    /** Seconds that the login-data header request may take to connect, and to read. */
    public static final long LOGIN_DATA_HEADER_REQUEST_TIMEOUT = 10;

    /**
     * Static, so one value is shared by every client.
     */
    private static boolean sLastLoginState;

    private final SlideWebView mWebView;
    private final IUrlNavigation mListener;
    private final UrlNavigation mUrlNavigation;
    private final Fragment mFragment;
    /**
     * The last url reported through onPageChanged; null before the first change, so the first
     * report carries a null old url.
     */
    private String mCurrentUrl;

    SlideWebviewClient(SlideWebView webView, IUrlNavigation listener, UrlNavigation urlNavigation, Fragment fragment) {
        mWebView = webView;
        mListener = listener;
        mUrlNavigation = urlNavigation;
        mFragment = fragment;
    }

    /**
     * The login state last known to the web views.
     */
    public static void setLastLoginState(boolean loggedIn) {
        sLastLoginState = loggedIn;
    }

    /**
     * evaluateJavascript hands a string back as a JSON literal.
     */
    public static String unquote(String json) {
        try {
            // Wrapping the literal in an array lets JSONArray parse it and decode its escapes;
            // text that does not parse is returned as it is.
            return new JSONArray("[" + json + "]").optString(0, null);
        } catch (JSONException e) {
            return json;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Requests from sub-frames such as iframes are never overridden.
        return request.isForMainFrame() && mUrlNavigation.shouldOverrideUrlLoading(request.getUrl().toString(), mFragment);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reset at each start, so hasLoadError reflects only the current load.
        mWebView.setLoadError(false);
        mListener.onPageStartedLoading(mWebView, url, mFragment);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mListener.onPageFinishedLoading(mWebView, url, mFragment);
        // evaluateJavascript runs asynchronously, and the HTML arrives as a JSON string literal,
        // hence unquote.
        if (AppConfig.instance().login.getLoginMethod() == ConfLogin.LoginMethod.CONTENT) {
            view.evaluateJavascript("document.documentElement.outerHTML",
                    html -> mListener.onHTMLObtained(mWebView, unquote(html), mFragment));
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        mListener.onPageCommitVisible(mWebView, url, mFragment);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Reloads and repeats of the same url are filtered out, so the listener only hears real
        // changes.
        if (!isReload && !url.equals(mCurrentUrl)) {
            String oldUrl = mCurrentUrl;
            mCurrentUrl = url;
            mListener.onPageChanged(oldUrl, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors count; a failing sub-resource leaves the page marked as loaded.
        if (request.isForMainFrame()) {
            mWebView.setLoadError(true);
            mListener.onReceivedError(mWebView, error.getErrorCode(), String.valueOf(error.getDescription()),
                    request.getUrl().toString(), mFragment);
            // The listener gets the error report first, then the unavailable-placeholder notice.
            mListener.pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus.UNAVAILABLE);
        }
    }
}
