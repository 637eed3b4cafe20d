/*
 * Hashing helper that turns a string into a lowercase hex MD5 digest.
 */
package com.landaria.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UMisc {

    private UMisc() {
    }

    /**
     * Hex md5 of the string, used to name cache files after their url.
     */
    public static String md5(String value) {
        try {
            // Hashes the UTF-8 bytes, so equal strings always give the same name on any device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the result is always 32 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
