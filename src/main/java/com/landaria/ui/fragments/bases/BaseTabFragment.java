package com.landaria.ui.fragments.bases;

import androidx.fragment.app.Fragment;

/**
 * The content of a tab. Tabs without a web page keep these defaults.
 */
public abstract class BaseTabFragment extends Fragment {

    /**
     * Only held here; the reloaded state is set and read by others.
     */
    private boolean mTabReloadedStatus;

    /** True when the fragment used the back press. */
    public boolean onBackPress() {
        // By default the back press is left to the activity.
        return false;
    }

    /** Another tab's content, or this one, was selected. */
    public void onNewTabContentSelected(BaseTabFragment selected) {
    }

    public void reloadTab() {
    }

    public void startUrlLoading() {
    }

    /** The tab's url loads as soon as the tab has its view. */
    public void shouldStartUrlLoadingOnInit() {
    }

    public String getUrlForWebView() {
        // Tabs without a web page have no url, and a history size of 0.
        return null;
    }

    public int getHistorySize() {
        return 0;
    }

    public boolean isTabReloadedStatus() {
        return mTabReloadedStatus;
    }

    public void setTabReloadedStatus(boolean reloaded) {
        mTabReloadedStatus = reloaded;
    }

    /**
     * The tab bar moved: fullHeight is its height, hiddenHeight how much of it is hidden.
     */
    public void onTabBarStateChanged(int fullHeight, int hiddenHeight, int scrollingHeight, int tabBarState, boolean setTransformValue) {
    }
}
