/*
 * One PayGuard history entry: a name, Wi-Fi and device status, a threat type, an extra status and
 * a creation time. BillingMonitor fills it from its alert decision and hands it to
 * PayGuardDataLayer.
 */
package com.pelsavio.billingsecurity.scan;

public class AlertRecord {
	private String packageName;
	private int wifiStatus;
	private int deviceStatus; //0-Safe, 1-Unsafe
	private int threatType; //1-Ransom, 2-Malware, 4-Fake, 8-PUA
	private int extraStatus;
	private long timestamp;

	public AlertRecord() {

	}

	/**
	 * Sets every status to 0 and stamps the current time. BillingMonitor passes the app label as
	 * the name, and that label may be null.
	 */
	public AlertRecord(String name) {
		this.setPackageName(name);
		this.setWifiStatus(0);
		this.setDeviceStatus(0);
		this.setThreatType(0);
		this.setExtraStatus(0);
		this.setTimestamp(System.currentTimeMillis());
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * BillingMonitor stores the raw Wi-Fi risk level here, 1 or 2 when the network is unsafe.
	 */
	public void setWifiStatus(int wifiUnsafe) {
		this.wifiStatus = wifiUnsafe;
	}

	public void setTimestamp(long mTimestamp) {
		this.timestamp = mTimestamp;
	}

	public void setPackageName(String name) {
		this.packageName = name;
	}

	public int getWifiStatus() {
		return wifiStatus;
	}

	public void setDeviceStatus(int deviceUnsafe) {
		this.deviceStatus = deviceUnsafe;
	}

	public int getDeviceStatus() {
		return deviceStatus;
	}

	public void setThreatType(int threatType) {
		this.threatType = threatType;
	}

	public int getThreatType() {
		return threatType;
	}

	public void setExtraStatus(int extraUnsafe) {
		this.extraStatus = extraUnsafe;
	}

	public int getExtraStatus() {
		return extraStatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
