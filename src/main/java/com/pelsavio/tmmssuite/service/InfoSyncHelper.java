package com.pelsavio.tmmssuite.service;

import android.content.Context;

import java.io.Serializable;

/**
 * Shares the hashed password and super key between the apps of one account: the service hands
 * each "sync_info" message it receives to the registered helper.
 */
public interface InfoSyncHelper {

	void handleInfoSync(Serializable msg, Context context);

	Serializable infoSyncFactory(String packageName, String hashedPassword, String superkey, String account);
}
