/*
 * Stores a single "running" flag in the app's default shared preferences. It is written with
 * commit, so the value is on disk by the time setRunning returns.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RunningState {

    private SharedPreferences prefs = null;

    public RunningState(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void putFlag(String flag, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, value);
        editor.commit();
    }

    public void setRunning(boolean value) {
        putFlag("running", value);
    }
}
