/*
 * Configures a SQLite-backed content provider for two tables, a check history and a list of
 * approved apps. It does this by storing a database file name, base URI, URI matchers, schema
 * version, creation SQL and table names under SqliteProvider keys during setup. Each nested class
 * gives a table's content URI and its column names in schema order, without _id.
 */
package com.pelsavio.billingsecurity.common;

import android.content.UriMatcher;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;

public class PayGuardProvider extends SqliteProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://" + ActionRunner.name + ".provider.payguard");

	public static class HistoryTable {
		public static final Uri CONTENT_URI = PayGuardProvider.CONTENT_URI.buildUpon().appendPath("payguardhistory")
				.build();

		public static final String[] COLUMNS = { "AppName", "WifiStatus", "DeviceStatus", "AppStatus", "OverlayType", "CheckDate" };
	}


	public static class ApprovedAppTable {
		public static final Uri CONTENT_URI = PayGuardProvider.CONTENT_URI.buildUpon().appendPath("payguardapprovedapp")
				.build();

		public static final String[] COLUMNS = { "AppName", "PackageName", "ApprovedDate" };
	}

	/**
	 * Order matters here: a table's index is the code the table matcher returns for its path, so
	 * payguardhistory maps to 0 and payguardapprovedapp to 1. SQLite table names ignore case, so
	 * these match the mixed-case names created below.
	 */
	public static String[] LOWERCASE_TABLE_NAMES = { "payguardhistory", "payguardapprovedapp"  };
	public static String[] CREATE_TABLE_STATEMENTS = {
		"CREATE TABLE IF NOT EXISTS PayGuardHistory ( _id INTEGER PRIMARY KEY AUTOINCREMENT, AppName TEXT NOT NULL, WifiStatus INTEGER NOT NULL, DeviceStatus INTEGER NOT NULL, AppStatus INTEGER NOT NULL, OverlayType INTEGER NOT NULL, CheckDate INTEGER NOT NULL);",
		"CREATE TABLE IF NOT EXISTS PayGuardApprovedApp ( _id INTEGER PRIMARY KEY AUTOINCREMENT, AppName TEXT NOT NULL, PackageName TEXT NOT NULL, ApprovedDate INTEGER NOT NULL);"
	};

	public static String[] TABLE_NAMES = { "PayGuardHistory", "PayGuardApprovedApp" };

	@Override
	protected void setup() {
		super.setup();
		put(dbPathKey, "payguard.db");
		Uri uri = CONTENT_URI;
		put(uriKey, uri);

		// -1 is UriMatcher.NO_MATCH, returned for paths that name neither table.
		UriMatcher matcher = new UriMatcher(-1);
		String authority = uri.getAuthority();
		for (int i = 0; i < LOWERCASE_TABLE_NAMES.length; i++)
			matcher.addURI(authority, LOWERCASE_TABLE_NAMES[i], i);

		put(tableMatcherKey, matcher);

		registerProjections();
		registerAuthority(authority);
	}

	private void registerAuthority(String authority) {
		UriMatcher matcher = new UriMatcher(-1);
		// A single segment matches code 0 and a segment plus numeric id matches code 1, picking
		// the directory or item MIME type at that index of typeArray.
		matcher.addURI(authority, "*", 0);
		matcher.addURI(authority, "*/#", 1);
		String[] typeArray = { "vnd.android.cursor.dir/vnd.com.pelsavio.payguard.provider",
				"vnd.android.cursor.item/vnd.com.pelsavio.payguard.provider" };
		put(SqliteProvider.typeMatcherKey, matcher);
		put(SqliteProvider.typeArrayKey, typeArray);
	}

	private void registerProjections() {
		put(SqliteProvider.versionKey, Integer.valueOf(1));
		put(SqliteProvider.creationSqlsKey, CREATE_TABLE_STATEMENTS);
		put(SqliteProvider.tableNamesKey, LOWERCASE_TABLE_NAMES);
	}
}
