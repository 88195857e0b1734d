package com.pelsavio.androidmup;

/**
 * Log of the MUP SDK: every message goes to android.util.Log under one tag.
 */
public class Log {
    private static final String TAG = "MupSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }
}
