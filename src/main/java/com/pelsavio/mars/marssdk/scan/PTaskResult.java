/*
 * Stores a task result as a string-to-string map. Typed getters read the errmsg, errno and id
 * entries and fall back to defaults when an entry is absent. toJson writes the whole map as one
 * flat JSON object whose values are all strings.
 */
package com.pelsavio.mars.marssdk.scan;

import java.util.HashMap;

public class PTaskResult {

	private HashMap<String, String> result = new HashMap<String, String>();

	public String getErrmsg() {
		if (result.containsKey("errmsg")) {
			return result.get("errmsg");
		}
		return "";
	}

	public int getErrno() {
		if (result.containsKey("errno")) {
			// Integer.parseInt throws NumberFormatException if the stored text is not a decimal
			// integer. A missing entry is not parsed and gives 0.
			return Integer.parseInt(result.get("errno"));
		}
		return 0;
	}

	public int getID() {
		if (result.containsKey("id")) {
			return Integer.parseInt(result.get("id"));
		}
		// -1 marks "no id entry", so it is kept apart from an id of 0.
		return -1;
	}

	public String getKey(String key) {
		if (result.containsKey(key)) {
			return result.get(key);
		}
		return "";
	}

	/**
	 * Returns the live map, so changes made through it show up in every getter and in toJson.
	 */
	public HashMap<String, String> getResult() {
		return result;
	}

	public void setKey(String key, String value) {
		result.put(key, value);
	}

	public void setResult(HashMap<String, String> result) {
		this.result = result;
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Keys and values are escaped as JSON strings;
		// order follows HashMap iteration, not insertion.
		for (String key : result.keySet()) {
			sb.append(String.format("\"%s\" : \"%s\",", escape(key), escape(result.get(key))));
		}

		// Removes the trailing comma after the last pair. An empty map leaves only "{", which
		// becomes "{}".
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("}");

		return sb.toString();
	}

	private static String escape(String s) {
		// String.valueOf turns a null value into the four letters null, so null becomes a string
		// and not a JSON null.
		String str = String.valueOf(s);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
