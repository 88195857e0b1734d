/*
 * Receives every alarm that AlarmScheduler registers and dispatches on the intent action.
 * PMAC_SURVEY_CHECK and RETENTION_CHECK each show a notification and stop there. NOTICE_LICENCE
 * does two things: it runs promotion, counter and usage-feedback work, then runs the 7pm license
 * check and re-arms its alarm. LOCATION_SERVICE_CHECK re-arms a long check and may open a location
 * alert. Any other action, such as UPDATE_CHECK, runs the pattern and product update path, re-arms
 * the daily update alarm and may start a DRS token request.
 */
package com.pelsavio.tmmssuite.alarmcheck;

import com.pelsavio.tmmssuite.util.PrefUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelsavio.mpa.MpaController;
import com.pelsavio.mpa.feedback.FeedbackApi;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternService;
import com.pelsavio.tmmssuite.consumer.AppPreferences;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.scanhistory.AnalyticsTracker;
import com.pelsavio.tmmssuite.consumer.scanhistory.ReminderScheduler;
import com.pelsavio.tmmssuite.consumer.scanhistory.SafeSurfHistory;
import com.pelsavio.tmmssuite.consumer.scanhistory.SafeSurfCountProvider;
import com.pelsavio.tmmssuite.consumer.scanhistory.VirusScanCountProvider;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.drs.DrsReportHelper;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.license.LicenseAlertLauncher;
import com.pelsavio.tmmssuite.license.WeeklyLicenseSync;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.CounterTracker;
import com.pelsavio.tmmssuite.tracker.FeatureStatusReporter;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.updateproduct.UpdateProductService;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
  private static final String tag = LogTags
          .makeTag(AlarmBroadcastReceiver.class);
  /**
   * Only the fallback branch of onReceive sets this field, and it does so before refreshRunnable
   * is posted, because the runnable reads the field when it runs.
   */
  Context context = null;
  /**
   * Created without a Looper argument, so it posts to the Looper of the thread that constructs the
   * receiver.
   */
  private Handler handler = new Handler();
  private Runnable refreshRunnable = new Runnable() {

      @Override
      public void run() {
          // Runs on the handler either at once or five minutes after the pattern update service
          // starts, so the two updates do not overlap.
          UpdateProductService.checkProductUpdate(context);
      }
  };

  static {
    // If loading fails, the error is only logged and the receiver goes on working, so nothing in
    // this class may depend on the native library being present.
    try {
      System.loadLibrary("tmms-au-jni");
      Logger.debug(tag,"load tmms-au-jni library success");
    } catch (UnsatisfiedLinkError e) {
      Logger.debug(tag,"load tmms-au-jni library failed");
    }
  }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context, intent or action cannot be dispatched, so the receiver does nothing.
        if (context == null || intent == null) {
            return;
        }
        if (intent.getAction() == null) {
            return;
        }
        Logger.error(tag, "AlarmBroadcastReceiver onReceive " + intent.getAction());
        // Initialises the activity helper before any branch runs, so every handler below can rely
        // on it.
        ActivityUtil.init(context);

    if ("com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK".equals(intent.getAction())) {
      PmacSurvey.setNotification(context.getApplicationContext());
    } else if ("com.pelsavio.tmmssuite.RETENTION_CHECK".equals(intent.getAction())) {
      AbTestConfig.showRetentionNotification(context.getApplicationContext());
    } else {
    // This block is separate from the else-if chain below, so a NOTICE_LICENCE broadcast also
    // reaches the license branch after this.
    if ("com.pelsavio.tmmssuite.NOTICE_LICENCE".equals(intent.getAction())) {
      VpnUtil.showPromoteNotification(context);
      CounterTracker.flushCounters(context);
      FeatureStatusReporter.reportFeatureStates(context.getApplicationContext());
      // goAsync keeps the broadcast alive after onReceive returns, until the worker thread calls
      // finish.
      final PendingResult pendingResult = goAsync();
      Thread th = new Thread() {
        public void run() {
          try {
            // Uses the application context held by ActionRunner, not the receiver's context,
            // because the thread outlives this onReceive call.
            Context _context = ActionRunner.getValue(AppKeys.appContextKey);
            sendUsageFeedback(_context);
          } catch (Exception e) {
            Logger.debug(AlarmBroadcastReceiver.class.getSimpleName(),
                    "feedback usage data exception!");
            e.printStackTrace();
          }
          // Exceptions are caught above, so finish is always reached and the pending broadcast is
          // always released.
          pendingResult.setResultCode(0);
          pendingResult.finish();
        }
      };
      th.start();
    }

        if ("com.pelsavio.tmmssuite.CANCEL_PRODUCT_UPDATING".equals(intent.getAction())) {
            UpdateProductService.cancelUpdateCheck();
        } else if ("com.pelsavio.tmmssuite.NOTICE_LICENCE".equals(intent.getAction())) {
            // we should check 7pm mechanism first.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Seconds since local midnight. At 19:00:20 this is 68420, which is 20 from 68400,
            // under 30, so the alert shows. At 18:59:25 it is 68365, which is 35 away, so the
            // alarm is logged as early and ignored.
            int timeInSeconds = hour * 3600 + minute * 60 + second;
            if (Math.abs(timeInSeconds - (19 * 3600)) < 30) {
                PrefUtil.saveLicenseStatus(context, 2);
                LicenseAlertLauncher.showLicenseAlert(context);
            } else {
                Logger.debug(tag, "AlarmBroadcastReceiver received license alarm at wrong time.");
            }
            // Re-arms the daily 7pm alarm on every delivery, whether or not the alert was shown.
            AlarmScheduler.scheduleLicenseNotice(context);
        } else if ("com.pelsavio.tmmssuite.LOCATION_SERVICE_CHECK".equals(intent.getAction())) {
            Logger.debug(tag, "schedule next check a month later");
            // The next long check is scheduled first, so it happens even when premium anti-theft
            // is inactive.
            GpsLocationChecker.scheduleLongCheck();
            boolean ldpCanCheck = LostDeviceUtils.isPremiumAntitheftActive();
            Logger.debug(tag, "ldp can check locate service:" + ldpCanCheck);
            if (ldpCanCheck) {
                boolean isLocationEnabled = GpsLocationChecker.isLocationEnabled();
                Logger.debug(tag, "system location service enabled: " + isLocationEnabled);
                if (!isLocationEnabled) {
                    Logger.debug(tag, "show ldp location service enable notification");
                    GpsLocationChecker.openLocationAlert();
                }
            }

        } else {
            // Must come before any post of refreshRunnable, which reads this field.
            this.context = context;

            if (UpdatePatternService.checkPatternUpdate(context)) {
                try {
                    Intent intentUPS = new Intent(context, UpdatePatternService.class);
                    context.startService(intentUPS);
                    // 1000 * 60 * 5 = 300000 ms, so the product check runs five minutes after the
                    // pattern service starts.
                    handler.postDelayed(refreshRunnable, 1000 * 60 * 5);
                } catch (IllegalStateException ex) {
                    // If the service cannot start, refreshRunnable is not posted at all on this
                    // path.
                    Logger.error("Not allowed to start service UpdatePatternService");
                }

            } else {
                handler.post(refreshRunnable);
            }

            WeeklyLicenseSync.syncLicenseWeekly(context);
            ConnectivityChecker checker = new ConnectivityChecker(this.context);
            // When connected, the stored random time is kept. When offline, isReset is true, so a
            // new random hour and minute are drawn and the first trigger moves to the next day.
            if (checker.isConnected()) {
                AlarmScheduler.scheduleUpdateCheck(context, false);
            } else {
                AlarmScheduler.scheduleUpdateCheck(context, true);
            }
            // Check if DRS data due. If data is due, start to get token
            if (AppPrefs.isHelpImproveTmms() && DrsReportHelper.isReportDue()) {
              NetworkJobManager.getInstance(context).startDRSGetToken();
            }
        }
    }
    }

  /**
   * Builds one usage report covering the whole days since the last successful feedback, and
   * submits it through MpaController. The timestamp advances only when the submit callback reports
   * success.
   */
  private void sendUsageFeedback(Context context) {
    final AppPreferences _appPref = AppPreferences.getInstance();
    final Calendar todayStart = Calendar.getInstance();
    // Remove time info
    todayStart.set(Calendar.HOUR_OF_DAY, 0);
    todayStart.clear(Calendar.MINUTE);
    todayStart.clear(Calendar.SECOND);
    todayStart.clear(Calendar.MILLISECOND);

    long lastFeedback = _appPref.get(AppPreferences.usageCounterLastFeedBackTime);
    long t = todayStart.getTimeInMillis() - lastFeedback;
    // For example, if the last feedback was stored at midnight three days ago, t is 3 × 86400000
    // and days is 3. On the same day as a stored success, days is 0 and the method returns.
    int days = (int) (t / 86400000L);
    if (days < 1) {
      return;
    }
    // Each map holds per-key counts over the last days days, and each map becomes a JSON object
    // under stat.
    Map<String, Integer> scannedApp = ReminderScheduler.getWindowStartSeconds().countsForDays(days);
    Map<String, Integer> appMalware = VirusScanCountProvider.getInstance().countsForDays(days);
    Map<String, Integer> appHighRisk= AnalyticsTracker.getInstance().countsForDays(days);
    Map<String, Integer> scannedUrl = SafeSurfHistory.getWindowStartSeconds().countsForDays(days);
    Map<String, Integer> urlMalicious = SafeSurfCountProvider.getInstance().countsForDays(days);

    // When there is nothing to report, the timestamp is left alone, so the next run covers a
    // longer window.
    if (scannedApp.isEmpty() &&
            appMalware.isEmpty() &&
            appHighRisk.isEmpty() &&
            scannedUrl.isEmpty() &&
            urlMalicious.isEmpty()){
      return;
    }

    final Map<String, Object> data = new HashMap<String, Object>();
    data.put("pid",
            NetworkJobManager.getInstance(context).pid());
    data.put("vid",
            ReferralParams.getVid(context));
    data.put("hashedpackagekey",
            "");
    data.put("version_name",
            AppVersion.getVersion());

    final Map<String, Object> stat = new HashMap<String, Object>();
    stat.put("scanned_app", new JSONObject(scannedApp));
    stat.put("app_malware", new JSONObject(appMalware));
    stat.put("app_high_risk", new JSONObject(appHighRisk));
    stat.put("scanned_url", new JSONObject(scannedUrl));
    stat.put("url_malicious", new JSONObject(urlMalicious));
    // stat is nested as its own JSON object inside data, and data is sent as a single JSON string.
    data.put("stat", new JSONObject(stat));

    MpaController mpa = MpaController.getInstance(context);
    mpa.submitFeedback("events_feedback",
            (new JSONObject(data)).toString(), new FeedbackApi.AddResultCallback() {
              @Override
              public void onAddResult(FeedbackApi.AddResult addResult) {
                if (addResult.success) {
                  // Stores today's midnight, not the send time, so the next window starts at a day
                  // boundary.
                  _appPref.put(AppPreferences.usageCounterLastFeedBackTime, todayStart.getTimeInMillis());
                } else {
                  Logger.error(AlarmBroadcastReceiver.class.getSimpleName(),
                          "feedback failed, code: " +addResult.errorCode);
                }
              }
            });
  }

}
