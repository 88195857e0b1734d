package com.pelsavio.socialprivacyscanner.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivateResultProviderTest {
    private static final Uri FACEBOOK = Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private");
    private static final Uri TWITTER = Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PrivateResultProvider.class, PrivateResultMetaData.PRIVATE);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues content(String json) {
        ContentValues values = new ContentValues();
        values.put("_id", "1");
        values.put(PrivateResultMetaData.PrivateTable.CONTENT, json);
        return values;
    }

    private String read(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(PrivateResultMetaData.PrivateTable.CONTENT)) : null;
        }
    }

    /** The scan result keeps one row per network: inserted first, updated afterwards (PrivacyResultFragment). */
    @Test
    public void theLatestResultIsKeptPerNetwork() {
        resolver.insert(FACEBOOK, content("{\"fb\":1}"));
        resolver.insert(TWITTER, content("{\"tw\":1}"));
        assertEquals(1, resolver.update(FACEBOOK, content("{\"fb\":2}"), null, null));

        assertEquals("{\"fb\":2}", read(FACEBOOK));
        assertEquals("{\"tw\":1}", read(TWITTER));
        assertEquals("{\"fb\":2}", read(Uri.withAppendedPath(FACEBOOK, "1")));
        assertEquals(1, resolver.delete(FACEBOOK, null, null));
        assertNull(read(FACEBOOK));
    }

    @Test
    public void theInsertedRowIsReadThroughTheReturnedUri() {
        Uri row = resolver.insert(TWITTER, content("{\"tw\":1}"));
        assertEquals("{\"tw\":1}", read(row));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownPathIsRefused() {
        resolver.insert(PrivateResultMetaData.FACEBOOK_URI, content("{}"));
    }
}
