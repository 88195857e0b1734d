/*
 * Gives the scanner one lazily created preference store backed by the private "share_preference"
 * file. Through ScannerGpBlockerKeys, it exposes the blocker keys as its own constants.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;

public class ScannerPrefs extends PreferenceStore implements ScannerGpBlockerKeys {
	private static ScannerPrefs instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context is read from ActionRunner under AppKeys.appContextKey on the first call only.
	 */
	public static synchronized ScannerPrefs getInstance() {
		if (instance == null) {
			SharedPreferences pres = ActionRunner.getValue(AppKeys.appContextKey).getSharedPreferences("share_preference", Context.MODE_PRIVATE);
			instance = new ScannerPrefs(pres);
		}

		return instance;
	}

	private ScannerPrefs(SharedPreferences pres) {
		super(pres);
	}
}
