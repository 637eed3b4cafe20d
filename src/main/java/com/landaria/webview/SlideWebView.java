/*
 * A WebView that configures itself in setup with JavaScript, DOM storage and multiple windows, the
 * app's chrome and page clients, a blob download bridge, and downloads routed to the
 * communicator's FileDownloader. Scroll changes are forwarded as vertical deltas, and 200 ms
 * without a further change is reported as stopped scrolling, both only when the communicator is
 * also an IMainCommunicator. The page client sets the load-error flag that hasLoadError reports.
 */
package com.landaria.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.webview.bridges.BlobDownloadInterface;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.webview.interfaces.IWebViewToParentComm;

/**
 * The web view of every tab and of the link screen, with the app's clients, blob bridge and
 * downloader.
 */
public class SlideWebView extends WebView implements ISlideWebView {

    /**
     * Quiet time after the last scroll change before stopped scrolling is reported.
     */
    private static final long STOPPED_SCROLLING_DELAY_MS = 200;

    private SlideWebChromeClient mChromeClient;
    private IMainCommunicator mScrollListener;
    private boolean mLoadError;
    /**
     * A single shared runnable, so that removeCallbacks can cancel the pending report.
     */
    private final Runnable mStoppedScrolling = () -> {
        if (mScrollListener != null) {
            mScrollListener.onWebViewStoppedScrolling();
        }
    };

    public SlideWebView(Context context) {
        super(context);
    }

    /**
     * Until setup runs, no clients are set and scrolling is not reported.
     */
    public void setup(Fragment fragment, IWebViewToParentComm parent, ILinkCommunicator communicator) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        mChromeClient = new SlideWebChromeClient(parent, fragment, getContext());
        setWebChromeClient(mChromeClient);
        setWebViewClient(new SlideWebviewClient(this, communicator, communicator.getUrlNav(), fragment));
        addJavascriptInterface(new BlobDownloadInterface(getContext()), BlobDownloadInterface.NAME);
        setDownloadListener((url, userAgent, contentDisposition, mimeType, length) ->
                communicator.getFileDownloader(this).onDownloadStart(url, userAgent, contentDisposition, mimeType, length));
        // Scroll reporting is only wired up when the communicator is also an IMainCommunicator.
        if (communicator instanceof IMainCommunicator) {
            mScrollListener = (IMainCommunicator) communicator;
        }
    }

    /**
     * Leaves full screen; false when it was not in full screen.
     */
    public boolean exitFullScreen() {
        // False before setup, since there is no chrome client yet.
        return mChromeClient != null && mChromeClient.exitFullScreen();
    }

    void setLoadError(boolean loadError) {
        mLoadError = loadError;
    }

    /**
     * Whether the last page failed to load.
     */
    public boolean hasLoadError() {
        return mLoadError;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (mScrollListener != null) {
            // Positive when the content scrolls down, e.g. top 300 after 250 sends 50.
            mScrollListener.onWebViewVerticalScrolled(top - oldTop);
            // Each scroll change pushes the stopped-scrolling report back by the full delay.
            removeCallbacks(mStoppedScrolling);
            postDelayed(mStoppedScrolling, STOPPED_SCROLLING_DELAY_MS);
        }
    }
}
