/*
 * Stores PayGuard per-app trust and approval flags, plus a list of other app names, in the
 * "payguard_preference" SharedPreferences file through the get and put methods of PreferenceStore.
 * Each per-app flag is a BooleanPreference that defaults to true, is created on first use, and is
 * cached in a static map keyed by the app string. hasTrustSetting and hasApprovalSetting look only
 * at those maps, so isAllowed counts a flag only after this process has read or written it through
 * this class. The other-app list is saved as one string key per element plus a count.
 */
package com.pelsavio.billingsecurity.common;

import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.IntegerPreference;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.core.sys.preference.StringPreference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PayGuardPreferences extends PreferenceStore {
	public static final IntegerPreference OTHERS_COUNT_KEY;
	private static PayGuardPreferences instance;
	private static Map<String, BooleanPreference> trustCache;
	private static Map<String, BooleanPreference> approvalCache;
	private static Map<String, BooleanPreference> legacyCache;

	static {
		// The count defaults to 0, so loadOthersApps returns an empty set until saveOthersApps has
		// run.
		OTHERS_COUNT_KEY = new IntegerPreference("otherscount", 0);
		PayGuardPreferences.trustCache = new HashMap<String, BooleanPreference>();
		PayGuardPreferences.approvalCache = new HashMap<String, BooleanPreference>();
		PayGuardPreferences.legacyCache = new HashMap<String, BooleanPreference>();
	}

	private PayGuardPreferences(final SharedPreferences sharedPreferences) {
		super(sharedPreferences);
	}

	public static PayGuardPreferences getInstance() {
		if (PayGuardPreferences.instance == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			final SharedPreferences sharedPreferences = ActionRunner
					.getValue(AppKeys.appContextKey).getSharedPreferences(
							"payguard_preference", 0);
			PayGuardPreferences.instance = new PayGuardPreferences(
					sharedPreferences);
		}
		return PayGuardPreferences.instance;
	}

	/**
	 * A key never set reads as true, because the default is true; calling this also makes
	 * hasTrustSetting return true for the key.
	 */
	private synchronized BooleanPreference getTrustSetting(
			final String key) {
		BooleanPreference booleanPreference = PayGuardPreferences.trustCache
				.get(key);
		if (booleanPreference == null) {
			booleanPreference = new BooleanPreference(key, true);
			PayGuardPreferences.trustCache.put(key, booleanPreference);
		}
		return booleanPreference;
	}

	private synchronized BooleanPreference getApprovalSetting(
			final String key) {
		BooleanPreference booleanPreference = PayGuardPreferences.approvalCache
				.get(key);
		if (booleanPreference == null) {
			booleanPreference = new BooleanPreference(key, true);
			PayGuardPreferences.approvalCache.put(key, booleanPreference);
		}
		return booleanPreference;
	}

	public void setTrusted(final String s, final boolean b) {
		this.put(this.getTrustSetting(s), b);
	}

	// each app is stored under its own indexed key ("OthersApp0", "OthersApp1", ...)
	public synchronized void saveOthersApps(final HashSet<String> set) {
		if (set != null) {
			final StringPreference stringPreference = new StringPreference("OthersApp", "");
			// Indices follow HashSet order, so an app's index can change between saves. For
			// example, saving 3 apps writes OthersApp0..OthersApp2 and count 3; a later save of 2
			// apps leaves OthersApp2 in the file, but the count of 2 keeps it from being read.
			for (int i = 0; i < set.size(); ++i) {
				stringPreference.setKey("OthersApp" + String.valueOf(i));
				this.put(stringPreference, (String) set.toArray()[i]);
			}
			this.put(OTHERS_COUNT_KEY, set.size());
		}
	}

	public boolean isTrusted(final String s) {
		return this.get(this.getTrustSetting(s));
	}

	public synchronized HashSet<String> loadOthersApps() {
		final HashSet<String> set = new HashSet<String>();
		final StringPreference stringPreference = new StringPreference("OthersApp", "");
		// Stops at the saved count or at the first missing or empty value, whichever comes first.
		for (int n = this.get(PayGuardPreferences.OTHERS_COUNT_KEY).intValue(), i = 0; i < n; ++i) {
			stringPreference.setKey("OthersApp" + String.valueOf(i));
			stringPreference.setDefaultValue("");
			final String s = this.get(stringPreference);
			if (s == null || s.length() == 0) {
				break;
			}
			set.add(s);
		}
		return set;
	}

	public void setApproved(final String s, final boolean b) {
		this.put(this.getApprovalSetting(s), b);
	}

	/**
	 * True only once getTrustSetting has run for this key in this process, through setTrusted or
	 * isTrusted.
	 */
	public boolean hasTrustSetting(final String s) {
		return PayGuardPreferences.trustCache.containsKey(s);
	}

	public boolean hasApprovalSetting(final String s) {
		return PayGuardPreferences.approvalCache.containsKey(s);
	}

	public boolean isApproved(final String s) {
		return this.get(this.getApprovalSetting(s));
	}

	/**
	 * For example, an app never read or set returns false even though both flags default to true.
	 * An app set only with setApproved(s, false) also returns false, because its trust flag was
	 * never cached.
	 */
	public boolean isAllowed(final String s) {
		return (this.hasTrustSetting(s) && this.isTrusted(s))
				|| (this.hasApprovalSetting(s) && this.isApproved(s));
	}
}
