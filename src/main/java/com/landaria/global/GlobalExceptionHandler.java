/*
 * Uncaught-exception handler that wraps an earlier one: it logs the thread name and the App
 * together with the throwable, then passes both on.
 */
package com.landaria.global;

import android.util.Log;

import com.landaria.utils.UString;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = UString.makeTag(GlobalExceptionHandler.class);

    private final App mApp;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public GlobalExceptionHandler(App app, Thread.UncaughtExceptionHandler previous) {
        mApp = app;
        mPrevious = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in " + thread.getName() + " of " + mApp, throwable);
        // Without an earlier handler, logging is all that happens.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}
