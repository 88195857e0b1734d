/*
 * Holds one SharedPreferences instance and hands it to a Preference2 descriptor, which supplies
 * the key, the default and the type conversion.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public class PreferenceStore {

	private SharedPreferences preference;

	public PreferenceStore(SharedPreferences preference) {
		this.preference = preference;
	}

	public <T> T get(Preference2<T> key) {
		return key.load(preference);
	}

	public <T> void put(Preference2<T> key, T item) {
		key.save(preference, item);
	}
}
