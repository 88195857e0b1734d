/*
 * Stores boolean, integer and string preferences in the SharedPreferences file wtppc_preference
 * through PreferenceStore's get and put. Fixed preferences are public static fields. Per-key
 * boolean preferences are built on demand by four helpers: two use the key as given, and two add
 * the prefix vpn_ or autoAdd_. One shared instance is created from the application context that
 * ActionRunner holds.
 */
package com.pelsavio.tmmssuite.wtp.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.IntegerPreference;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.core.sys.preference.StringPreference;

import java.util.HashMap;
import java.util.Map;

public class WtpSettings extends PreferenceStore {

	public static final BooleanPreference pcStatus = new BooleanPreference("pcstatus", false);
	public static final IntegerPreference pcLevel = new IntegerPreference("pclevel", 0);

	public static final BooleanPreference wrsStatus = new BooleanPreference("wrsstatus", true);
	public static final IntegerPreference wrsLevel = new IntegerPreference("wrslevel", 1);

	public static final StringPreference passwordHash = new StringPreference("hashpassword", "");
	public static final StringPreference passwordHint = new StringPreference("hint", "");
	@Deprecated
	public static final BooleanPreference imStatus = new BooleanPreference("imstatus", false);

	public static final BooleanPreference vpnStatus = new BooleanPreference("vpn_status", false);
	public static final BooleanPreference wifiCheckerStatus = new BooleanPreference("wificheckerstatus", true);

	/**
	 * The helpers below look up keys in these maps; on a miss they build a new BooleanPreference
	 * for that call without storing it, so repeated lookups of one key give separate objects with
	 * the same name.
	 */
	private static Map<String, BooleanPreference> enabledSettings = new HashMap<String, BooleanPreference>();
	private static Map<String, BooleanPreference> disabledSettings = new HashMap<String, BooleanPreference>();
	private static Map<String, BooleanPreference> vpnSettings = new HashMap<String, BooleanPreference>();
	private static Map<String, BooleanPreference> autoAddSettings = new HashMap<String, BooleanPreference>();

	private static WtpSettings instance;

	private WtpSettings(final SharedPreferences sp) {
		super(sp);
	}

	/**
	 * Builds the instance on the first call from the context ActionRunner returns for
	 * AppKeys.appContextKey; later calls return the same object.
	 */
	public static WtpSettings getInstance() {
		if (instance == null) {
			final SharedPreferences sp = ActionRunner.getValue(AppKeys.appContextKey).getSharedPreferences(
					"wtppc_preference", Context.MODE_PRIVATE);
			instance = new WtpSettings(sp);
		}
		return instance;
	}

	/**
	 * Uses the key unchanged, with true as the preference's second argument.
	 */
	private synchronized BooleanPreference getEnabledSetting(final String key) {
		BooleanPreference setting = enabledSettings.get(key);
		if (setting == null) {
			setting = new BooleanPreference(key, true);
		}
		return setting;
	}

	/**
	 * Uses the same bare key as getEnabledSetting but with false, so setEnabled("x") and
	 * setFlag("x") both write the key x.
	 */
	private synchronized BooleanPreference getDisabledSetting(final String key) {
		BooleanPreference setting = disabledSettings.get(key);
		if (setting == null) {
			setting = new BooleanPreference(key, false);
		}
		return setting;
	}

	/**
	 * Example: key wifi becomes preference vpn_wifi with false, which keeps VPN flags apart from
	 * the bare-key settings.
	 */
	private synchronized BooleanPreference getVpnSetting(final String key) {
		final String vpnKey = "vpn_" + key;
		BooleanPreference setting = vpnSettings.get(vpnKey);
		if (setting == null) {
			setting = new BooleanPreference(vpnKey, false);
		}
		return setting;
	}

	/**
	 * Adds the autoAdd_ prefix, so key x maps to autoAdd_x with false.
	 */
	private synchronized BooleanPreference getAutoAddSetting(final String key) {
		final String autoAddKey = "autoAdd_" + key;
		BooleanPreference setting = autoAddSettings.get(autoAddKey);
		if (setting == null) {
			setting = new BooleanPreference(autoAddKey, false);
		}
		return setting;
	}

	public void setEnabled(final String key, final boolean status) {
		put(getEnabledSetting(key), status);
	}

	public void setWrsEnabled(final boolean status) {
		put(wrsStatus, status);
	}

	public boolean isEnabled(final String key) {
		return get(getEnabledSetting(key));
	}

	/**
	 * Reads any preference passed in and returns it boxed as Boolean, unlike the other getters.
	 */
	public Boolean isEnabled(final BooleanPreference preference) {
		return get(preference);
	}

	public void setFlag(final String key, final boolean status) {
		put(getDisabledSetting(key), status);
	}

	/**
	 * Writes the fixed key vpn_status; setVpnFlag("status", ...) writes that same key, because
	 * per-key VPN flags add the vpn_ prefix.
	 */
	public void setVpnEnabled(final boolean status) {
		put(vpnStatus, status);
	}

	public boolean isWrsEnabled() {
		return get(wrsStatus);
	}

	public boolean isFlag(final String key) {
		return get(getDisabledSetting(key));
	}

	public void setVpnFlag(final String key, final boolean status) {
		put(getVpnSetting(key), status);
	}

	public boolean isVpnEnabled() {
		return get(vpnStatus);
	}

	public boolean isVpnFlag(final String key) {
		return get(getVpnSetting(key));
	}

	public void setAutoAddFlag(final String key, final boolean status) {
		put(getAutoAddSetting(key), status);
	}

	public boolean isAutoAddFlag(final String key) {
		return get(getAutoAddSetting(key));
	}
}
