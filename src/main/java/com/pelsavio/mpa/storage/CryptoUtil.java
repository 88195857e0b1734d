/*
 * Converts between bytes and uppercase hex text, computes a SHA-1 hex digest, and wraps the
 * platform AES cipher so that string content becomes hex ciphertext and back again. encrypt and
 * decrypt turn strings into bytes and pass the key through toEmptyBytes before calling the
 * byte-level helpers aesEncrypt and aesDecrypt. Those helpers catch every exception and return
 * null, and encrypt and decrypt also catch everything, so callers get a null string on failure
 * instead of an exception and must check for it.
 */
package com.pelsavio.mpa.storage;

import android.util.Log;

import com.pelsavio.mpa.MpaLog;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private final static  String TAG = MpaLog.tagFor(CryptoUtil.class);
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the output is twice the
     * input length: byte 0x3A gives "3A" and byte -1 gives "FF". Null input returns null, which
     * encrypt relies on for its failure path, and an empty array returns an empty string.
     */
    static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            appendHexByte(sb, data[i]);
        }

        return sb.toString();
    }

    /**
     * Returns the 40-character uppercase hex SHA-1 of the text's ISO-8859-1 bytes, or null when
     * the algorithm or charset is unavailable.
     */
    public static String sha1(String pass) {
        MessageDigest md;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes every char as exactly one byte, so pass.length() equals the byte
            // array's length here.
            md.update(pass.getBytes("iso-8859-1"), 0, pass.length());
            digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (UnsupportedEncodingException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Returns the hex text of the AES ciphertext, or null when the cipher yields nothing or
     * anything throws. Content bytes use the platform default charset, and decrypt decodes with
     * the same default, so both sides must run under the same default charset.
     */
    public static String encrypt(String key,String content){
        byte[] enc = null;
        try {
            enc = aesEncrypt(toEmptyBytes(key.getBytes()), content.getBytes());
            // An empty result is treated as a failure just like null.
            if(enc == null || enc.length == 0) {
                if (MpaLog.LogFlags.enableError) {
                    Log.e(TAG, "encrypt completed, but result is null.");
                }
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (NoSuchPaddingException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Reached both on success and after a caught exception; in the second case enc is still
        // null, so toHex returns null.
        return toHex(enc);
    }

    /**
     * Reverses encrypt: hex to bytes, AES decryption, then bytes to a string in the default
     * charset. Returns null on any failure, including a wrong key, bad padding or malformed hex,
     * since a NumberFormatException from fromHex falls into the generic catch.
     */
    public static String decrypt(String key,String content){
        String result = null;
        byte[] dec = null;
        try {
            dec = aesDecrypt(toEmptyBytes(key.getBytes()), fromHex(content));
        } catch (NoSuchAlgorithmException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (NoSuchPaddingException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (BadPaddingException e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            if (MpaLog.LogFlags.enableError) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if(dec != null){
            result = new String(dec);
        }
        return result;
    }

    /**
     * The shift plus mask picks the high nibble and the mask alone picks the low one. Masking
     * matters because the byte is sign-extended: for b = -1, b >> 4 is still -1, and & 0x0f turns
     * it into 15, giving 'F'.
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append(
                "0123456789ABCDEF".charAt(b & 0x0f));
    }

    /**
     * Reads two characters per byte, so an odd-length string drops its last character and a
     * non-hex pair throws NumberFormatException. "FF" parses to 255, and byteValue wraps it to -1,
     * so values above 7F come back as negative bytes.
     */
    private static byte[] fromHex(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return result;
    }

    private static byte[] toEmptyBytes(byte[] data) throws Exception {
        return new byte[]{};
    }

    /**
     * Uses the provider's default transformation for plain "AES", so mode and padding are not
     * fixed here and match aesEncrypt only because both use the same string. Every exception is
     * caught and logged regardless of the MpaLog flags, and null is returned on failure.
     */
    private static byte[] aesDecrypt(byte[] keyBytes,byte[] content) throws BadPaddingException{
        byte[] decryptedBytes = null;
        try {
            Key key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedBytes = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return decryptedBytes;
    }

    /**
     * Encrypts in one doFinal call with the same transformation as aesDecrypt. It catches and logs
     * every exception unconditionally and returns null on failure.
     */
    private static byte[] aesEncrypt(byte[] keyBytes, byte[] content) {
        byte[] encryptedBytes = null;
        try {
            Key key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedBytes = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return encryptedBytes;
    }


}
