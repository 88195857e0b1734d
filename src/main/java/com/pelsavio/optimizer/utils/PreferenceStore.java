/*
 * Gives subclasses typed get and put access to one named SharedPreferences file backed by the
 * application context. Each call looks the file up again by name, getters fall back to the
 * caller's default when no preferences object is returned, and each put writes one key and commits
 * it synchronously, reporting the commit result.
 */
package com.pelsavio.optimizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    protected Context context;
    private String preferencesName;

    public PreferenceStore(Context context, String preferenceName) {
        this.preferencesName = preferenceName;
        // Keeping the application context rather than the one passed in avoids holding an activity
        // for the store's lifetime.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return this.context.getSharedPreferences(this.preferencesName, 0);
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences settings = getPreferences();
        // A null preferences object makes every put return false without writing.
        if (settings == null) {
            return null;
        }
        return settings.edit();
    }

    protected int getInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            // The default is also returned when the key is absent; a key stored under another type
            // makes SharedPreferences throw ClassCastException.
            return sharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    protected long getLong(String key, long defaultValue) {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    protected String getString(String key, String defaultValue) {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    protected boolean putInt(String key, int value) {
        boolean res = false;
        SharedPreferences.Editor sharedPreferencesEditor = getEditor();
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putInt(key, value);
            // commit() writes to disk on the calling thread and returns false if the write failed,
            // so a caller on the main thread waits for the disk.
            res = sharedPreferencesEditor.commit();
        }
        return res;
    }

    protected boolean putLong(String key, long value) {
        boolean res = false;
        SharedPreferences.Editor sharedPreferencesEditor = getEditor();
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putLong(key, value);
            res = sharedPreferencesEditor.commit();
        }
        return res;
    }

    protected boolean putString(String key, String value) {
        boolean res = false;
        SharedPreferences.Editor sharedPreferencesEditor = getEditor();
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putString(key, value);
            res = sharedPreferencesEditor.commit();
        }
        return res;
    }

    protected boolean putBoolean(String key, boolean value) {
        boolean res = false;
        SharedPreferences.Editor sharedPreferencesEditor = getEditor();
        if (sharedPreferencesEditor != null) {
            sharedPreferencesEditor.putBoolean(key, value);
            res = sharedPreferencesEditor.commit();
        }
        return res;
    }
}
