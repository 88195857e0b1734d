package com.pelsavio.vpn.mup;

import android.content.Context;
import android.util.Log;

import com.pelsavio.androidmup.MupInterface;

import java.util.HashMap;

public class MupInterfaceImpl implements MupInterface {

	private static String TAG = "MupInterfaceImpl";

	private Context mContext; 
		
	public MupInterfaceImpl(Context context) {
		mContext = context; 
	}

	/**
	 * Only logs the account ID; the auth key is neither stored nor logged.
	 */
	public void syncAuthkey(String accountID, String authKey) {
		Log.d(TAG, "syncAuthkey callback - accountID : " + accountID);
	}

	public void syncHashedPassowrd(String accountID, String hashedPassword) {
		
		
	}

	public void handleCommand(String command) {
		
	}

	/**
	 * Always reports failure, whatever the map holds.
	 */
	public boolean syncAccountInfo(HashMap accountInfo) {
		
		return false;
	}


}
