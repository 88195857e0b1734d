/*
 * Implements a ContentProvider whose whole configuration lives in a DataMap, which a subclass
 * fills in setup() before the database helper is built. Each CRUD call first maps the Uri through
 * the table matcher. A hit runs the plain SQLite operation on that table, and a miss looks up an
 * Action by the index from a per-operation matcher. Actions receive their arguments and return
 * their result through the same DataMap under the param and return keys; the provider sets these
 * before perform and drops them afterwards. Every public operation is synchronized, so these
 * temporary entries from different calls do not overlap.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;

import java.util.HashMap;
import java.util.MissingResourceException;

public class SqliteProvider extends ContentProvider {

	/**
	 * Configuration keys that a subclass sets through put during setup; onCreate and the database
	 * helper read them.
	 */
	public static Key<String> dbPathKey = new Key<String>("KeyDbPath");
	public static Key<UriMatcher> tableMatcherKey = new Key<UriMatcher>("KeyTableMatcher");
	public static Key<String[]> creationSqlsKey = new Key<String[]>("KeyCreationSqls");
	public static Key<String[]> tableNamesKey = new Key<String[]>("KeyTableNames");
	public static Key<Integer> dbModeKey = new Key<Integer>("KeyDbMode", 0);
	public static Key<Integer> versionKey = new Key<Integer>("KeyVersion");
	public static Key<SQLiteDatabase.CursorFactory> cursorFactoryKey = new Key<SQLiteDatabase.CursorFactory>("KeyCursorFactory");
	public static Key<Uri> uriKey = new Key<Uri>("KeyUri");
	public static Key<UriMatcher> typeMatcherKey = new Key<UriMatcher>("KeyTypeMatcher");
	public static Key<String[]> typeArrayKey = new Key<String[]>("KeyTypeArray");
	/**
	 * Set by onCreate so that actions can reach matchTable, tableName and the open helper.
	 */
	public static Key<SqliteProvider> providerKey = new Key<SqliteProvider>("KeyProvider");
	public static Key<SQLiteOpenHelper> tableHelperKey = new Key<SQLiteOpenHelper>("KeyTableHelper");
	/**
	 * These three entries are present only while an upgrade action runs.
	 */
	public static Key<SQLiteDatabase> databaseKey = new Key<SQLiteDatabase>("KeyDatabase");
	public static Key<Integer> oldVersionKey = new Key<Integer>("KeyOldVersion");
	public static Key<Integer> newVersionKey = new Key<Integer>("KeyNewVersion");
	public static Key<Action> upgradeActionKey = new Key<Action>("KeyUpgradeAction");
	/**
	 * Each operation matcher returns an index into the Action array for the same operation, e.g. a
	 * Uri matched as 2 runs actions[2].
	 */
	public static Key<UriMatcher> deleteMatcherKey = new Key<UriMatcher>("KeyDeleteUriMacher");
	public static Key<Action[]> deleteActionsKey = new Key<Action[]>("KeyDeleteActions");
	public static Key<UriMatcher> updateMatcherKey = new Key<UriMatcher>("KeyUpdateUriMatcher");
	public static Key<Action[]> updateActionsKey = new Key<Action[]>("KeyUpdateActions");
	public static Key<UriMatcher> insertMatcherKey = new Key<UriMatcher>("KeyInsertUriMatcher");
	public static Key<Action[]> insertActionsKey = new Key<Action[]>("KeyInsertActions");
	public static Key<UriMatcher> queryMatcherKey = new Key<UriMatcher>("KeyQueryUriMatcher");
	public static Key<Action[]> queryActionsKey = new Key<Action[]>("KeyQueryActions");
	/**
	 * Per-call argument slots; which key holds which argument differs by operation, as set in
	 * delete, insert, query and update.
	 */
	public static Key<Uri> paramUriKey = new Key<Uri>("KeyParamUri");
	public static Key<ContentValues> paramValuesKey = new Key<ContentValues>("KeyParamContentValues");
	public static Key<String> paramStringKey = new Key<String>("KeyParamString");
	public static Key<String> paramString2Key = new Key<String>("KeyParamString2");
	public static Key<String> paramString3Key = new Key<String>("KeyParamString3");
	public static Key<String[]> paramStringArrayKey = new Key<String[]>("KeyParamStringArray");
	public static Key<String[]> paramStringArray2Key = new Key<String[]>("KeyParamStringArray2");
	/**
	 * Result slots that an action fills and the provider reads back after perform.
	 */
	public static Key<Integer> returnIntegerKey = new Key<Integer>("KeyReturnInteger");
	public static Key<Cursor> returnCursorKey = new Key<Cursor>("KeyReturnCursor");
	public static Key<Uri> returnUriKey = new Key<Uri>("KeyReturnUri");

	private SQLiteOpenHelper helper;
	private DataMap dataMap;
	private Uri uri;

	/**
	 * Returns null when no matcher is configured for the operation, the Uri does not match, or the
	 * index has no non-null action; the caller then returns its empty result.
	 */
	private Action findAction(Uri uri, Key<UriMatcher> matcherKey, Key<Action[]> actionsKey) {
		UriMatcher matcher;
		matcher = dataMap.get(matcherKey);
		if (matcher != null) {
			int index = matcher.match(uri);
			if (index >= 0) {
				Action[] actions = dataMap.get(actionsKey);
				if (actions != null && actions.length > index) {
					Action act = actions[index];
					if (act != null)
						return act;
				}
			}
		}
		return null;
	}

	/**
	 * tableMatcherKey must be set. UriMatcher returns -1 for an unknown Uri, and tableName turns
	 * that into null.
	 */
	public int matchTable(Uri uri) {
		UriMatcher matcher = dataMap.get(tableMatcherKey);
		return matcher.match(uri);
	}

	/**
	 * With names {notes, tags}, index 1 gives tags, while 2 or -1 gives null, the signal for
	 * callers to fall back to an action.
	 */
	public String tableName(int index) {
		if (index >= 0) {
			String[] tableNames = dataMap.get(tableNamesKey);
			if (index < tableNames.length) {
				return tableNames[index];
			}
		}
		return null;
	}

	/**
	 * Hook for subclasses to fill the DataMap through put; it runs before dbPathKey and versionKey
	 * are read.
	 */
	protected void setup() {

	}

	public <T> void put(Key<T> key, T item) {
		this.dataMap.set(key, item);
	}

	/**
	 * Called once at the start of onCreate; a subclass may override it to supply its own map.
	 */
	protected DataMap createDataMap() {
		return new DataMap(new HashMap<String, Object>());
	}

	/**
	 * Opens the configured database and takes the creation SQL and the upgrade action from the
	 * DataMap.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs each creation statement in array order.
			String[] sqls = dataMap.get(creationSqlsKey);
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Without an upgrade action, a raised version makes the first database open fail with
			// this exception.
			Action action = dataMap.get(upgradeActionKey);
			if (action == null) {
				String dbPath = dataMap.get(dbPathKey);
				throw new UnsupportedOperationException("Upgrade database " + dbPath + " is unsupported");
			}
			// The database and both versions are visible to the action only while it runs.
			dataMap.set(databaseKey, db);
			dataMap.set(oldVersionKey, oldVersion);
			dataMap.set(newVersionKey, newVersion);
			action.setData(dataMap);
			action.perform();
			action.clearData();
			dataMap.del(databaseKey);
			dataMap.del(oldVersionKey);
			dataMap.del(newVersionKey);
		}

	}

	/**
	 * A Uri that names a table deletes with the caller's where clause. Otherwise the matched
	 * delete action gets the database, Uri, where and whereArgs and reports a row count under
	 * returnIntegerKey.
	 */
	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		int c = 0;
		String tableName = tableName(matchTable(uri));
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableName != null) {
			// If table name is not null, do the default behavior
			c = db.delete(tableName, where, whereArgs);
		} else {
			Action act = findAction(uri, deleteMatcherKey, deleteActionsKey);
			if (act != null) {
				// Perform the operation
				dataMap.set(databaseKey, db);
				dataMap.set(paramUriKey, uri);
				dataMap.set(paramStringKey, where);
				dataMap.set(paramStringArrayKey, whereArgs);
				act.setData(dataMap);
				act.perform();
				act.clearData();
				// An action that returned without storing a count is treated as having deleted
				// nothing.
				Integer count = dataMap.get(returnIntegerKey);
				c = count != null ? count : 0;
				// Dropping the slots keeps a stale count from carrying into the next delete or
				// update.
				dataMap.del(databaseKey);
				dataMap.del(paramUriKey);
				dataMap.del(paramStringKey);
				dataMap.del(paramStringArrayKey);
				dataMap.del(returnIntegerKey);
			}
		}
		return c;
	}

	/**
	 * Unlike the other operations, an unmatched or unmapped Uri throws here instead of returning
	 * an empty result; typeMatcherKey must be set.
	 */
	@Override
	public synchronized String getType(Uri uri) {
		int index = dataMap.get(typeMatcherKey).match(uri);
		if (index >= 0) {
			String[] types = dataMap.get(typeArrayKey);
			if (types != null && types.length > index)
				return types[index];
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * For a table Uri, the new row id is appended to the request Uri, e.g. a Uri ending in notes
	 * with row id 7 becomes notes/7.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		String tableName = tableName(matchTable(uri));
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableName != null) {
			long id = db.insert(tableName, null, values);
			// insert returns -1 on failure, in which case null is returned.
			ret = id >= 0 ? Uri.withAppendedPath(uri, String.valueOf(id)) : null;
		} else {
			Action act = findAction(uri, insertMatcherKey, insertActionsKey);
			if (act != null) {
				dataMap.set(databaseKey, db);
				dataMap.set(paramUriKey, uri);
				dataMap.set(paramValuesKey, values);
				act.setData(dataMap);
				act.perform();
				act.clearData();
				// The action reports its result Uri under returnUriKey; if it stores none, null is
				// returned.
				ret = dataMap.get(returnUriKey);
				dataMap.del(databaseKey);
				dataMap.del(paramUriKey);
				dataMap.del(paramValuesKey);
				dataMap.del(returnUriKey);
			}
		}
		return ret;
	}

	/**
	 * Order matters: the map must exist before setup fills it, and setup must run before the path
	 * and version are read.
	 */
	@Override
	public synchronized boolean onCreate() {
		dataMap = createDataMap();
		setup();
		Context context = this.getContext();
		String path = dataMap.get(dbPathKey);
		// A missing or empty path stops provider creation here, not at first database use.
		if (path == null || path.length() == 0)
			throw new MissingResourceException("Found empty resource", this.getClass().getSimpleName(), dbPathKey.toString());
		SQLiteDatabase.CursorFactory factory = dataMap.get(cursorFactoryKey);
		// versionKey must be set, because the Integer is unboxed.
		int version = dataMap.get(versionKey);
		// SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call.
		helper = new DatabaseHelper(context, path, factory, version);
		// Published so that actions such as QueryAction can open the database themselves.
		dataMap.set(tableHelperKey, helper);
		dataMap.set(providerKey, this);
		uri = dataMap.get(uriKey);
		return true;
	}

	/**
	 * Table Uris are queried with the caller's arguments and no grouping. Action Uris get the
	 * projection, selection, selection args and sort order under paramStringArrayKey,
	 * paramStringKey, paramStringArray2Key and paramString2Key.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionAull, String sortOrder) {
		Cursor cursor = null;
		String tableName = tableName(matchTable(uri));
		SQLiteDatabase db = helper.getReadableDatabase();
		if (tableName != null) {
			cursor = db.query(tableName, projection, selection, selectionAull, null, null, sortOrder);
		} else {
			Action act = findAction(uri, queryMatcherKey, queryActionsKey);
			if (act != null) {
				// Do the real operation
				dataMap.set(databaseKey, db);
				dataMap.set(paramUriKey, uri);
				dataMap.set(paramStringArrayKey, projection);
				dataMap.set(paramStringKey, selection);
				dataMap.set(paramStringArray2Key, selectionAull);
				dataMap.set(paramString2Key, sortOrder);
				act.setData(dataMap);
				act.perform();
				act.clearData();
				// The cursor goes back to the caller still open; only its map entry is dropped.
				cursor = dataMap.get(returnCursorKey);
				dataMap.del(databaseKey);
				dataMap.del(paramUriKey);
				dataMap.del(paramStringArrayKey);
				dataMap.del(paramStringKey);
				dataMap.del(paramStringArray2Key);
				dataMap.del(paramString2Key);
				dataMap.del(returnCursorKey);
			}
		}
		return cursor;
	}

	/**
	 * Splits table Uris from action Uris in the same way as delete, with the new values passed
	 * under paramValuesKey and the count read from returnIntegerKey.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int ret = 0;
		String tableName = tableName(matchTable(uri));
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableName != null) {
			ret = db.update(tableName, values, selection, selectionArgs);
		} else {
			Action act = findAction(uri, updateMatcherKey, updateActionsKey);
			if (act != null) {
				dataMap.set(databaseKey, db);
				dataMap.set(paramUriKey, uri);
				dataMap.set(paramValuesKey, values);
				dataMap.set(paramStringKey, selection);
				dataMap.set(paramStringArrayKey, selectionArgs);
				act.setData(dataMap);
				act.perform();
				act.clearData();
				// An action that returned without storing a count is treated as having updated
				// nothing.
				Integer count = dataMap.get(returnIntegerKey);
				ret = count != null ? count : 0;
				// Each entry set above, plus the action's count, is dropped so that the next call
				// starts from configuration only.
				dataMap.del(databaseKey);
				dataMap.del(paramUriKey);
				dataMap.del(paramValuesKey);
				dataMap.del(paramStringKey);
				dataMap.del(paramStringArrayKey);
				dataMap.del(returnIntegerKey);
			}
		}
		return ret;
	}
}
