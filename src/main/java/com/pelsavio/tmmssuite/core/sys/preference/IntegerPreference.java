/*
 * Reads and writes an int setting through SharedPreferences for Preference2. The boxed default is
 * unboxed for getInt, and each write is committed on its own editor.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public final class IntegerPreference extends Preference2<Integer> {

	public IntegerPreference(String key, Integer defVal) {
		super(key, defVal);
	}

	@Override
	Object readValue(SharedPreferences sp, String key, Object defVal) {
		return Integer.valueOf(sp.getInt(key, ((Integer) defVal).intValue()));
	}

	@Override
	void writeValue(SharedPreferences sp, String key, Object val) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, ((Integer) val).intValue());
		editor.commit();
	}

}
