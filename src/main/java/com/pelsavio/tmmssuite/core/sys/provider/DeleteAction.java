package com.pelsavio.tmmssuite.core.sys.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;

import java.util.List;

public class DeleteAction extends Action {

	private String idColumn = "_id";

	@Override
	public boolean perform() {
		// Expects a path of exactly "<table>/<id>", e.g. "items/42" deletes the row with _id 42
		// from the table matched by "items".
		Uri uri = this.getValue(SqliteProvider.paramUriKey);
		// The path is <table>/<id>; the table is resolved from the first segment
		List<String> segments = uri.getPathSegments();
		String pair = segments.get(0);
		// A missing or non-numeric second segment throws IndexOutOfBoundsException or
		// NumberFormatException.
		int id = Integer.parseInt(segments.get(1));
		SqliteProvider provider = this.getValue(SqliteProvider.providerKey);
		String tableName = provider.tableName(provider.matchTable(uri.buildUpon().path(pair).build()));
		int c = 0;
		if (tableName != null) {
			SQLiteDatabase db = this.getValue(SqliteProvider.tableHelperKey).getWritableDatabase();
			c = db.delete(tableName, idColumn + " = ?", new String[] { String.valueOf(id) });
			// The count is stored only when the table resolves; otherwise the provider returns 0.
			this.putValue(SqliteProvider.returnIntegerKey, c);
		}
		return c != 0;
	}

}
