/*
 * Visibility setters that ignore a null view instead of failing.
 */
package com.landaria.utils;

import android.view.View;

public final class UViews {

    private UViews() {
    }

    public static void makeVisible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void makeGone(View view) {
        if (view != null) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            view.setVisibility(View.GONE);
        }
    }
}
