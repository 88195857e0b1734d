package com.pelsavio.tmmssuite.tracker;

/**
 * Where the optimizer screen was opened from (its "OptimizerTriggerFrom" extra), for the analytics report.
 */
public class TrackingMode {
    private static int mode = 0;

    public static void setMode(int from) {
        mode = from;
    }
}
