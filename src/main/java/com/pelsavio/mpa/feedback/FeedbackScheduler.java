/*
 * Drives a state machine that uploads queued feedback files, with the state stored only as an
 * integer code in FeedbackPreferences and read and written through getState and setState. start
 * arms an alarm. Each on* event method acts only when the stored state is the one it resolves, and
 * then calls feedbackIfReady, which checks storage and network before starting MpaIntentService.
 * run holds a partial wake lock, prunes the database against the cache folder, and sends records
 * through FeedbackSender within a time budget. It re-arms the alarm only when it ends in
 * START_WORK.
 */
package com.pelsavio.mpa.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.pelsavio.mpa.MpaBroadcastReceiver;
import com.pelsavio.mpa.MpaIntentService;
import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.MpaPreferences;
import com.pelsavio.mpa.feedback.FeedbackApi.ErrorCode;
import com.pelsavio.mpa.feedback.FeedbackApi.ServiceConfig2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

class FeedbackScheduler implements Runnable {
    private final static String logTag = MpaLog.tagFor(FeedbackScheduler.class);

    /**
     * Built lazily by getHost from the stored preferences and set to null by stop, so the next
     * getHost after a stop rebuilds it. run reads its certPath only after getHost has filled it.
     */
    private ServiceConfig2 serverConfig;

    private final FeedbackHost feedbackContext;
    private final FeedbackPreferences preferences;
    /**
     * Supplies the device guid only when preferences has none stored yet.
     */
    private MpaPreferences deviceInfo;

    /**
     * Each state's code is what setState writes and fromCode reads back, so codes must stay unique
     * and match the switch in fromCode. An unknown stored code makes fromCode, and with it
     * getState, throw IllegalArgumentException.
     */
    enum FeedbackState {
        START(1), WAIT_ALARM(2), WAIT_STORAGE(3), WAIT_CONNECTION(4), WAIT_WIFI(5), START_WORK(6), STOP
                (7), REWORK_WITH_NEW_DATA(8), NONE(0);

        private int code;

        FeedbackState(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        public static FeedbackState fromCode(int code) {
            FeedbackState state;
            switch (code) {
                case 1:
                    state = START;
                    break;
                case 2:
                    state = WAIT_ALARM;
                    break;
                case 3:
                    state = WAIT_STORAGE;
                    break;
                case 4:
                    state = WAIT_CONNECTION;
                    break;
                case 5:
                    state = WAIT_WIFI;
                    break;
                case 6:
                    state = START_WORK;
                    break;
                case 7:
                    state = STOP;
                    break;
                case 8:
                    state = REWORK_WITH_NEW_DATA;
                    break;
                case 0:
                    state = NONE;
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognize the value:" + code);

            }
            return state;
        }

    }

    FeedbackScheduler(FeedbackHost feedbackContext,
                      FeedbackPreferences mpaPreference,
                      MpaPreferences deviceInfo) {
        this.feedbackContext = feedbackContext;
        this.preferences = mpaPreference;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Acts only when oldLevel is 1 and a stored last alarm time falls in hour 4. It moves that
     * time to a random minute of the day, pushed to tomorrow if already past: nextInt returning
     * 1000 gives 16:40. Only the saved time changes and no alarm is re-armed here, so the move
     * takes effect when resumeAlarm or scheduleDailyAlarm next reads it.
     */
    private void adjustAlarmTime(int newLevel, int oldLevel) {
        if (oldLevel == 1) {
            long lastAlarm = preferences.getLastAlarmTime();
            if (lastAlarm > 0) {
                Calendar savedAlarm = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                savedAlarm.setTimeInMillis(lastAlarm);
                if (savedAlarm.get(Calendar.HOUR_OF_DAY) == 4) {
                    Random random = new Random(System.currentTimeMillis());
                    int time = random.nextInt(1440);
                    savedAlarm.set(Calendar.HOUR_OF_DAY, time / 60);
                    savedAlarm.set(Calendar.MINUTE, time % 60);
                    if (savedAlarm.before(current)) {
                        savedAlarm.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    preferences.setLastAlarmTime(savedAlarm.getTimeInMillis());
                }
            }
        }
    }

    /**
     * Uses wall-clock time and wakes the device. The time is saved as the last alarm time, which
     * resumeAlarm, onTimeChanged and scheduleDailyAlarm read later.
     */
    private void setAlarm(long ts) {
        AlarmManager alarmManager = (AlarmManager) feedbackContext.getContext().getSystemService(Context
                .ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, ts, this.createAlarmIntent());
        setState(FeedbackState.WAIT_ALARM);
        preferences.setLastAlarmTime(ts);
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Set alarm at time:" + new Date(ts).toString());
        }
    }

    /**
     * Drops the record without spending its retries and reports it as FILE_MISSING. It is used for
     * a missing file and for result 101 with storage mounted.
     */
    private void discardRecord(FeedbackDatabase database, FeedbackData data, File file) {
        database.deleteRecord(data.getToken());
        file.delete();
        feedbackContext.onSendFailure(data, ErrorCode.FILE_MISSING);
    }

    /**
     * Walks every stored record in query order and sends each file that exists. It stops early
     * when the state becomes STOP, when a result calls for a wait state, or when more than limit
     * milliseconds of elapsed realtime have passed after a processed record. For example, with
     * limit 10000 and a start at 5000, it stops after the first record that finishes past 15000.
     * Unsent records stay in the database for a later run.
     */
    private void sendRecords(FeedbackDatabase database, File rootPath, int limit, FeedbackSender
            tracker) {
        List<FeedbackData> dataList = database.queryAll();
        File dataFile;
        long startTime = SystemClock.elapsedRealtime();
        for (FeedbackData data : dataList) {
            if (this.getState() == FeedbackState.STOP) {
                break;
            }
            dataFile = new File(rootPath, data.getFileName());
            if (dataFile.exists()) {
                // Result 0 counts as delivered. 101, 102 and 104 get the branches below, and any
                // other value costs one retry.
                int result = tracker.sendFeedback(dataFile);
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "Send data result: " + result);
                }
                if (result == 0) {
                    database.deleteRecord(data.getToken());
                    dataFile.delete();
                    feedbackContext.onSendSuccess(data);
                } else {
                    if (result == 104) {
                        // still connected: count it as a failed try, else wait for a connection
                        if (isDataConnected()) {
                            // Breaking here leaves the state unchanged, so run re-arms the normal
                            // alarm instead of waiting for a connection event.
                            retryOrDiscard(data, dataFile, ErrorCode.UNKNOWN);
                            break;
                        }

                        // WAIT_CONNECTION lets onNetworkConnected restart the upload, and run then
                        // skips re-arming the alarm.
                        setState(FeedbackState.WAIT_CONNECTION);
                        break;
                    } else if (result == 101) {
                        // Unmounted storage parks the run in WAIT_STORAGE until onSdCardMounted
                        // fires.
                        if (!isSdCardMounted()) {
                            setState(FeedbackState.WAIT_STORAGE);
                            break;
                        }

                        discardRecord(database, data, dataFile);
                    } else if (result == 102) {
                        if (!isSdCardMounted()) {
                            setState(FeedbackState.WAIT_STORAGE);
                            break;
                        }
                        // With storage mounted, result 102 spends one retry and is reported as
                        // IO_ERROR only once the retries are used up.
                        retryOrDiscard(data, dataFile, ErrorCode.IO_ERROR);
                    } else {
                        // other errors
                        retryOrDiscard(data, dataFile, ErrorCode.NONE);
                    }
                }
            } else {
                discardRecord(database, data, dataFile);
                // continue skips the time-budget check, so missing files alone never end the loop.
                continue;
            }

            if ((SystemClock.elapsedRealtime() - startTime) > limit) {
                break;
            }
        }

    }

    /**
     * Each failure decrements the stored retry count. A record is deleted and reported only when
     * it fails with the count already at 0, so a record stored with count 2 is tried three times
     * in total across runs. The database comes from feedbackContext, not from a parameter.
     */
    private void retryOrDiscard(FeedbackData data, File sendFile, int reason) {
        FeedbackDatabase database = feedbackContext.getDatabase();
        if (data.getRetryNum() > 0) {
            database.updateRetryNum(data.getToken(), data.getRetryNum() - 1);
        } else {
            database.deleteRecord(data.getToken());
            sendFile.delete();
            feedbackContext.onSendFailure(data, reason);
        }
    }

    /**
     * Synchronized together with getState. No field caches the state, so the preferences value is
     * the only copy.
     */
    private synchronized void setState(FeedbackState state) {
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "set state: " + state.toString());
        }
        preferences.setState(state.getCode());
    }

    /**
     * Returns true, which makes run send again, only when the state was REWORK_WITH_NEW_DATA and
     * records remain. It resets the state to START_WORK in that case, so the loop in run ends
     * unless the state is set to REWORK_WITH_NEW_DATA again during the next pass.
     */
    private boolean reworkIfNewData(FeedbackDatabase database) {
        if (this.getState() == FeedbackState.REWORK_WITH_NEW_DATA) {
            setState(FeedbackState.START_WORK);
            if (database.countRecords() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Request code 0 and the fixed action make every call yield a matching PendingIntent. That
     * lets stop's cancel remove the alarm set by setAlarm, and a new setAlarm replaces the
     * previous alarm.
     */
    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent(feedbackContext.getContext(), MpaBroadcastReceiver.class);
        intent.setAction("com.pelsavio.mpa.ALARM_FEEDBACK");
        return PendingIntent.getBroadcast(feedbackContext.getContext(), 0, intent, 0);
    }

    /**
     * With records queued, it stores START_WORK before starting MpaIntentService with action
     * data_feedback. If startService throws IllegalStateException, the exception is ignored and
     * the state stays START_WORK. With nothing queued, it only re-arms the alarm one interval
     * ahead.
     */
    private void startUploadService() {
        FeedbackDatabase database = feedbackContext.getDatabase();
        if (database.countRecords() > 0) {
            this.setState(FeedbackState.START_WORK);
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Start a thread to do feedback task");
            }

            Context context = feedbackContext.getContext();
            Intent i = new Intent(context, MpaIntentService.class);
            i.setAction("data_feedback");
            try{
                context.startService(i);
            }catch(IllegalStateException ex){

            }
        } else {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "There's no data, don't start thread, start alarm.");
            }
            this.scheduleNextAlarm();
        }
    }

    private boolean isSdCardMounted() {
        String path = Environment.getExternalStorageState();
        return path.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Any active connected network counts. isWifiConnected additionally requires the network type
     * to be TYPE_WIFI.
     */
    private boolean isDataConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) feedbackContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Current data connection info:" + networkInfo.getState());
            }
            return networkInfo.isConnected();
        }

        return false;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) feedbackContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Current data connection info:" + networkInfo.getState());
            }
            return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo
                    .isConnected());
        }

        return false;
    }

    /**
     * An overdue saved alarm time, including 0 when none is stored, triggers feedbackIfReady at
     * once. A future time is armed again unchanged.
     */
    private void resumeAlarm() {
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Resuming data mining alarm");
        }
        long lastAlarm = preferences.getLastAlarmTime();
        long now = System.currentTimeMillis();
        if (now >= lastAlarm) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Current time is bigger than last Alarm Time(" + new Date
                        (lastAlarm).toString() + "), feedbackNow");
            }
            this.feedbackIfReady();
        } else {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Use last alarm time");
            }
            this.setAlarm(lastAlarm);
        }
    }

    /**
     * The next alarm is exactly one feedback interval from now, with no alignment to a time of
     * day, unlike scheduleDailyAlarm.
     */
    private void scheduleNextAlarm() {
        long now = System.currentTimeMillis();
        long interval = preferences.getFeedbackInterval();
        this.setAlarm(now + interval);
    }

    /**
     * Raises the value read by getMpaVersion to at least 6 and passes the old value to
     * adjustAlarmTime, which acts only when that value was 1. Once 6 is stored, later calls do
     * nothing.
     */
    private void raiseRetryLevel() {
        int oldLevel = preferences.getMpaVersion();
        if (6 > oldLevel) {
            preferences.setMpaVersion(6);
            adjustAlarmTime(6, oldLevel);
        }
    }

    /**
     * Targets now plus the interval. For intervals of a day or more, it keeps that date but takes
     * hour and minute from the last alarm, or from a random minute of the day when none is stored.
     * Example: now Monday 10:00, interval one day and last alarm 03:15 give Tuesday 03:15, which
     * is under 24 hours away. Seconds and milliseconds still come from now.
     */
    private void scheduleDailyAlarm() {
        long lastAlarm = preferences.getLastAlarmTime();
        Calendar alarmTime = Calendar.getInstance();
        long interval = preferences.getFeedbackInterval();
        alarmTime.setTimeInMillis(System.currentTimeMillis() + interval);
        if (interval >= AlarmManager.INTERVAL_DAY) {
            if (lastAlarm > 0) {
                Calendar savedAlarm = Calendar.getInstance();
                savedAlarm.setTimeInMillis(lastAlarm);
                alarmTime.set(Calendar.HOUR_OF_DAY, savedAlarm.get(Calendar.HOUR_OF_DAY));
                alarmTime.set(Calendar.MINUTE, savedAlarm.get(Calendar.MINUTE));
            } else {
                Random random = new Random(System.currentTimeMillis());
                int time = random.nextInt(1440);
                alarmTime.set(Calendar.HOUR_OF_DAY, time / 60);
                alarmTime.set(Calendar.MINUTE, time % 60);
            }
        }

        this.setAlarm(alarmTime.getTimeInMillis());
    }

    private int getServerPort() {
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Feedback server port:443");
        }
        return 443;
    }

    /**
     * The blob guid is a name-based UUID derived from the device guid's bytes, so the same device
     * guid always gives the same value. It is computed when the stored value is empty and then
     * cached in preferences.
     */
    private String getBlobGuid() {
        String guid = preferences.getSpnGuid();
        if (guid.equals("")) {
            UUID uuid = UUID.nameUUIDFromBytes(getDeviceGuid().getBytes());
            guid = uuid.toString();
            preferences.setSpnGuid(guid);
        }
        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Feedback blob spn guid:" + guid);
        }
        return guid;
    }

    /**
     * Copies the device guid from deviceInfo into preferences when the stored one is empty, then
     * keeps returning the stored copy.
     */
    private String getDeviceGuid() {
        String guid = preferences.getDeviceGuid();
        if (guid.equals("")) {
            guid = deviceInfo.getDeviceGuid();
            preferences.setDeviceGuid(guid);
        }
        return guid;
    }

    /**
     * Only NONE or STOP can start. Without queued records no alarm is armed and the state rests at
     * START. From there, onIntervalChanged, or onResume with a saved alarm time, can arm one
     * later.
     */
    public void start() {
        FeedbackState state = this.getState();
        if (state == FeedbackState.NONE || state == FeedbackState.STOP) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "FeedbackManager start");
            }
            this.setState(FeedbackState.START);
            FeedbackDatabase database = feedbackContext.getDatabase();
            if (database.countRecords() > 0) {
                scheduleNextAlarm();
            }
        } else {
            if (MpaLog.LogFlags.enableWarn) {
                Log.w(logTag, "Current state is " + state.toString() + ", no need to start, so " +
                        "ignore! If want to reset the alarm, please stop and then start");
            }
        }
    }

    /**
     * Syncs the database with the feedback folder once the run counter passes 30.
     */
    void syncDatabase(File root) {
        // The counter grows by one per call, and the sync runs when it exceeds 30 and then resets
        // it to 0. Starting from 0, 31 calls only count and the 32nd syncs.
        int i = preferences.getSendTimesForSync();
        if (i > 30) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "SyncDatabase, start sync database with cache folder");
            }

            FeedbackDatabase database = feedbackContext.getDatabase();
            // First pass: records whose file has vanished are removed and reported as
            // FILE_MISSING.
            List<FeedbackData> list = database.queryAll();
            File file;
            for (FeedbackData data : list) {
                file = new File(root, data.getFileName());
                if (!file.exists()) {
                    if (MpaLog.LogFlags.enableDebug) {
                        Log.d(logTag, "SyncDatabase, related file have been deleted:" + file
                                .getName());
                    }
                    database.deleteRecord(data.getToken());
                    feedbackContext.onSendFailure(data, ErrorCode.FILE_MISSING);
                }
            }
            // Second pass: files with no matching record are deleted. listFiles returns null when
            // root is not a readable directory.
            File[] files = root.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!database.existsByFileName(f.getName())) {
                        f.delete();
                        if (MpaLog.LogFlags.enableDebug) {
                            Log.d(logTag, "SyncDatabase, File is not in database:" + f.getName());
                        }
                    }
                }
            }

            preferences.setSendTimesForSync(0);
        } else {
            preferences.setSendTimesForSync(++i);
        }
    }

    /**
     * Cancelling uses a PendingIntent equal to the armed one. Clearing serverConfig makes getHost
     * reread the configuration after a later start.
     */
    public void stop() {
        FeedbackState state = this.getState();
        if (state != FeedbackState.NONE && state != FeedbackState.STOP) {
            AlarmManager alarmManager = (AlarmManager) feedbackContext.getContext().getSystemService
                    (Context.ALARM_SERVICE);
            alarmManager.cancel(this.createAlarmIntent());
            setState(FeedbackState.STOP);
            serverConfig = null;

            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "FeedbackManager stopped.");
            }
        } else {
            if (MpaLog.LogFlags.enableWarn) {
                Log.w(logTag, "Current state is " + state.toString() + ", no need to stop, so " +
                        "ignore!");
            }
        }
    }

    /**
     * Checks in order: storage mounted, then the wifi-only preference, then any connection. Each
     * unmet condition stores the wait state that its matching on* handler and onResume react to,
     * so the next matching event calls back here.
     */
    synchronized void feedbackIfReady() {
        if (isSdCardMounted()) {
            if (preferences.isWifiOnly()) {
                if (isWifiConnected()) {
                    startUploadService();
                } else {
                    if (MpaLog.LogFlags.enableDebug) {
                        Log.d(logTag, "Wifi is not available, wait for wifi state changed.");
                    }
                    this.setState(FeedbackState.WAIT_WIFI);
                }
            } else if (isDataConnected()) {
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "Has data connection, prepare to start work thread now.");
                }

                startUploadService();
            } else {
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "No data connection, register a receiver to listen connection " +
                            "changed.");
                }
                setState(FeedbackState.WAIT_CONNECTION);
            }
        } else {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Sdcard is not mounted, wait for the mounted event");
            }
            this.setState(FeedbackState.WAIT_STORAGE);
        }
    }

    /**
     * raiseRetryLevel runs first, so its alarm-time adjustment is stored before resumeAlarm reads
     * the last alarm time. The working states restart the readiness check rather than waiting for
     * an alarm, and STOP and NONE do nothing.
     */
    public void onResume() {
        this.raiseRetryLevel();

        FeedbackState state = this.getState();
        if (state == FeedbackState.WAIT_ALARM) {
            this.resumeAlarm();
        } else if (state == FeedbackState.WAIT_CONNECTION
                || state == FeedbackState.WAIT_STORAGE
                || state == FeedbackState.WAIT_WIFI) {
            this.feedbackIfReady();
        } else if (state == FeedbackState.START) {
            long lastAlarmTime = preferences.getLastAlarmTime();
            if (lastAlarmTime > 0) {
                resumeAlarm();
            }
        } else if(state == FeedbackState.START_WORK
                || state == FeedbackState.REWORK_WITH_NEW_DATA){
            this.feedbackIfReady();
        }
    }

    public void onAlarmFired() {
        if (this.getState() == FeedbackState.WAIT_ALARM) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Feedback Alarm works, feedback now");
            }
            this.feedbackIfReady();
        }
    }

    public void onNetworkConnected() {
        if (this.getState() == FeedbackState.WAIT_CONNECTION) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Network resumed, feedback now");
            }
            this.feedbackIfReady();
        }
    }

    /**
     * Only pulls the alarm earlier. With a one-hour interval, the clock now at 10:00 and a saved
     * alarm at 14:00, the alarm moves to 11:00. A saved alarm sooner than now plus the interval is
     * left as it is.
     */
    public void onTimeChanged() {
        if (getState() == FeedbackState.WAIT_ALARM) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Time changed, reset alarm");
            }
            long next = System.currentTimeMillis() + preferences.getFeedbackInterval();
            if (next < preferences.getLastAlarmTime()) {
                this.setAlarm(next);
            }
        }
    }

    public void onSdCardMounted() {
        if (getState() == FeedbackState.WAIT_STORAGE) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Sdcard mounted, feedback now");
            }
            // feedback
            this.feedbackIfReady();
        }
    }

    public void onWifiConnected() {
        if (getState() == FeedbackState.WAIT_WIFI) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Wifi resumed, feedback now");
            }
            this.feedbackIfReady();
        }
    }

    /**
     * Acts only in START, the resting state when start found no records. In WAIT_ALARM the armed
     * alarm keeps its old time.
     */
    public void onIntervalChanged() {
        if(this.getState() == FeedbackState.START) {
            this.scheduleDailyAlarm();
        }
    }

    /**
     * Throws IllegalArgumentException for a stored code that fromCode does not know.
     */
    public synchronized FeedbackState getState() {
        int code = preferences.getState();
        return FeedbackState.fromCode(code);
    }

    /**
     * Lookup order: the exact default locale in localizedNames, then its language alone in
     * extraParams, then defaultUrl. With default locale fr_CA and only a stored entry of language
     * fr with an empty country, the first lookup misses and extraParams supplies the fr URL.
     */
    String getHost() {
        String hostUrl;
        if (serverConfig == null) {
            serverConfig = ServerConfigHelper.createServerConfig(preferences);
        }

        Locale locale = Locale.getDefault();
        hostUrl = serverConfig.localizedNames.get(locale);
        if (hostUrl == null) {
            hostUrl = serverConfig.extraParams.get(locale.getLanguage());
        }
        if (hostUrl == null) {
            hostUrl = serverConfig.defaultUrl;
        }

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Feedback server host:" + hostUrl);
        }
        return hostUrl;
    }

    /**
     * Any exception is caught and printed. The run then keeps whatever state was last stored and
     * skips re-arming the alarm.
     */
    @Override
    public void run() {
        try {

            //can not get folder from sdcard, waiting for the notification of the sdcard state
            File feedbackFolder = feedbackContext.getCacheDir();
            // A null cache folder ends the run in WAIT_STORAGE before the wake lock is taken.
            if (feedbackFolder == null) {
                setState(FeedbackState.WAIT_STORAGE);
                return;
            }


            PowerManager pm = (PowerManager) feedbackContext.getContext().getSystemService(Context
                    .POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MpaSendData");
            // The partial wake lock keeps the CPU running while sending. The finally block
            // releases it on every path after acquire.
            wakeLock.acquire();
            try {
            syncDatabase(feedbackFolder);

            // Time budget in milliseconds for each sendRecords pass: 10000, or 20000 when the
            // interval is longer than a day.
            int timeout = 10000;
            if (preferences.getFeedbackInterval() > AlarmManager.INTERVAL_DAY) {
                timeout = 20000;
            }

            // Arguments are evaluated left to right, so getHost fills serverConfig before
            // serverConfig.certPath is read. Moving certPath ahead of getHost could read a null
            // serverConfig.
            FeedbackSender tracker = new FeedbackSender(feedbackContext.getContext(), new FeedbackConfig
                    (getHost(), getServerPort(), serverConfig.certPath, getBlobGuid(),
                            preferences.getProductId(), preferences.getProductVersion(),
                            preferences.getProductStage()), preferences
                    .getProxyConfig
                    ());

            FeedbackDatabase database = feedbackContext.getDatabase();
            // Each pass gets its own full time budget, and a repeat happens only through
            // reworkIfNewData.
            do {
                sendRecords(database, feedbackFolder, timeout, tracker);
            } while (reworkIfNewData(database));


            // A run that ended in a wait state or STOP does not re-arm the alarm; its event
            // handler takes over. The wake lock is released even if an exception is thrown after
            // acquire.
            if (getState() == FeedbackState.START_WORK) {
                scheduleNextAlarm();
            }
            } finally {
                wakeLock.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
