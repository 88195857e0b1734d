package com.pelsavio.optimizer.policy.core;

import android.content.Context;

import com.pelsavio.optimizer.utils.PropertyStore;

/**
 * A property store persisted under a given name.
 */
public class PolicyPrefs extends PropertyStore {
	
	/**
	 * Name of the preferences file.
	 */
	private String prefName;
	
	/**
	 * Instantiates a store with the specified context.
	 * @param context the context for a PropertyStore
	 * @param file the preferences file name
	 */
	public PolicyPrefs(Context context, String file) {
		super(context);
		// The name must be set before load, which reads the file by this name.
		prefName = file;
		load();
	}
	
	/**
	 * Instantiates a copy of the existing settings.
	 */
	public PolicyPrefs(PolicyPrefs other) {
		// The copy is not reloaded from disk; it keeps the other store's current values and file
		// name.
		super(other);
		prefName = other.prefName;
	}

	/**
	 * Returns the property value with specified key.
	 * @param key the key that identifies the property
	 * @param defValue the default value for a property
	 * @return property value or default value if key is not defined
	 */
	public int getInt(String key, int defValue) {
		String value = getProperty(key);
		// A stored value that is not a decimal integer makes parseInt throw NumberFormatException
		// instead of returning the default.
		return value != null ? Integer.parseInt(value) : defValue;
	}

	/**
	 * Returns the property value with the specified key.
	 * @param key the key that identifies the property
	 * @param defValue the default value for a property
	 * @return property value or default value if key not defined
	 */
	public String getString(String key, String defValue) {
		String value = getProperty(String.valueOf(key));
		return (value != null) ? value : defValue;
	}
	
	/**
	 * Loads settings from the persistent store.
	 */
	public void load() {
		load(prefName);
	}

	/**
	 * Returns the property value with the specified key.
	 * @param key the key that identifies the property
	 * @param defValue the default value for a property
	 * @return property value or default value if key is not defined
	 */
	public boolean getBoolean(String key, boolean defValue) {
		String value = getProperty(key);
		// Any stored text other than "true" (case ignored) reads as false, not as the default.
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}
	
	/**
	 * Saves settings to the persistent store.
	 */
	void save() {
		// Package-private, so only classes in this package can persist the settings.
		save(prefName);
	}

	/**
	 * Sets a property value.
	 * @param key the key that identifies the property
	 * @param value the desired value for the property
	 */
	public void putInt(String key, int value) {
		// Values are kept as strings; getInt reads them back with Integer.parseInt.
		setProperty(key, String.valueOf(value));		
	}

	/**
	 * Sets a property value.
	 * @param key the key that identifies the property
	 * @param value the desired value for the property
	 */
	public void putString(String key, String value) {
		setProperty(key, value);
	}

	/**
	 * Sets a property value.
	 * @param key the key that identifies the property
	 * @param value the desired value for the property
	 */
	public void putBoolean(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}
}
