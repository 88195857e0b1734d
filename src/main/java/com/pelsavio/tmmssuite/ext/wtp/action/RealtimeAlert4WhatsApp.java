/*
 * Variant of the URL alert that inherits all its behavior and only records AppStartTrace markers
 * under its own class name before delegating. Its simple name contains none of the messaging
 * substrings checked in updateBlockMessage, so it shows the general alert texts.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;

public class RealtimeAlert4WhatsApp extends RealtimeAlert4Url {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4WhatsApp");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4WhatsApp");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4WhatsApp");
		super.onStart();
	}
}
