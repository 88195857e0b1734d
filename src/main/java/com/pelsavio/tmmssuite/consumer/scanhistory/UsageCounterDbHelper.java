/*
 * SQLite helper for the usage counter database: one eager singleton, table and column names shared
 * with the record stores, and create statements for every table. Block and checked tables hold a
 * timestamp and a count per event, scan tables hold counts and a scan time, and the safe-browsing
 * and IM tables hold check and block counts. Upgrades re-run creation, which adds missing tables
 * only.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class UsageCounterDbHelper extends SQLiteOpenHelper {

    /**
     * Built when the class loads, so the app context must already be stored in ActionRunner by
     * then.
     */
    private static UsageCounterDbHelper instance = new UsageCounterDbHelper();

    private UsageCounterDbHelper() {
        // Schema version 2; moving past it calls onUpgrade, which only re-runs creation.
        super(ActionRunner.getValue(AppKeys.appContextKey), "usage_counter.db", null, 2);
    }

    public static synchronized UsageCounterDbHelper getInstance() {
        return instance;
    }

    /**
     * Tables fed by CounterMigrationTask and summed by UsageStats2, one row per event.
     */
    public static final String TABLE_BLOCK_CALL = "block_call";
    public static final String TABLE_BLOCK_TEXT = "block_text";
    public static final String TABLE_CHECKED_CALL = "checked_call";
    public static final String TABLE_CHECKED_TEXT = "checked_text";

    /**
     * Column names shared by the four block and checked tables.
     */
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Tables used by the scan record stores; facebook_scan and im_security are created here too.
     */
    public static final String TABLE_SCAN_COUNT = "scan_count"; // scan count table
    public static final String TABLE_PRIVACY_SCAN = "privacy_scan"; // privacy scan table
    public static final String TABLE_VIRUS_SCAN = "virus_scan"; // virus scan table
    public static final String TABLE_FACEBOOK_SCAN = "facebook_scan";
    public static final String TABLE_SAFEBROWSING = "wrs_block"; // safe browsing table
    public static final String TABLE_IM_SECURITY = "im_security";

    /**
     * Column names for the scan and safe-browsing tables; each store picks its own set.
     */
    public static final String COL_SCAN_COUNT = "ScanCount";
    public static final String COL_SCAN_TIME = "ScanTime";
    public static final String COL_CONCERNS = "Concerns";
    public static final String COL_HIGH_RISK_CONCERNS = "HighRiskConcerns";
    public static final String COL_FIXED = "Fixed";
    public static final String COL_CHECK_COUNT = "CheckCount";
    public static final String COL_BLOCK_COUNT = "BlockCount";
    public static final String COL_BLOCK_TIME = "BlockTime";

    // Database creation sql statements
    private String createTableBlockCall =
            " CREATE TABLE IF NOT EXISTS " + TABLE_BLOCK_CALL + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    COLUMN_COUNT + " INTEGER NOT NULL DEFAULT 1 " +
                    "); ";
    /**
     * Same layout as block_call; the block and checked tables differ only in name.
     */
    private String createTableBlockText =
            " CREATE TABLE IF NOT EXISTS " + TABLE_BLOCK_TEXT + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    COLUMN_COUNT + " INTEGER NOT NULL DEFAULT 1 " +
                    "); ";
    private String createTableCheckedCall =
            " CREATE TABLE IF NOT EXISTS " + TABLE_CHECKED_CALL + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    COLUMN_COUNT + " INTEGER NOT NULL DEFAULT 1 " +
                    "); ";
    private String createTableCheckedText =
            " CREATE TABLE IF NOT EXISTS " + TABLE_CHECKED_TEXT + " ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
                    COLUMN_COUNT + " INTEGER NOT NULL DEFAULT 1 " +
                    "); ";
    // scan count
    private String createTableScanCount = "CREATE TABLE IF NOT EXISTS " + TABLE_SCAN_COUNT
            + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_SCAN_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_SCAN_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";

    // virus scan
    private String createTableVirusScan = "CREATE TABLE IF NOT EXISTS " + TABLE_VIRUS_SCAN
            + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_SCAN_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_CONCERNS + " INTEGER NOT NULL DEFAULT 0,"
            + COL_FIXED + " INTEGER NOT NULL DEFAULT 0,"
            + COL_SCAN_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";
    // privacy scan
    private String createTablePrivacyScan = "CREATE TABLE IF NOT EXISTS " + TABLE_PRIVACY_SCAN
            + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_SCAN_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_CONCERNS + " INTEGER NOT NULL DEFAULT 0,"
            + COL_HIGH_RISK_CONCERNS + " INTEGER NOT NULL DEFAULT 0,"
            + COL_FIXED + " INTEGER NOT NULL DEFAULT 0,"
            + COL_SCAN_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";
    // facebook scan
    private String createTableFacebookScan = "CREATE TABLE IF NOT EXISTS " + TABLE_FACEBOOK_SCAN
            + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_SCAN_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_CONCERNS + " INTEGER NOT NULL DEFAULT 0,"
            + COL_FIXED + " INTEGER NOT NULL DEFAULT 0,"
            + COL_SCAN_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";
    // safe browsing table
    private String createTableSafeBrowsing = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SAFEBROWSING + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_CHECK_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_BLOCK_COUNT + " INTEGER NOT NULL DEFAULT 0,"
            + COL_BLOCK_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";
    // im security table
    private String createTableIMSecurity = "CREATE TABLE IF NOT EXISTS " + TABLE_IM_SECURITY
            + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_CHECK_COUNT + " INTEGER NOT NULL DEFAULT 1,"
            + COL_BLOCK_COUNT + " INTEGER NOT NULL DEFAULT 0,"
            + COL_BLOCK_TIME + " INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP" + ");";


    /**
     * Creates all ten tables; IF NOT EXISTS makes a repeated run leave existing tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableBlockCall);
        db.execSQL(createTableBlockText);
        db.execSQL(createTableCheckedCall);
        db.execSQL(createTableCheckedText);
        db.execSQL(createTableScanCount);
        db.execSQL(createTableVirusScan);
        db.execSQL(createTablePrivacyScan);
        db.execSQL(createTableFacebookScan);
        db.execSQL(createTableSafeBrowsing);
        db.execSQL(createTableIMSecurity);
    }

    /**
     * Any version change just re-runs onCreate: missing tables are added, but existing tables keep
     * their rows and columns and are never altered or dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
