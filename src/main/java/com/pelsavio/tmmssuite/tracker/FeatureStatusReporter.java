package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

/**
 * Stand-in for the daily feature-state report to the analytics service (not rebuilt): nothing is sent.
 */
public class FeatureStatusReporter {
    public static void reportFeatureStates(Context context) {
    }
}
