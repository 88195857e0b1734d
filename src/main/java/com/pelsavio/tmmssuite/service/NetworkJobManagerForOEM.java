/*
 * Placeholder OEM hooks: both methods ignore their arguments and always return null, starting no
 * work.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

public class NetworkJobManagerForOEM {
	public static String registerOEMProduct(Context context, boolean jobRetry) {
		return null;
	}

	public static String startOEMLicenseCheck(Context context, boolean jobRetry) {
		return null;
	}
}
