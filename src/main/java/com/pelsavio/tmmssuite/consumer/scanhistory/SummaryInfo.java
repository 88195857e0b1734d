/*
 * Scan record store for the scan_count table, which holds only a scan count and a scan time. It
 * has no fixed or concern columns and its fetchCounts is overridden to return null, so this store
 * records scans but gives no counts through that method.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;

import java.util.Map;

public class SummaryInfo extends ScanRecordStore {

    private static SummaryInfo instance = new SummaryInfo();

    private SummaryInfo() {
    }

    public static SummaryInfo getWindowStartSeconds() {
        return instance;
    }

    @Override
    protected ContentValues buildValues(final int scanCount,
                                        final int concerns,
                                        final int fixed,
                                        final int highRiskConcerns,
                                        final long scanTime) {
        ContentValues v = null;
        // Only the count and time are checked and stored; the other three arguments are ignored.
        if (scanCount >= 0 && scanTime >= 0) {
            v = new ContentValues();
            v.put(UsageCounterDbHelper.COL_SCAN_COUNT, scanCount);
            v.put(UsageCounterDbHelper.COL_SCAN_TIME, scanTime);
        }
        return v;
    }

    /**
     * Always null: count lookups are not served by this store.
     */
    @Override
    public Map<String, Integer> fetchCounts(int lastXdays, String timeOfDay) {
        return null;
    }

    @Override
    protected String timeColumn() {
        return UsageCounterDbHelper.COL_SCAN_TIME;
    }

    @Override
    protected String countColumn() {
        return UsageCounterDbHelper.COL_SCAN_COUNT;
    }

    /**
     * No fixed or concern column exists in scan_count, so both hooks return null.
     */
    @Override
    protected String fixedColumn() {
        return null;
    }

    @Override
    protected String concernColumn() {
        return null;
    }

    @Override
    protected String tableName() {
        return UsageCounterDbHelper.TABLE_SCAN_COUNT;
    }
}
