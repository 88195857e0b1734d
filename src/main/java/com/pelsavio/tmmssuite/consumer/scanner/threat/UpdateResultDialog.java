/*
 * Shows an update result passed in the "logresult" extra as a dialog-style activity, and decides
 * whether a support link is shown and which support URL it carries. Both decisions compare the
 * status text against localized string resources, so the extra must match those strings exactly.
 * When the dialog is dismissed it finishes itself. If a recent task's base intent points at this
 * class, it then starts the app's launch intent.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.List;

public class UpdateResultDialog extends BaseActivity {
	private SupportDetailLink supportLink;

	/**
	 * Returns an empty URL for a null status without calling the builder. A recognised status
	 * picks its subpath, and any other non-null status builds the "PatternUpdate" URL with an
	 * empty subpath.
	 */
	public String supportUrlFor(String status) {
		String url = "";
		String subpath = "";

		if (status != null) {
			if (status.equals(getString(R.string.update_cancel))){
				subpath = "PaU4";
			}else if (status.equals(getString(R.string.update_network_error))){
				subpath = "PaU5";
			}else if (status.equals(getString(R.string.update_limited_storage))){
				subpath = "PaU6";
			}else if (status.equals(getString(R.string.update_failed))){
				subpath = "PaU3";
			}else {
				subpath = "";
			}
			url = IkbUrlBuilder.buildIkbUrl(this, "PatternUpdate",
					subpath);
		}

		return url;
	}

	/**
	 * A null status, success, no-need and cancel always hide the link. A network error hides it
	 * only while offline, so a network error reported while connected returns false and the link
	 * stays visible. Failed, limited storage and unknown statuses always show it.
	 */
	public boolean shouldHideSupport(String status, boolean isConnected){
		if (status == null)
			return true;

		if (status.equals(getString(R.string.update_success))
				|| status.equals(getString(R.string.update_no_need))
				|| status.equals(getString(R.string.update_cancel))) {
			return true;
		} else if (status.equals(getString(R.string.update_network_error)) && !isConnected) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateResultDialog");

		// The no-title feature has to be requested before content is set, so this runs ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_result_dialog);

		ActivityUtil.setupActivity(this);

		// Set support link
		supportLink = (SupportDetailLink) findViewById(R.id.ikb_support_link);

		Intent intent = new Intent();
		String logresult = getIntent().getStringExtra("logresult");

		// Connectivity is read once at creation, so the link's visibility is not updated if the
		// network changes while the dialog is open.
		boolean isNetworkOk = new ConnectivityChecker(getApplicationContext()).isConnected();
		supportLink.setHide(shouldHideSupport(logresult, isNetworkOk));
		supportLink.setSupportURL(supportUrlFor(logresult));

		Button cancel = (Button) findViewById(R.id.btn_update_result_cancel);

		TextView textView = (TextView) findViewById(R.id.tv_update_result);
		textView.setText(logresult);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityManager locActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Looks at up to 20 recent tasks, including ones excluded from the recents list,
				// to find one whose base component is this class.
				List<ActivityManager.RecentTaskInfo> tasklist = locActivityManager.getRecentTasks(
						20, ActivityManager.RECENT_WITH_EXCLUDED);

				String clsName = UpdateResultDialog.this.getClass().getName();
				boolean taskAlive = false;

				// relaunch the app afterwards if this dialog still has a recent task
				for (ActivityManager.RecentTaskInfo appTask : tasklist) {
					// A task whose base intent has no component would throw here; the exception is
					// swallowed and that task is simply skipped.
					try {
						String taskAppCls = appTask.baseIntent.getComponent().getClassName();
						if (clsName.equals(taskAppCls)) {
							taskAlive = true;
							break;
						}
					} catch (Exception e) {
					}
				}

				// The dialog finishes in every case, and the launch intent is started afterwards
				// only when a matching task was found.
				finish();
				if (taskAlive) {
					Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateResultDialog");
		super.onResume();
	}

	@Override
	protected void onStart() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateResultDialog");
		super.onStart();
	}
}
