/*
 * One settings menu entry from JSON: its kind, label and link.
 */
package com.landaria.config.entities;

public class ConfSettingsMenuItem {
    public SettingsMenuType type;
    public String label;
    public String link;
}
