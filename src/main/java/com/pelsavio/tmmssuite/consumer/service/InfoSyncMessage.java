package com.pelsavio.tmmssuite.consumer.service;

import java.io.Serializable;

/**
 * The "sync_info" message one app of an account broadcasts to the others: its package, and the
 * hashed password or super key it just got (null when it has none to share).
 */
public class InfoSyncMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String packageName;
	private final String hashedPassword;
	private final String superKey;
	private final String hashedAccount;

	public InfoSyncMessage(String packageName, String hashedPassword, String superKey, String hashedAccount) {
		this.packageName = packageName;
		this.hashedPassword = hashedPassword;
		this.superKey = superKey;
		this.hashedAccount = hashedAccount;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getHashedPassword() {
		return hashedPassword;
	}

	public String getSuperKey() {
		return superKey;
	}

	public String getHashedAccount() {
		return hashedAccount;
	}
}
