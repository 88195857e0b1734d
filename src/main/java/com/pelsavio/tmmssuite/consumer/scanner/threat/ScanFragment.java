/*
 * Drives the threat-scan settings screen: protection-level selector, real-time scan and
 * memory-card scan switches, and status rows for trusted apps, the package-installer check and the
 * pre-install blocker. On attach the host activity becomes the status listener. onActivityCreated
 * then looks up the views through the activity, fills them from ScanSettings and AppPrefs, and
 * wires the listeners, in that order. refreshStatus recomputes the status rows from the license,
 * permission and preference state; onResume, level changes and the real-time toggle call it. Two
 * static flags link a storage-permission request started from the memory-card switch to its later
 * outcome.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.pattern.RiskDetails;
import com.pelsavio.tmmssuite.antimalware.scan.ScanResult2;
import com.pelsavio.tmmssuite.antimalware.ui.PkgInstallerActivity;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.RowCheckToggle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanFragment extends Fragment implements OnClickListener {

	private static final String TAG = LogTags.makeTag(ScanFragment.class);
	/**
	 * Set when the user is sent to AllowPermissionsActivity from the memory-card switch. onResume
	 * reads it to turn the switch off again if permission is still missing. Being static, it is
	 * shared by every instance and is reset in onCreate.
	 */
	private static boolean pendingSdcardSwitch = false;
	/**
	 * Keeps a second storage-permission request from starting while one is pending. It is cleared
	 * by onStoragePermissionResult, or by onResume when the pending switch is rolled back.
	 */
	private static boolean permissionRequestInFlight = false;
	/**
	 * Refreshed in onResume before refreshStatus reads it. It selects the pre-install row's
	 * secondary text.
	 */
	boolean gpBlockerVpnIncompatible = false;
	/**
	 * Indexed by selector position: index 0 is protection level 1, index 1 is level 2 and index 2
	 * is level 3, the same mapping applyProtectLevel uses.
	 */
	private ImageView[] levelIcons;
	private TextView[] levelTexts;
	private TextView levelDescription;
	private View warningImage;

	private CheckBox sdcardSwitch = null;
	private RelativeLayout sdcardSwitchLayout = null;
	private CheckBox realtimeScanSwitch = null;
	private RelativeLayout realtimeScanLayout = null;
	private TextView realtimeScanDesc = null;
	private LinearLayout sdcardOptionLayout = null;
	private TextView sdcardOptionDesc = null;
	private TextView sdcardSwitchDesc = null;
	private TextView trustAppPrimary = null;
	private TextView trustAppSecondary = null;
	/**
	 * Holds the host activity, set in onCreate and again in onAttach. It is used for resources,
	 * intents and the database lookups.
	 */
	private Context appContext;
	/**
	 * The application context, set in onActivityCreated and passed to AppPrefs.init.
	 */
	private Context applicationContext = null;
	private ImageView pkgWarningIcon = null;
	private TextView pkgInstallDesc = null;
	private OnStatusChangedListener statusListener = null;

	/**
	 * Maps protection levels 1, 2 and 3 to selector indices 0, 1 and 2; any other value falls back
	 * to index 0. Exactly one icon gets the selected drawable and bold text. The description still
	 * receives the raw level, so an input of 5 highlights icon 0 but shows the off text.
	 */
	private void applyProtectLevel(int protectLevel) {
		int selectLeve = 0;
		switch (protectLevel) {
		case 1:
			selectLeve = 0;
			break;
		case 2:
			selectLeve = 1;
			break;
		case 3:
			selectLeve = 2;
			break;
		default:
			selectLeve = 0;
		}
		for (int i = 0; i < 3; i++) {
			if (selectLeve == i) {
				levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_drag);
				levelTexts[i].setTypeface(null, Typeface.BOLD);
				showLevelDescription(protectLevel);
			} else {
				levelIcons[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
				levelTexts[i].setTypeface(null, Typeface.NORMAL);
			}
		}
	}

	/**
	 * Public so the host can refresh the text after the option dialog changes the setting. The
	 * attach check keeps a call made while the fragment is detached from touching views or
	 * resources. Option value 1 shows the all-files text; any other value shows the APK-only text.
	 */
	public void updateSdcardOptionDesc() {
		if (isAdded() && !isDetached()) {
			if (1 == ScanSettings.getInstance().get(ScanSettings.sdcardOption)) {
				sdcardOptionDesc.setText(getString(R.string.sdcard_all_scan));
			} else {
				sdcardOptionDesc.setText(getString(R.string.sdcard_apk_scan));
			}
		}
	}

	/**
	 * Chooses the string by count: 0 uses zeroId unformatted, 1 formats singularId with 1, and any
	 * other value, negatives included, formats pluralId. For example, 7 formats pluralId with 7.
	 * appContext must already be set by onAttach or onCreate.
	 */
	private String formatLevelText(int zeroId, int singularId, int pluralId,
			int malwareCount) {
		String result = "";
		switch (malwareCount) {
		case 0:
			result = appContext.getResources().getString(zeroId);
			break;
		case 1:
			result = String.format(appContext.getResources().getString(
					singularId), malwareCount);
			break;
		default:
			result = String.format(appContext.getResources().getString(
					pluralId), malwareCount);
			break;
		}
		return result;
	}

	/**
	 * Moves trusted apps whose recorded risk reaches the newly chosen level out of the approved
	 * database and into the scan result store as unselected results, then refreshes the status
	 * rows. At level 2, a row with new privacy level 3 is moved, while a row with privacy 1 and
	 * vulnerability 3 stays, because vulnerability counts only at level 1. At level 1, a row with
	 * privacy 0 and vulnerability 1 is moved. A null cursor skips the loop, but the status still
	 * refreshes.
	 */
	private void loadRisksForLevel(int level) {
		PrivacyApprovedDb appManDb = PrivacyApprovedDb
				.getInstance(getActivity().getApplicationContext());
		MarsResultStore mMarsStore = MarsResultStore.getInstance(getActivity());
		Cursor c = appManDb.queryAll();
		if (c != null) {
			while (c.moveToNext()) {
				int newAddPrivacyLevel = ActivityUtil.getInt(c,
						"MarsNewAddPrivacyLevel");
				int newAddVulLevel = ActivityUtil.getInt(c,
						"MarsNewAddVulLevel");
				String pkgName = ActivityUtil.getString(c,
						"PackageName");
				Logger.debug(TAG, "remove from trust list:" + pkgName + ";"
						+ newAddPrivacyLevel + ";" + newAddVulLevel + ";"
						+ level);
				if (newAddPrivacyLevel >= level
						|| (level == 1 && newAddVulLevel >= level)) {
					appManDb.removeApprovedPackage(pkgName);
					ScanResult2 res = new ScanResult2();
					res.packageName = pkgName;
					res.appName = ActivityUtil.getString(c,
							"AppName");
					res.filePath = ActivityUtil.getString(c,
							"FileLocate");
					res.selected = false;
					res.riskDetails = new RiskDetails();
					res.riskDetails.leak = ActivityUtil.getString(c,
							"MarsLeak");
					res.riskDetails.vulLeak = ActivityUtil.getString(c,
							"MarsVulLeak");
					res.riskDetails.highVul = ActivityUtil.getString(c,
							"MarsHighVul");
					res.riskDetails.mediumVul = ActivityUtil.getString(c,
							"MarsMediumVul");
					res.riskDetails.lowVul = ActivityUtil.getString(c,
							"MarsLowVul");
					res.riskDetails.privacyRiskLevel = ActivityUtil.getInt(c,
							"MarsPrivacyRiskLevel");
					res.riskDetails.vulLevel = ActivityUtil.getInt(c,
							"MarsVulLevel");
					res.riskDetails.newAddLeak = ActivityUtil.getString(c,
							"MarsNewAddLeak");
					res.riskDetails.newAddPrivacyLevel = newAddPrivacyLevel;
					res.riskDetails.newAddVulLeak = ActivityUtil.getString(c,
							"MarsNewAddVulLeak");
					res.riskDetails.newAddVulLevel = newAddVulLevel;
					// When privacy risk is level 3, any vulnerability level below 3 is zeroed.
					// Privacy 3 with vulnerability 2 is therefore stored with vulnerability 0.
					if (res.riskDetails.privacyRiskLevel == 3) {
						if (res.riskDetails.vulLevel < 3) {
							res.riskDetails.vulLevel = 0;
						}
					}
					// Each moved app adds one to the total and one to the counter of the chosen
					// level, not of the app's own recorded level.
					int riskNum = AppPrefs.getScanTotalRisks() + 1;
					AppPrefs.setScanTotalRisks(riskNum);
					if (level == 3) {
						riskNum = AppPrefs.getScanHighRisks() + 1;
						AppPrefs.setScanHighRisks(riskNum);
					} else if (level == 2) {
						riskNum = AppPrefs.getScanMediumRisks() + 1;
						AppPrefs.setScanMediumRisks(riskNum);
					} else if (level == 1) {
						riskNum = AppPrefs.getScanLowRisks() + 1;
						AppPrefs.setScanLowRisks(riskNum);
					}
					mMarsStore.insertScanRecord(res);
				}
			}
			// Closed only inside the null check, because a null cursor has nothing to release.
			c.close();
		}
		// Runs after the loop so the trusted-app row shows the reduced database count.
		refreshStatus();
	}

	/**
	 * Level 1, the widest (it counts low risks too), shows the maximum text, 2 the medium text and
	 * 3 the low text. Any other value shows the off text.
	 */
	private void showLevelDescription(int protectLevel) {
		int resInfoId = 0;
		switch (protectLevel) {
		case 1:
			resInfoId = R.string.pkgInstaller_info_maximum;
			break;
		case 2:
			resInfoId = R.string.pkgInstaller_info_medium;
			break;
		case 3:
			resInfoId = R.string.pkgInstaller_info_low;
			break;
		default:
			resInfoId = R.string.off;
			break;
		}
		levelDescription.setBackgroundDrawable(null);
		levelDescription.setText(resInfoId);
	}

	/**
	 * Uses getView() and levelIcons, so it must run after onCreateView and initViews;
	 * onActivityCreated keeps that order.
	 */
	private void bindClickListeners() {
		View view = getView();
		view.findViewById(R.id.ly_gpblocker).setOnClickListener(this);
		view.findViewById(R.id.ll_trust_app).setOnClickListener(this);
		view.findViewById(R.id.ll_pkg_install).setOnClickListener(this);
		for (int i = 0; i < 3; ++i) {
			// Each icon gets its own listener, which identifies the tapped icon by comparing view
			// ids.
			levelIcons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int level = 1;
					
					if (v.getId() == levelIcons[0].getId()) {
						// The total counter is reset to the chosen level's counter before
						// loadRisksForLevel adds moved apps to both. With 4 low risks and two apps
						// moved at level 1, total and low both end at 6.
						AppPrefs.setScanTotalRisks(AppPrefs.getScanLowRisks());
						level = 1;
					} else if (v.getId() == levelIcons[1].getId()) {
						AppPrefs.setScanTotalRisks(AppPrefs.getScanMediumRisks());
						level = 2;
					} else {
						level = 3;
						AppPrefs.setScanTotalRisks(AppPrefs.getScanHighRisks());
					}
					
					int currentProtectLevel = AppPrefs.getScanProtectLevel();
					applyProtectLevel(level);
					loadRisksForLevel(level);
					Logger.debug(
							TAG,
							"total risks:" + AppPrefs.getScanTotalRisks()
									+ ";" + AppPrefs.getScanHighRisks() + ";"
									+ AppPrefs.getScanMediumRisks() + ";"
									+ AppPrefs.getScanLowRisks());
					// The level is saved and the host notified only on a real change; the view and
					// database steps above run even when the same level is tapped again.
					if (currentProtectLevel != level) {
						
						AppPrefs.setScanProtectLevel(level);
						statusListener.onStatusChanged();
					}
					Logger.debug(TAG,
							"protect level:" + currentProtectLevel + ";"
									+ AppPrefs.getScanProtectLevel());
				}
			});
		}
	}

	/**
	 * Looks views up through the activity, so the fragment layout must already be in the
	 * activity's hierarchy, which holds from onActivityCreated on. It also reads AppPrefs, which
	 * onActivityCreated initialises first.
	 */
	private void initViews() {
		levelIcons = new ImageView[3];
		levelIcons[0] = (ImageView) getActivity().findViewById(
				R.id.safe_surf_image_medium);
		levelIcons[1] = (ImageView) getActivity().findViewById(
				R.id.safe_surf_image_maxium);
		levelIcons[2] = (ImageView) getActivity().findViewById(
				R.id.safe_surf_image_low);
		levelTexts = new TextView[3];
		levelTexts[0] = (TextView) getActivity()
				.findViewById(R.id.safe_surf_level_0);
		levelTexts[0].setText(R.string.level_2);
		levelTexts[1] = (TextView) getActivity()
				.findViewById(R.id.safe_surf_level_1);
		levelTexts[1].setText(R.string.level_1);
		levelTexts[2] = (TextView) getActivity()
				.findViewById(R.id.safe_surf_level_2);
		levelTexts[2].setText(R.string.level_0);
		levelDescription = (TextView) getActivity().findViewById(
				R.id.scan_level_description);
		realtimeScanSwitch = (CheckBox) getActivity().findViewById(
				R.id.cb_realtimescan);
		realtimeScanLayout = (RelativeLayout) getActivity().findViewById(
				R.id.ly_realtimescan);
		realtimeScanDesc = (TextView) getActivity().findViewById(
				R.id.tv_relatimescan_desc);
		sdcardSwitch = (CheckBox) getActivity()
				.findViewById(R.id.cb_sdcard_switch);
		sdcardSwitchLayout = (RelativeLayout) getActivity().findViewById(
				R.id.ly_sdcard_switch);
		sdcardOptionLayout = (LinearLayout) getActivity().findViewById(
				R.id.ll_sdcard_option);
		sdcardOptionDesc = (TextView) getActivity().findViewById(
				R.id.sdcard_option_des);
		sdcardSwitchDesc = (TextView) getActivity().findViewById(
				R.id.tv_sdcard_switch_desc);
		warningImage = (View) getActivity().findViewById(R.id.img_warning);
		// The checkbox is set before its listener is registered below, so restoring the saved
		// state neither writes the setting back nor notifies the host.
		realtimeScanSwitch.setChecked(ScanSettings.getInstance().get(
				ScanSettings.rtScan));
		trustAppPrimary = (TextView) getActivity().findViewById(
				R.id.tv_trust_app_primary);
		trustAppSecondary = (TextView) getActivity().findViewById(
				R.id.tv_trust_app_secondary);
		pkgWarningIcon = (ImageView) getActivity().findViewById(
				R.id.iv_pkg_warning);
		pkgInstallDesc = (TextView) getActivity().findViewById(
				R.id.tv_pkg_install_desc);
		Logger.debug("PLUG_TMMS_ScanFragment",
				"ScanFragment onCreateView, ScanSettings.KeyRtScan "
						+ ScanSettings.getInstance().get(ScanSettings.rtScan));
		// realtime scan
		RowCheckToggle rtScanToggle = new RowCheckToggle(
				realtimeScanLayout, realtimeScanSwitch);
		rtScanToggle.bindToggle();

		realtimeScanSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						Logger.debug("PLUG_TMMS_ScanFragment",
								"RT Scan state change. state: " + isChecked);
						// record the state
						ScanSettings.getInstance().put(
								ScanSettings.rtScan, isChecked);
						Logger.debug("PLUG_TMMS_ScanFragment",
								"After setting, ScanSetting.KeyRtScan state: "
										+ ScanSettings.getInstance()
												.get(ScanSettings.rtScan));
						Logger.debug("PLUG_TMMS_ScanFragment",
								"ScanFragment process: "
										+ android.os.Process.myPid());
						String realTimeDesc  = "";
						if (isChecked) {
							// AppPrefs is initialised again before the real-time risk counter is
							// read.
							AppPrefs.init(applicationContext);
							realTimeDesc = formatLevelText(
									R.string.realtime_scan_result_zero,
									R.string.realtime_scan_result_singular,
									R.string.realtime_scan_result_plural,
									AppPrefs.getScanRealTimeRisks());
							realtimeScanDesc.setText(realTimeDesc);
							realtimeScanDesc.setTextColor(getResources().getColor(R.color.darthgrey));
						} else {
							realtimeScanDesc.setText(R.string.disabled);
							realtimeScanDesc.setTextColor(getResources().getColor(R.color.status_orange));
						}
						
						statusListener.onStatusChanged();
						refreshStatus();
					}
				});

		// Sets the initial real-time text here, because the listener above fires only on later
		// changes.
		if (ScanSettings.getInstance().get(ScanSettings.rtScan)) {
			AppPrefs.init(applicationContext);
			String risks = formatLevelText(
					R.string.realtime_scan_result_zero,
					R.string.realtime_scan_result_singular,
					R.string.realtime_scan_result_plural,
					AppPrefs.getScanRealTimeRisks());
			realtimeScanDesc.setText(risks);
			realtimeScanDesc.setTextColor(getResources().getColor(R.color.darthgrey));
		} else {
			realtimeScanDesc.setText(R.string.disabled);
			realtimeScanDesc.setTextColor(getResources().getColor(R.color.status_orange));
		}
		// Without storage permission, the saved memory-card setting is forced off and the warning
		// is shown before the checkbox reads the setting.
		boolean hasStoragePermission = PermissionUtil.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
		if(!hasStoragePermission){
			ScanSettings.getInstance().put(
					ScanSettings.sdcardSwitch, false);
			warningImage.setVisibility(View.VISIBLE);
		}
		// As with the real-time switch, this runs before the listener exists, so restoring the
		// state starts no permission request.
		sdcardSwitch.setChecked(ScanSettings.getInstance().get(ScanSettings.sdcardSwitch));

		// external storage scan
		RowCheckToggle sdcardToggle = new RowCheckToggle(
				sdcardSwitchLayout, sdcardSwitch);
		sdcardToggle.bindToggle();
		sdcardOptionLayout
				.setVisibility(ScanSettings.getInstance().get(
						ScanSettings.sdcardSwitch) ? View.VISIBLE : View.GONE);
		sdcardSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						
						// The new state is saved first, so an unchecked switch also stores false
						// when a denied permission or onResume turns it off.
						ScanSettings.getInstance().put(
								ScanSettings.sdcardSwitch, isChecked);
						boolean hasStoragePermission = PermissionUtil
								.hasPermission(getActivity(),
										"android.permission.WRITE_EXTERNAL_STORAGE");
						if (isChecked) {
							sdcardOptionLayout
									.setVisibility(View.VISIBLE);
							sdcardSwitchDesc
									.setText(getString(R.string.sdcard_switch_on_desc_text));
							warningImage.setVisibility(View.GONE);
							// Both checks matter: without the in-flight flag, toggling again while
							// a request is open would start a second one.
							if (!hasStoragePermission
									&& !permissionRequestInFlight) {
								permissionRequestInFlight = true;
								// When AppPrefs reports the permission as enabled, the user goes
								// to AllowPermissionsActivity and the pending flag is set for
								// onResume. Otherwise the system dialog is requested with code
								// 100, and its answer comes back through
								// onStoragePermissionResult.
								if (AppPrefs
										.isPermissionEnabled("android.permission.WRITE_EXTERNAL_STORAGE")) {

									pendingSdcardSwitch = true;
									Intent intent = new Intent(
											getActivity(),
											AllowPermissionsActivity.class);
									intent.putExtra("is_source",
											"from_memory_card");
									startActivity(intent);
								} else {
									List<String> permissions = new ArrayList<String>();
									permissions
											.add("android.permission.WRITE_EXTERNAL_STORAGE");
									// copyOf with String[].class turns the Object[] from toArray
									// into the String[] the request needs.
									PermissionUtil
											.requestPermissions(getActivity(),
													Arrays.copyOf(
															permissions.toArray(),
															permissions
																	.size(),
															String[].class),
													100);
								}
							}

						} else {
							sdcardOptionLayout.setVisibility(View.GONE);
							// When the switch is off, the text and warning depend on the
							// permission: the off text when granted, otherwise the permission tip
							// with the warning icon.
							if (hasStoragePermission) {
								sdcardSwitchDesc
										.setText(getString(R.string.sdcard_switch_off_desc_text));
								warningImage.setVisibility(View.GONE);
							} else {
								sdcardSwitchDesc
										.setText(R.string.allow_storage_permission_tip);
								warningImage
										.setVisibility(View.VISIBLE);
							}
						}

					}
				});

		// Sets the initial description with the same rules as the listener, because the earlier
		// setChecked call ran before the listener was registered.
		if (ScanSettings.getInstance().get(ScanSettings.sdcardSwitch)) {
			sdcardSwitchDesc
					.setText(getString(R.string.sdcard_switch_on_desc_text));
		} else {
			sdcardSwitchDesc
					.setText(hasStoragePermission ? R.string.sdcard_switch_off_desc_text
							: R.string.allow_storage_permission_tip);

		}

		// The cast requires the host to be ThreatScannerMain; any other activity makes this tap
		// throw ClassCastException.
		sdcardOptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ThreatScannerMain) (ScanFragment.this.getActivity()))
						.showDialogById(10110);
			}
		});
		// Same mapping as updateSdcardOptionDesc, without its attach check, since this runs during
		// setup.
		if (1 == ScanSettings.getInstance().get(ScanSettings.sdcardOption))
			sdcardOptionDesc.setText(getString(R.string.sdcard_all_scan));
		else
			sdcardOptionDesc.setText(getString(R.string.sdcard_apk_scan));
	}

	/**
	 * Without storage permission this takes the same two routes as the memory-card switch, but
	 * sets neither static flag, so no rollback follows. With permission it opens the installer
	 * settings screen.
	 */
	private void onPkgInstallClicked() {
		if (!PermissionUtil.hasPermission(getActivity(),
				"android.permission.WRITE_EXTERNAL_STORAGE")) {
			if (AppPrefs
					.isPermissionEnabled("android.permission.WRITE_EXTERNAL_STORAGE")) {
				Intent intent = new Intent(getActivity(),
						AllowPermissionsActivity.class);
				intent.putExtra("is_source", "from_memory_card");
				startActivity(intent);
			} else {
				List<String> permissions = new ArrayList<String>();
				permissions
						.add("android.permission.WRITE_EXTERNAL_STORAGE");
				PermissionUtil
						.requestPermissions(getActivity(),
								Arrays.copyOf(
										permissions.toArray(),
										permissions
												.size(),
										String[].class),
								100);
			}
		} else {
		    
		    Intent intent = new Intent(appContext,
					PkgInstallerActivity.class);
			getActivity().startActivity(intent);
		}

	}
	
	/**
	 * Reads views through getView(), so it may only run while the view exists. The license check
	 * comes first: an expired license disables the trusted-app and installer rows, whatever the
	 * permission state.
	 */
	private void refreshStatus() {
		View gpbView = getView().findViewById(R.id.ly_gpblocker);
		TextView gpbPrimary = (TextView)getView().findViewById(R.id.tv_gpblcoker_primary);
		TextView gpbSecondary = (TextView)getView().findViewById(R.id.tv_gpblocker_secondary);
		
		View readAddApp = getView().findViewById(R.id.ll_trust_app);
		TextView readAddAppPrimary = (TextView)getView().findViewById(R.id.tv_trust_app_primary);
		TextView readAddAppSecondary = (TextView)getView().findViewById(R.id.tv_trust_app_secondary);
		View pkgInstallApp = getView().findViewById(R.id.ll_pkg_install);
		TextView pkgInstallPrimary = (TextView)getView().findViewById(R.id.tv_pkg_install);
		
		if (LicenseManager.isExpired(getActivity())){
			
			readAddApp.setEnabled(false);	
			readAddAppPrimary.setTextColor(getResources().getColor(
	                R.color.text_minor));
			readAddAppSecondary.setText(AntiSpamEnv.isCessp() ? R.string.premium_expired4cessp : R.string.premium_expired);
			readAddAppSecondary.setTextColor(getResources().getColor(
	                R.color.orange));
			
			pkgInstallApp.setEnabled(false);	
			pkgWarningIcon.setVisibility(View.GONE);
			pkgInstallPrimary.setTextColor(getResources().getColor(
	                R.color.text_minor));
			pkgInstallDesc.setText(AntiSpamEnv.isCessp() ? R.string.premium_expired4cessp : R.string.premium_expired);
			pkgInstallDesc.setTextColor(getResources().getColor(
	                R.color.orange));
		}else{
			readAddApp.setEnabled(true);	
			readAddAppPrimary.setTextColor(getResources().getColor(
	                R.color.text_major));
			// The trusted-app text is a quantity string built from the current approved-database
			// count, which loadRisksForLevel may have just lowered.
			readAddAppSecondary.setText(ActivityUtil.getQuantityString(appContext,
		              R.string.risks_trusted_singular,
		            R.string.risks_trusted_non_singular, PrivacyApprovedDb
		                .getInstance(appContext.getApplicationContext()).count()));
			readAddAppSecondary.setTextColor(getResources().getColor(
					R.color.text_major));
			
			pkgInstallApp.setEnabled(true);	
			boolean hasStoragePermission = PermissionUtil.hasPermission(
					getActivity(),
					"android.permission.WRITE_EXTERNAL_STORAGE");
			// With permission, the installer row shows enabled or disabled from PackageUtils;
			// without it, the row shows the warning icon and the no-permission text.
			if(hasStoragePermission){
				pkgWarningIcon.setVisibility(View.GONE);
				if(PackageUtils.isPkgInstallerEnabled()){
					pkgInstallPrimary.setTextColor(getResources().getColor(
							R.color.text_major));
					pkgInstallDesc.setText(R.string.enabled);
					pkgInstallDesc.setTextColor(getResources().getColor(
							R.color.text_major));
				}else{
					pkgInstallPrimary.setTextColor(getResources().getColor(
							R.color.text_minor));
					pkgInstallDesc.setText(R.string.disabled);
					pkgInstallDesc.setTextColor(getResources().getColor(
							R.color.text_minor));
				}
			}else{
				pkgWarningIcon.setVisibility(View.VISIBLE);
				pkgInstallPrimary.setTextColor(getResources().getColor(
						R.color.text_minor));
				pkgInstallDesc.setText(R.string.pkgInstaller_no_permission);
				pkgInstallDesc.setTextColor(getResources().getColor(
						R.color.text_minor));
			}
		}
		
		// Below Jelly Bean the pre-install row is hidden entirely; otherwise an expired license
		// disables it with the expired text.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			gpbView.setVisibility(View.GONE);
		} else if (LicenseManager.isExpired(getActivity()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			gpbView.setEnabled(false);
			gpbPrimary.setTextColor(getResources().getColor(
	                R.color.text_minor));

	        if (LicenseManager.isExpired(getActivity())) {
	            gpbSecondary.setText(AntiSpamEnv.isCessp() ? R.string.premium_expired4cessp : R.string.premium_expired);
	            gpbSecondary.setTextColor(getResources().getColor(
	                R.color.orange));
	        } else {
	            gpbSecondary.setText(gpBlockerVpnIncompatible? R.string.gp_blocker_vpn_incompatible_des : R.string.disabled);
	            gpbSecondary.setTextColor(getResources().getColor(
					R.color.text_minor));
	        }
		}else{
			gpbView.setEnabled(true);
			gpbPrimary.setTextColor(getResources().getColor(
	                R.color.text_major));
			gpbSecondary.setTextColor(getResources().getColor(
	                R.color.text_major));
			// Enabled needs the pre-install switch on and accessibility enabled; above N it also
			// needs overlay permission. On API 26 with the switch and accessibility on but no
			// overlay permission, the row shows disabled.
			if (AppPrefs.isPreInstallSwitchOn()
					&& ((Build.VERSION.SDK_INT > Build.VERSION_CODES.N && WTPService.isAccessibilityEnabled() && PermissionUtil
							.canDrawOverlays(appContext)) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && WTPService.isAccessibilityEnabled()))) {
				
				gpbPrimary.setTextColor(getResources().getColor(
		                R.color.text_major));
				gpbSecondary.setTextColor(getResources().getColor(
		                R.color.text_major));
				gpbSecondary.setText(R.string.enabled);
			}else{
				gpbPrimary.setTextColor(getResources().getColor(
		                R.color.text_minor));
				gpbSecondary.setTextColor(getResources().getColor(
		                R.color.text_minor));
				gpbSecondary.setText(R.string.disabled);
			}
		}
	}
	
	/**
	 * Handles the system permission answer passed on by the host activity. A detached fragment
	 * ignores it. A denial unchecks the switch, which runs its listener and stores false. If the
	 * checkbox cannot be found in this fragment or in the host, the pending flag is set instead,
	 * and onResume handles it only when the switch is checked.
	 */
	public void onStoragePermissionResult(Activity mainActivity, boolean res) {
		if (isDetached()) {
			return;
		}
		permissionRequestInFlight = false;
		if (!res) {
			if (sdcardSwitch == null)
				sdcardSwitch = (CheckBox) mainActivity
						.findViewById(R.id.cb_sdcard_switch);
			if (sdcardSwitch != null) {
				sdcardSwitch.setChecked(false);
			} else {
				pendingSdcardSwitch = true;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(TAG, "onActivityCreated");
		// AppPrefs is initialised before initViews, which reads its counters. initViews must come
		// before bindClickListeners, which uses levelIcons.
		applicationContext = getActivity().getApplicationContext();
		AppPrefs.init(applicationContext);
		initViews();
		bindClickListeners();
	}

	@Override
	public void onAttach(Activity activity) {

	    Logger.debug(TAG, "call onAttach");
		super.onAttach(activity);
		// The activity is stored as the context and must implement OnStatusChangedListener;
		// otherwise the cast error is rethrown with a message naming the activity.
		appContext = activity;

		try {
			statusListener = (OnStatusChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnStatusChangedListener");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The checks are separate ifs, but view ids differ, so one tap matches at most one branch.
		if (id == R.id.ly_gpblocker) {
			Intent intent = new Intent(getActivity(),
					StartPreInstallActivity.class);
			getActivity().startActivity(intent);
		}
		if (id == R.id.ll_trust_app) {
			// The trusted-app list opens only when the approved database has at least one entry;
			// with an empty list the tap does nothing.
			if (PrivacyApprovedDb.getInstance(
					appContext.getApplicationContext()).count() > 0) {
				Intent intent = new Intent(appContext,
						TrustAppListActivity.class);
				getActivity().startActivity(intent);
			}
		}
		if(id == R.id.ll_pkg_install) {
		    onPkgInstallClicked();
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate called");
		// Both static flags are reset whenever a new instance is created, so a request left from
		// an earlier instance cannot block or roll back the switch.
		permissionRequestInFlight = false;
		pendingSdcardSwitch = false;
		// appContext is set before super.onCreate, and onAttach has already set it to the same
		// activity.
		appContext = getActivity();
		super.onCreate(savedInstanceState);
		
		// Retain this fragment across configuration changes
        setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.threat_scan, container, false);
		return v;
	}

	@Override
    public void onDestroy() {
		
		super.onDestroy();
		Logger.debug(TAG, "call onDestroy");
    }
	
    @Override
	public void onDetach() {
			
    	super.onDetach();
    	Logger.debug(TAG, "call onDetach");
	}
    
    /**
     * A retained instance keeps its fields through a configuration change, so this method rebuilds
     * the level and real-time display from stored preferences each time the fragment returns.
     */
    @Override
	public void onResume() {
    	
    		super.onResume();
    	
    		applyProtectLevel(AppPrefs.getScanProtectLevel());
			Logger.debug(TAG, "onResume, malware number: " + AppPrefs.getScanRealTimeRisks());
			
			if (ScanSettings.getInstance().get(ScanSettings.rtScan)) {
				String realTimeDesc = formatLevelText(
						R.string.realtime_scan_result_zero,
						R.string.realtime_scan_result_singular,
						R.string.realtime_scan_result_plural,
						AppPrefs.getScanRealTimeRisks());
			
				realtimeScanDesc.setText(realTimeDesc);
				realtimeScanDesc.setTextColor(getResources().getColor(
						R.color.darthgrey));
			} else {
				String realTimeDesc = getResources()
						.getString(R.string.disabled);
				realtimeScanDesc.setText(realTimeDesc);
				realtimeScanDesc.setTextColor(getResources().getColor(
	                R.color.status_orange));
			}

			// The VPN flag is read before refreshStatus, which uses it for the pre-install row
			// text.
			AppPrefs.init(getActivity());
			gpBlockerVpnIncompatible = AppPrefs.isYamatoIncompatible();
			refreshStatus();

			boolean prevSdcardSwitch = sdcardSwitch.isChecked();
			boolean hasStoragePermission = PermissionUtil
					.hasPermission(getActivity(),
							"android.permission.WRITE_EXTERNAL_STORAGE");
			// Handles a return from AllowPermissionsActivity. If the switch is still on and
			// permission was not granted, both flags are cleared and the switch is turned off, and
			// its listener stores false. If permission was granted, only the pending flag clears
			// and the switch stays on.
			if (prevSdcardSwitch && pendingSdcardSwitch) {
				pendingSdcardSwitch = false;
				if (!hasStoragePermission) {
					permissionRequestInFlight = false;
					sdcardSwitch.setChecked(false);
				}
			}
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * Implemented by the host activity and called after a protection-level change or a real-time
	 * scan toggle.
	 */
	public interface OnStatusChangedListener {
		void onStatusChanged();
	}
}
