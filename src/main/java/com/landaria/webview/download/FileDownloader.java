/*
 * Receives WebView download requests and queues each one with the system DownloadManager. The
 * WebView's cookies and the page's user agent are copied onto the request, so the server sees the
 * same session, and the file goes to the app's external Downloads folder. A blob: url cannot be
 * fetched from outside the page, so a script is loaded into the web view last given to addWebView
 * instead; that script reads the blob and passes its data to the blob bridge.
 */
package com.landaria.webview.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.landaria.webview.bridges.BlobDownloadInterface;

/**
 * Hands files to the system DownloadManager, with the WebView's cookies; a blob: url is read by the
 * page itself through {@link BlobDownloadInterface}.
 */
public class FileDownloader implements DownloadListener {

    private final Activity mActivity;
    /**
     * Set through addWebView and replaced by each later call; while it is null, blob downloads are
     * dropped.
     */
    private WebView mWebView;

    public FileDownloader(Activity activity) {
        mActivity = activity;
    }

    /**
     * The web view that the next download comes from.
     */
    public FileDownloader addWebView(WebView webView) {
        mWebView = webView;
        return this;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (url.startsWith("blob:")) {
            if (mWebView != null) {
                mWebView.loadUrl(BlobDownloadInterface.getBase64StringFromBlobUrl(url));
            }
            return;
        }
        // The name is guessed from Content-Disposition, the url and the mime type, and serves as
        // both the notification title and the saved file's name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // The notification stays visible after the download completes; the request is only queued
        // here, so this method returns before any bytes arrive.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .addRequestHeader("User-Agent", userAgent)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(mActivity, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }
}
