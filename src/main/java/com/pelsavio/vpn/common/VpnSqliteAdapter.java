/*
 * Persists VPN bookkeeping in SQLite through VpnSqliteHelper. The product table holds names,
 * versions and per-product enable flags, vpn_host holds the row id of the owning product, and
 * vpn_state holds an on/off value. A lazily created singleton, reached through getInstance, shares
 * one helper and one static DBUtils, which converts enable booleans to stored strings and back,
 * keyed by the product name. Handles come from the helper inside each method rather than being
 * kept in a field. The upsert methods first test for a row with the check methods and then choose
 * insert or update, and getVPNOwner chains from vpn_host to product by id.
 */
package com.pelsavio.vpn.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelsavio.vpn.utils.DBUtils;

import java.util.ArrayList;

/**
 * The synchronized methods lock on the single adapter, so they run one at a time, and methods that
 * call other synchronized methods of this class re-enter that same lock.
 */
public class VpnSqliteAdapter {
    /**
     * Created on the first getInstance or initialize call and never reset here.
     */
    private static VpnSqliteAdapter adapter;
    /**
     * Static, so every adapter shares one DBUtils, which must be set before any enable flag is
     * read or written. initialize guarantees this, but an adapter built with new rather than
     * through getInstance leaves it null until initialize runs.
     */
    private static DBUtils dbUtils;
    private static final String TAG_DB = "VPN_DB";
    /**
     * Source of every database handle used here; each method asks it for a readable or writable
     * database per call.
     */
    private VpnSqliteHelper mVpnSqlHelper = new VpnSqliteHelper();

    /**
     * Closes a cursor only if it exists and is still open, so calling it after an explicit close
     * in the success branch does nothing.
     */
    private void checkCursorClosed(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The unsynchronized null test skips locking once the singleton exists; initialize repeats the
     * test under the class lock, so two first callers still end up with one instance.
     */
    public static VpnSqliteAdapter getInstance() {
        if (adapter == null) {
            initialize();
        }
        return adapter;
    }

    /**
     * Fills dbUtils separately from adapter, so a call made after the adapter exists still creates
     * a missing DBUtils.
     */
    public static synchronized void initialize() {
        if (adapter == null) {
            adapter = new VpnSqliteAdapter();
        }
        if (dbUtils == null) {
            dbUtils = new DBUtils();
        }
    }

    /**
     * Returns true when at least one row of queryTable has checkColumn equal to compareString. The
     * value is bound as a parameter, but the table and column names go straight into the SQL text,
     * so they must be valid identifiers. When the helper returns no database, no query runs and
     * the answer is false.
     */
    public synchronized boolean checkIsDataAlreadyInDBorNot(String queryTable, String checkColumn,
            String compareString) {
        Log.i(TAG_DB, ">>> checkIsDataAlreadyInDBorNot <<<");
        boolean inTable = false;

        Log.i(TAG_DB, ">>> prepare getReadableDatabase <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db != null) {
            if (db.isOpen())
                Log.i(TAG_DB, ">>> isOpen() <<<");
            else
                Log.i(TAG_DB, ">>> isClose() <<<");
            if (db.isReadOnly())
                Log.i(TAG_DB, ">>> isReadOnly <<<");

            Cursor cursor =
                    db.rawQuery("Select * from " + queryTable + " where " + checkColumn + "=?",
                            new String[] {String.valueOf(compareString)});

            if (cursor == null || cursor.isClosed()) {
                // caution that we can not say it exist or not, so we still
                // return inTable is true
                inTable = true;
            } else {
                Log.d("VpnDB", "cursor.getCount():" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    inTable = true;
                }
                cursor.close();
            }
            db.close();
        }
        return inTable;
    }

    /**
     * Loads the whole table to count its rows. A null or already closed cursor leaves the default,
     * so the table is reported empty, which is the opposite of what checkTableHasRecords reports
     * in that case.
     */
    public synchronized boolean checkTableEmpty(String queryTable) {
        Log.i(TAG_DB, ">>> checkTableEmpty <<<");
        boolean isTableEmpty = true;

        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("Select * from " + queryTable, null);
            if (cursor != null && !cursor.isClosed()) {
                Log.d("VpnDB", "cursor.getCount():" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    isTableEmpty = false;
                }
                cursor.close();
            }
            db.close();
        }
        return isTableEmpty;
    }

    /**
     * Same row test as checkTableEmpty, but inverted, and a missing or closed cursor counts as
     * having records; when no database is returned it answers false.
     */
    public synchronized boolean checkTableHasRecords(String queryTable) {

        Log.i(TAG_DB, ">>> checkTableHasRecords <<<");
        boolean inTable = false;

        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("Select * from " + queryTable, null);

            if (cursor == null || cursor.isClosed()) {
                // caution that we can not say it exist or not, so we still
                // return inTable is true
                inTable = true;
            } else {
                Log.d("VpnDB", "cursor.getCount():" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    inTable = true;
                }
                cursor.close();
            }

            db.close();
        }
        return inTable;
    }

    /**
     * Passing null for both the where clause and its arguments deletes every vpn_host row, which
     * leaves no owner until one is inserted again.
     */
    public synchronized void deleteVPNOwner() {
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            // clear all data
            db.delete("vpn_host", null, null);
            db.close();
        }
    }

    /*
     * get the product's enable status from database
     */
    public synchronized boolean getProductEnableFromDB(String product) {
        String pkg = null;
        int enable = 0;
        Log.i(TAG_DB, ">>> getProductEnableFromDB pkgName" + " [" + product + "]<<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();

        if (db != null) {
            Cursor cursor = null;
            try {
                String query = "Select * from product where product_id=?";
                // Looks the product up by a bound product_id; only the first matching row is read.
                cursor = db.rawQuery(query, new String[] {String.valueOf(product)});
                Log.d(TAG_DB, "getProductEnableFromDB query[" + query + "]");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        cursor.getColumnName(i);
                    }
                    // Columns are read by position: 1 holds the product name, 2 the version and 3
                    // the stored enable string.
                    pkg = cursor.getString(1);
                    cursor.getString(2); // get the version
                    String isEnable = cursor.getString(3);

                    // convert isEnable with followed the pkgName
                    boolean isEnableBool = dbUtils.getDecryptStatusString(product, isEnable);

                    enable = isEnableBool ? 1 : 0;
                    Log.d(TAG_DB, " pkg[" + pkg + "] enable[" + (enable == 1) + "]");
                    cursor.close();
                } else {
                    Log.d(TAG_DB, "getProductEnableFromDB cusor <= 0");
                }
                checkCursorClosed(cursor);
                db.close();
            } finally {
                db.close();
            }
        }
        // Returns false when no row matches product or when the stored flag decodes to false.
        return (enable == 1);
    }

    /*
     * get all the product info object from database
     */
    public synchronized ArrayList getProductList() {
        // Stays null when the table has no rows, so callers must handle null rather than an empty
        // list.
        ArrayList productList = null;
        Log.i(TAG_DB, ">>> getProductList <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db == null) {
            Log.d(TAG_DB, "db is null !!!");
        } else {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("Select * from product", null);
                if (cursor != null && cursor.getCount() > 0) {
                    productList = new ArrayList();
                    cursor.moveToFirst();
                    // Walks every row from the first and decodes each row's enable string with
                    // that row's own product name. Each entry's _id is left at 0.
                    do {
                        String pkgName = cursor.getString(1);
                        String version = cursor.getString(2);
                        String isenable = cursor.getString(3);

                        // convert isEnable with followed the pkgName
                        boolean isEnableBool = dbUtils.getDecryptStatusString(pkgName, isenable);

                        ProductInfo info = new ProductInfo();
                        info.productName = pkgName;
                        info.version = version;
                        info.isEnable = isEnableBool;
                        productList.add(info);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                checkCursorClosed(cursor);
                db.close();
            } finally {
                db.close();
            }
        }

        return productList;
    }

    /*
     * get the latest version product from database
     */
    public synchronized TmVPNVersionInfo getTopVersionProduct() {
        // Scans all products and keeps the enabled one with the highest dotted version. Returns
        // null when no database or usable cursor is available or when the table has no rows.
        Log.i(TAG_DB, ">>> geTopVersionProduct <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        int enable = 0;
        int topId = 0;
        // Filled only after the scan. If rows exist but none is enabled, it comes back with pkg
        // and version null, id 0 and enable 0.
        TmVPNVersionInfo info = new TmVPNVersionInfo();
        String pkg = null;
        String version = null;
        Cursor cursor = db.rawQuery("Select * from product", null);
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.getCount() > 0) {
                Log.d(TAG_DB, "Cursor count:" + cursor.getCount());
                cursor.moveToFirst();
                do {
                    int id = cursor.getInt(0);
                    String pkgName = cursor.getString(1);
                    String ver = cursor.getString(2);
                    String isenable = cursor.getString(3);
                    // convert isEnable with followed the pkgName
                    boolean isEnableBool = dbUtils.getDecryptStatusString(pkgName, isenable);
                    int pkgEnable = isEnableBool ? 1 : 0;

                    // Disabled rows are skipped and never become the top product.
                    if (pkgEnable == 1) {
                        // The first enabled row seeds the current best. In a do-while, continue
                        // still evaluates moveToNext, so the scan moves on to the next row.
                        if (pkg == null && version == null) {
                            pkg = pkgName;
                            enable = pkgEnable;
                            version = ver;
                            topId = id;
                            continue;
                        }

                        // Versions are compared segment by segment as integers, over the length of
                        // the shorter one. Example: best 1.2.3 against candidate 1.10 compares 1
                        // with 1, then 10 with 2, so 1.10 wins; best 1.2 against 1.2.0 ties on
                        // both shared segments, so the earlier row stays. A segment that is not a
                        // decimal integer makes parseInt throw NumberFormatException.
                        String[] verset = version.split("\\.");
                        String[] targetVer = ver.split("\\.");
                        int size = verset.length >= targetVer.length ? targetVer.length
                                : verset.length;
                        Log.d(TAG_DB, "size: "+size);
                        for (int i = 0; i < size; i++) {
                            Log.d(TAG_DB, "curVer[" + i + "]=>" + targetVer[i] + " topVer[" + i
                                    + "]=>" + verset[i]);
                            int usingVer = Integer.parseInt(targetVer[i]);
                            int curVer = Integer.parseInt(verset[i]);
                            // The first differing segment decides, and break stops later segments
                            // from overriding it.
                            if (usingVer > curVer) {
                                pkg = pkgName;
                                enable = pkgEnable;
                                version = ver;
                                topId = id;
                                break;
                            } else if (usingVer < curVer) {
                                break;
                            }
                        }
                    }
                } while (cursor.moveToNext());

                info.setId(topId);
                info.setPkg(pkg);
                info.setVersion(version);
                info.setEnable(enable);
                cursor.close();
                db.close();
                return info;
            }
            checkCursorClosed(cursor);
        } else {
            Log.d(TAG_DB, "Cursor is null or closed");
        }

        return null;
    }

    /*
     * get the owner info object with current owner id
     */
    public synchronized ProductInfo getVPNOwner() {
        // Reads column 1 of the first vpn_host row as the owning product's row id and resolves it
        // through getVpnInfoById. An empty vpn_host leaves refId at -1, which getVpnInfoById
        // answers with null.
        ProductInfo info = null;
        Log.d(TAG_DB, ">>> getCurrentOwner <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db == null) {
            return info;
        }
        Cursor cursor = null;
        int refId = -1;
        cursor = db.rawQuery("Select * from vpn_host", null);

        if (cursor != null && cursor.getCount() > 0) {
            Log.d(TAG_DB, "FFFF COunt:" + cursor.getCount());
            for (int i = 0; i < cursor.getColumnCount(); i++)
                Log.d(TAG_DB, "Column " + i + " name:" + cursor.getColumnName(i));
            cursor.moveToFirst();
            refId = cursor.getInt(1);
            Log.d(TAG_DB, "refId:" + refId);

            cursor.close();
        }
        checkCursorClosed(cursor);
        // The handle is closed before getVpnInfoById runs, because that method opens its own.
        db.close();
        info = getVpnInfoById(refId);

        return info;
    }

    /**
     * Finds the product row for productName and returns its id, name and version; setEnable is not
     * called. Returns null when no row matches or no database is returned.
     */
    public synchronized TmVPNVersionInfo getVersionInfoFromDb(String productName) {
        Log.i(TAG_DB, ">>> getVersionInfoFromDb <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }
        String pkg = null;
        String version = null;
        int id = -1;
        Cursor cursor =
                db.rawQuery("Select * from product where product_id=?",
                        new String[] {String.valueOf(productName)});

        if (cursor != null && cursor.getCount() > 0) {
            TmVPNVersionInfo info = new TmVPNVersionInfo();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getColumnCount(); i++)
                cursor.getColumnName(i);

            id = cursor.getInt(0);

            pkg = cursor.getString(1);
            version = cursor.getString(2);
            info.setId(id);
            info.setPkg(pkg);
            info.setVersion(version);
            cursor.close();
            db.close();
            return info;
        }
        checkCursorClosed(cursor);

        return null;
    }

    /*
     * get the info object with followed the id
     */
    public synchronized ProductInfo getVpnInfoById(int id) {
        // Only positive ids are queried. Zero or a negative id, including the -1 from an empty
        // vpn_host, returns null without opening the database.
        Log.d(TAG_DB, ">>> getVpnInfoById id[" + id + "]<<<");
        ProductInfo info = null;
        if (id > 0) {
            SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
            if (db != null) {
                Cursor cursor = null;
                String query = "Select * from product where _id=" + id;
                Log.d(TAG_DB, "query: " + query);
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info = new ProductInfo();
                    Log.d(TAG_DB, "cursor.getCount():" + cursor.getCount());
                    int _id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    String version = cursor.getString(2);
                    String isEnable = cursor.getString(3);
                    // convert isEnable with followed the pkgName
                    boolean isEnableBool = dbUtils.getDecryptStatusString(name, isEnable);
                    info._id = _id;
                    info.productName = name;
                    info.version = version;
                    info.isEnable = isEnableBool;

                    cursor.close();
                } else {
                    Log.d(TAG_DB, "cursor is null!");
                }
                checkCursorClosed(cursor);
                db.close();
            }

        }

        return info;
    }

    /**
     * Reads column 1 of the first vpn_state row as the on flag; only the value 1 counts as on.
     */
    public synchronized boolean getVpnState() {
        Log.d(TAG_DB, ">>> getVpnState <<<");
        SQLiteDatabase db = mVpnSqlHelper.getReadableDatabase();
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        // Defaults to on, so an empty vpn_state table reports the VPN as on, while a missing
        // database reports it as off.
        int isOn = 1;
        String query = "Select * from vpn_state";
        Log.d(TAG_DB, "query: " + query);
        cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Log.d(TAG_DB, "cursor.getCount():" + cursor.getCount());
            isOn = cursor.getInt(1);

            cursor.close();
        } else {
            Log.d(TAG_DB, "cursor is null!");
        }
        checkCursorClosed(cursor);
        db.close();
        return (isOn == 1);
    }

    /**
     * The product row for pkg must already exist: otherwise getVersionInfoFromDb returns null and
     * getId() throws a NullPointerException. Adds a new vpn_host row rather than replacing one,
     * and getVPNOwner reads only the first row.
     */
    public synchronized void insertProduct2ServivcOwner(String pkg) {
        Log.i(TAG_DB, ">>> insertProduct2ServivcOwner pkgName" + "[" + pkg + "] <<<");
        int tmp = getVersionInfoFromDb(pkg).getId();
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("host_id", tmp);
            Log.d(TAG_DB, "insert [" + pkg + "] to owner table");
            db.insert("vpn_host", null, values);
            db.close();
        }
    }

    /**
     * Inserts a new product row whose enable flag DBUtils encodes together with pkg, so the same
     * name must be given when decoding. Only isEnable equal to 1 is stored as enabled.
     */
    public synchronized void insertProductEnable2DB(String pkg, int isEnable, String targetVersion) {
        Log.i(TAG_DB, ">>> insertProductEnable2DB <<<");

        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            try {

                ContentValues values = new ContentValues();
                values.put("product_id", pkg);
                values.put("is_product_enable",
                        dbUtils.getEncryptStatusString(pkg, (isEnable == 1)));
                values.put("product_version", targetVersion);
                Log.d(TAG_DB, "insert product" + "[" + pkg + "] to set enable" + "[" + isEnable
                        + "]");
                db.insert("product", null, values);
                db.close();
            } finally {
                db.close();
            }
        }
    }

    /**
     * Adds a product row with only a name and a version; is_product_enable is not written.
     */
    public void insertVPNInfo2DB(String pkgName, String version) {
        Log.i(TAG_DB, ">>> insertVPNInfo2DB pkgName[" + pkgName + "], version[" + version
                + "]<<<");
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("product_id", pkgName);
            values.put("product_version", version);
            db.insert("product", null, values);
            db.close();
        }
    }

    /**
     * Adds one vpn_state row. updateVPNConnectState calls it only when the table reports empty,
     * which keeps a single state row.
     */
    public void insertVPNState2DB(int isConn) {
        Log.i(TAG_DB, ">>> insertVPNState2DB isConn[" + isConn + "]<<<");
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();

        if (db != null) {

            ContentValues values = new ContentValues();
            values.put("is_vpn_on", isConn);
            db.insert("vpn_state", null, values);
            db.close();
        }
    }

    /**
     * Upsert keyed by product_id: inserts when no row matches, otherwise rewrites both the enable
     * flag and the version of the matching rows. A null or closed cursor during the check counts
     * as a match, which sends the call to the update.
     */
    public synchronized void setEnableProduct2DB(String productName, boolean enable, String version) {
        Log.i(TAG_DB, ">>> setEnableProduct2DB <<<");
        boolean IsInSate =
                checkIsDataAlreadyInDBorNot("product", "product_id", productName);
        int tempEnable = (enable ? 1 : 0);
        if (!IsInSate) {
            insertProductEnable2DB(productName, tempEnable, version);
        } else {
            updateProductEnable2DB(productName, tempEnable, version);
        }
    }

    /**
     * Needs an existing product row for productName, for the same NullPointerException reason as
     * insertProduct2ServivcOwner.
     */
    public synchronized void updateCurrentVPNOwner(String productName) {
        Log.i(TAG_DB, ">>> updateCurrentOwnerOwner <<<");
        int id = getVersionInfoFromDb(productName).getId();
        Log.d(TAG_DB, "current host id : " + id);
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();

        if (db != null) {

            ContentValues values = new ContentValues();
            values.put("host_id", id);
            String whereClause = "host_id = " + id;
            // The null where clause sets host_id on every vpn_host row. An empty table stays
            // empty, because update adds no rows.
            db.update("vpn_host", values, null, null);
            db.close();
        }
    }


    /**
     * Changes only the version of rows whose product_id matches and leaves their enable string as
     * it was; when no row matches, nothing changes.
     */
    public synchronized void updatePkgVersion2DB(String productName, String version) {
        Log.i(TAG_DB, ">>> updatePkgVersion2DB <<<");
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();

        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("product_version", version);
            final String WHERE_CLAUSE = "product_id = ?";
            db.update("product", values, WHERE_CLAUSE, new String[] {String.valueOf(productName)});
            db.close();
        }
    }

    /**
     * Repoints vpn_host rows whose host_id equals oldId to newId; rows with other ids, and an
     * empty table, are left unchanged.
     */
    public synchronized void updateProduct2ServivcOwner(int oldId, int newId) {
        Log.i(TAG_DB, ">>> updateProduct2ServivcOwner old[" + oldId + "], new[" + newId + "]"
                + " <<<");
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("host_id", newId);
            db.update("vpn_host", values,
                    "host_id = " + oldId, null);
            db.close();
        }
    }

    /**
     * Rewrites the encoded enable flag and the version of rows with a matching product_id. The
     * flag is encoded with pkg, so it decodes only under that same name.
     */
    public synchronized void updateProductEnable2DB(String pkg, int isEnable, String targetVersion) {
        Log.i("VpnDB", ">>> updateProductEnable2DB isEnable" + "[" + isEnable + "] <<<");
        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("is_product_enable",
                        dbUtils.getEncryptStatusString(pkg, (isEnable == 1)));
                values.put("product_version", targetVersion);
                db.update("product", values, "product_id = ?",
                        new String[] {String.valueOf(pkg)});
                db.close();
            } finally {
                db.close();
            }
        }
    }

    /**
     * Keeps vpn_state at a single row: inserts on first use and updates afterwards. A null or
     * closed cursor in checkTableEmpty counts as empty and leads to an insert.
     */
    public synchronized void updateVPNConnectState(int isConn) {
        Log.i(TAG_DB, ">>> updateVPNConnectState <<<");
        if (checkTableEmpty("vpn_state")) {
            insertVPNState2DB(isConn);
        } else {
            updateVPNState2DB(isConn);
        }


    }

    /**
     * The null where clause sets every vpn_state row to isConn.
     */
    public synchronized void updateVPNState2DB(int isConn) {
        Log.i(TAG_DB, ">>> updateVPNState2DB <<<");

        SQLiteDatabase db = mVpnSqlHelper.getWritableDatabase();
        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("is_vpn_on", isConn);
                db.update("vpn_state", values, null, null);
                db.close();
            } finally {
                db.close();
            }
        }

    }

    /**
     * Version-only upsert: new products are inserted without an enable flag, and existing ones
     * keep their flag and only get the new version.
     */
    public synchronized void writeVersion2Db(String pkgName, String version) {
        Log.i(TAG_DB, ">>> writeVersion2Db <<<");
        boolean IsInSate =
                checkIsDataAlreadyInDBorNot("product", "product_id", pkgName);

        if (!IsInSate) {
            insertVPNInfo2DB(pkgName, version);
        } else {
            updatePkgVersion2DB(pkgName, version);
        }
    }

    /**
     * Plain holder returned by the read methods. As a non-static inner class, each instance keeps
     * a reference to the adapter that created it. _id is filled only by getVpnInfoById.
     */
    public class ProductInfo {
        public int _id;
        public String productName = null;
        public boolean isEnable = false;
        public String version = null;
    }

}
