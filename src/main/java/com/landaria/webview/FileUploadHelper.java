/*
 * Bridges a web page's file input to the system file chooser. onShowFileChooser keeps the page's
 * callback and starts the chooser for a result; the fragment has to forward its onActivityResult
 * here, which answers the callback once and clears it.
 */
package com.landaria.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Opens the system file chooser for a page's file input, and hands the chosen files, or null,
 * back to the page.
 */
public class FileUploadHelper {

    /**
     * The request code that onActivityResult checks to tell the chooser's result from others.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 4711;

    private final Fragment mFragment;
    private ValueCallback<Uri[]> mCallback;

    public FileUploadHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A callback still pending gets null first, so the earlier page is not left waiting.
        if (mCallback != null) {
            mCallback.onReceiveValue(null);
        }
        mCallback = callback;
        try {
            mFragment.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // Without a chooser app the callback is dropped and false goes back to the web view.
            mCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled chooser.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        // When parseResult gives null despite RESULT_OK, a multiple selection in the clip data is
        // read instead, one uri per item.
        if (result == null && resultCode == Activity.RESULT_OK && data != null && data.getClipData() != null) {
            result = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < result.length; i++) {
                result[i] = data.getClipData().getItemAt(i).getUri();
            }
        }
        mCallback.onReceiveValue(result);
        // Cleared so that a later result is ignored and the next chooser starts fresh.
        mCallback = null;
    }
}
