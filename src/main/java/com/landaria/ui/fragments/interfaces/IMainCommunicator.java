/*
 * Callbacks that tab content sends to its activity: load progress, full screen, web view
 * scrolling, sharing, login modal and tab urls. SlideWebView sends the two scroll callbacks only
 * when its communicator also implements this interface.
 */
package com.landaria.ui.fragments.interfaces;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.fragments.bases.BaseTabFragment;
import com.landaria.ui.tabbar.TabItemType;

/**
 * What the tab fragments ask of MainActivity.
 */
public interface IMainCommunicator {

    void onTabContentProgress(BaseTabFragment fragment, String url, ConfTabItem tab, int progress);

    void onToggleFullScreen(boolean active);

    void onFullscreenToggled(boolean active);

    /**
     * Receives the change in scroll position, positive when the page content moves down.
     */
    void onWebViewVerticalScrolled(int dy);

    void onWebViewStoppedScrolling();

    String getUrlForTabType(TabItemType type);

    void openUrlFromPushOrLinking(String url);

    void onShareStarted(String url);

    void onShareFinished(boolean successful);

    boolean isShareUndergoing();

    boolean isLoginModalShowing();

    boolean canLoadSingleton();

    void bringToForeground();

    void sendToBackground();

    boolean canDisplayProgressBar();

    void onConfirmButtonClicked();
}
