/*
 * IProvider adapter over the shared CheckPolicyTask: initialize starts the loop, deinitialize
 * stops it, and update re-applies the last whitelist; getData returns null.
 */
package com.pelsavio.vpn.providers.policy;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.providers.IProvider;

public class PolicyProvider implements IProvider {

	private static final String TAG = "PolicyProvider";
	private CheckPolicyTask task;

	public void deinitialize() {

		// Requires initialize first, since task is null until then.
		task.stopCheck();
	}

	public PolicyItem getData() {
		return null;
	}

	public void initialize(Context context) {
		Log.e(TAG, "init");
		task = CheckPolicyTask.getInstance(context);
		task.startCheck();
	}

	public void test() {
		Log.e(TAG, "test");
	}

	public void update() {
		task.forceUpdate();
	}

	}
