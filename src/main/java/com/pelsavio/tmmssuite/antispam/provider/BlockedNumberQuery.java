/*
 * Answers "<list>/check/<number>" queries by finding rows whose CheckNumber equals the last seven
 * digits of the number. The list segment is resolved to a real table name through the provider's
 * table matcher, and the caller's projection is applied. It returns false when the table cannot be
 * resolved.
 */
package com.pelsavio.tmmssuite.antispam.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavio.tmmssuite.antispam.util.PhoneNumberUtils;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;

import java.util.List;

public class BlockedNumberQuery extends Action {

    @Override
    public boolean perform() {
        Cursor cursor = null;
        Uri uri = getValue(SqliteProvider.paramUriKey);

        List<String> paths = uri.getPathSegments();

        String tableName = paths.get(0);
        // Three segments are expected; "blacklist/check/5550102030" gives table "blacklist" and
        // number "5550102030".
        String number = paths.get(2);

        SqliteProvider provider = getValue(SqliteProvider.providerKey);
        // The URI is rebuilt with only the list segment because the table matcher registers
        // single-segment paths; "blacklist" resolves to index 0.
        int index = provider.matchTable(uri.buildUpon().path(tableName).build());
        tableName = provider.tableName(index);

        if (tableName != null) {
            SQLiteDatabase db = getValue(SqliteProvider.tableHelperKey).getWritableDatabase();

            String whereClause =  "CheckNumber = ?";
            // "555-010-2030" becomes "5550102030" and then "0102030"; numbers with fewer than
            // seven digits are compared whole.
            String[] whereArgs = new String[] { PhoneNumberUtils.lastDigits(number, 7) };

            cursor = db.query(tableName,
                    getValue(SqliteProvider.paramStringArrayKey),
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    null);

            putValue(SqliteProvider.returnCursorKey, cursor);
        }

        return cursor != null;
    }
}
