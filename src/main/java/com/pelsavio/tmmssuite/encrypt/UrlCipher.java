package com.pelsavio.tmmssuite.encrypt;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over text, as Base64, with a key made from a key phrase. The current scheme
 * (newScheme true) is CBC with a random IV before the data and a SHA-256 key; the old one is ECB
 * with an MD5 key. Data that does not decrypt under the scheme asked for gives BadPaddingException,
 * so callers can try the old scheme.
 */
public class UrlCipher {

    private static final Map<String, SecretKeySpec> keys = new HashMap<String, SecretKeySpec>();

    private static synchronized SecretKeySpec getKey(String phrase, boolean newScheme) throws GeneralSecurityException {
        String id = (newScheme ? "1:" : "0:") + phrase;
        SecretKeySpec key = keys.get(id);
        if (key == null) {
            byte[] digest;
            try {
                digest = MessageDigest.getInstance(newScheme ? "SHA-256" : "MD5").digest(phrase.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new GeneralSecurityException(e);
            }
            byte[] bytes = new byte[16];
            System.arraycopy(digest, 0, bytes, 0, 16);
            key = new SecretKeySpec(bytes, "AES");
            keys.put(id, key);
        }
        return key;
    }

    /** Forgets the keys made so far; they are made again on the next use. */
    public static synchronized void reset() {
        keys.clear();
    }

    public static String encrypt(String keyPhrase, String plain, boolean newScheme) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] data = plain.getBytes("UTF-8");
            if (!newScheme) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, getKey(keyPhrase, false));
                return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(keyPhrase, true), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String keyPhrase, String encrypted, boolean newScheme) throws BadPaddingException {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher;
            if (newScheme) {
                if (data.length < 32) {
                    throw new BadPaddingException("too short for the current scheme");
                }
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, getKey(keyPhrase, true), new IvParameterSpec(data, 0, 16));
                return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
            }
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(keyPhrase, false));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (BadPaddingException e) {
            throw e;
        } catch (Exception e) {
            // not Base64, or not a whole number of blocks: not data of this scheme either
            BadPaddingException bad = new BadPaddingException(e.getMessage());
            bad.initCause(e);
            throw bad;
        }
    }
}
