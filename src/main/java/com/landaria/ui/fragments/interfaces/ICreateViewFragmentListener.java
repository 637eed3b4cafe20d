/*
 * One callback with no arguments or result, for a listener to implement.
 */
package com.landaria.ui.fragments.interfaces;

public interface ICreateViewFragmentListener {
    void onCreateViewFragmentComplete();
}
