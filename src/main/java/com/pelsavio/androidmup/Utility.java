/*
 * Hashing and JSON helpers. hashEncrypt digests text and hex-encodes it through bytes2Hex.
 * transferJsonToMap copies a JSON object's top-level entries into a map as strings.
 */
package com.pelsavio.androidmup;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Utility {

    public static final String HASH_SPEC_SHA256 = "SHA-256";

    /**
     * Each byte is masked to the range 0–255 and padded to two lowercase hex digits; e.g. 0x0A
     * gives "0a" and -1 gives "ff".
     */
    protected static String bytes2Hex(byte[] src) {
        String result = "";
        String temp = "";
        for (int i = 0; i < src.length; i++) {
            temp = Integer.toHexString((int) src[i] & 0xFF);
            if (temp.length() == 1) {
                result += "0";
            }
            result += temp;
        }
        return result;
    }

    /**
     * Returns "" when the key is missing or the lookup throws.
     */
    protected static String getJSONString(JSONObject json, String key) {
        String result = "";
        try {
            result = json.getString(key);
        } catch (Exception e) {
        }
        return result;
    }

    protected static String hashEncrypt(String src, String spec) {
        String result = null;
        if (src == null) {
            Log.e("src is null");
        } else {
            // Uses the platform default charset, so the same text must encode the same way on both
            // sides for the hashes to match.
            byte[] data = src.getBytes();
            try {
                MessageDigest mDigest = MessageDigest.getInstance(spec);
                mDigest.update(data);
                result = bytes2Hex(mDigest.digest());
                if (result == null || result.length() == 0) {
                    Log.e("result is null");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("" + e);
            }
        }
        return result;
    }

    /**
     * Does nothing for a null map or empty content. Existing entries are kept, and keys present in
     * the JSON overwrite them. getString turns numbers and nested objects into their text form.
     */
    protected static void transferJsonToMap(HashMap map, String content) {
        if (map == null || TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(content);
            Iterator keysItem = json.keys();
            while (keysItem.hasNext()) {
                String key = (String) keysItem.next();
                map.put(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
