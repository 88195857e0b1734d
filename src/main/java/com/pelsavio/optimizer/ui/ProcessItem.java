/*
 * Holds one app's icon, label, package name and byte size, plus a selected flag that starts true
 * and a skip flag that starts false, which other code reads and writes directly.
 */
package com.pelsavio.optimizer.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ProcessItem {

	private Drawable icon = null;
	private String label = "";
	private String packageName = "";
	private long size = 0;
	public boolean selected = true;

	public boolean skip = false;

	public Drawable getIcon() {
		return icon;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Yields the package name, adding the label on a second line only when it is non-empty and
	 * differs; package a.b with label A gives a.b, newline, A.
	 */
	public String toString() {
		String desc = packageName;
		if (!TextUtils.isEmpty(label) && !(packageName.equals(label))) {
			desc += "\n" + label;
		}
		return desc;
	}
}
