package com.landaria.ui.tabbar;

import com.landaria.config.entities.ConfTabItem;

/**
 * What the tab bar asks of its activity.
 */
public interface ITabBarListener {

    /** Creates the content of a tab in its frame. */
    void setTabContentForTabType(TabItemType type, ConfTabItem selectedItem, boolean forceReloadPage);

    /**
     * Called on every selection, also when the tab was already selected.
     */
    void onTabSelected(TabItemType selectedTabItem);

    /**
     * The color string comes from the styling configuration and is never empty.
     */
    void setStatusBarColorForTab(String colorString);

    /** The bar moved on scroll: tabBarState is one of HTabs' TAB_BAR_* states. */
    void onTabBarStateChanged(int fullHeight, int hiddenHeight, int scrollingHeight, int tabBarState, boolean setTransformValue);

    /**
     * 0 when the bar is not visible.
     */
    void onTabBarHeightChanged(int height);
}
