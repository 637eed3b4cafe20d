/*
 * Settings menu section from JSON: a label and its ordered links.
 */
package com.landaria.config.entities;

import java.util.ArrayList;

public class ConfSettingsMenu {
    public String label = "";
    public ArrayList<ConfSettingsMenuItem> links = new ArrayList<>();
}
