package com.landaria.ws.entities.notifications;

import io.realm.RealmObject;

/**
 * A received push notification, stored in Realm.
 */
public class ENotificationItem extends RealmObject {
    /**
     * Realm stores each public field as a column, so renaming one changes the schema.
     */
    public String id;
    public String title;
    public String message;
    public String url;
    public long receivedAt;
}
