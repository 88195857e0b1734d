/*
 * Runs an update as a background task. On ready, it runs the setup action, which is expected to
 * place request properties in the task data. A worker thread then checks the request, records free
 * space at the destination and calls the native update. The native layer reports progress through
 * onProgress, and its integer result decides between error and completion messages. Cancellation
 * sets a flag in the shared data and also tells the native side to stop. On done, the new version
 * is located and promoted, then the optional cleanup action runs.
 */
package com.pelsavio.tmmssuite.update;

import android.os.StatFs;

import com.pelsavio.tmmssuite.core.app.TaskControl.TaskState;
import com.pelsavio.tmmssuite.core.app.task.TaskBase;
import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Properties;

public class UpdateTask extends ThreadTask
{
   public static final Key<UpdateTask> keyDestination = new Key<UpdateTask>(selfKey.toString());
   public static final Key<Properties> keyProperties = new Key<Properties>("KeyProperties");
   public static final Key<Boolean> keyCancelFlag = new Key<Boolean>("KeyCancelFlag", false);
   public static final Key<Integer> keyProgressTotal = new Key<Integer>("KeyProgressTotal", 0);
   public static final Key<Integer> keyProgressStep = new Key<Integer>("KeyProgressStep", 0);

   /**
    * Stored in kilobytes, not bytes.
    */
   public static final Key<Long> updateFreeSpace = new Key<Long>("Update_Free_Space", 0L); // Kbytes

   public static final Key<Action> keySetupUpdateItem = new Key<Action>("KeySetupUpdateItem");
   public static final Key<Action> keyCleanupUpdateItem = new Key<Action>("KeyCleanupUpdateItem");
   public static final Key<Action> keyNoNeedUpdateAction = new Key<Action>("KeyNoNeedUpdateAction");

   Thread updateThread;

   /**
    * Free space is available blocks times block size. For example, 1000 blocks of 4096 bytes gives
    * 4096000 bytes, stored as 4000. If StatFs fails, for example on a null or missing destination,
    * 0 is stored.
    */
   private void recordFreeSpace(Properties properties)
   {
      String destination = properties.getProperty("Destination");
      long freeSpace = 0;
      try {
         StatFs stats = new StatFs(destination);
         long size = stats.getAvailableBlocks();
         long blockSize = stats.getBlockSize();
         freeSpace = size * blockSize;
         Logger.info(destination + ", free size: " + freeSpace);
      } catch (Exception e) {
         // do nothing
      }
      data.set(updateFreeSpace, freeSpace / 1024);
   }

   /**
    * Maps native result codes to error keys, with pairs of codes sharing one key. Any negative
    * result sets the Error state and returns false, even a code not listed, which leaves
    * lastErrorKey unchanged. Zero and positive results count as success.
    */
   private boolean handleUpdateResult(int result)
   {
      switch (result) {
      case -1:
      case -2:
         data.set(lastErrorKey, "ErrorAuInitFailed");
         break;

      case -3:
      case -5:
         data.set(lastErrorKey, "ErrorNoNeedUpdate");
         break;

      case -4:
      case -6:
         data.set(lastErrorKey, "ErrorAuFailure");
         break;

      case -7:
         data.set(lastErrorKey, "ErrorOutOfMemory");
         break;

      case -8:
         data.set(lastErrorKey, "ErrorNetworkFailure");
         break;
      }

      if (result < 0)
      {
         setState(TaskState.Error);
         return false;
      }

      return true;
   }

   private void resetState()
   {
      data.get(keyCancelFlag);
      data.get(keyProgressTotal);
      data.get(keyProgressStep);
      data.get(progressKey);
   }

   @Override
   protected void onReady()
   {
      resetState();

      super.onReady();

      // Setup must run before the thread starts, because the thread reads keyProperties from the
      // data that setup fills.
      runAction(keySetupUpdateItem);

      updateThread = new Thread(new Runnable() {
         @Override
         public void run()
         {
            Logger.info("Enter update thread");

            Properties properties = data.get(keyProperties);

            if (AuModuleDeployer.isValidRequest(properties))
            {
               recordFreeSpace(properties);

               // This call blocks the worker thread until the native update ends or is cancelled.
               int result = UpdateJni.update(data, properties);

               if (!handleUpdateResult(result))
               {
                  postMessage(101);
               } else
               {
                  postMessage(2);
               }
            } else
            {
               // An invalid or missing request never reaches the native layer.
               data.set(TaskBase.lastErrorKey, "ErrorNoUpdateItem");
               setState(TaskState.Error);
            }
         }
      });

      updateThread.start();
   }

   @Override
   protected void onCancel()
   {
      // The flag is set before the native cancel, so anything reading the shared data already sees
      // the cancellation.
      data.set(keyCancelFlag, true);

      UpdateJni.cancelUpdate();

      super.onCancel();
   }

   /**
    * Percent is step over total. For example, pos 25 with total 200 gives 12.5. While the total is
    * still 0, only the step is stored, which avoids dividing by zero.
    */
   public void onProgress(int pos)
   {
      data.set(keyProgressStep, pos);
      int total = data.get(keyProgressTotal);
      if (total > 0)
      {
         data.set(progressKey, 100.0f * pos / total);
      }

      postMessage(1);
   }

   @Override
   protected void onError()
   {
      super.onError();

      if (getError().equals("ErrorNoNeedUpdate"))
      {
         // Only the "no need to update" error triggers the optional action. Other errors just
         // follow the base handling.
         runOptionalAction(keyNoNeedUpdateAction);
      }
   }

   @Override
   protected void onDone()
   {
      // The target file is located before promotion, and both steps finish before the cleanup
      // action runs.
      AuModuleDeployer.findTargetFile(this.data.get(keyProperties));
      AuModuleDeployer.promoteNewVersion(this.data.get(keyProperties));

      runOptionalAction(keyCleanupUpdateItem);

      super.onDone();
   }

   /**
    * Runs on the caller's thread, unlike onReady. The result is true only when the native info
    * call leaves a NewVersion property in the request properties.
    */
   public boolean checkForNewVersion()
   {
      runAction(keySetupUpdateItem);
      resetState();

      Properties pp = data.get(keyProperties);

      if (pp != null && AuModuleDeployer.isValidRequest(pp))
      {
         UpdateJni.getUpdateInfo(data, pp);

         String newVersion = pp.getProperty("NewVersion");
         if (newVersion != null)
         {
            return true;
         }
      }

      return false;
   }

   public Properties getUpdateProperties()
   {
      return data.get(keyProperties);
   }
}
