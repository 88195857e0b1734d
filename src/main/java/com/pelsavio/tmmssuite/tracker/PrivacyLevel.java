package com.pelsavio.tmmssuite.tracker;

/**
 * Where the social privacy scan was opened from (its "FBScanTriggerFrom" extra), for the analytics report.
 */
public class PrivacyLevel {
    private static int level = 0;

    public static void setLevel(int from) {
        level = from;
    }
}
