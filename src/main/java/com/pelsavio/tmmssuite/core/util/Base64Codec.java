package com.pelsavio.tmmssuite.core.util;

import android.util.Base64;

/**
 * Base64 of the web service fields and push payloads, on one line.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
