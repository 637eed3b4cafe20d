/*
 * One tab of the configuration's tab list, with defaults for keys the JSON leaves out; tabType is
 * free text that JsonTabItemType matches.
 */
package com.landaria.config.entities;

import java.util.regex.Pattern;

public class ConfTabItem {

    public enum JsonTabItemType {
        WEB("web"), ALERTS("alerts");

        private final String type;

        JsonTabItemType(String type) {
            this.type = type;
        }

        /**
         * The match ignores case and is false for null. For example, WEB.isType("Web") is true and
         * ALERTS.isType("web") is false.
         */
        public boolean isType(String tabType) {
            return type.equalsIgnoreCase(tabType);
        }
    }

    public String label = "";
    public String url = "";
    /** Empty when the tab has no url regex. */
    public Pattern urlRegexPattern = Pattern.compile("");
    public String tabType = "web";
    public boolean preload;
    public boolean reloadOnClick;
    public String tabAlertsUrl = "";
    public String iconURL;
}
