/*
 * A single-instance front for power-saving settings. It writes screen and Wi-Fi timeouts and
 * levels to their settings stores and the auto-saver switches to AutoSaverSettings, and turns the
 * matching policies on or off on the PolicyFacade from ModeManager. Integer.MAX_VALUE is the "off"
 * timeout: setting it disables the policy, and the getters report it when auto saver is on but the
 * policy is not allowed. setPowerSaving turns a policy back on only if its reported timeout isn't
 * MAX_VALUE.
 */
package com.pelsavio.optimizer.facade;

import android.content.Context;

import com.pelsavio.optimizer.autosaver.AutoSaverSettings;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.optimizer.smartwifi.settings.SmartWifiSettings;

public class OptimizerFacade {

    private static OptimizerFacade _instance = null;

    /**
     * Synchronized, so only one instance is built. The first caller's context is kept.
     */
    public static synchronized OptimizerFacade getInstance(Context context) {
        if (_instance == null) {
            _instance = new OptimizerFacade(context);
        }
        return _instance;
    }

    private Context context = null;
    private AutoSaverSettings autoSaver = null;
    private SmartScreenSettings smartScreen = null;
    private SmartWifiSettings smartWifi = null;

    private OptimizerFacade(Context context) {
        this.context = context;
        autoSaver = AutoSaverSettings.getInstance(this.context);
        smartScreen = SmartScreenSettings.getInstance(this.context);
        smartWifi = SmartWifiSettings.getInstance(this.context);
    }

    /**
     * Delegates both toggles to the PolicyFacade, screen first and then Wi-Fi.
     */
    public void resetPowerModes() {
        ModeManager.getInstance(context).getBatteryMonitor().toggleScreen();
        ModeManager.getInstance(context).getBatteryMonitor().toggleWifi();
    }

    public void setScreenTimeout(int timeout) {
        // The timeout is stored before the screen policy is switched. MAX_VALUE disables the
        // policy and any other value enables it.
        smartScreen.setCheckTime(timeout);
        if (timeout == Integer.MAX_VALUE) {
            ModeManager.getInstance(context).getBatteryMonitor().setScreenEnabled(false);
        } else {
            ModeManager.getInstance(context).getBatteryMonitor().setScreenEnabled(true);
        }
    }

    /**
     * Disabling turns off both policies whatever their timeouts. Enabling restores only those
     * whose timeout isn't MAX_VALUE. The switch is stored last, so the timeout getters here still
     * see the old auto-saver state. For example, if auto saver was off and the stored screen
     * timeout is 30, getScreenTimeout returns 30 and the screen policy is enabled.
     */
    public void setPowerSaving(boolean enabled) {
        if (!enabled) {
            ModeManager.getInstance(context).getBatteryMonitor().setScreenEnabled(false);
            ModeManager.getInstance(context).getBatteryMonitor().setPolicyEnabled(false);
        } else {
            if (getScreenTimeout() != Integer.MAX_VALUE) {
                ModeManager.getInstance(context).getBatteryMonitor().setScreenEnabled(true);
            }
            if (getWifiTimeout() != Integer.MAX_VALUE) {
                ModeManager.getInstance(context).getBatteryMonitor().setPolicyEnabled(true);
            }
        }

        autoSaver.setAutoSaverEnabled(enabled);
    }

    public boolean isAutoSaverEnabled() {
        return autoSaver.isAutoSaverEnabled();
    }

    public void setMobileDataKeep(boolean enabled) {
        autoSaver.setMobileDataKeepEnabled(enabled);
    }

    public boolean isMobileDataKeepEnabled() {
        return autoSaver.isMobileDataKeepEnabled();
    }

    public void setScreenLevel(int level) {
        // The screen level is stored as the smart-screen resume time.
        smartScreen.setResumeTime(level);
    }

    public int getScreenLevel() {
        return smartScreen.getResumeTime();
    }

    // While the auto saver is on and the screen policy is inactive, the stored timeout is reported as disabled
    public int getScreenTimeout() {
        // For example, with a stored 30, auto saver on and the screen not allowed, this returns
        // MAX_VALUE. With auto saver off it returns 30.
        int timeout = smartScreen.getCheckTime();
        if (timeout == Integer.MAX_VALUE ||
                ModeManager.getInstance(context).getBatteryMonitor().isScreenAllowed() || !isAutoSaverEnabled()) {
            return timeout;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    public void setWifiTimeout(int timeout) {
        // Works like setScreenTimeout, but for Wi-Fi, through setPolicyEnabled.
        smartWifi.setCheckTime(timeout);
        if (timeout == Integer.MAX_VALUE) {
            ModeManager.getInstance(context).getBatteryMonitor().setPolicyEnabled(false);
        } else {
            ModeManager.getInstance(context).getBatteryMonitor().setPolicyEnabled(true);
        }
    }

    public void setWifiLevel(int level) {
        smartWifi.setResumeTime(level);
    }

    public int getWifiLevel() {
        return smartWifi.getResumeTime();
    }

    public int getWifiTimeout() {
        // Works like getScreenTimeout, using isWifiAllowed instead.
        int timeout = smartWifi.getCheckTime();
        if (timeout == Integer.MAX_VALUE ||
                ModeManager.getInstance(context).getBatteryMonitor().isWifiAllowed() || !isAutoSaverEnabled()) {
            return timeout;
        } else {
            return Integer.MAX_VALUE;
        }
    }
}
