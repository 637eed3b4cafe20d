/*
 * Called once when a Checklist finds every item done.
 */
package com.landaria.caching.checklist;

public interface IChecklistListener {
    void onChecklistCompleted();
}
