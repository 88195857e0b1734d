package com.pelsavio.mpa.datacollect.battery;

import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the platform's hidden battery statistics by reflection: the "batterystats" service's
 * getStatistics() parcel, unmarshalled into com.android.internal.os.BatteryStatsImpl. Reading it
 * needs BATTERY_STATS, which a third-party app does not get since API 19: then {@link #stats} stays
 * null and every reading is 0 or empty. Each reading calls the platform method of the same name
 * (the Wi-Fi lock times with the current time in microseconds, as the platform takes them); a
 * reading the running platform lacks is 0 as well.
 */
public class BatteryStats {
    /** The platform's BatteryStatsImpl, or null when it could not be read. */
    Object stats;

    public BatteryStats() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, "batterystats");
            Object service = Class.forName("com.android.internal.app.IBatteryStats$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            byte[] data = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Class<?> impl = Class.forName("com.android.internal.os.BatteryStatsImpl");
            Object creator = impl.getField("CREATOR").get(null);
            stats = creator.getClass().getMethod("createFromParcel", Parcel.class).invoke(creator, parcel);
            parcel.recycle();
        } catch (Throwable e) {
            stats = null;
        }
    }

    /** Calls the hidden method of that name and argument count; null when it fails. */
    static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (Throwable e) {
                    return null;
                }
            }
        }
        return null;
    }

    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public SparseArray<Uid> getUidStats() {
        SparseArray<Uid> result = new SparseArray<Uid>();
        Object uids = call(stats, "getUidStats");
        if (uids instanceof SparseArray) {
            SparseArray<?> array = (SparseArray<?>) uids;
            for (int i = 0; i < array.size(); i++) {
                result.put(array.keyAt(i), new Uid(array.valueAt(i)));
            }
        }
        return result;
    }

    public long getScreenOnTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getScreenOnTime", elapsedRealtimeUs, which)); }
    public long getScreenBrightnessTime(int bin, long elapsedRealtimeUs, int which) { return number(call(stats, "getScreenBrightnessTime", bin, elapsedRealtimeUs, which)); }
    public long getPhoneOnTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getPhoneOnTime", elapsedRealtimeUs, which)); }
    public long getPhoneSignalStrengthTime(int bin, long elapsedRealtimeUs, int which) { return number(call(stats, "getPhoneSignalStrengthTime", bin, elapsedRealtimeUs, which)); }
    public long getPhoneSignalScanningTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getPhoneSignalScanningTime", elapsedRealtimeUs, which)); }
    public long getWifiOnTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getWifiOnTime", elapsedRealtimeUs, which)); }
    public long getGlobalWifiRunningTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getGlobalWifiRunningTime", elapsedRealtimeUs, which)); }
    public long getBluetoothOnTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getBluetoothOnTime", elapsedRealtimeUs, which)); }
    public long getBluetoothAtCommandTime() { return number(call(stats, "getBluetoothAtCommandTime")); }
    public long getDeviceIdleTime(long elapsedRealtimeUs, int which) { return number(call(stats, "getDeviceIdleTime", elapsedRealtimeUs, which)); }
    public long getMobileRxBytes(int which) { return number(call(stats, "getMobileRxBytes", which)); }
    public long getMobileTxBytes(int which) { return number(call(stats, "getMobileTxBytes", which)); }
    public long getTotalRxBytes(int which) { return number(call(stats, "getTotalRxBytes", which)); }
    public long getTotalTxBytes(int which) { return number(call(stats, "getTotalTxBytes", which)); }
    public long getUptimeSinceUnplugged(long elapsedRealtimeUs, int which) { return number(call(stats, "getUptimeSinceUnplugged", elapsedRealtimeUs, which)); }
    public long getBatteryUptime(long uptimeUs, int which) { return number(call(stats, "getBatteryUptime", uptimeUs, which)); }
    public long getBatteryRealtime() { return number(call(stats, "getBatteryRealtime", SystemClock.elapsedRealtime() * 1000)); }
    public boolean isAvailable() { return stats != null; }
    /** computeChargeTimeRemaining or computeBatteryTimeRemaining, in microseconds; negative when unknown. */
    public long computeTime(String name, long elapsedRealtimeUs) { return number(call(stats, name, elapsedRealtimeUs)); }

    /** One app's statistics. */
    public static class Uid {
        private final Object uid;

        Uid(Object uid) {
            this.uid = uid;
        }

        public int getUid() { return (int) number(call(uid, "getUid")); }
        public long getFullWifiLockTime(int which) { return number(call(uid, "getFullWifiLockTime", SystemClock.elapsedRealtime() * 1000, which)) / 1000; }
        public long getWifiRunningTime(long elapsedRealtimeUs, int which) { return number(call(uid, "getWifiRunningTime", elapsedRealtimeUs, which)); }

        public long getPartialWifiLockTime(int which) { return number(call(uid, "getPartialWifiLockTime", SystemClock.elapsedRealtime() * 1000, which)) / 1000; }

        public Map<String, Process> getProcessStats() {
            Map<String, Process> result = new HashMap<String, Process>();
            for (Map.Entry<?, ?> e : entries(call(uid, "getProcessStats"))) {
                result.put(String.valueOf(e.getKey()), new Process(e.getValue()));
            }
            return result;
        }

        public Map<String, Wakelock> getWakelockStats() {
            Map<String, Wakelock> result = new HashMap<String, Wakelock>();
            for (Map.Entry<?, ?> e : entries(call(uid, "getWakelockStats"))) {
                result.put(String.valueOf(e.getKey()), new Wakelock(e.getValue()));
            }
            return result;
        }

        public Map<Integer, Sensor2> getSensorStats() {
            Map<Integer, Sensor2> result = new HashMap<Integer, Sensor2>();
            Object sensors = call(uid, "getSensorStats");
            if (sensors instanceof SparseArray) {
                SparseArray<?> array = (SparseArray<?>) sensors;
                for (int i = 0; i < array.size(); i++) {
                    result.put(array.keyAt(i), new Sensor2(array.valueAt(i)));
                }
            } else {
                for (Map.Entry<?, ?> e : entries(sensors)) {
                    result.put((Integer) e.getKey(), new Sensor2(e.getValue()));
                }
            }
            return result;
        }

        private static Iterable<? extends Map.Entry<?, ?>> entries(Object map) {
            if (map instanceof Map) {
                return ((Map<?, ?>) map).entrySet();
            }
            Map<Object, Object> result = new HashMap<Object, Object>();
            Object keys = call(map, "keySet");
            if (keys instanceof Iterable) {
                for (Object key : (Iterable<?>) keys) {
                    result.put(key, call(map, "get", key));
                }
            }
            return result.entrySet();
        }

        /** One process of the app; times in milliseconds. */
        public static class Process {
            private final Object process;

            Process(Object process) {
                this.process = process;
            }

            public long getUserTime(int which) { return number(call(process, "getUserTime", which)); }
            public long getSystemTime(int which) { return number(call(process, "getSystemTime", which)); }
            public long getForegroundTime(int which) { return number(call(process, "getForegroundTime", which)); }
            public long getStarts(int which) { return number(call(process, "getStarts", which)); }
            public long getCpuClusterTime(int cluster, int which) { return number(call(process, "getCpuClusterTime", cluster, which)); }
        }

        /** One wake lock the app held. */
        public static class Wakelock {
            private final Object wakelock;

            Wakelock(Object wakelock) {
                this.wakelock = wakelock;
            }

            public Timer2 getWakeTime(int type) {
                Object timer = call(wakelock, "getWakeTime", type);
                return timer == null ? null : new Timer2(timer);
            }
        }

        /** One sensor the app used. */
        public static class Sensor2 {
            private final Object sensor;

            Sensor2(Object sensor) {
                this.sensor = sensor;
            }

            public int getHandle() { return (int) number(call(sensor, "getHandle")); }

            public Timer2 getSensorTime() {
                Object timer = call(sensor, "getSensorTime");
                return timer == null ? null : new Timer2(timer);
            }
        }
    }

    /** A platform timer; totals in microseconds. */
    public static class Timer2 {
        private final Object timer;

        Timer2(Object timer) {
            this.timer = timer;
        }

        public long getTotalTime(long elapsedRealtimeUs, int which) { return number(call(timer, "getTotalTimeLocked", elapsedRealtimeUs, which)); }
    }
}
