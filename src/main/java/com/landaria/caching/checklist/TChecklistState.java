/*
 * Item states in Checklist; both DONE values count as finished.
 */
package com.landaria.caching.checklist;

public enum TChecklistState {
    PROCESSING, DONE_SUCCESS, DONE_FAIL
}
