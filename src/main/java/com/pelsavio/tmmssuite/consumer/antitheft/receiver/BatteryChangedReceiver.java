/*
 * Watches battery-change broadcasts for two purposes. When a pattern-update scan was deferred, it
 * starts a malware scan once the device is plugged in, above 50 percent and not in a call. When
 * anti-theft is ready and the device runs on battery, it uploads the location at exactly 20, 10 or
 * 5 percent, at most once per ten minutes for each level. The throttle state sits in a static map,
 * so it outlives the individual receiver instances.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.AntiTheftLocationUploader;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.HashMap;

public class BatteryChangedReceiver extends BroadcastReceiver {
    /**
     * 600,000 ms; canSend compares the time since the last upload at a level against this value.
     */
    private final long throttleIntervalMillis = 10 * 60 * 1000;//10 minutes

    enum BatteryLevel {
        FIVE_PERCENT, TEN_PERCENT, TWENTY_PERCENT
    }

    /**
     * Filled once by initThresholds on the first broadcast that finds anti-theft ready; maps each
     * level to its trigger code and last upload time.
     */
    private static HashMap<BatteryLevel, ThrottleEntry> lastSentMap
            = new HashMap<BatteryChangedReceiver.BatteryLevel, BatteryChangedReceiver.ThrottleEntry>();
    private static boolean initialized = false;


    class ThrottleEntry {

        public ThrottleEntry(String percentCode, long timestamp) {
            this.percentCode = percentCode;
            this.timestamp = timestamp;
        }

        public String percentCode = null;
        public long timestamp = 0;
    }

    ;

    /**
     * Converts level and scale to a percentage, then divides by ten until the result is at most
     * 100. A zero scale treats the level itself as the percent: level 850 with scale 0 gives 850,
     * then 85. Level 45 with scale 100 gives 45.
     */
    private int calculatePercent(int level, int scale) {

        int ret = 0;
        // SCH-i909 before release 2.2.2 is scaled by 10 instead of 100
        if (scale != 0) {
            if ((Build.DEVICE.equalsIgnoreCase("SCH-i909"))
                    && (Build.VERSION.SDK_INT <= 8)
                    && (!Build.VERSION.RELEASE.equals("2.2.2"))) {
                ret = (int) ((level * 10.0f) / scale);
            } else {
                ret = (int) ((level * 100.0f) / scale);
            }
        } else {
            ret = (int) ((level * 100.0f) / 100.0f);
        }

        while (ret > 100) {
            ret = ret / 10;
        }

        return ret;
    }

    private void initThresholds() {
        // A zero timestamp lets the first upload at each level pass the throttle, since now minus
        // zero is far more than ten minutes.
        lastSentMap.put(BatteryLevel.FIVE_PERCENT, new BatteryChangedReceiver.ThrottleEntry("ED006", 0));
        lastSentMap.put(BatteryLevel.TEN_PERCENT, new BatteryChangedReceiver.ThrottleEntry("ED007", 0));
        lastSentMap.put(BatteryLevel.TWENTY_PERCENT, new BatteryChangedReceiver.ThrottleEntry("ED008", 0));
    }

    /**
     * A missing entry gives a delta of zero, which fails both tests, so nothing is sent before
     * initThresholds runs. A negative delta, from the clock moving backwards, allows sending.
     * Example: last upload at 1,000,000 ms and now 1,500,000 gives a delta of 500,000, which is
     * below 600,000, so the upload is blocked.
     */
    private boolean canSend(BatteryLevel bl, long now) {
        ThrottleEntry entry = lastSentMap.get(bl);
        long delta = entry != null ? (now - entry.timestamp) : 0;
        return (delta < 0 || delta >= throttleIntervalMillis);
    }

    /**
     * Replaces the entry instead of changing it, keeping the code and updating only the time;
     * levels without an entry are not added.
     */
    private void recordSent(BatteryLevel bl, long now) {
        ThrottleEntry oldEntry = lastSentMap.get(bl);

        if (oldEntry != null) {
            ThrottleEntry newEntry = new BatteryChangedReceiver.ThrottleEntry(oldEntry.percentCode, now);
            lastSentMap.put(bl, newEntry);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != context && null != intent && intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                Logger.verbose("BatteryChangedReceiver got an ACTION_BATTERY_CHANGED");
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int percent = calculatePercent(level, scale);


                Logger.info("BatteryChangedReceiver, plugged: " + plugged + ", percent: " + percent);
                // This scan check runs before the anti-theft check, so it happens even when
                // anti-theft is not ready.
                if (AppPrefs.isDelayScanForPatternUpdate()
                        && !ActivityUtil.isInCall(context)
                        && plugged > 0 && percent > 50) {

                    ScanAgent scanAgent = ScanAgent.createInstance(65535);
                    if (scanAgent != null && !scanAgent.isRunning()) {
                        MalwareScanDatabase mdb = MalwareScanDatabase.getInstance(context.getApplicationContext());
                        mdb.load();
                        scanAgent.setAutoStart(true);
                        scanAgent.startScan();
                    }
                }

                if (!LostDeviceUtils.isAntitheftReady()) {
                    return;
                }
                if (!initialized) {
                    initialized = true;
                    initThresholds();
                }

                // Any non-zero plugged value means a charger is attached, and no low-battery
                // upload is sent.
                if (plugged != 0) {
                    Logger.debug("device is being charged, return");
                    return;
                }

                BatteryLevel bl = null;

                // Only exact matches count: a reading that jumps from 21 to 19 percent sends
                // nothing for 20.
                if (percent == 20) {
                    bl = BatteryLevel.TWENTY_PERCENT;
                } else if (percent == 10) {
                    bl = BatteryLevel.TEN_PERCENT;
                } else if (percent == 5) {
                    bl = BatteryLevel.FIVE_PERCENT;
                } else {
                    return;
                }

                long now = System.currentTimeMillis();
                if (canSend(bl, now)) {

                    Logger.debug("device battery percent: " + percent);
                    // The send is recorded before the upload is called, so the ten-minute wait
                    // starts whatever the upload does.
                    recordSent(bl, now);
                    if (lastSentMap.get(bl) != null) {
                        AntiTheftLocationUploader.uploadLocationByTrigger(context, lastSentMap.get(bl).percentCode);
                    }
                }
            }
        }
    }
}
