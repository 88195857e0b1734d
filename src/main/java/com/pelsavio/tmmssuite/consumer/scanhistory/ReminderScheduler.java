/*
 * Scan record store for the virus_scan table: it maps the shared record-store hooks to the scan
 * count, concerns, fixed and scan time columns. buildValues turns an insert into a row, and
 * getLastScanInfo reads the latest threat scan summary from AppPrefs instead of the database.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;
import android.content.Context;

import com.pelsavio.tmmssuite.email.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class ReminderScheduler extends ScanRecordStore {

    private static ReminderScheduler instance = new ReminderScheduler();

    private ReminderScheduler() {
    }

    /**
     * Returns the eagerly created singleton.
     */
    public static ReminderScheduler getWindowStartSeconds() {
        return instance;
    }

    @Override
    protected ContentValues buildValues(final int scanCount,
                                        final int concerns,
                                        final int highRiskConcerns, // virus scan - ignore this, set zero
                                        final int fixed,
                                        final long scanTime) {
        ContentValues v = null;
        // Any negative argument, except the ignored high-risk count, gives null instead of a
        // partial row.
        if (scanCount >= 0 && concerns >= 0 && fixed >= 0 && scanTime >= 0) {
            v = new ContentValues();
            v.put(UsageCounterDbHelper.COL_SCAN_COUNT, scanCount);
            v.put(UsageCounterDbHelper.COL_CONCERNS, concerns);
            v.put(UsageCounterDbHelper.COL_FIXED, fixed);
            v.put(UsageCounterDbHelper.COL_SCAN_TIME, scanTime);
        }
        return v;
    }

    /**
     * Returns a single-entry map keyed by the total risk count with the last scan time as its
     * value, e.g. 3 risks at time 1700 gives {"3": "1700"}.
     */
    public Map<String, String> getLastScanInfo(Context context) {
        // AppPrefs is initialised with the context before either value is read.
        AppPrefs.init(context);
        String totalRisks = Integer.toString(AppPrefs.getScanTotalRisks());
        long lastScanTime = AppPrefs.getLastThreatScanTime();
        Map<String, String> map = new HashMap<String, String>();
        map.put(totalRisks, String.valueOf(lastScanTime));
        return map;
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
        return UsageCounterDbHelper.TABLE_VIRUS_SCAN;
    }
}
