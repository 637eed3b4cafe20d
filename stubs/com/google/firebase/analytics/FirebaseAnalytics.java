/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), an analytics service
 * that is not rebuilt here: events go to the log while collection is on.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private boolean mEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * This only logs, whereas Firebase Analytics clears the collected analytics data.
     */
    public void resetAnalyticsData() {
        Log.d(TAG, "analytics data reset");
    }

    public void logEvent(String name, Bundle params) {
        if (mEnabled) {
            Log.d(TAG, name + " " + params);
        }
    }
}
