package com.pelsavio.tmmssuite.util;

/**
 * Log tags of the app: "TMMS." plus the class's simple name (ServiceConfig.makeLogTag hands on here).
 */
public class LogTags {

    /**
     * Android log tags longer than 23 characters are rejected by Log.isLoggable on older releases,
     * so the tag is cut to that length. For example, "TMMS." plus a 20-character class name gives
     * 25 characters, and the last two are dropped. "TMMS.ServiceConfig" is 18 characters and is
     * returned unchanged.
     */
    public static String makeTag(final Class<?> cls) {
        String tmmsLogTag;
        tmmsLogTag = "TMMS." + cls.getSimpleName();
        // The prefix takes 5 of the 23 characters, so only the first 18 characters of the simple
        // name survive. Two classes that share those 18 characters end up with the same tag.
        if(tmmsLogTag.length() > 23) {
            tmmsLogTag = tmmsLogTag.substring(0, 23);
        }
        return tmmsLogTag;
    }
}
