/*
 * Keeps license state in step with license-request results and clock changes. A success broadcast
 * or a date or time change first marks the license status as 2. If the license is expired, it then
 * clears feature state, refreshes the ongoing notification and clears the status. A success
 * broadcast with extras also lines up the GPS location-check schedule with antitheft availability,
 * and it may wipe app data for a particular reported license status. An error broadcast logs the
 * error code, and two specific codes set the status to 0.
 */
package com.pelsavio.tmmssuite.consumer.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.main.ui.AppDataCleaner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.OngoingNotification;
import com.pelsavio.tmmssuite.util.PrefUtil;

import java.util.List;

public class GetLicenseBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = LogTags.makeTag(GetLicenseBroadcastReceiver.class);

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Missing context, intent or action ends handling silently, since every branch below
        // compares the action string.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        Logger.debug(logTag, "receive " + intent.getAction());
        if (intent.getAction().equals("com.pelsavio.tmmssuite.GetLicenseRequest.succ") ||
                intent.getAction().equals(Intent.ACTION_DATE_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                ) {
            // The status is written before the expiry check, so an expired license ends up cleared
            // rather than left at 2.
            PrefUtil.saveLicenseStatus(context, 2);
            if (LicenseManager.isExpired(context)) {
                LicenseManager.clearFeatureState(context);
                OngoingNotification.refreshNotification(context);
                PrefUtil.clearLicenseStatus(context);
            }
            if (intent.getAction().equals("com.pelsavio.tmmssuite.GetLicenseRequest.succ")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    final boolean isAntitheftAvailable = LostDeviceUtils.isAntitheftAvailable();
                    final boolean isGpsSchedule = GpsLocationChecker.hasScheduledCheck();

                    // Antitheft is available but no check is scheduled yet: it schedules a one-day
                    // check, shows the purchase toast and turns the locate preference on.
                    if (isAntitheftAvailable && !isGpsSchedule) {
                        // feature is available but the GPS check is not scheduled yet
                        Logger.debug(logTag, "get ldp premium service, schedule location servcie check");
                        GpsLocationChecker.scheduleOneDayCheck();

                        Toast.makeText(context, R.string.ldp_premium_purchased_tip, Toast.LENGTH_LONG).show();
                        AppPrefs.init(context);
                        AppPrefs.setLocate(true);
                    }

                    // This is the opposite mismatch: antitheft is unavailable but a check is still
                    // scheduled, so the check time is reset.
                    if (!isAntitheftAvailable && isGpsSchedule) {
                        GpsLocationChecker.resetGpsCheckTime();
                    }

                    JobResult result = JobResult.getJobResult(extras);
                    if (result != null) {
                        // The job result must hold a LicenseInformation, and its licenseStatus
                        // text is compared with the number's decimal string form.
                        if (String.valueOf(95000515).
                                equals(((NetworkJobManager.LicenseInformation)result.result).licenseStatus)) {
                            Logger.warn(logTag, "Recevice no license status");
                            NetworkJobManager jobManager = NetworkJobManager.getInstance(context);
                            if (jobManager.isNoLicenseSelectPopup()){
                                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                                // Only the top running task is checked. The app counts as
                                // foreground when that task's top activity belongs to this
                                // package, and this flag is passed to the data cleaner.
                                List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
                                boolean isForeground = false;
                                if (!task.isEmpty() && context.getPackageName().equals(task.get(0).topActivity.getPackageName())){
                                    isForeground = true;
                                }
                                AppDataCleaner.clearAppData(context,isForeground);
                            }
                        }
                    }
                }

            }
        } else if (intent.getAction().equals("com.pelsavio.tmmssuite.GetLicenseRequest.erro")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JobResult result = JobResult.getJobResult(extras);
                if (result != null) {
                    // The error result must be an Integer; any other payload type throws
                    // ClassCastException here.
                    final int error = (Integer) result.result;
                    Logger.error(logTag, "err:" + error);
                    // Only these two codes change the stored status; every other error is only
                    // logged.
                    if(error == 95000518
                            || error == 95000519) {
                        PrefUtil.saveLicenseStatus(context, 0);
                    }
                }
            }
        }
    }
}
