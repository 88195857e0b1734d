/*
 * Returns one cursor holding every blocked MMS and SMS record, newest BlockTime first, with a type
 * column set to 2 for MMS and 1 for SMS. SMS rows are poured into the MMS column names: ThreadID
 * goes into MmsID, Content into MmsContent and an empty string into MmsSubject. Unlike the annoy
 * list, it has no BlockType filter and does not shift ids, so the same _id can occur once per
 * type. Readers must use type together with _id to identify a row.
 */
package com.pelsavio.tmmssuite.antispam.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.tmmssuite.core.base.Action;

public class MmsSmsRecordsQuery extends Action {
    
    @Override
    public boolean perform() {
        // The database comes from databaseKey here, while the other queries open one through
        // tableHelperKey.
        SQLiteDatabase db = getValue(AntiSpamProvider.databaseKey);
        // UNION ALL keeps every row from both tables without removing duplicates, and the outer
        // select only fixes column names before sorting.
        String sql = "select "
                + " w.type as type,"
                + " w._id as _id,"
                + " w.UserName as UserName,"
                + " w.UserNumber as UserNumber,"
                + " w.BlockType as BlockType,"
                + " w.BlockTime as BlockTime,"
                + " w.IsRead as IsRead,"
                + " w.MmsID as MmsID,"
                + " w.MmsContent as MmsContent,"
                + " w.MmsSubject as MmsSubject"
                + " from "
                + " (SELECT 2 as type,"
                + " t._id as _id,"
                + " t.UserName as UserName,"
                + " t.UserNumber as UserNumber,"
                + " t.BlockType as BlockType,"
                + " t.BlockTime as BlockTime,"
                + " t.IsRead as IsRead, "
                + " t.MmsID as MmsID,"
                + " t.MmsContent as MmsContent,"
                + " t.MmsSubject as MmsSubject"
                + " FROM TMBlockedMmsRecords t "
                + " union all"
                + " SELECT 1 as type,"
                + " t1._id as _id,"
                + " t1.UserName as UserName,"
                + " t1.UserNumber as UserNumber,"
                + " t1.BlockType as BlockType,"
                + " t1.BlockTime as BlockTime,"
                + " t1.IsRead as IsRead, "
                + " t1.ThreadID as MmsID,"
                + " t1.Content as MmsContent,"
                + " '' as MmsSubject"
                + " FROM TMBlockedSmsRecords t1) w ORDER BY w.BlockTime DESC;";
        Cursor cursor = db.rawQuery(sql, null);
        putValue(AntiSpamProvider.returnCursorKey, cursor);
        return true;
    }
}
