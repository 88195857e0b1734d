package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.widget.TextView;

import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;

/**
 * Draws the Pay Guard status header (R.id.payguard_status) of the main screen or of the shortcut: off when the
 * device is not secure, a warning when the Wi-Fi is risky, checking while a scan runs, else protected. The main
 * screen keeps that state in its fields; the shortcut reads it when drawn.
 */
public class PayGuardPresenter {
    private Activity activity;
    private final boolean shortcut;

    public PayGuardPresenter(Activity activity, boolean shortcut) {
        this.activity = activity;
        this.shortcut = shortcut;
    }

    public void refresh() {
        TextView status = activity == null ? null : (TextView) activity.findViewById(R.id.payguard_status);
        if (status == null) {
            return;
        }
        boolean disabled;
        int wifiStatus;
        boolean scanning = false;
        if (!shortcut && activity instanceof PayGuardActivity) {
            PayGuardActivity main = (PayGuardActivity) activity;
            disabled = main.payGuardDisabled;
            wifiStatus = main.wifiStatus;
            scanning = main.scanStarted;
        } else {
            disabled = !DeviceSecurityChecker.isDeviceSecure();
            wifiStatus = WifiSecurityStatus.getWifiRiskLevel(activity);
        }
        if (disabled) {
            status.setText(R.string.payguard_status_off);
        } else if (wifiStatus == 1 || wifiStatus == 2) {
            status.setText(R.string.payguard_status_wifi_risk);
        } else if (scanning) {
            status.setText(R.string.payguard_status_checking);
        } else {
            status.setText(R.string.payguard_status_protected);
        }
    }

    public void resume() {
        refresh();
    }

    public void destroy() {
        activity = null;
    }
}
