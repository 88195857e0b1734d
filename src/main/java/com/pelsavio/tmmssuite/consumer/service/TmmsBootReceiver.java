/*
 * Handles boot, quick-boot, time, timezone and locale broadcasts, and does nothing until the EULA
 * is accepted. Boot and clock or locale events re-register the update alarm and license notice.
 * Time and timezone changes also refresh the license when lost device protection is enabled. The
 * same events pull a stored schedule start date or last license sync time back to now if it lies
 * in the future. Boot events also run one-time service initialization, adjust the lock flags and
 * may upload the reboot location. Every accepted broadcast ends by starting
 * NetworkCommunicationService.
 */
package com.pelsavio.tmmssuite.consumer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsBitmapPatternParser;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.UploadRebootLocationReceiver;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.OngoingNotification;
import com.pelsavio.tmmssuite.util.PhoneInfoHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TmmsBootReceiver extends BroadcastReceiver {
    private static final String logTag = LogTags.makeTag(TmmsBootReceiver.class);
    /**
     * This flag lives for the whole process and is read and set only inside synchronized
     * initService, so the notification setup is attempted at most once until the process restarts.
     */
    private static boolean initialized = false;
    NetworkJobManager jobManager;
    String KEY_EULA_ACCEPT = "EulaAccept";
    PreferenceHelper preferenceHelper;

    /**
     * Does nothing when the job manager is null or reports isEOS. Otherwise the update check is
     * scheduled only while threat scan is enabled.
     */
    public static void registerUpdateAlarm(Context context, NetworkJobManager jobManager) {
        Logger.debug(logTag, "start to registerUpdateAlarm");
        if (jobManager == null || jobManager.isEOS()) {
            return;
        }
        if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.THREAT_SCAN)) {
            AlarmScheduler.scheduleUpdateCheck(context, false);
        } else {
            Logger.debug(logTag, "do not register alarm to do update when threat scan is disabled");
        }
    }

    /**
     * AppPrefs and AntiSpamEnv are initialized on every call once the EULA is accepted. The flag
     * is set before the expiry test, so an expired license at first call means no notification on
     * later calls either.
     */
    public static synchronized void initService(Context context, NetworkJobManager jobManager, String action) {
        Logger.debug(logTag, "start to initService");
        if (jobManager == null){
            return;
        }

        if (PreferenceHelper.getInstance(context).getEulaAccepted()) {

            AppPrefs.init(context);
            AntiSpamEnv.init(context.getApplicationContext());
            if (!initialized) {
                initialized = true;
                if (!LicenseManager.isExpired(context)) {
                    OngoingNotification.trySetNotification(context, 0,action);
                }
            }
        }
    }

    /**
     * API 17 and later read Settings.Global, while older releases read Settings.System. A missing
     * setting defaults to 0, which counts as off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(logTag, "onReceive_consumer");
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        // Without EULA acceptance the receiver returns here, so not even the service start at the
        // end runs.
        if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
            return;
        }
        Logger.debug(logTag, intent.getAction());
        jobManager = NetworkJobManager.getInstance(context);
        preferenceHelper = PreferenceHelper.getInstance(context);
        if (jobManager == null){
            return;
        }


        // The Yamato reboot flag is cleared only on a full boot, not on quick-boot power-on.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            AppPrefs.init(context.getApplicationContext());
            if(AppPrefs.isYamatoRebootDevice()){
                AppPrefs.setYamatoRebootDevice(false);
            }
        }

        // init at boot or time/timezone/locale changed
        if (        intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                    intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON") ||
                    intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                    intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                    intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)
                ) {
            registerUpdateAlarm(context,jobManager);
            AlarmScheduler.scheduleLicenseNotice(context);


            if ((intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) &&
                    FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION)) {
                LicenseManager.refreshLicense(context);
            }
            AppPrefs.init(context);
            // If the stored date cannot be parsed, the ParseException skips both this clamp and
            // the license sync clamp below.
            try {
                long scheduleTime = (new SimpleDateFormat("yyyy-MM-dd"))
                        .parse(AppPrefs.getScheduleStartDate()).getTime();
                long currentTime = (new Date()).getTime();
                // If the clock moved backward so the stored start date is later than now, it is
                // reset to today's date so scheduling does not wait for that future date.
                if(scheduleTime > currentTime) {
                    Logger.verbose(logTag, "Last schedule pattern update time is later than now, reset it to now");
                    AppPrefs.setScheduleStartDate(UpdatePatternAgent.getCurrentDate());
                }
                long lastUpdateLicense = AppPrefs.getLastLicenseSyncTime();
                if(lastUpdateLicense > currentTime){
                    AppPrefs.setLastLicenseSyncTime(currentTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
                MarsBitmapPatternParser.getInstance().reload();
            }

        }


        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {
            // Records in ActionRunner that the device rebooted, before any boot-time services
            // start.
            ActionRunner.putValue(AppKeys.deviceRebootKey, true);
            Logger.debug(logTag,"start Service_consumer");
            initService(context, jobManager, intent.getAction());

            Logger.debug(logTag, "need lock:" + AppPrefs.isLocked());
            AppPrefs.init(context);
            // A lock set because of the SIM is cleared on every boot; any other lock is kept and
            // only logged.
            if (AppPrefs.isLockSim()) {
                Logger.debug(logTag, "locked by sim, clear lock flag");
                AppPrefs.setLock(false);
            } else {
                Logger.debug(logTag, "need lock:" + AppPrefs.isLocked());
            }

            // In airplane mode, SIM-lock work is not started. The airplane flag is recorded, an
            // existing SIM lock is dropped and announced through an unlock broadcast carrying this
            // package's name as a category, and the reboot location upload is still triggered.
            if(isAirplaneModeOn(context)){
                Logger.warn(logTag, "aire plan mode is on, don't start sim card lock task now");
                AppPrefs.setAirPlaneModeOn(true);
                if (AppPrefs.isLockSim()) {
                    AppPrefs.setLockSim(false);
                    Intent unlock_intent = new Intent("com.pelsavio.tmmssuite.UNLOCK");
                    unlock_intent.addCategory(context.getPackageName());
                    context.sendBroadcast(unlock_intent);
                }
                UploadRebootLocationReceiver.sendRebootBroadcast(context);
            } else {
                boolean isLdpFeatureEnabled = FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION);
                boolean isTelephonyExist = PhoneInfoHelper.isPhoneTypeSupported(context);
                Logger.debug(logTag, "ldp feature enable:" + isLdpFeatureEnabled);
                Logger.debug(logTag, "telephone exist:" + isTelephonyExist);
                // Outside airplane mode, this receiver uploads the reboot location only for
                // devices that have lost device protection enabled but no supported phone type.
                if (isLdpFeatureEnabled && !isTelephonyExist) {
                    Logger.debug(logTag, "upload location for non-tel device");
                    UploadRebootLocationReceiver.sendRebootBroadcast(context);
                }
            }

        }

        // This runs for every broadcast that passed the EULA and job manager checks, including
        // actions not listed above.
        ServiceConfig.initString(context);
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, NetworkCommunicationService.class);
        NetworkCommunicationService.runIntentInService(context, serviceIntent);
    }
}
