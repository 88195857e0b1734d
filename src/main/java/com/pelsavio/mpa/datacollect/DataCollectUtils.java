package com.pelsavio.mpa.datacollect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import com.pelsavio.mpa.datacollect.battery.BatteryStats;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device readings for the data collection: memory, serial, the sticky battery broadcast, and the
 * charge and discharge windows of the hidden battery statistics (null when those are not readable).
 */
class DataCollectUtils {

    /** A pair of times in milliseconds. */
    static class TimeWindow {
        long first;
        long second;

        TimeWindow(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    /** The collection file lives on external storage. */
    static boolean canCollect() {
        return StorageUtil.isSdCardAvailable();
    }

    /** MemTotal of /proc/meminfo in bytes, 0 when unreadable. */
    static long getTotalMemory(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    static String getDeviceSerial() {
        return Build.UNKNOWN.equals(Build.SERIAL) ? null : Build.SERIAL;
    }

    private static Intent batteryIntent(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Tenths of a degree Celsius, 0 when unknown. */
    static int getBatteryTemperature(Context context) {
        Intent intent = batteryIntent(context);
        return intent == null ? 0 : intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /** 1 when plugged into USB, else 0. */
    static int getUsbState(Context context) {
        Intent intent = batteryIntent(context);
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0;
    }

    /** BatteryManager.BATTERY_STATUS_*, BATTERY_STATUS_UNKNOWN when unknown. */
    static int getBatteryStatus(Context context) {
        Intent intent = batteryIntent(context);
        return intent == null ? BatteryManager.BATTERY_STATUS_UNKNOWN
                : intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    /** Estimated charge time left and time since boot on battery statistics, or null. */
    static TimeWindow getChargeWindow() {
        return window("computeChargeTimeRemaining");
    }

    /** Estimated battery time left and time since boot on battery statistics, or null. */
    static TimeWindow getDischargeWindow() {
        return window("computeBatteryTimeRemaining");
    }

    private static TimeWindow window(String remainingMethod) {
        BatteryStats stats = new BatteryStats();
        if (!stats.isAvailable()) {
            return null;
        }
        long nowUs = SystemClock.elapsedRealtime() * 1000;
        return new TimeWindow(stats.computeTime(remainingMethod, nowUs) / 1000, stats.getBatteryRealtime() / 1000);
    }
}
