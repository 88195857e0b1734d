/*
 * Implements BatteryInfo by querying the ModeManager singleton on every call instead of caching
 * values. The constructor registers managerListener with ModeManager. Only status changes are
 * forwarded to this object's listeners through notifyListeners; time and info callbacks are
 * ignored. getElapsedTime and getTotalTime return memory figures from MemoryUtils, and
 * getSavedPercent turns them into a percentage.
 */
package com.pelsavio.optimizer.battery;

import android.content.Context;

import com.pelsavio.optimizer.batterystatus.business.BatteryInfo2;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.utils.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

class BatteryInfoImpl extends BatteryInfo {
    List<Listener> listeners = new ArrayList<Listener>();
    Context context;

    /**
     * Only onStatusChanged forwards. It calls every registered Listener synchronously, on the
     * thread that invokes the callback.
     */
    BatteryInfoManager.BatteryChangeListener managerListener = new BatteryInfoManager.BatteryChangeListener() {
        @Override
        public void onTimeChanged(long seconds) {
        }

        @Override
        public void onInfoChanged(com.pelsavio.optimizer.batterystatus.business.BatteryInfo mBatteryInfo) {
        }

        @Override
        public void onStatusChanged(BatteryInfo2 status) {
            notifyListeners();
        }
    };

    public BatteryInfoImpl(Context context) {
        this.context = context;
        ModeManager.getInstance(context).addBatteryChangeListener(managerListener);
    }

    private void notifyListeners() {
        for (Listener l: listeners) {
            l.onChanged();
        }
    }

    @Override
    public void addListener(Listener listener) {
        // A duplicate registration is ignored, so each listener is called once per status change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public long getDuration() {
        return ModeManager.getInstance(context).getChargeTime();
    }

    @Override
    public long getRemainingTime() {
        return ModeManager.getInstance(context).getDischargeTime();
    }

    @Override
    public long getElapsedTime() {
        return MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory(context);
    }

    @Override
    public long getTotalTime() {
        return MemoryUtils.getTotalMemory();
    }

    @Override
    public boolean isFullyCharged() {
        // True only when the status says charging and the level is exactly 100. A null status
        // makes isCharging false, so this returns false too.
        return isCharging() && getLevel() == 100;
    }

    @Override
    public boolean isUsbConnected() {
        return ModeManager.getInstance(context).getBatteryController().isEnabled();
    }

    @Override
    public int getSavedPercent() {
        // Used memory over total memory, as a truncated percent. For example, 3000 used of 4000
        // total gives 0.75 * 100 = 75. A total of zero or less returns 0 instead of dividing.
        return getTotalTime() > 0 ? (int) Math.abs(getElapsedTime() * 1.0d / getTotalTime() * 100) : 0;
    }

    @Override
    public void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public int getLevel() {
        BatteryInfo2 status = ModeManager.getInstance(context).getBatteryStatus();
        // A null status from ModeManager is reported as level 0.
        return status != null ? status.getLevel() : 0;
    }

    @Override
    public boolean isCharging() {
        BatteryInfo2 status = ModeManager.getInstance(context).getBatteryStatus();
        return status != null ? status.isCharging() : false;
    }
}
