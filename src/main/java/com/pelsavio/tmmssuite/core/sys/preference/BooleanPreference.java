/*
 * Stores a boolean setting in SharedPreferences under the key and default held by Preference2. It
 * boxes the value on read, unboxes it on write and commits each write straight away.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public final class BooleanPreference extends Preference2<Boolean> {

	public BooleanPreference(String key, Boolean defVal) {
		super(key, defVal);
	}

	@Override
	Object readValue(SharedPreferences sp, String key, Object defVal) {
		return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defVal).booleanValue()));
	}

	@Override
	void writeValue(SharedPreferences sp, String key, Object val) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, ((Boolean) val).booleanValue());
		editor.commit();
	}

}
