/*
 * Stand-in for the absent PlugTmmsJni (com.pelsavio.tmmssuite.gpblocker), which turns on the scan
 * plug-in of the native tmms-jni engine for traffic of the product VPN. The engine is absent: this
 * keeps the switch only.
 */
package com.pelsavio.tmmssuite.gpblocker;

import android.content.Context;

public class PlugTmmsJni {
    private static volatile boolean enabled;

    public static void enablePlug(Context context) {
        enabled = true;
    }
}
