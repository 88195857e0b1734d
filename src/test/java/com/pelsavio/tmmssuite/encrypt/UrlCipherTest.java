package com.pelsavio.tmmssuite.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored passwords, licence fields and device data are read back with the same ciphers.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCipherTest {

    @Test
    public void storedValuesDecryptToWhatWasStored() throws Exception {
        String plain = "licence 1700000000 \u00e9t\u00e9";
        assertEquals(plain, UrlCipher.decrypt("com.trend.tmms", UrlCipher.encrypt("com.trend.tmms", plain, true), true));
        assertEquals(plain, UrlCipher.decrypt("com.trend.tmms", UrlCipher.encrypt("com.trend.tmms", plain, false), false));
        UrlCipher.reset();
        assertEquals(plain, UrlCipher.decrypt("com.trend.tmms", UrlCipher.encrypt("com.trend.tmms", plain, true), true));
    }

    /** PreferenceHelper reads an old-scheme value again with the old scheme when the new one refuses it. */
    @Test
    public void oldSchemeValueIsRefusedByTheNewScheme() throws Exception {
        for (String plain : new String[] {"short", "a password longer than one block"}) {
            String old = UrlCipher.encrypt("com.trend.tmms", plain, false);
            try {
                UrlCipher.decrypt("com.trend.tmms", old, true);
                fail("old-scheme value read as new: " + plain);
            } catch (BadPaddingException expected) {
                assertEquals(plain, UrlCipher.decrypt("com.trend.tmms", old, false));
            }
        }
        try {
            UrlCipher.decrypt("com.trend.tmms", "not base64 !", true);
            fail();
        } catch (BadPaddingException expected) {
        }
    }

    @Test
    public void deviceDataRoundTripsOnThisInstallOnly() {
        DataMap map = new DataMap();
        ActionRunner.setDataMap(map);
        ActionRunner.putValue(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        String imsi = "310260000000000";
        assertEquals(imsi, TmEncrypt.decryptStr(TmEncrypt.encryptStr(imsi, imsi.length())));
        assertEquals("3102", TmEncrypt.decryptStr(TmEncrypt.encryptStr(imsi, 4)));
        // data encrypted elsewhere (another key) is not read
        assertNull(TmEncrypt.decryptStr(UrlCipher.encrypt("some other key", imsi, true).substring(0, 8)));
    }
}
