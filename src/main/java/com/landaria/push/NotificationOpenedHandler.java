package com.landaria.push;

import android.content.Context;
import android.content.Intent;

import com.landaria.helpers.HPush;
import com.landaria.ui.activities.MainActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens MainActivity for a tapped notification, with its url (the launch url, or "url" of its
 * additional data) and its sequence id ("notificationID" of its additional data).
 */
public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    private final Context mContext;

    public NotificationOpenedHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotification notification = result.getNotification();
        JSONObject data = notification.getAdditionalData();

        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(HPush.EXTRA_FROM_NOTIFICATION, true);

        String url = notification.getLaunchURL();
        if ((url == null || url.isEmpty()) && data != null) {
            url = data.optString("url", null);
        }
        if (url != null && !url.isEmpty()) {
            intent.putExtra("urlNotification", url);
        }
        if (data != null && data.has("notificationID")) {
            intent.putExtra("notificationID", data.optInt("notificationID"));
        }
        mContext.startActivity(intent);
    }
}
