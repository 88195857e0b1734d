/*
 * Exposes SIM-related settings, namely the stored IMSI, an airplane-mode flag and a lock flag,
 * through one lazily created PreferenceStore backed by the "share_preference" file.
 */
package com.pelsavio.tmmssuite.sim.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.core.sys.preference.StringPreference;

public class SimStatePrefs extends PreferenceStore {
	private SimStatePrefs(SharedPreferences preferences) {
		super(preferences);
	}

	/**
	 * null by default, which SimCheckAction reads as no SIM recorded yet.
	 */
	public static final  StringPreference simImsi = new StringPreference("SimIMSI", null);
	public static final  BooleanPreference airPlaneModeOn = new BooleanPreference("air_plane_mode_on", false);
	public static final  BooleanPreference lockSim = new BooleanPreference(
			"LOCK_SIM", false);


	private static PreferenceStore instance;
	
	/**
	 * Builds the store on first call from the application context held in ActionRunner, and
	 * returns the same instance after that.
	 */
	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			SharedPreferences _pref = ActionRunner.getValue(AppKeys.appContextKey)
					.getSharedPreferences("share_preference",
							Context.MODE_PRIVATE);
			instance = new SimStatePrefs(_pref);
		}
		return instance;
	}
}
