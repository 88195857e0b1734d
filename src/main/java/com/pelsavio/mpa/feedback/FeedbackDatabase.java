/*
 * Persists one row per cached feedback file in a single SQLite table keyed by the request token,
 * using the shared DatabaseHelper for connections. FeedbackWorker inserts a row after writing a
 * cache file and looks rows up by file name when evicting old files. Rows are read back as
 * FeedbackData objects, with the type column converted from its ordinal. DatabaseSchema supplies
 * the table definition through the helper's migration hook.
 */
package com.pelsavio.mpa.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.mpa.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDatabase {
	private final DatabaseHelper dbHelper;

	FeedbackDatabase(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public long countRecords() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*) from " + DatabaseSchema.TABLE_NAME + ";";
		// compileStatement with simpleQueryForLong returns the single count value without opening
		// a cursor.
		return db.compileStatement(sql).simpleQueryForLong();
	}

	public void insertRecord(FeedbackData data) {
		// Only four columns are written; retry_num is left out, so each new row takes the column
		// default of 2.
		ContentValues values = new ContentValues(4);
		values.put(DatabaseSchema.TOKEN, data.getToken());
		values.put(DatabaseSchema.FILE_NAME, data.getFileName());
		values.put(DatabaseSchema.TYPE, data.getType());
		values.put(DatabaseSchema.EXTRA, data.getExtra());

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insert reports failure through its return value, which is ignored, so a duplicate token
		// (the primary key) leaves the existing row in place without an exception.
		db.insert(DatabaseSchema.TABLE_NAME, null, values);
	}

	public void deleteRecord(String token) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting an unknown token removes nothing and raises no error.
		db.delete(DatabaseSchema.TABLE_NAME,
				DatabaseSchema.TOKEN + "=?",
				new String[] { token });
	}

	public void updateRetryNum(String token, int retryNum) {
		ContentValues values = new ContentValues(1);
		values.put(DatabaseSchema.RETRY_NUM, retryNum);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(DatabaseSchema.TABLE_NAME, values,
				DatabaseSchema.TOKEN + "=?",
				new String[] { token });
	}

	/**
	 * Returns every row in no defined order; an empty table or a null cursor gives an empty list
	 * rather than null.
	 */
	public List<FeedbackData> queryAll() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseSchema.TABLE_NAME,
				new String[] { DatabaseSchema.TOKEN, DatabaseSchema.FILE_NAME,
							   DatabaseSchema.RETRY_NUM, DatabaseSchema.TYPE, DatabaseSchema.EXTRA }, null, null, null, null, null);
		List<FeedbackData> result = new ArrayList<FeedbackData>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int tokenCol = cursor.getColumnIndex(DatabaseSchema.TOKEN);
			int fileNameCol = cursor.getColumnIndex(DatabaseSchema.FILE_NAME);
			int retryNumCol = cursor.getColumnIndex(DatabaseSchema.RETRY_NUM);
			int typeCol = cursor.getColumnIndex(FeedbackDatabase.DatabaseSchema.TYPE);
			int extraCol = cursor.getColumnIndex(FeedbackDatabase.DatabaseSchema.EXTRA);
			while (!cursor.isAfterLast()) {
				String token = cursor.getString(tokenCol);
				String fileName = cursor.getString(fileNameCol);
				int retryNum = cursor.getInt(retryNumCol);
				int type = cursor.getInt(typeCol);
				String extra = cursor.getString(extraCol);

				result.add(new FeedbackData(token, fileName, retryNum, type, extra));

				cursor.moveToNext();
			}

			cursor.close();
		}
		return result;
	}


	/**
	 * True when at least one row has this file name; the schema does not make file names unique,
	 * so more than one may match.
	 */
	public boolean existsByFileName(String fileName) {
		boolean exist = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseSchema.TABLE_NAME,
				new String[] { DatabaseSchema.TOKEN },
		        DatabaseSchema.FILE_NAME + "=?",
		        new String[] { fileName },
		        null, null, null);
		if (cursor != null) {
			exist = cursor.getCount() > 0;
			cursor.close();
		}
		return exist;
	}

	/**
	 * Reads only the first matching row and reuses the passed file name in the result instead of
	 * reading it back; returns null when nothing matches.
	 */
	public FeedbackData findByFileName(String fileName) {
		FeedbackData data = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DatabaseSchema.TABLE_NAME,
				new String[] { DatabaseSchema.TOKEN, DatabaseSchema.RETRY_NUM, DatabaseSchema.TYPE, DatabaseSchema.EXTRA },
				DatabaseSchema.FILE_NAME + "=?",
				new String[] { fileName },
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int tokenCol = cursor.getColumnIndex(DatabaseSchema.TOKEN);
			int retryNumCol = cursor.getColumnIndex(DatabaseSchema.RETRY_NUM);
			int typeCol = cursor.getColumnIndex(FeedbackDatabase.DatabaseSchema.TYPE);
			int extraCol = cursor.getColumnIndex(FeedbackDatabase.DatabaseSchema.EXTRA);
			String token = cursor.getString(tokenCol);
			int retryNum = cursor.getInt(retryNumCol);
			int type = cursor.getInt(typeCol);
			String extra = cursor.getString(extraCol);
			cursor.close();

			data = new FeedbackData(token, fileName, retryNum, type, extra);
		}
		return data;
	}

	public static class DatabaseSchema implements DatabaseHelper.Migration {
		private static final String TABLE_NAME = "FeebackData";
		private static final String TOKEN = "token";
		private static final String FILE_NAME = "file_name";
		private static final String RETRY_NUM = "retry_num";
		private static final String TYPE = "type";
		private static final String EXTRA = "extra";

		@Override
		public void create(SQLiteDatabase db) {
			// The 10 is only the builder's starting capacity; it grows as the statement is
			// appended.
			StringBuilder sql = new StringBuilder(10);
			// Token is the primary key, file_name and type must be present, extra may be null; IF
			// NOT EXISTS makes repeated create calls harmless.
			sql.append("CREATE TABLE IF NOT EXISTS ")
					.append(TABLE_NAME)
					.append("(")
					.append(TOKEN).append(" TEXT NOT NULL PRIMARY KEY, ")
					.append(FILE_NAME).append(" TEXT NOT NULL, ")
					.append(RETRY_NUM).append(" INTEGER DEFAULT 2, ")
					.append(TYPE).append(" INTEGER NOT NULL, ")
					.append(EXTRA).append(" TEXT" + " );");
			db.execSQL(sql.toString());
		}

		/**
		 * No migration steps exist, so a version change leaves the table as it is.
		 */
		@Override
		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
