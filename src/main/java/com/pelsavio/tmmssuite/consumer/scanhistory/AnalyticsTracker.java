/*
 * Singleton count provider whose lookupCounts reads the privacy-scan store's high-risk column
 * through getHighRiskStats, not the store's general counts, and returns null when no store is
 * available.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import java.util.Map;

public class AnalyticsTracker extends ScanCountProvider {

    private static AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    @Override
    protected Map<String, Integer> lookupCounts(int lastXdays, String timeOfDay) {
        Map<String, Integer> results = null;
        // getWindowStartSeconds returns the privacy store's eagerly built singleton; the null
        // check leaves results null rather than throwing.
        ScanPrivacyConsumer privacyScan = ScanPrivacyConsumer.getWindowStartSeconds();
        if (privacyScan != null) {
            results = privacyScan.getHighRiskStats(lastXdays, timeOfDay);
        }
        return results;
    }
}
