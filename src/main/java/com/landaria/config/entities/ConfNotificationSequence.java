/*
 * Gson-mapped notification sequence settings: two flags, a toggle label and an ordered list of
 * notification urls.
 */
package com.landaria.config.entities;

import java.util.ArrayList;

public class ConfNotificationSequence {

    public static class Notification {
        public String url;
    }

    public boolean enableNotificationSequence;
    public boolean notificationSequenceToggle;
    public String notificationSequenceToggleLabel = "";
    public ArrayList<Notification> notifications = new ArrayList<>();
}
