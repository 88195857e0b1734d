/*
 * Runs one Wi-Fi safety check per start command as a chain of EventBus events, which this service
 * both posts and receives on the main thread. A worker thread first probes for a captive portal or
 * missing internet and stores the encryption result. A captive or offline network goes straight to
 * the alert; otherwise two reachability pings decide between the SSL strip step and the alert. The
 * SSL strip result leads to Karma detection and then to ARP detection, and the chain ends in
 * showAlertDialog. The fields set along the way become the alert extras, and resetState clears
 * them at the start of each run.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.common.SecurityCheckManager;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.arp.ArpDetector;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.WifiCheckResult;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.pinning.CertificatePinChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess.KarmaDetectService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.sslstrip.SslStripChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * WifiCheckService will detect the wifi network's MITM attack and notify whether this network is encrypt.
 * <br>
 */
public class WifiCheckService extends Service {
    private static final String TAG = LogTags.makeTag(WifiCheckService.class);

    /**
     * Record which ping labels have arrived in this run. Both must be set before a failing ping
     * can end the chain.
     */
    private boolean pingGoogleOk;
    private boolean pingBingOk;
    /**
     * Lets only the first passing ping start the SSL strip step.
     */
    private boolean sslStripDetected;
    /**
     * Written by the worker thread in runWifiChecks and read later by the main-thread handlers.
     */
    private boolean captivePortal = false;
    private boolean encrypted = false;
    private ArpDetector arpDetector;
    /**
     * Sent as alert extras. Both are reset to empty at the start of each run, so an alert with no
     * finding carries empty values.
     */
    private String alertReason;
    private String certIssuer;
    /**
     * Kept so that onDestroy can stop the Karma service this run started.
     */
    private Intent karmaIntent;

    private void showAlertDialog(boolean dangerous) {
        Logger.debug(TAG, "showAlertDialog");

        // When a payment security check started this scan, the result goes back to it as an event
        // instead of an alert screen. Its running flag and the shared turnedOn flag are both
        // cleared.
        if (SecurityCheckManager.getInstance().wifiCheckRunning) {
            Logger.debug(TAG, "PayGuardChecker");
            org.greenrobot.eventbus.EventBus.getDefault().post(new PackageEntry("action_payguard_wifi_check_finish"));
            SecurityCheckManager.getInstance().wifiCheckRunning = false;
            WifiSecurityStatus.setTurnedOn(false);
        } else {
            Logger.debug(TAG, "WtpWifiAlertActivity");
            Intent wifiIntent = new Intent(this, WtpWifiAlertActivity.class);
            wifiIntent.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe");
            wifiIntent.putExtra("key_wifi_status", dangerous);
            wifiIntent.putExtra("key_mitm_type", alertReason);
            wifiIntent.putExtra("key_wifi_captive_portal", captivePortal);
            wifiIntent.putExtra("key_cert_issuer", certIssuer);
            // Starting an activity from a service context needs the new-task flag.
            wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(wifiIntent);
            } catch (RuntimeException e) {
                Logger.warn("start WtpWifiAlertActivity error");
                e.printStackTrace();
            }
        }
    }

    private void runWifiChecks(){
        // Runs on the caller's thread before the worker starts, so the worker and the later events
        // see a cleared state.
        resetState();

        // Network probing blocks, so it runs on a worker thread
        new Thread(new Runnable() {
            public void run() {
                // Any one of the three conditions counts as captive: a detected portal, a failed
                // internet probe, or an unvalidated Wi-Fi network.
                if (NetworkUtils.isCaptivePortal()
                        || !NetworkUtils.probeInternetAccess(WifiCheckService.this)
                        || NetworkUtils.isWifiUnvalidated(WifiCheckService.this)) {
                    captivePortal = true;
                }

                encrypted = NetworkUtils.isWifiSafe(WifiCheckService.this);
                Logger.debug(TAG, "isEncrypt:" + encrypted);
                AppPrefs.setWifiCheckEncrypt(encrypted);
                AppPrefs.setWifiCheckCurrentName(NetworkUtils.getConnectedWifiSsid(WifiCheckService.this));

                // A captive network skips the pings and the SSL strip step. The alert from
                // encrypt_detect is marked dangerous only when the network is unencrypted.
                if (captivePortal) {
                    WifiSecurityStatus.setWifiTrusted(false);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("encrypt_detect", 0));
                } else {
                    // The internet_access event makes the main thread start the second ping while
                    // this thread runs the first, so the two results can arrive in either order.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("internet_access", 0));
                    boolean result = NetworkUtils.isHostReachable("www.google.com");
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WifiCheckResult("ping_bing", result));
                }

                // Runs on this worker thread in both branches. A cert_detect event, when one
                // arrives, stores the issuer for the alert.
                checkMalwareCertificate();
            }
        }).start();
    }

    private void resetState() {
        // The stored results start as no MITM and encrypted; later steps change them only on a
        // finding.
        AppPrefs.setWifiCheckMitm(false);
        AppPrefs.setWifiCheckEncrypt(true);
        AppPrefs.setWifiConnectionNum(0);

        pingGoogleOk = false;
        pingBingOk = false;
        sslStripDetected = false;
        captivePortal = false;

        alertReason = "";
        certIssuer = "";
    }

    private void pingBing() {
        new Thread(new Runnable() {
            public void run() {
                boolean result = NetworkUtils.isHostReachable("www.bing.com");
                org.greenrobot.eventbus.EventBus.getDefault().post(new WifiCheckResult("ping_google", result));
            }
        }).start();
    }

    private void checkMalwareCertificate() {
        Logger.debug(TAG, "check malware certificate");
        CertificatePinChecker.checkCertificate(this);
    }

    private void startRogueDetection() {
        arpDetector = new ArpDetector();
        arpDetector.start(this);
    }

    private void startSslStripDetect() {
        SslStripChecker.checkSslStrip(this, captivePortal);
    }

    private void handleKarmaIssue() {
        AppPrefs.setWifiCheckMitm(true);
        showAlertDialog(true);
    }

    /**
     * When Karma detection is unsupported, a karma_detect event with value 0 is posted, so the
     * chain continues as if no Karma attack was found.
     */
    public void startKarmaDetectService() {
        Logger.debug(TAG, "Karma detect service start.");
        if (ActivityUtil.isKarmaDetectSupported()) {
            karmaIntent = new Intent(this, KarmaDetectService.class);
            startService(karmaIntent);
            Logger.debug(TAG, "Karma detect service start successfully.");
        } else {
            Logger.debug(TAG, "Karma detect service start failure.");
            // show result dialog directly
            org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("karma_detect", 0));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate");
        // Registering is what delivers the @Subscribe handlers below.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        // Stops only the helpers that were created; both stay null if the chain never reached
        // them.
        if (karmaIntent != null) {
            stopService(karmaIntent);
        }
        if (arpDetector != null) {
            arpDetector.stop();
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterAccessEvent(WifiCheckResult event) {
        Logger.info(TAG, "onInterAccessEvent: " + event.isPassed() + ";"
                + event.getMessage() + ";wifiName:" + NetworkUtils.getConnectedWifiSsid(this));
        Logger.info(TAG, "onInterAccessEvent: " + pingBingOk + ";" + pingGoogleOk);
        boolean result = event.isPassed();
        String message = event.getMessage();

        // ping bing and google and record the final result
        if (result && !sslStripDetected) {
            sslStripDetected = true;
            WifiSecurityStatus.setWifiTrusted(true);
            org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("ssl_strip_detect", 0));
        } else {
            if (message.equals("ping_google")) {
                pingGoogleOk = true;
            } else if (message.equals("ping_bing")) {
                pingBingOk = true;
            }
            if (pingBingOk && pingGoogleOk && !result) {
                WifiSecurityStatus.setWifiTrusted(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("encrypt_detect", 0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WtpEvent event) {
        Logger.info(TAG, "onMessageEvent: " + event.getValue() + ";" + event.getName()
                + ";wifiName:" + NetworkUtils.getConnectedWifiSsid(this));

        int result = event.getValue();
        String message = event.getName();

        if (message.equals("internet_access")) {
            pingBing();
        } else if (message.equals("ssl_strip_detect")) {
            startSslStripDetect();
        } else if (message.equals("ssl_strip_result")) {
            // Only go on Karma Attack check when there is no SSL Strip Attack
            if (AppPrefs.isWifiCheckMitm()) {
                alertReason = "ssl_strip_detect";
                // SSL Strip attack is detected, show alert dialog directly
                showAlertDialog(true);
            } else {
                startKarmaDetectService();
            }
        } else if (message.equals("cert_detect")) {
            String issuer = event.getExtra();
            if (!TextUtils.isEmpty(issuer)) {
                certIssuer = issuer;
            }
        } else if (message.equals("karma_detect")) {
            // A positive value means Karma was found. Zero, including the value posted when
            // detection is unsupported, moves on to ARP detection unless the network is captive.
            if (result > 0) {
                // Found Karma attack.
                Logger.debug(TAG, "karma detect found issue");
                alertReason = "karma_detect";
                handleKarmaIssue();
            } else { // Go on and start network MITM detection
                if (!captivePortal) {
                    startRogueDetection();
                } else {
                    showAlertDialog(true);
                }
            }
        } else if (message.equals("arp_detect")) {
            // The ARP step always ends the chain with a dangerous alert. A positive value also
            // records the MITM finding and the reason.
            if (result > 0) {
                alertReason = "arp_detect";
                AppPrefs.setWifiCheckMitm(true);
            }
            showAlertDialog(true);
        } else if (message.equals("encrypt_detect")) {
            if (!encrypted) {
                showAlertDialog(true);
            } else {
                showAlertDialog(false);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error(TAG, "onStartCommand: " + startId);
        runWifiChecks();
        // The system does not restart the service after killing it. Each start command resets and
        // reruns the whole chain.
        return Service.START_NOT_STICKY;
    }
}
