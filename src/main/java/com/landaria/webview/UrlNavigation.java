package com.landaria.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.MainActivity;

/**
 * Decides where a url that a web view is about to load goes: the activity, another tab, a new
 * screen, an external browser, or this web view.
 */
public class UrlNavigation {

    private final Activity mActivity;
    private final IUrlNavigation mListener;

    public UrlNavigation(Activity activity, IUrlNavigation listener) {
        mActivity = activity;
        mListener = listener;
    }

    public static boolean isInternalUri(Uri uri) {
        return SlideWebChromeClient.isInternalUri(uri);
    }

    /**
     * @return true when the url is handled here, and the web view must not load it
     */
    public boolean shouldOverrideUrlLoading(String url, Fragment fragment) {
        Uri uri = Uri.parse(url);
        TUrlNavigation type = isInternalUri(uri) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL;
        // The listener's hooks are asked in this order, and the first true ends the routing.
        if (mListener.canLoadUrl(url, type, fragment) || mListener.loadingUrl(url, type, fragment)
                || mListener.isUrlInAnotherTab(url)) {
            return true;
        }

        MainActivity main = mActivity instanceof MainActivity ? (MainActivity) mActivity : null;
        // Connect and logout-complete urls open in a new screen, but only when the activity is a
        // MainActivity.
        if (main != null && (MLogin.instance().isConnectUrl(url) || MLogin.instance().isLogoutCompleteUrl(url))) {
            main.openUrlInNewScreen(url, TUrlNavigation.INTERNAL);
            return true;
        }
        // Internal, about: and blob: urls stay in this web view.
        if (type == TUrlNavigation.INTERNAL || url.startsWith("about:") || url.startsWith("blob:")) {
            return false;
        }

        if (mListener.isExternalBrowserUrlOpeningAllowed(url)) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // With no app to open the url, the web view loads it itself.
                return false;
            }
            return true;
        }
        // When browser opening is not allowed, a MainActivity shows the url in a new screen; any
        // other activity leaves it to the web view.
        if (main != null) {
            main.openUrlInNewScreen(url, type);
            return true;
        }
        return false;
    }
}
