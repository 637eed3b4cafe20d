package com.landaria.ui.fragments;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.tabbar.TabItemType;

/**
 * The web page of a tab, of the linking tab, or of the link screen.
 */
public class FTabWebview extends FWebViewAbstract {

    private final ConfTabItem mTabItem;
    private String mUrl;

    public FTabWebview(TabItemType type, ConfTabItem tabItem) {
        mTabItem = tabItem != null ? tabItem : new ConfTabItem();
        mUrl = mTabItem.url;
    }

    @Override
    public String getUrlForTab() {
        return mUrl;
    }

    @Override
    protected ConfTabItem getTabItem() {
        return mTabItem;
    }

    public boolean isTabPreload() {
        return mTabItem.preload;
    }

    public void loadUrlInWebview(String url) {
        loadUrl(url);
    }

    /**
     * Makes url the tab's own url, loads it, and starts a new history with it.
     */
    public void loadUrlInWebviewCleaningHistory(String url) {
        mUrl = url;
        loadUrl(url);
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }
}
