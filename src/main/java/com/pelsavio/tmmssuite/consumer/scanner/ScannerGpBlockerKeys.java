/*
 * Holds scanner blocker preferences: a first-use flag that defaults to true and a last-permitted
 * package that defaults to null. Both string entries share one key, so they address the same
 * stored value.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreference;
import com.pelsavio.tmmssuite.core.sys.preference.StringPreference;

interface ScannerGpBlockerKeys {
	public static final BooleanPreference firstUse = new BooleanPreference(
		"ScannerGpBlockerFirstUse", true);
	public static final StringPreference lastPermitPackage = new StringPreference(
		"ScannerGpBlockerLastPermitPackage", null);
	public static final StringPreference lastPermitPackageCopy = new StringPreference(
		"ScannerGpBlockerLastPermitPackage", null);
}
