/*
 * Scan record store for the privacy_scan table, the only store here that keeps a high-risk concern
 * count. Besides the shared column hooks, getHighRiskStats queries that column over a window of
 * recent days, and AnalyticsTracker reads its counts through it.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;

import java.util.Map;

public class ScanPrivacyConsumer extends ScanRecordStore {

    private static ScanPrivacyConsumer instance = new ScanPrivacyConsumer();

    private ScanPrivacyConsumer() {
    }

    public static ScanPrivacyConsumer getWindowStartSeconds() {
        return instance;
    }

    @Override
    protected ContentValues buildValues(final int scanCount,
                                        final int concerns,
                                        final int highRiskConcerns,
                                        final int fixed,
                                        final long scanTime) {
        ContentValues v = null;
        // All five values must be non-negative, otherwise null is returned and no row is built.
        if (scanCount >= 0 && concerns >= 0 && highRiskConcerns >= 0 && fixed >= 0 && scanTime >= 0) {
            v = new ContentValues();
            v.put(UsageCounterDbHelper.COL_SCAN_COUNT, scanCount);
            v.put(UsageCounterDbHelper.COL_CONCERNS, concerns);
            v.put(UsageCounterDbHelper.COL_HIGH_RISK_CONCERNS, highRiskConcerns);
            v.put(UsageCounterDbHelper.COL_FIXED, fixed);
            v.put(UsageCounterDbHelper.COL_SCAN_TIME, scanTime);
        }
        return v;
    }

    /**
     * Returns null when lastXdays is below 1 or timeOfDay is null; otherwise queries the high-risk
     * column from the computed window start.
     */
    public Map<String, Integer> getHighRiskStats(int lastXdays, String timeOfDay) {
        Map<String, Integer> data = null;
        if (lastXdays >= 1 && timeOfDay != null) {
            // The long literal keeps the product in long: 30 days is 2592000000 ms, which would
            // overflow an int whose maximum is 2147483647.
            long timeWindow = startOfDaySeconds(System.currentTimeMillis() - lastXdays * 86400000L);
            data = queryCounts(timeWindow, UsageCounterDbHelper.COL_HIGH_RISK_CONCERNS, timeOfDay,
                    false);
        }
        return data;
    }

    @Override
    protected String timeColumn() {
        return UsageCounterDbHelper.COL_SCAN_TIME;
    }

    @Override
    protected String countColumn() {
        return UsageCounterDbHelper.COL_SCAN_COUNT;
    }

    @Override
    protected String fixedColumn() {
        return UsageCounterDbHelper.COL_FIXED;
    }

    @Override
    protected String concernColumn() {
        return UsageCounterDbHelper.COL_CONCERNS;
    }

    @Override
    protected String tableName() {
        return UsageCounterDbHelper.TABLE_PRIVACY_SCAN;
    }
}
