/*
 * Builds the bottom tab bar from the app configuration and switches which content frame is
 * visible. setupTabs must run first: it fills mTabs, asks the listener to create each tab's
 * content and the linking tab's, and shows the first tab. selectTab pushes the tab being left onto
 * a history stack, which jumpToPreviousTab and back presses pop. Scroll deltas from the web view
 * move mHiddenHeight between zero and the bar height, and each change is applied as a translation
 * and reported to the listener with a shown, scrolling or hidden state.
 */
package com.landaria.ui.tabbar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The bottom tab bar: one item per configured tab (at most five), the selection of a tab's frame,
 * the way back to earlier tabs, and the bar hiding on scroll and in full screen.
 */
public class HTabs {

    /**
     * States sent to ITabBarListener.onTabBarStateChanged, chosen in applyHiddenHeight from how
     * much of the bar is hidden.
     */
    public static final int TAB_BAR_SHOWN = 0;
    public static final int TAB_BAR_SCROLLING = 1;
    public static final int TAB_BAR_HIDDEN = 2;

    /**
     * One bar item: its view, its configuration entry and the slot type by which lookups find it.
     */
    public static class Tab {
        public final View tab_item;
        final ConfTabItem item;
        final TabItemType type;

        Tab(View tabItem, ConfTabItem item, TabItemType type) {
            this.tab_item = tabItem;
            this.item = item;
            this.type = type;
        }
    }

    /**
     * Empty until setupTabs, so lookups and icon loading before it find nothing; never holds more
     * tabs than there are slot frames.
     */
    public Tab[] mTabs = new Tab[0];

    private final Activity mActivity;
    private final ITabBarListener mListener;
    /**
     * Tabs that selectTab left, most recent on top.
     */
    private final ArrayDeque<TabItemType> mHistory = new ArrayDeque<>();
    private ViewGroup mTabBar;
    private TabItemType mCurrent = TabItemType.FIRST;
    /**
     * Pixels of the bar pushed below its place, kept between 0 and the bar's height by the scroll
     * methods.
     */
    private int mHiddenHeight;
    private boolean mInitialized;

    public HTabs(Activity activity, ITabBarListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Builds the tab items and has the listener create each tab's content, the linking tab's too.
     */
    public void setupTabs(Context context) {
        // Needs the activity's content view to be set; existing items are removed, so calling this
        // again rebuilds the bar.
        mTabBar = mActivity.findViewById(R.id.tab_bar);
        mTabBar.removeAllViews();
        ArrayList<ConfTabItem> items = AppConfig.instance().tab.items;
        // Configured items beyond the five slot frames are dropped, e.g. seven items give five
        // tabs.
        mTabs = new Tab[Math.min(items.size(), TabItemType.SLOT_FRAMES.length)];
        for (int i = 0; i < mTabs.length; i++) {
            ConfTabItem item = items.get(i);
            // A tab marked as alerts becomes ALERTS, moved into slot i's frame; any other tab
            // takes the enum constant at index i.
            TabItemType type = TabItemType.forSlot(i, ConfTabItem.JsonTabItemType.ALERTS.isType(item.tabType));
            View view = LayoutInflater.from(context).inflate(R.layout.tab_item, mTabBar, false);
            ((TextView) view.findViewById(R.id.tab_label)).setText(item.label);
            view.setOnClickListener(v -> selectTab(type));
            // Width 0 with weight 1 gives each item an equal share of the bar.
            mTabBar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs[i] = new Tab(view, item, type);
            mListener.setTabContentForTabType(type, item, false);
        }
        // The linking tab has no bar item; its content gets an empty configuration entry.
        mListener.setTabContentForTabType(TabItemType.LINKING, new ConfTabItem(), false);
        mTabBar.setVisibility(AppConfig.instance().tab.showTabMenu ? View.VISIBLE : View.GONE);
        loadIcons();
        mInitialized = true;
        // With no configured tabs, mCurrent stays FIRST and no frame visibility is changed.
        if (mTabs.length > 0) {
            show(mTabs[0].type);
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Linear search by type; null when no tab has it, e.g. LINKING, which never has a bar item.
     */
    private Tab tabFor(TabItemType type) {
        for (Tab tab : mTabs) {
            if (tab.type == type) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Only changes frame visibility and item selection; it records no history and tells the
     * listener nothing, so callers do that. An ALERTS tab carries its slot's frame id, so
     * comparing frame ids shows the right frame.
     */
    private void show(TabItemType type) {
        mCurrent = type;
        for (int id : TabItemType.SLOT_FRAMES) {
            mActivity.findViewById(id).setVisibility(id == type.tabContentFrameLayoutId ? View.VISIBLE : View.GONE);
        }
        mActivity.findViewById(TabItemType.LINKING.tabContentFrameLayoutId)
                .setVisibility(type == TabItemType.LINKING ? View.VISIBLE : View.GONE);
        for (Tab tab : mTabs) {
            tab.tab_item.setSelected(tab.type == type);
        }
    }

    private void selectTab(TabItemType type) {
        // Reselecting the current tab adds no history entry, so repeated taps do not stack up.
        if (type != mCurrent) {
            mHistory.push(mCurrent);
        }
        show(type);
        // The same configured status bar colour is sent for every tab, and nothing is sent when it
        // is blank.
        String statusBarColor = AppConfig.instance().styling.statusBarColor;
        if (UString.stringExists(statusBarColor)) {
            mListener.setStatusBarColorForTab(statusBarColor);
        }
        mListener.onTabSelected(type);
    }

    public TabItemType getCurrentSelectedTab() {
        return mCurrent;
    }

    public void jumpToFirstTab() {
        if (mTabs.length > 0) {
            selectTab(mTabs[0].type);
        }
    }

    public void jumpToPreviousTab() {
        // With an empty history it falls back to the first tab, or stays put when there are no
        // tabs. It calls show rather than selectTab, so going back pushes nothing onto the
        // history.
        TabItemType previous = mHistory.isEmpty() ? (mTabs.length > 0 ? mTabs[0].type : mCurrent) : mHistory.pop();
        show(previous);
        mListener.onTabSelected(previous);
    }

    public void jumpToLinkingTab() {
        selectTab(TabItemType.LINKING);
    }

    public void jumpToAlertsTab() {
        // Only selected when the configuration marked a tab as alerts.
        if (tabFor(TabItemType.ALERTS) != null) {
            selectTab(TabItemType.ALERTS);
        }
    }

    /**
     * Back from the linking tab goes to the tab it was opened from.
     */
    public boolean onBackPress() {
        if (mCurrent == TabItemType.LINKING) {
            jumpToPreviousTab();
            return true;
        }
        return false;
    }

    public String getUrlForTabType(TabItemType type) {
        Tab tab = tabFor(type);
        // An empty string, not null, for LINKING or a type with no tab.
        return tab != null ? tab.item.url : "";
    }

    /**
     * The label of the selected tab; for the linking tab, of the tab it was opened from.
     */
    public String getCurSelectedTabLabel() {
        // peek gives null when the history is empty; tabFor(null) then matches no tab and the
        // label is empty.
        Tab tab = tabFor(mCurrent == TabItemType.LINKING ? mHistory.peek() : mCurrent);
        return tab != null ? tab.item.label : "";
    }

    /**
     * Selects the other tab whose url is url (same host, path and query); false when there is none.
     */
    public boolean switchToTabWithUrl(String url) {
        // Comparing hosts with Objects.equals lets a url without a host match only tab urls that
        // also have none.
        String host = Uri.parse(url).getHost();
        for (Tab tab : mTabs) {
            // Skips the current tab and the alerts tab; the first match in bar order wins.
            if (tab.type != mCurrent && tab.type != TabItemType.ALERTS
                    && Objects.equals(Uri.parse(tab.item.url).getHost(), host)
                    && UUrl.urlsMatchOnPathAndQuery(tab.item.url, url)) {
                selectTab(tab.type);
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the selected tab's item when its page has left the tab's own url.
     */
    public void changeTabState(boolean isOnTabUrl, String oldUrl) {
        Tab tab = tabFor(mCurrent);
        if (tab != null) {
            tab.tab_item.setActivated(!isOnTabUrl);
        }
    }

    public void onFullscreenToggled(boolean active) {
        if (mTabBar != null) {
            // Full screen always hides the bar; leaving it shows the bar only when the
            // configuration shows the tab menu.
            mTabBar.setVisibility(!active && AppConfig.instance().tab.showTabMenu ? View.VISIBLE : View.GONE);
        }
    }

    public void onWebViewVerticalScrolled(int dy) {
        // A bar that is not visible ignores scrolling, so mHiddenHeight stays as it was meanwhile.
        if (mTabBar == null || mTabBar.getVisibility() != View.VISIBLE) {
            return;
        }
        int fullHeight = mTabBar.getHeight();
        // Scrolling down hides more. E.g. with height 150 and 100 hidden, dy 80 gives min(150,
        // 180) = 150; dy -130 from 100 gives max(0, -30) = 0.
        mHiddenHeight = Math.max(0, Math.min(fullHeight, mHiddenHeight + dy));
        applyHiddenHeight(fullHeight, dy, false);
    }

    /**
     * A bar left half hidden snaps to the nearer end.
     */
    public void onWebViewStoppedScrolling() {
        if (mTabBar == null) {
            return;
        }
        int fullHeight = mTabBar.getHeight();
        // Integer half: with height 150, 76 hidden snaps to 150 and 75 hidden snaps to 0.
        mHiddenHeight = mHiddenHeight > fullHeight / 2 ? fullHeight : 0;
        applyHiddenHeight(fullHeight, 0, false);
    }

    public void fullyShowTabBarOnScroll(boolean animate) {
        if (mTabBar == null) {
            return;
        }
        mHiddenHeight = 0;
        applyHiddenHeight(mTabBar.getHeight(), 0, animate);
    }

    private void applyHiddenHeight(int fullHeight, int scrollingHeight, boolean animate) {
        if (animate) {
            // The view animator starts by itself; mHiddenHeight is already the end value, so the
            // state reported below is the target state.
            mTabBar.animate().translationY(mHiddenHeight);
        } else {
            mTabBar.setTranslationY(mHiddenHeight);
        }
        // E.g. with height 150: 0 is SHOWN, 150 is HIDDEN and 60 is SCROLLING. A bar of height 0
        // reports SHOWN, since the first test wins.
        int state = mHiddenHeight == 0 ? TAB_BAR_SHOWN : mHiddenHeight >= fullHeight ? TAB_BAR_HIDDEN : TAB_BAR_SCROLLING;
        mListener.onTabBarStateChanged(fullHeight, mHiddenHeight, scrollingHeight, state, true);
    }

    /**
     * Tells the listener the height the bar takes now.
     */
    public void contentViewChanged() {
        if (mTabBar != null) {
            // A bar that is gone or invisible counts as height 0.
            mListener.onTabBarHeightChanged(mTabBar.getVisibility() == View.VISIBLE ? mTabBar.getHeight() : 0);
        }
    }

    /**
     * As contentViewChanged(), with the icons read again from the cache when reloadIcons is set.
     */
    public void contentViewChanged(boolean reloadIcons) {
        if (reloadIcons) {
            loadIcons();
        }
        contentViewChanged();
    }

    /**
     * The icons cached during the splash are shown now.
     */
    public void onInitialLoadingFinished() {
        contentViewChanged(true);
    }

    /**
     * Cache files are named by the md5 of the icon url; a cached file is loaded from disk,
     * otherwise the url itself, with a placeholder until it arrives. Items without an icon url
     * keep their layout's icon.
     */
    private void loadIcons() {
        for (Tab tab : mTabs) {
            if (UString.stringExists(tab.item.iconURL)) {
                File file = HRemoteImageCache.getIconFilePath(mActivity, UMisc.md5(tab.item.iconURL));
                // not cached yet: Picasso shares the download that the splash started
                Picasso picasso = Picasso.with(mActivity);
                (file.exists() ? picasso.load(file) : picasso.load(tab.item.iconURL))
                        .placeholder(R.drawable.tab_icon_placeholder)
                        .into((ImageView) tab.tab_item.findViewById(R.id.tab_icon));
            }
        }
    }
}
