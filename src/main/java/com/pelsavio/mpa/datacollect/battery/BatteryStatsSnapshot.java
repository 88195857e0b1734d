package com.pelsavio.mpa.datacollect.battery;

import android.content.Context;

/**
 * The device's power profile (com.android.internal.os.PowerProfile, read by reflection): the
 * average current in mA of each component and state, by the platform's keys ("screen.on",
 * "cpu.active" ...). A key or value the platform does not give reads 0.
 */
public class BatteryStatsSnapshot {
    private Object profile;

    public BatteryStatsSnapshot(Context context) {
        try {
            profile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            profile = null;
        }
    }

    private static double value(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public double getAveragePower(String type) {
        return value(BatteryStats.call(profile, "getAveragePower", type));
    }

    public double getAveragePower(String type, int level) {
        return value(BatteryStats.call(profile, "getAveragePower", type, level));
    }

    public int getNumCpuClusters() {
        return (int) value(BatteryStats.call(profile, "getNumCpuClusters"));
    }

    /** Number of CPU speed steps of the first cluster, whose "cpu.speeds" and "cpu.active" are read by index. */
    public int getCpuCount() {
        return (int) value(BatteryStats.call(profile, "getNumSpeedStepsInCpuCluster", 0));
    }

    public double getValue(String type) {
        return getAveragePower(type);
    }

    public double getValue(String type, int level) {
        return getAveragePower(type, level);
    }
}
