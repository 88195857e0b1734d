package com.pelsavio.tmmssuite.drs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Helpers of the DRS device report (DRSReportRequest): the network adapters, the signature and
 * encryption of the report, and when the next report is due (the server's "expiration", in days).
 */
public class DrsReportHelper {
    private static final String PREF_NAME = "drs_report_pref";
    private static final String KEY_NEXT_REPORT = "next_report_time";

    /** Name, MAC address and vendor prefix (OUI) of each network adapter that has a MAC address. */
    public static List<Map<String, String>> buildReportRequest(Context context) {
        List<Map<String, String>> adapters = new ArrayList<Map<String, String>>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length < 3) {
                    continue;
                }
                StringBuilder addr = new StringBuilder();
                for (byte b : mac) {
                    addr.append(addr.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                Map<String, String> adapter = new HashMap<String, String>();
                adapter.put("name", ni.getName());
                adapter.put("addr", addr.toString());
                adapter.put("oui", addr.substring(0, 8));
                adapters.add(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapters;
    }

    public static String encrypt(String plain) {
        return UrlCipher.encrypt("com.pelsavio.tmmspersonal.tm", plain, true);
    }

    /** Lower-case hex HMAC-SHA256 of data under key. */
    public static String hmacSha256(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** JSON text of a map whose values may be strings, maps or arrays of maps. */
    public static String toJsonString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /** The next report is due expiration days from now. */
    public static void saveReportState(int expiration) {
        prefs().edit().putLong(KEY_NEXT_REPORT, System.currentTimeMillis() + expiration * 86400000L).apply();
    }

    public static boolean isReportDue() {
        return System.currentTimeMillis() >= prefs().getLong(KEY_NEXT_REPORT, 0L);
    }

    private static SharedPreferences prefs() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
