/*
 * Extends the url-navigation callbacks with getters for what a web view needs from its activity:
 * the UrlNavigation that routes urls, a FileDownloader for a given web view, and click listeners
 * for top bar and footer buttons. SlideWebView.setup passes getUrlNav() to its page client and, on
 * each download, calls getFileDownloader with itself.
 */
package com.landaria.ui.fragments.interfaces;

import android.view.View;
import android.webkit.WebView;

import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.download.FileDownloader;

/**
 * What a web view fragment asks of the activity that holds it.
 */
public interface ILinkCommunicator extends IUrlNavigation {

    UrlNavigation getUrlNav();

    FileDownloader getFileDownloader(WebView currentWebview);

    View.OnClickListener getTopbarBackClickListener();

    View.OnClickListener getFooterBrowserBackClickListener();

    View.OnClickListener getFooterBrowserFwClickListener();

    View.OnClickListener getFooterShareClickListener();
}
