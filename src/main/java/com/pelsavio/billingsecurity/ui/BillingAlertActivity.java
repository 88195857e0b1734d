/*
 * Shows a dialog-style alert for one billing-security finding, chosen by the action of the intent
 * that launched or re-delivered to the activity. handleIntent reads the action and, for app
 * findings, the package name and its label. One of the show methods then stores the alert kind in
 * the static currentAlert, and refreshView fills the bound views from it. The open button's
 * handler reads the same field to choose uninstall, Wi-Fi settings or the scan result screen, and
 * the close button resets it to EMPTY.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class BillingAlertActivity extends BaseActivity {
    private static final String logTag = LogTags.makeTag(BillingAlertActivity.class);
    /**
     * Static, so it is shared by every instance and outlives finish(); it starts as AlertFake, is
     * set by the show methods and is reset to EMPTY by the close button or resetState.
     */
    private static AlertType currentAlert = AlertType.AlertFake;
    @BindView(R.id.app_name)
    TextView appName;
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.btn_open)
    Button btnOpen;
    @BindView(R.id.img_icon)
    ImageView imgIcon;
    @BindView(R.id.tv_adware_link)
    TextView tvAdwareLink;
    @BindView(R.id.tv_wifi_alert_title)
    TextView tvWifiAlertTitle;
    @BindView(R.id.txt_name)
    TextView txtName;
    /**
     * Filled only for the unsafe-network action and used only in that alert's description.
     */
    private String connectionName;
    /**
     * Label resolved from packageName; null when the package is not installed.
     */
    private String appLabel;
    /**
     * Read from the key_pkg_name extra for the four app alerts; the uninstall request and the
     * scan-detail lookup both use it.
     */
    private String packageName;

    /**
     * Asks the PackageManager for the user-visible label of an installed package.
     * NameNotFoundException is swallowed and leaves applicationInfo null, so an uninstalled
     * package yields null instead of an exception.
     */
    private String getAppLabel(String packageName) {
        String str = null;
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (applicationInfo != null) {
            str = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        }
        return str;
    }

    /**
     * Clears the shared alert kind without needing an instance; while it is EMPTY, refreshView
     * changes no view and the open button does nothing.
     */
    public static void resetState() {
        currentAlert = AlertType.EMPTY;
    }

    /**
     * onCreate and onNewIntent both call this, so a re-delivered intent replaces the alert in
     * place. A null intent, an empty or unknown action, or a missing package name on an app action
     * finishes the activity without changing currentAlert. The network and device actions read no
     * package name, so packageName keeps any earlier value.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.error("[ERROR] intent null");
            finish();
            return;
        }
        String action = intent.getAction();
        Logger.error("Billing Alert: " + action);
        if (TextUtils.isEmpty(action)) {
            Logger.error("[ERROR] intent action null");
            finish();
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_fake")) {
            this.packageName = intent.getStringExtra("key_pkg_name");
            // Checked before the label lookup, so an absent or empty extra ends the activity
            // before any view is touched.
            if (TextUtils.isEmpty(this.packageName)) {
                Logger.error("[ERROR] package name not set");
                finish();
                return;
            }
            this.appLabel = getAppLabel(this.packageName);
            showAlert(AlertType.AlertFake);
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_ransomeware")) {
            this.packageName = intent.getStringExtra("key_pkg_name");
            if (TextUtils.isEmpty(this.packageName)) {
                Logger.error("[ERROR] package name not set");
                finish();
                return;
            }
            this.appLabel = getAppLabel(this.packageName);
            showAlert(AlertType.AlertRansomeware);
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_malware")) {
            this.packageName = intent.getStringExtra("key_pkg_name");
            if (TextUtils.isEmpty(this.packageName)) {
                Logger.error("[ERROR] package name not set");
                finish();
                return;
            }
            this.appLabel = getAppLabel(this.packageName);
            showAlert(AlertType.AlertMalware);
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_pua")) {
            this.packageName = intent.getStringExtra("key_pkg_name");
            if (TextUtils.isEmpty(this.packageName)) {
                Logger.error("[ERROR] package name not set");
                finish();
                return;
            }
            this.appLabel = getAppLabel(this.packageName);
            showAlert(AlertType.AlertPUA);
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_netdevice_unsafe")) {
            showNetDeviceAlert();
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_scan_net_unsafe")) {
            // Null if the extra is absent.
            this.connectionName = intent.getStringExtra("key_connection_name");
            showNetAlert();
        } else if (action.equals("com.pelsavio.tmmssuite.action.BillingSecurity_device_unsafe")) {
            showDeviceAlert();
        } else {
            Logger.error("[ERROR] unknown intent action");
            finish();
        }
    }

    private void showAlert(AlertType alertType) {
        Logger.debug(logTag, "alertFake");
        currentAlert = alertType;
        refreshView();
    }

    private void showNetDeviceAlert() {
        Logger.debug(logTag, "alertNetDevice");
        currentAlert = AlertType.AlertNetDevice;
        refreshView();
    }

    private void showNetAlert() {
        Logger.debug(logTag, "alertNetUnsafe");
        currentAlert = AlertType.AlertNet;
        refreshView();
    }

    private void showDeviceAlert() {
        Logger.debug(logTag, "alertDeviceUnsafe");
        currentAlert = AlertType.AlertDevice;
        refreshView();
    }

    /**
     * Rewrites the bound views for the kind in currentAlert. Each branch sets the title, icon,
     * description and the visibility of the open button, app name and adware link. For EMPTY no
     * branch matches and the views stay as they were. It writes to views bound in onCreate, so it
     * must not run before ButterKnife.bind.
     */
    public void refreshView() {
        if (AlertType.AlertFake == currentAlert || AlertType.AlertRansomeware == currentAlert || AlertType.AlertMalware == currentAlert || AlertType.AlertPUA == currentAlert) {
            if (AlertType.AlertFake == currentAlert) {
                this.tvWifiAlertTitle.setText(R.string.payguard_fake_app_title);
            } else if (AlertType.AlertRansomeware == currentAlert) {
                this.tvWifiAlertTitle.setText(R.string.payguard_ransomeware_app_title);
            } else if (AlertType.AlertMalware == currentAlert) {
                this.tvWifiAlertTitle.setText(R.string.payguard_malware_app_title);
            } else if (AlertType.AlertPUA == currentAlert) {
                this.tvWifiAlertTitle.setText(R.string.payguard_pua_app_title);
            }
            // The four app kinds differ only in the title; the icon, description, uninstall button
            // and adware link are shared.
            this.imgIcon.setImageResource(R.drawable.ico_app_status_yellow);
            this.txtName.setText(R.string.payguard_fake_app_desc);
            this.btnOpen.setText(R.string.payguard_fake_app_button_uninstall);
            this.btnOpen.setVisibility(0);
            String appTitle = String.format(getResources().getString(R.string.fake_app_name), new Object[]{this.appLabel});
            this.appName.setText(appTitle);
            this.appName.setVisibility(0);
            this.tvAdwareLink.setVisibility(0);
        } else if (AlertType.AlertNet == currentAlert) {
            this.tvWifiAlertTitle.setText(R.string.payguard_wifi_issue_popup_title);
            this.imgIcon.setImageResource(R.drawable.ico_wifi_status_yellow);
            this.txtName.setText(String.format(getResources().getString(R.string.payguard_wifi_issue_popup_desc), new Object[]{this.connectionName}));
            this.btnOpen.setText(R.string.payguard_wifi_issue_button_switch);
            this.btnOpen.setVisibility(0);
            this.appName.setVisibility(8);
            this.tvAdwareLink.setVisibility(8);
        } else if (AlertType.AlertNetDevice == currentAlert) {
            this.tvWifiAlertTitle.setText(R.string.payguard_wifi_device_popup_title);
            this.imgIcon.setImageResource(R.drawable.ico_wifi_status_yellow);
            this.txtName.setText(R.string.payguard_wifi_device_popup_desc);
            this.btnOpen.setText(R.string.payguard_view_scan_result_button);
            this.btnOpen.setVisibility(0);
            this.appName.setVisibility(8);
            this.tvAdwareLink.setVisibility(8);
        } else if (AlertType.AlertDevice == currentAlert) {
            this.tvWifiAlertTitle.setText(R.string.payguard_device_issue_popup_title);
            this.imgIcon.setImageResource(R.drawable.ico_device_status_yellow);
            this.txtName.setText(R.string.payguard_device_issue_popup_desc);
            // The device alert hides the open button; the other branches set it back to visible.
            // A later alert shown in the same instance therefore shows the open button again.
            this.btnOpen.setVisibility(8);
            this.appName.setVisibility(8);
            this.tvAdwareLink.setVisibility(8);
        }
    }

    /**
     * Clears the shared kind before finishing, so neither a later instance nor resetState callers
     * see the dismissed alert as active.
     */
    @OnClick
    public void onBtnCloseClicked() {
        currentAlert = AlertType.EMPTY;
        finish();
    }

    /**
     * The four app kinds send ACTION_DELETE for "package:" plus packageName, which asks the system
     * to uninstall that package; for example, "com.example.app" gives "package:com.example.app".
     * AlertNet opens the Wi-Fi settings and AlertNetDevice opens PayGuardResultActivity, and each
     * of these finishes the alert afterwards. For AlertDevice and EMPTY nothing happens.
     */
    @OnClick
    public void onBtnOpenClicked() {
        if (AlertType.AlertFake == currentAlert || AlertType.AlertRansomeware == currentAlert || AlertType.AlertMalware == currentAlert || AlertType.AlertPUA == currentAlert) {
            startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + this.packageName)));
            finish();
        } else if (currentAlert == AlertType.AlertNet) {
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            finish();
        } else if (currentAlert == AlertType.AlertNetDevice) {
            startActivity(new Intent(this, PayGuardResultActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.BillingAlertActivity");
        // The feature must be requested before super.onCreate and setContentView, or the window
        // feature cannot be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billingsecurity_dialog);
        ActivityUtil.setupWindow(this);
        // Must come before handleIntent, because handleIntent reaches refreshView, which writes to
        // the bound views.
        ButterKnife.bind(this);
        Logger.debug(logTag, "onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the alert can only be left through its buttons.
        if (keyCode == 4) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(logTag, "onNewIntent");
        // A malformed intent here finishes the activity even if a valid alert is already on
        // screen.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Logger.error("BillingAlertActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.BillingAlertActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.BillingAlertActivity");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles taps on the adware link, which only the four app kinds show. When BillingAppHelper
     * has a scan record for packageName, this opens ScanDetailActivity with the record's fields as
     * extras and KEY_FLAG marking the alert as the origin. With no record the tap does nothing and
     * the alert stays open.
     */
    @OnClick
    public void onViewClicked() {
        VirusAppInfo virusAppInfo = BillingAppHelper.getInstance().getVirusAppInfo(this.packageName);
        if (virusAppInfo != null) {
            Intent intent = new Intent(this, ScanDetailActivity.class);
            intent.putExtra("KEY_VIRUS_NAME", virusAppInfo.getDetail());
            intent.putExtra("KEY_PACKAGE_NAME", virusAppInfo.getPackageName());
            intent.putExtra("KEY_APP_NAME", virusAppInfo.getAppName());
            intent.putExtra("KEY_LEAK_BITS", virusAppInfo.getLeakBits());
            intent.putExtra("KEY_FILE_PATH", virusAppInfo.getFilePath());
            intent.putExtra("KEY_TYPE", virusAppInfo.getType());
            intent.putExtra("KEY_VIRUS_TYPE", virusAppInfo.getVirusType());
            intent.putExtra("KEY_HIGH_VUL_LIST", virusAppInfo.getHighVulList());
            intent.putExtra("KEY_MEDIUM_VUL_LIST", virusAppInfo.getMediumVulList());
            intent.putExtra("KEY_LOW_VUL_LIST", virusAppInfo.getLowVulList());
            intent.putExtra("KEY_FLAG", "From PayGuard Alert");
            startActivity(intent);
        }
    }

    /**
     * Kinds stored in currentAlert; EMPTY marks no active alert and matches no branch in
     * refreshView or onBtnOpenClicked.
     */
    public enum AlertType {
        AlertFake,
        AlertRansomeware,
        AlertMalware,
        AlertPUA,
        AlertNet,
        AlertNetDevice,
        AlertDevice,
        EMPTY
    }
}
