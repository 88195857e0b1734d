/*
 * Holds the settings for one device-information collection run and builds the device summary
 * lines. Callers inject a Context and a CollectConfig through the setters. loadConfig then copies
 * the config's meaningful values into the timeout, log level, temp amount, filter, include-log and
 * debug fields. collectDeviceInfo reads build, package, identifier, airplane-mode and SIM data and
 * refills a caller-supplied list with lines ending in a carriage return and line feed. It needs
 * the Context set beforehand. Being abstract, the class is only used through a subclass.
 */
package com.pelsavio.tmmssuite.supporttool.device;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.encrypt.TmEncrypt;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CollectConfig;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.LicenseDigest;

import java.util.ArrayList;

public abstract class DeviceInfoCollector {
    public static String TCODE_KEY = "tCode";
    public static String FNAME_KEY = "fName";
    private final int BUFFER_SIZE = 1024;

    private Context context = null;
    private Handler handler = null;
    private CollectConfig info = null;

    private boolean collecting = false;
    private boolean finished = false;

    private String filter;
    private int timeout;
    private String logLevel;
    private int tempAmount;
    private boolean includeLog;
    private boolean debug;

    public DeviceInfoCollector() {
    }

    /**
     * Must be called before collectDeviceInfo. While the Context is null, that method returns
     * without touching the list.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * loadConfig and getInfo read this config, and loadConfig does nothing while it is null.
     */
    public void setInfo(CollectConfig info) {
        this.info = info;
    }

    /**
     * Stores the name in the filter field. loadConfig calls this with the config's file name when
     * that name is non-null.
     */
    public void setFileName(String fileName) {
        this.filter = fileName;
    }

    /**
     * Collect some device information. The airplane mode and SIM card state
     * are added in encrypted form only when bPrivacyCollectBySystemSetting is set.
     */
    protected void collectDeviceInfo(ArrayList<String> list, boolean bPrivacyCollectBySystemSetting) {
        // Read once into a local, so the whole run uses one Context even if setContext is called
        // while it runs.
        Context context = this.context;
        try {
            if (context != null) {
                // Two concurrent calls on the same list both lock it, so their lines cannot
                // interleave. A null list throws here, and the catch at the end swallows it.
                synchronized (list) {
                    if (list != null) {
                        // Earlier content is discarded, so lines from a previous run never remain.
                        if ((list != null) && (list.size() > 0)) {
                            list.clear();
                        }

                        // Each line has the form "label = value" followed by a carriage return and
                        // line feed; for example, an API 29 device gives "Android SDK = 29".
                        String manufacture = "MANUFACTURER = " + android.os.Build.MANUFACTURER + "\r\n";
                        String model = "Device Model = " + android.os.Build.MODEL + "\r\n";

                        String androidOS = "OS version = " + android.os.Build.VERSION.RELEASE + "\r\n";

                        String SDK = "Android SDK = " + android.os.Build.VERSION.SDK_INT + "\r\n";

                        String packageName = "Package Name = " + context.getPackageName() + "\r\n";

                        String packageVersion = "Package Version = " + AppVersion.getVersion() + "\r\n";

                        String pid = "PID = " + NetworkJobManager.getInstance(context).pid() + "\r\n";
                        String vid = "VID = " + ReferralParams.getVid(context) + "\r\n";
                        String uidFixed = LicenseDigest.getLicenseDigest(context.getApplicationContext());
                        String uid = "UID = " + uidFixed + "\r\n";

                        String number = null;
                        TelephonyManager phoneMgr = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (number != null && !number.equals("")) {
                            number = TmEncrypt.encryptStr(number, number.length());
                        }
                        number = "IMSI = " + number + "\r\n";

                        String airPlaneStatus = null;
                        String simeStatus = null;

                        // These nine lines are added first and in this fixed order, ahead of any
                        // airplane or SIM line.
                        list.add(manufacture);
                        list.add(model);
                        list.add(androidOS);
                        list.add(SDK);
                        list.add(packageName);

                        list.add(packageVersion);

                        list.add(pid);
                        list.add(vid);
                        list.add(uid);

                        // -1 is the fallback when the setting is missing and is reported
                        // separately as "not defined". 1 means on, and any other value, such as 0,
                        // counts as off.
                        int airplaneMode = Settings.System.getInt(context
                                .getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
                        boolean isAirplaneMode = airplaneMode == 1;
                        if (isAirplaneMode) {
                            airPlaneStatus = "Is Air plane Mode on = true";
                        } else {
                            switch (airplaneMode) {
                                case -1:
                                    airPlaneStatus = "Is Air plane Mode on = false (not defined)";
                                    break;
                                default:
                                    airPlaneStatus = "Is Air plane Mode on = false";
                                    break;
                            }
                        }

                        // A SIM state not listed in the switch leaves the line as the bare prefix.
                        simeStatus = "SIM card state = ";
                        switch (phoneMgr.getSimState()) {
                            case TelephonyManager.SIM_STATE_ABSENT:
                                simeStatus += ("TelephonyManager.SIM_STATE_ABSENT");
                                break;
                            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                                simeStatus += ("TelephonyManager.SIM_STATE_NETWORK_LOCKED");
                                break;
                            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                                simeStatus += ("TelephonyManager.SIM_STATE_PIN_REQUIRED");
                                break;
                            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                                simeStatus += ("TelephonyManager.SIM_STATE_PUK_REQUIRED");
                                break;
                            case TelephonyManager.SIM_STATE_READY:
                                simeStatus += ("TelephonyManager.SIM_STATE_READY");
                                break;
                            case TelephonyManager.SIM_STATE_UNKNOWN:
                                simeStatus += ("TelephonyManager.SIM_STATE_UNKNOWN");
                                break;
                        }

                        // Both lines are added only when the privacy flag is set, and then only in
                        // encrypted form. The line break is appended after encryption, so it is
                        // not encrypted. The list then holds eleven lines instead of nine.
                        if (bPrivacyCollectBySystemSetting) {
                            airPlaneStatus = TmEncrypt.encryptStr(airPlaneStatus, airPlaneStatus
                                    .length())
                                    + "\r\n";
                            list.add(airPlaneStatus);
                            simeStatus = TmEncrypt.encryptStr(simeStatus, simeStatus.length())
                                    + "\r\n";
                            list.add(simeStatus);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set timeout value
     *
     * @param timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * set log level
     *
     * @param logLevel
     */
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * set the temp file amount
     *
     * @param tempAmount
     */
    public void setTempAmount(int tempAmount) {
        this.tempAmount = tempAmount;
    }

    /**
     * Set whether include log
     *
     * @param includelog
     */
    public void setIncludeLog(boolean includelog) {
        this.includeLog = includelog;
    }

    /**
     * Set whether in debug mode
     *
     * @param isDebug
     */
    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    /**
     * Apply the values of the configuration info
     */
    public void loadConfig() {
        CollectConfig info = this.getInfo();
        if (info != null) {
            // A zero amount or timeout, or a null name or level, leaves the current value. For
            // example, a config with temp amount 0 and timeout 30 keeps the earlier tempAmount and
            // sets timeout to 30.
            if (info.getTempFileAmount() != 0) {
                this.setTempAmount(info.getTempFileAmount());
            }
            if (info.getCollectTimeout() != 0) {
                this.setTimeout(info.getCollectTimeout());
            }
            if (info.getFileName() != null) {
                this.setFileName(info.getFileName());
            }
            if (info.getLogLevel() != null) {
                this.setLogLevel(info.getLogLevel());
            }
            // Unlike the values above, these two flags are copied unconditionally, so the config
            // always decides include-log and debug.
            this.setIncludeLog(info.isLogFilterEnabled());
            this.setDebug(info.isShowDebugEnabled());
        }
    }

    public Context getContext() {
        return context;
    }

    public CollectConfig getInfo() {
        return info;
    }
}
