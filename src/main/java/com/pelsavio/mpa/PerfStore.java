/*
 * Stores file paths in the private course_perf SharedPreferences file, one entry per string key,
 * behind a synchronized singleton. Writes use commit, so they are on disk by the time put or
 * remove returns.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class PerfStore {

	private static PerfStore instance = null;
	private SharedPreferences prefs = null;

	private PerfStore(Context context) {
		prefs = context.getSharedPreferences("course_perf",
				Context.MODE_PRIVATE);
	}

	public synchronized static PerfStore getInstance(Context context) {
		if (instance == null) {
			instance = new PerfStore(context);
		}
		return instance;
	}
	
	public ArrayList<String> listKeys() {
		// Returns a new list of all current keys; later changes to the store do not alter it.
		ArrayList<String> keys = new ArrayList<String>();
		Map<String, ?> all = prefs.getAll();
		for (Map.Entry<String, ?> e : all.entrySet()) {
			keys.add(e.getKey().toString());
		}
		return keys;
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();

	}

	public void put(String key, String perfpath) {
		prefs.edit().putString(key, perfpath).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

}
