/*
 * Alert class that AlertAppRegistry maps to twitterPackage on API 18 and above. Each lifecycle
 * override passes this class name to Firebase Performance's AppStartTrace first, then runs
 * RealtimeAlert4Url's behaviour through super.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

public class RealtimeAlert4Twitter extends RealtimeAlert4Url {
	@Override
	protected void onCreate(Bundle bundle) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Twitter");
		super.onCreate(bundle);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Twitter");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Twitter");
		super.onStart();
	}
}
