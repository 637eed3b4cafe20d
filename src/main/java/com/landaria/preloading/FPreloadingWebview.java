/*
 * Hosts a WebView in a fragment placed into a view stub, and loads the configured main page there
 * while the splash shows. Each progress event updates the "Preloading" item of the shared
 * Checklist and passes the overall percent to the splash screen. At 100 the item becomes
 * DONE_SUCCESS, and that can fire the checklist's completion listener.
 */
package com.landaria.preloading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.ui.fragments.SplashscreenFragment;

/**
 * An invisible web view that loads the main page while the splash shows, so its resources are
 * cached; its progress is the checklist's "Preloading" item.
 */
public class FPreloadingWebview extends Fragment {

    private Checklist mChecklist;
    private SplashscreenFragment mSplashscreen;

    public static void initialSetup(FragmentManager fragmentManager, View viewStub, Checklist checklist,
                                    SplashscreenFragment splashscreen) {
        // Accepts either a ViewStub, inflated here, or a view that is already inflated; the
        // container needs an id for replace to target.
        View container = viewStub instanceof ViewStub ? ((ViewStub) viewStub).inflate() : viewStub;
        FPreloadingWebview fragment = new FPreloadingWebview();
        // Set directly on the new instance before the commit, so onCreateView finds them in place.
        fragment.mChecklist = checklist;
        fragment.mSplashscreen = splashscreen;
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Example: with this item at 40 and one other item done, set returns (40 + 100) /
                // 2 = 70; at 100 the item counts as done.
                int percent = mChecklist.set("Preloading", progress >= 100 ? TChecklistState.DONE_SUCCESS : TChecklistState.PROCESSING, progress);
                // The splash screen may be absent; the checklist still tracks progress without it.
                if (mSplashscreen != null) {
                    mSplashscreen.setProgress(percent);
                }
            }
        });
        webView.loadUrl(AppConfig.instance().general.mainPageURL);
        return webView;
    }
}
