package com.landaria.webview;

import androidx.fragment.app.Fragment;

import com.landaria.webview.interfaces.ISlideWebView;

/**
 * What the app's web views tell their activity, and ask it, about the urls they load. Each
 * method does nothing unless the activity overrides it.
 */
public interface IUrlNavigation {

    /**
     * Passed to pageUnavailablePlaceholderDisplayed; SlideWebviewClient reports UNAVAILABLE after
     * a main-frame error.
     */
    enum AvailabilityStatus {
        AVAILABLE, UNAVAILABLE
    }

    /** True when the activity takes the url over, so the web view does not load it. */
    default boolean canLoadUrl(String url, TUrlNavigation urlType, Fragment fragment) {
        return false;
    }

    /** True when the activity loads the url itself. */
    default boolean loadingUrl(String url, TUrlNavigation urlNavigation, Fragment fragment) {
        return false;
    }

    /** True when the url belongs to another tab, which is then selected. */
    default boolean isUrlInAnotherTab(String url) {
        return false;
    }

    /**
     * With the default true, UrlNavigation opens every external url in a browser app.
     */
    default boolean isExternalBrowserUrlOpeningAllowed(String url) {
        return true;
    }

    default String getHostOfLastInternalLink() {
        return null;
    }

    default void onPageStartedLoading(ISlideWebView webView, String url, Fragment fragment) {
    }

    default void onPageFinishedLoading(ISlideWebView webView, String url, Fragment fragment) {
    }

    default void onPageCommitVisible(ISlideWebView view, String url, Fragment fragment) {
    }

    /**
     * oldUrl is null for the first page of a web view; reloads and unchanged urls are not
     * reported.
     */
    default void onPageChanged(String oldUrl, String newUrl) {
    }

    default void onReceivedError(ISlideWebView view, int errorCode, String description, String failingUrl, Fragment fragment) {
    }

    default void pageUnavailablePlaceholderDisplayed(AvailabilityStatus status) {
    }

    /**
     * Only sent after a page finishes while the login method is CONTENT; html is already unquoted.
     */
    default void onHTMLObtained(ISlideWebView webView, String html, Fragment fragment) {
    }
}
