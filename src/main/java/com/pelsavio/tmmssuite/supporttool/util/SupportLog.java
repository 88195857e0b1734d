/*
 * Forwards messages to the app Logger at one shared level, Debug unless changed, but only while
 * enabled is true. enabled is read from LogConfig when this class loads, so LogConfig.init must
 * have run by then. log is synchronized, so messages go out one at a time.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class SupportLog {

    public static Level level = Level.Debug;
    public static boolean enabled = LogConfig.isShowDebugEnable();
    static String LOCK = "lock";

    public enum Level {
        Verbose, Info, Debug, Warn, Error
    }

    public static synchronized void log(String tag, String msg) {
        if (enabled) {
            switch (level) {
                case Verbose:
                    Logger.verbose(tag, msg);
                    break;
                case Info:
                    Logger.info(tag, msg);
                    break;
                case Debug:
                    Logger.debug(tag, msg);
                    break;
                case Warn:
                    Logger.warn(tag, msg);
                    break;
                case Error:
                    Logger.error(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }
}
