package com.pelsavio.appmanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

/**
 * Receives package install, removal, change and restart broadcasts, plus optional external-storage
 * availability broadcasts, and forwards them to a single listener. One instance supports one
 * registration at a time.
 */
public class PackageMonitor extends BroadcastReceiver {

  private static final String TAG = LogTags.makeTag(PackageMonitor.class);
  private static final IntentFilter packageFilter;
  private static final IntentFilter externalFilter;

  public static interface PackageListener {

    void onPackageAdded(String packageName, int action);

    void onPackageRemoved(String packageName, int action);

    /**
     * Called when a package has been restarted.
     *
     * @param intent The received broadcast.
     * @param packageName The name of the restarted package, or null.
     * @param uid The uid carried by the broadcast.
     */
    boolean onPackageRestarted(Intent intent, String packageName, int uid, boolean doit);
    
    /**
     * Called when a package or some of its components have changed.
     *
     * @param packageName The name of the package that changed.
     * @param uid The uid carried by the broadcast.
     * @param components The names of the changed components, may be null.
     */
    void onPackageChanged(String packageName, int uid, String[] components);

    /**
     * Called when packages on external storage become available.
     *
     * @param packages The names of the packages
     */
    void onExternalAppsAvailable(String[] packages);

    /**
     * Called when packages on external storage become unavailable.
     *
     * @param packages The names of the packages
     */
    void onExternalAppsUnavailable(String[] packages);
  }

  static {
    packageFilter = new IntentFilter();
    packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
    packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
    // Package broadcasts carry a package: URI as data, so without this scheme the filter would
    // match none of them.
    packageFilter.addDataScheme("package");
    // External-storage broadcasts carry no data URI, so they need their own filter without the
    // package scheme.
    externalFilter = new IntentFilter();
    externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
    externalFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
  }

  /**
   * Returns the scheme-specific part of the data URI, which for a package URI is the package name;
   * null when the intent has no data.
   */
  String extractPackageName(Intent intent) {
    Uri uri;
    String pkgName = null;
    uri = intent.getData();
    if (uri != null) {
      pkgName = uri.getSchemeSpecificPart();
    }
    return pkgName;
  }

  private Context context;
  private PackageListener listener;
  private int state;

  public void unregister() {
    Logger.debug(TAG, "PackageMonitor unregister");
    // Context doubles as the registration flag, so unregistering twice or before register fails
    // fast.
    if (context == null) {
      throw new IllegalStateException("Not registered");
    }
    context.unregisterReceiver(this);
    context = null;
  }

  /**
   * Register the receiver for the package broadcasts.
   *
   * @param context The Context to register with.
   * @param externalStorage If true, changes to external apps are monitored.
   * @param listener The listener to be notified.
   */
  public void register(Context context, boolean externalStorage, PackageListener listener) {
    Logger.debug(TAG, "PackageMonitor register");    
    if (this.context != null) {
      throw new IllegalStateException("Already registered");
    }

    // Both filters register against the same context, so one unregisterReceiver call removes both.
    this.context = context;
    context.registerReceiver(this, packageFilter);
    if (externalStorage) {
      context.registerReceiver(this, externalFilter);
    }
    
    // Set after registration, so a broadcast arriving in between is dropped by the null check in
    // onReceive.
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Logger.debug(TAG, "PackageMonitor action:" + action);
    if (this.listener == null) {
      return;
    }

    if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      String pkgName = extractPackageName(intent);
      if (pkgName != null) {
    	// A replacing add is reported as 1 and a fresh install as 3, so listeners can tell updates
    	// from new installs.
    	if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
    		state = 1;
    	} else {
    		state = 3;
    	}
        listener.onPackageAdded(pkgName, state);
      }
    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
      String pkgName = extractPackageName(intent);
      if (pkgName != null) {
    	// Same codes as for adds: during an update the removal arrives with the replacing flag and
    	// is reported as 1.
    	if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
    		state = 1;
    	} else {
    		state = 3;
    	}
        listener.onPackageRemoved(pkgName, state);
    	}
    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
      String pkgName = extractPackageName(intent);
      // A missing uid reads as 0.
      int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
      String compList[] = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
      if (pkgName != null) {
        listener.onPackageChanged(pkgName, uid, compList);
      }
    } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
      state = 2;
      String pkgName = extractPackageName(intent);
      int uid = intent.getIntExtra(Intent.EXTRA_UID, 0);
      // Unlike the other cases this is called even when the package name is null, and the returned
      // boolean is ignored.
      listener.onPackageRestarted(intent, pkgName, uid, true);
    } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
      String pkgList[] = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
      state = 2;
      if (pkgList != null) {
        // Each package is also reported individually as added with action 2, after the batch
        // callback.
        listener.onExternalAppsAvailable(pkgList);
        for (int i=0; i<pkgList.length; i++) {
          listener.onPackageAdded(pkgList[i], 2);
        }
      }
    } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
      String pkgList[] = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
      state = 2;
      if (pkgList != null) {
        // Each package is also reported individually as removed with action 2, after the batch
        // callback.
        listener.onExternalAppsUnavailable(pkgList);
        for (int i=0; i<pkgList.length; i++) {
          listener.onPackageRemoved(pkgList[i], 2);
        }
      }
    }
  }
}
