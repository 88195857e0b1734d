/*
 * Declares the call and SMS blocking preferences as static typed keys, backed by a lazily created
 * SharedPreferences store named callsms_preference. The defaults of the blocking keys come from
 * the PhoneBlockSettings and SmsBlockSettings snapshots, so loading this class makes
 * AntiSpamConfig read its file first. The static block then takes the default values of two flags
 * from whatever the older share_preference store returns for them. Both the static block and
 * getInstance need an application context already registered under AppKeys.appContextKey.
 */
package com.pelsavio.tmmssuite.antispam.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.antispam.config.AntiSpamConfig;
import com.pelsavio.tmmssuite.antispam.config.PhoneBlockSettings;
import com.pelsavio.tmmssuite.antispam.config.SmsBlockSettings;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.IntegerPreference;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.core.sys.preference.StringPreference;

/**
 * Holds the call and SMS blocking preferences of the antispam module.
 */
public class AntiSpamPreferences extends PreferenceStore {
	/**
	 * volatile lets the double-checked getInstance publish the fully built store to other threads.
	 */
	private static volatile AntiSpamPreferences instance = null;
	public static final BooleanPreference noAnnoyBlockLog = new BooleanPreference(
			"no_annoy_block_log", false);
	public static final BooleanPreference callBlockIncompatible = new BooleanPreference(
			"call_block_incompatible", false);

	public static final BooleanPreference allowUnknownCall = new BooleanPreference(
			"allow_unknown_call", false);

	/**
	 * Static initializers run top to bottom, so this settings object must be built before the
	 * preferences below call its getters.
	 */
	private static PhoneBlockSettings phoneSettings = PhoneBlockSettings
			.getInstance(AntiSpamConfig.getInstance());
	/**
	 * These defaults are fixed at class load from the settings snapshot; later changes to the
	 * config file don't reach them.
	 */
	public static final BooleanPreference whiteListException = new BooleanPreference(
			"WhiteListException", phoneSettings.isWhiteListException());
	public static final IntegerPreference blockPhoneType = new IntegerPreference(
			"BlockPhoneType", phoneSettings.getBlockType());
	public static final IntegerPreference blockPhoneAction = new IntegerPreference(
			"BlockPhoneAction", phoneSettings.getBlockAction());
	public static final IntegerPreference blockPhoneList = new IntegerPreference(
			"BlockPhoneList", phoneSettings.getBlockList());
	public static final BooleanPreference antiAnnoyPhone = new BooleanPreference(
			"AntiAnnoyPhone", phoneSettings.isAntiAnnoy());
	public static final IntegerPreference phoneIndex = new IntegerPreference(
			"phoneindex", phoneSettings.getPhoneIndex());

	/**
	 * Uses the same AntiSpamConfig singleton as the phone settings above.
	 */
	private static SmsBlockSettings smsSettings = SmsBlockSettings.getInstance(AntiSpamConfig
			.getInstance());
	public static final IntegerPreference blockSmsType = new IntegerPreference(
			"BlockSmsType", smsSettings.getBlockType());
	public static final IntegerPreference blockSmsAction = new IntegerPreference(
			"BlockSmsAction", smsSettings.getBlockAction());
	public static final IntegerPreference blockSmsList = new IntegerPreference(
			"BlockSmsList", smsSettings.getBlockList());
	public static final BooleanPreference antiAnnoySms = new BooleanPreference(
			"AntiAnnoySms", smsSettings.isAntiAnnoy());
	public static final StringPreference keyword = new StringPreference("Keyword",
			smsSettings.getKeyword());
	public static final IntegerPreference smsIndex = new IntegerPreference("smsindex",
			smsSettings.getSmsIndex());

	static {
		// preference in old share preference store.
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		// This block runs after every field initializer above, so both flags already exist when
		// their defaults are replaced.
		PreferenceStore preferences = new PreferenceStore(context.getSharedPreferences(
			"share_preference", Context.MODE_PRIVATE));
		allowUnknownCall.setDefaultValue(preferences.get(allowUnknownCall));
		noAnnoyBlockLog.setDefaultValue(preferences.get(noAnnoyBlockLog));
	}

	private AntiSpamPreferences(SharedPreferences sharedPrefs) {
		super(sharedPrefs);
	}

	/**
	 * Returns an instance, which can then be used to look up preferences.
	 * 
	 * @return the instance
	 */
	public static AntiSpamPreferences getInstance() {
		// The unlocked check skips synchronization once the store exists. The second check inside
		// the lock stops two threads that both saw null from building two stores.
		if (instance == null) {
			synchronized (AntiSpamPreferences.class) {
				if (instance == null) {
					// A missing application context under appContextKey would make this call
					// throw.
					Context context = ActionRunner.getValue(AppKeys.appContextKey);
					instance = new AntiSpamPreferences(context.getSharedPreferences(
							"callsms_preference", Context.MODE_PRIVATE));
				}
			}
		}
		return instance;
	}
}
