package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's own database ("mxsdk.db"): one row per scanned file with the verdict, so a later
 * scan can tell new findings from known ones.
 */
public class MxDBHelper extends SQLiteOpenHelper {
    private static MxDBHelper instance;

    private MxDBHelper(Context context) {
        super(context, "mxsdk.db", null, 1);
    }

    public static synchronized MxDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MxDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scan_cache (path TEXT PRIMARY KEY, pkg TEXT, virus TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS scan_cache");
        onCreate(db);
    }
}
