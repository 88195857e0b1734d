/*
 * Keeps an in-memory list of the keys in PerfStore, adds file paths under timestamp keys and finds
 * a path's key by a linear scan. Every public method is synchronized on the singleton, so the list
 * and the store change together.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class PerfCache {
	private static PerfCache instance;
	private PerfStore store;
	private ArrayList<String> keys;

	private PerfCache(Context context) {
		store = PerfStore.getInstance(context);
		keys = store.listKeys();
	}

	public static synchronized PerfCache getInstance(Context context) {
		if (instance == null) {
			instance = new PerfCache(context);
		}
		return instance;
	}

	public synchronized void add(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return;
		}

		// The key is the current time in milliseconds, written as a decimal string.
		String key = String.valueOf(System.currentTimeMillis());
		store.put(key, filepath);
		keys.add(key);
	}

	public synchronized void remove(String value) {
		store.remove(value);
		keys.remove(value);
	}

	public synchronized String findKeyByValue(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return null;
		}

		for (int i = 0; i < keys.size(); ++i) {

			String k = keys.get(i);
			if(TextUtils.equals(store.get(k), filepath)){
				return k;
			}
		}
		return null;
	}

}
