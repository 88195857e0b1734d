/*
 * Popup activity that warns the license expires today or has already expired, or that an install
 * was stopped by expiry when safe_install_flag is set. onCreate must call initViews before
 * updateTitle and updateMessage, because those read the extras and view fields it assigns. In
 * install mode the cancel button hands the saved package path to the installer once storage
 * permission is held, and request code 100 ties the permission request to
 * onRequestPermissionsResult. The OK button records a tracker event and opens the activation
 * screen or the extend-protection screen.
 */
package com.pelsavio.tmmssuite.license;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class LicenseAlertDialog extends BaseActivity {

	private LinearLayout expireHintLayout;
	private TextView expiredText;
	private TextView titleText;
	private TextView contentText;
	private boolean safeInstallFlag = false;
	private Button okButton;
	private String installFilePath;
	private int expireDay = 0;
	// expireDay = 0 means the license expires today,
	// any other value is shown as already expired

	private void initViews() {
		setContentView(R.layout.license_expire_alert);
		safeInstallFlag = getIntent().getBooleanExtra("safe_install_flag", false);
		installFilePath = getIntent().getStringExtra("safe_install_filepath");
		// LicenseAlertLauncher sends 0 or -8 here; a missing extra counts as 0, the expires-today
		// case.
		expireDay = getIntent().getIntExtra("LICENSE_EXPIRE_DAY", 0);

		expireHintLayout = (LinearLayout) findViewById(R.id.ll_expire_hint_today);
		expiredText = (TextView) findViewById(R.id.tv_expired);
		titleText = (TextView) findViewById(R.id.license_expire_title);
		contentText = (TextView) findViewById(R.id.license_expire_content);
		// setTextSize with a float uses scaled pixels, so CN builds show the expired label at 50
		// sp.
		if (AntiSpamEnv.isCnBuild()) {
			expiredText.setTextSize(50);
		}

		LinearLayout bodyPopup = (LinearLayout) findViewById(R.id.ll_bg_body_popup);
		bodyPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_body));
		
		Button button = (Button) findViewById(R.id.btn_license_expire_cancel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// In install mode, dismissing continues the install; without storage permission
				// the popup stays open until the permission result arrives and finishes it.
				if (safeInstallFlag) {
					if (!PermissionUtil.hasPermission(LicenseAlertDialog.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

						// The list is copied into a String[] for the request; 100 must match the
						// case handled in onRequestPermissionsResult.
						PermissionUtil.requestPermissions(LicenseAlertDialog.this, Arrays
								.copyOf(list.toArray(), list.size(),
										String[].class),
								100);
					} else {
						PackageUtils.installPackage(LicenseAlertDialog.this, installFilePath,
								true);
						finish();
					}
				} else {
					finish();
				}
			}
		});

		okButton = (Button) findViewById(R.id.btn_license_expire_ok);// 立即续订/立即购买
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LicenseTracker.recordLicenseEvent(LicenseAlertDialog.this,
						"fromExpireTodayDlg");
				Intent intent = new Intent();
				// CESSP builds go to the activation-key screen, and all others go to
				// ExtendProtection, which is started by class name.
				if (AntiSpamEnv.isCessp()) {
					intent.setClass(LicenseAlertDialog.this, InputAKActivity.class);
				} else {
					intent.setClassName(LicenseAlertDialog.this, "com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection");
				}
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * safe_install_flag outranks expireDay, so a popup in install mode always shows the expired
	 * label and the installer title.
	 */
	private void updateTitle() {
		if (safeInstallFlag) {
			expireHintLayout.setVisibility(View.GONE);
			expiredText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.pkgInstaller_expire_title);
		} else if (expireDay == 0) {
			expireHintLayout.setVisibility(View.VISIBLE);
			expiredText.setVisibility(View.GONE);
			titleText.setText(R.string.popup_license_expire_title);
		} else {
			expireHintLayout.setVisibility(View.GONE);
			expiredText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.popup_license_has_expired_title);
		}
	}

	/**
	 * The button label is activate on CESSP builds, buy now for status T, renew now for F and buy
	 * now otherwise, and install mode forces buy now. For example, status F with expireDay 0
	 * formats popup_license_expire_content with the renew-now text and puts that same text on the
	 * button.
	 */
	private void updateMessage() {
		String message = "";
		String licenseStatus = getIntent().getStringExtra("LICENSE_STATUS");
		String buyFullVersionString = getString(R.string.buy_now);
		if (AntiSpamEnv.isCessp()) {
			buyFullVersionString = getString(R.string.activate);
		} else if (licenseStatus != null) {
			if (licenseStatus.equals("T")) {
				buyFullVersionString = getString(R.string.buy_now);
			} else if (licenseStatus.equals("F")) {
				buyFullVersionString = getString(R.string.renew_now);
			}
		}

		if (safeInstallFlag) {
			message = getString(R.string.pkgInstaller_expired);
			buyFullVersionString = getString(R.string.buy_now);
		}
		else if (expireDay == 0) {
			message = getString(R.string.popup_license_expire_content, buyFullVersionString);
		} else {
			message = getString(R.string.popup_license_has_expired_content, buyFullVersionString);
		}
		Logger.debug("LicenseAlertDialog", message);
		okButton.setText(buyFullVersionString);
		contentText.setText(message);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.license.LicenseAlertDialog");
		// requestWindowFeature has to run before any content is set, which happens later in
		// initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		ActivityUtil.setupActivity(this);

		initViews();
		updateTitle();
		updateMessage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Either outcome finishes the popup; on denial a toast is attempted, any exception from it
		// is only printed, and a pending install is cleared.
		switch (requestCode) {
			case 100:
				if (PackageUtils.isAllGranted(grantResults)) {
					PackageUtils.installPackage(this, installFilePath, true);
				} else {
					try {
						Toast.makeText(this, getString(com.pelsavio.trendvpn.R.string.app_name) + "\n"
								+ getString(R.string.pkgInstaller_not_work_title),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logger.warn("LicenseAlertDialog",
							"TMMS has no storage permission, could not pass the installation to system package installer");
					if (PackageUtils.hasPendingInstall()) {
						PackageUtils.clearPendingInstall();
					}
				}
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		// Start-trace timestamps are recorded before the superclass call in each of these
		// lifecycle methods.
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.license.LicenseAlertDialog");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.license.LicenseAlertDialog");
		super.onStart();
	}
}
