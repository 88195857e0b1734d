/*
 * Settings screen for the pre-install scan switch. It shows a banner when accessibility
 * permission, or above API 24 also overlay drawing, is missing, and either sends the switch to the
 * permissions screen or saves it in AppPrefs. It opens LanguageNotSupportDialog when the device
 * locale is not listed. onResume re-syncs the switch on every return, forcing it off when
 * permissions or locale fail, and closes the screen when the license has expired. Options menu
 * items are shown or hidden by build type and license state.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class StartPreInstallActivity extends TrackedActivity implements Switcher.OnToggleListener {
    private Switcher gpSwitcher;
    private boolean awaitingReturn = false;
    private boolean returnedFromSettings = false;
    /**
     * Set in onResume and read by checkPermissionsAndProceed, so the locale check there depends on
     * a resume having run first.
     */
    private String currentLocale;
    /**
     * Matched exactly against Locale.toString(), which joins with an underscore, so every entry
     * uses that form.
     */
    private static final String[] SUPPORTED_LOCALES = {
            "ja_JP", "en_US", "en_AU", "zh_TW", "en_NZ",
            "en_GB", "de_DE", "pt_BR", "tr_TR", "fr_FR", "hi_IN",
    };
    /**
     * Shown by applyGpBlockerState when AppPrefs reports that a reboot is required; the switch is
     * locked at the same time.
     */
    RelativeLayout rebootLayout;
    LinearLayout controlLayout;
	private MenuCommonOperation menuHandler;
	RelativeLayout permissionBar;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        return true;
    }

    /**
     * Applies only to the Cessp build. The extend item becomes "activate"; it is visible when the
     * license has expired, hidden under auto-renew or a full license, and visible otherwise. Share
     * and rate are hidden, overriding updateMenuItems because this runs last.
     */
    private void hideItemsForActivation(Menu menu) {
        if (AntiSpamEnv.isCessp()) {
            MenuItem item = menu.findItem(R.id.item_extend);
            if (item != null) {
                item.setTitle(R.string.activate);
                if (LicenseManager.isExpired(this)) {
                    item.setVisible(true);
                } else {
                    if (NetworkJobManager.getInstance(this)
                            .isAutoRenew()) {
                        item.setVisible(false);
                    } else {
                        // is full
                        if (LicenseManager
                                .isFullLicense(NetworkJobManager
                                        .getInstance(this))) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }
                }
            }
            item = menu.findItem(R.id.item_share);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.item_rate);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Sets the default item visibility first, then calls hideItemsForActivation to override it.
     * Items are looked up without null checks, so the menu resource must contain every one of
     * them.
     */
    private void updateMenuItems(Menu menu) {
        menu.findItem(R.id.item_fbaccount).setVisible(false);
        if (AntiSpamEnv.isCesspCnBuild() || AntiSpamEnv.isCnBuild()) {
            menu.findItem(R.id.item_share).setVisible(false);  
        } else {
            menu.findItem(R.id.item_share).setVisible(true);
        }
        if (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild()) {
            menu.findItem(R.id.item_rate).setVisible(true);
        } else {
            menu.findItem(R.id.item_rate).setVisible(false);
        }
        menu.findItem(R.id.item_uninstall).setVisible(false);
        if (NetworkJobManager.getInstance(this).isTrial()) {
            menu.findItem(R.id.item_extend).setTitle(R.string.buy_activite);
        } else {
            menu.findItem(R.id.item_extend).setTitle(R.string.renew_activite);
        }

        // With auto-renew, the extend item appears only after the license has expired; without
        // auto-renew it is always shown here.
        if (NetworkJobManager.getInstance(this).isAutoRenew()) {
            if (!LicenseManager.isExpired(this)) {
                menu.findItem(R.id.item_extend).setVisible(false);
            } else {
                menu.findItem(R.id.item_extend).setVisible(true);
            }
        } else {
            menu.findItem(R.id.item_extend).setVisible(true);
        }
        hideItemsForActivation(menu);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_vpn);
        ActivityUtil.setupActivity(this);
        rebootLayout = (RelativeLayout) findViewById(R.id.rl_reboot);
        controlLayout = (LinearLayout)findViewById(R.id.ll_control);
		permissionBar = (RelativeLayout) findViewById(R.id.perm_alert_bar);
		final TextView permissionBarText = (TextView) permissionBar
				.findViewById(R.id.alert_msg);

		// The banner text mentions overlay permission only above API 24, matching the checks in
		// onResume and checkPermissionsAndProceed.
		if (Build.VERSION.SDK_INT > 24) {
			permissionBarText
					.setText(R.string.gp_blocker_permission_banner);
		} else {
			permissionBarText
					.setText(R.string.gp_blocker_accessibility_banner);
		}
		permissionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						StartPreInstallActivity.this,
						AllowPermissionsActivity.class);
				intent.putExtra("is_source", "from_pre_install");
				startActivity(intent);

			}
		});
		// The switch starts from the saved preference, and onResume may then force it off.
		gpSwitcher = (Switcher) findViewById(R.id.sw_gp);
		gpSwitcher.setChecked(AppPrefs.isPreInstallSwitchOn());
	

        gpSwitcher.setOnToggleListener(this);
        menuHandler = new MenuCommonOperation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = true;
        // Home finishes the screen. Other items go to the shared menu handler and reach the
        // platform only when the handler does not take them.
        if (itemId == android.R.id.home) {
            this.finish();
        } else if (!menuHandler.handleMenuItem(itemId)) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-evaluated on every return, for example from the permissions screen. A missing permission
     * shows the banner and unchecks the switch without changing the saved preference. With all
     * permissions granted, the switch is checked only if the preference is on; an off preference
     * leaves it as it was.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity");
        super.onResume();
        if (awaitingReturn) {
            if (!returnedFromSettings) {
                awaitingReturn = false;
            } else {
                returnedFromSettings = false;
            }
        }
        // Locale.toString gives a form such as en_US, which is compared exactly against
        // SUPPORTED_LOCALES.
        currentLocale = getResources().getConfiguration().locale.toString();
        if ((Build.VERSION.SDK_INT > 24 && (!WTPService.isAccessibilityEnabled() || !PermissionUtil.canDrawOverlays(this)))
                || (Build.VERSION.SDK_INT <= 24 && (!WTPService.isAccessibilityEnabled()))) {
        	permissionBar.setVisibility(View.VISIBLE);
            gpSwitcher.setChecked(false);
        }else {
        	permissionBar.setVisibility(View.GONE);
            if (AppPrefs.isPreInstallSwitchOn()) {
                gpSwitcher.setChecked(true);
            } 
        }
        // An unsupported locale overrides the checks above and shows the switch off.
        if (!isLocaleSupported(currentLocale)) {
            gpSwitcher.setChecked(false);
        }

        // An expired license closes the screen, and so does API below 14. Otherwise AppPrefs is
        // re-initialised with the application context.
        if (LicenseManager.isExpired(this)) {
            finish();
        } else {
            if (Build.VERSION.SDK_INT < 14) {
                finish();
            } else {
                AppPrefs.init(this.getApplicationContext());
            }
        }
    }

    /**
     * Linear exact match. Example: "en_US" returns true, while "en" or "en_CA" returns false; null
     * returns false because String.equals(null) is false.
     */
    public static boolean isLocaleSupported(String _locale) {
        boolean ret = false;
        for (int i = 0; i < SUPPORTED_LOCALES.length; i++) {
            if (SUPPORTED_LOCALES[i].equals(_locale)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity");
        super.onStart();
    }


    @Override
    public void onToggle(View caller, boolean status) {
        // Turning on while the banner shows saves the preference as on first and opens the
        // permissions screen, so onResume checks the switch once permissions are granted. Turning
        // on without the banner goes through checkPermissionsAndProceed. Turning off goes through
        // applyGpBlockerState, the only path shown that updates the reboot notice.
        if (caller.getId() == R.id.sw_gp) {
            if (status) {
                if (permissionBar.isShown()) {
                    AppPrefs.setPreInstallSwitchStatus(true);
                    Intent allowPermissionsIntent = new Intent(this, AllowPermissionsActivity.class);
                    allowPermissionsIntent.putExtra("is_source", "from_pre_install");
                    StartPreInstallActivity.this.startActivity(allowPermissionsIntent);
                } else {
                    checkPermissionsAndProceed();
                }
            } else {
               applyGpBlockerState(status);
            }
        }
        Logger.debug("PLUG_TMMS", "before leaving onStatusChanged, switcher status is: " + status);
    }

    /**
     * Saves the state, then re-initialises AppPrefs before asking whether a reboot is required. If
     * one is, it shows the reboot notice and stops the switch from changing.
     */
    private void applyGpBlockerState(boolean isEnabled) {
        if (isEnabled) {
            AppPrefs.setPreInstallSwitchStatus(true);
        } else {
            AppPrefs.setPreInstallSwitchStatus(false);
        }
        AppPrefs.init(this.getApplicationContext());
        if (AppPrefs.isRebootRequired()) {
            rebootLayout.setVisibility(View.VISIBLE);
            gpSwitcher.setCanChange(false);
        } else {
            rebootLayout.setVisibility(View.GONE);
            gpSwitcher.setCanChange(true);
        }
    }
    
    /**
     * Repeats the permission test from onResume: API 24 and below needs accessibility only, and
     * above that overlay drawing as well. When a permission is missing it opens the permissions
     * screen and saves nothing. When all are granted it saves the switch as on and shows the
     * language dialog for an unsupported locale; the preference stays on in that case, though
     * onResume will show the switch off.
     */
    public void checkPermissionsAndProceed() {
        if (Build.VERSION.SDK_INT <= 24) {
            if (!WTPService.isAccessibilityEnabled()) {
                Intent allowPermissionsIntent = new Intent(this, AllowPermissionsActivity.class);
                allowPermissionsIntent.putExtra("is_source", "from_pre_install");
                StartPreInstallActivity.this.startActivity(allowPermissionsIntent);
            }else {
                AppPrefs.setPreInstallSwitchStatus(true);
                if (!isLocaleSupported(currentLocale)) {
                    startActivity(new Intent(this, LanguageNotSupportDialog.class));
                }
            }
        } else {
            if ((!WTPService.isAccessibilityEnabled() || !PermissionUtil.canDrawOverlays(this))) {
                Intent allowPermissionsIntent = new Intent(this, AllowPermissionsActivity.class);
                allowPermissionsIntent.putExtra("is_source", "from_pre_install");
                StartPreInstallActivity.this.startActivity(allowPermissionsIntent);
            } else {
                AppPrefs.setPreInstallSwitchStatus(true);
                if (!isLocaleSupported(currentLocale)) {
                    startActivity(new Intent(this, LanguageNotSupportDialog.class));
                }
            }
        }
    }
}
