package com.landaria.ui.tabbar;

import com.landaria.R;

/**
 * The five tab slots, the linking tab (outside the slots) and the alerts tab, which takes the slot
 * of the tab that the configuration marks as alerts.
 */
public enum TabItemType {
    /**
     * values() follows this order, so slot position n is the n-th constant for n from 0 to 4.
     */
    FIRST(0, R.id.tab_content_1),
    SECOND(1, R.id.tab_content_2),
    THIRD(2, R.id.tab_content_3),
    FOURTH(3, R.id.tab_content_4),
    FIFTH(4, R.id.tab_content_5),
    LINKING(5, R.id.tab_content_linking),
    /**
     * Until forSlot places it, ALERTS uses the first slot's frame.
     */
    ALERTS(0, R.id.tab_content_1);

    /**
     * The frames of the five slots; LINKING's frame is not one of them.
     */
    static final int[] SLOT_FRAMES = {FIRST.tabContentFrameLayoutId, SECOND.tabContentFrameLayoutId,
            THIRD.tabContentFrameLayoutId, FOURTH.tabContentFrameLayoutId, FIFTH.tabContentFrameLayoutId};

    public int position;
    public int tabContentFrameLayoutId;

    TabItemType(int position, int tabContentFrameLayoutId) {
        this.position = position;
        this.tabContentFrameLayoutId = tabContentFrameLayoutId;
    }

    /**
     * The type of the tab in slot position: ALERTS, placed in that slot, for the alerts tab.
     */
    static TabItemType forSlot(int position, boolean alerts) {
        if (!alerts) {
            return values()[position];
        }
        // These fields belong to the single ALERTS constant, so every user of ALERTS sees the slot
        // set by the last call. position must be below 5.
        ALERTS.position = position;
        ALERTS.tabContentFrameLayoutId = SLOT_FRAMES[position];
        return ALERTS;
    }
}
