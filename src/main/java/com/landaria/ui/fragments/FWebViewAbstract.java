package com.landaria.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.global.App;
import com.landaria.ui.fragments.bases.BaseTabFragment;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.utils.UString;
import com.landaria.webview.FileUploadHelper;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.interfaces.IWebViewToParentComm;

/**
 * A tab whose content is a web page: when its url loads, reloading, back through the web history,
 * full-screen video, and progress for the splash screen.
 */
public abstract class FWebViewAbstract extends BaseTabFragment implements IWebViewToParentComm {

    protected SlideWebView mWebView;
    private RelativeLayout mFullScreenLayout;
    private FileUploadHelper mFileUploadHelper;
    private String mPendingUrl;
    private boolean mFullyLoaded;

    /** The url that the tab starts on. */
    public abstract String getUrlForTab();

    /** The configured tab. */
    protected abstract ConfTabItem getTabItem();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        mWebView = new SlideWebView(requireContext());
        mWebView.setup(this, this, (ILinkCommunicator) requireActivity());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mFullScreenLayout = new RelativeLayout(requireContext());
        mFullScreenLayout.setBackgroundColor(Color.BLACK);
        mFullScreenLayout.setVisibility(View.INVISIBLE);
        root.addView(mFullScreenLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (mPendingUrl != null) {
            loadUrl(mPendingUrl);
        }
        return root;
    }

    /**
     * Loads url now, or as soon as the view exists.
     */
    protected void loadUrl(String url) {
        if (mWebView == null) {
            mPendingUrl = url;
        } else {
            mPendingUrl = null;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void shouldStartUrlLoadingOnInit() {
        startUrlLoading();
    }

    @Override
    public void startUrlLoading() {
        if (UString.stringExists(getUrlForTab())) {
            loadUrl(getUrlForTab());
        }
    }

    @Override
    public String getUrlForWebView() {
        return mWebView != null ? mWebView.getUrl() : null;
    }

    @Override
    public void reloadTab() {
        if (getUrlForWebView() == null) {
            startUrlLoading();
        } else {
            mWebView.reload();
        }
    }

    /**
     * A tab whose last page failed loads again when selected.
     */
    public void checkShouldReloadTab() {
        if (mWebView != null && mWebView.hasLoadError()) {
            mWebView.reload();
        }
    }

    @Override
    public boolean onBackPress() {
        if (mWebView == null) {
            return false;
        }
        if (mWebView.exitFullScreen()) {
            return true;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public int getHistorySize() {
        return mWebView != null ? mWebView.copyBackForwardList().getSize() : 0;
    }

    @Override
    public void onNewTabContentSelected(BaseTabFragment selected) {
        if (mWebView != null) {
            if (selected == this) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        }
    }

    @Override
    public void onTabBarStateChanged(int fullHeight, int hiddenHeight, int scrollingHeight, int tabBarState, boolean setTransformValue) {
        if (getView() != null) {
            getView().setPadding(0, 0, 0, fullHeight - hiddenHeight);
        }
    }

    private IMainCommunicator main() {
        return getActivity() instanceof IMainCommunicator ? (IMainCommunicator) getActivity() : null;
    }

    @Override
    public FileUploadHelper getFileUploadHelper() {
        if (mFileUploadHelper == null) {
            mFileUploadHelper = new FileUploadHelper(this);
        }
        return mFileUploadHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getFileUploadHelper().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void chromeClientFirstTimeFullyLoaded() {
        if (!mFullyLoaded) {
            mFullyLoaded = true;
            App.timings.addSplit("first full load of " + getUrlForTab());
        }
    }

    @Override
    public void onWebViewPageProgressChanged(int progress) {
        if (main() != null && mWebView != null) {
            main().onTabContentProgress(this, mWebView.getUrl(), getTabItem(), progress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .show();
        return true;
    }

    @Override
    public RelativeLayout getFullScreenLayout() {
        return mFullScreenLayout;
    }

    @Override
    public void onToggleFullScreen(boolean active) {
        if (main() != null) {
            main().onToggleFullScreen(active);
        }
    }
}
