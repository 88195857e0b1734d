package com.pelsavio.vpn.utils;

import java.security.MessageDigest;

/**
 * Encodes a product's VPN enable flag for the vpn database: the stored value is the SHA-1 of the
 * package name joined with the flag, so a row copied to another package no longer reads as
 * enabled.
 */
public class DBUtils {

    public String getEncryptStatusString(String pkg, boolean isEnable) {
        return digest(pkg + ":" + (isEnable ? 1 : 0));
    }

    public boolean getDecryptStatusString(String pkg, String status) {
        return status != null && status.equals(getEncryptStatusString(pkg, true));
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
