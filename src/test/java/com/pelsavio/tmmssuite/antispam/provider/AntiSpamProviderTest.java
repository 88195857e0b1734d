package com.pelsavio.tmmssuite.antispam.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelsavio.tmmssuite.antispam.util.PhoneNumberUtils;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, (Context) RuntimeEnvironment.getApplication());
        ActionRunner.name = "com.pelsavio.tmmspersonal.tm";
        Robolectric.setupContentProvider(AntiSpamProvider.class, AntiSpamProvider.CONTENT_URI.getAuthority());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("UserName", "Caller");
        values.put("UserNumber", "+1 (555) 123-4567");
        values.put("CheckNumber", PhoneNumberUtils.lastDigits("+1 (555) 123-4567", 7));
        resolver.insert(AntiSpamProvider.BLACKLIST_URI, values);
    }

    private int check(Uri list, String number) {
        Uri uri = list.buildUpon().appendPath("check").appendPath(number).build();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void blockListMatchesByLastSevenDigits() {
        assertEquals(1, check(AntiSpamProvider.BLACKLIST_URI, "5551234567"));
        assertEquals(1, check(AntiSpamProvider.BLACKLIST_URI, "0044 99 1234567"));
        assertEquals(0, check(AntiSpamProvider.BLACKLIST_URI, "5551234568"));
        assertEquals(0, check(AntiSpamProvider.WHITELIST_URI, "5551234567"));
    }

    @Test
    public void annoyingTextsHaveIdsWithNoBlockedCalls() {
        ContentValues sms = new ContentValues();
        sms.put("ThreadID", 1);
        sms.put("UserNumber", "5551234567");
        sms.put("Content", "Buy now");
        sms.put("BlockType", 4);
        sms.put("BlockTime", 1000L);
        sms.put("IsRead", 0);
        resolver.insert(AntiSpamProvider.SMS_RECORDS_URI, sms);
        try (Cursor cursor = resolver.query(AntiSpamProvider.ANNOY_LIST_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("SMS", cursor.getString(cursor.getColumnIndex("AnnoyingType")));
            assertFalse(cursor.isNull(cursor.getColumnIndex("_id")));
        }
    }
}
