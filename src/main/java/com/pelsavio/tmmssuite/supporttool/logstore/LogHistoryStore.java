/*
 * Keeps one process-wide instance that records sent-log history in the log_history table through
 * LogHistoryDbHelper and returns the records ordered by logTime descending.
 */
package com.pelsavio.tmmssuite.supporttool.logstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class used to store the send log history.
 */
public class LogHistoryStore {

    private static LogHistoryStore instance = null;

    private SQLiteOpenHelper helper = null;

    private LogHistoryStore(Context ctx) {
        helper = new LogHistoryDbHelper(ctx);
    }

    /**
     * The first call's context builds the helper, and contexts passed later are ignored.
     */
    public static LogHistoryStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new LogHistoryStore(ctx);
        }
        return instance;
    }

    public synchronized long insertLog(String token, long logTime) {
        long rowId = -1;

        ContentValues values = new ContentValues();
        values.put("Token", token);
        values.put("logTime", logTime);
        // No _id is given, so replace adds a new row each time and returns its row id, or -1 if
        // the write fails.
        rowId = helper.getWritableDatabase().replace("log_history", null, values);
        
        return rowId;
    }

    public synchronized Cursor queryLogs() {
        String[] columns = new String[] {
                "_id",
                "Token",
                "logTime"
        };
        String orderby = "logTime desc";
        return helper.getReadableDatabase().query("log_history", columns, null, null, null,
                null, orderby);
    }

}
