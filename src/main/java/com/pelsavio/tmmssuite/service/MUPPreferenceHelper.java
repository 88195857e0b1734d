package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the MUP (multi-product) mode: whether this app runs under a MUP account, and
 * the last auth key error code the MUP server returned.
 */
public class MUPPreferenceHelper {
	private static final String PREF_NAME = "MUP_PREF";
	private static final String KEY_MUP_MODE = "IsMupMode";
	private static final String KEY_AUTHKEY_ERROR_CODE = "AuthkeyErrorCode";

	private static MUPPreferenceHelper mInstance = null;
	private final SharedPreferences prefs;

	private MUPPreferenceHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MUPPreferenceHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MUPPreferenceHelper(context);
		}
		return mInstance;
	}

	public boolean isMupMode() {
		return prefs.getBoolean(KEY_MUP_MODE, false);
	}

	public void setAuthkeyErrorCode(String errorCode) {
		prefs.edit().putString(KEY_AUTHKEY_ERROR_CODE, errorCode).apply();
	}
}
