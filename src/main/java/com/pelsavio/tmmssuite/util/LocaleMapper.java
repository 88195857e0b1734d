package com.pelsavio.tmmssuite.util;

import java.util.Locale;

/**
 * Turns a device locale ("en_US", "zh_tw", "fr") into the form the web services take.
 */
public class LocaleMapper {

    public enum CaseMode {
        LOWER_UPPER
    }

    /** "en_US" gives "en-US"; an empty locale gives "en-US". */
    public static String mapLocale(String locale) {
        return mapLocaleWithCase(locale, "-", CaseMode.LOWER_UPPER);
    }

    /** Language and country joined by separator: LOWER_UPPER gives "en_US" for "EN-us" and "_". */
    public static String mapLocaleWithCase(String locale, String separator, CaseMode mode) {
        if (locale == null || locale.trim().length() == 0) {
            locale = "en_US";
        }
        String[] parts = locale.trim().split("[_-]");
        String language = parts[0].toLowerCase(Locale.ENGLISH);
        if (parts.length < 2 || parts[1].length() == 0) {
            return language;
        }
        return language + separator + parts[1].toUpperCase(Locale.ENGLISH);
    }
}
