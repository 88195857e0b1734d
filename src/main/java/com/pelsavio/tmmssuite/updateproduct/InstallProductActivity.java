/*
 * An activity that installs a downloaded product package, or refuses to. It reads the manual scan
 * status from shared preferences. If a scan is running, it opens the antimalware conflict dialog
 * and closes. Otherwise it takes the package path from the launching intent and checks the file
 * size against the product properties. On a match, it adjusts the file permissions and starts the
 * system install intent. On a mismatch, it clears the update notifications and posts a new one. In
 * every case the activity finishes right away, and its lifecycle callbacks record start-trace
 * timings first.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.f.a.ProductPropertiesSetup;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.io.File;
import java.util.Properties;

public class InstallProductActivity extends Activity
{
   private static final String logTag = LogTags.makeTag(InstallProductActivity.class);

   /**
    * Launch the conflict dialog in antimalware
    * 
    * @param conflictType
    *           Scanning conflict
    */
   private void launchConflictDialog(int conflictType)
   {
      Intent intent = new Intent();
      // Type 1 sends extra value 5 and type 2 sends 6. Any other type starts nothing.
      switch (conflictType)
      {
      case 1:
         intent
               .setClassName(
                     this.getApplicationContext().getPackageName(),
                     "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog"); //$NON-NLS-1$
         intent.putExtra("Au_Scan_Conflict_Type", 5); //$NON-NLS-1$
         startActivity(intent); // confict
                           // dialog
         break;
      case 2:
         intent
               .setClassName(
                     this.getApplicationContext().getPackageName(),
                     "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog"); //$NON-NLS-1$
         intent.putExtra("Au_Scan_Conflict_Type", 6);
         startActivity(intent); // confict
                           // dialog
         break;
      }
   }

   /**
    * The file must exist and its length must equal TargetSize exactly. For example, "1048576"
    * matches only a 1048576-byte file. A missing TargetSize or a mismatch also deletes stale
    * packages. If the properties cannot be loaded, the result is false and nothing is deleted.
    */
   private boolean verifyApkSize(String apkPath)
   {
      boolean verifyOK = false;
      Properties pp = ProductPropertiesSetup.loadProductProperties();
      if (pp != null)
      {
         String targetSize = pp.getProperty("TargetSize");
         File file = new File(apkPath);
         // if targetSize == null, means apk is wrong, do not install it.
         if (targetSize == null || !file.exists() || file.length() != Integer.parseInt(targetSize))
         {
            Logger.error(logTag, "Apk size does not match, do not install it");
            UpdateProductService.cleanStaleApks(getApplicationContext());
            verifyOK = false;
         } else
         {
            verifyOK = true;
         } 
      } 
      return verifyOK;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      AppStartTrace.setLauncherActivityOnCreateTime(InstallProductActivity.class.getName());
      
      super.onCreate(savedInstanceState);
      
      ActivityUtil.setupActivity(this);

      String scanStatus = this.getApplicationContext()
            .getSharedPreferences("SCAN_AU_SHARED", Context.MODE_PRIVATE) //$NON-NLS-1$
            .getString("KEY_MANUAL_SCAN_STATUS", "N/A"); //$NON-NLS-1$ //$NON-NLS-2$
      Logger.debug(logTag, "Scan status is " + scanStatus);
      // Only the exact value "Running" blocks installation. The "N/A" default, used when no status
      // is stored, lets installation go ahead.
      if (scanStatus.equals("Running"))
      {
         launchConflictDialog(1);
         finish();
      } else
      {
         String apkPath = null;

         Intent intent = new Intent();
         intent = this.getIntent();

         if (intent != null)
         {
            apkPath = intent.getStringExtra("apk_path");
         }

         if (apkPath != null && verifyApkSize(apkPath))
         {
            File apkFile = new File(apkPath);
            // The file becomes readable by everyone but writable only by its owner, so an
            // installer in another process can read it without being able to change it.
            apkFile.setReadable(true, false);
            apkFile.setWritable(false, false);
            apkFile.setWritable(true, true);
            intent = PackageUtils.getInstallIntent(this, apkPath);
            startActivity(intent);
         } else
         {
            // Clean up notification
            NotificationManager mNotificationManager = (NotificationManager) this
                  .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(ProductUpdateNotifier.UPDATING_NOTIFICATION_ID);
            mNotificationManager.cancel(ProductUpdateNotifier.RESULT_NOTIFICATION_ID);
            ProductUpdateNotifier.setNotification(this, 4, null);
         }
         // Finishes in both branches, so the activity never stays on screen.
         finish();
      }
   }

   @Override
   protected void onResume()
   {
      AppStartTrace.setLauncherActivityOnResumeTime(InstallProductActivity.class.getName());
      
      super.onResume();
   }

   @Override
   protected void onStart()
   {
      AppStartTrace.setLauncherActivityOnStartTime(InstallProductActivity.class.getName());
      super.onStart();
   }
}
