/*
 * Checks that Checklist counts each name once, that set returns overall progress as the mean of
 * the item percentages, and that the listener hears completion once.
 */
package com.landaria.caching.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChecklistTest {

    @Test
    public void percentIsTheMeanOfItemsAndCompletionIsHeardOnce() {
        int[] completed = {0};
        Checklist checklist = new Checklist();
        checklist.setListener(() -> completed[0]++);
        checklist.set("page");
        checklist.set("icon");
        checklist.set("icon");
        assertEquals(2, checklist.getCount());
        assertTrue(checklist.contains("icon"));

        // With two items, page at 50 and icon at 0 give (50+0)/2 = 25. A failed icon counts as
        // 100, giving 75, yet completion waits until page finishes too.
        assertEquals(25, checklist.set("page", TChecklistState.PROCESSING, 50));
        assertEquals(75, checklist.set("icon", TChecklistState.DONE_FAIL, 0));
        assertEquals(0, completed[0]);
        assertEquals(100, checklist.set("page", TChecklistState.PROCESSING, 100));
        assertEquals(100, checklist.set("icon", TChecklistState.DONE_SUCCESS, 100));
        assertEquals(1, completed[0]);
    }
}
