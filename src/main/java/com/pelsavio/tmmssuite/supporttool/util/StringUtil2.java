/*
 * Tests whether a string is null or has zero length.
 */
package com.pelsavio.tmmssuite.supporttool.util;

public class StringUtil2 {

	public static boolean isEmpty(String value) {
		if (value == null || value.equals("")) {
			return true;
		}
		return false;
	}
}
