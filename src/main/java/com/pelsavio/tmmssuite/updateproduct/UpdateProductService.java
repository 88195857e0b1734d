/*
 * A started service that checks for a product update and downloads it. On each start it stops at
 * once in the EOS or EOL state. Otherwise it lets only one check run at a time, clears the temp
 * folder and looks for an existing ".kpa" package in the product directory. A package with a known
 * version and matching size leads to an online check whose callback either downloads a newer one
 * or notifies about installing the existing one. Every other case deletes stale packages and
 * downloads again. A static entry point performs an alarm-driven check that only shows a
 * notification. The static apkPath and checkRunning fields carry state between these paths.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.f.a.ProductDestinationSetup;
import com.pelsavio.tmmssuite.f.a.ProductPropertiesSetup;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.util.LogTags;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

public class UpdateProductService extends Service
{

   private static final String logTag = LogTags.makeTag(UpdateProductService.class);

   /**
    * Set by startDownloadCheck and read later by serviceCallback, so the callback sees the package
    * found in the last check.
    */
   public static String apkPath = null;
   /**
    * Stays true from the first accepted start until onDestroy, so repeated starts while the
    * service lives do not start a second check.
    */
   private static boolean checkRunning = false;

   public static String getApkPath(Context context)
   {
      String directoryPath = null;
      
      directoryPath = ProductDestinationSetup.ensureProductDirectory(context);
      
      return UpdateProductService.findKpaFile(directoryPath);
   }

   /**
    * Returns the first entry, in listing order, whose name ends in ".kpa" in any case, so
    * "Product.KPA" matches. Returns null if the directory is missing, cannot be listed or holds no
    * match.
    */
   public static String findKpaFile(String directoryPath) 
   {
      File path = new File(directoryPath);
      String apkPath = null;
      
      if(path.exists()) {
         File[] files = path.listFiles();
         String fileName = null;
         
         if(files != null) {
            for(File file : files) {
               fileName = file.getName();
               if(fileName.toLowerCase(Locale.ENGLISH).endsWith(".kpa")) {
                  return file.getAbsolutePath();                  
               } 
            } 
         }
      }
      return apkPath;
   }

   /**
    * Static because checkProductUpdate is static and runs without a service instance. It only
    * notifies and never downloads.
    */
   private static ProductUpdateManager.UpdateListener alarmCallback = new ProductUpdateManager.UpdateListener() {

      @Override
      public void onUpdatableChecked(boolean updatable)
      {
         Logger.error(logTag, "Do product update check for alarm: " + updatable);
         ProductUpdateManager.logProperties(ProductUpdateManager.getInstance().getProperties());
         if (updatable)
         {
            // Show update notification only when there is a new version
            Logger.error(logTag, "UpdateProductNotification.showUpdateNotification");
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            ProductUpdateNotifier.clearNotification(context, 2);
            ProductUpdateNotifier.showUpdateNotification(context);
         } 
      }
   };

   /**
    * When a newer version exists, it deletes the local package, resets the properties and starts a
    * download. Otherwise it posts a notification with the stored apkPath and stops the service.
    */
   private ProductUpdateManager.UpdateListener serviceCallback = new ProductUpdateManager.UpdateListener() {

      @Override
      public void onUpdatableChecked(boolean updatable)
      {
         Logger.error(logTag, "Do product update check for service: " + updatable);
         if (updatable)
         {
            // start to download a newer version
            Logger.error(logTag, "There's a newer on the server, download a new apk");
            ProductUpdateManager.logProperties(ProductUpdateManager.getInstance().getProperties());
            UpdateProductService.cleanStaleApks(getApplicationContext());
            ProductUpdateManager.resetProperties();
            ProductUpdateManager.getInstance().start4(null, UpdateProductService.this);
            
         } else
         {
            Logger.error(logTag, "The latest Apk exist, lanuch install without download");
            // launch installation
            ProductUpdateNotifier.setNotification(getApplicationContext(),
                  2, apkPath);
            stopSelf();
         } 
      }
   };

   public static void cancelUpdateCheck()
   {
      ProductUpdateManager.getInstance().stop();
   }

   /**
    * Deletes the external "mobile_security" directory, only when external storage is mounted, and
    * the internal "product" directory. Any exception is printed and swallowed, so callers never
    * see a failure.
    */
   public static void cleanStaleApks(Context context)
   {
      try
      {
         if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
         {
            String externalApkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobile_security/";
            Logger.error(logTag, "APK in Sdcard path = " + externalApkPath);
            AuModuleDeployer.deletePath(externalApkPath,false);
         }
         
         String internalPath = context.getFilesDir().getAbsolutePath() + "/product/";
         Logger.error(logTag, "APK in memory of system path = " + internalPath);
         AuModuleDeployer.deletePath(internalPath, false);
      } catch (Exception e)
      {
         e.printStackTrace();
      } 
   }

   /**
    * Checks connectivity first. With no connection it posts a notification and stops without
    * touching any files.
    */
   private void startDownloadCheck()
   {
      ConnectivityChecker checker = new ConnectivityChecker(getApplicationContext());
      
      if (!checker.isConnected())
      {
         Logger.warn(logTag, "Mobile network status is DISCONNECTED");
         ProductUpdateNotifier.setNotification(getApplicationContext(), 7, null);
         stopSelf();
         return;
      } 
      
      // Check wether there is a newer apk on server when the older one is present
      apkPath = UpdateProductService.getApkPath(getApplicationContext());
      if (apkPath != null)
      {
         Logger.error(logTag, "Apk exist, check its version: " + apkPath);
         Properties pp = ProductPropertiesSetup.loadProductProperties();
         if (pp != null)
         {
            ProductUpdateManager.logProperties(pp);
            // A package without TargetVersion is deleted and downloaded again, just like a missing
            // one.
            if (pp.getProperty("TargetVersion") == null)
            {
               Logger
                     .error(logTag,
                           "can not find Apk version or the version format illegal, download a new APK.");
               UpdateProductService.cleanStaleApks(getApplicationContext());
            } else
            {
               // Get the size of product apk, if current downloaded apk is in good shape
               String targetSize = pp
                     .getProperty("TargetSize");
               File file = new File (apkPath);
               // The size check uses the same rule as the install activity: TargetSize must exist
               // and equal the file length exactly.
               if (targetSize == null || file.length() != Integer.parseInt(targetSize)) {
                  Logger.error(logTag, "Apk size does not match, download a new APK.");
                  UpdateProductService.cleanStaleApks(getApplicationContext());
               }
               else
               {
                  // Only this branch returns before the download below. The online check then
                  // decides, through serviceCallback, whether to download again.
                  ProductUpdateManager.resetPropertiesAsTarget();
                  ProductUpdateManager.getInstance().checkUpdatable(serviceCallback);
                  return;
               } 
            } 
         } 
      } else {
         Logger.error(logTag, "Apk does not exist, download a new APK.");
         UpdateProductService.cleanStaleApks(getApplicationContext());
      }
   
      // Download newer apk if network is connected and no newer apk on disk
      ProductUpdateManager.resetProperties();
      ProductUpdateManager.getInstance().start4(null, this);
   }

   /**
    * With no connection it only logs. Nothing is rescheduled here.
    */
   public static void checkProductUpdate(Context context)
   {
      Logger.error(logTag, "checkProductUpdate");
      ConnectivityChecker checker = new ConnectivityChecker(context);
      if (!checker.isConnected())
      {
         Logger.warn(logTag,"Network not exist, do not check product update, and reset next alarm to a new random time!");
      }else{
         ProductUpdateManager.resetProperties();
         ProductUpdateManager.getInstance().checkUpdatable(alarmCallback);
      }
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      // Binding is not supported. The service works only through start requests.
      return null;
   }

   @Override
   public void onCreate()
   {
      Logger.debug(logTag, "onCreate");
      super.onCreate();
   }

   @Override
   public void onDestroy()
   {
      Logger.warn(logTag, "onDestroy");
      // Clears the guard so that the next start can run a fresh check.
      checkRunning = false;
      super.onDestroy();
   }

   @Override
   public void onStart(Intent intent, int startId)
   {
      Logger.debug(logTag, "onStart");
      super.onStart(intent, startId);
      PreferenceHelper preferenceHelper = PreferenceHelper
                 .getInstance(getApplicationContext());
      if (preferenceHelper != null)
      {
          // EOS or EOL blocks every update path, even before the running check.
          boolean eos = preferenceHelper.isEOS();
          boolean eol = preferenceHelper.isEOL();
          if (eos || eol)
          {
             Logger.error(logTag, "meet EOS or EOL error! do not do product update!");
             stopSelf();
             return;
          }
      }
      
      // Reset update notification before download is done.
      ProductUpdateNotifier.clearNotification(getApplicationContext(), 2);
      // A duplicate start only logs, but the update notification has already been cleared above.
      if (checkRunning)
         Logger.debug(logTag, "Product update check already running");
      else
      {
         checkRunning = true;
         // Always reset notification
         NotificationManager notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
         notificationMgr.cancel(R.string.product_update_title);
         
         // The temp folder is cleared before every accepted check starts.
         AuModuleDeployer.clearTempFolder(); 
         startDownloadCheck();
      }
   }

}
