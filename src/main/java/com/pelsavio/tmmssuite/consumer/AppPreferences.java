package com.pelsavio.tmmssuite.consumer;

import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;

/**
 * Process-wide preference store backed by the "share_preference" file.
 */
public class AppPreferences extends PreferenceStore implements PrefKeys {
    private static AppPreferences instance;

    private AppPreferences(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    /**
     * This is synchronized so that concurrent first calls build only one instance. It requires the
     * application context to be registered under AppKeys.appContextKey beforehand.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            SharedPreferences sharedPreferences = ActionRunner.getValue(AppKeys.appContextKey)
                    .getSharedPreferences("share_preference", 0);
            instance = new AppPreferences(sharedPreferences);
        }
        return instance;
    }
}
