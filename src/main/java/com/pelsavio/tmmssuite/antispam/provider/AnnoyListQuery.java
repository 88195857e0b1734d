package com.pelsavio.tmmssuite.antispam.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;

public class AnnoyListQuery extends Action {
    /**
     * Phone rows keep their own _id. SMS rows are shifted by max(phone _id) + 1 so ids from the
     * two tables do not collide in one cursor. Example: max phone _id 9 makes SMS _id 3 appear as
     * 13. If the phone table is empty, max() is NULL and is treated as 0, so SMS ids shift by 1.
     */
    private static final String ANNOY_QUERY = 
           "select t5._id as _id, t5.AnnoyingType as AnnoyingType, " +
           "t5.BlockTime as BlockTime, t5.UserName as UserName, t5.UserNumber as UserNumber from (" +
           "select t1._id as _id, 'Phone' as AnnoyingType, t1.BlockTime as BlockTime, " + 
           "t1.UserName as UserName, t1.UserNumber as UserNumber " +
           "from TMBlockedPhoneRecords t1 where t1.BlockType = " + String.valueOf(4) + " union all " +
           "select t3.ID + t4._id_value as _id, t3.AnnoyingType as AnnoyingType, t3.BlockTime as BlockTime, " +
           "t3.UserName as UserName, t3.UserNumber as UserNumber from (" +
           "select t2._id as ID, 'SMS' as AnnoyingType, t2.BlockTime as BlockTime, " +
           "t2.UserName as UserName, t2.UserNumber as UserNumber " +
           "from TMBlockedSmsRecords t2 where t2.BlockType = " + String.valueOf(4) + " " +
           ") t3, " +
           "(select ifnull(max(_id), 0) + 1 as _id_value from TMBlockedPhoneRecords) t4" +
           ") t5 order by t5.BlockTime desc;";

    @Override
    public boolean perform() {
        // The query only reads; the helper is reached through the provider's stored table helper.
        SQLiteDatabase db = getValue(SqliteProvider.tableHelperKey).getWritableDatabase();

        Cursor cursor = db.rawQuery(ANNOY_QUERY, null);

        putValue(SqliteProvider.returnCursorKey, cursor);

        return cursor != null;
    }
}
