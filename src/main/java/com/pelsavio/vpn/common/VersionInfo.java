/*
 * Holds the app's version and build numbers, which getFullVerString joins as "1.0.1094".
 */
package com.pelsavio.vpn.common;

/**
 * <b>getFullVerString()</b> builds the version string as
 * <b>"VERSION_NO.BUILD_NO"</b>.
 */
public class VersionInfo {
	public static final String VERSION_NO = "1.0";
	public static final String BUILD_NO = "1094";
	
	public static String getFullVerString() {
		return VERSION_NO + "." + BUILD_NO;		
	}
}
