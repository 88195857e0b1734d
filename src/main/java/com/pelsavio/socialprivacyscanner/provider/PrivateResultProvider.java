/*
 * Stores private scan results for two social networks behind a content provider, using one SQLite
 * database with one table per network. onCreate must run before anything else. It fills the static
 * authority strings and base URIs, registers a list pattern and a single-row pattern for each
 * network in the shared matcher, and creates the database helper. query, update and delete map the
 * URI to a code and pick the table from it. For row URIs they take the id from the third path
 * segment and combine it with any caller selection. Writes notify observers of the URI, and
 * cursors returned by query register on that URI.
 */
package com.pelsavio.socialprivacyscanner.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelsavio.socialprivacyscanner.provider.PrivateResultMetaData.PrivateTable;

import java.util.HashMap;

public class PrivateResultProvider extends ContentProvider {
	/**
	 * These are the matcher codes. An unmatched URI yields UriMatcher.NO_MATCH, which reaches the
	 * default branch of each switch and throws.
	 */
	private static final int FACEBOOK_PRIVATE_TYPE_LIST = 1;
	private static final int FACEBOOK_PRIVATE_TYPE_ONE = 2;
	private static final int TWITTER_PRIVATE_TYPE_LIST = 3;
	private static final int TWITTER_PRIVATE_TYPE_ONE = 4;

	/**
	 * Both authority strings start empty and are set to the metadata authority in onCreate; the
	 * matcher patterns are keyed on them.
	 */
	public static String FACEBOOK_PRIVATE = "";

	public static String TWITTER_PRIVATE = "";

	/**
	 * The base URIs stay null until onCreate builds them; insert appends "private" and the row id
	 * to them.
	 */
	public static Uri FACEBOOK_URI;

	public static Uri TWITTER_URI;
	
	/**
	 * The matcher is static, so all instances share it; its patterns are added only in onCreate.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final HashMap<String, String> sPrivateProjectionMap;
	
	static {
		// The projection map lists each allowed column mapped to itself. A null projection selects
		// both columns, and SQLiteQueryBuilder rejects a requested column that is not in the map.
		sPrivateProjectionMap = new HashMap<String, String>();
		sPrivateProjectionMap.put(PrivateTable.ID, PrivateTable.ID);
		sPrivateProjectionMap.put(PrivateTable.CONTENT, PrivateTable.CONTENT);
	}

	/**
	 * The helper is created in onCreate; the database file is opened on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private PrivateDBHelper mDbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {
		case FACEBOOK_PRIVATE_TYPE_LIST:
			count = db.delete(PrivateTable.FACEBOOK_TABLE_NAME, selection, selectionArgs);
			break;
		case FACEBOOK_PRIVATE_TYPE_ONE:
			// The path segments are [facebook, private, 7], so index 2 is the id. The "#" pattern
			// admits only digits, so the id is concatenated into the SQL as a number.
			String facebookSafeId = uri.getPathSegments().get(2);
			count = db.delete(PrivateTable.FACEBOOK_TABLE_NAME, PrivateTable.ID + " = " + facebookSafeId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		case TWITTER_PRIVATE_TYPE_LIST:
			count = db.delete(PrivateTable.TWITTER_TABLE_NAME, selection, selectionArgs);
			break;
		case TWITTER_PRIVATE_TYPE_ONE:
			String twitterSafeId = uri.getPathSegments().get(2);
			count = db.delete(PrivateTable.TWITTER_TABLE_NAME, PrivateTable.ID + " = " + twitterSafeId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified with the request URI after any matched delete, even when no row
		// was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		// List URIs return the "dir" MIME types and row URIs the "item" types; an unmatched URI
		// throws rather than returning null.
		switch (sUriMatcher.match(uri)) {
		case FACEBOOK_PRIVATE_TYPE_LIST:
			type = PrivateResultMetaData.CONTENT_TYPE_FACEBOOK_ARTICLES_LIST;
			break;
		case FACEBOOK_PRIVATE_TYPE_ONE:
			type = PrivateResultMetaData.CONTENT_TYPE_FACEBOOK_ARTICLE_ONE;
			break;
		case TWITTER_PRIVATE_TYPE_LIST:
			type = PrivateResultMetaData.CONTENT_TYPE_TWITTER_ARTICLES_LIST;
			break;
		case TWITTER_PRIVATE_TYPE_ONE:
			type = PrivateResultMetaData.CONTENT_TYPE_TWITTER_ARTICLE_ONE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int type = sUriMatcher.match(uri);
		// Only list URIs are accepted, because AUTOINCREMENT assigns the row id; a row URI throws
		// here.
		if (type != FACEBOOK_PRIVATE_TYPE_LIST && type != TWITTER_PRIVATE_TYPE_LIST) {
			throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
		}

		long rowId = 0;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		if (type == FACEBOOK_PRIVATE_TYPE_LIST) {
			// SQLiteDatabase.insert returns -1 on failure, for example when values lacks the NOT
			// NULL content column. That case fails the rowId > 0 test and reaches the throw at the
			// end.
			rowId = db.insert(PrivateTable.FACEBOOK_TABLE_NAME, null, values);
			if (rowId > 0) {
				// The returned URI has path "/facebook/private/<id>", matching the row pattern.
				Uri facebookRowUri = ContentUris.withAppendedId(Uri.withAppendedPath(FACEBOOK_URI, "private"), rowId);
				getContext().getContentResolver().notifyChange(facebookRowUri, null);
				return facebookRowUri;
			}
		} else {
			rowId = db.insert(PrivateTable.TWITTER_TABLE_NAME, null, values);
			if (rowId > 0) {
				Uri twitterRowUri = ContentUris.withAppendedId(Uri.withAppendedPath(TWITTER_URI, "private"), rowId);
				getContext().getContentResolver().notifyChange(twitterRowUri, null);
				return twitterRowUri;
			}
		}
		
		throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
	}

	@Override
	public boolean onCreate() {
		// Both networks use the same authority; their patterns differ only by the first path
		// segment.
		FACEBOOK_PRIVATE = PrivateResultMetaData.PRIVATE;
		FACEBOOK_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + FACEBOOK_PRIVATE + "/facebook");
		TWITTER_PRIVATE = PrivateResultMetaData.PRIVATE;
		TWITTER_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + TWITTER_PRIVATE + "/twitter");
		// "#" matches a segment of digits only. So ".../facebook/private/abc" matches no pattern,
		// and every method rejects it.
		sUriMatcher.addURI(FACEBOOK_PRIVATE, "facebook/private", FACEBOOK_PRIVATE_TYPE_LIST);
		sUriMatcher.addURI(FACEBOOK_PRIVATE, "facebook/private/#", FACEBOOK_PRIVATE_TYPE_ONE);
		sUriMatcher.addURI(TWITTER_PRIVATE, "twitter/private", TWITTER_PRIVATE_TYPE_LIST);
		sUriMatcher.addURI(TWITTER_PRIVATE, "twitter/private/#", TWITTER_PRIVATE_TYPE_ONE);
		
		mDbHelper = new PrivateDBHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case FACEBOOK_PRIVATE_TYPE_LIST:
			queryBuilder.setTables(PrivateTable.FACEBOOK_TABLE_NAME);
			queryBuilder.setProjectionMap(sPrivateProjectionMap);
			break;
		case FACEBOOK_PRIVATE_TYPE_ONE:
			queryBuilder.setTables(PrivateTable.FACEBOOK_TABLE_NAME);
			queryBuilder.setProjectionMap(sPrivateProjectionMap);
			// appendWhere restricts the query to the row id; the caller's selection is ANDed with
			// it by the builder.
			queryBuilder.appendWhere(PrivateTable.ID + " = " + uri.getPathSegments().get(2));
			break;
		case TWITTER_PRIVATE_TYPE_LIST:
			queryBuilder.setTables(PrivateTable.TWITTER_TABLE_NAME);
			queryBuilder.setProjectionMap(sPrivateProjectionMap);
			break;
		case TWITTER_PRIVATE_TYPE_ONE:
			queryBuilder.setTables(PrivateTable.TWITTER_TABLE_NAME);
			queryBuilder.setProjectionMap(sPrivateProjectionMap);
			queryBuilder.appendWhere(PrivateTable.ID + " = " + uri.getPathSegments().get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
		// The cursor watches the request URI. Because Cursor.setNotificationUri registers for
		// descendants, a cursor on a list URI also hears changes notified for its row URIs.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {
		case FACEBOOK_PRIVATE_TYPE_LIST:
			count = db.update(PrivateTable.FACEBOOK_TABLE_NAME, values, selection, selectionArgs);
			break;
		case FACEBOOK_PRIVATE_TYPE_ONE:
			String articleId = uri.getPathSegments().get(2);
			count = db.update(PrivateTable.FACEBOOK_TABLE_NAME, values, PrivateTable.ID + " = " + articleId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;
		case TWITTER_PRIVATE_TYPE_LIST:
			count = db.update(PrivateTable.TWITTER_TABLE_NAME, values, selection, selectionArgs);
			break;
		case TWITTER_PRIVATE_TYPE_ONE:
			// This reuses the local articleId declared in the Facebook case, since both cases
			// share the switch block's scope.
			articleId = uri.getPathSegments().get(2);
			count = db.update(PrivateTable.TWITTER_TABLE_NAME, values, PrivateTable.ID + " = " + articleId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;	
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Creates the schema on first open and rebuilds it when the version changes. Both tables have
	 * an AUTOINCREMENT integer _id and non-null text content.
	 */
	private static class PrivateDBHelper extends SQLiteOpenHelper {
		// Create table
		private static final String FACEBOOK_SQL_QUERY_CREATE = "CREATE TABLE " + PrivateTable.FACEBOOK_TABLE_NAME + " ("
				+ PrivateTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PrivateTable.CONTENT + " TEXT NOT NULL);";

		private static final String FACEBOOK_SQL_QUERY_DROP = "DROP TABLE IF EXISTS " + PrivateTable.FACEBOOK_TABLE_NAME + ";";

		// Create table
		private static final String TWITTER_SQL_QUERY_CREATE = "CREATE TABLE " + PrivateTable.TWITTER_TABLE_NAME + " ("
				+ PrivateTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PrivateTable.CONTENT + " TEXT NOT NULL);";

		private static final String TWITTER_SQL_QUERY_DROP = "DROP TABLE IF EXISTS " + PrivateTable.TWITTER_TABLE_NAME + ";";
		
		public PrivateDBHelper(Context context) {
			// Raising DATABSE_VERSION makes SQLiteOpenHelper call onUpgrade, which drops both
			// tables and loses all stored results.
			super(context, PrivateResultMetaData.DATABASE_NAME, null, PrivateResultMetaData.DATABSE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(FACEBOOK_SQL_QUERY_CREATE);
			db.execSQL(TWITTER_SQL_QUERY_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The tables are dropped before onCreate recreates them, because CREATE TABLE would
			// fail on an existing table.
			db.execSQL(FACEBOOK_SQL_QUERY_DROP);
			db.execSQL(TWITTER_SQL_QUERY_DROP);
			onCreate(db);
		}
	}
}
