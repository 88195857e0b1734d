/*
 * One-time action that seeds the usage counter database from the anti-spam provider's blocked
 * calls and texts and records the earliest block time as the first start-up time. perform checks a
 * preference flag, runs the copy, then sets the flag whether or not the copy succeeded, so the
 * copy is tried at most once.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.consumer.AppPreferences;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class CounterMigrationTask extends Action {

    /**
     * Reads each provider table in ascending block time, so the first row is the oldest, and
     * inserts one row per block with count 1.
     */
    private void migrateAntiSpamBlocks() {
        SQLiteDatabase usageDb = UsageCounterDbHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The same ContentValues is reused for every insert: count stays 1 and only the timestamp
        // is overwritten per row.
        cv.put(UsageCounterDbHelper.COLUMN_COUNT, 1);
        Context context = ActionRunner.getValue(AppKeys.appContextKey);

        long earliestTimestamp = 0;

        Cursor cursor = context.getContentResolver().query(AntiSpamProvider.PHONE_RECORDS_URI, new String[]{ "BlockTime" }, null, null, "BlockTime ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.isFirst()) {
                    earliestTimestamp = cursor.getLong(0);
                }
                // Provider times are in milliseconds and are stored here in seconds, e.g.
                // 1500000000123 becomes 1500000000.
                cv.put(UsageCounterDbHelper.COLUMN_TIMESTAMP, cursor.getLong(0) / 1000);
                usageDb.insert(UsageCounterDbHelper.TABLE_BLOCK_CALL, null, cv);
            }
            cursor.close();
        }

        cursor = context.getContentResolver().query(AntiSpamProvider.SMS_RECORDS_URI, new String[]{ "BlockTime" }, null, null, "BlockTime ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.isFirst()) {
                    long ts = cursor.getLong(0);
                    // Zero means no call block was found, so the earliest text block is taken;
                    // otherwise the older of the two wins.
                    if (earliestTimestamp == 0 || earliestTimestamp > ts)
                        earliestTimestamp = ts;
                }
                cv.put(UsageCounterDbHelper.COLUMN_TIMESTAMP, cursor.getLong(0) / 1000);
                usageDb.insert(UsageCounterDbHelper.TABLE_BLOCK_TEXT, null, cv);
            }
            cursor.close();
        }

        // Stored in milliseconds, unlike the per-row timestamps, and only when at least one block
        // was found.
        if (earliestTimestamp > 0) {
            AppPreferences.getInstance().put(AppPreferences.firstStartUpTimestamp, earliestTimestamp);
        }
    }

    @Override
    public boolean perform() {
        AppPreferences prefs = AppPreferences.getInstance();
        // The flag is set even after an exception, so a failed or partial copy is not retried and
        // rows already inserted stay.
        if (!prefs.get(AppPreferences.usageCounterMigrateDone)) {
            try {
                migrateAntiSpamBlocks();
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.put(AppPreferences.usageCounterMigrateDone, true);
        }
        return true;
    }
}
