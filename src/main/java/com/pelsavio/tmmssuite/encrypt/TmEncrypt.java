package com.pelsavio.tmmssuite.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import java.security.SecureRandom;

/**
 * Encrypts device data (IMSI, e-mail, SIM state ...) with UrlCipher under a key made at random
 * on the first use and kept in the app's private preferences, so only this install reads it back.
 */
public class TmEncrypt {

    private static String installKey;

    private static synchronized String getInstallKey() {
        if (installKey == null) {
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            SharedPreferences prefs = context.getSharedPreferences("tm_encrypt", Context.MODE_PRIVATE);
            installKey = prefs.getString("key", null);
            if (installKey == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                installKey = Base64.encodeToString(random, Base64.NO_WRAP);
                prefs.edit().putString("key", installKey).commit();
            }
        }
        return installKey;
    }

    /** Encrypts the first length characters of text. */
    public static String encryptStr(String text, int length) {
        if (text == null) {
            return null;
        }
        return UrlCipher.encrypt(getInstallKey(), text.substring(0, Math.min(length, text.length())), true);
    }

    /** The text, or null when it was not encrypted by this install. */
    public static String decryptStr(String encrypted) {
        try {
            return UrlCipher.decrypt(getInstallKey(), encrypted, true);
        } catch (Exception e) {
            return null;
        }
    }
}
