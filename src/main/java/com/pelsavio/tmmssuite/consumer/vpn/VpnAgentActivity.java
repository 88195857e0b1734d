/*
 * Starts the VPN from an activity and leaves once it is up. startVpnAgent records the auto-restart
 * flag, which VpnUrlChecker.onBind later reads and clears, then launches this activity. onResume
 * asks VpnUtil.startVpn to start, and onActivityResult hands the system's answer to
 * VpnUtil.handleVpnResult and finishes. If the VPN is not on yet, a polling loop on the handler
 * finishes the activity once it comes up.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class VpnAgentActivity extends Activity {
	private static final String TAG = "VpnAgentActivity";

	private Handler handler = new Handler();
	private int retryDelay = 500;

	/**
	 * Each miss doubles retryDelay, and polling stops once the delay reaches 120 s: checks fall
	 * 500, 1000, 2000 up to 64000 ms apart, about 127.5 s in all. retryDelay is never reset, so a
	 * later onResume starts from the grown delay.
	 */
	private void scheduleCheck(final int delay) {
		try {
			if (handler != null) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (VpnUtil.isVpnOn()) {
							finish();
						} else {
							retryDelay *= 2;
							if (retryDelay < 120 * 1000L) {
								scheduleCheck(retryDelay);
							}
						}
					}
				}, delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startVpnAgent(Context context) {
		startVpnAgent(context, false);
	}

	public static void startVpnAgent(Context context, boolean restart) {
		VpnUtil.setAutoRestart(restart);
		Intent intent = new Intent(context, VpnAgentActivity.class);
		intent.setFlags(272629760);
		context.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		if (VpnUtil.handleVpnResult(this, requestCode, resultCode)) {
			Logger.info(TAG, "onVpnDataCallback");
		} else {
			Logger.error(TAG, "Failed to start VPN service, result: " + resultCode);
		}

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(
				"com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity");
		Logger.info(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_view);
	}

	@Override
	public void onDestroy() {
		Logger.error(TAG, "onDestroy");
		super.onDestroy();
		// Dropping pending runnables and nulling the handler stops a runnable that is already
		// running from scheduling another check after destruction.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(
				"com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity");
		super.onResume();
		Logger.info(TAG, "onResume");

		VpnUtil.startVpn(this, VpnUtil.getFilteredApps(this));

		// Finishes early if the VPN is already on, but the check is still scheduled; onDestroy
		// removes it.
		if (VpnUtil.isVpnOn()) {
			finish();
		}

		scheduleCheck(retryDelay);
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(
				"com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity");
		super.onStart();
	}

}
