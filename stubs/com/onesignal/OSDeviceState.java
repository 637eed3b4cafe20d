/* Stand-in for OneSignal's device state (see OneSignal.java): the ids and subscription it holds. */
package com.onesignal;

public class OSDeviceState {

    private final String mUserId;
    private final String mPushToken;
    private final boolean mSubscribed;

    OSDeviceState(String userId, String pushToken, boolean subscribed) {
        mUserId = userId;
        mPushToken = pushToken;
        mSubscribed = subscribed;
    }

    public String getUserId() {
        return mUserId;
    }

    /** Null: there is no push service here to give a token. */
    public String getPushToken() {
        return mPushToken;
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }
}
