package com.pelsavio.billingsecurity.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.billingsecurity.scan.PkgInfoRecord;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.app.AppKeys;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayGuardDataLayerTest {

    private static Application providerReady() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(PayGuardProvider.class, app.getPackageName() + ".provider.payguard");
        return app;
    }

    /** A Pay Guard check is written to the history table behind the provider, as the History tab reads it. */
    @Test
    public void aCheckIsRecordedInTheHistory() throws Exception {
        Application app = providerReady();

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

    /** An approved app's approval time, stored in milliseconds, comes back whole when the approved apps load. */
    @Test
    public void anApprovedAppKeepsItsApprovalTime() throws Exception {
        Application app = providerReady();
        ContentValues row = new ContentValues();
        row.put(PayGuardProvider.ApprovedAppTable.COLUMNS[0], "com.example.shop");
        row.put(PayGuardProvider.ApprovedAppTable.COLUMNS[1], "com.example.shop");
        row.put(PayGuardProvider.ApprovedAppTable.COLUMNS[2], 1700000000000L);
        app.getContentResolver().insert(PayGuardProvider.ApprovedAppTable.CONTENT_URI, row);

        final ArrayList<PkgInfoRecord>[] loaded = new ArrayList[1];
        PayGuardDataLayer.getInstance().preloadApprovedApps();
        PayGuardDataLayer.getInstance().setApprovedListener(records -> loaded[0] = records);
        for (int i = 0; i < 50 && loaded[0] == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(1700000000000L, loaded[0].get(0).getTimestamp());
    }
}
