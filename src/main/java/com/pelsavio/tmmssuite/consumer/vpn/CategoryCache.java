/*
 * Two-level string cache: lookups go to an in-memory map first and fall back to a private
 * SharedPreferences file, promoting non-empty hits into memory; writes go to both. init must run
 * before any other method, because prefs starts null. The refresh time lives in the same file, so
 * clear() erases it too.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CategoryCache {
	// cached_app_category_pref
	private static SharedPreferences prefs = null;
	private static Map<String, String> memory = new HashMap<String, String>();

	private static final String KEY_REFRESH_TIME = "REFRESH_TIME";

	public static String get(String key) {
		String result = memory.get(key);
		if (TextUtils.isEmpty(result)) {
			result = prefs.getString(key, null);
			if (!TextUtils.isEmpty(result)) {
				memory.put(key, result);
			}
		}
		return result;
	}
	
	public static void clear() {
		memory.clear();
		prefs.edit().clear().apply();
	}
	
	public static void setRefreshTime(long time) {
		prefs.edit().putLong(KEY_REFRESH_TIME, time).apply();
	}
	
	public synchronized static void init(Context context) {
		if (prefs == null) {
			prefs = context.getApplicationContext().getSharedPreferences(
					"cached_app_category_pref", Context.MODE_PRIVATE);
		}
	}

	public static void put(String key, String value) {
		memory.put(key, value);
		prefs.edit().putString(key, value).apply();
	}
	
	/**
	 * Empty means nothing is in memory and no refresh time was ever stored; hasEntries looks at
	 * memory only, so it stays false after a restart until entries are read or put.
	 */
	public static boolean isEmpty() {
		return memory.isEmpty() && !prefs.contains(KEY_REFRESH_TIME);
	}
	
	public static boolean hasEntries() {
		return !memory.isEmpty();
	}
	
	public static long getRefreshTime() {
		return prefs.getLong(KEY_REFRESH_TIME, 0);
	}
}
