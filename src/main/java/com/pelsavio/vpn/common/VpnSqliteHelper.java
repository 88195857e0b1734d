/*
 * Keeps the VPN's SQLite database as a file in a fixed folder on external storage, and creates it
 * with the product, vpn_host and vpn_state tables the first time a helper is constructed. The
 * constructor only checks for the file or creates it, and closes every connection it opened before
 * returning. getReadableDatabase and getWritableDatabase each open a new connection by path, never
 * creating the file, and return null when opening fails. Construct a helper before calling either
 * getter, or on a first run both find no file; callers own and must close the connections they
 * receive.
 */
package com.pelsavio.vpn.common;

import static com.pelsavio.vpn.common.data.VpnCommandsConstants.YAMATO_LOCATION;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;

/**
 * Local database for VPN
 *
 */
public class VpnSqliteHelper {
    
    /**
     * Log tag for every debug line this helper writes.
     */
    private static final String TAG = "VPN_DB";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "VPN.db";

    /**
     * Evaluated once when the class loads, so later changes to external storage do not move the
     * path.
     */
    public static final File DATABASE_FILE_PATH = Environment.getExternalStorageDirectory();
    /**
     * Example: with external storage at /storage/emulated/0 and YAMATO_LOCATION "yamato", this is
     * /storage/emulated/0/yamato/VPN.db.
     */
    public static final String DATABASE_FULL_PATH = DATABASE_FILE_PATH.getAbsolutePath() + File.separator + YAMATO_LOCATION + File.separator + DATABASE_NAME;
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    private static final String INTEGER_TYPE = " INTEGER";
    
    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + ProductInfoEntry.TABLE_NAME;

    /**
     * Product rows get an integer _id key plus three TEXT columns; is_product_enable is stored as
     * TEXT, not as an integer flag.
     */
    private static final String SQL_CREATE_PRODUCT_TABLE = 
        "CREATE TABLE " + ProductInfoEntry.TABLE_NAME + " (" +
                ProductInfoEntry._ID + " INTEGER PRIMARY KEY," +
                ProductInfoEntry.COLUMN_NAME_PRODUCT_ID    + TEXT_TYPE + COMMA_SEP +
                ProductInfoEntry.COLUMN_NAME_PRODUCT_VERSION + TEXT_TYPE + COMMA_SEP +
                ProductInfoEntry.COLUMN_NAME_IS_PRODUCT_ENABLE + TEXT_TYPE + 
        " )";

    /**
     * The foreign key ties host_id to product.product_id; SQLite enforces it only on connections
     * that turn foreign keys on.
     */
    private static final String SQL_CREATE_VPN_HOST_TABLE = 
            "CREATE TABLE " + VpnServiceHostEntry.TABLE_NAME + " (" +
                    VpnServiceHostEntry._ID + " INTEGER PRIMARY KEY," +
                    VpnServiceHostEntry.COLUMN_NAME_HOST_ID + INTEGER_TYPE + COMMA_SEP +
                    VpnServiceHostEntry.COLUMN_NAME_AUTH_KEY + TEXT_TYPE + COMMA_SEP +
                    "FOREIGN KEY(" + VpnServiceHostEntry.COLUMN_NAME_HOST_ID + ") REFERENCES " +
                            ProductInfoEntry.TABLE_NAME+"("+ProductInfoEntry.COLUMN_NAME_PRODUCT_ID+")" +
                    " )";

    /**
     * One integer column holds the on/off state next to the _id key.
     */
    private static final String SQL_CREATE_VPN_STATE_TABLE = 
            "CREATE TABLE " + VpnStateEntry.TABLE_NAME + " (" +
                    VpnStateEntry._ID + " INTEGER PRIMARY KEY," +
                    VpnStateEntry.COLUMN_NAME_IS_VPN_ON + INTEGER_TYPE +
            " )";

    /**
     * Builds no lasting state: it only makes sure the database file and tables exist.
     */
    public VpnSqliteHelper() {
        Log.d(TAG, "VpnSqliteHelper");
        SQLiteDatabase db = null;
        SQLiteDatabase db_read = null;

        try {

            // A read-write open without the create flag fails when the file is missing, and that
            // failure is how absence is detected.
            try {
                // try open to see database exist or not
                db_read = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException e) {
                //db open failed, create database first
                Log.d(TAG, "VpnSqliteHelper got SQLiteCantOpenDatabaseException");
                try {
                    // openOrCreateDatabase creates the file but not its folders, so on a first run
                    // the yamato folder must be made first.
                    new File(DATABASE_FULL_PATH).getParentFile().mkdirs();
                    db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FULL_PATH, null);
                    // Tables are created only on this path, right after the file is made, so an
                    // existing file is used as it is.
                    createTables(db);
                } catch (SQLiteException e1) {
                    // The failure is only printed and the constructor still returns normally, so
                    // later getters return null while the file is missing.
                    e1.printStackTrace();
                }
                // return after open/create db done
                return;
            } catch (SQLiteException e) {
                Log.d(TAG, "VpnSqliteHelper got SQLiteException");
                try {
                    db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE_PATH.getAbsolutePath(), null);
                    createTables(db);
                } catch (SQLiteException e2) {
                    e2.printStackTrace();
                }
                // return after open/create db done
                return;
            }

        } finally {
            // The finally block also runs after both early returns, so whichever connection was
            // opened is closed.
            if (db_read != null && db_read.isOpen()) {
                db_read.close();
            }

            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS: if a table already exists this throws, the
     * constructor's catch prints it, and the later statements do not run.
     */
    private void createTables(SQLiteDatabase db)
    {
        // create product table
        db.execSQL(SQL_CREATE_PRODUCT_TABLE);
        // create vpn host table
        db.execSQL(SQL_CREATE_VPN_HOST_TABLE);
        // create vpn state table
        db.execSQL(SQL_CREATE_VPN_STATE_TABLE);
    }

    /**
     * Synchronized on this instance only. It opens a new read-only connection each call and
     * returns null if the file can't be opened.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return db;
        }
        
        // Diagnostic log only; the returned connection is the same either way.
        if ( db.isDbLockedByCurrentThread() ){
            Log.d(TAG, "isDbLockedByCurrentThread()");
        }
        
        return db;
    }
     

    /**
     * Same pattern in read-write mode without create: null when the file is missing or opening
     * fails.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        
        SQLiteDatabase db = null;        
        try {
            db = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        
        return db;
    }
    /**
     *  local database layout
     *
     */
    public static abstract class ProductInfoEntry implements BaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
        public static final String COLUMN_NAME_PRODUCT_VERSION = "product_version";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
        public static final String COLUMN_NAME_IS_PRODUCT_ENABLE = "is_product_enable";
    }

    public static abstract class VpnServiceHostEntry implements BaseColumns {
        public static final String TABLE_NAME = "vpn_host";
        public static final String COLUMN_NAME_HOST_ID = "host_id";
        public static final String COLUMN_NAME_AUTH_KEY = "auth_key";
    }

    public static abstract class VpnStateEntry implements BaseColumns {
        public static final String TABLE_NAME = "vpn_state";
        public static final String COLUMN_NAME_IS_VPN_ON = "is_vpn_on";
    }

}
