/*
 * Runs Wi-Fi, device and app security checks, each on its own new thread, and reports completion
 * by posting a PackageEntry with an action string on the default EventBus. The Wi-Fi check either
 * posts its finish event at once or starts WifiCheckService. The device check either posts at once
 * or hands off to DeviceSecurityChecker.runSafetyNetCheck. One shared instance comes from
 * getInstance, which uses double-checked locking on the class.
 */
package com.pelsavio.billingsecurity.common;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiCheckService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

/**
 * Manages background security check requests
 *
 */
public class SecurityCheckManager {
    
    private final static String TAG = LogTags.makeTag(SecurityCheckManager.class);
    
    private static SecurityCheckManager instance = null;
    
    /**
     * Set when the Wi-Fi service is started and cleared here only if the start fails; it is
     * written from a worker thread with no synchronization.
     */
    public boolean wifiCheckRunning = false;
    
    public static SecurityCheckManager getInstance() {
        if (instance == null) {
            synchronized (SecurityCheckManager.class) {
                if (instance == null) {
                    instance = new SecurityCheckManager();
                }
            }
        }
        return instance;
    }
    
    public void startWifiCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When isNetworkCheckDone is true, the finish event is posted at once and the
                // service is not started.
                if (WifiSecurityStatus.isNetworkCheckDone(context)) {
                    EventBus.getDefault().post(new PackageEntry("action_payguard_wifi_check_finish"));
                }
                else {
                    try {
                        // The flag and the turned-on state are set before the service starts, so
                        // the catch below must undo both.
                        wifiCheckRunning = true;
                        WifiSecurityStatus.setTurnedOn(true);
                        // startService throws IllegalStateException when the app may not start a
                        // background service, as on newer Android versions while the app is in the
                        // background.
                        context.startService(new Intent(context, WifiCheckService.class));
                    } catch (IllegalStateException e) {
                        Logger.error(TAG, "Not allowed to start Wifi Check Service Intent");
                        wifiCheckRunning = false;
                        WifiSecurityStatus.setTurnedOn(false);
                        // Posting the finish event on failure lets subscribers waiting on the
                        // Wi-Fi check carry on as if it had ended.
                        EventBus.getDefault().post(new PackageEntry("action_payguard_wifi_check_finish"));
                    }
                }
            }
        }).start();
    }

    public void startSafetyNetCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A device that is not secure skips SafetyNet and reports completion straight
                // away.
                if (!DeviceSecurityChecker.isDeviceSecure()) {
                    EventBus.getDefault().post(new PackageEntry("action_safetynet_finish"));
                }
                else {
                    DeviceSecurityChecker.runSafetyNetCheck(context);
                }
            }
        }).start();
    }
    
    public void startAppCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Completion is posted with no further work, from a new thread.
                EventBus.getDefault().post(new PackageEntry("action_appcheck_finish"));
            }
        }).start();
    }
}
