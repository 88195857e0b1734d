/*
 * Carries out anti-theft commands delivered as broadcasts: local LOCK and UNLOCK, remote commands
 * confirmed by the server (lock, wipe, locate, scream, freeze app, turn on Wi-Fi) and a wipe
 * trigger. Locking goes through startLock, which starts a LockPhoneThread and records why the
 * phone was locked. UNLOCK reverses this and reports the stored transition id through
 * NetworkJobManager. Static fields here and on LockPhoneThread carry state between broadcasts:
 * isLocking blocks a second lock until UNLOCK clears it, and isLockFromUninstall tells UNLOCK to
 * remove the device admin.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.antitheft.action.AntiTheftActions;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.AntiTheftLocationUploader;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockPhoneThread;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.SuperKeyResultNotifier;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.featurelocker.FeatureUnsupportException;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.ConfirmCommandRequest;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.DeviceIdentity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class AntitheftReceiver extends BroadcastReceiver {

    private static final String TAG = LogTags.makeTag(AntitheftReceiver.class);
    /**
     * Set when a LOCK broadcast starts a lock with the uninstall extra; read and cleared by
     * UNLOCK.
     */
    public static boolean isLockFromUninstall = false;
    /**
     * Reset at the start of every broadcast and then set from the sim_lock extra; startLock copies
     * it into LockPhoneThread.lockedByUser.
     */
    public static boolean isLockFromSim = false;
    /**
     * True from the moment startLock commits to locking until an UNLOCK broadcast clears it; while
     * it is set, startLock returns at once.
     */
    private static boolean isLocking = false;

    /**
     * Starts the lock thread only after several checks pass. Unless the lock comes from uninstall
     * protection, either the device admin or the keyguard must be active, and runtime permissions
     * are always required. An early return leaves isLocking false, so a later broadcast can try
     * again.
     */
    private synchronized void startLock(Context context, boolean isFromPortal,
                                        boolean isFromUninstall, boolean isFromSim) {
        Logger.debug(TAG, "startLock, from protal:" + isFromPortal
                + ",fromUninstall: " + isFromUninstall + ", fromSim: " + isFromSim);

        if (isLocking) {
            Logger.debug(TAG, "locking");
            return;
        }

        Context ctx = ActionRunner.getValue(AppKeys.appContextKey);

        if ((!isFromUninstall)
                && (!DeviceAdminHelper.isAdminActive(ctx))
                && (!ActivityUtil.isKeyguardActive())) {
            return;
        }

        if (!PermissionUtil.hasRuntimePermissions(ctx)) {
            return;
        }

        // Set before the thread starts, so further LOCK broadcasts and startLock calls back off.
        isLocking = true;

        // Records which trigger caused the lock as the snoop-camera source; the order ranks portal
        // above uninstall and uninstall above SIM.
        if (isFromPortal) {
            AppPrefs.setSnoopCameraSource("from_portal");
        } else if (isFromUninstall) {
            AppPrefs.setSnoopCameraSource("from_uninstall_protection");
        } else if (isFromSim) {
            AppPrefs.setSnoopCameraSource("from_sim_lock");
        }

        SuperKeyResultNotifier.resetLastRequest();
        Thread lockPhoneThread = null;
        LockPhoneThread t = new LockPhoneThread(context);
        if (t != null) {
            lockPhoneThread = new Thread(t);
        }
        if (lockPhoneThread != null) {
            Logger.debug(TAG, "startLock_2");
            AppPrefs.init(context);

            if (isFromPortal) {
                AppPrefs.setLock(true);
                AppPrefs.setLockSim(false);
            }

            if (isFromUninstall) {
                // Starts as true, so when the check throws on API level 7 the lock preferences are
                // not set for an uninstall lock; they are set only when the admin is known to be
                // inactive.
                boolean isDeviceAdminActive=true;
                try {
                     isDeviceAdminActive= LostDeviceUtils.isDeviceAdminActive();
                } catch (FeatureUnsupportException e) {
                    e.printStackTrace();
                }

                if (!isDeviceAdminActive) {
                    AppPrefs.setLock(true);
                    AppPrefs.setLockSim(false);
                }
            }

            if (isFromSim) {
                AppPrefs.setLock(true);
                AppPrefs.setLockSim(true);
            }

            LockPhoneThread.canLeave = false;
            // Uses the static SIM flag from the current broadcast; for a portal lock it is false
            // because onReceive resets it first.
            LockPhoneThread.lockedByUser = isLockFromSim;
            lockPhoneThread.start();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && intent.getAction() != null) {

            final String action = intent.getAction();
            Logger.debug(TAG, "onReceive, action " + intent.getAction());

            // Cleared for every broadcast so that a SIM flag from an earlier intent does not carry
            // into this one.
            isLockFromSim = false;

            boolean isFromUninstall = false;

            if (intent.getExtras() != null) {
                isFromUninstall = intent.getExtras().getBoolean(
                        "uninstall", false);
                isLockFromSim = intent.getExtras().getBoolean("sim_lock", false);
            }

            // With the feature disabled, only uninstall-protection broadcasts and UNLOCK get past
            // this check.
            if (!FeatureGate.isFeatureEnabled(context, FeatureType.LOST_DEVICE_PROTECTION)) {
                if (!isFromUninstall && !"com.pelsavio.tmmssuite.UNLOCK".equals(action)) {
                    Logger.debug(TAG, "feature is disabled!");
                    return;
                }
            }

            // While this app's user is in the background (see AndroidUserSwitchReceiver), every
            // action, including UNLOCK, is ignored.
            if (!LockPhoneThread.keepRunning) {
                Logger.debug(TAG, "AntitheftReceiver does nothing "
                        + "because the user go background");
                return;
            }

            AppPrefs.init(context);
            NetworkJobManager jobManager = NetworkJobManager.getInstance(context);
            if ("com.pelsavio.tmmssuite.LOCK".equals(action)) {
                // A local lock only starts while logged in; otherwise the broadcast is dropped
                // without a log.
                if (jobManager.isLogin()) {
                    if (isLocking) {
                        Logger.warn(TAG, "already locking, don't start a new lock");
                    } else {
                        Logger.debug(TAG, "is Lock from SIMCard " + isLockFromSim);
                        isLockFromUninstall = isFromUninstall;
                        Logger.debug(TAG, "is Locck from uninstall protection " + isFromUninstall);
                        startLock(context, false, isFromUninstall, isLockFromSim);
                    }
                }
            } else if ("com.pelsavio.tmmssuite.UNLOCK".equals(action)) {
                // The preferences, the thread's exit flag and the lock screen are reset on every
                // UNLOCK, even when no lock is recorded as active.
                AppPrefs.setLock(false);
                AppPrefs.setLockSim(false);
                LockPhoneThread.canLeave = true;
                Logger.debug(TAG, "isLocking: " + isLocking);

                LockScreenUIService.dismissActive();
                if (isLockFromUninstall) {
                    DeviceAdminHelper.removeAdmin(context);
                    isLockFromUninstall = false;
                }

                // The remaining steps run only when a lock was in progress: unregistering the
                // user-switch receiver, saving the device identity, changing the super key and
                // reporting the transition id.
                if (!isLocking) {
                    return;
                } else {
                    isLocking = false;
                }

                LockPhoneThread.unregisterUserSwitchReceiver(context);

                DeviceIdentity.saveIdentity(context, true, null);

                jobManager.startChangeSuperKey(true);

                String tmpTransitionId = AppPrefs.getTransitionId();
                // The transition id is stored by a portal LOCK command; it is sent once with the
                // unlock report and then cleared, so a later unlock does not send it again.
                if (tmpTransitionId != null) {
                    Logger.debug(TAG, "unlock, send back transion id:" + tmpTransitionId);
                    jobManager.startDeviceUnlock(true, tmpTransitionId);
                    AppPrefs.setTransitionId(null);
                }
            } else if ("com.pelsavio.tmmssuite.ConfirmCommandRequest.succ".equals(action)) {
                // Dispatches a server-confirmed remote command by its command string; each branch
                // is gated by its own preference, and unknown commands are ignored.
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                if (jobResult != null) {
                    ConfirmCommandRequest.RemoteCommand remoteCommand = (ConfirmCommandRequest.RemoteCommand) jobResult.result;
                    if (remoteCommand != null) {
                        String command = remoteCommand.commandString;
                        if (command != null) {
                            String transitionId = remoteCommand.transactionID;
                            Logger.debug(TAG, "command:" + command);
                            if (command.equals("LOCK")) {
                                if (AppPrefs.isCanLock()) {
                                    AppPrefs.setTransitionId(transitionId);
                                    // The portal path always sets the lock preference and clears
                                    // the SIM-lock preference inside startLock.
                                    startLock(context, true, false, false);
                                }
                            } else if (command.equals("WIPE")) {
                                if (AppPrefs.canWipe()) {
                                    AppPrefs.setNeedWipe(true);
                                    AntiTheftActions.runStateEvents();
                                }
                            } else if (command.equals("LOCATE")) {
                                if (AppPrefs.isLocate()) {
                                    Intent i = new Intent(context, AntiTheftLocationUploader.class);
                                    i.putExtra("KEY_MID", transitionId);
                                    i.putExtra("TriggerEvent", "ED000");
                                    AntiTheftLocationUploader.uploadFromIntent(i, context);
                                } else {
                                    // With locating turned off, an empty location is still
                                    // uploaded under the same transaction id, so the request still
                                    // gets an answer.
                                    AntiTheftLocationUploader.uploadEmptyLocation(
                                            jobManager, transitionId, "1",
                                            "ED000", true);
                                }
                            } else if (command.equals("SCREAM")) {
                                if (AppPrefs.isScream()) {
                                    Intent i = new Intent(context, ScreamActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            } else if (command.equals("RESET_PASSWORD")) {
                                // no action for this command
                            } else if (command.equals("FREEZE_APP")) {
                                // Logs the package reported by the billing helper, then opens the
                                // optimizer screen.
                                String suspicious = MainService.getBillingHelper().getSuspiciousPackage();
                                Logger.warn(TAG, "Suspicious package: " + suspicious);
                                RunningAppsActivity.startOptimize(context, true, true);
                            } else if (command.equals("TURNONWIFI")) {
                                // Wi-Fi is switched on only when premium anti-theft is ready.
                                if (LostDeviceUtils.isAntitheftPremiumReady()) {
                                    LostDeviceUtils.enableWifi();
                                }
                            }
                        }
                    }
                }
            } else if ("com.pelsavio.tmmssuite.WIPE".equals(action)) {
                // Unlike the remote WIPE command, this broadcast does not set the need-wipe
                // preference before running the state events.
                AntiTheftActions.runStateEvents();
            }

        } // end content and action null judgement.
    }

}
