/*
 * Shows a screen where the user turns a Wi-Fi checker setting on or off, sees the security status
 * of the connected network, and sees how many networks are trusted. The setting lives in the
 * WtpSettings singleton. On every resume, refreshState rereads the SSID, the connectivity and the
 * location permission. When the checker is on, it then either starts WifiCheckService behind a
 * progress dialog or renders the status directly. The service reports back through a
 * "wifi_check_finish" WtpEvent on EventBus. That event closes the dialog and calls
 * updateWifiStatus, and the registration in onCreate and removal in onDestroy limit delivery to
 * the activity's lifetime.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiCheckService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WtpWifiCheckerActivity extends TrackedMenuActivity {
    private static final String tag = LogTags.makeTag(WtpWifiCheckerActivity.class);
    /**
     * Set in onCreate and used only to count the trusted networks in refreshState.
     */
    private Context appContext = null;
    /**
     * A null value means no dialog is showing, which lets showProgressDialog avoid stacking
     * dialogs when checks start back to back.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The setting's flag is written by the switch, by the action bar click and by refreshState,
     * and refreshState reads it back each time.
     */
    WtpSettings prefs;
    /**
     * Refreshed in setupSwitcher and refreshState, then used both to fill the status text and to
     * decide in checkTrustedSsid whether a check is needed.
     */
    private String ssid;
    /**
     * Set by startWifiCheck and refreshState, and it picks the first branch of updateWifiStatus.
     */
    private boolean wifiConnected;

    /**
     * These view fields are assigned by the binding class, so they are null before
     * ButterKnife.bind and again after unbind.
     */
    TextView mAlertMsg;
    RelativeLayout mPermAlertBar;
    TextView mTrustedDesc;
    RelativeLayout mWifiCheckerStatus;
    Switcher mWifiCheckerSwitcher;
    TextView mWifiStatusDesc;
    ImageView mWifiStatusIcon;

    /**
     * The toggle saves the new state before acting on it. Turning the switch on with location
     * missing therefore leaves the flag true, and refreshState sets it back to false when the
     * screen resumes.
     */
    private void setupSwitcher() {
        this.ssid = NetworkUtils.getConnectedWifiSsid(this);
        this.mWifiCheckerSwitcher.setOnToggleListener(new Switcher.OnToggleListener() {
            @Override
            public void onToggle(View v, boolean on) {
                WtpWifiCheckerActivity.this.prefs.put(WtpSettings.wifiCheckerStatus, Boolean.valueOf(on));
                if (on) {
                    // From API 23, a check needs either fine or coarse location permission and
                    // also needs location services enabled. Without them the user is sent to the
                    // permission page instead.
                    if (Build.VERSION.SDK_INT >= 23 && ((!PermissionUtil.hasPermission((Context) WtpWifiCheckerActivity.this, "android.permission.ACCESS_FINE_LOCATION") && !PermissionUtil.hasPermission((Context) WtpWifiCheckerActivity.this, "android.permission.ACCESS_COARSE_LOCATION")) || !GpsLocationChecker.isLocationEnabled())) {
                        WtpWifiCheckerActivity.this.openPermissionPage();
                    } else {
                        WtpWifiCheckerActivity.this.startWifiCheck();
                    }
                } else {
                    WtpWifiCheckerActivity.this.hideStatus();
                }
            }
        });
        // The switch starts from the stored value, which refreshState corrects again on resume.
        this.mWifiCheckerSwitcher.setChecked(this.prefs.get(WtpSettings.wifiCheckerStatus).booleanValue());
    }

    /**
     * Static so it can run without this screen. It only acts from API 26, which is a higher
     * threshold than the activity's own API 23 checks, and it only ever turns the setting off.
     */
    public static void resetWithoutPermission(Context appContext) {
        if (Build.VERSION.SDK_INT >= 26 && ((!PermissionUtil.hasPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") && !PermissionUtil.hasPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION")) || !GpsLocationChecker.isLocationEnabled())) {
            WtpSettings.getInstance().put(WtpSettings.wifiCheckerStatus, Boolean.valueOf(false));
        }
    }

    /**
     * Appends a space and a clickable label to whatever text mWifiStatusDesc already holds, so it
     * must run after setText. Calling it twice without a setText in between appends two links.
     * Passing true uses the learn_more text and false uses wifi_status_result, and both labels
     * open WifiScanResultActivity.
     */
    private void setStatusLink(boolean isClick) {
        String result = getResources().getString(R.string.wifi_status_result);
        if (isClick) {
            result = getResources().getString(R.string.learn_more);
        }
        SpannableString span = new SpannableString(result);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WtpWifiCheckerActivity.this, WifiScanResultActivity.class);
                WtpWifiCheckerActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour and underline are applied every time the span is drawn, so the
                // link stays styled no matter what the TextView's own text colour is.
                ds.setColor(WtpWifiCheckerActivity.this.getResources().getColor(R.color.scan_percent_blue));
                ds.setUnderlineText(true);
            }
        }, 0, result.length(), 33);
        this.mWifiStatusDesc.append(" ");
        this.mWifiStatusDesc.append(span);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        this.mWifiStatusDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Renders one of three states. Wi-Fi not connected shows gray with no link. Connected and
     * trusted shows a safe or insecure message. Connected but not trusted shows no-internet text
     * with a learn-more link. The paddings are captured first because setting a drawable
     * background can replace the view's padding, so each bubble branch restores the captured
     * values.
     */
    private void updateWifiStatus() {
        int tx = this.mWifiStatusDesc.getPaddingLeft();
        int ty = this.mWifiStatusDesc.getPaddingTop();
        int bx = this.mWifiStatusDesc.getPaddingRight();
        int by = this.mWifiStatusDesc.getPaddingBottom();
        Logger.debug(tag, "update wifi status:" + this.wifiConnected + ";" + NetworkUtils.isWifiAvailable(this));
        String result;
        if (!this.wifiConnected) {
            this.mWifiStatusDesc.setText(R.string.wifi_status_disconnected);
            this.mWifiStatusDesc.setBackground(null);
            this.mWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_gray));
            this.mWifiCheckerStatus.setBackgroundResource(R.drawable.bg_status_green);
        } else if (WifiSecurityStatus.isWifiTrusted()) {
            result = getResources().getString(R.string.wifi_status_safe);
            boolean isPWPOn = ActivityUtil.isPwpRunning(this);
            // The network counts as insecure when AppPrefs reports a man-in-the-middle finding or
            // reports that encryption was not found.
            if (AppPrefs.isWifiCheckMitm() || !AppPrefs.isWifiCheckEncrypt()) {
                String bssid = NetworkUtils.getConnectedWifiBssid(this);
                // With PWP running, the insecure network is shown green with the learn-more link.
                // The early return skips the shared formatting below.
                if (isPWPOn) {
                    this.mWifiStatusDesc.setText(String.format(getResources().getString(R.string.wifi_status_insecure_PWP_on), new Object[]{this.ssid}));
                    this.mWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_green));
                    this.mWifiStatusDesc.setBackground(getResources().getDrawable(R.drawable.bg_bubble_green));
                    this.mWifiStatusDesc.setPadding(tx, ty, bx, by);
                    this.mWifiCheckerStatus.setBackgroundResource(R.drawable.bg_status_green);
                    setStatusLink(true);
                    return;
                }
                // The bssid is used to tell whether WtpDbHelper has the network, which selects the
                // "trusted but insecure" wording over plain "insecure".
                if (WtpDbHelper.hasWifi(this, bssid)) {
                    result = getResources().getString(R.string.wifi_status_trust_insecure);
                } else {
                    result = getResources().getString(R.string.wifi_status_insecure);
                }
                this.mWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_yellow));
                this.mWifiStatusDesc.setBackground(getResources().getDrawable(R.drawable.bg_bubble_yellow));
                this.mWifiStatusDesc.setPadding(tx, ty, bx, by);
                this.mWifiCheckerStatus.setBackgroundResource(R.drawable.bg_status_yellow);
            } else {
                this.mWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_green));
                this.mWifiStatusDesc.setBackground(getResources().getDrawable(R.drawable.bg_bubble_green));
                this.mWifiStatusDesc.setPadding(tx, ty, bx, by);
                this.mWifiCheckerStatus.setBackgroundResource(R.drawable.bg_status_green);
            }
            // Both the safe and the insecure strings take the SSID as their argument. For example,
            // a safe network named "Cafe" is shown as the safe text filled with "Cafe", followed
            // by the result link.
            this.mWifiStatusDesc.setText(String.format(result, new Object[]{this.ssid}));
            setStatusLink(false);
        } else {
            this.mWifiStatusDesc.setText(R.string.wifi_status_no_internet);
            this.mWifiStatusDesc.setBackground(null);
            this.mWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_gray));
            setStatusLink(true);
            this.mWifiCheckerStatus.setBackgroundResource(R.drawable.bg_status_green);
        }
    }

    /**
     * When Wi-Fi is connected, this marks the check as running in WifiSecurityStatus and starts
     * the service behind the dialog, and the finishing event renders the result later. When Wi-Fi
     * is not connected, it renders the disconnected state at once. Android can throw
     * IllegalStateException when a service is started while the app is in the background, and here
     * that case is only logged.
     */
    private void startWifiCheck() {
        this.wifiConnected = new ConnectivityChecker(this).isWifiConnected();
        if (this.wifiConnected) {
            showProgressDialog();
            try {
                WifiSecurityStatus.setTurnedOn(true);
                startService(new Intent(this, WifiCheckService.class));
                return;
            } catch (IllegalStateException e) {
                Logger.error(tag, "Not allowed to start Wifi Check Service Intent");
                return;
            }
        }
        showStatus();
    }

    private void openPermissionPage() {
        Intent intent = new Intent(this, AllowPermissionsActivity.class);
        // The extra tells AllowPermissionsActivity which screen opened it.
        intent.putExtra("is_source", "from_wifi_checker");
        startActivity(intent);
    }

    /**
     * The SSID and connectivity are read first because checkTrustedSsid and updateWifiStatus
     * depend on them. Missing permission shows the alert bar and forces the setting off before the
     * switch is synced, so the switch never shows on without permission. The status is hidden
     * while a check is already running or when the setting is off. The trusted count is refreshed
     * on every call.
     */
    private void refreshState() {
        int wifiTrustCount;
        this.ssid = NetworkUtils.getConnectedWifiSsid(this);
        this.wifiConnected = new ConnectivityChecker(this).isWifiConnected();
        if (Build.VERSION.SDK_INT < 23 || ((PermissionUtil.hasPermission((Context) this, "android.permission.ACCESS_FINE_LOCATION") || PermissionUtil.hasPermission((Context) this, "android.permission.ACCESS_COARSE_LOCATION")) && GpsLocationChecker.isLocationEnabled())) {
            this.mPermAlertBar.setVisibility(8);
        } else {
            this.mPermAlertBar.setVisibility(0);
            this.mAlertMsg.setText(R.string.main_action_location);
            this.prefs.put(WtpSettings.wifiCheckerStatus, Boolean.valueOf(false));
        }
        this.mWifiCheckerSwitcher.setChecked(this.prefs.get(WtpSettings.wifiCheckerStatus).booleanValue());
        if (WifiSecurityStatus.isTurnedOn() || !WtpSettings.getInstance().get(WtpSettings.wifiCheckerStatus).booleanValue()) {
            hideStatus();
        } else {
            checkTrustedSsid();
        }
        // For example, 3 stored networks make the trusted description read with 3 filled into
        // wifi_trusted_desc.
        wifiTrustCount = WtpDbHelper.getWifiCount(this.appContext);
        this.mTrustedDesc.setText(String.format(getString(R.string.wifi_trusted_desc), new Object[]{Integer.valueOf(wifiTrustCount)}));
    }

    /**
     * An empty SSID, or one equal to the name AppPrefs returns, shows the current status without
     * starting the service. Any other SSID starts a new check.
     */
    private void checkTrustedSsid() {
        String exclusiveSsid = AppPrefs.getWifiCheckCurrentName();
        if (TextUtils.isEmpty(this.ssid) || this.ssid.equals(exclusiveSsid)) {
            showStatus();
        } else {
            startWifiCheck();
        }
    }

    private void showStatus() {
        this.mWifiStatusIcon.setVisibility(0);
        this.mWifiStatusDesc.setVisibility(0);
        updateWifiStatus();
    }

    private void hideStatus() {
        this.mWifiStatusIcon.setVisibility(8);
        this.mWifiStatusDesc.setVisibility(8);
    }

    /**
     * Cancelling the dialog with Back or pressing the search key closes the whole screen, not just
     * the dialog.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            Logger.debug(tag, "showProgressDlg again");
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getResources().getString(R.string.wait));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WtpWifiCheckerActivity.this.finish();
                }
            });
            this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 84 is the search key
                    if (keyCode == 84) {
                        WtpWifiCheckerActivity.this.finish();
                    }
                    return false;
                }
            });
            // Any exception from show() is ignored, and the field still holds the dialog.
            try {
                this.progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The field is cleared even when dismiss throws, so the next check can create a fresh dialog.
     * The status is shown afterwards whether or not a dialog existed.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                this.progressDialog = null;
            }
        }
        showStatus();
    }

    /**
     * The flag is set to true before the permission page opens. If permission is still missing on
     * return, refreshState turns it off again.
     */
    @OnClick
    public void clickActionBar() {
        this.prefs.put(WtpSettings.wifiCheckerStatus, Boolean.valueOf(true));
        openPermissionPage();
    }

    /**
     * setContentView must come before ButterKnife.bind so the views exist. prefs must be set
     * before setupSwitcher, which reads it. EventBus registration comes last.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity");
        Logger.debug(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_checker_fragment_layout);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle(R.string.wifi_checker);
        this.appContext = getApplicationContext();
        this.prefs = WtpSettings.getInstance();
        setupSwitcher();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because dismissProgressDialog touches views, and events with any
     * other name are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WtpEvent event) {
        if (event.getName().equals("wifi_check_finish")) {
            Logger.info(tag, "onMessageEvent: " + event.getName());
            dismissProgressDialog();
        }
    }

    /**
     * refreshState runs on every resume, which picks up changes made on the permission page or the
     * trusted list.
     */
    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity");
        Logger.debug(tag, "onResume");
        super.onResume();
        refreshState();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity");
        super.onStart();
    }

    @OnClick
    public void openTrustList() {
        Intent intent = new Intent();
        intent.setClass(this, WtpTrustedWifiActivity.class);
        startActivity(intent);
    }
}
