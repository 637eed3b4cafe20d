package com.landaria.utils;

public final class UString {

    private UString() {
    }

    /**
     * Log tag for a class; Android tags are limited to 23 characters.
     */
    public static String makeTag(Class<?> cls) {
        String tag = "LND_" + cls.getSimpleName();
        // "LND_" plus a 20-character class name is 24 characters, so it is cut to 23.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public static boolean stringExists(String value) {
        // A string of only whitespace counts as absent.
        return value != null && !value.trim().isEmpty();
    }
}
