/*
 * A started and bound service that owns a BatteryInfoManager and gives bound clients its battery
 * estimates and listener registration through OptimizerBinder. onCreate builds the handler thread,
 * records the first-run time once and starts the battery manager; onDestroy stops it. Each start
 * request goes from onStartCommand to onStart, which posts the intent to a ServiceHandler on its
 * own HandlerThread, so handleCommand runs off the main thread. Methods that call
 * batteryInfoManager directly assume onCreate has already run; only addListener and removeListener
 * check it for null.
 */
package com.pelsavio.optimizer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.pelsavio.optimizer.batterystatus.business.BatteryInfo;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfo2;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Calendar;

public class OptimizerService extends Service {
    private static final String TAG = OptimizerService.class.getSimpleName();

    /**
     * Returned from every onBind; clients cast it to OptimizerBinder to reach this instance.
     */
    private Binder binder = new OptimizerBinder();
    private BatteryInfoManager batteryInfoManager = null;
    /**
     * Checked in initHandlerThread so the thread and handler are built once, even though both
     * onCreate and onStartCommand call it.
     */
    private Boolean initialized = false;
    private Looper looper;
    private ServiceHandler handler;

    /**
     * The class object is the monitor for the static wakeLock, so all instances coordinate on the
     * same lock.
     */
    private static final Object wakeLockMonitor = OptimizerService.class;
    /**
     * Static, so it is shared by all instances; handleCommand releases it and clears it when it is
     * non-null.
     */
    private static PowerManager.WakeLock wakeLock;

    public class OptimizerBinder extends Binder {
        public OptimizerService getService() {
            return OptimizerService.this;
        }
    }

    /**
     * getLooper waits until the started HandlerThread has prepared its looper, so start must come
     * before it; the ServiceHandler is then bound to that looper.
     */
    private void initHandlerThread() {
        synchronized (initialized) {
            if (!initialized) {
                initialized = true;
                HandlerThread thread = new HandlerThread(
                        "sync job dispatch Thread");
                thread.start();
                looper = thread.getLooper();
                handler = new ServiceHandler(looper);
            }
        }
    }

    /**
     * Forwards the value to the battery manager and returns its result; before onCreate the
     * manager is null and this throws NullPointerException.
     */
    public BatteryInfo queryBatteryStatus(float value) {
        return batteryInfoManager.notifyBatteryTimeChange(value);
    }

    public BatteryInfo2 getBatteryState() {
        return batteryInfoManager.getCurrentStatus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "Optimizer service is starting...");
        super.onCreate();
        initHandlerThread();

        // Zero is treated as unset, so the first-run time is written once and never overwritten.
        if (Settings2.getFirstInMainuiTime() == 0) {
            Calendar c = Calendar.getInstance();
            Settings2.setFirstInMainuiTime(c.getTimeInMillis());
        }

        // The null check keeps a second onCreate on the same instance from building and starting
        // another manager.
        if (batteryInfoManager == null) {

            batteryInfoManager = new BatteryInfoManager(
                    getApplicationContext());
            batteryInfoManager.start();
            // Called only to create the ModeManager singleton with the application context; the
            // returned instance is not kept.
            ModeManager.getInstance(getApplicationContext());
        }

    }

    @Override
    public void onDestroy() {
        // batteryInfoManager is not null-checked here, so this relies on onCreate having run.
        batteryInfoManager.stop();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug(TAG, "onStart...");
        // handler exists because onStartCommand calls initHandlerThread before this; the intent
        // travels in msg.obj and may be null.
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessage(msg);
        super.onStart(intent, startId);
    }

    /**
     * Runs on the handler thread. A null intent or a null action returns at once, and after those
     * checks nothing else runs before the finally block.
     */
    public void handleCommand(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (action == null) {
                return;
            }

        } finally {
            // The wake lock is released on every path, including errors
            if (wakeLock == null) {
                Logger.debug(TAG, "sWakeLock is null");
            } else {
                // Release and clear happen together under the shared class monitor.
                synchronized (wakeLockMonitor) {
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        }
    }

    public void addListener(BatteryInfoManager.BatteryChangeListener batteryChangeListener) {
        if (batteryInfoManager != null) {
            batteryInfoManager
                    .addBatteryChangeListener(batteryChangeListener);
        }
    }

    public long getDischargeTime() {
        return batteryInfoManager.getLastDischargeTime();
    }

    public void removeListener(BatteryInfoManager.BatteryChangeListener batteryChangeListener) {
        if (batteryInfoManager != null) {
            batteryInfoManager
                    .removeBatteryChangeListener(batteryChangeListener);
        }
    }

    public long getTimeToEmpty() {
        return batteryInfoManager.getEstimatedTime();
    }

    public boolean isOptimizing() {
        // Returns whatever isVolumeLow reports for the battery manager's current status.
        return batteryInfoManager.isVolumeLow(batteryInfoManager.getCurrentStatus());
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleCommand((Intent) msg.obj);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "Optimizer service is onStartCommand...");
        initHandlerThread();
        onStart(intent, startId); // Call onStart(Intent, int) for processing
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent, which handleCommand returns on.
        return START_STICKY;
    }
}
