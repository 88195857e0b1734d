package com.pelsavio.tmmssuite.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * Preferences kept for the app's trackers: the install referrer the store handed the app. Requires
 * ActionRunner to hold the app context.
 */
public class AntiTheftPrefs {
	private static SharedPreferences prefs() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		return context.getSharedPreferences("antitheft_prefs", Context.MODE_PRIVATE);
	}

	public static String getReferrer() {
		return prefs().getString("referrer", "");
	}

	public static void setReferrer(String referrer) {
		prefs().edit().putString("referrer", referrer).commit();
	}
}
