/* Stand-in for OneSignal's received notification (see OneSignal.java). */
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    private final String mLaunchUrl;
    private final JSONObject mAdditionalData;

    /**
     * Built here from a url and data given directly, whereas the SDK builds notifications from the
     * received push payload.
     */
    public OSNotification(String launchUrl, JSONObject additionalData) {
        mLaunchUrl = launchUrl;
        mAdditionalData = additionalData;
    }

    public String getLaunchURL() {
        return mLaunchUrl;
    }

    public JSONObject getAdditionalData() {
        return mAdditionalData;
    }
}
