package com.pelsavio.tmmssuite.core.sys.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;

import java.util.List;

public class UpdateAction extends Action {

	private String idColumn = "_id";

	@Override
	public boolean perform() {
		Uri uri = this.getValue(SqliteProvider.paramUriKey);
		// The path is <table>/<id>; the table is resolved from the first segment
		List<String> segments = uri.getPathSegments();
		String pair = segments.get(0);
		// A missing or non-numeric id segment throws before any update.
		int id = Integer.parseInt(segments.get(1));
		SqliteProvider provider = this.getValue(SqliteProvider.providerKey);
		String tableName = provider.tableName(provider.matchTable(uri.buildUpon().path(pair).build()));
		int c = 0;
		if (tableName != null) {
			SQLiteDatabase db = this.getValue(SqliteProvider.tableHelperKey).getWritableDatabase();
			c = db.update(tableName, this.getValue(SqliteProvider.paramValuesKey), idColumn + " = ?", new String[] { String.valueOf(id) });
			// Without a resolved table no count is stored, and the provider returns 0.
			this.putValue(SqliteProvider.returnIntegerKey, c);
		}
		return c != 0;
	}

}
