package com.landaria.caching.checklist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items awaited during the splash screen, each with its own progress. An item is done once it
 * ends (success or failure) or its progress reaches 100.
 */
public class Checklist {

    /**
     * Progress matters only while the item is PROCESSING. A finished item always counts as 100.
     */
    private static class Item {
        TChecklistState state = TChecklistState.PROCESSING;
        int progress;

        boolean isDone() {
            return state != TChecklistState.PROCESSING || progress >= 100;
        }
    }

    private final Map<String, Item> mItems = new LinkedHashMap<>();
    private IChecklistListener mListener;
    private boolean mCompleted;

    public void setListener(IChecklistListener listener) {
        mListener = listener;
    }

    /**
     * Registers a pending item.
     */
    public synchronized void set(String key) {
        // Registering a key again resets it to pending at progress 0.
        mItems.put(key, new Item());
    }

    /**
     * Updates an item and returns the overall percent; the listener hears once when every item is
     * done.
     */
    public synchronized int set(String key, TChecklistState state, int progress) {
        Item item = mItems.get(key);
        if (item == null) {
            // An unknown key is added here, so an update that comes before registration is not
            // lost.
            item = new Item();
            mItems.put(key, item);
        }
        item.state = state;
        // Progress is capped at 100. Either end state counts as 100, whatever progress is passed.
        item.progress = state == TChecklistState.PROCESSING ? Math.min(progress, 100) : 100;

        int total = 0;
        boolean allDone = true;
        for (Item each : mItems.values()) {
            total += each.isDone() ? 100 : each.progress;
            allDone &= each.isDone();
        }
        // mCompleted keeps the listener to a single call, even when later updates find every item
        // done again.
        if (allDone && !mCompleted) {
            mCompleted = true;
            if (mListener != null) {
                mListener.onChecklistCompleted();
            }
        }
        // The mean over all items, rounded down; 100 and 50 give 75, and 100, 0 and 0 give 33. The
        // size is never zero here, since the key was just put.
        return total / mItems.size();
    }

    public synchronized boolean contains(String key) {
        return mItems.containsKey(key);
    }

    public synchronized int getCount() {
        return mItems.size();
    }
}
