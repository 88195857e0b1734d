/*
 * Runs a single-row query for the provider's query actions. It reads the request Uri from the
 * shared data, splits its path into a table segment and a numeric id, and maps the table segment
 * back through the provider's table matcher. It stores the resulting cursor under returnCursorKey
 * for SqliteProvider.query to collect.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;

import java.util.List;

public class QueryAction extends Action {

	private String idColumn = "_id";

	@Override
	public boolean perform() {
		Uri uri = this.getValue(SqliteProvider.paramUriKey);
		// The path is <table>/<id>; the table is resolved from the first segment
		List<String> segments = uri.getPathSegments();
		String pair = segments.get(0);
		// A non-numeric id makes parseInt throw, and a path with only one segment fails at get(1).
		int id = Integer.parseInt(segments.get(1));
		SqliteProvider provider = this.getValue(SqliteProvider.providerKey);
		// Cutting the path to its first segment, e.g. notes/42 becomes notes, lets the table
		// matcher resolve the table name.
		String tableName = provider.tableName(provider.matchTable(uri.buildUpon().path(pair).build()));
		Cursor cursor = null;
		if (tableName != null) {
			SQLiteDatabase db = this.getValue(SqliteProvider.tableHelperKey).getWritableDatabase();
			// The projection is the one the provider stored for this call under
			// paramStringArrayKey.
			cursor = db.query(tableName, this.getValue(SqliteProvider.paramStringArrayKey), idColumn + " = ?", new String[] { String.valueOf(id) }, null,
					null, null);
			this.putValue(SqliteProvider.returnCursorKey, cursor);
		}
		return cursor != null;
	}

}
