/*
 * Shared mutable static strings for the account's auth key, account ID, PID, locale and device
 * GUID.
 */
package com.pelsavio.vpn.mup;

public class MUPAccount {
	/* here define the headerkey for MUPAccount */
	public static String authKey = "X-YAMATO-AUTHKEY";
	public static String accountID = "X-YAMATO-ACCOUNTID";
	public static String pID = "X-YAMATO-PID";
	public static String locale = "X-YAMATO-LOCALE";
	public static String deviceGUID = "X-YAMATO-GUID";
	
	
}
