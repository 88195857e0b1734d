package com.pelsavio.billingsecurity.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.app.AppKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayGuardDataLayerTest {

    /** A Pay Guard check is written to the history table behind the provider, as the History tab reads it. */
    @Test
    public void aCheckIsRecordedInTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(PayGuardProvider.class, app.getPackageName() + ".provider.payguard");

        AlertRecord record = new AlertRecord("com.example.bank");
        record.setWifiStatus(1);
        PayGuardDataLayer.getInstance().addHistory(record);

        int rows = 0;
        for (int i = 0; i < 50 && rows == 0; i++) {
            Thread.sleep(100);
            try (Cursor cursor = app.getContentResolver().query(PayGuardProvider.HistoryTable.CONTENT_URI, null, null, null, null)) {
                rows = cursor.getCount();
                if (rows == 1) {
                    cursor.moveToFirst();
                    assertEquals("com.example.bank", cursor.getString(cursor.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[0])));
                    assertEquals(1, cursor.getInt(cursor.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[1])));
                }
            }
        }
        assertEquals(1, rows);
    }
}
