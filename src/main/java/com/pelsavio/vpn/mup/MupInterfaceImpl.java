/*
 * Receives callbacks from the account library through MupInterface; only syncAuthkey acts, logging
 * the account ID, and syncAccountInfo always reports false.
 */
package com.pelsavio.vpn.mup;

import android.content.Context;
import android.util.Log;

import com.pelsavio.androidmup.MupConsts;
import com.pelsavio.androidmup.MupInterface;

import java.util.HashMap;

public class MupInterfaceImpl implements MupInterface {

	private static String TAG = "MupInterfaceImpl";

	private Context mContext; 
		
	public MupInterfaceImpl(Context context) {
		mContext = context; 
	}

	public void syncAuthkey(HashMap infoMap) {
		// Reads the ACCOUNT_ID entry only for logging; a null map would throw here.
		Log.d(TAG, "syncAuthkey callback - accountID : " + infoMap.get(MupConsts.ACCOUNT_ID));
	}

	public void syncHashedPassowrd(HashMap infoMap) {
		
		
	}

	public void syncOmegaError(HashMap infoMap) {

	}

	public void handleCommand(String command) {
		
	}

	public boolean syncAccountInfo(HashMap accountInfo) {
		
		return false;
	}


}
