/*
 * Wraps one SharedPreferences file, "saver_report", behind a lazy singleton. It stores each
 * FeatureState as an int under its feature key, plus a count per key and a trigger flag. init must
 * be called with a Context before any read or write, because every accessor goes through the
 * static prefs. FeatureStateManager loads its initial states and trigger flag from here.
 */
package com.pelsavio.optimizer.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class SaverStore {
    private static Context context;
    private static SharedPreferences prefs;
    private static SaverStore instance = null;

    public synchronized static SaverStore getInstance() {
        if (instance == null) {
            instance = new SaverStore();
        }
        return instance;
    }

    public static void init(Context context) {
        SaverStore.context = context;
        // Later init calls replace the context but keep the first preferences object.
        if (null == prefs) {
            prefs = SaverStore.context.getSharedPreferences("saver_report", Context.MODE_PRIVATE);
        }
    }

    public FeatureState getState(String key) {
        FeatureState state;
        // An unset key reads as unavaiable, and stored values outside 0..4 fall back to it too.
        // The case numbers match the enum's declaration order that setState writes, so reordering
        // FeatureState would change what stored ints mean.
        switch (prefs.getInt(key, FeatureState.unavaiable.ordinal())) {
            case 0:
                state = FeatureState.unavaiable;
                break;
            case 1:
                state = FeatureState.started;
                break;
            case 2:
                state = FeatureState.stopped;
                break;
            case 3:
                state = FeatureState.executed;
                break;
            case 4:
                state = FeatureState.userupdated;
                break;
            default:
                state = FeatureState.unavaiable;
        }
        return state;
    }

    public void setState(String key, FeatureState state) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (state) {
            case unavaiable:
                editor.putInt(key, FeatureState.unavaiable.ordinal());
                break;
            case started:
                editor.putInt(key, FeatureState.started.ordinal());
                break;
            case stopped:
                editor.putInt(key, FeatureState.stopped.ordinal());
                break;
            case executed:
                editor.putInt(key, FeatureState.executed.ordinal());
                break;
            case userupdated:
                editor.putInt(key, FeatureState.userupdated.ordinal());
                break;
            default:
                editor.putInt(key, FeatureState.unavaiable.ordinal());
        }
        // commit writes the value synchronously before returning.
        editor.commit();
    }

    public int getCount(String key) {
        // Counts are kept under the key plus "_value", for example "screen_timeout_value", and
        // default to 0.
        return prefs.getInt(key + "_value", 0);
    }

    public boolean isTriggerFunEnabled() {
        return prefs.getBoolean("trigger_fun_value", false);
    }
}
