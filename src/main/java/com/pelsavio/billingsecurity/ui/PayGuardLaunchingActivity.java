/*
 * Runs three checks in a fixed order (Wi-Fi, then device, then apps) before opening an app the
 * caller names. Each check is started through SecurityCheckManager and reports back as a
 * PackageEntry event on the main thread. A 600 ms timer runs beside each check, and a stage
 * advances only once both the event has arrived and the timer has ended, so every stage stays on
 * screen at least 600 ms. After the last stage, a second 600 ms timer leads to showResult.
 * showResult either opens the app and closes, or shows a warning card whose buttons choose the
 * next step.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.common.SecurityCheckManager;
import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGuardLaunchingActivity extends TrackedActivity {
    private String TAG = "PayGuardLaunchingActivity";

    /**
     * These are static so start() can hand them over without Intent extras; every instance shares
     * them, and each start() call overwrites what any open screen reads later.
     */
    private static String targetPackage;
    private static String packageName;
    private static Drawable appIconDrawable;
    @BindView(R.id.tv_status_fix)
    TextView tvStatusFix;
    @BindView(R.id.tv_wifi_scan)
    TextView tvWifiScan;
    @BindView(R.id.progressbar_wifi_scan)
    ProgressBar progressbarWifiScan;
    @BindView(R.id.iv_wifi)
    ImageView ivWifi;
    @BindView(R.id.tv_wifi_issues)
    TextView tvWifiIssues;
    @BindView(R.id.ll_wifi_status)
    LinearLayout llWifiStatus;
    @BindView(R.id.rl_device_scan_result)
    RelativeLayout rlDeviceScanResult;
    @BindView(R.id.tv_device_scan)
    TextView tvDeviceScan;
    @BindView(R.id.progressbar_device_scan)
    ProgressBar progressbarDeviceScan;
    @BindView(R.id.iv_device_status)
    ImageView ivDeviceStatus;
    @BindView(R.id.tv_device_scan_issues_num)
    TextView tvDeviceScanIssuesNum;
    @BindView(R.id.ll_device_status)
    LinearLayout llDeviceStatus;
    @BindView(R.id.rl_system_scan_result)
    RelativeLayout rlSystemScanResult;
    @BindView(R.id.tv_risk_scan)
    TextView tvRiskScan;
    @BindView(R.id.progressbar_risk_scan)
    ProgressBar progressbarRiskScan;
    @BindView(R.id.iv_risk)
    ImageView ivRisk;
    @BindView(R.id.tv_risk_scan_issues)
    TextView tvRiskScanIssues;
    @BindView(R.id.ll_risk_status)
    LinearLayout llRiskStatus;
    @BindView(R.id.rl_security_scan_result)
    RelativeLayout rlSecurityScanResult;
    @BindView(R.id.ll_device_scan_card)
    LinearLayout llDeviceScanCard;
    @BindView(R.id.tv_result_title)
    TextView tvResultTitle;
    @BindView(R.id.tv_result_desc)
    TextView tvResultDesc;
    @BindView(R.id.btn_switch_net)
    Button btnSwitchNet;
    @BindView(R.id.btn_open_despite)
    Button btnOpenDespite;
    @BindView(R.id.app_icon)
    ImageView appIcon;
    @BindView(R.id.animation_view_scan)
    LottieAnimationView animationViewScan;

    @BindView(R.id.animation_view_result)
    LottieAnimationView animationViewResult;

    @BindView(R.id.app_icon_yellow)
    ImageView appIconYellow;
    @BindView(R.id.fr_status_scan)
    FrameLayout frStatusScan;
    @BindView(R.id.fr_status_result)
    FrameLayout frStatusResult;
    @BindView(R.id.scan_icon)
    ImageView scanIcon;
    @BindView(R.id.result_icon)
    ImageView resultIcon;
    @BindView(R.id.ll_checking_card)
    LinearLayout llCheckingCard;
    @BindView(R.id.ll_result_card)
    RelativeLayout llResultCard;

    /**
     * Holds the risk level read in showWifiResult, for use by showResult and the switch-network
     * button; it stays 0 until the Wi-Fi stage is shown.
     */
    private int wifiStatus = 0;
    /**
     * Set only by showDeviceResult, so it reads false until the device stage is shown.
     */
    private boolean deviceIssue = false;

    /**
     * Stage values run from 0 to 6 in order. A START value is stored when a check is launched and
     * a DONE value when its finish event arrives. The scan timer's onFinish compares scanState
     * with these to decide whether to advance.
     */
    private int STATE_IDLE = 0;
    private int STATE_WIFI_START = STATE_IDLE + 1;
    private int STATE_WIFI_DONE = STATE_WIFI_START + 1;
    private int STATE_DEVICE_START = STATE_WIFI_DONE + 1;
    private int STATE_DEVICE_DONE = STATE_DEVICE_START + 1;
    private int STATE_RISK_START = STATE_DEVICE_DONE + 1;
    private int STATE_RISK_DONE = STATE_RISK_START + 1;
    private int scanState = STATE_IDLE;

    /**
     * scanTimer is set to null when it ends before its stage's finish event; onMessageEvent takes
     * null to mean the minimum time has passed and advances at once.
     */
    private CountDownTimer scanTimer = null;
    private CountDownTimer resultTimer = null;

    /**
     * targetPackage is the package launched later, packageName is passed to the history record,
     * and icon is shown on both the checking and the result cards.
     */
    public static void start(Context context, Drawable icon, String target, String packageName) {
        PayGuardLaunchingActivity.targetPackage = target;
        PayGuardLaunchingActivity.packageName = packageName;
        PayGuardLaunchingActivity.appIconDrawable = icon;
        context.startActivity(new Intent(context, PayGuardLaunchingActivity.class));
    }

    /**
     * getLaunchIntentForPackage returns null for a package that has no launcher activity, and
     * nothing is launched then.
     */
    private void launchApp(String packageName) {
        Intent intent = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        // With this flag the target app starts in its own task rather than on top of this screen's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void playScanAnimation() {
        // Images referenced by the JSON are looked up in this asset folder; the animation plays
        // once, without looping.
        animationViewScan.setImageAssetsFolder("anim/payguard/");
        animationViewScan.setAnimation("payguard_checking.json");
        animationViewScan.loop(false);
        animationViewScan.playAnimation();
    }

    private void playResultAnimation() {
        animationViewResult.setImageAssetsFolder("anim/payguard_result/");
        animationViewResult.setAnimation("payguard_result.json");
        animationViewResult.loop(false);
        animationViewResult.playAnimation();
    }

    private void showWifiResult() {
        progressbarWifiScan.setVisibility(View.GONE);
        llWifiStatus.setVisibility(View.VISIBLE);
        tvWifiScan.setText(R.string.payguard_wifi);
        // The level is read at display time rather than taken from the finish event, and it is
        // kept for showResult.
        wifiStatus = WifiSecurityStatus.getWifiRiskLevel(PayGuardLaunchingActivity.this);

        // Levels 0 and 4, and any unlisted value, get a check mark; 1 and 2 get an exclamation
        // mark; 3 gets an unknown mark with the neutral done text. Only 1 and 2 count as an alert
        // in showResult.
        if (wifiStatus == 0 || wifiStatus == 4) {
            ivWifi.setImageResource(R.drawable.ico_item_check);
            tvWifiIssues.setText(R.string.payguard_result_ok);
        } else if (wifiStatus == 1 || wifiStatus == 2) {
            ivWifi.setImageResource(R.drawable.ico_item_exclamation);
            tvWifiIssues.setText(R.string.payguard_result_issue);
        } else if (wifiStatus == 3) {
            ivWifi.setImageResource(R.drawable.ico_item_unknown);
            tvWifiIssues.setText(R.string.payguard_result_done);
        } else {
            ivWifi.setImageResource(R.drawable.ico_item_check);
            tvWifiIssues.setText(R.string.payguard_result_ok);
        }
    }

    private void showDeviceResult() {
        progressbarDeviceScan.setVisibility(View.GONE);
        llDeviceStatus.setVisibility(View.VISIBLE);
        tvDeviceScan.setText(R.string.payguard_device);
        // The answer comes from DeviceSecurityChecker at this moment, and deviceIssue keeps it for
        // showResult and the switch-network button.
        if (DeviceSecurityChecker.isDeviceSecure()) {
            ivDeviceStatus.setImageResource(R.drawable.ico_item_check);
            tvDeviceScanIssuesNum.setText(R.string.payguard_result_ok);
            deviceIssue = false;
        } else {
            ivDeviceStatus.setImageResource(R.drawable.ico_item_exclamation);
            tvDeviceScanIssuesNum.setText(R.string.payguard_result_issue);
            deviceIssue = true;
        }
    }

    private void showScanComplete() {
        // The completion text stays visible for the 600 ms of the result timer before showResult
        // runs.
        tvStatusFix.setText(R.string.payguard_scan_complete);
        startResultTimer();
    }

    private void showResult() {
        Logger.debug("real display result");
        // Every path through this method adds exactly one history record; status fields are set on
        // it only for the issues found.
        AlertRecord record = new AlertRecord(packageName);

        // For example, level 3 or 4 with a secure device takes the first branch: the history is
        // saved, the app is opened, a toast is shown and the screen closes.
        boolean wifiAlert = (wifiStatus == 1 || wifiStatus == 2);
        if (!wifiAlert && !deviceIssue) {
            PayGuardDataLayer.getInstance().addHistory(record);
            launchApp(targetPackage);

            Toast.makeText(PayGuardLaunchingActivity.this, R.string.payguard_toast_ok, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When both issues are found, the switch-network button is relabelled to open the scan
        // report, which matches the first branch of onBtnSwitchNetClicked.
        if (wifiAlert && deviceIssue) {
            // wifi & device warning, switch network
            // view scan report
            record.setWifiStatus(wifiStatus);
            record.setDeviceStatus(1);
            tvResultTitle.setText(R.string.payguard_wifi_device_issue_title);
            tvResultDesc.setText(R.string.payguard_wifi_device_issue_desc);
            btnSwitchNet.setText(R.string.payguard_view_scan_result_button);
            resultIcon.setImageResource(R.drawable.icon_pgmscan_wifi_yellow);
        } else if (wifiAlert) {
            record.setWifiStatus(wifiStatus);
            // switch network
            // continue to risky app
            tvResultTitle.setText(R.string.payguard_wifi_issue_title);
            // A null SSID becomes an empty string so the formatted description never shows the
            // text "null".
            String wifiName = NetworkUtils.getConnectedWifiSsid(this);
            if (wifiName == null) wifiName = "";
            String desc = String.format(getResources().getString(R.string.payguard_wifi_issue_desc), wifiName);
            tvResultDesc.setText(desc);
            resultIcon.setImageResource(R.drawable.icon_pgmscan_wifi_yellow);
        } else if (deviceIssue) {
            // device warning.
            // continue to risky app
            record.setDeviceStatus(1);
            tvResultTitle.setText(R.string.payguard_device_issue_title);
            tvResultDesc.setText(R.string.payguard_device_issue_desc);
            // When only the device has an issue, the switch-network button is hidden, so its click
            // handler can't be reached.
            btnSwitchNet.setVisibility(View.GONE);
            resultIcon.setImageResource(R.drawable.icon_pgmscan_device_yellow);
        }

        PayGuardDataLayer.getInstance().addHistory(record);
        // The checking views are swapped for the result views, and the app icon is placed on the
        // result card before the result animation starts.
        animationViewScan.cancelAnimation();
        llCheckingCard.setVisibility(View.GONE);
        llResultCard.setVisibility(View.VISIBLE);
        frStatusScan.setVisibility(View.GONE);
        frStatusResult.setVisibility(View.VISIBLE);
        appIconYellow.setImageDrawable(appIconDrawable);
        playResultAnimation();
    }

    private void showRiskResult() {
        progressbarRiskScan.setVisibility(View.GONE);
        llRiskStatus.setVisibility(View.VISIBLE);
        tvRiskScan.setText(R.string.payguard_risk);
        // The app stage is always marked OK; nothing from the app check is read here.
        ivRisk.setImageResource(R.drawable.ico_item_check);
        tvRiskScanIssues.setText(R.string.payguard_result_ok);

        // This is the last stage, so it goes straight on to the completion text and the result
        // timer.
        showScanComplete();
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void openResultPage() {
        startActivity(new Intent(this, PayGuardResultActivity.class));
    }

    private void startWifiScan() {
        // Each start method launches its check, stores the START state and restarts the 600 ms
        // timer; the next stage begins only from the timer's onFinish or from onMessageEvent.
        SecurityCheckManager.getInstance().startWifiCheck(this);
        scanState = STATE_WIFI_START;

        startScanTimer();
    }

    private void startDeviceScan() {
        SecurityCheckManager.getInstance().startSafetyNetCheck(this);
        scanState = STATE_DEVICE_START;
        startScanTimer();
        scanIcon.setImageResource(R.drawable.icon_pgmscan_device);
    }

    private void startAppScan() {
        SecurityCheckManager.getInstance().startAppCheck(this);
        scanState = STATE_RISK_START;
        startScanTimer();
        scanIcon.setImageResource(R.drawable.icon_pgmscan_apps);
    }

    @OnClick
    public void onBtnOpenDespiteClicked() {
        // Opens the target app whatever the checks found, then closes this screen.
        launchApp(targetPackage);
        finish();
    }

    @OnClick
    public void onBtnSwitchNetClicked() {
        // A nonzero wifiStatus together with a device issue opens the scan report. A nonzero
        // wifiStatus alone opens the system Wi-Fi settings without launching the app. With
        // wifiStatus 0 nothing happens. Both active paths close this screen.
        if (wifiStatus != 0 && deviceIssue) {
            // wifi & device warning, switch network
            // view scan report
            openResultPage();
            finish();
            return;
        } else if (wifiStatus != 0) {
            // switch network
            // continue to risky app
            openWifiSettings();
            finish();
            return;
        }
    }

    void startScanTimer() {
        // Cancelling the old timer first leaves only one pending onFinish, so a stage is not
        // advanced twice by timers.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        // A single 600 ms countdown: onTick is unused, and onFinish runs on the main thread that
        // created the timer.
        scanTimer = new CountDownTimer(600L, 600L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.debug("scan timer finish");

                // If the stage's finish event already came, advance now; otherwise clear scanTimer
                // so the event handler advances when the event arrives. Example: a Wi-Fi event at
                // 200 ms only sets WIFI_DONE, and the device scan starts at 600 ms. If the event
                // comes at 900 ms instead, the timer ended at 600 ms with WIFI_START, and the
                // event starts the device scan itself.
                if (scanState == STATE_WIFI_DONE) {
                    showWifiResult();
                    startDeviceScan();
                } else if (scanState == STATE_DEVICE_DONE) {
                    showDeviceResult();
                    startAppScan();
                } else if (scanState == STATE_RISK_DONE) {
                    showRiskResult();
                } else {
                    scanTimer = null;
                }
            }
        };

        scanTimer.start();
        Logger.debug("scan timer start");
    }

    /**
     * Uses the same cancel-then-replace pattern as startScanTimer; after 600 ms showResult runs
     * once and the field is cleared.
     */
    void startResultTimer() {
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }

        resultTimer = new CountDownTimer(600L, 600L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showResult();
                resultTimer = null;
            }
        };

        resultTimer.start();
        Logger.debug("result timer start");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(PayGuardLaunchingActivity.class.getName());
        // The no-title feature has to be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payguard_launching);
        ButterKnife.bind(this);

        getSupportActionBar().hide();
        // The icon comes from the static field written by start().
        appIcon.setImageDrawable(appIconDrawable);

        // Registered before the first check starts, so its finish event is not posted before this
        // screen listens.
        EventBus.getDefault().register(this);

        startWifiScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling both timers keeps any later event or onFinish from working
        // on a destroyed screen's views.
        EventBus.getDefault().unregister(this);
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (resultTimer != null) {
            resultTimer.cancel();
            resultTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageEntry event) {
        // Each known finish name stores its DONE state. The stage advances here only if its timer
        // has already ended; otherwise the timer's onFinish advances it. Any other name is
        // ignored.
        String e = event.getName();
        Logger.info(TAG, "onMessageEvent: " + e);
        if (e.equals("action_payguard_wifi_check_finish")) {
            scanState = STATE_WIFI_DONE;
            if (scanTimer == null) {
                showWifiResult();
                startDeviceScan();
            }
        } else if (e.equals("action_safetynet_finish")) {
            scanState = STATE_DEVICE_DONE;
            if (scanTimer == null) {
                showDeviceResult();
                startAppScan();
            }
        } else if (e.equals("action_appcheck_finish")) {
            scanState = STATE_RISK_DONE;
            if (scanTimer == null) {
                showRiskResult();
            }
        }
    }

    @OnClick
    public void onViewClicked() {
        // Closes the screen without opening the target app.
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(PayGuardLaunchingActivity.class.getName());
        super.onResume();

        // The scanning animation is started again on every resume.
        playScanAnimation();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(PayGuardLaunchingActivity.class.getName());
        super.onStart();
    }
}
