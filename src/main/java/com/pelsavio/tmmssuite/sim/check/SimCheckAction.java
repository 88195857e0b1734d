/*
 * Compares the IMSI of the SIM now in the device with the one saved in SimStatePrefs, and runs the
 * matching actions from its keys. A removed card triggers log, lock and remove. A first card is
 * saved and triggers add. A different card triggers log, lock and add. The same card unlocks if
 * the lockSim flag is set. Runs on its own thread because reading the SIM can block for minutes.
 */
package com.pelsavio.tmmssuite.sim.check;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.app.TaskControl;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.encrypt.TmEncrypt;
import com.pelsavio.tmmssuite.sim.state.SimStatePrefs;

public class SimCheckAction extends ThreadTask {

  public static final Key<Action> insertSimLogAction
      = new Key<Action>("InsertSimLockLogAction");
  public static final Key<Action> lockDeviceAction
      = new Key<Action>("LockDeviceAction");
  public static final Key<Action> unlockDeviceAction
      = new Key<Action>("UnlockDeviceAction");
  public static final Key<Action> removeSimCardAction
      = new Key<Action>("RemoveSimCardAction");
  public static final Key<Action> addNewSimCardAction
      = new Key<Action>("AddNewSimCardAction");
  public static final Key<Action> keyPostSimCardCheckAction
      = new Key<Action>("KeyPostSimCardCheckAction");

  @Override
  protected void onCancel() {
    Logger.warn("user want to cancel this task, but we not implement cancel yet.");
  }

  @Override
  protected void onReady() {
    super.onReady();

    // A separate thread is needed because readSimImsi sleeps in two-second steps, up to 90 rounds
    // for readiness plus 5 for the IMSI.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Logger.info("SIM check task begin to run.");
        String newIMSI = null;
        if (getState() == TaskControl.TaskState.Running) {
          PreferenceStore _pref = SimStatePrefs.getInstance();
          String oldIMSI = _pref.get(SimStatePrefs.simImsi);
          newIMSI = SimCardUtils.readSimImsi();

          // reset the airplane mode flag
          _pref.put(SimStatePrefs.airPlaneModeOn, false);
          // readSimImsi returns null when no IMSI could be read, which is treated as no SIM
          // present.
          if (TextUtils.isEmpty(newIMSI)) {
            // SIM is removed
            if (!TextUtils.isEmpty(oldIMSI)) {
              Logger.debug("sim card removed");
              runAction(insertSimLogAction);
              runAction(lockDeviceAction);
              runAction(removeSimCardAction);
            } else {
              runAction(keyPostSimCardCheckAction);
            }
          } else {
            if (newIMSI == null || newIMSI.equals("")) {
              Logger.debug("get newIMSI is null");
            } else {
              Logger.debug("get newIMSI = " + TmEncrypt.encryptStr(newIMSI, newIMSI.length()));
            }
            if (TextUtils.isEmpty(oldIMSI)) {
              Logger.info("SIM card is inserted");
              // The IMSI is saved only when none was stored before. The replaced-card branch
              // leaves the old value in place.
              _pref.put(SimStatePrefs.simImsi, newIMSI);
              runAction(addNewSimCardAction);
            } else if (!SimCardUtils.isSameSim(oldIMSI, newIMSI)) {
              Logger.info("SIM card is replaced");
              runAction(insertSimLogAction);
              runAction(lockDeviceAction);
              runAction(addNewSimCardAction);
            } else {
              boolean bLockSim = _pref.get(SimStatePrefs.lockSim).booleanValue();
              if (bLockSim) {
                runAction(unlockDeviceAction);
              }
              runAction(keyPostSimCardCheckAction);
            }
          }
          postMessage(2);
        } else {
          Logger.error("task launch failed due to wrong State:" + getState().toString());
        }
      }
    }).start();
  }
}
