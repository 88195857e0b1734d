package com.pelsavio.tmmssuite.core.util;

/**
 * Cleans a URL read from a browser before it is checked.
 */
public class UrlUtil {

    /** Drops white space, control characters and the #fragment. */
    public static String sanitize(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder clean = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > ' ' && c != 0x7f) {
                clean.append(c);
            }
        }
        int hash = clean.indexOf("#");
        return hash >= 0 ? clean.substring(0, hash) : clean.toString();
    }
}
