/*
 * Shows a one-time tips screen. A static instance reference lets finishIfRunning close the screen
 * from elsewhere. onCreate sets that reference only when
 * TmmsSuiteComMainEntry.createDynamicShortcuts returns an activity that is not finishing;
 * otherwise the screen finishes at once. The Done button and Back both go through closeTips, which
 * records through AppPrefs that first use is over and then finishes.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class FirstTimeTipsActivity extends BaseActivity {
	private static final String logTag = LogTags.makeTag(FirstTimeTipsActivity.class);
	/**
	 * Cleared in finishIfRunning, closeTips and onDestroy, so a finished screen is not kept.
	 */
	private static FirstTimeTipsActivity instance = null;

	/**
	 * Synchronized on the class that owns the static field. When no tips screen is open, it only
	 * clears the field.
	 */
	public synchronized static void finishIfRunning() {
		if (instance != null && !instance.isFinishing()) {
			instance.finish();
		}
		instance = null;
	}

	@SuppressLint("NewApi")
	private void setupViews() {
        final Context appContext = getApplicationContext();

        setContentView(R.layout.first_time_tips);
        TextView overflowTv = (TextView)this.findViewById(R.id.tv_menu_assist);
        TextView noOverflowTv = (TextView)this.findViewById(R.id.tv_menu_assist_no_overflow);
        // hasPermanentMenuKey needs API level 14, so the version is checked first.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && ViewConfiguration.get(appContext).hasPermanentMenuKey()){
            // devices with a hardware menu key show no overflow icon
            ImageView overflowIcon = (ImageView) this.findViewById(R.id.iv_bar_overflow);
            overflowTv.setVisibility(View.GONE);
            overflowIcon.setVisibility(View.GONE);
            noOverflowTv.setVisibility(View.VISIBLE);
        }

		Button buttonDone = (Button)this.findViewById(R.id.btn_tips_done);
		buttonDone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeTips();
			}
		});
	}

	private void closeTips() {
		Logger.debug(logTag, "Close the first time tips page...");
		AppPrefs.markNotFirstUse();
		finish();
		instance = null;
	}

	@Override
	public void onBackPressed() {
		closeTips();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.tutorial.FirstTimeTipsActivity");
		super.onCreate(savedInstanceState);
		Logger.debug(logTag, "Open the first time tips page...");

		ActivityUtil.setupActivity(this);

		Activity activity = TmmsSuiteComMainEntry.createDynamicShortcuts();
		// Otherwise the screen finishes without a layout, and instance stays null.
		if (activity != null && (activity == null || !activity.isFinishing())) {
			instance = this;
			setupViews();
		} else finish();
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.tutorial.FirstTimeTipsActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.tutorial.FirstTimeTipsActivity");
		super.onStart();
	}
}
