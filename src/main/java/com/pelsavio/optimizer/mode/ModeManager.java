/*
 * A process-wide hub that owns the PolicyFacade and PhoneOnlyManager, binds to OptimizerService,
 * and forwards battery queries and listener registration to that service once it is bound. Until
 * the service connects, listeners wait in pendingListeners and are handed over in
 * onServiceConnected. Meanwhile queries return an empty BatteryInfo or BatteryInfo2, zero or
 * false. getBatteryStatus adjusts the service's snapshot with the platform BatteryManager's
 * capacity and charging flag on newer API levels. Construction starts the controller, resets the
 * monitor and binds the service, in that order.
 */
package com.pelsavio.optimizer.mode;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import com.pelsavio.optimizer.batterystatus.business.BatteryInfo;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfo2;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager;
import com.pelsavio.optimizer.phoneonly.PhoneOnlyManager;
import com.pelsavio.optimizer.policy.core.PolicyFacade;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;
import java.util.Iterator;

public class ModeManager {

    private final static String TAG = ModeManager.class.getSimpleName();

    private Context context = null;
    private ActivityManager activityManager = null;
    private PhoneOnlyManager batteryController = null;
    private PolicyFacade batteryMonitor = null;
    /**
     * Listeners added before the service connects. Access is guarded by the list's own lock,
     * shared with onServiceConnected.
     */
    private ArrayList<BatteryInfoManager.BatteryChangeListener> pendingListeners = new ArrayList<BatteryInfoManager.BatteryChangeListener>();
    private boolean bound = false;
    private OptimizerService service = null;
    private static ModeManager instance = null;

    private ServiceConnection connection = new ServiceConnection() {
        // Only a binder of type OptimizerBinder is accepted. The queue is handed to the service
        // and then cleared under its lock. After a disconnect, service becomes null, so calls fall
        // back to their defaults; listeners already handed over are not queued again.
        public void onServiceConnected(ComponentName component, IBinder binder) {
            try {
                if (binder instanceof OptimizerService.OptimizerBinder) {
                    service = ((OptimizerService.OptimizerBinder)binder).getService();
                    if (service != null) {
                        synchronized (pendingListeners) {
                            Iterator<BatteryInfoManager.BatteryChangeListener> iterator = pendingListeners.iterator();
                            BatteryInfoManager.BatteryChangeListener listener = null;
                            while (iterator.hasNext()) {
                                listener = iterator.next();
                                service.addListener(listener);
                            }
                            Logger.debug(TAG, "ModeImp addBatteryChangeListener success" + " after onServiceConnected");
                            pendingListeners.clear();
                        }
                    }
                }
            } catch (ClassCastException e) {
                Logger.debug(TAG, "optimizer service ClassCastException");
            }
        }

        public void onServiceDisconnected(ComponentName component) {
            service = null;
        }
    };

    private ModeManager(Context context) {
        this.context = context;
        activityManager = (ActivityManager)this.context.getSystemService("activity");

        // The monitor is created first because PhoneOnlyManager takes it as an argument. resetAll
        // runs after the controller has started.
        batteryMonitor = new PolicyFacade(context);
        batteryController = new PhoneOnlyManager(context, batteryMonitor);
        batteryController.start();
        batteryMonitor.resetAll();

        bindService();
    }

    public static ModeManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the single instance never holds the caller's
            // activity or service.
            instance = new ModeManager(context.getApplicationContext());
        }
        return instance;
    }

    public BatteryInfo estimateBatteryInfo(float diff) {
        if (service != null) {
            // diff is passed straight to the service. While unbound, a blank BatteryInfo is
            // returned.
            return service.queryBatteryStatus(diff);
        } else {
            BatteryInfo info = new BatteryInfo();
            return info;
        }
    }

    public void bindService() {
        if (!bound) {
            // bound stores bindService's result. If binding fails, a later call tries again.
            bound = context.bindService(new Intent(context, com.pelsavio.optimizer.service.OptimizerService.class), 
                    connection, Context.BIND_AUTO_CREATE);
            Logger.debug(TAG, "doBindService " + String.valueOf(bound));
        }
    }

    public void addBatteryChangeListener(BatteryInfoManager.BatteryChangeListener listener) {
        // Registers directly when connected, otherwise queues the listener for onServiceConnected.
        if (service != null) {
            service.addListener(listener);
            Logger.info(TAG, "ModeImp addBatteryChangeListener success");
        } else {
            synchronized(pendingListeners) {
                pendingListeners.add(listener);
            }
            Logger.debug(TAG, "service is not ready, ModeImp addBatteryChangeListener queue");
        }
    }

    public void unbindService() {
        if (bound) {
            try {
                // bound is cleared only if unbinding succeeds. Exceptions are printed and
                // swallowed, so callers never see them.
                context.unbindService(connection);
                bound = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "doUnbindService");
        }
    }

    public void removeBatteryChangeListener(BatteryInfoManager.BatteryChangeListener listener) {
        // Only removes from the service. A listener still waiting in pendingListeners stays there
        // and is added when the service connects.
        if (service != null) {
            service.removeListener(listener);
        }
    }

    public PhoneOnlyManager getBatteryController() {
        return batteryController;
    }

    public BatteryInfo2 getBatteryStatus() {
        BatteryInfo2 info = null;

        if (service != null) {
            info = service.getBatteryState();
        } else {
            info = new BatteryInfo2();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = null;
            mBatteryManager = (BatteryManager)context.getSystemService("batterymanager");
            // 4 is the battery capacity property, in percent
            int capacity = mBatteryManager.getIntProperty(4);
            // Overrides the service's level only when the platform reports a positive capacity at
            // least 2 points away. For example, a service level of 50 becomes 52, but stays 50
            // when the capacity is 51.
            if (capacity > 0 && Math.abs(capacity - info.getLevel()) >= 2) {
                info.setLevel(capacity);
            }

            // On API 23 and later, isCharging can force the charging status but never clears it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mBatteryManager.isCharging()) {
                info.setStatus(BatteryManager.BATTERY_STATUS_CHARGING);
            }
        }

        return info;
    }

    public long getDischargeTime() {
        if (service != null) {
            return service.getDischargeTime();
        } else {
            return 0l;
        }
    }

    public long getChargeTime() {
        if (service != null) {
            // Returns the service's getTimeToEmpty result, or 0 while unbound.
            return service.getTimeToEmpty();
        } else {
            return 0l;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unbinds, resets the monitor store, stops the controller and clears the single instance,
        // so the next getInstance builds a new one.
        if (instance != null) {
            Logger.debug(TAG, "BatteryModelImp destroyed...");
            unbindService();

            batteryMonitor.resetStore();

            batteryController.stop();
            instance = null;
        }
        super.finalize();
    }

    public boolean isLowBatteryMode() {
        if (service != null) {
            // Reports the service's optimizing flag, or false while unbound.
            return service.isOptimizing();
        } else {
            return false;
        }
    }

    public PolicyFacade getBatteryMonitor() {
        return batteryMonitor;
    }

    public boolean isFeatureAvailable() {
        boolean featureGlobal = false;

        // False outside global builds. Inside them it is true when the license has expired or the
        // auto-activate threshold setting is off. Any exception leaves it false.
        if (AntiSpamEnv.isGlobalBuild()) {
            try {
                boolean featureSetting = getBatteryMonitor().getConfig().isAutoActivateThreshold();
                NetworkJobManager.getInstance(context.getApplicationContext());
                boolean licenseExpired = LicenseManager.isExpired(context);
                if (licenseExpired || !featureSetting) {
                    featureGlobal = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return featureGlobal;
    }
}
