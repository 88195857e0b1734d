/*
 * Pairs a package name with a label and a time. The two-argument constructor stamps the current
 * time; the empty one leaves name and label null and the timestamp at 0.
 */
package com.pelsavio.billingsecurity.scan;

public class PkgInfoRecord {
	private String label;
	private String name;

	public PkgInfoRecord() {
	}

	public PkgInfoRecord(String name, String label) {
		this.setName(name);
		this.setLabel(label);
		this.setTimestamp(System.currentTimeMillis());
	}

	public String getName() {
		return name;
	}

	public void setTimestamp(long mTimestamp) {
		this.timestamp = mTimestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getTimestamp() {
		return timestamp;
	}

	private long timestamp;

}
