/*
 * Builds the blocked and checked statistics shown as a pair of active months and event total. The
 * total sums the count column of the call and text tables, and the months come from the stored
 * first start-up time. A failed query still yields a pair, with a total of 0.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.database.Cursor;
import android.util.Pair;

import com.pelsavio.tmmssuite.consumer.AppPreferences;

import java.util.Calendar;

public class UsageStats2 {

    /**
     * Returns the sum of the count column for the table, or 0 if the cursor is null or has no row.
     */
    private static int sumCount(String table) {
        int total = 0;

        Cursor cursor = UsageCounterDbHelper.getInstance().getReadableDatabase().query(table,
                new String[] {
                        "SUM(" + UsageCounterDbHelper.COLUMN_COUNT + ")"
                },
                null, null,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                total = cursor.getInt(0);
            }
            cursor.close();
        }

        return total;
    }

    /**
     * Returns months active and the combined checked call and text total.
     */
    public static Pair<Integer, Integer> getCheckedStats() {
        try {
            return Pair.create(getMonthsActive(),
                    sumCount(UsageCounterDbHelper.TABLE_CHECKED_CALL) +
                            sumCount(UsageCounterDbHelper.TABLE_CHECKED_TEXT));
        } catch (Exception e) {
            e.printStackTrace();
            return Pair.create(getMonthsActive(), 0);
        }
    }

    /**
     * Returns months active and the combined blocked call and text total.
     */
    public static Pair<Integer, Integer> getBlockedStats() {
        try {
            return Pair.create(getMonthsActive(),
                    sumCount(UsageCounterDbHelper.TABLE_BLOCK_CALL) +
                            sumCount(UsageCounterDbHelper.TABLE_BLOCK_TEXT));
        } catch (Exception e) {
            e.printStackTrace();
            return Pair.create(getMonthsActive(), 0);
        }
    }

    /**
     * Counts calendar months from the first start-up to now, inclusive, limited to 1 through 12.
     */
    private static int getMonthsActive() {
        Calendar earliest = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        earliest.setTimeInMillis(AppPreferences.getInstance().get(AppPreferences.firstStartUpTimestamp));

        // Example: earliest in month 10 of one year, now in month 1 of the next gives 12 + (1 -
        // 10) + 1 = 4.
        int months = ((now.get(Calendar.YEAR) - earliest.get(Calendar.YEAR)) * 12) +
                (now.get(Calendar.MONTH) - earliest.get(Calendar.MONTH)) + 1;

        // A stored time of 0 counts from 1970, giving far more than 12, so it is clamped to 12.
        if (months >= 12) {
            months = 12;
        }

        // A first start-up time after the current month would give 0 or less, so the minimum is 1.
        if (months < 1) {
            months = 1;
        }

        return months;
    }
}
