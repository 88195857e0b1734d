/*
 * Static front for android.util.Log with a global switch, a minimum level and one of three tag
 * styles. The one-argument methods build the tag from the call stack: "TMMS" alone, or with the
 * caller's simple class name, or with class and method, e.g. "TMMS-ActionPool:shutdown". The forms
 * that take an explicit tag apply the same checks and call Log directly.
 */
package com.pelsavio.tmmssuite.core.sys;

public class Logger {
    public enum TagMode {
        AppName,
        AppNameWithClass,
        AppNameWithMethod
    }

    private static TagMode tagMode = TagMode.AppName;

    public static void setTagMode(Logger.TagMode tm) {
        tagMode = tm;
    }

    /**
     * Order matters because each method passes only when its level's ordinal is at least minLevel,
     * so n, placed last, lets setMinLevel(n) silence every method here.
     */
    public static enum LogLevel {
        v,
        d,
        i,
        w,
        e,
        n
    }

    private static String tag = "TMMS";
    private static boolean enabled = true;
    private static int minLevel = LogLevel.v.ordinal();

    /**
     * Takes a raw ordinal with no range check, so any value above 5 silences all output and any
     * value at or below 0 lets everything through.
     */
    public static void setMinLevelOrdinal(int ordinal) {
        minLevel = ordinal;
    }

    public static void setMinLevel(LogLevel level) {
        minLevel = level.ordinal();
    }

    private static String buildTag() {
        String log = tag;
        StackTraceElement[] stack;
        String[] cm;

        switch (tagMode) {
            case AppNameWithClass:
                stack = Thread.currentThread().getStackTrace();
                // The length test is only a guard, and extractCaller still returns "Unknown" for
                // both parts when no frame follows the Logger frames.
                if (stack != null && stack.length >= 4) {
                    cm = extractCaller(stack);
                    log = log + "-" + cm[0];
                }
                break;
            case AppNameWithMethod:
                stack = Thread.currentThread().getStackTrace();
                if (stack != null && stack.length >= 4) {
                    cm = extractCaller(stack);
                    log = log + "-" + cm[0] + ":" + cm[1];
                }
                break;
            default:
        }

        return log;
    }

    public static void info(String TAG, String log) {
        if (enabled && LogLevel.i.ordinal() >= minLevel) {
            android.util.Log.i(TAG, log);
        }
    }

    public static void error(String TAG, String log, Throwable e) {
        if (enabled && LogLevel.e.ordinal() >= minLevel) {
            android.util.Log.e(TAG, log, e);
        }
    }

    public static void info(String log) {
        info(buildTag(), log);
    }

    public static void error(String log, Throwable e) {
        error(buildTag(), log, e);
    }

    public static void setEnabled(boolean status) {
        enabled = status;
    }

    /**
     * Skips frames up to the first Logger frame, then past every further Logger frame, and takes
     * the next frame as the caller, keeping only the last dot-separated part of its class name.
     * For a warn call from inside StateMachine's anonymous step action, the frames after
     * getStackTrace read extractCaller, buildTag, warn, then StateMachine$1.perform, giving
     * "StateMachine$1" and "perform".
     */
    static private String[] extractCaller(StackTraceElement[] stack) {
        String[] caller = new String[2];
        boolean next = false;
        String[] r;
        caller[0] = "Unknown";
        caller[1] = "Unknown";

        for (StackTraceElement elem : stack) {
            String cn = elem.getClassName();

            if (next) {
                if (!cn.equals(Logger.class.getName())) {
                    r = cn.split("\\.");
                    caller[0] = r[r.length - 1];
                    caller[1] = elem.getMethodName();
                    break;
                }
            } else {
                if (cn.equals(Logger.class.getName())) {
                    next = true;
                }
            }
        }

        return caller;
    }

    public static void error(String log) {
        error(buildTag(), log);
    }

    public static void error(String TAG, String log) {
        if (enabled && LogLevel.e.ordinal() >= minLevel) {
            android.util.Log.e(TAG, log);
        }
    }

    public static void warn(String TAG, String log, Throwable e) {
        if (enabled && LogLevel.w.ordinal() >= minLevel) {
            android.util.Log.w(TAG, log, e);
        }
    }

    public static void debug(String log) {
        debug(buildTag(), log);
    }

    public static void debug(String TAG, String log) {
        if (enabled && LogLevel.d.ordinal() >= minLevel) {
            android.util.Log.d(TAG, log);
        }
    }

    public static void verbose(String log) {
        verbose(buildTag(), log);
    }

    public static void verbose(String TAG, String log) {
        if (enabled && LogLevel.v.ordinal() >= minLevel) {
            android.util.Log.v(TAG, log);
        }
    }

    public static void warn(String log) {
        warn(buildTag(), log);
    }

    public static void warn(String TAG, String log) {
        if (enabled && LogLevel.w.ordinal() >= minLevel) {
            android.util.Log.w(TAG, log);
        }
    }
}
