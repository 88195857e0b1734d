/*
 * IProvider adapter that starts the shared account-check loop on initialize and stops it on
 * deinitialize; getData returns null and update does nothing.
 */
package com.pelsavio.vpn.providers.mup;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.providers.IProvider;

public class MupAccountProvider implements IProvider {
	private static final String TAG = "MupAccountProvider";
	private CheckMupAccountTask task;


	public void deinitialize() {
		if (task != null) {
			task.stopCheck();
		}
	}

	public PolicyItem getData() {
		return null;
	}

	public void initialize(Context context) {
		Log.e(TAG, "init");
		task = CheckMupAccountTask.getInstance(context);
		task.startCheck();
	}


	public void update() {
		
	}
}
