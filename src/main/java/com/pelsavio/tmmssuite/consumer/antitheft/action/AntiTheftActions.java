/*
 * Wires anti-theft responses into the SIM check and wipe-device checks. runSimEvents registers six
 * Action handlers on a new SimCheckAction, each under its event key, and runs it with execute2;
 * runStateEvents registers one handler on a WipeDeviceAction in the same way. Each handler is
 * built once by its getter, cached in a static field and reused by later runs. Every handler reads
 * its Context from ActionRunner under AppKeys.appContextKey, so that value must be set before the
 * checks run.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.action;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.sim.check.SimCheckAction;
import com.pelsavio.tmmssuite.device.wipe.WipeDeviceAction;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.UploadRebootLocationReceiver;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.AntiTheftLocationUploader;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.util.DeviceIdentity;

public class AntiTheftActions {
    /**
     * Each field stays null until its getter first runs, then holds that handler for the life of
     * the process.
     */
    private static Action simLockAction = null;
    private static Action unlockAction = null;
    private static Action logCollectAction = null;
    private static Action simRemovedAction = null;
    private static Action newSimAction = null;
    private static Action simStateAction = null;
    private static Action rebootUploadAction = null;

    /**
     * A new SimCheckAction is built on each run, but the handlers it receives are the cached ones,
     * and SimCheckAction decides which of them fire.
     */
    public static void runSimEvents() {
        SimCheckAction action = new SimCheckAction();

        action.putAction(SimCheckAction.insertSimLogAction, getLogCollectAction());
        action.putAction(SimCheckAction.lockDeviceAction, getSimLockAction());
        action.putAction(SimCheckAction.unlockDeviceAction, getUnlockAction());
        action.putAction(SimCheckAction.removeSimCardAction, getSimRemovedAction());
        action.putAction(SimCheckAction.addNewSimCardAction, getNewSimAction());
        action.putAction(SimCheckAction.keyPostSimCardCheckAction, getRebootUploadAction());

        action.execute2();
    }

    public static void runStateEvents() {
        WipeDeviceAction action = new WipeDeviceAction();
        action.putAction(WipeDeviceAction.initAction, getSimStateAction());

        action.execute2();
    }

    private static Action getSimLockAction() {
        if (simLockAction != null) {
            return simLockAction;
        }

        simLockAction = new Action() {
            @Override
            public boolean perform() {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                // AppPrefs is initialised with the current Context before shouldUseSimWatch reads
                // it.
                com.pelsavio.tmmssuite.email.AppPrefs.init(context);
                if (com.pelsavio.tmmssuite.email.AppPrefs.shouldUseSimWatch()) {
                    Intent intent = new Intent("com.pelsavio.tmmssuite.LOCK");
                    // The category and setPackage limit the lock broadcast to this app's own
                    // receivers; the sim_lock extra marks the lock as SIM-triggered.
                    intent.addCategory(context.getPackageName()).setPackage(context.getPackageName());
                    intent.putExtra("sim_lock", true);
                    context.sendBroadcast(intent);
                }

                return true;
            }
        };

        return simLockAction;
    }

    private static Action getUnlockAction() {
        if (unlockAction != null) {
            return unlockAction;
        }

        unlockAction = new Action() {
            @Override
            public boolean perform() {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                // The lock-SIM preference is cleared before the unlock broadcast, so a later read
                // does not re-lock the device.
                com.pelsavio.tmmssuite.email.AppPrefs.setLockSim(false);

                Intent intent = new Intent("com.pelsavio.tmmssuite.UNLOCK");
                intent.addCategory(context.getPackageName()).setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                return true;
            }
        };

        return unlockAction;
    };

    private static Action getLogCollectAction() {
        if (logCollectAction != null) {
            return logCollectAction;
        }

        logCollectAction = new Action() {
            @Override
            public boolean perform() {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                // Log collection is switched on before the broadcast, and the broadcast asks the
                // support tool to collect logs tagged SimLock.
                FileUtil.setLogCollectEnabled(true);
                Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.TMMS_LOG_COLLECT_TASK");
                intent.putExtra(DeviceInfoCollector.TCODE_KEY, "SimLock");
                context.sendBroadcast(intent);
                return true;
            }
        };

        return logCollectAction;
    }

    private static Action getSimRemovedAction() {
        if (simRemovedAction != null) {
            return simRemovedAction;
        }

        simRemovedAction = new Action() {
            @Override
            public boolean perform() {
                com.pelsavio.tmmssuite.email.AppPrefs.init(ActionRunner.getValue(AppKeys.appContextKey));
                // Without SIM watch, the stored IMSI is emptied on removal, while the new-SIM
                // handler stores the current subscriber id instead.
                if (!com.pelsavio.tmmssuite.email.AppPrefs.shouldUseSimWatch()) {
                    AppPrefs.setSimImsi("");
                }

                // deviceRebootKey is reset to false before any upload; the new-SIM handler does
                // the same.
                ActionRunner.putValue(AppKeys.deviceRebootKey, false);
                if (LostDeviceUtils.isAntitheftReady()) {
                    Logger.debug("upload location data, trigger event Sim Removal");
                    // The location upload runs only when anti-theft is ready, with trigger code
                    // ED003 for SIM removal; the new-SIM handler sends ED004.
                    AntiTheftLocationUploader.uploadLocationByTrigger(ActionRunner.getValue(AppKeys.appContextKey), "ED003");
                }
                return true;
            }
        };

        return simRemovedAction;
    }

    private static Action getNewSimAction() {
        if (newSimAction != null) {
            return newSimAction;
        }

        newSimAction = new Action() {
            @Override
            public boolean perform() {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                com.pelsavio.tmmssuite.email.AppPrefs.init(context);
                if (!com.pelsavio.tmmssuite.email.AppPrefs.shouldUseSimWatch()) {
                    com.pelsavio.tmmssuite.email.AppPrefs.setSimImsi(DeviceIdentity.getSubscriberId(context));
                }
                ActionRunner.putValue(AppKeys.deviceRebootKey, false);
                if (LostDeviceUtils.isAntitheftReady()) {
                    Logger.debug("upload location data, trigger event New Sim Added");
                    AntiTheftLocationUploader.uploadLocationByTrigger(ActionRunner.getValue(AppKeys.appContextKey), "ED004");
                }
                return true;
            }
        };

        return newSimAction;
    }

    private static Action getRebootUploadAction() {
        if (rebootUploadAction != null) {
            return rebootUploadAction;
        }

        rebootUploadAction = new Action() {
            @Override
            public boolean perform() {
                // This handler is registered under keyPostSimCardCheckAction and hands the reboot
                // location upload to UploadRebootLocationReceiver.
                UploadRebootLocationReceiver.sendRebootBroadcast(ActionRunner.getValue(AppKeys.appContextKey));
                return true;
            }
        };

        return rebootUploadAction;
    }

    private static Action getSimStateAction() {
        if (simStateAction != null) {
            return simStateAction;
        }

        simStateAction = new Action() {
            @Override
            public boolean perform() {
                boolean adminActive = DeviceAdminHelper.isAdminActive(ActionRunner.getValue(
                        AppKeys.appContextKey));
                // Calls the handler's own inherited putValue to record whether device admin is
                // active under WipeDeviceAction.enableDpm, so the wipe action can read it.
                putValue(WipeDeviceAction.enableDpm, adminActive);
                return true;
            }
        };

        return simStateAction;
    }
}
