/*
 * Kinds of settings menu entry, matched by constant name when Gson reads them.
 */
package com.landaria.config.entities;

public enum SettingsMenuType {
    INTERNAL, EXTERNAL, RESET_CONFIG, LOGOUT
}
