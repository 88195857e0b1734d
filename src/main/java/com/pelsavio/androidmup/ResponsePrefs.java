/*
 * Lazily created singleton over a private SharedPreferences file named "responseValue", storing
 * string values by key for MupAgent.
 */
package com.pelsavio.androidmup;

import android.content.Context;
import android.content.SharedPreferences;

public class ResponsePrefs {

    private static ResponsePrefs sInstance = null;
    private static SharedPreferences sSharedPref = null;

    private ResponsePrefs(Context context) {
        sSharedPref = context.getSharedPreferences("responseValue", Context.MODE_PRIVATE);
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    protected synchronized static ResponsePrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResponsePrefs(context);
        }
        return sInstance;
    }

    protected synchronized String getValue(String key) {
        // A missing key yields "", never null.
        String value = sSharedPref.getString(key, "");
        return value;
    }

    protected synchronized void setValue(String key, String value) {
        // commit writes the value to disk synchronously before returning.
        sSharedPref.edit().putString(key, value).commit();
    }
}
