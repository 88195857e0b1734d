/*
 * A thread task that, once ready and in the Running state, can wipe the device through
 * DevicePolicyManager on a background thread, and then posts a message to its task framework.
 */
package com.pelsavio.tmmssuite.device.wipe;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.app.TaskControl;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class WipeDeviceAction extends ThreadTask {

  /**
   * Read in run to decide whether wipeData is called. It defaults to false.
   */
  public static Key<Boolean> enableDpm = new Key<Boolean>("EnableDpm", false);
  public static Key<Action> initAction = new Key<Action>("InitAction");

  @Override
  protected void onCancel() {
    Logger.warn("user want to cancel this task, but we not implement cancel yet.");
  }

  @Override
  protected void onReady() {
    super.onReady();
    new Thread(new Runnable() {

      @SuppressLint("InlinedApi")
      @Override
      public void run() {
        Logger.info("wipe device task begin to run");
        // Work happens only when the task framework has moved this task to Running. Any other
        // state is logged as a launch failure.
        if (getState() == TaskControl.TaskState.Running) {
          // Builds the shared MountServiceHelper instance if it does not exist yet. The return
          // value is not kept.
          MountServiceHelper.getInstance();
             
          if (WipeDeviceAction.this.data.get(enableDpm).booleanValue()) {
            Logger.info("Device Policy manager is enabled.");
            DevicePolicyManager devicePolicyManager=(DevicePolicyManager)ActionRunner.getValue(AppKeys.appContextKey)
                    .getSystemService (Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager != null) {
              try {
                // Requires an active device admin. If it is missing, wipeData throws
                // SecurityException, which is logged, and the task still posts its message.
                devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
              } catch (SecurityException ex) {
                Logger.info("the admin is active but wipe data failed");
              }
            }
          }

          postMessage(2);
        } else {
          Logger.error("task launch failed due to wrong State:" + getState().toString());
        }
      }
    }).start();
  }

  @Override
  protected void checkConflict() {
    super.checkConflict();
    runOptionalAction(initAction);
  }
}
