package com.pelsavio.tmmssuite.core.util;

import java.util.Locale;

/**
 * Byte counts as short text: "512 B", "1.5 KB", "20.3 MB", "1.2 GB".
 */
public class SizeFormatter {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }
}
