/*
 * Runs a staged device health check followed by a threat scan on one screen, or only the threat
 * scan when the launching intent's is_source extra is "security_scan". A worker thread runs the
 * phase-one and phase-two checks and reports to ProgressHandler with codes 2 (running issue
 * count), 3 (step text) and 4 (end of phase). The end of phase two starts the ScanAgent threat
 * scan on the main thread. ScanAgent reports back through the ScanListener callbacks, which only
 * copy counters and post to MainHandler, so view changes happen on the main thread. Static fields
 * such as scanAgent, scanCanceled, cancelFlag and errorStopped outlive one activity instance, so a
 * later instance sees the scan state an earlier one left. When the scan finishes, stops or fails,
 * the activity opens a result activity, or defers that to onRestart if the app is not in the
 * foreground.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.main.ui.MainLicenseHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.scanner.CircleProgress;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.consumer.scanhistory.AppForegroundTracker;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.OngoingNotification;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ScanListener. startThreatScan and the license dialog add it to the shared
 * ScanAgent, and MSG_SHOW_RESULT, MSG_FAILED_STOP, back, home and onDestroy remove it again.
 */
public class DeviceScanActivity extends TrackedMenuActivity implements ScanListener {
    private static final String LOG_TAG = LogTags.makeTag(DeviceScanActivity.class);
    /**
     * Passed to ScanAgent.createInstance. initViews resets scanType to SCAN_TYPE_ALL on each
     * create and switches to SCAN_TYPE_SECURITY only for the security_scan source.
     */
    private static final int SCAN_TYPE_ALL = 65535;
    private static final int SCAN_TYPE_SECURITY = 7;
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int LICENSE_EXPIRED = 100;
    private static final int SCANNING_BACK_DIALOG = 200;
    /**
     * Message codes handled by dispatchMessage through mainHandler. progressHandler uses its own
     * literal codes 2, 3 and 4 on a separate handler, so the two sets are never mixed.
     */
    private static final int MSG_INIT = -1;
    private static final int MSG_PROGRESS = 7;
    private static final int MSG_SHOW_RESULT = 8;
    private static final int MSG_FAILED_STOP = 9;
    private final MainHandler mainHandler = new MainHandler(this);
    /**
     * These static flags are shared by every instance. startThreatScan consumes startScanPending
     * and clears it. The stop paths set scanCanceled, and startThreatScan then reattaches to the
     * agent instead of starting a new scan.
     */
    public static boolean startScanPending = false;
    public static boolean scanCanceled = false;
    public boolean scanRunning = false;
    public boolean scanDone = false;
    public boolean finishOnDone = false;
    private CircleProgress progressCircle = null;
    private ImageView scanEffect = null;
    private ImageView scanBackground = null;
    private TextView percentText = null;
    /**
     * Static because they are carried into the result intents as is_cancel and is_error_stopped.
     * startThreatScan resets both only when it starts a fresh scan.
     */
    private static boolean cancelFlag = false;
    private static boolean errorStopped = false;
    private Button stopButton = null;
    private List<String> issueList = new ArrayList<>();
    /**
     * Health-check share of the progress circle, raised by 2 on each count message. With 10 count
     * messages it reaches 20, which is where refreshProgressUI starts the threat-scan share.
     */
    private int progressValue = 0;
    /**
     * Raw percentage from the agent callback, before refreshProgressUI rescales it.
     */
    private int scanProgress = 0;
    private String currentItem = null;
    private String currentDetail = null;
    private String currentTitle = null;
    private int scannedFileNum = 0;
    private int malwareNum = 0;
    private int privacyNum = 0;
    private int vulnerabilityNum = 0;
    private int riskNum = 0;
    /**
     * waitingCancel is true from showWaitDialog until a result or failure message arrives.
     * onResume uses it to show the wait dialog again.
     */
    private boolean waitingCancel = false;
    private boolean scanStopped = false;
    /**
     * Restored from the is_rotate key, which onSaveInstanceState always writes as true. Any
     * recreated instance therefore takes the showCheckResults path instead of rerunning the
     * background checks.
     */
    private boolean rotated = false;
    /**
     * Set when a result is ready while the app is in the background. onRestart opens the result
     * page later.
     */
    private boolean resultPending = false;
    /**
     * Set in onDestroy and read by ProgressHandler. Messages the worker thread posts after
     * destruction are then dropped.
     */
    private boolean destroyed = false;
    private ProgressHandler progressHandler;
    private LinearLayout permTipBar = null;
    private static int scanType = SCAN_TYPE_ALL;
    private RelativeLayout deviceResultLayout;
    private ImageView deviceScanLine;
    private TextView deviceScanTitle;
    private TextView deviceScanIssues;
    private TextView deviceScanIssuesNum;
    private RelativeLayout systemResultLayout;
    private ImageView systemScanLine;
    private TextView systemScanTitle;
    private TextView systemScanIssues;
    private TextView systemScanIssuesNum;
    private RelativeLayout securityResultLayout;
    private TextView securityScanTitle;
    private TextView securityScanIssues;
    private TextView securityScanIssuesNum;
    /**
     * Set on the worker thread at the start of each phase and cleared on the main thread by that
     * phase's code-4 message. They decide whether codes 2 and 3 update the device row or the
     * system row.
     */
    private boolean inPhaseOne = false;
    private boolean inPhaseTwo = false;
    private boolean scanStarted = false;
    private EmptyHandler emptyHandler = new EmptyHandler(this);
    /**
     * riskFlags collects the values 1, 2 and 4 by bitwise OR and is stored as the scan status.
     * totalRisk counts each issue found. issueCount counts the checks performed, whether or not
     * each one found an issue.
     */
    private int riskFlags = 0;
    private int totalRisk = 0;
    private int issueCount = 0;
    private Animation scanAnimation;
    private ProgressDialog waitDialog = null;
    /**
     * Static and shared across instances. dispatchMessage and startThreatScan fetch it lazily when
     * null, and MSG_SHOW_RESULT, MSG_FAILED_STOP and onDestroy drop it to null.
     */
    private static ScanAgent scanAgent = null;
    private String source;
    private static String lastSource = null;
    private AnalyticsTracker tracker;

    /**
     * Only ever clears the anti-theft permission-ready preference, when the camera or storage
     * permission or device admin is missing. It never sets the preference back to true.
     */
    public static void checkPermissionState(Context context) {
        boolean hasCamera = PermissionUtil.hasPermission(context, "android.permission.CAMERA");
        boolean hasStorage = PermissionUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (!hasCamera || !hasStorage || !DeviceAdminHelper.isAdminActive(context)) {
            AppPrefs.setAntiTheftPermissionReady(false);
        }
    }

    /**
     * True only when the WTP pcStatus setting is on and accessibility is enabled for WTPService.
     */
    private static boolean isScanAvailable() {
        return WtpSettings.getInstance().get(WtpSettings.pcStatus)
                && WTPService.isAccessibilityEnabled();
    }

    /**
     * True only when locate is on, device admin is active and the runtime permissions are granted.
     */
    private static boolean isAntiTheftNeeded(Context context) {
        return AppPrefs.isLocate()
                && DeviceAdminHelper.isAdminActive(context)
                && PermissionUtil.hasRuntimePermissions(context);
    }

    /**
     * True only when the PC check is enabled, storage access is granted or the device is
     * supported, and the runtime permissions are granted.
     */
    private static boolean isStorageTipNeeded(Context context) {
        return (AppPrefs.isPcCheckEnabled()
                && (PermissionUtil.isStorageAccessGranted(context) || ActivityUtil.isSupportedDevice())
                && PermissionUtil.hasRuntimePermissions(context));
    }

    /**
     * Runs on the worker thread started by startChecksInBackground and touches no views. num is a
     * running total, so each code-2 message carries the count so far. For example, if real-time
     * scan is off and runtime permissions are missing, the first two messages carry 1 and 2, and
     * later messages carry at least 2.
     */
    private void runPhaseOneChecks() {
        inPhaseOne = true;
        int num = 0;

        // Check real time security
        if (!ScanSettings.getInstance().get(ScanSettings.rtScan)) {
            riskFlags |= 4;
            ++num;
            ++totalRisk;
        }
        // Incremented whether or not the check found an issue. Phase one always adds 6 to
        // issueCount.
        ++issueCount;

        // obtainMessage boxes num into msg.obj. handleProgressMessage casts it back to Integer, so
        // the object type must stay an Integer.
        progressHandler.obtainMessage(2, num).sendToTarget();

        // Check permissions
        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_permission)).sendToTarget();
        // Pauses the worker thread after the step-text message is queued and before the check
        // runs, so the step messages reach the UI spread apart.
        ActivityUtil.sleep(50);

        if (!PermissionUtil.hasRuntimePermissions(this)) {
            riskFlags |= 2;
            ++num;
            ++totalRisk;
        }
        ++issueCount;
        progressHandler.obtainMessage(2, num).sendToTarget();

        // Check PC
        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_pc)).sendToTarget();
        ActivityUtil.sleep(50);

        checkPermissionState(this);
        // Counts a PC issue only when the 2 bit of the stored PC preference is clear, the license
        // is valid, and neither isStorageTipNeeded nor isScanAvailable holds. checkPermissionState
        // runs first so the anti-theft preference reflects current permissions.
        if (((AppPrefs.getHealthCheckPc() & 2) == 0) &&
                !LicenseManager.isExpired(this) &&
                !isStorageTipNeeded(this) &&
                !isScanAvailable()) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        ++issueCount;
        progressHandler.obtainMessage(2, num).sendToTarget();

        // Check anti-theft
        progressHandler.obtainMessage(3, getResources().getString(R.string.antitheft_title)).sendToTarget();
        ActivityUtil.sleep(50);

        // Counts an anti-theft issue only when the 2 bit of its preference is clear, the license
        // is valid, locate is off and the lost-device feature is on.
        if (((AppPrefs.getHealthCheckLdp() & 2) == 0) &&
                !LicenseManager.isExpired(this) &&
                !isAntiTheftNeeded(this) &&
                !AppPrefs.isLocate() &&
                LostDeviceUtils.isLostDeviceFeatureOn()) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        ++issueCount;
        progressHandler.obtainMessage(2, num).sendToTarget();

        // Check system optimizer issues
        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_system_tuner)).sendToTarget();
        ActivityUtil.sleep(50);

        // Counts an optimizer issue only when the 2 bit of its preference is clear and MemoryUtils
        // reports low memory.
        if (((AppPrefs.getHealthCheckOptimize() & 2) == 0) &&
                MemoryUtils.isLowMemory(this)) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        ++issueCount;
        progressHandler.obtainMessage(2, num).sendToTarget();

        // Check license
        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_license)).sendToTarget();
        ActivityUtil.sleep(50);

        // An expired license and one expiring within 10 days count as the same single issue.
        if (LicenseManager.isExpired(this) || MainLicenseHelper.LicenseExpiry.isExpiringWithin10Days(this)) {
            riskFlags |= 4;
            ++num;
            ++totalRisk;
        }
        ++issueCount;

        progressHandler.obtainMessage(2, num).sendToTarget();

        ActivityUtil.sleep(50);
        // Code 4 ends phase one in the UI. The handler switches the title and text to the system
        // row and clears inPhaseOne there.
        progressHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * Runs on the same worker thread right after phase one. inPhaseTwo may become true before the
     * UI handles phase one's code 4. Routing still stays correct because handleProgressMessage
     * tests inPhaseOne first and clears it only while handling that code 4, which the queue
     * delivers after all of phase one's earlier messages.
     */
    private void runPhaseTwoChecks() {
        inPhaseTwo = true;
        int num = 0;
        if (!ActivityUtil.isScreenLockSet(this) &&
                ((AppPrefs.getHealthCheckLockScreen() & 2) == 0)) {
            riskFlags |= 2;
            ++num;
            ++totalRisk;
        }
        ++issueCount;
        // The unknown-source step runs only on API 25 and below. Phase two then sends 4 count
        // messages, against 3 on newer releases, so the health checks end the progress circle at
        // 20% or 18% respectively.
        if (Build.VERSION.SDK_INT <= 25) {
            progressHandler.obtainMessage(2, num).sendToTarget();

            progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_unknown_source)).sendToTarget();
            ActivityUtil.sleep(50);

            if (ActivityUtil.isUnknownSourceEnabled(this) &&
                    ((AppPrefs.getHealthCheckUnknownSource() & 2) == 0)) {
                riskFlags |= 2;
                ++num;
                ++totalRisk;
            }
            ++issueCount;
        }

        progressHandler.obtainMessage(2, num).sendToTarget();

        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_root)).sendToTarget();
        ActivityUtil.sleep(50);

        if (ActivityUtil.isRooted() &&
                ((AppPrefs.getHealthCheckRoot() & 2) == 0)) {
            riskFlags |= 2;
            ++num;
            ++totalRisk;
        }
        ++issueCount;

        progressHandler.obtainMessage(2, num).sendToTarget();

        progressHandler.obtainMessage(3, getResources().getString(R.string.health_check_activity_check_usb_debugging)).sendToTarget();
        ActivityUtil.sleep(50);

        if (ActivityUtil.isUsbDebuggingEnabled(this) &&
                ((AppPrefs.getHealthCheckUsbDebugging() & 2) == 0)) {
            riskFlags |= 2;
            ++num;
            ++totalRisk;
        }
        ++issueCount;

        // Encryption status goes only to the analytics tracker and is not counted as an issue.
        if (!ActivityUtil.isDataEncrypted(this)) {
            tracker.setAttribute("data_encrypt", "false");
        } else {
            tracker.setAttribute("data_encrypt", "true");
        }
        Logger.debug(LOG_TAG, "num:" + num);
        progressHandler.obtainMessage(2, num).sendToTarget();
        ActivityUtil.sleep(50);

        // This code 4, handled with inPhaseTwo set, is what starts the threat scan on the main
        // thread.
        progressHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * Used for the main_ui source and for recreated instances. It repeats the same checks
     * synchronously on the main thread without step messages or pauses. Unlike phase two, it runs
     * the unknown-source check on every API level.
     */
    private void showCheckResults() {
        int num = 0;

        // Check security protection
        if (!ScanSettings.getInstance().get(ScanSettings.rtScan)) {
            riskFlags |= 4;
            ++num;
            ++totalRisk;
        }

        if (!PermissionUtil.hasRuntimePermissions(this)) {
            riskFlags |= 2;
            ++num;
            ++totalRisk;
        }
        checkPermissionState(this);
        if (((AppPrefs.getHealthCheckPc() & 2) == 0) &&
                !LicenseManager.isExpired(this) &&
                !isStorageTipNeeded(this) &&
                !isScanAvailable()) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        if (((AppPrefs.getHealthCheckLdp() & 2) == 0) &&
                !LicenseManager.isExpired(this) &&
                !isAntiTheftNeeded(this) &&
                !AppPrefs.isLocate() &&
                LostDeviceUtils.isLostDeviceFeatureOn()) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        if (((AppPrefs.getHealthCheckOptimize() & 2) == 0) &&
                MemoryUtils.isLowMemory(this)) {
            riskFlags |= 1;
            ++num;
            ++totalRisk;
        }
        if (LicenseManager.isExpired(this) || MainLicenseHelper.LicenseExpiry.isExpiringWithin10Days(this)) {
            riskFlags |= 4;
            ++num;
            ++totalRisk;
        }

        // System issues are counted separately from num so that each row shows its own total.
        int systemIssue = 0;
        // Check system security
        if (!ActivityUtil.isScreenLockSet(this) &&
                ((AppPrefs.getHealthCheckLockScreen() & 2) == 0)) {
            riskFlags |= 2;
            ++systemIssue;
            ++totalRisk;
        }
        if (ActivityUtil.isUnknownSourceEnabled(this) &&
                ((AppPrefs.getHealthCheckUnknownSource() & 2) == 0)) {
            riskFlags |= 2;
            ++systemIssue;
            ++totalRisk;
        }
        if (ActivityUtil.isRooted() &&
                ((AppPrefs.getHealthCheckRoot() & 2) == 0)) {
            riskFlags |= 2;
            ++systemIssue;
            ++totalRisk;
        }
        if (ActivityUtil.isUsbDebuggingEnabled(this) &&
                ((AppPrefs.getHealthCheckUsbDebugging() & 2) == 0)) {
            riskFlags |= 2;
            ++systemIssue;
            ++totalRisk;
        }
        // Adds a flat 10 rather than counting each check. This matches phase one's 6 plus phase
        // two's 4 on API 25 and below.
        issueCount += 10;
        deviceScanIssues.setVisibility(View.GONE);
        deviceScanTitle.setText(getResources().getString(R.string.health_check_activity_security_scan_title));
        deviceScanTitle.setTextSize(14);
        deviceScanTitle.setTextColor(getResources().getColor(R.color.report_item_title));
        deviceScanIssuesNum.setTextSize(20);
        deviceScanIssuesNum.setText("" + num);
        systemScanIssuesNum.setVisibility(View.VISIBLE);
        systemScanIssuesNum.setTextSize(20);
        systemScanIssuesNum.setText("" + systemIssue);
        securityScanIssuesNum.setVisibility(View.VISIBLE);
        securityScanIssuesNum.setTextSize(40);

        // Starts the threat scan immediately, because no worker thread or code-4 message is
        // involved on this path.
        startThreatScan();
    }

    /**
     * The scan runs only if the THREAT_SCAN feature is enabled. Otherwise the license dialog is
     * shown. Nothing happens once scanStopped is set, either by a stop path or restored from saved
     * state.
     */
    private void startThreatScan() {
        if (!FeatureGate.isFeatureEnabled(getApplicationContext(), FeatureGate.FeatureType.THREAT_SCAN)) {
            Logger.debug(LOG_TAG, "License expired!");
            showDialog(LICENSE_EXPIRED);
        } else if (!scanStopped) {
            // After a cancel, the code reattaches to the existing agent instead of starting a new
            // scan. If the agent has already stopped, FINISHED is passed to refreshUI with this
            // listener attached, so the result path can run.
            if (scanCanceled) {
                Logger.info(LOG_TAG, "Scan is canceled");
                if (scanAgent == null) {
                    scanAgent = ScanAgent.getInstance();
                }
                if (scanAgent != null) {
                    scanAgent.addListener(this);
                    if (!scanAgent.isRunning()) {
                        Logger.info(LOG_TAG, "ScanAgent is already stopped.");
                        scanAgent.refreshUI(ScanListener.ScanState.FINISHED);
                    }
                }
            } else {
                // A new scan resets the static cancel and error flags so that a previous run's
                // outcome does not leak into this one's result intents.
                if (scanAgent == null) {
                    scanAgent = ScanAgent.createInstance(scanType);
                }
                scanAgent.setAutoStart(false);
                scanDone = false;
                scanCanceled = false;
                cancelFlag = false;
                errorStopped = false;
                if (startScanPending) {
                    Logger.debug(LOG_TAG, "DeviceScanActivity: In onStart, is to start scan");
                    startScanPending = false;
                } else {
                    Logger.debug(LOG_TAG, "DeviceScanActivity: In onStart, from notification");
                }
                // OngoingNotification is refreshed only for an expired license.
                if (LicenseManager.isExpired(getApplicationContext())) {
                    OngoingNotification.refreshNotification(getApplicationContext());
                }
                scanAgent.addListener(this);
                // The listener is added before start or refresh, so the first callbacks are not
                // missed. An agent that is already running is asked for progress instead of being
                // started again.
                if (!scanAgent.isRunning()) {
                    Logger.debug(LOG_TAG, "scan init delete all");
                    Logger.debug(LOG_TAG, "start scan");
                    scanAgent.startScan();
                } else {
                    Logger.debug(LOG_TAG, "scanAgent.isRunning, refresh progress");
                    scanAgent.refreshProgress();
                }
                scanStarted = true;
                // If the agent has already finished, FINISHED is passed to refreshUI at once.
                if (scanAgent.isFinished()) {
                    Logger.debug(LOG_TAG, "scanAgent.isFinished, scanAgent.refreshUI(ScanStatus.FINISHED)");
                    scanAgent.refreshUI(ScanListener.ScanState.FINISHED);
                }
                if (!scanAgent.isThreatScanEnabled()) {
                    Logger.debug(LOG_TAG, "don't do threat scan");
                } else {
                    Logger.debug(LOG_TAG, "do threat scan");
                }
                if (!scanAgent.isPrivacyScanEnabled()) {
                    Logger.debug(LOG_TAG, "don't do privacy scan");
                } else {
                    Logger.debug(LOG_TAG, "do privacy scan");
                }
                if (!scanAgent.isVulnerabilityScanEnabled()) {
                    Logger.debug(LOG_TAG, "don't do vulnerability scan");
                } else {
                    Logger.debug(LOG_TAG, "do vulnerability scan");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity");
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.device_scan_main);
        ActivityUtil.setupActivity(this);
        this.getSupportActionBar().setTitle(R.string.scanning_title);

        tracker = AnalyticsTracker.getInstance(this);

        // Restores the counters and flags written by onSaveInstanceState. The is_cancel_scan key
        // is not read back here.
        if (savedInstanceState != null) {
            waitingCancel = savedInstanceState.getBoolean("is_waiting_cancel");
            scanRunning = savedInstanceState.getBoolean("is_running");
            scanStopped = savedInstanceState.getBoolean("is_stop_scan");
            riskNum = savedInstanceState.getInt("num_risk");
            malwareNum = savedInstanceState.getInt("malware_num");
            privacyNum = savedInstanceState.getInt("privacy_num");
            vulnerabilityNum = savedInstanceState.getInt("vulnerability_num");
            scannedFileNum = savedInstanceState.getInt("scanned_file_num");
            rotated = savedInstanceState.getBoolean("is_rotate");
        } else {
            Logger.debug(LOG_TAG, "State not saved");
        }
        // Clears both cancel preferences at each create. stopScan sets one of them again,
        // depending on the source.
        AppPrefs.setSecurityScanCancel(false);
        AppPrefs.setHealthCheckCancel(false);

        Intent intent = this.getIntent();
        // source must be read before initViews, which uses it to choose the security-scan layout,
        // animation and scanType.
        source = intent.getStringExtra("is_source");
        initViews();
        // Chooses the start path. security_scan starts the threat scan directly. main_ui, or any
        // recreated instance, uses the synchronous checks. Everything else runs the staged checks
        // on a worker thread.
        if (!TextUtils.isEmpty(source) && source.equals("security_scan")) {
            startThreatScan();
        } else if (!TextUtils.isEmpty(source) && source.equals("main_ui")) {
            showCheckResults();
        } else if (rotated) {
            showCheckResults();
        } else {
            String format = getResources().getString(R.string.health_check_activity_check);
            String message = String.format(format, getResources().getString(R.string.health_check_activity_security_scan_title));
            deviceScanTitle.setText(message);
            deviceScanIssues.setVisibility(View.VISIBLE);
            ActivityUtil.showText(this, String.format(format, getResources().getString(R.string.health_check_activity_check_real_time)), systemScanIssues);
            // The worker thread reports only through progressHandler, which initViews created on
            // the main thread.
            startChecksInBackground();
        }
    }

    /**
     * Phase two starts only after phase one returns on the same thread, so the phases never
     * overlap.
     */
    private void startChecksInBackground() {
        Thread thread = HealthCheckHelper.newThread(new Runnable() {
            @Override
            public void run() {
                runPhaseOneChecks();
                runPhaseTwoChecks();
            }
        });
        thread.start();
    }

    /**
     * Managed dialogs created on the first showDialog call for each id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog2 dialog = null;
        switch (id) {
            case LICENSE_EXPIRED:
                dialog = (new AlertDialog2.AlertDialogBuilder(this))
                        .setMessage(getResources().getString(AntiSpamEnv.isCessp() ? R.string.license_expired4cessp : R.string.license_expired))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the feature state. If a scan had started, it then stops
                                // the scan, drops the static agent reference and marks it
                                // canceled. The wait dialog stays up until a result or failure
                                // message arrives.
                                LicenseManager.clearFeatureState(getApplicationContext());
                                dialog.dismiss();

                                if (null == scanAgent) {
                                    scanAgent = ScanAgent.getInstance();
                                }
                                if (null != scanAgent && scanAgent.isScanStarted()) {
                                    scanAgent.addListener(DeviceScanActivity.this);
                                    scanAgent.setAutoStart(false);
                                    scanAgent.stopScan();
                                    scanAgent = null;
                                    scanCanceled = true;
                                    showWaitDialog();
                                }
                            }
                        })
                        .create();
                break;
            case SCANNING_BACK_DIALOG:
                dialog = new AlertDialog2.AlertDialogBuilder(this)
                        .setTitle(this.getResources().getString(R.string.scanning_back_dialog))
                        .setCancelable(false)
                        .setPositiveButton(R.string.scanning_back_dialog_yes, new DialogInterface.OnClickListener() {
                            // The scan keeps running in the background: autoStart is set to true
                            // and this listener is detached before the screen goes back to the
                            // main entry.
                            public void onClick(DialogInterface dialog, int id) {
                                if (null != scanAgent && scanAgent.isScanStarted()) {
                                    scanAgent.setAutoStart(true);
                                    scanAgent.removeListener(DeviceScanActivity.this);
                                }
                                finish();
                                Intent intent = new Intent(DeviceScanActivity.this, TmmsSuiteComMainEntry.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.scanning_back_dialog_no, new DialogInterface.OnClickListener() {
                            // Stops the scan. finishOnDone makes MSG_SHOW_RESULT finish this
                            // activity, and cancelFlag reports the scan as canceled in the result
                            // intent.
                            public void onClick(DialogInterface dialog, int id) {
                                if (null != scanAgent && scanAgent.isScanStarted()) {
                                    scanAgent.setAutoStart(false);
                                    scanAgent.stopScan();
                                    finishOnDone = true;
                                    scanCanceled = true;
                                    scanStopped = true;
                                    cancelFlag = true;
                                    showWaitDialog();
                                }
                            }
                        })
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Must run on the main thread, because progressHandler binds to the calling thread's looper
     * and views are looked up here.
     */
    private void initViews() {
        scanType = SCAN_TYPE_ALL;
        this.progressHandler = new ProgressHandler(this);
        permTipBar = ((LinearLayout) findViewById(R.id.perm_tip_bar));

        // Shows the tip bar once per pending flag and hides it after 30 seconds. onDestroy removes
        // the delayed hide through emptyHandler.
        if (AppPrefs.isScanTipPending()) {
            showTipBar();

            AppPrefs.setScanTipPending(false);
            Runnable run = new Runnable() {
                public void run() {
                    permTipBar.setVisibility(View.GONE);
                }
            };
            emptyHandler.postDelayed(run, 30 * 1000);
        } else {
            permTipBar.setVisibility(View.GONE);
        }
        progressCircle = (CircleProgress) findViewById(R.id.scanning_progress);
        percentText = (TextView) findViewById(R.id.tv_percentage);
        stopButton = (Button) findViewById(R.id.tv_stop);

        deviceResultLayout = (RelativeLayout) findViewById(R.id.rl_device_scan_result);
        deviceScanLine = (ImageView) findViewById(R.id.iv_device_scan_line);
        deviceScanTitle = (TextView) findViewById(R.id.tv_device_scan);
        deviceScanIssues = (TextView) findViewById(R.id.tv_device_scan_issues);
        deviceScanIssuesNum = (TextView) findViewById(R.id.tv_device_scan_issues_num);
        systemResultLayout = (RelativeLayout) findViewById(R.id.rl_system_scan_result);
        systemScanLine = (ImageView) findViewById(R.id.iv_system_scan_line);
        systemScanTitle = (TextView) findViewById(R.id.tv_system_scan);
        systemScanIssues = (TextView) findViewById(R.id.tv_system_scan_issues);
        systemScanIssuesNum = (TextView) findViewById(R.id.tv_system_scan_issues_num);
        securityResultLayout = (RelativeLayout) findViewById(R.id.rl_security_scan_result);
        securityScanTitle = (TextView) findViewById(R.id.tv_security_scan);
        securityScanIssues = (TextView) findViewById(R.id.tv_security_scan_issues);
        securityScanIssuesNum = (TextView) findViewById(R.id.tv_security_scan_issues_num);
        scanEffect = (ImageView) findViewById(R.id.iv_scanning_effect);
        scanBackground = (ImageView) findViewById(R.id.iv_scanning_background);

        // The security layout hides the progress circle and the device and system rows.
        // refreshProgressUI then updates only the percentage text for this source.
        if (!TextUtils.isEmpty(source) && source.equals("security_scan")) {
            this.getSupportActionBar().setTitle(R.string.premium_security_scanner);
            scanType = SCAN_TYPE_SECURITY;
            scanEffect.setBackgroundResource(R.drawable.btn_ss_scan_blue_ring);
            findViewById(R.id.scanning_progress).setVisibility(View.GONE);
            scanBackground.setBackgroundResource(R.drawable.btn_ss_scan_blue_bg);
            deviceResultLayout.setVisibility(View.GONE);
            deviceScanLine.setVisibility(View.GONE);
            systemResultLayout.setVisibility(View.GONE);
            systemScanLine.setVisibility(View.GONE);
            securityScanIssuesNum.setVisibility(View.VISIBLE);
            securityScanIssuesNum.setTextColor(getResources().getColor(R.color.health_check_poor));
            securityScanTitle.setTextSize(19);
            String message = String.format(getResources().getString(R.string.health_check_activity_check), getResources().getString(R.string.health_check_activity_virus_scan_title));
            securityScanTitle.setText(message);
            securityScanTitle.setTextColor(getResources().getColor(R.color.charcoal));
            securityScanIssuesNum.setTextSize(40);
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.feature_card_scanning_rotate);
        } else {
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scanning_inside_anim);
        }
        scanEffect.startAnimation(scanAnimation);
        // After the scan is done, the button only closes the screen. It stops the scan only while
        // the agent reports itself active.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (scanDone) {
                    finish();
                } else if ((scanAgent != null) && scanAgent.isActive()) {
                    stopScan();
                }
            }
        });
        Logger.debug(LOG_TAG, "init: scanType is " + scanType);
    }

    /**
     * Reuses the shared tip layout: it swaps the icon, hides the description and down arrow, and
     * sets the scanned-tip text.
     */
    private void showTipBar() {
        permTipBar.setVisibility(View.VISIBLE);

        ImageView permTipClose = (ImageView) findViewById(R.id.tip_close);
        final ImageView arrowUp = (ImageView) findViewById(R.id.img_arrow_up);
        TextView expireInDays = (TextView) findViewById(R.id.tv_expire_in_days);
        ImageView exclamation = (ImageView) findViewById(R.id.img_exclamation);
        exclamation.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_info));
        findViewById(R.id.tv_desc).setVisibility(View.GONE);
        findViewById(R.id.img_arrow_down).setVisibility(View.GONE);

        expireInDays.setText(R.string.health_check_activity_device_scanned_tip);

        permTipClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permTipBar.setVisibility(View.GONE);
            }
        });
        try {
            // One-shot layout listener that places the up arrow 48 dp from the left and then
            // unregisters itself. Any exception here is printed and ignored.
            final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int arrowPosition = ActivityUtil.dpToPx(DeviceScanActivity.this, 48.f);
                        if (arrowUp != null) {
                            arrowUp.setX(arrowPosition);
                        }

                        if (observer.isAlive()) {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this stores the agent's latest progress counters and posts MSG_PROGRESS.
     * The views are changed later in refreshProgressUI on the main thread, not in this callback.
     */
    @Override
    public void onScanFinished(int percentage, String appName, int scannedFileNum, int malwareNum, int privacyNum, int vulnerabilityNum, int riskNum, String title, String detail) {
        this.scanProgress = percentage;
        this.currentItem = appName;
        this.currentDetail = detail;
        this.currentTitle = title;
        this.scannedFileNum = scannedFileNum;
        this.malwareNum = malwareNum;
        this.privacyNum = privacyNum;
        this.vulnerabilityNum = vulnerabilityNum;
        this.riskNum = riskNum;
        mainHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    /**
     * Runs on the main thread through MainHandler. The agent is fetched lazily because the static
     * reference may have been cleared.
     */
    public void dispatchMessage(Message msg) {
        if (scanAgent == null) {
            scanAgent = ScanAgent.getInstance();
        }

        switch (msg.what) {
            // Shows the initializing text and sets the circle to 20, the point where the
            // health-check share ends.
            case MSG_INIT:
                securityScanIssues.setVisibility(View.VISIBLE);
                securityScanIssues.setText(R.string.scan_initializing);
                securityScanIssuesNum.setText("");
                progressCircle.setMainProgress(20);
                Logger.debug(LOG_TAG, "init");
                break;
            case MSG_PROGRESS:
                refreshProgressUI();
                scanRunning = true;
                break;
            // Detaches and drops the agent before showing results, so no further callbacks reach
            // this instance. The static scanCanceled is cleared so a later start is not treated as
            // a reattach.
            case MSG_SHOW_RESULT:
                scanAgent.removeListener(this);
                scanAgent = null;
                showResultPage();
                Logger.debug(LOG_TAG, "show result Error stopped:" + errorStopped);
                waitingCancel = false;
                scanCanceled = false;
                scanStopped = true;
                if (finishOnDone) {
                    finish();
                }
                break;
            case MSG_FAILED_STOP:
                Logger.debug(LOG_TAG, "show stop Error stopped:" + errorStopped);
                Toast.makeText(getApplicationContext(), R.string.privacy_error_stop, Toast.LENGTH_LONG).show();
                scanAgent.removeListener(this);
                scanAgent = null;
                // The error flag is static. It is set to true here and cleared when startThreatScan
                // starts a new scan.
                errorStopped = true;
                waitingCancel = false;
                scanCanceled = false;
                scanStopped = true;
                showResultPage();
                break;
            default:
                break;
        }
    }

    /**
     * Counters are copied first, then the state is mapped to INIT, FINISHED or ERROR_STOPPED
     * messages. Other states only update the counters.
     */
    @Override
    public void onScanStateChanged(ScanListener.ScanState state, int scannedFileNum, int malwareNum, int privacyNum, int vulnerabilityNum) {
        this.malwareNum = malwareNum;
        this.scannedFileNum = scannedFileNum;
        this.privacyNum = privacyNum;
        this.vulnerabilityNum = vulnerabilityNum;

        if (state == ScanListener.ScanState.INIT) {
            mainHandler.sendEmptyMessage(MSG_INIT);
        }
        if (state == ScanListener.ScanState.FINISHED) {
            mainHandler.sendEmptyMessage(MSG_SHOW_RESULT);
        }
        if (state == ScanListener.ScanState.ERROR_STOPPED) {
            mainHandler.sendEmptyMessage(MSG_FAILED_STOP);
        }
    }

    /**
     * Holds the activity only weakly. Messages that arrive after it is collected are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<DeviceScanActivity> activityRef;

        public MainHandler(DeviceScanActivity activity) {
            activityRef = new WeakReference<DeviceScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceScanActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Example for code 2: after phase one's sixth count message, progressValue is 12 and the
     * circle shows 12%. Codes 2 and 3 only change views while a phase flag is set.
     */
    public void handleProgressMessage(Message msg) {
        switch (msg.what) {
            case 2:
                int result = (Integer) msg.obj;
                if (inPhaseOne) {
                    deviceScanIssuesNum.setText("" + result);
                } else if (inPhaseTwo) {
                    systemScanIssuesNum.setText("" + result);
                }
                Logger.debug(LOG_TAG, "num:" + result);
                progressValue += 2;
                progressCircle.setMainProgress(progressValue);
                percentText.setText(progressValue + "%");
                break;
            case 3:
                String message = (String) msg.obj;
                String text = String.format(getResources().getString(R.string.health_check_activity_check), message);

                if (inPhaseOne) {
                    ActivityUtil.showText(this, text, deviceScanIssues);
                } else if (inPhaseTwo) {
                    ActivityUtil.showText(this, text, systemScanIssues);
                }

                break;
            // Code 4 hands the highlighted title from the device row to the system row, or from
            // the system row to the security row. After phase two it also starts the threat scan.
            case 4:
                if (inPhaseOne) {
                    deviceScanIssues.setVisibility(View.GONE);
                    deviceScanTitle.setText(getResources().getString(R.string.health_check_activity_security_scan_title));
                    deviceScanTitle.setTextSize(14);
                    deviceScanTitle.setTextColor(getResources().getColor(R.color.report_item_title));
                    deviceScanIssuesNum.setTextSize(20);
                    systemScanIssues.setVisibility(View.VISIBLE);
                    systemScanTitle.setTextSize(19);
                    systemScanTitle.setTextColor(getResources().getColor(R.color.charcoal));
                    systemScanIssuesNum.setTextSize(40);
                    String title = String.format(getResources().getString(R.string.health_check_activity_check), getResources().getString(R.string.health_check_activity_system_scan_title));
                    systemScanTitle.setText(title);
                    String format = getResources().getString(R.string.health_check_activity_check);
                    String text1 = String.format(format, getResources().getString(R.string.health_check_activity_check_screen_lock));
                    ActivityUtil.showText(this, text1, systemScanIssues);
                    systemScanIssuesNum.setVisibility(View.VISIBLE);
                    inPhaseOne = false;
                } else if (inPhaseTwo) {
                    systemScanIssues.setVisibility(View.GONE);
                    systemScanTitle.setText(getResources().getString(R.string.health_check_activity_system_scan_title));
                    systemScanTitle.setTextSize(14);
                    systemScanTitle.setTextColor(getResources().getColor(R.color.report_item_title));
                    systemScanIssuesNum.setTextSize(20);
                    securityScanIssuesNum.setVisibility(View.VISIBLE);
                    securityScanTitle.setTextSize(19);
                    securityScanTitle.setTextColor(getResources().getColor(R.color.charcoal));
                    securityScanIssuesNum.setTextSize(40);
                    String realTime = String.format(getResources().getString(R.string.health_check_activity_check), getResources().getString(R.string.health_check_activity_virus_scan_title));
                    securityScanTitle.setText(realTime);
                    inPhaseTwo = false;
                    startThreatScan();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Also checks destroyed, because the worker thread can keep posting after onDestroy has
     * cleared the queue.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<DeviceScanActivity> activityRef;

        public ProgressHandler(DeviceScanActivity activity) {
            activityRef = new WeakReference<DeviceScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceScanActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed) {
                activity.handleProgressMessage(msg);
            }
        }
    }

    /**
     * Only used for the delayed tip-bar runnable in initViews. Posted runnables run directly and
     * never reach handleMessage.
     */
    private static class EmptyHandler extends Handler {
        private final WeakReference<DeviceScanActivity> activityRef;

        public EmptyHandler(DeviceScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
            }
        }
    }

    /**
     * Called from MSG_PROGRESS on the main thread, reading fields stored by onScanFinished.
     */
    private void refreshProgressUI() {
        Logger.debug(LOG_TAG, "refreshProgressUI:" + malwareNum + "," + privacyNum + "," + vulnerabilityNum + "," + riskNum + "," + scannedFileNum);

        // Threat scan progress fills the remaining 80% after the 20% of the health checks
        if (!TextUtils.isEmpty(source) && source.equals("security_scan")) {
            percentText.setText(scanProgress + "%");
        } else {
            // Maps the scan's 0–100 onto the remaining 20–100 of the circle, truncating toward
            // zero. For example, 50 becomes 60, and 33 becomes 26 + 20 = 46.
            int rate = (int) (scanProgress * 0.80f) + 20;
            progressCircle.setMainProgress(rate);

            percentText.setText(rate + "%");
            Logger.debug(LOG_TAG, "rate:" + rate);
        }

        if (!securityScanIssues.isShown()) {
            securityScanIssues.setVisibility(View.VISIBLE);
        }

        // A file count of zero keeps the initializing text. Otherwise the current item name is
        // shown only if it is non-empty.
        if (scannedFileNum == 0) {
            securityScanIssues.setText(R.string.scan_initializing);
        } else if (currentItem != null && currentItem.length() > 0) {
            String message = String.format(getResources().getString(R.string.health_check_activity_check), currentItem);
            ActivityUtil.showText(this, message, securityScanIssues);
        }

        // A positive riskNum adds the value 4 to riskFlags and turns the counter orange. A count
        // of zero leaves the earlier text in place.
        if (riskNum > 0) {
            riskFlags |= 4;
            securityScanIssuesNum.setTextColor(getResources().getColor(R.color.scan_circle_color_orange));
            securityScanIssuesNum.setText("" + riskNum);
        }
    }

    private void showResultPage() {
        if (!TextUtils.isEmpty(source) && source.equals("security_scan")) {
            showSecurityResult();
        } else {
            showDeviceResult();
        }
    }

    /**
     * Shows the result page only while the app is in the foreground. Otherwise it sets
     * resultPending, and onRestart opens the page later.
     */
    private void showSecurityResult() {
        dismissWaitDialog();
        scanDone = true;
        scanEffect.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scanning_alpha);
        scanEffect.setAnimation(anim);

        if (AppForegroundTracker.getInstance().isInForeground()) {
            Intent intent = new Intent(this, ScanningResultActivity.class);

            Logger.debug(LOG_TAG, "cancelScan:" + cancelFlag);
            intent.putExtra("is_cancel", cancelFlag);
            intent.putExtra("is_error_stopped", errorStopped);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            resultPending = true;
        }
    }

    /**
     * Stores issueCount, riskFlags and riskNum as preferences before navigating, so they are saved
     * even when the page is deferred.
     */
    private void showDeviceResult() {
        dismissWaitDialog();
        scanDone = true;
        // riskNum is added here exactly once, after all checks. The threats found and the time of
        // the scan are stored by ScanAgent when it completes.
        totalRisk += riskNum;
        AppPrefs.setHealthCheckIssues(issueCount);
        AppPrefs.setHealthCheckScanStatus(riskFlags);
        AppPrefs.setHealthCheckScanRisks(riskNum);

        scanEffect.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scanning_alpha);
        progressCircle.setAnimation(anim);

        if (AppForegroundTracker.getInstance().isInForeground()) {
            Intent intent = new Intent(this, DeviceScanResultActivity.class);

            Logger.debug(LOG_TAG, "cancelScan :" + cancelFlag
                    + ";totalRisk:" + totalRisk
                    + ";check issues:" + issueCount);
            intent.putExtra("is_cancel", cancelFlag);
            intent.putExtra("is_error_stopped", errorStopped);
            intent.putExtra("is_source", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            resultPending = true;
        }
    }

    /**
     * Sets cancelFlag and scanStopped first, so that whichever branch runs, the result reports a
     * cancel and startThreatScan will not restart the scan.
     */
    private void stopScan() {
        Logger.debug(LOG_TAG, "Scan thread is interrupted.");
        finishOnDone = false;
        cancelFlag = true;
        scanStopped = true;

        // Change preference state
        if (!TextUtils.isEmpty(source) && source.equals("security_scan")) {
            AppPrefs.setSecurityScanCancel(true);
        } else {
            AppPrefs.setHealthCheckCancel(true);
        }
        // Stops through the agent when a shared instance exists and either this screen has no
        // reference yet or the agent is running. The result then arrives through MSG_SHOW_RESULT
        // while the wait dialog is shown.
        if ((null != ScanAgent.getInstance())
                && ((scanAgent == null) || scanAgent.isRunning())) {
            scanCanceled = true;
            if (scanAgent == null) {
                scanAgent = ScanAgent.getInstance();
            }
            scanAgent.stopScan();
            showWaitDialog();
        } else {
            // With no running agent, the code stores the health-check preferences and opens
            // DeviceScanResultActivity directly.
            scanEffect.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scanning_alpha);
            progressCircle.setAnimation(anim);

            AppPrefs.setHealthCheckIssues(issueCount);
            AppPrefs.setHealthCheckScanStatus(riskFlags);
            AppPrefs.setHealthCheckScanRisks(riskNum);
            Intent intent = new Intent(this, DeviceScanResultActivity.class);

            Logger.debug(LOG_TAG, "cancelScan:" + cancelFlag
                    + ";totalRisk:" + totalRisk
                    + ";check issues:" + issueCount);
            intent.putExtra("is_cancel", cancelFlag);
            intent.putExtra("is_error_stopped", errorStopped);
            intent.putExtra("is_source", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_waiting_cancel", waitingCancel);
        outState.putBoolean("is_running", scanRunning);
        outState.putBoolean("is_stop_scan", scanStopped);
        outState.putBoolean("is_cancel_scan", cancelFlag);
        outState.putInt("num_risk", riskNum);
        outState.putInt("malware_num", malwareNum);
        outState.putInt("privacy_num", privacyNum);
        outState.putInt("vulnerability_num", vulnerabilityNum);
        outState.putInt("scanned_file_num", scannedFileNum);
        // Always written as true, so onCreate treats every restored instance as rotated and uses
        // showCheckResults.
        outState.putBoolean("is_rotate", true);
        Logger.debug(LOG_TAG, "onSaveInstanceState, IsWaitingCancel: " + waitingCancel);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity");
        super.onStart();
        Logger.debug(LOG_TAG, "scan onstart, mScanStopped: " + scanStopped + ", mStopScan " + scanCanceled);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity");
        super.onResume();

        Logger.debug(LOG_TAG, "ScanningActivity: In onResume" +
                ", isToStartScan = " + startScanPending +
                ", IsWaitingCancel: " + waitingCancel);

        // Re-shows the wait dialog that onPause dismissed, as long as the cancel is still pending.
        if (waitingCancel) {
            showWaitDialog();
        }
    }

    @Override
    protected void onPause() {
        Logger.debug(LOG_TAG, "onPause");

        // The dialog is dismissed on every pause, and onResume brings it back while waitingCancel
        // is still true.
        dismissWaitDialog();
        if ((null != scanAgent) && scanAgent.isScanStarted()) {
            scanDone = false;
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.debug(LOG_TAG, "onRestart:" + resultPending);
        super.onRestart();

        // Opens the deferred result page that matches the scan source.
        if (resultPending) {
            boolean isSecurity = !TextUtils.isEmpty(source) && source.equals("security_scan");
            Intent intent = new Intent(this, isSecurity ? ScanningResultActivity.class : DeviceScanResultActivity.class);

            intent.putExtra("is_cancel", cancelFlag);
            intent.putExtra("is_error_stopped", errorStopped);
            if (!isSecurity) {
                intent.putExtra("is_source", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy");

        super.onDestroy();
        // Sets the destroyed flag, detaches the listener and clears all three handlers, so nothing
        // queued can touch this instance's views afterwards.
        destroyed = true;

        if (null != scanAgent) {
            scanAgent.removeListener(this);
            scanAgent = null;
        }

        // remove pending delay messages
        if (null != emptyHandler) {
            emptyHandler.removeCallbacksAndMessages(null);
        }

        if (null != mainHandler) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (null != progressHandler) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Creates at most one dialog at a time. It cannot be canceled, and the key listener returning
     * false leaves key events to default handling. If show() throws, the exception is ignored, and
     * waitDialog stays set for dismissWaitDialog.
     */
    private void showWaitDialog() {
        if (null == waitDialog) {
            waitingCancel = true;
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage(getResources().getString(R.string.wait));
            waitDialog.setIndeterminate(true);
            waitDialog.setCancelable(false);
            waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return false;
                }
            });
            try {
                waitDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears the reference even when dismiss throws, so the next showWaitDialog builds a new
     * dialog.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null) {
            try {
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
                waitDialog = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a started scan leaves the scan running with autoStart set and detaches before
        // finishing. The event is still passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (null != scanAgent) && scanAgent.isScanStarted()) {
            scanAgent.setAutoStart(true);
            scanAgent.removeListener(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Logger.debug(LOG_TAG, "onOptionsItemSelected" + String.valueOf(id));

        // Home with a started scan detaches the listener the same way, then leaves the navigation
        // to super.
        if (id == android.R.id.home
                && null != scanAgent
                && scanAgent.isScanStarted()) {
            scanAgent.setAutoStart(true);
            scanAgent.removeListener(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
