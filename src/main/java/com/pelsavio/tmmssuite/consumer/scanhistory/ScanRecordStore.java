package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One table of usage_counter.db: one row per scan (or check) with its time in seconds and its
 * counts. The subclass names the table and columns and builds the row; counts are read back per
 * day ("yyyy-MM-dd" to the day's sum), the day taken in the SQLite time modifier timeOfDay
 * ("localtime" or "utc").
 */
public abstract class ScanRecordStore {

    protected abstract ContentValues buildValues(int count, int concerns, int third, int fourth, long time);

    protected abstract String timeColumn();

    protected abstract String countColumn();

    protected abstract String fixedColumn();

    protected abstract String concernColumn();

    protected abstract String tableName();

    public SQLiteDatabase getWritableDatabase() {
        return UsageCounterDbHelper.getInstance().getWritableDatabase();
    }

    /** Stores one row; timeMillis is kept in seconds. False when the subclass refuses the values. */
    public boolean insertRecordInto(SQLiteDatabase db, long timeMillis, int count, int concerns, int third, int fourth) {
        ContentValues v = buildValues(count, concerns, third, fourth, timeMillis / 1000);
        return v != null && db.insert(tableName(), null, v) != -1;
    }

    public boolean insertRecord(long timeMillis, int count, int concerns, int third, int fourth) {
        return insertRecordInto(getWritableDatabase(), timeMillis, count, concerns, third, fourth);
    }

    /** The concerns per day of the last lastXdays full days (today left out); null for no days or no timeOfDay. */
    public Map<String, Integer> fetchCounts(int lastXdays, String timeOfDay) {
        if (lastXdays < 1 || timeOfDay == null || concernColumn() == null) {
            return null;
        }
        return queryCounts(startOfDaySeconds(System.currentTimeMillis() - lastXdays * 86400000L), concernColumn(),
                timeOfDay, false);
    }

    /** The scan counts per day of the last days full days (today left out). */
    public Map<String, Integer> countsForDays(int days) {
        long now = System.currentTimeMillis();
        return queryCounts(startOfDaySeconds(now - days * 86400000L), countColumn(), "localtime", false);
    }

    /** The total fixed as key, the time in milliseconds of the last fix as value; null without fixes. */
    public Map<String, String> getFixedSummary() {
        if (fixedColumn() == null) {
            return null;
        }
        Cursor c = UsageCounterDbHelper.getInstance().getReadableDatabase().query(tableName(),
                new String[]{"SUM(" + fixedColumn() + ")", "MAX(" + timeColumn() + ")"}, fixedColumn() + " > 0",
                null, null, null, null);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(String.valueOf(c.getInt(0)), String.valueOf(c.getLong(1) * 1000));
                return map;
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** The total of column as key, the time in milliseconds of the first row as value; null when it is 0. */
    Map<String, String> getTotalSince(String column) {
        if (column == null) {
            return null;
        }
        Cursor c = UsageCounterDbHelper.getInstance().getReadableDatabase().query(tableName(),
                new String[]{"SUM(" + column + ")", "MIN(" + timeColumn() + ")"}, null, null, null, null, null);
        try {
            if (c.moveToFirst() && c.getInt(0) > 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(String.valueOf(c.getInt(0)), String.valueOf(c.getLong(1) * 1000));
                return map;
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** Seconds at local midnight of the day of timeMillis. */
    protected long startOfDaySeconds(long timeMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** Sums column per day from sinceSeconds on, up to now or (without today) to today's start. */
    protected Map<String, Integer> queryCounts(long sinceSeconds, String column, String timeOfDay, boolean withToday) {
        long until = withToday ? Long.MAX_VALUE : startOfDaySeconds(System.currentTimeMillis());
        String day = "strftime('%Y-%m-%d', " + timeColumn() + ", 'unixepoch', ?)";
        Cursor c = UsageCounterDbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT " + day + ", SUM(" + column + ") FROM " + tableName() + " WHERE " + timeColumn() + " >= ? AND "
                        + timeColumn() + " < ? GROUP BY 1",
                new String[]{timeOfDay, String.valueOf(sinceSeconds), String.valueOf(until)});
        Map<String, Integer> counts = new HashMap<String, Integer>();
        try {
            while (c.moveToNext()) {
                if (c.getInt(1) > 0) {
                    counts.put(c.getString(0), c.getInt(1));
                }
            }
        } finally {
            c.close();
        }
        return counts;
    }
}
