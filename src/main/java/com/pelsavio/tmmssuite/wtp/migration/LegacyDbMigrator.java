/*
 * Moves rows from the old SQLite files BlackList.db, wrsException.db, pcException.db, wtp_url.db
 * and wtplog.db into the current list tables, the URL result store and the WtpProvider log, then
 * deletes each file. migrateAll checks which files exist and calls one migrate method per file.
 * Each migrate method opens its file, starts a transaction, reads every row through queryTable,
 * writes it to its destination, deletes the source row by _id, drops the table and commits. The
 * database is closed and its file deleted only after the transaction ends, so an exception
 * escaping a migration leaves that file on disk.
 */
package com.pelsavio.tmmssuite.wtp.migration;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.dao.PcBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.PcWhiteTable;
import com.pelsavio.tmmssuite.wtp.dao.UrlListTable;
import com.pelsavio.tmmssuite.wtp.dao.UrlResultStore;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpWhiteTable;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class LegacyDbMigrator {

	/**
	 * Set by the first getInstance call; it is public and not final, so other code can also read
	 * or replace it.
	 */
	public static LegacyDbMigrator instance = null;

	/**
	 * Used to open, locate and delete database files and to build the list tables; queryTable and
	 * databaseExists do nothing useful when it is null.
	 */
	private Context context = null;

	private LegacyDbMigrator(final Context ctx) {
		context = ctx;
	}

	/**
	 * Runs the query with no bound arguments and returns null when context is null or rawQuery
	 * throws SQLException, for example when the table does not exist, so every caller checks for
	 * null before reading.
	 */
	private Cursor queryTable(final SQLiteDatabase db, final String sql) {
		Cursor cursor = null;
		if (context != null) {
			try {
				cursor = db.rawQuery(sql, new String[0]);
			} catch (final SQLException e) {
				Logger.error("exception caught when rawQuery : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return cursor;
	}

	/**
	 * The context from the first call is kept; later calls return the same object and ignore their
	 * argument.
	 */
	public static LegacyDbMigrator getInstance(final Context ctx) {
		if (instance == null) {
			instance = new LegacyDbMigrator(ctx);
		}
		return instance;
	}

	/**
	 * Copies each row's url and name into dst and deletes that source row by _id right after its
	 * insert, then drops the table. It runs inside the caller's transaction, so a thrown exception
	 * rolls back the deletes and the drop. On an empty table moveToFirst fails and isAfterLast is
	 * already true, so the loop body never runs; on a null cursor only the drop runs.
	 */
	private void copyTable(final SQLiteDatabase db, final String tableName, final UrlListTable dst) {
		Cursor cursor = queryTable(db, "SELECT * FROM " + tableName);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				final String url = cursor.getString(cursor.getColumnIndex("url"));
				final String name = cursor.getString(cursor.getColumnIndex("name"));

				dst.insertEntry(url, name);

				db.execSQL(buildDeleteSql(tableName), new Object[] { rowId });
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			try {
				cursor.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}


	/**
	 * Category 0 copies exceptionList into WtpWhiteTable and any other value copies it into
	 * PcWhiteTable. If opening fails, openDatabase has already deleted the file, so this just
	 * returns.
	 */
	private void migrateExceptionDb(final String dbFileName, final int category/* 0 wtp, 1 pc */) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase(dbFileName);
		} catch (final SQLiteException e1) {
			return;
		}
		if (db != null) {
			db.beginTransaction();
			try {
				UrlListTable dst = null;
				if (category == 0) {
					dst = new WtpWhiteTable(context);
				} else {
					dst = new PcWhiteTable(context);
				}

				copyTable(db, "exceptionList", dst);

				// Without this mark, endTransaction rolls back the deletes and the drop.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Reached only when no exception escaped the transaction; the database is closed before
		// its file is deleted.
		closeDatabase(db);
		context.deleteDatabase(dbFileName);
	}

	/**
	 * Returns false when context is null, so migrateAll then migrates nothing.
	 */
	private boolean databaseExists(final String dbFileName) {
		if (context == null) {
			return false;
		}
		return context.getDatabasePath(dbFileName).exists();
	}

	/**
	 * Throws NullPointerException instead of returning null, so a caller that gets a return value
	 * always holds a client it must release.
	 */
	private static ContentProviderClient acquireProviderClient(final Context context) {
		final ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(
				WtpProvider.baseUri);
		if (cpc == null) {
			throw new NullPointerException("Can't instance client of WtpProvider");
		}
		return cpc;
	}
	
	
	/**
	 * Opens the given database; if that fails the file is deleted and the exception rethrown.
	 */
	private SQLiteDatabase openDatabase(final String dbName) throws SQLiteException {
		// The migrate methods run only after migrateAll has seen their file exist, so this opens
		// an existing file.
		try {
			final SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			return db;
			
		} catch (final SQLiteException e) {
			context.deleteDatabase(dbName);
			Logger.error("open database: BlackList.db error, delete it and return");
			throw e;
		}
	}	

	private void migrateUrlDb() {
		SQLiteDatabase db = null;
		try {
			db = openDatabase("wtp_url.db");
		} catch (final SQLiteException e1) {
			return;
		}
		if (db != null) {
			db.beginTransaction();
			try {

				final Cursor cursor = queryTable(db, "SELECT * FROM url");
				// One UrlResult is reused, and every field is overwritten for each row before
				// insertResult.
				final UrlResult record = new UrlResult();
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						record.type = cursor.getInt(cursor.getColumnIndex("type"));
						record.score = cursor.getInt(cursor.getColumnIndex("score"));
						record.risk = cursor.getInt(cursor.getColumnIndex("risk"));
						record.blockedType = cursor.getInt(cursor.getColumnIndex("blockedType"));
						// Only a stored 1 gives true; 0 or any other value gives false. The
						// wtpException column feeds the wrsException field.
						record.pcException = (cursor.getInt(cursor.getColumnIndex("pcException"))==1);
						record.wrsException = (cursor.getInt(cursor.getColumnIndex("wtpException"))==1);

						final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
						final String name = cursor.getString(cursor.getColumnIndex("name"));

						Logger.debug("addUrl: " + name);
						
						UrlResultStore.insertResult(context, name, record);

						db.execSQL(buildDeleteSql("url"), new Object[] { rowId });
						cursor.moveToNext();
					}
				}
				if (cursor != null) {
					try {
						cursor.close();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				db.execSQL("DROP TABLE IF EXISTS url");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		closeDatabase(db);
		context.deleteDatabase("wtp_url.db");
	}

	/**
	 * Example: buildDeleteSql("url") gives DELETE FROM url WHERE _id = ?, and execSQL binds the
	 * row id to the placeholder.
	 */
	private String buildDeleteSql(final String table) {
		return "DELETE FROM " + table + " WHERE _id = ?";
	}

	private void migrateLogDb() {

		SQLiteDatabase db = null;
		try {
			db = openDatabase("wtplog.db");
		} catch (final SQLiteException e1) {
			return;
		}
		if (db != null) {
			db.beginTransaction();
			try {
				// Log rows go through WtpProvider.wtpLogUri rather than into a local table.
				final Cursor cursor = queryTable(db, "SELECT * FROM TMWtpLog");
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

						final int type = cursor.getInt(cursor.getColumnIndex("Type"));
						final String url = cursor.getString(cursor.getColumnIndex("URL"));
						final String category = cursor.getString(cursor.getColumnIndex("Category"));
						final String level = cursor.getString(cursor.getColumnIndex("Level"));
						final long datecreated = cursor.getLong(cursor.getColumnIndex("DateCreated"));
						// A client is acquired for each row and released after its insert.
						final ContentProviderClient cpc = acquireProviderClient(context);
						if (cpc != null) {
							final ContentValues cv = new ContentValues();
							cv.put("Type", type);
							cv.put("URL", url);
							// The old text category is kept under Category_str, while Category is
							// set to -1.
							cv.put("Category_str", category);
							cv.put("Category", -1);
							cv.put("Level", level);
							cv.put("DateCreated", datecreated);
							try {
								cpc.insert(WtpProvider.wtpLogUri, cv);
							} catch (final RemoteException e) {
								e.printStackTrace();
							} finally {
								// Released in finally, so the client is freed even when insert
								// throws RemoteException.
								cpc.release();
							}
						}

						db.execSQL(buildDeleteSql("TMWtpLog"), new Object[] { rowId });
						cursor.moveToNext();
					}
				}
				if (cursor != null) {
					try {
						cursor.close();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				db.execSQL("DROP TABLE IF EXISTS TMWtpLog");

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		closeDatabase(db);
		context.deleteDatabase("wtplog.db");
	}

	private void migrateBlackListDb() {
		SQLiteDatabase db = null;

		try {
			db = openDatabase("BlackList.db");
		} catch (final SQLiteException e1) {
			return;
		}
		
		if (db != null) {
			db.beginTransaction();
			try {
				// Both tables are copied in one transaction, so the two moves commit together or
				// both roll back.
				copyTable(db, "pcBlackList", new PcBlackTable(context));

				copyTable(db, "wrsBlackList", new WtpBlackTable(context));

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		closeDatabase(db);
		context.deleteDatabase("BlackList.db");
	}

	// Moves the data of every legacy database file that still exists into the current stores and deletes the file.
	public void migrateAll() {

		// Each file is checked and migrated on its own, in this order; absent files are skipped.
		if (databaseExists("BlackList.db"))
			migrateBlackListDb();

		if (databaseExists("wrsException.db"))
			migrateExceptionDb("wrsException.db", 0);

		if (databaseExists("pcException.db"))
			migrateExceptionDb("pcException.db", 1);

		if (databaseExists("wtp_url.db"))
			migrateUrlDb();

		if (databaseExists("wtplog.db"))
			migrateLogDb();
	}

	/**
	 * Does nothing for null; the migrate methods call it after endTransaction.
	 */
	public void closeDatabase(final SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
