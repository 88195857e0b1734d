/*
 * Copies scan history from the antivirus summary database and web logs from the WTP database into
 * the usage counter stores, each in one transaction. Virus and privacy rows are also written to
 * AppPrefs for the first row the cursor returns. isLegacyVersion is a separate helper that treats
 * versions with major number 5 or lower as legacy.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.antimalware.db.ScanSummaryDb;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;

/**
 * Class that handles data migration from antivirus db and wtp db.
 */
public class ScanRecordMigrator {

    /**
     * Runs virus, then privacy, then WTP; each step returns quietly when its source or target is
     * unavailable.
     */
    public static void migrateAll(Context context) {
        // Antivirus: type 1 is virus scan records, type 2 is privacy scan records
        migrateTable(context, 1);
        migrateTable(context, 2);
        // WTP
        migrateWtpRecords(context);
    }

    private static void migrateTable(Context context, int type) {
        // Marks the first row from the cursor so only that row feeds reportStats.
        boolean first = true;
        ScanSummaryDb dao = ScanSummaryDb.getInstance(context);
        if (dao == null) {
            return;
        }
        Cursor c = dao.queryLastYearByRiskType(type);
        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            ScanRecordStore earliestUsageDate = null;
            // Any type other than 1 or 2 has no store, so the cursor is closed and nothing is
            // written.
            if (type == 1) {
                earliestUsageDate = ReminderScheduler.getWindowStartSeconds();
            } else if (type == 2) {
                earliestUsageDate = ScanPrivacyConsumer.getWindowStartSeconds();
            }
            if (earliestUsageDate == null) {
                c.close();
                return;
            }
            SQLiteDatabase db = earliestUsageDate.getWritableDatabase();
            if (db == null) {
                c.close();
                return;
            }
            // All inserts commit together; an exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row, though AppPrefs already written by reportStats
            // stay.
            db.beginTransaction();
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int scannedFileNum =
                            c.getInt(c.getColumnIndex("ScannedFileNum"));
                    int riskFileNum =
                            c.getInt(c.getColumnIndex("RiskFileNum"));
                    long scanTime = c.getLong(c.getColumnIndex("ScanTime"));
                    earliestUsageDate.insertRecordInto(db, scanTime, scannedFileNum, riskFileNum,
                            0, 0);
                    if (first) {
                        reportStats(context, type, scannedFileNum, riskFileNum, scanTime);
                        first = false;
                    }
                    c.moveToNext();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                // Closed in finally so the cursor is released on both success and failure.
                c.close();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Writes the scan count, risk count and time into the AppPrefs keys for the given type; other
     * types change nothing.
     */
    private static void reportStats(Context context, int type, int scannedFileNum,
                                    int riskFileNum, long scanTime) {
        AppPrefs.init(context);
        if (type == 1) {
            AppPrefs.setMalwareCnt(String.valueOf(riskFileNum));
            AppPrefs.setLastThreatScanNum(scannedFileNum);
            AppPrefs.setLastThreatScanTime(scanTime);
        } else if (type == 2) {
            AppPrefs.setPrivacyCnt(String.valueOf(riskFileNum));
            AppPrefs.setLastPrivacyScanNum(scannedFileNum);
            AppPrefs.setLastPrivacyScanTime(scanTime);
        }
    }

    /**
     * Returns true when the major number is 5 or less: "5.2.1" gives true, "6.0" gives false, and
     * null or an empty first part such as ".5" gives false. A non-numeric major part throws
     * NumberFormatException.
     */
    public static boolean isLegacyVersion(String version) {
        boolean legacyVersion = false;
        if (version != null) {
            String[] digits = version.split("\\.");
            if (digits != null) {
                if (!TextUtils.isEmpty(digits[0])) {
                    if (Integer.parseInt(digits[0]) <= 5) {
                        legacyVersion = true;
                    }
                }
            }
        }
        return legacyVersion;
    }

    private static void migrateWtpRecords(Context context) {
        // Log type 0 is the only set migrated; each row becomes one record.
        Cursor c = WtpDbHelper.getLogsByType(context, 0);

        if (c == null) {
            return;
        }
        if (c.getCount() > 0) {
            SafeSurfHistory wtpBlockHistory = SafeSurfHistory.getWindowStartSeconds();
            if (wtpBlockHistory == null) {
                c.close();
                return;
            }
            SQLiteDatabase db = wtpBlockHistory.getWritableDatabase();
            if (db == null) {
                c.close();
                return;
            }
            db.beginTransaction();
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long scanTime = c.getLong(c.getColumnIndex("DateCreated"));
                    // Every log row is inserted with the fixed counts 0 and 1 after its creation
                    // time; no AppPrefs are set for WTP.
                    wtpBlockHistory.insertRecordInto(db, scanTime, 0, 1, 0, 0);
                    c.moveToNext();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                c.close();
            }
        } else {
            if (c != null) {
                c.close();
            }
        }
    }
}
