/*
 * Lazily created singleton that holds the Android device ID in a static field; reads and writes
 * are synchronized, but getInstance is not.
 */
package com.pelsavio.vpn.global;

public class SharedPerference {
	
	private  static SharedPerference instance = null;
	private static String androidDeviceID;
	
	 public static SharedPerference getInstance() {
		 if (instance == null) {
			 instance = new SharedPerference();
		 }
		 return instance;
	 }
	 
	public synchronized String getAndroidDeviceID() {
		return androidDeviceID;
	}

	public synchronized void setAndroidDeviceID(String deviceID) {
		androidDeviceID = deviceID;
	}
}
