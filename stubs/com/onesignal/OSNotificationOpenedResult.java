/* Stand-in for OneSignal's opened-notification result (see OneSignal.java). */
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification mNotification;

    /**
     * Holds only the notification here, whereas the SDK's result also carries the action the user
     * took.
     */
    public OSNotificationOpenedResult(OSNotification notification) {
        mNotification = notification;
    }

    public OSNotification getNotification() {
        return mNotification;
    }
}
