package com.pelsavio.tmmssuite.core.util;

import java.security.MessageDigest;

/**
 * Message digests of text, as lower-case hex.
 */
public class HashUtil {

    /** The digest ("MD5", "SHA-1", "SHA-256" ...) of the UTF-8 text, or null if it cannot be made. */
    public static String hash(String text, String algorithm) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
