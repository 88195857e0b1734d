/*
 * Reads and writes a long setting for Preference2. getLong falls back to the unboxed default when
 * the key is absent, and putLong is committed on a fresh editor.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public final class LongPreference extends Preference2<Long> {

	public LongPreference(String key, Long defVal) {
		super(key, defVal);
	}

	@Override
	Object readValue(SharedPreferences sp, String key, Object defVal) {
		return Long.valueOf(sp.getLong(key, ((Long) defVal).longValue()));
	}

	@Override
	void writeValue(SharedPreferences sp, String key, Object val) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, ((Long) val).longValue());
		editor.commit();
	}

}
