/*
 * Stores one last-used timestamp per package in a single SQLite table keyed by package name,
 * behind a lazily created process-wide instance. The reader returns the stored value, or -1 when
 * no row exists or the query fails. The writer queries first and then either updates the existing
 * row or inserts a new one. Any schema version change drops and recreates the table, so stored
 * times are lost.
 */
package com.pelsavio.appmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class AppFreqDatabase extends SQLiteOpenHelper {

    private static AppFreqDatabase instance;
    private static String tableName = "app_freq";
    private static String packageNameColumn = "pkg_name";
    private static String lastUsedTimeColumn = "last_used_time";

    private AppFreqDatabase(Context context) {
        // The database file name and schema version 1 are fixed here; raising the version makes
        // onUpgrade run.
        super(context, "app_man.dat", null, 1);
    }

    /**
     * The application context must already be stored under AppKeys.appContextKey before the first
     * call.
     */
    public static synchronized AppFreqDatabase getInstance() {
        if (instance == null) {
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            instance = new AppFreqDatabase(context);
        }
        return instance;
    }

    public long getLastUsedTime(String pkgName) {
        long ret = 0;

        // The constructor is private, so the only instance is the one built by getInstance, and
        // reading the static field reaches that same helper.
        SQLiteDatabase db = instance.getReadableDatabase();
        String[] columns = new String[] {lastUsedTimeColumn};
        String selection = packageNameColumn + " =? ";
        String[] selectionArgs = new String[]{pkgName};
        Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(lastUsedTimeColumn);
                ret = cursor.getLong(column);
            }
            else{
                // -1 tells "no row for this package" apart from a stored time.
                ret = -1;
            }
            cursor.close();
        }
        else {
            ret = -1;
            Logger.error("app manager db query failed");
        }
        return ret;
    }

    public void setLastUsedTime(String pkgName, long time) {
        SQLiteDatabase db = instance.getWritableDatabase();
        String[] columns = new String[]{lastUsedTimeColumn};
        String selection = packageNameColumn + " =? ";
        String[] selectionArgs = new String[]{pkgName};

        // The lookup only decides between update and insert; its result columns are never read.
        Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            ContentValues values = new ContentValues();

            if (cursor.moveToFirst()) {
                values.put(lastUsedTimeColumn, time);
                // A count of zero or less is only logged, and no insert is tried as a fallback.
                int count = db.update(tableName, values, selection, selectionArgs);
                if (count <= 0) {
                    Logger.warn("Failed to update freq for: " + pkgName);
                }
            } else {
                values.put(packageNameColumn, pkgName);
                values.put(lastUsedTimeColumn, time);
                // SQLiteDatabase.insert returns -1 on error, which is what the negative check
                // catches.
                long id = db.insert(tableName, null, values);
                if (id < 0) {
                    Logger.warn("Failed to insert freq for: " + pkgName);
                }
            }

            cursor.close();
        } else {
            Logger.error("app manager db query failed");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows at most one row per package, which the update-or-insert logic in
        // setLastUsedTime depends on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "( "
                + packageNameColumn + " TEXT NOT NULL,"
                + lastUsedTimeColumn + " INTEGER NOT NULL, "
                + "primary key (" + packageNameColumn + ") );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version, int version2) {
        // Upgrading keeps no data: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
