/*
 * Binds a SharedPreferences key to a typed default and leaves storage to subclasses through
 * readValue and writeValue. Those two methods take Object, so each subclass casts to its own boxed
 * type.
 */
package com.pelsavio.tmmssuite.core.sys.preference;

import android.content.SharedPreferences;

public abstract class Preference2<T> {

	private String key;
	private T defValue;

	Preference2(String key, T defVal) {
		this.key = key;
		this.defValue = defVal;
	}

	public T load(SharedPreferences sp) {
		T item = null;
		// Unchecked cast: the subclass's readValue must return the boxed type that matches T.
		item = (T) this.readValue(sp, key, defValue);
		return item;
	}

	abstract Object readValue(SharedPreferences sp, String key, Object defValue);

	public void save(SharedPreferences sp, T item) {
		this.writeValue(sp, key, item);
	}

	public void setDefaultValue(T def) {
		this.defValue = def;
	}

	public void setKey(String key) {
		this.key = key;
	}

	abstract void writeValue(SharedPreferences sp, String key, Object item);

	@Override
	public String toString() {
		return this.key;
	}

}
