/*
 * Opens the logCollector.db SQLite database at schema version 1 and keeps one log_history table of
 * row id, token text and log time text. On first creation the table is made directly. When the
 * stored version differs, upgrade and downgrade take the same path: ensure the table exists, copy
 * its rows out through migrateLogHistory, drop it, and create it again.
 */
package com.pelsavio.tmmssuite.supporttool.logstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

public class LogHistoryDbHelper extends SQLiteOpenHelper {

    private static final String TAG = LogTags.makeTag(LogHistoryDbHelper.class);

    public LogHistoryDbHelper(Context context) {
        // The version passed here is what SQLiteOpenHelper compares against the stored one to
        // choose onCreate, onUpgrade or onDowngrade.
        super(context, "logCollector.db", null, 1);
    }

    private void migrateLogHistory(SQLiteDatabase db) {
        Logger.debug(TAG, "start migrate log history database");
        // Creating the table first lets the query below run even when the database never had it,
        // in which case the loop copies nothing.
        final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + "log_history"
                + "(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )";
        db.execSQL(SQL_CREATE_HISTORY_TABLE);
        final String log_history = "log_history";
        // Reads every row with all columns and writes each one, keeping its _id, into the
        // log_history_temp table before the source table is dropped.
        Cursor oldCursor = db.query(log_history, null, null, null, null, null, null);

        while (oldCursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("_id", oldCursor.getInt(oldCursor.getColumnIndex("_id")));
            values.put("Token", oldCursor.getString(oldCursor.getColumnIndex("Token")));
            values.put("logTime", oldCursor.getString(oldCursor.getColumnIndex("logTime")));
            db.insert(log_history + "_temp", null, values);
            Logger.debug(TAG, "old record:" + values.toString());
        }
        oldCursor.close();
        db.execSQL("DROP TABLE IF EXISTS " + log_history);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(TAG, "Create database");
        if (db != null) {
            Logger.debug(TAG, "Create database Log history");
            final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
                    + "log_history"
                    + "(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )";
            db.execSQL(SQL_CREATE_HISTORY_TABLE);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Downgrade database, oldVer:" + oldVersion + "  newVer:" + newVersion);
        if (db != null) {
            // The whole sequence runs in one transaction: setTransactionSuccessful is reached only
            // if no statement threw, so endTransaction commits; otherwise it rolls back and leaves
            // the old table in place.
            db.beginTransaction();
            try {
                final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
                        + "log_history"
                        + "(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )";
                db.execSQL(SQL_CREATE_HISTORY_TABLE);
                migrateLogHistory(db);
                db.execSQL("DROP TABLE IF EXISTS " + "log_history");
                db.execSQL(SQL_CREATE_HISTORY_TABLE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Upgrade database, oldVer:" + oldVersion + "  newVer:" + newVersion);
        if (db != null) {
            db.beginTransaction();
            try {
                final String SQL_CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
                        + "log_history"
                        + "(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )";
                db.execSQL(SQL_CREATE_HISTORY_TABLE);
                migrateLogHistory(db);
                db.execSQL("DROP TABLE IF EXISTS " + "log_history");
                db.execSQL(SQL_CREATE_HISTORY_TABLE);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

}
