/*
 * Drives the uninstall protection settings screen, whose switch turns device-admin based
 * protection on and off. Turning it on opens EnableAlertDialog for a result, then goes through
 * login if needed, then checks the overlay and usage access permissions, and finally requests
 * device admin. Turning it off needs a password check, after which admin is removed. Each step
 * records a marker in the static UninstallProtectionStatus before leaving the screen. Every
 * onResume reads that marker in checkUninstallProtectionProcess to continue the flow, then redraws
 * the switch and alert bar from computeStatus.
 */
package com.pelsavio.tmmssuite.uninstallprotection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.AlertDialog2;

/**
 * Activity for uninstall protection settings
 */
public class UninstallProtectionActivity extends TrackedActivity {
	private NetworkJobManager jobManager;
	private Switcher upSwitcher = null;
	private boolean deviceAdminActive = false;
	private boolean passwordVerified = false;
	private RelativeLayout permAlertBar = null;
	private ImageView dropdownIcon = null;
	
	/**
	 * Set in onCreate from the from_feature extra. It keeps the settings value when the extra is
	 * absent or unrecognised.
	 */
	private String fromSource = "fromSettings";
	/**
	 * True from the moment the switch is turned on until the feature preference is set once device
	 * admin is found active.
	 */
	private boolean enablePending = false;

	/**
	 * Created with the constructing thread's looper, so the delayed admin check in
	 * checkUninstallProtectionProcess runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Result code that onActivityResult treats as a passed password check, whichever request
	 * started it.
	 */
	private static final int RESULT_PASSWORD_VERIFIED = 100;
	
	private static final int REQUEST_PASSWORD = 1;
	/**
	 * Shared by the EnableAlertDialog launch, so its RESULT_OK continues the enable flow in
	 * onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 2;
	/**
	 * Dialog id built by onCreateDialog and shown when admin has just become active.
	 */
	private static final int DIALOG_REMOTE_WIPE = 110;

	/**
	 * Both permissions must be granted before device admin is requested; if either is missing, the
	 * tutorial is shown instead and the flow resumes on return.
	 */
	private void checkPermissionsAndActivate() {
		boolean isAlertWindow = PermissionUtil.canDrawOverlays(this);
		boolean isUsageAccess = PermissionUtil.hasUsageAccess(this);
		if (!isAlertWindow || !isUsageAccess) {
			showPermissionTutorial(isAlertWindow, isUsageAccess);
		} else {
			startAdminActiveProcess();
		}
	}

	/**
	 * The result comes back to onActivityResult under the given request code. Only
	 * REQUEST_PASSWORD makes a verified result also deactivate protection.
	 */
	private void startPasswordCheck(int requestCode) {
		Intent passwordIntent = new Intent(this, PasswordCheckActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("uninstall", 0);
		passwordIntent.putExtras(bundle);
		startActivityForResult(passwordIntent, requestCode);

	}

	private void showPermissionTutorial(boolean isAlertWindow, boolean isUsageAccess) {
		// Marks the flow so that the next onResume requests device admin once both permissions are
		// granted.
		UninstallProtectionStatus.setStatus(UninstallProtectionStatus.PERMISSIONDENIED);
		openPermissionPage(isAlertWindow, isUsageAccess);
	}
	
	private void initViews() {
		// Cached admin state that updateAfterAdminChanged compares with the live state to detect a
		// change.
		deviceAdminActive = DeviceAdminHelper.isAdminActive(this);
		
		permAlertBar = (RelativeLayout)findViewById(R.id.perm_alert_bar);
		permAlertBar.setBackgroundColor(getResources().getColor(R.color.yellow2));

		TextView alert = (TextView)findViewById(R.id.alert_msg);
		alert.setText(R.string.uninstall_protection_perm_alert);

		ImageView alertTip = (ImageView)permAlertBar.findViewById(R.id.alert_tip);
		alertTip.setImageResource(R.drawable.icon_status_attention_medium);
		
		// Hidden until refreshUI gets status 1.
		permAlertBar.setVisibility(View.GONE);
		// Reopens the matching tutorial but leaves the shared status unchanged, so returning does
		// not by itself start the admin request.
		permAlertBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isAlertWindow = PermissionUtil.canDrawOverlays(UninstallProtectionActivity.this);
				boolean isUsageAccess = PermissionUtil.hasUsageAccess(UninstallProtectionActivity.this);
				openPermissionPage(isAlertWindow, isUsageAccess);
			}
		});
		
		dropdownIcon = (ImageView)findViewById(R.id.icon_dropdown);
		
		upSwitcher = (Switcher)findViewById(R.id.up_switcher);
		upSwitcher.setOnToggleListener(new Switcher.OnToggleListener() {

			@Override
			public void onToggle(View switcher, boolean on) {
				// Any toggle clears the first-use flag, which lets computeStatus report 1 or 3
				// instead of 0.
				AppPrefs.setIsFirstUseUninstallProtection(false);
				Logger.debug(logTag, "press status to:" + on);
				if (on) {
					// Set before the dialog opens so that later admin checks know the feature
					// preference still has to be turned on.
					enablePending = true;
					showDialog(REQUEST_LOGIN);
					Intent enableIntent = new Intent(UninstallProtectionActivity.this, EnableAlertDialog.class);
					startActivityForResult(enableIntent, REQUEST_LOGIN);
				} else {
					// passwordVerified is reset in onCreate, so each new instance asks for the
					// password on the first switch-off.
					if (!passwordVerified) {
						startPasswordCheck(REQUEST_PASSWORD);
					} else {
						deactivateUninstallProtection();
					}
				}
			}
		});
		
		// re-draw the arrow
		try {
			final View rootView = getWindow().getDecorView();
			final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
			
			// Centres the dropdown arrow under the switch on the first layout pass. For example,
			// lefts of 0 and 16, a switch left of 200 and width 80 give x = 256. A 24 px icon is
			// then placed at 244.
			if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						int xposition = 0;
						View up1 = findViewById(R.id.rl_uninstall_protection);
						View up2 = findViewById(R.id.layout_uninstall_protection);
						if (up1 != null) xposition += up1.getLeft();
						if (up2 != null) xposition += up2.getLeft();
						if (upSwitcher != null) xposition += (upSwitcher.getLeft() + upSwitcher.getWidth() / 2);
						if (dropdownIcon != null) dropdownIcon.setX(xposition - dropdownIcon.getWidth() / 2);
						
						// Removes itself so it runs once. If the captured observer has died, it
						// removes itself from the root view's current observer.
						if(viewTreeObserver.isAlive())
							viewTreeObserver.removeGlobalOnLayoutListener(this);
						else
							rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					}
				});
			}
		} catch (Exception ex) {
			// On failure the arrow keeps its position from the layout.
			ex.printStackTrace();
		}
	}

	/**
	 * Overlay missing alone opens the overlay tutorial, and usage access missing alone opens the
	 * usage tutorial. Both missing, or both granted from a bar tap, opens PermissionAlertDialog.
	 */
	private void openPermissionPage(boolean isAlertWindow, boolean isUsageAccess) {
		if (!isAlertWindow && isUsageAccess) {
			PermissionTutorialActivity.startOverlayTutorial(this);
		} else if (!isUsageAccess && isAlertWindow) {
			PermissionTutorialActivity.startUsageAccessTutorial(this);
		} else {
			startActivity(new Intent(UninstallProtectionActivity.this, PermissionAlertDialog.class));
		}
	}

	private void deactivateUninstallProtection() {
		Logger.debug(logTag, "deactiveUninstallProtetcion");
		DeviceAdminHelper.removeAdmin(UninstallProtectionActivity.this);
		// DEACTIVECOMPLETE makes the next checkUninstallProtectionProcess clear the feature
		// preference. The footer preferences are turned back on so the footers can show again
		// while protection is off.
		UninstallProtectionStatus.setStatus(UninstallProtectionStatus.DEACTIVECOMPLETE);
		AppPrefs.setLdpUninstallProtectionFootOn(true);
		AppPrefs.setPcUninstallProtectionFootOn(true);
		deviceAdminActive = false;
	}

	/**
	 * Admin going from inactive to active marks ACTIVECOMPLETE, sets the pending preference and
	 * shows the notice. Going from active to inactive only updates the cache. Staying active sets
	 * the pending preference without a dialog, and staying inactive does nothing.
	 */
	private void updateAfterAdminChanged() {
		Logger.debug(logTag, "updateAfterAdminChanged,mDeviceAdminActivated:" + deviceAdminActive);
		if (!deviceAdminActive && DeviceAdminHelper.isAdminActive(this)) {
			deviceAdminActive = true;
			UninstallProtectionStatus.setStatus(UninstallProtectionStatus.ACTIVECOMPLETE);
			AppPrefs.init(UninstallProtectionActivity.this);
			if (enablePending && !AppPrefs.isUpFeatureEnabled()) {
				AppPrefs.setUpFeatureEnabled(true);
				// The protection-on notice appears only on the pass where admin has just turned
				// active, not when it was already active.
				showDialog(DIALOG_REMOTE_WIPE);
				enablePending = false;
			}
		} else if (deviceAdminActive && !DeviceAdminHelper.isAdminActive(this)) {
			deviceAdminActive = false;
		} else if (deviceAdminActive && DeviceAdminHelper.isAdminActive(this)) {
			AppPrefs.init(UninstallProtectionActivity.this);
			if (enablePending && !AppPrefs.isUpFeatureEnabled()) {
				AppPrefs.setUpFeatureEnabled(true);
				enablePending = false;
			}
		}
	}

	/**
	 * Passes false so the overlay permission is actually checked. Status 1 shows the bar, and only
	 * status 2 turns the switch on. A value outside 0 to 3 leaves the views unchanged.
	 */
	private void refreshUI() {
		int status = UninstallProtectionStatus.computeStatus(this, false);
		Logger.debug(logTag, "refreshUI status:" + status);
		switch (status) {
			// nothing to show / device admin not active
			case 0:
			case 3:
				permAlertBar.setVisibility(View.GONE);
				upSwitcher.setChecked(false);		
				break;
			// permissions missing
			case 1:
				permAlertBar.setVisibility(View.VISIBLE);
				upSwitcher.setChecked(false);
				break;
			// protection on
			case 2:
				permAlertBar.setVisibility(View.GONE);
				upSwitcher.setChecked(true);
				break;
		}
	}

	private void startLogin() {

		Intent intent = new Intent();
		// Both login screens get from_page 114. FROM_LOGIN then routes the next onResume into the
		// login branch of checkUninstallProtectionProcess.
		if (!SsoTokenStore.hasSsoToken(getApplicationContext())) {
			intent.setClass(this, Login.class);
			intent.putExtra("from_page", 114);
			startActivity(intent);
		} else {
			intent.setClass(this, SsoLoginActivity.class);
			intent.putExtra("from_page", 114);
			startActivity(intent);
		}
		UninstallProtectionStatus.setStatus(UninstallProtectionStatus.FROM_LOGIN);
	}

	private void startAdminActiveProcess() {
		Logger.debug(logTag, "startAdminActiveProcess");
		// On return, no branch of checkUninstallProtectionProcess matches DEVICEADMINACTIVE, so
		// only the delayed admin check and the refresh run.
		UninstallProtectionStatus.setStatus(UninstallProtectionStatus.DEVICEADMINACTIVE);
		DeviceAdminHelper.requestAdmin(this);
	}

	/**
	 * Runs on every onResume and picks the next step from the shared status and the current
	 * permissions.
	 */
	private void checkUninstallProtectionProcess() {
		Logger.debug(logTag, "checkUninstallProtectionProcess");
		boolean isAlertWindow = PermissionUtil.canDrawOverlays(this);
		boolean isUsageAccess = PermissionUtil.hasUsageAccess(this);

		if (UninstallProtectionStatus.FROM_LOGIN == UninstallProtectionStatus.getStatus()) {
			Logger.debug(logTag, "back from login");
			// Reset first so the login branch runs only once per login.
			UninstallProtectionStatus.setStatus(UninstallProtectionStatus.GO_ON);
			// If login did not complete, the screen is just redrawn.
			if (!jobManager.isLogin()) {
				refreshUI();
			} else {
				Logger.debug(logTag, "back from login then check permission");
				// begin the step, do permission check first.
				if (!isAlertWindow || !isUsageAccess) {
					showPermissionTutorial(isAlertWindow, isUsageAccess);
				} else {
					// Admin that is already active skips the request and finishes enabling at
					// once.
					if (DeviceAdminHelper.isAdminActive(this)) {
						deviceAdminActive = true;
						UninstallProtectionStatus.setStatus(UninstallProtectionStatus.ACTIVECOMPLETE);
						AppPrefs.init(UninstallProtectionActivity.this);
						if (enablePending && !AppPrefs.isUpFeatureEnabled()) {
							AppPrefs.setUpFeatureEnabled(true);
							enablePending = false;
						}
						refreshUI();
					} else {
						startAdminActiveProcess();
					}
				}
			}
		} else {
			int status = UninstallProtectionStatus.getStatus();
			AppPrefs.init(UninstallProtectionActivity.this);
			Logger.debug(logTag, "status:" + status + "isAlertWindow:" + isAlertWindow + "isUsageAccess" + isUsageAccess);
			if (status == UninstallProtectionStatus.PERMISSIONDENIED) {
				// With both permissions now granted and admin inactive, admin is requested and the
				// method returns before refreshing. If admin is already active, the code falls
				// through to the delayed check.
				if (isAlertWindow && isUsageAccess) {
					if (!DeviceAdminHelper.isAdminActive(this)) {
						startAdminActiveProcess();
						return;
					}
				}
			} else if (status == UninstallProtectionStatus.ACTIVECOMPLETE) {
				if (enablePending && !AppPrefs.isUpFeatureEnabled()) {
					AppPrefs.setUpFeatureEnabled(true);
					enablePending = false;
				}
			} else if (status == UninstallProtectionStatus.DEACTIVECOMPLETE) {
				if (AppPrefs.isUpFeatureEnabled()) {
					AppPrefs.setUpFeatureEnabled(false);
				}
			}
			
			Logger.debug(logTag, "post delay to check admin");
			// Re-reads admin state 500 ms later and redraws. Meanwhile the immediate refreshUI
			// below shows the current state.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateAfterAdminChanged();
					refreshUI();
				}
			}, 500);
			
			refreshUI();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any verified result sets passwordVerified, so later switch-offs in this instance skip
		// the check. Only REQUEST_PASSWORD also deactivates.
		if (RESULT_PASSWORD_VERIFIED == resultCode) {
			if (requestCode == REQUEST_PASSWORD) {
				deactivateUninstallProtection();
			}
			passwordVerified = true;
		}

		// When the enable dialog is confirmed and the user is not logged in, login runs first and
		// the flow resumes via FROM_LOGIN. Otherwise it goes straight to the permission check.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			if (!jobManager.isLogin()) {
				startLogin();
			} else {
				checkPermissionsAndActivate();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity");
		super.onCreate(savedInstanceState, true);
	
		Logger.debug(logTag, "onCreate");
		AppPrefs.init(getApplicationContext());
		jobManager = NetworkJobManager.getInstance(this);
	
		setContentView(R.layout.uninstall_protection);
		
		getSupportActionBar().setTitle(getString(R.string.uninstall_protection));	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 2, "fromSettings". The values 1, 0 and 3 map to LDP, PC
			// and scan result, and any other value keeps the field default.
			int feature = intent.getIntExtra("from_feature", 2);
			if (feature == 1) {
				fromSource = "fromLDP";
			} else if (feature == 0) {
				fromSource = "fromPC";
			} else if (feature == 3) {
				fromSource = "fromScanResult";
			} else if (feature == 2) {
				fromSource = "fromSettings";
			}
		}
		
		initViews();
		// Reset after initViews so every new instance requires the password before protection can
		// be turned off.
		passwordVerified = false;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Only DIALOG_REMOTE_WIPE builds a dialog; any other id gets null.
		switch (id) {
		case DIALOG_REMOTE_WIPE:
			return new AlertDialog2.AlertDialogBuilder(this)
					.setTitle(R.string.uninstall_protection)
					.setMessage(R.string.uninstall_protection_on_desc)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		Logger.debug(logTag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity");
		Logger.debug(logTag, "onResume");
		super.onResume();

		// Continues whichever step the shared status records after returning from login, a
		// tutorial or the admin request.
		checkUninstallProtectionProcess();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity");
		super.onStart();
	}
	
	private static final String logTag = "--------------------";
}
