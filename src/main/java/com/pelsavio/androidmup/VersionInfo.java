/*
 * Joins version and build numbers into the SDK version string "1.0.0.1100", which is reported to
 * the launcher and logged at init.
 */
package com.pelsavio.androidmup;

public class VersionInfo {

    public static final String VERSION_NO = "1.0.0";

    public static final String BUILD_NO = "1100";

    public static String getFullVerString() {
        return VERSION_NO + "." + BUILD_NO;
    }
}
