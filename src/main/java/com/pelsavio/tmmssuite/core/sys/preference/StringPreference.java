/*
 * Stores a String setting for Preference2. getString returns the default when the key is absent,
 * and each write uses a fresh editor that is committed.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public final class StringPreference extends Preference2<String> {

	public StringPreference(String key, String defVal) {
		super(key, defVal);
	}

	@Override
	Object readValue(SharedPreferences sp, String key, Object defVal) {
		return sp.getString(key, (String) defVal);
	}

	@Override
	void writeValue(SharedPreferences sp, String key, Object str) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, (String) str);
		editor.commit();
	}

}
