/*
 * Holds one URL list row; the cursor constructor reads the _id, url and name columns of the
 * cursor's current row.
 */
package com.pelsavio.tmmssuite.wtp.model;

import android.database.Cursor;

public class UrlRecord {
	public UrlRecord(final Cursor cursor) {
		rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		name = cursor.getString(cursor.getColumnIndex("name"));
	}

	public UrlRecord() {
	}

	public int rowId;
	public String name;
	public String url;
}
