package com.pelsavio.mpa;

/**
 * The LogFlags are global and mutable, so one call changes logging for the whole process.
 */
public class MpaLog {
    private static String prefix = "MPA";

    public static class LogFlags {
        public static boolean enableTrace = true;
        public static boolean enableDebug = true;
        public static boolean enableInfo = true;
        public static boolean enableWarn = true;
        public static boolean enableError = true;
    }

    /**
     * Get a TAG string from the specified Class instance. TAG will be prefixed
     * with {@link #prefix}, combined with a dot and name of the specified
     * Class.
     *
     * @param cls
     *            Class object.
     *
     * @return A prefixed static TAG string.
     */
    public static String tagFor(Class<?> cls) {
        return prefix + "." + cls.getSimpleName();
    }

    /**
     * Prefix a specified TAG, combined with dot. An example looks like
     * "MPA.xxx", assuming {@link #prefix} == "MPA".
     */
    public static String prefixTag(String tag) {
        return prefix + "." + tag;
    }
    
	/**
	 * Trace stays off even here; only debug, info, warn and error are switched on.
	 */
	public static void enableAllLogs() {
		LogFlags.enableTrace = false;
		LogFlags.enableDebug = 	true;
		LogFlags.enableInfo = true;
		LogFlags.enableWarn = true;
		LogFlags.enableError = true;
	}

	public static void disableAllLogs() {
		LogFlags.enableTrace = false;
		LogFlags.enableDebug = 	false;
		LogFlags.enableInfo = false;
		LogFlags.enableWarn = false;
		LogFlags.enableError = false;
	}
}
