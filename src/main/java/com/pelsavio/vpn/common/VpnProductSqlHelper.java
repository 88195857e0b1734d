/*
 * SQLiteOpenHelper that creates the product table in ProductInfo.db on first open and rebuilds it
 * on upgrade. ProductInfoEntry supplies the table and column names that the SQL strings are built
 * from.
 */
package com.pelsavio.vpn.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper class for creating the database, or opening if it already exists!
 */
public class VpnProductSqlHelper extends SQLiteOpenHelper {

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Creates an integer primary key _id plus text columns product_id and product_version.
     */
    private static final String SQL_CREATE_PRODUCT_TABLE =
    		"CREATE TABLE " + ProductInfoEntry.TABLE_NAME + " (" +
            ProductInfoEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            ProductInfoEntry.COLUMN_NAME_PRODUCT_ID + TEXT_TYPE + COMMA_SEP +
            ProductInfoEntry.COLUMN_NAME_PRODUCT_VERSION + TEXT_TYPE +
            " )";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + ProductInfoEntry.TABLE_NAME;

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ProductInfo.db";

    public VpnProductSqlHelper(Context context) {
        // A null cursor factory uses the default cursors. onUpgrade runs only once
        // DATABASE_VERSION is raised above the version stored on the device.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_PRODUCT_TABLE);
    }
    /**
     * Drops the table and recreates it, so every stored product row is lost on upgrade.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /** Inner class that defines the table contents */
    public static abstract class ProductInfoEntry implements BaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
        public static final String COLUMN_NAME_PRODUCT_VERSION = "product_version";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
    }
}
