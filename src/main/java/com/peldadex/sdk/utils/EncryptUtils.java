/*
 * Hashes text to a lowercase hex MD5 string.
 */
package com.peldadex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /** Lowercase hex MD5 of the UTF-8 text; "" if MD5 is missing. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // A null text throws NullPointerException, which this method does not catch.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each byte gives two characters and the 16-byte
                // digest gives 32.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
