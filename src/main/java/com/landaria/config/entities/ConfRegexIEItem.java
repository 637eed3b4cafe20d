package com.landaria.config.entities;

import java.util.regex.Pattern;

/**
 * One rule of a ConfRegexIE list, its pattern compiled from a JSON string.
 */
public class ConfRegexIEItem {
    /** Null when the rule has no pattern. */
    public Pattern regexPattern;
    public boolean isInternal;
}
