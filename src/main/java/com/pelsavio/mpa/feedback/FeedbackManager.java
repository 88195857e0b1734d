/*
 * Concrete singleton behind FeedbackApi: it builds one FeedbackPreferences store, a FeedbackHost
 * with its database, a FeedbackScheduler and a FeedbackWorker, and routes each public call to one
 * of them. Configuration calls write to the preferences, addData queues work on the worker, and
 * lifecycle and system-event calls go to the scheduler. init checks that a certificate path has
 * been saved before starting the scheduler.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.MpaPreferences;

import java.util.UUID;

public class FeedbackManager extends FeedbackApi {
    private final static String LOG_TAG = MpaLog.tagFor(FeedbackManager.class);

    private final FeedbackPreferences settings;
    private final FeedbackHost host;
    private final FeedbackScheduler scheduler;
    private final FeedbackWorker worker;
    private final Context context;
    private static FeedbackManager instance;

    private FeedbackManager(Context context) {
        this.context = context;
        this.settings = new FeedbackPreferences(context);

        host = createHost(context);
        scheduler = new FeedbackScheduler(host, settings, new MpaPreferences(context));
        worker = new FeedbackWorker(host);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized FeedbackManager initInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager(context);
        }

        return instance;
    }

    private FeedbackHost createHost(Context context) {
        return new FeedbackHost(context, new FeedbackDatabase(context));
    }

    @Override
    public String addData(DataType dataType, String data, RequestOptions options, AddResultCallback callback) {
        // The scheduler is notified before the task is queued, on every submission.
        scheduler.onIntervalChanged();
        return worker.addTask(dataType, data, options, callback);
    }

    @Override
    public void init() {
        // Settings must already hold a non-empty certificate path, or init throws
        // IllegalStateException before the scheduler starts.
        if (TextUtils.isEmpty(settings.getSpnCertFilePath())) {
            throw new IllegalStateException("You must set SpnSetting");
        }

        scheduler.start();
    }

    @Override
    public void setSyncInterval(SyncInterval interval) {
        // Daily is 86,400,000 ms and Weekly 604,800,000 ms; a null interval leaves the stored
        // value unchanged.
        if (interval == SyncInterval.Daily) {
            settings.setFeedbackInterval(1000L * 60 * 60 * 24);
        } else if (interval == SyncInterval.Weekly) {
            settings.setFeedbackInterval(1000L * 60 * 60 * 24 * 7);
        }
    }

    @Override
    public void setServiceConfig(ServiceConfig2 config) {
        // Both checks run before anything is saved, so an invalid config leaves the settings as
        // they were; a null config throws NullPointerException here.
        if (TextUtils.isEmpty(config.certPath)) {
            throw new IllegalStateException("You must set cert file path");
        }

        if (TextUtils.isEmpty(config.defaultUrl)) {
            throw new IllegalStateException("You must set default url");
        }

        ServerConfigHelper.saveConfig(config, settings);
    }

    @Override
    public void setAppInfo(String productGuid, String productIdentifier, String productVersion, String productStage) {
        settings.setProductGuid(productGuid);
        // The SPN GUID is a name-based (MD5) UUID of the product GUID's bytes in the platform
        // charset, so the same product GUID always gives the same SPN GUID; a null product GUID
        // throws NullPointerException.
        settings.setSpnGuid(UUID.nameUUIDFromBytes(productGuid.getBytes()).toString());
        settings.setProductId(productIdentifier);
        settings.setProductVersion(productVersion);
        settings.setProductStage(productStage);
    }

    @Override
    public void stop() {
        // The scheduler stops first, then the stored feedback settings are cleared.
        scheduler.stop();
        settings.clear();
    }

    @Override
    public void start() {
        scheduler.onResume();

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(LOG_TAG, "Application has been started.");
        }
    }

    public void setResultListener(ResultListener listener) {
        host.setResultListener(listener);
    }

    /**
     * Each of these entry points forwards to one scheduler event: send to the alarm, retry to
     * network connect, cleanup to time change, upload to storage mount, and check to Wi-Fi
     * connect.
     */
    public void scheduleSend() {
        scheduler.onAlarmFired();
    }

    public void scheduleRetry() {
        scheduler.onNetworkConnected();
    }

    public void scheduleCleanup() {
        scheduler.onTimeChanged();
    }

    public void scheduleUpload() {
        scheduler.onSdCardMounted();
    }

    public void scheduleCheck() {
        scheduler.onWifiConnected();
    }

    public void runNow() {
        scheduler.run();
    }
}
