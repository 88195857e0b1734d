/*
 * Estimates how much battery each app and each hardware component has used, combining a
 * BatteryStats reading with per-component average-power figures from the profile.
 * computePowerStats resets the totals, takes a fresh BatteryStats and optionally records process
 * memory. It then runs computeAppPowers before updateTimes, which adds the voice, screen, Wi-Fi,
 * Bluetooth and cell/idle entries. That order matters because the Wi-Fi and Bluetooth entries fold
 * in the uid power and app Wi-Fi time gathered in the app pass. Every entry is a
 * BatterySipperExtend whose power is summed into totalPower, and the entries are sorted and given
 * their share of that total. All results live in instance fields read by unsynchronized getters.
 */
package com.pelsavio.mpa.datacollect.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.datacollect.battery.DrainTypes.DrainType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to calculate power usages.
 */
public class BatteryUsageCalculator {
    static private final String TAG = MpaLog.tagFor(BatteryUsageCalculator.class);
    /**
     * Uid whose apps' power is pooled into the Bluetooth entry; it is static, so the constructor's
     * change on older platforms applies to every instance.
     */
    static private int bluetoothUid = 1002;
    private Context context;
    private BatteryStats batteryStats;
    /**
     * Source of the average-power rates keyed by names such as "screen.on" or "cpu.active"; built
     * once per calculator and never reset between runs.
     */
    private BatteryStatsSnapshot powerProfile;
    private SensorManager sensorManager;
    /**
     * Every entry that is ranked and shares totalPower: the component entries from addSipper and
     * every app uid except the Wi-Fi and Bluetooth uids.
     */
    private final List<BatterySipperExtend> appSippers = new ArrayList<BatterySipperExtend>();
    /**
     * Filled after sorting with non-system APP entries taken from appSippers, so it keeps their
     * sorted order.
     */
    private final List<BatterySipperExtend> userAppSippers = new ArrayList<BatterySipperExtend>();
    /**
     * Entries for the Wi-Fi uid; their times are merged into the Wi-Fi entry and their power
     * reaches totalPower only through wifiUidPower.
     */
    private final List<BatterySipperExtend> wifiSippers = new ArrayList<BatterySipperExtend>();
    /**
     * Entries for bluetoothUid, handled the same way through bluetoothUidPower and the Bluetooth
     * entry.
     */
    private final List<BatterySipperExtend> bluetoothSippers = new ArrayList<BatterySipperExtend>();
    /**
     * Largest power of any single entry; the 1.0 start is replaced by 0 at the start of each
     * computePowerStats run.
     */
    private double maxSipperPower = 1.0;
    private double totalPower;
    /**
     * Power of the Wi-Fi uid, kept out of totalPower in the app pass and added back as part of the
     * Wi-Fi entry's power.
     */
    private double wifiUidPower;
    private double bluetoothUidPower;
    /**
     * Wi-Fi entry power including the uid share, as returned by getWifiPower.
     */
    private double wifiPower;
    private double bluetoothPower;
    /**
     * Process name to memory use, rebuilt by collectProcessMemory and passed to each new entry;
     * null until that method has run.
     */
    private HashMap<String, BatterySipperExtend.MemoryUsage> memoryUsageMap;

    /**
     * Sum of CPU ms of every uid, Wi-Fi and Bluetooth included, used as the divisor for each
     * entry's setPower value.
     */
    private long totalTime;
    /**
     * Period selector passed to every BatteryStats query.
     */
    private int statsType = 3;
    private long batteryUptime;
    private long batteryRealtime;
    /**
     * Microseconds since unplugged, read at the start of each run and used as the "now" value for
     * wake lock, Wi-Fi run and sensor timers.
     */
    private long uptimeSinceUnplugged = 0;
    private long screenOnUptime;
    private long screenOnRealtime;
    private long mobileRadioTime;
    private long phoneOnTime;
    private long deviceIdleTime;
    private long bluetoothTime;
    private long bluetoothIdleTime;
    private long radioScanTime;
    private long wifiFullTime;
    private long wifiRunningTime;
    /**
     * One value per screen brightness bin, five appended per run, in ms scaled by 1000.
     */
    private ArrayList<Long> screenBinTimes = new ArrayList<Long>();
    /**
     * One value per signal-strength bin, five appended per run, in ms scaled by 1000.
     */
    private ArrayList<Long> radioBinTimes = new ArrayList<Long>();
    /**
     * Wi-Fi running ms summed over uids; computeWifiPower subtracts it from the global running
     * time so app-held time is not charged twice.
     */
    private long appWifiTime;
    private long voiceCallTime;
    private long totalGpsTime;
    /**
     * Entries found during the sorted pass and kept for the getters; screenSipper feeds
     * getScreenCpuPower.
     */
    private BatterySipperExtend wifiSipper;
    private BatterySipperExtend bluetoothSipper;
    private BatterySipperExtend screenSipper;

    private boolean memoryEnabled = true;

    /**
     * Builds the power profile and sensor manager once; below Jelly Bean MR2 it also switches the
     * static Bluetooth uid to 2000 for all instances.
     */
    public BatteryUsageCalculator(Context context) {
        this.context = context;
        powerProfile = new BatteryStatsSnapshot(this.context);
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            bluetoothUid = 2000;
    }

    /**
     * Creates a component entry with no uid, counts its power in totalPower and maxSipperPower,
     * and appends it to appSippers; the entry is returned so callers can add detail.
     */
    private BatterySipperExtend addSipper(String defaultPackageName, DrainType drainType, long time, double power) {
        if (power > maxSipperPower) {
            maxSipperPower = power;
        }
        totalPower += power;
        BatterySipperExtend sipper = new BatterySipperExtend(context, defaultPackageName, drainType, null, power, memoryUsageMap);
        sipper.setUsageTime(time);
        appSippers.add(sipper);
        return sipper;
    }

    /**
     * Charges call time at the "radio.active" rate per second: the µs phone time is cut to ms and
     * power is ms × rate / 1000, so 60000 ms at a rate of 100 gives 6000.
     */
    private void addVoiceCallPower(long uSecNow) {
        long phoneOnTimeMs = batteryStats.getPhoneOnTime(uSecNow, statsType) / 1000;
        voiceCallTime = phoneOnTimeMs * 1000;
        double phoneOnPower = powerProfile.getAveragePower("radio.active")
                * phoneOnTimeMs / 1000;
        addSipper("Voice calls", DrainType.PHONE,
                phoneOnTimeMs, phoneOnPower);
    }

    /**
     * Adds each source entry's CPU, GPS, Wi-Fi, foreground, wake lock and both Wi-Fi lock times
     * into target; power and starts are not merged.
     */
    private void mergeSipperTotals(BatterySipperExtend target, List<BatterySipperExtend> srcSippers, String tag) {
        for (int i = 0; i < srcSippers.size(); i++) {
            BatterySipperExtend sipper = srcSippers.get(i);
            if (MpaLog.LogFlags.enableDebug)
                Log.d(TAG, " adding sipper " + sipper + ": cpu=" + sipper.cpuTime);
            target.cpuTime += sipper.cpuTime;
            target.gpsTime += sipper.gpsTime;
            target.wifiTime += sipper.wifiTime;
            target.cpuFgTime += sipper.cpuFgTime;
            target.wakeLockTime += sipper.wakeLockTime;
            target.fullWifiLockTime += sipper.fullWifiLockTime;
            target.partialWifiLockTime += sipper.partialWifiLockTime;
        }
    }

    /**
     * Screen power is on-time × "screen.on" plus, for each of five brightness bins, bin time ×
     * "screen.full" × (i + 0.5) / 5, so bin 2 is charged at half the full rate; the ms-based sum
     * is then divided by 1000.
     */
    private void computeScreenPower(long uSecNow) {
        long screenOnTimeMs = batteryStats.getScreenOnTime(uSecNow, statsType) / 1000;
        double power = (screenOnTimeMs) * powerProfile.getAveragePower("screen.on");
        double screenFullPower =
                powerProfile.getAveragePower("screen.full");
        for (int i = 0; i < 5; i++) {
            double screenBinPower = screenFullPower * (i + 0.5f)
                    / 5;
            long brightnessTime = batteryStats.getScreenBrightnessTime(i, uSecNow, statsType) / 1000;
            power += screenBinPower * brightnessTime;
            screenBinTimes.add(brightnessTime * 1000);
            if (MpaLog.LogFlags.enableDebug)
                Log.d(TAG, "Screen bin power = " + (int) screenBinPower + ", time = " + brightnessTime);
        }
        power /= 1000; // To seconds
        addSipper("Screen", DrainType.SCREEN,
                screenOnTimeMs, power);
    }

    /**
     * Walks every uid and sums its CPU, wake lock, Wi-Fi and sensor power, adding an entry when
     * filterNotRunning is true, the power is non-zero or the uid is 0. Power of the Wi-Fi and
     * Bluetooth uids goes to their own totals and all other uids feed totalPower. Wake time no app
     * held is then charged to the uid 0 entry.
     */
    private void computeAppPowers(boolean filterNotRunning) {
        long appWakelockTime = 0;

        BatterySipperExtend osApp = null;
        // CPU active rate per cluster, looked up once and reused for every process of every uid.
        final int numClusters = powerProfile.getNumCpuClusters();
        double[] clusterPowers = new double[numClusters];
        for (int i = 0; i < numClusters; i++) {
            clusterPowers[i] = powerProfile.getAveragePower("cpu.active", i);
        }
        // Per-unit cost applied to each uid's Wi-Fi lock times further down.
        final double radioPowerPerMs = computeRadioDrainRatio();
        SparseArray<BatteryStats.Uid> uidStats = batteryStats.getUidStats();
        final int NU = uidStats.size();
        for (int iu = 0; iu < NU; iu++) {
            BatteryStats.Uid u = uidStats.valueAt(iu);
            double power = 0;
            Map<String, BatteryStats.Uid.Process> processStats = u.getProcessStats();

            long cpuTimeMs = 0;
            long cpuFgTimeMs = 0;
            long gpsTime = 0;
            long sensorAccelTime = 0;
            long sensorMagTime = 0;
            long sensorOrientTime = 0;
            long sensorGyroTime = 0;
            long sensorLightTime = 0;
            long sensorPressureTime = 0;
            long sensorTempTime = 0;
            long sensorProximityTime = 0;
            long sensorGravityTime = 0;
            long sensorLinearAccelTime = 0;
            long sensorRotVecTime = 0;
            long sensorHumidityTime = 0;
            long sensorAmbientTempTime = 0;
            long sensorMagUncalTime = 0;
            long sensorGameRotVecTime = 0;
            long sensorGyroUncalTime = 0;
            long sensorSigMotionTime = 0;
            int wakeupCount = 0;

            String maxPackageName = null;

            double maxCpuPower = 0;

            long[] eachCpuTime = null;
            // Cluster times per process name, copied into the entry's usageHistory.
            HashMap<String, List<Long>> processUsageTime = new HashMap<String, List<Long>>();
            if (processStats.size() > 0) {

                // Process CPU time
                for (Map.Entry<String, ? extends BatteryStats.Uid.Process> ent : processStats
                        .entrySet()) {
                    BatteryStats.Uid.Process ps = ent.getValue();
                    final long userTimeMs = ps.getUserTime(statsType);
                    final long systemTimeMs = ps.getSystemTime(statsType);
                    // Foreground, user and system times are each multiplied by 10 before being
                    // treated as ms.
                    cpuFgTimeMs += ps.getForegroundTime(statsType) * 10;
                    wakeupCount += ps.getStarts(statsType);

                    // Allocated again for each process, so after the loop it holds only the last
                    // process's cluster times.
                    eachCpuTime = new long[numClusters];
                    List<Long> usageTime = new ArrayList<Long>();
                    int totalCpuClustersTimeMs = 0;
                    for (int k = 0; k < numClusters; ++k) {
                        eachCpuTime[k] = ps.getCpuClusterTime(k, statsType);
                        usageTime.add(eachCpuTime[k]);
                        totalCpuClustersTimeMs += eachCpuTime[k];
                    }
                    processUsageTime.put(ent.getKey(), usageTime);

                    // Calculate + apportion cpu time to apps
                    long myCpuTimeMs = (userTimeMs + systemTimeMs) * 10;

                    double processPower = 0;
                    for (int k = 0; k < numClusters; ++k) {
                        // Process CPU time is split across clusters by each cluster's share of the
                        // process's cluster time, or evenly when that total is 0; cluster times
                        // 300 and 100 with 1000 ms CPU charge 750 ms and 250 ms at their own
                        // cluster rates.
                        double ratio = (totalCpuClustersTimeMs == 0) ? 1.0 / numClusters
                                : (double) eachCpuTime[k] / totalCpuClustersTimeMs;
                        processPower += ratio * myCpuTimeMs * clusterPowers[k];
                    }
                    cpuTimeMs += myCpuTimeMs;
                    power += processPower;
                    // Prefer the most expensive process whose name does not start with "*"
                    if (maxPackageName != null && !maxPackageName.startsWith("*")) {
                        if (maxCpuPower < processPower && !ent.getKey().startsWith("*")) {
                            maxPackageName = ent.getKey();
                            maxCpuPower = processPower;
                        }
                    } else {
                        maxPackageName = ent.getKey();
                        maxCpuPower = processPower;
                    }
                }

                if (MpaLog.LogFlags.enableTrace)
                    Log.v(TAG, "Max drain of " + maxCpuPower + " by " + maxPackageName);
            }

            // CPU time is raised to at least the foreground time.
            if (cpuFgTimeMs > cpuTimeMs)
                cpuTimeMs = cpuFgTimeMs;

            // Converts the ms-based CPU sum to per-second units; the wake lock, Wi-Fi and sensor
            // terms below divide by 1000 themselves.
            power /= 1000; // To seconds

            // Process wake lock usage
            long wakelockTime = 0;
            Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u
                    .getWakelockStats();
            for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry : wakelockStats
                    .entrySet()) {
                BatteryStats.Uid.Wakelock wakelock = wakelockEntry.getValue();
                // Only the timer at index 0 of each wake lock is read, and a wake lock without one
                // is skipped.
                BatteryStats.Timer2 timer = wakelock.getWakeTime(0);
                if (timer != null) {
                    wakelockTime += timer.getTotalTime(uptimeSinceUnplugged, statsType);
                }
            }
            wakelockTime /= 1000; // convert to millis;
            // Summed over all uids so the OS entry can later be charged for wake time no app held.
            appWakelockTime += wakelockTime;

            // Add cost of holding a wake lock
            power += (wakelockTime * powerProfile.getAveragePower("cpu.awake")) / 1000;

            long fullWifiLockOnTime = u.getFullWifiLockTime(statsType);
            long partialWifiLockOnTime = u.getPartialWifiLockTime(statsType);
            // Run time is charged at "wifi.on" per second and added to appWifiTime so
            // computeWifiPower can remove it from the global figure.
            long wifiRunTimeMs = u.getWifiRunningTime(uptimeSinceUnplugged, statsType) / 1000; // Wifi Running
            appWifiTime += wifiRunTimeMs;
            power += (wifiRunTimeMs * powerProfile
                    .getAveragePower("wifi.on")) / 1000;
            // Lock times are multiplied by the blended rate from computeRadioDrainRatio with no
            // further unit conversion.
            power += (fullWifiLockOnTime + partialWifiLockOnTime) * radioPowerPerMs;

            // Process sensor usage
            Map<Integer, ? extends BatteryStats.Uid.Sensor2> sensorStats = u.getSensorStats();
            for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor2> sensorEntry : sensorStats
                    .entrySet()) {
                BatteryStats.Uid.Sensor2 sensor = sensorEntry.getValue();
                // The handle selects the case below; GPS is recorded under the handle -10000.
                int sensorType = sensor.getHandle();
                BatteryStats.Timer2 timer = sensor.getSensorTime();
                if (timer == null)
                    continue;
                long sensorTime = timer.getTotalTime(uptimeSinceUnplugged, statsType) / 1000;
                double multiplier = 0;
                // Known sensor types only record their time; other sensors add their rated power
                switch (sensorType) {
                    // GPS is the only listed case that also sets a rate, "gps.on", so its time is
                    // charged.
                    case -10000: // GPS
                        multiplier = powerProfile.getAveragePower("gps.on");
                        gpsTime = sensorTime;
                        break;
                    case 1:
                        sensorAccelTime = sensorTime;
                        break;
                    case 2:
                        sensorMagTime = sensorTime;
                        break;
                    case 3:
                        sensorOrientTime = sensorTime;
                        break;
                    case 4:
                        sensorGyroTime = sensorTime;
                        break;
                    case 5:
                        sensorLightTime = sensorTime;
                        break;
                    case 6:
                        sensorPressureTime = sensorTime;
                        break;
                    case 7:
                        sensorTempTime = sensorTime;
                        break;
                    case 8:
                        sensorProximityTime = sensorTime;
                        break;
                    case 9:
                        sensorGravityTime = sensorTime;
                        break;
                    case 10:
                        sensorLinearAccelTime = sensorTime;
                        break;
                    case 11:
                        sensorRotVecTime = sensorTime;
                        break;
                    case 12:
                        sensorHumidityTime = sensorTime;
                        break;
                    case 13:
                        sensorAmbientTempTime = sensorTime;
                        break;
                    case 14:
                        sensorMagUncalTime = sensorTime;
                        break;
                    case 15:
                        sensorGameRotVecTime = sensorTime;
                        break;
                    case 16:
                        sensorGyroUncalTime = sensorTime;
                        break;
                    case 17:
                        sensorSigMotionTime = sensorTime;
                        break;
                    default:
                        // Unlisted handles are looked up as sensor types and charged at the
                        // sensor's reported power; if no such sensor exists the rate stays 0.
                        Sensor sensorData =
                                sensorManager.getDefaultSensor(sensorType);
                        if (sensorData != null) {
                            multiplier = sensorData.getPower();
                            if (MpaLog.LogFlags.enableDebug)
                                Log.d(TAG, "Got sensor " + sensorData.getName()
                                        + " with power = " + multiplier);
                        }
                        break;
                }
                // Sensor ms × rate / 1000; for listed cases other than GPS this adds nothing.
                power += (multiplier * sensorTime) / 1000;
            }
            if (MpaLog.LogFlags.enableDebug)
                Log.d(TAG, "UID " + u.getUid() + ": power=" + power);

            // Add the app to the list if it is consuming power
            if (filterNotRunning || power != 0 || u.getUid() == 0) {
                BatterySipperExtend app = new BatterySipperExtend(context, maxPackageName,
                        DrainType.APP, u, power, memoryUsageMap);
                app.cpuTime = cpuTimeMs;
                app.gpsTime = gpsTime;
                app.wifiTime = wifiRunTimeMs;
                app.cpuFgTime = cpuFgTimeMs;
                app.wakeLockTime = wakelockTime;
                app.fullWifiLockTime = fullWifiLockOnTime;
                app.partialWifiLockTime = partialWifiLockOnTime;
                app.starts = wakeupCount;
                // Sensor times are copied into the entry's counters fields under the names shown,
                // so those fields hold sensor ms.
                app.counters.wifiBytes = sensorAccelTime;
                app.counters.jobTime = sensorAmbientTempTime;
                app.counters.audioTime = sensorGravityTime;
                app.counters.alarmCount = sensorGyroTime;
                app.counters.batteryCount = sensorLightTime;
                app.counters.vibrationCount = sensorLinearAccelTime;
                app.counters.mobileBytes = sensorMagTime;
                app.counters.gpsTime = sensorOrientTime;
                app.counters.networkCount = sensorPressureTime;
                app.counters.cameraTime = sensorProximityTime;
                app.counters.wakelockTime = sensorHumidityTime;
                app.counters.bluetoothTime = sensorRotVecTime;
                app.counters.extraC = sensorSigMotionTime;
                app.counters.sensorCount = sensorTempTime;
                app.counters.extraB = sensorGyroUncalTime;
                app.counters.syncTime = sensorMagUncalTime;
                app.counters.extraA = sensorGameRotVecTime;
                app.usageHistory.putAll(processUsageTime);
                // Wi-Fi and Bluetooth uid entries stay out of appSippers and are only merged into
                // their component entries later.
                if (u.getUid() == android.os.Process.WIFI_UID) {
                    wifiSippers.add(app);
                } else if (u.getUid() == bluetoothUid) {
                    bluetoothSippers.add(app);
                } else {
                    appSippers.add(app);
                }

                if (u.getUid() == 0) {
                    osApp = app;
                }
            }
            // Runs for every uid whether or not an entry was made; a uid skipped above has zero
            // power, so it adds nothing.
            if (u.getUid() == android.os.Process.WIFI_UID) {
                wifiUidPower += power;
            } else if (u.getUid() == bluetoothUid) {
                bluetoothUidPower += power;
            } else {
                if (power > maxSipperPower) {
                    maxSipperPower = power;
                }
                totalPower += power;
            }
            totalTime += cpuTimeMs;
            if (MpaLog.LogFlags.enableDebug)
                Log.d(TAG, "Added power = " + power);
        }


        // Charge the wake time not held by any app to the OS
        if (osApp != null) {
            // Unclaimed wake time = battery uptime - app wake lock time - screen-on time.
            // Example: 100000 - 30000 - 20000 = 50000, charged to the OS at cpu.awake.
            long batteryUptime = batteryStats.getBatteryUptime(SystemClock.uptimeMillis() * 1000,
                    statsType) / 1000;
            long remainingWakelockTimeMs = batteryUptime - appWakelockTime
                    - batteryStats.getScreenOnTime(SystemClock.elapsedRealtime() * 1000,
                            statsType) / 1000;
            // A zero or negative remainder, such as when app wake locks and screen time exceed
            // uptime, charges nothing.
            if (remainingWakelockTimeMs > 0) {
                // Add cost of holding a wake lock
                double kernelWakelockPower = (remainingWakelockTimeMs *
                        powerProfile.getAveragePower("cpu.awake")) / 1000;
                // Uid 0 is neither the Wi-Fi nor the Bluetooth uid, so this entry is in appSippers
                // and is sorted with its raised value.
                osApp.wakeLockTime += remainingWakelockTimeMs;
                osApp.percent += kernelWakelockPower;
                if (osApp.percent > maxSipperPower) {
                    maxSipperPower = osApp.percent;
                }
                totalPower += kernelWakelockPower;
            }
        }
    }

    /**
     * Charges only global Wi-Fi running time not claimed by apps, floored at 0, at "wifi.on" per
     * second; 50000 ms global minus 20000 ms app at a rate of 2.0 gives 60. The Wi-Fi uid's power
     * is added on top and its entries' times are merged in.
     */
    private void computeWifiPower(long uSecNow) {
        // Both raw times are kept in µs for the getters; the ms copies are used for power.
        wifiFullTime = batteryStats.getWifiOnTime(uSecNow, statsType);
        long wifiFullTimeMs = wifiFullTime / 1000;
        wifiRunningTime = batteryStats.getGlobalWifiRunningTime(uSecNow, statsType);
        long wifiRunningTimeMs = wifiRunningTime / 1000;

        double wifiPower = 0.0, batchPower = 0.0;
        if (MpaLog.LogFlags.enableDebug)
            Log.d(TAG, "WIFI runningTime=" + wifiRunningTimeMs
                    + " app runningTime=" + appWifiTime);
        wifiRunningTimeMs -= appWifiTime;
        if (wifiRunningTimeMs < 0)
            wifiRunningTimeMs = 0;

        // The wifi-on time is weighted by zero
        batchPower = 0L * wifiFullTimeMs
                * powerProfile.getAveragePower("wifi.on");

        wifiPower = (batchPower + wifiRunningTimeMs
                * powerProfile.getAveragePower("wifi.on")) / 1000;
        if (MpaLog.LogFlags.enableDebug)
            Log.d(TAG, "WIFI power=" + wifiPower + " from procs=" + wifiUidPower);
        BatterySipperExtend sipper =
                addSipper("Wi-Fi", DrainType.WIFI,
                        wifiRunningTimeMs, wifiPower + wifiUidPower);
        mergeSipperTotals(sipper, wifiSippers, "WIFI");
        this.wifiPower = (wifiUidPower + wifiPower);
    }

    /**
     * Combines five signal-strength bins at their "radio.on" rates, scanning time at
     * "radio.scanning" and idle CPU power into one entry.
     */
    private void computeCellStandbyPower(long uSecNow) {
        // Add cell standby power
        double power = 0;
        long signalTimeMs = 0;
        for (int i = 0; i < 5; i++) {
            long strengthTimeMs = batteryStats.getPhoneSignalStrengthTime(i, uSecNow, statsType) / 1000;
            radioBinTimes.add(strengthTimeMs * 1000);
            // The ms-to-seconds step is integer division, so 1999 ms counts as 1 s; scanning time
            // is likewise cut from µs to whole seconds.
            power += strengthTimeMs / 1000
                    * powerProfile.getAveragePower("radio.on", i);
            signalTimeMs += strengthTimeMs;
        }
        radioScanTime = batteryStats.getPhoneSignalScanningTime(uSecNow, statsType);
        power += radioScanTime / 1000 / 1000
                * powerProfile.getAveragePower("radio.scanning");

        // Steal estimated total idle time from cpu
        long idleTimeMillis = (uSecNow - batteryStats.getScreenOnTime(uSecNow,
                statsType)) / 1000;
        double idlePower =
                (idleTimeMillis * powerProfile.getAveragePower("cpu.idle")) / 1000;
        power += idlePower;
        BatterySipperExtend sipper =
                addSipper("Cell standby(Idle)",
                        DrainType.CELL, signalTimeMs + idleTimeMillis, power);
        // No-coverage share is the percent of signal time spent in bin 0, so 5000 ms of 20000
        // gives 25; it is skipped when there is no signal time, avoiding division by zero.
        if (signalTimeMs != 0) {
            sipper.noCoveragePercentage = batteryStats.getPhoneSignalStrengthTime(0, uSecNow, statsType)
                    / 1000 * 100.0 / signalTimeMs;
        }
    }

    /**
     * Bluetooth on-time at "bluetooth.on" plus AT-command time at "bluetooth.at", each divided by
     * 1000, plus the Bluetooth uid's power.
     */
    private void computeBluetoothPower(long uSecNow) {
        bluetoothTime = batteryStats.getBluetoothOnTime(uSecNow, statsType);
        long bluetoothTimeMs = bluetoothTime / 1000;
        double powerInMah = (bluetoothTimeMs * powerProfile.getAveragePower("bluetooth.on")) / 1000;
        bluetoothIdleTime = batteryStats.getBluetoothAtCommandTime();
        powerInMah += (bluetoothIdleTime * powerProfile.getAveragePower("bluetooth.at")) / 1000;
        BatterySipperExtend sipper =
                addSipper("Bluetooth",
                        DrainType.BLUETOOTH, bluetoothTimeMs, powerInMah + bluetoothUidPower);
        mergeSipperTotals(sipper, bluetoothSippers, "Bluetooth");
        bluetoothPower = bluetoothUidPower + powerInMah;
    }

    /**
     * Rebuilds the memory map with one getProcessMemoryInfo call per running process; dirty sizes,
     * reported in kB by the platform, are multiplied by 1024 while pss keeps its reported unit. If
     * getRunningAppProcesses returns null the loop throws and computePowerStats' catch ends the
     * run.
     */
    private void collectProcessMemory() {
        memoryUsageMap = new HashMap<String, BatterySipperExtend.MemoryUsage>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningAppProcessInfos.size(); i++) {
            int pid = runningAppProcessInfos.get(i).pid;
            Debug.MemoryInfo memoryInfo[] = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (memoryInfo != null && memoryInfo.length > 0) {
                BatterySipperExtend.MemoryUsage memoryUsage = new BatterySipperExtend.MemoryUsage();
                memoryUsage.privateDirty = memoryInfo[0].getTotalPrivateDirty() * 1024;
                memoryUsage.sharedDirty = memoryInfo[0].getTotalSharedDirty() * 1024;
                memoryUsage.pss = memoryInfo[0].getTotalPss();
                memoryUsageMap.put(runningAppProcessInfos.get(i).processName, memoryUsage);
            }
        }
    }

    // Average power cost per unit of app data traffic, blending mobile and wifi rates
    private double computeRadioDrainRatio() {
        // Hourly rates divided by 3600 to give per-second rates; Wi-Fi bytes are all bytes minus
        // mobile bytes.
        double radioDrain = powerProfile.getAveragePower("wifi.active") / 3600;
        double radioPower = powerProfile.getAveragePower("radio.active") / 3600;
        long mobileTx = batteryStats.getMobileTxBytes(statsType);
        long mobileData = batteryStats.getMobileRxBytes(statsType) + mobileTx;
        long wifiData = batteryStats.getTotalTxBytes(statsType) + batteryStats.getTotalRxBytes(
                statsType) - mobileData;
        // Also records battery realtime for getBatteryRealtime.
        batteryRealtime = batteryStats.getBatteryRealtime();
        long radioDuration = batteryRealtime / 1000;

        // Bits per second from mobile bytes over the battery realtime in ms, or 200000 when no
        // time or no mobile bytes are recorded. Example: 1000000 bytes over 100000 ms give 80000,
        // i.e. 10000 bytes/s.
        long mobileBps = (radioDuration != 0 && mobileData != 0)
                ? 8L * mobileData * 1000L / radioDuration
                : 200000L;
        // mobileBps / 8 is bytes per second, so 80000 bps gives 10000 and each mobile byte costs
        // the radio's per-second rate over 10000; Wi-Fi bytes use a fixed divisor of 125000
        // instead.
        double mobileCostPerByte = radioPower / (mobileBps / 8L);
        // The result is the byte-weighted average of the two per-byte costs, or 0 when no bytes
        // were recorded.
        return (wifiData + mobileData != 0)
                ? (mobileCostPerByte * mobileData + radioDrain / 125000.0 * wifiData)
                / (mobileData + wifiData)
                : 0.0;
    }

    /**
     * Runs the component passes in order with one shared "now" value, the uptime since unplugged;
     * Wi-Fi and Bluetooth need computeAppPowers to have run first, which computePowerStats
     * ensures.
     */
    private void updateTimes() {
        // The times are in microseconds instead of milliseconds
        final int which = statsType;
        final long uSecUptime = SystemClock.elapsedRealtime() * 1000;
        final long batteryUptime = batteryStats.getUptimeSinceUnplugged(uSecUptime, which);
        if (MpaLog.LogFlags.enableDebug)
            Log.d(TAG, "Uptime since last unplugged = " + (batteryUptime / 1000));
        addVoiceCallPower(batteryUptime);
        computeScreenPower(batteryUptime);
        computeWifiPower(batteryUptime);
        computeBluetoothPower(batteryUptime);
        computeCellStandbyPower(batteryUptime);
    }

    public BatteryStatsSnapshot getPowerProfile() {
        return powerProfile;
    }

    /**
     * Full recompute: totals are zeroed and lists cleared first, so the lists hold only this run's
     * entries. If the stats cannot be read it returns early with everything cleared, and any
     * exception is printed, leaving whatever was filled so far.
     */
    public synchronized void computePowerStats(boolean filterNotRunning) {
        try {
            batteryStats = new BatteryStats();
            maxSipperPower = 0;
            totalPower = 0;
            wifiUidPower = 0;
            bluetoothUidPower = 0;
            totalTime = 0;
            appWifiTime = 0;
            radioScanTime = 0;
            voiceCallTime = 0;
            wifiFullTime = 0;
            wifiRunningTime = 0;
            bluetoothTime = 0;
            bluetoothIdleTime = 0;
            batteryRealtime = 0;
            batteryUptime = 0;
            screenOnRealtime = 0;
            phoneOnTime = 0;
            mobileRadioTime = 0;
            radioBinTimes.clear();
            screenBinTimes.clear();
            appSippers.clear();
            userAppSippers.clear();
            wifiSippers.clear();
            bluetoothSippers.clear();
            // A BatteryStats whose stats are null means nothing could be read; the zeroed values
            // stay.
            if (batteryStats == null || batteryStats.stats == null) {
                return;
            }
            uptimeSinceUnplugged = batteryStats.getUptimeSinceUnplugged(SystemClock.elapsedRealtime() * 1000, statsType);
            if (MpaLog.LogFlags.enableDebug)
                Log.d(TAG, "Uptime since last unplugged = " + (uptimeSinceUnplugged / 1000));
            // Memory must be collected before the app pass, since each entry receives
            // memoryUsageMap when it is created.
            if (memoryEnabled)
                collectProcessMemory();

            // App pass first: it fills wifiUidPower, bluetoothUidPower and appWifiTime, which the
            // component passes in updateTimes use.
            computeAppPowers(filterNotRunning);
            updateTimes();

            // Ordering comes from the entry type's compareTo.
            Collections.sort(appSippers);
            for (BatterySipperExtend sipper : appSippers) {
                // Share of totalPower in percent, or 0 when the total is 0; a value of 25 against
                // a total of 200 gives 12.5.
                sipper.setRealPower((totalPower == 0) ? 0 : sipper.getPercentOfTotal() / totalPower * 100.0);
                // Skipped when totalTime is 0, avoiding division by zero.
                if (totalTime != 0)
                    sipper.setPower(sipper.getAudioTime() * 100.0 / totalTime);
                if (MpaLog.LogFlags.enableTrace)
                    Log.v(TAG, "drainType:" + sipper.getType() + " name:" + sipper.getLabel() +
                            " defaultPackageName:" + sipper.getPackageName() + " power:" + sipper.getPercent() +
                            " percent:" + sipper.getEstimatedPower() + " cpuPercent:" + sipper.getPower() +
                            " gpsTime:" + sipper.gpsTime + " mIsSystem:" + sipper.isSystem() +
                            " mIsRunning:" + sipper.isRunning() + " mUidCache size:" +
                            sipper.uidCache.size() + "starts:" + sipper.starts);
                totalGpsTime += sipper.gpsTime;
                if (sipper.drainType == DrainType.WIFI)
                    wifiSipper = sipper;
                if (sipper.drainType == DrainType.BLUETOOTH)
                    bluetoothSipper = sipper;
                if (sipper.drainType == DrainType.SCREEN)
                    screenSipper = sipper;
                // Only non-system APP entries are collected, in the sorted order of appSippers.
                if (sipper.drainType == DrainType.APP && !sipper.isSystem())
                    userAppSippers.add(sipper);
            }
            deviceIdleTime = batteryStats.getDeviceIdleTime(uptimeSinceUnplugged, statsType);
            screenOnUptime = batteryStats.getScreenOnTime(uptimeSinceUnplugged, statsType);
            batteryUptime = batteryStats.getMobileTxBytes(statsType);
            screenOnRealtime = batteryStats.getMobileRxBytes(statsType);
            mobileRadioTime = batteryStats.getTotalTxBytes(statsType);
            phoneOnTime = batteryStats.getTotalRxBytes(statsType);
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    public long getUptimeSinceUnplugged() {
        return uptimeSinceUnplugged;
    }

    public long getDeviceIdleTime() {
        return deviceIdleTime;
    }

    public double getWifiPower() {
        return wifiPower;
    }

    public double getBluetoothPower() {
        return bluetoothPower;
    }

    public long getScreenOnUptime() {
        return screenOnUptime;
    }

    public double getScreenCpuPower() {
        // 0 until some run has found a screen entry.
        return screenSipper != null ? screenSipper.percent : 0;
    }

    public double getTotalPower() {
        return totalPower;
    }

    public long getScreenOnRealtime() {
        return screenOnRealtime;
    }

    public long getBatteryUptime() {
        return batteryUptime;
    }

    public long getPhoneOnTime() {
        return phoneOnTime;
    }

    public long getMobileRadioTime() {
        return mobileRadioTime;
    }

    /**
     * Returns the live list, which the next computePowerStats or clearLists call empties and
     * refills.
     */
    public List<BatterySipperExtend> getUserAppSippers() {
        return userAppSippers;
    }

    /**
     * Live list of brightness bin times, cleared at the start of each run.
     */
    public ArrayList<Long> getScreenBinTimes() {
        return screenBinTimes;
    }

    /**
     * Live list of signal bin times, cleared at the start of each run.
     */
    public ArrayList<Long> getRadioBinTimes() {
        return radioBinTimes;
    }

    public long getRadioScanTime() {
        return radioScanTime;
    }

    public long getVoiceCallTime() {
        return voiceCallTime;
    }

    public long getWifiFullTime() {
        return wifiFullTime;
    }

    public long getWifiRunningTime() {
        return wifiRunningTime;
    }

    public long getBluetoothTime() {
        return bluetoothTime;
    }

    public long getBluetoothIdleTime() {
        return bluetoothIdleTime;
    }

    public long getBatteryRealtime() {
        return batteryRealtime;
    }

    /**
     * Empties every list but leaves totals and cached entries as they are; it is not synchronized
     * with computePowerStats.
     */
    public void clearLists() {
        if (radioBinTimes != null)
            radioBinTimes.clear();
        if (screenBinTimes != null)
            screenBinTimes.clear();
        if (appSippers != null)
            appSippers.clear();
        if (userAppSippers != null)
            userAppSippers.clear();
        if (wifiSippers != null)
            wifiSippers.clear();
        if (bluetoothSippers != null)
            bluetoothSippers.clear();
    }
}
