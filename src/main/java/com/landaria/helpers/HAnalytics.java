package com.landaria.helpers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.landaria.global.App;
import com.landaria.utils.UString;

/**
 * The app's analytics, over Firebase Analytics.
 */
public class HAnalytics {

    private static final String TAG = UString.makeTag(HAnalytics.class);
    private static HAnalytics sInstance;

    private FirebaseAnalytics mAnalytics;

    public static synchronized HAnalytics instance() {
        if (sInstance == null) {
            sInstance = new HAnalytics();
        }
        return sInstance;
    }

    public void initialSetup(App app) {
        mAnalytics = FirebaseAnalytics.getInstance(app);
        mAnalytics.setAnalyticsCollectionEnabled(true);
    }

    /**
     * Drops the data collected for this user and stops collecting.
     */
    public void clear(Context context) {
        // Takes the instance from context rather than mAnalytics, so it works before initialSetup
        // too.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.resetAnalyticsData();
        analytics.setAnalyticsCollectionEnabled(false);
    }

    /**
     * Logs a line, and records it as an event once analytics is set up; never throws.
     */
    public void safeLog(String message) {
        try {
            Log.i(TAG, message);
            // Before initialSetup, only the log line is written.
            if (mAnalytics != null) {
                Bundle params = new Bundle();
                // Cut to 100 characters, the longest string value Firebase Analytics takes for an
                // event parameter.
                params.putString("message", message.length() > 100 ? message.substring(0, 100) : message);
                mAnalytics.logEvent("app_log", params);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "safeLog failed", e);
        }
    }
}
