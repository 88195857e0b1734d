/*
 * Drives a data collection schedule from device events, keeping all state in CollectPreferences.
 * start() marks the collector running and records the first start time; the record methods log
 * boot, plug and unplug times, and the trigger methods decide whether to start MpaIntentService
 * with the data_collect action. On plug, the collection interval adapts between the min and max
 * settings: a gap that reaches the interval resets it to a step derived from that gap, and three
 * skipped plugs in a row shrink it from recent gap lengths. A one-shot RTC alarm to
 * MpaBroadcastReceiver is set after long inactivity and cancelled when a plug finds the interval
 * elapsed and on stop().
 */
package com.pelsavio.mpa.datacollect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.CollectRecord;
import com.pelsavio.mpa.FilePaths;
import com.pelsavio.mpa.MpaBroadcastReceiver;
import com.pelsavio.mpa.MpaIntentService;
import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.storage.MpaInfoStore;
import com.pelsavio.mpa.storage.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataCollectorImpl extends DataCollector {
    private static final String logTag = MpaLog.tagFor(DataCollectorImpl.class);

    /**
     * Single shared instance, created lazily by getInstance2.
     */
    private static DataCollectorImpl instance;

    /**
     * All state lives in these preferences, so it survives process restarts.
     */
    private CollectPreferences preferences;
    private Context context;


    private DataCollectorImpl(Context context) {
        this.context = context;
        preferences = new CollectPreferences(this.context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on later
     * calls is ignored because the first one is kept.
     */
    public synchronized static DataCollectorImpl getInstance2(Context context) {
        if (instance == null) {
            instance = new DataCollectorImpl(context);
        }
        return instance;
    }


    @Override
    public void start() {
        // Idempotent: a second start keeps the original first start time, which the start delay in
        // isStartDelayPassed is measured from.
        if (preferences.isStarted()) {
            if (MpaLog.LogFlags.enableWarn) {
                Log.w(logTag, "Mpa data collector already started, ignore. If you want to restart, stop it first.");
            }
        } else {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Start Data Collection Module");
            }

            preferences.setStarted(true);
            preferences.setFirstStartTime(System.currentTimeMillis());

        }
    }

    @Override
    public void stop() {
        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Mpa Data Collection is not started, no need to stop, so ignore!");
            }

        } else {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Stop data collection, and reset all values to default");
            }

            // clearData resets every preference, including the started and first-time flags, so
            // the next start() begins a new start delay and a new first collection.
            cancelAlarm();
            clearData();
        }
    }

    @Override
    public void flush() {

    }

    @Override
    public void upload(String productGuid, String productCode, String productVersion, String productStage) {

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Set product info: " + productCode + ", " + productVersion + ", " + productGuid + ", " + productStage);
        }

        if (TextUtils.isEmpty(productGuid) ||
                TextUtils.isEmpty(productVersion) ||
                TextUtils.isEmpty(productGuid) ||
                TextUtils.isEmpty(productStage)) {
            throw new IllegalArgumentException("productCode, productVersion, productGuid and productStage must be set");
        }

        preferences.setProductGuid(productGuid);
        preferences.setProductCode(productCode);
        preferences.setProductVersion(productVersion);
        preferences.setProductStage(productStage);

    }


    /**
     * Returns true when it asked for a collection run. Gates run in order: started, start delay
     * passed, SD card available, interval elapsed; isCollectIntervalElapsed clears the first-time
     * flag, so it must run after isStartDelayPassed, which still reads that flag.
     */
    public boolean triggerOnPlugged() {
        boolean isScheduleDataCollection = false;

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Data collection is triggered by Plugged");
        }

        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return isScheduleDataCollection;
        }

        if (isStartDelayPassed()) {

            if (StorageUtil.isSdCardAvailable()) {

                if (isCollectIntervalElapsed()) {


                    // A collection is about to be requested, so any pending inactivity alarm from
                    // recordBootTime is dropped and the skipped-plug count restarts.
                    cancelAlarm();

                    if (preferences.getNotCollectPluggedCount() > 0)
                        preferences.setNotCollectPluggedCount(0);

                    // isOtherMpaAbsent returns true when MpaInfoStore holds a record, so the
                    // service is started only in that case.
                    if (isOtherMpaAbsent()) {
                        isScheduleDataCollection = true;
                        Intent intent = new Intent(context, MpaIntentService.class);
                        intent.setAction("data_collect");
                        try{
                            // startService can throw IllegalStateException when the app may not
                            // start services from the background; the plug then does not collect.
                            context.startService(intent);
                        }catch(IllegalStateException e){
                            // the service could not be started; ignored
                        }

                    } else {
                        if (MpaLog.LogFlags.enableDebug) {
                            Log.d(logTag, "Has other MPA exist!");
                        }
                    }
                } else {

                    // Skipped plugs are counted only while the interval is above the min; at the
                    // min the count stays unchanged.
                    if (preferences.getDataCollectionInterval() > preferences.getMinInterval()) {

                        int pluggedCount = preferences.getNotCollectPluggedCount();

                        preferences.setNotCollectPluggedCount(pluggedCount + 1);

                        if (MpaLog.LogFlags.enableDebug) {
                            Log.d(logTag, "Not data collection, the plug count:" + pluggedCount);
                        }

                        // pluggedCount is the value read before the increment, so the interval
                        // shrinks on the third skipped plug in a row: 0 stores 1, 1 stores 2, then
                        // 2 stores 3, calls decreaseInterval and resets to 0.
                        if (pluggedCount >= 2) {
                            decreaseInterval();
                            preferences.setNotCollectPluggedCount(0);
                        }

                    }


                }

            } else {
                if (MpaLog.LogFlags.enableError) {
                    Log.e(logTag, "Sd card is not avaiable!");
                }
            }
        }


        return isScheduleDataCollection;
    }

    /**
     * Unlike the plug path it skips the interval check and the skipped-plug counter and never
     * clears the first-time flag, so the start delay applies here until a plug clears it. Returns
     * true only if startService returned without throwing.
     */
    public boolean triggerOnBootAlarm() {
        boolean isProgressDataCollection = false;

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Data collection is triggered by Boot Alarm");
        }

        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return isProgressDataCollection;
        }

        if (isStartDelayPassed()) {

            if (StorageUtil.isSdCardAvailable()) {
                if (isOtherMpaAbsent()) {
                    try{
                        Intent intent = new Intent(context, MpaIntentService.class);
                        intent.setPackage(context.getPackageName());
                        intent.setAction("data_collect");
                        context.startService(intent);
                        isProgressDataCollection = true;
                    }catch(IllegalStateException e){
                        // the service could not be started; ignored
                    }

                }

            } else {
                if (MpaLog.LogFlags.enableError) {
                    Log.e(logTag, "Sd card is not avaiable!");
                }
            }
        }

        return isProgressDataCollection;
    }

    /**
     * Returns the stored boot time, or -1 when not started. Appends the time to the boot history,
     * then sets an alarm if collection has been idle for at least the limit interval.
     */
    public long recordBootTime() {

        long bootTimeStamp = -1;

        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return bootTimeStamp;
        }

        bootTimeStamp = System.currentTimeMillis();

        preferences.setLastBootCompleteTime(bootTimeStamp);

        String records = preferences.getSystemBootTimestamps();

        if (TextUtils.isEmpty(records)) {
            preferences.setSystemBootTimestamps(String.valueOf(bootTimeStamp));
        } else {

            // Past 1000 characters the history restarts with only the new stamp instead of being
            // trimmed; a 13-digit ms stamp plus separator is 14 characters, so about 70 entries
            // fit.
            if (records.length() > 1000) {
                preferences.setSystemBootTimestamps(String.valueOf(bootTimeStamp));
            } else {
                records += ":" + String.valueOf(bootTimeStamp);
                preferences.setSystemBootTimestamps(records);
            }

        }


        long lastRtcDataCollection = preferences.getLastCollectDataRtcTime();
        long notRunLimit = preferences.getNotDataCollectionLimitInterval();
        long firstStartTime = preferences.getFirstStartTime();

        // With the default 48-hour limit: last collection at T and boot at T + 50 h gives 50 h ≥
        // 48 h, so an alarm is set for now plus getNextRunDelayTime, 6 hours by default.
        if (lastRtcDataCollection > 0 && bootTimeStamp - lastRtcDataCollection >= notRunLimit) {

            long delay = preferences.getNextRunDelayTime();
            long expect = System.currentTimeMillis() + delay;

            scheduleNextCollection(expect);


        } else if (lastRtcDataCollection <= 0 && bootTimeStamp - firstStartTime >= notRunLimit) {
            // Never collected (stamp at or below 0): idleness is measured from the first start
            // time instead.
            long delay = preferences.getNextRunDelayTime();
            long expect = System.currentTimeMillis() + delay;

            scheduleNextCollection(expect);
        }


        return bootTimeStamp;
    }

    /**
     * Appends a P-prefixed entry to the USB history with the same 1000-character restart rule, and
     * stores the last plugged time that isCollectIntervalElapsed measures the gap to.
     */
    public long recordPluggedTime() {

        long plugTimeStamp = -1;

        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return plugTimeStamp;
        }


        plugTimeStamp = System.currentTimeMillis();
        preferences.setLastPluggedTime(plugTimeStamp);

        String usbStatus = preferences.getUsbPlugStatus();

        if (TextUtils.isEmpty(usbStatus)) {
            usbStatus = "P" + plugTimeStamp;
            preferences.setUsbPlugStatus(usbStatus);
        } else {

            if (usbStatus.length() > 1000) {
                usbStatus = "P" + plugTimeStamp;
                preferences.setUsbPlugStatus(usbStatus);
            } else {
                usbStatus += ":P" + plugTimeStamp;
                preferences.setUsbPlugStatus(usbStatus);
            }
        }


        return plugTimeStamp;
    }

    /**
     * Mirror of recordPluggedTime with a U prefix; the stored unplug time becomes a start point
     * for the next plug gap.
     */
    public long recordUnpluggedTime() {

        long unpluggedTimeStamp = -1;
        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return unpluggedTimeStamp;
        }


        unpluggedTimeStamp = System.currentTimeMillis();
        preferences.setLastUnpluggedTime(unpluggedTimeStamp);
        String usbStatus = preferences.getUsbPlugStatus();

        if (TextUtils.isEmpty(usbStatus)) {
            usbStatus = "U" + unpluggedTimeStamp;
            preferences.setUsbPlugStatus(usbStatus);
        } else {
            if (usbStatus.length() > 1000) {
                usbStatus = "U" + unpluggedTimeStamp;
                preferences.setUsbPlugStatus(usbStatus);
            } else {
                usbStatus += ":U" + unpluggedTimeStamp;
                preferences.setUsbPlugStatus(usbStatus);
            }
        }


        return unpluggedTimeStamp;
    }

    /**
     * Repairs stored stamps after the wall clock moves backwards; does nothing when not started.
     */
    public void resetTimestamps() {

        if (!preferences.isStarted()) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Data collection is disable, not started");
            }
            return;
        }


        long currentTime = System.currentTimeMillis();

        long firstStartTme = preferences.getFirstStartTime();
        // A first start time in the future would stretch the start delay, so it is moved to now.
        if (firstStartTme > currentTime) {
            preferences.setFirstStartTime(System.currentTimeMillis());
        }

        long bootTime = preferences.getLastBootCompleteTime();
        long unplugTime = preferences.getLastUnpluggedTime();

        long maxTimestamp = 0;
        // Takes the later of boot and unplug; on a tie bootTime is used, which is the same value.
        if (unplugTime <= bootTime) {
            maxTimestamp = bootTime;
        } else {
            maxTimestamp = unplugTime;
        }

        // If now is not after the latest recorded event, the clock was set back and all event
        // stamps go to -1. Example: boot stored at 12:00 and clock moved to 11:00 gives 11:00 ≤
        // 12:00, so the stamps clear.
        if (currentTime <= maxTimestamp) {
            preferences.setLastCollectDataRtcTime(-1);
            preferences.setLastCollectMetaDataTime(-1);
            preferences.setLastBootCompleteTime(-1);
            preferences.setLastPluggedTime(-1);
            preferences.setLastUnpluggedTime(-1);
        }


    }


    /**
     * Returns true unless this is still the first collection and less than the first collect
     * delay, 24 hours by default, has passed since the first start time.
     */
    private boolean isStartDelayPassed() {
        boolean result = true;

        boolean isFirstTime = preferences.isFirstTimeToCollect();


        if (isFirstTime) {
            //Delay collect data after the configured time since first mpa start.
            long firstStartTme = preferences.getFirstStartTime();

            long firstCollectDelayTime = preferences.getFirstCollectDelayTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime - firstStartTme >= firstCollectDelayTime) {
                result = true;
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "Current Time(" + TimeFormat.formatDate(currentTime) + "),- FirstStartTime("
                            + TimeFormat.formatDate(firstStartTme) + ") >= Delay time ("
                            + TimeFormat.formatDuration(firstCollectDelayTime) + ")");
                }
            } else {
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "Since start should delay time:"
                            + TimeFormat.formatDuration(firstCollectDelayTime));
                    Log.d(logTag, "Current Time(" + TimeFormat.formatDate(currentTime) + "),- FirstStartTime("
                            + TimeFormat.formatDate(firstStartTme) + ") < Delay time ("
                            + TimeFormat.formatDuration(firstCollectDelayTime) + ")");
                }

                result = false;
            }


        }

        return result;
    }

    /**
     * Side effect: on the first call after a start or clear it clears the first-time flag and
     * returns true without measuring or recording a gap.
     */
    private boolean isCollectIntervalElapsed() {

        boolean result = false;

        boolean isFirstTime = preferences.isFirstTimeToCollect();


        if (isFirstTime) {
            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Is Fisrtly collect data");
            }
            preferences.setFirstTimeToCollect(false);
            result = true;
        } else {

            // Equals the max interval until a step change has stored a value.
            long dataColInterval = preferences.getDataCollectionInterval();

            long lastUnplugged = preferences.getLastUnpluggedTime();
            long bootTime = preferences.getLastBootCompleteTime();
            long currentPluggedTime = preferences.getLastPluggedTime();


            long sinsceLast = 0;
            // No boot or unplug stamp (fresh start or after resetTimestamps): time since device
            // boot stands in for the gap.
            if (bootTime <= 0 && lastUnplugged <= 0) {
                sinsceLast = SystemClock.elapsedRealtime();
            } else {
                // The gap runs from the later of last unplug and last boot to the latest plug;
                // e.g. boot 08:00, unplug 10:00, plug 15:30 gives 5.5 h.
                if (lastUnplugged >= bootTime) {
                    sinsceLast = currentPluggedTime - lastUnplugged;
                } else {
                    sinsceLast = currentPluggedTime - bootTime;
                }
            }


	  /*record the Plugged interval
       * */
            recordInterval(sinsceLast);

            if (MpaLog.LogFlags.enableDebug) {

                Log.d(logTag, "checkEffectiveCollectDataInterval, last Unplugged Time("
                        + TimeFormat.formatDate(lastUnplugged)
                        + "), the current time("
                        + TimeFormat.formatDate(System.currentTimeMillis())
                        + "),  sinsceLast interval time ("
                        + TimeFormat.formatDuration(sinsceLast)
                        + ")  dataCollectionInterval("
                        + TimeFormat.formatDuration(dataColInterval) + ")");
            }

            // With interval 4 h and a 5.5 h gap: 5.5 ≥ 4 and 4 h is below the 6 h max, so
            // increaseInterval stores 5 h before returning true.
            if (sinsceLast >= dataColInterval) {

                if (dataColInterval < preferences.getMaxInterval()) {
                    increaseInterval(sinsceLast);
                }

                result = true;
            } else {
                result = false;
            }


        }

        return result;
    }

    /**
     * Sets the interval from the largest recorded gap: clamped to max or min, otherwise rounded
     * down to a multiple of max/6. With defaults (6 h max, 2 h min, 1 h step) a largest gap of 3.5
     * h gives 3 h; no usable gaps gives the min.
     */
    private void decreaseInterval() {

        long maxInterval = preferences.getMaxInterval();
        long minInterval = preferences.getMinInterval();


        List<Long> plugeIntervals = getPluggedIntervals();
        if (plugeIntervals != null && plugeIntervals.size() > 0) {
            long maxPlugIntevra = 0;
            for (Long l : plugeIntervals) {
                if (MpaLog.LogFlags.enableDebug) {
                    Log.d(logTag, "Latest Interval is: " + TimeFormat.formatDuration(l));
                }
                if (l > maxPlugIntevra) {
                    maxPlugIntevra = l;
                }
            }

            if (MpaLog.LogFlags.enableDebug) {
                Log.d(logTag, "Latest the max Interval is: " + TimeFormat.formatDuration(maxPlugIntevra));
            }


            if (maxPlugIntevra >= maxInterval) {
                preferences.setDataCollectionInterval(maxInterval);
            } else if (maxPlugIntevra <= minInterval) {
                preferences.setDataCollectionInterval(minInterval);
            } else {
                long tmp = maxInterval / 6;
                long k = maxPlugIntevra / tmp;

                preferences.setDataCollectionInterval(k * tmp);
            }


        } else {
            preferences.setDataCollectionInterval(minInterval);
        }

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Decrease Collect Data Interval is: "
                    + TimeFormat.formatDuration(preferences.getDataCollectionInterval()));
        }

    }


    /**
     * Returns true exactly when MpaInfoStore.readInfo gives a non-null record.
     */
    private boolean isOtherMpaAbsent() {

        CollectRecord foundPrime = MpaInfoStore.readInfo(context);
        boolean isMpaAbsence = false;
        if (foundPrime != null) {
            isMpaAbsence = true;
        }

        return isMpaAbsence;
    }

    /**
     * Schedule the data collection alarm at the given wall-clock time.
     *
     * @param interval trigger time in milliseconds since the epoch
     */
    public void scheduleNextCollection(long interval) {

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "set next data collection, to be " + interval + "("
                    + TimeFormat.formatDate(interval) + ")");
        }

        // Request code 0 and the same action make this PendingIntent match the one cancelAlarm
        // builds, and FLAG_UPDATE_CURRENT reuses it, so set() replaces an earlier pending alarm
        // rather than adding another.
        Intent intent = new Intent(context, MpaBroadcastReceiver.class);
        intent.setAction("com.pelsavio.mpa.ALARM_DATA_COLLECT");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm fires once, and on newer
        // Android versions set() may deliver it late.
        alarManager.set(AlarmManager.RTC_WAKEUP, interval, pendingIntent);
    }

    private void cancelAlarm() {
        Intent intent = new Intent(context, MpaBroadcastReceiver.class);
        intent.setAction("com.pelsavio.mpa.ALARM_DATA_COLLECT");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels only an alarm with a matching PendingIntent: same receiver, action and request
        // code as scheduleNextCollection.
        alarManager.cancel(pendingIntent);
    }

    private void clearData() {
        // Removes every preference, then deletes the file at the last proto path if a path is
        // given and the file exists; the delete result is not checked.
        preferences.clearAll();

        String lastProto = FilePaths.getLastProtoPath(context);
        if (!TextUtils.isEmpty(lastProto)) {
            File f = new File(lastProto);
            if (f.exists()) {
                f.delete();
            }

        }

    }


    /**
     * Maps the gap to a step: at least max gives max, otherwise at least 5/6, 4/6 or 3/6 of max
     * gives that step, else min. With defaults a 4.5 h gap gives 4 h and a 2.5 h gap gives 2 h.
     */
    private void increaseInterval(long sinceLastInterval) {

        long maxInterval = preferences.getMaxInterval();
        long minInterval = preferences.getMinInterval();

        long tmp = maxInterval / 6;

        if (sinceLastInterval >= maxInterval) {

            preferences.setDataCollectionInterval(maxInterval);

        } else if (sinceLastInterval >= tmp * 5) {
            preferences.setDataCollectionInterval(tmp * 5);
        } else if (sinceLastInterval >= tmp * 4) {
            preferences.setDataCollectionInterval(tmp * 4);
        } else if (sinceLastInterval >= tmp * 3) {
            preferences.setDataCollectionInterval(tmp * 3);
        } else {
            preferences.setDataCollectionInterval(minInterval);
        }

        if (MpaLog.LogFlags.enableDebug) {
            Log.d(logTag, "Increase Collect Data Interval is: "
                    + TimeFormat.formatDuration(preferences.getDataCollectionInterval()));
        }
    }

    /**
     * Record the last interval from plug, keeping at most the latest three
     *
     * @param latestInterval
     */
    private void recordInterval(long latestInterval) {
        // Once three or more entries are stored, the oldest is dropped before appending, e.g.
        // a:b:c plus d becomes b:c:d.
        String lastest = preferences.getLatestPlugInterval();
        if (TextUtils.isEmpty(lastest)) {
            preferences.setLatestPlugInterval(String.valueOf(latestInterval));
        } else {

            String[] splits = lastest.split(":");
            if (splits != null && splits.length >= 3) {
                StringBuilder tmp = new StringBuilder(lastest.substring(lastest.indexOf(":") + 1));
                tmp.append(":").append(latestInterval);
                preferences.setLatestPlugInterval(tmp.toString());

            } else {
                lastest += ":" + latestInterval;
                preferences.setLatestPlugInterval(lastest);
            }
        }
    }

    /**
     * Returns null, not an empty list, when nothing is recorded or any entry fails to parse;
     * decreaseInterval then falls back to the min interval.
     */
    private List<Long> getPluggedIntervals() {
        String latestPlugInterval = preferences.getLatestPlugInterval();
        List<Long> intervals = null;

        if (!TextUtils.isEmpty(latestPlugInterval)) {
            try {
                String[] intervalArray = latestPlugInterval.split(":");
                if (intervalArray != null && intervalArray.length > 0) {

                    List<Long> parsed = new ArrayList<Long>();

                    for (String in : intervalArray) {
                        // Long.valueOf throws NumberFormatException on a bad entry, caught below,
                        // so the whole list is discarded.
                        parsed.add(Long.valueOf(in));
                    }
                    intervals = parsed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return intervals;
    }

}
