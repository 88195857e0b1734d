/*
 * Guards removal of the app: if the device admin is active and AppPrefs.isUpFeatureEnabled is
 * true, the user must first pass PasswordCheckActivity. Otherwise admin rights are dropped and the
 * system uninstall screen opens at once. Either way the activity finishes without showing content.
 */
package com.pelsavio.tmmssuite.consumer.uninstall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class Uninstall extends Activity {
	private static int requestCode = 1;
	
	/**
	 * Asks the system to uninstall this app's own package through ACTION_DELETE.
	 */
	private void launchUninstallIntent() {
	    Uri packageUri = Uri.parse("package:" + getPackageName());
	    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
	    startActivity(uninstallIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("onActivityResult", "check resultCode"
				+ String.valueOf(resultCode));
		// Only result code 100 from the password check leads to removing the admin and
		// uninstalling; any other result just closes the activity.
		switch (resultCode) {
			case 100:
				DeviceAdminHelper.removeAdmin(Uninstall.this);
				launchUninstallIntent();
				break;
			default:
				break;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(
				"com.pelsavio.tmmssuite.consumer.uninstall.Uninstall");
		// Window features must be requested before content is added, hence before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ActivityUtil.setupActivity(this);

		if (DeviceAdminHelper.isAdminActive(this) && AppPrefs.isUpFeatureEnabled()) {
			Intent intent = new Intent(this, PasswordCheckActivity.class);
			Bundle data = new Bundle();
			data.putInt("uninstall", 1);
			intent.putExtras(data);
			startActivityForResult(intent, requestCode);
		} else {
			// Admin rights are removed before the uninstall request because Android does not
			// uninstall an app while it is an active device admin.
			DeviceAdminHelper.removeAdmin(this);
			launchUninstallIntent();
			finish();
		}
		
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(
				"com.pelsavio.tmmssuite.consumer.uninstall.Uninstall");
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(
				"com.pelsavio.tmmssuite.consumer.uninstall.Uninstall");
		super.onStart();
	}
}
