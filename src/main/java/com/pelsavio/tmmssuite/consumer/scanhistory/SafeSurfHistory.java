/*
 * Scan record store for the wrs_block table, keeping a check count, a block count and a block time
 * per row. It reuses the shared five-argument buildValues shape, but only the first two counts and
 * the time are stored, and it has no fixed column, so fixed-count summaries are empty.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;

import java.util.Map;

public class SafeSurfHistory extends ScanRecordStore {

    private static SafeSurfHistory instance = new SafeSurfHistory();

    private SafeSurfHistory() {
    }

    public static SafeSurfHistory getWindowStartSeconds() {
        return instance;
    }

    @Override
    protected ContentValues buildValues(final int checkCount,
                                        final int blockCount,
                                        final int fourthParam, // not used by WRS component - set zero instead
                                        final int fifthParam, // not used by WRS component - set zero instead
                                        final long blockTime) {
        ContentValues v = null;
        // The fourth and fifth arguments are not checked or stored; a negative count or time gives
        // null.
        if (checkCount >= 0 && blockCount >= 0 && blockTime >= 0) {
            v = new ContentValues();
            v.put(UsageCounterDbHelper.COL_CHECK_COUNT, checkCount);
            v.put(UsageCounterDbHelper.COL_BLOCK_COUNT, blockCount);
            v.put(UsageCounterDbHelper.COL_BLOCK_TIME, blockTime);
        }
        return v;
    }

    /**
     * Returns null since this table has no fixed column.
     */
    @Override
    public Map<String, String> getFixedSummary() {
        return null;
    }

    @Override
    protected String timeColumn() {
        return UsageCounterDbHelper.COL_BLOCK_TIME;
    }

    @Override
    protected String countColumn() {
        return UsageCounterDbHelper.COL_CHECK_COUNT;
    }

    /**
     * Null because the table has no column for fixed items.
     */
    @Override
    protected String fixedColumn() {
        return null;
    }

    /**
     * The block count plays the role of the concern column for this store.
     */
    @Override
    protected String concernColumn() {
        return UsageCounterDbHelper.COL_BLOCK_COUNT;
    }

    @Override
    protected String tableName() {
        return UsageCounterDbHelper.TABLE_SAFEBROWSING;
    }
}
