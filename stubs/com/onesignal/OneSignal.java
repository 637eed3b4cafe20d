/*
 * Stand-in for OneSignal's Android SDK 4.x (com.onesignal:OneSignal), whose calls all wait on
 * OneSignal's servers, which cannot be reached here. Only the members that the app calls; it keeps
 * the tags, the external user id, consent and the push switch on the device, answers getTags from
 * them, and clears notifications through the system NotificationManager.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public final class OneSignal {

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static Context sContext;
    private static String sAppId;
    private static String sUserId;
    private static String sExternalUserId;
    private static boolean sConsent;
    private static boolean sPushDisabled;
    private static boolean sPrompted;
    private static OSNotificationOpenedHandler sOpenedHandler;
    private static final JSONObject sTags = new JSONObject();

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        sContext = context.getApplicationContext();
        if (sUserId == null) {
            sUserId = UUID.randomUUID().toString();
        }
    }

    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        sOpenedHandler = handler;
    }

    public static void promptForPushNotifications() {
        sPrompted = true;
    }

    public static void provideUserConsent(boolean consent) {
        sConsent = consent;
    }

    /**
     * Always false here, while the SDK answers true when consent is required and not yet given.
     */
    public static boolean requiresUserPrivacyConsent() {
        return false;
    }

    public static void disablePush(boolean disable) {
        sPushDisabled = disable;
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            sTags.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void sendTags(JSONObject tags) {
        for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sendTag(key, tags.optString(key));
        }
    }

    public static synchronized void deleteTag(String key) {
        sTags.remove(key);
    }

    /**
     * Calls the handler before returning, with a copy of the stored tags, whereas the SDK delivers
     * the tags later from its servers.
     */
    public static synchronized void getTags(OSGetTagsHandler handler) {
        try {
            handler.tagsAvailable(new JSONObject(sTags.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setExternalUserId(String externalUserId) {
        sExternalUserId = externalUserId;
    }

    public static void removeExternalUserId() {
        sExternalUserId = null;
    }

    public static void clearOneSignalNotifications() {
        if (sContext != null) {
            ((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    public static OSDeviceState getDeviceState() {
        // Counts as subscribed with a null push token, which the SDK's device state does not.
        return sContext == null ? null : new OSDeviceState(sUserId, null, sAppId != null && sConsent && !sPushDisabled);
    }
}
