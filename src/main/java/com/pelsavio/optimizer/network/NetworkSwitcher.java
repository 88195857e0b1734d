/*
 * Static helpers that read and switch device radios (Wi-Fi, Bluetooth, mobile data) and account
 * master sync, and decide which installed packages the optimizer must keep running. Mobile-data
 * and network-support calls go through ConnectivityManager methods looked up by reflection in the
 * static initializer. When a lookup fails, the getters fall back to fixed answers. Several caches
 * live in static fields: the launcher list and package checker are built on first use, and the
 * user whitelist is loaded lazily from AppPrefs and written back on every change. The default SMS
 * app, dialer and ignored packages stay null until refreshDefaultApps runs, so isKillable honours
 * them only afterwards.
 */
package com.pelsavio.optimizer.network;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.pelsavio.optimizer.ui.KillProcessThread;
import com.pelsavio.optimizer.utils.PackageWhitelist;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NetworkSwitcher {
  
  private final static String logTag = NetworkSwitcher.class.getSimpleName();
  /**
   * Built once at class load from the device brand: a brand value of "xyz" gives "com.xyz.".
   * isKillable treats updated system apps under this prefix as protected.
   */
  private static final String brandPrefix = "com." + Build.BRAND + ".";
  
  /**
   * Launcher package names, filled by the first isHomeApp call and never rebuilt, so launchers
   * installed later are not seen while this process lives.
   */
  private static List<String> homeApps = null;
  /**
   * Null until loadWhitelist reads it from AppPrefs. The synchronized add, remove and check
   * methods mutate it in place and write the whole set back.
   */
  private static Set<String> whitelist = null;
  
  private static PackageWhitelist appChecker = null;
  
  private static Method setMobileDataMethod = null;
  private static Method getMobileDataMethod = null;
  private static Method isNetworkSupportedMethod = null;
  
  /**
   * Set only when both the setter and the getter were found, so supportsMobileDataControl reports
   * true only if both reflective calls can be attempted.
   */
  private static boolean hasMobileDataApi = false;
  /**
   * Marks one device model whose mobile-data switch this class never changes and whose data state
   * it reads from a system setting instead.
   */
  private static boolean isPantech = false;
  /**
   * Filled by refreshDefaultApps, together with the SMS package below. Each stays null until then,
   * or on an API level too low to query it, and isKillable then skips that check.
   */
  private static  String defaultDialer = null;
  private static  String defaultSmsPackage = null;
  private static List<String> ignoredPackages = null;
  
  static {
    try {
      setMobileDataMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
      getMobileDataMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
      hasMobileDataApi = true;
    } catch (Exception e) {
      hasMobileDataApi = false;
    }
    
    // Locale.ENGLISH keeps the lowercase comparison stable under locales with special casing
    // rules, such as a dotless i.
    if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("pantech")
        && Build.MODEL.equals("EIS01PT")) {
      isPantech = true;
    }
    // Looked up separately from the mobile-data methods, so a missing isNetworkSupported leaves
    // hasMobileDataApi unchanged; isNetworkSupported then answers true.
    try {
      isNetworkSupportedMethod = ConnectivityManager.class.getMethod("isNetworkSupported", int.class);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  /**
   * Grows linearly with the count up to a cap reached at 12. With isPure, 9 selected gives 1.5 and
   * 15 gives the cap of 2.0. Otherwise, 9 gives 3.0 and 15 gives the cap of 4.0. A negative count
   * gives a negative ratio.
   */
  public static float computeRatio(int numOfSelected, boolean isPure) {
    if (isPure) {
      return Math.min(2.0f, (float)numOfSelected / 6.0f);
    } else {
      return Math.min(4.0f, (float)numOfSelected / 3.0f);
    }
  }

  /**
   * Duplicates are ignored. Nothing is saved when AppPrefs yields no set, since whitelist then
   * stays null.
   */
  public synchronized static void addToWhitelist(String pkg) {
    loadWhitelist();
    if (whitelist != null && !whitelist.contains(pkg)) {
      whitelist.add(pkg);
      AppPrefs.setSystemTunerWhiteList(whitelist);
    }
  }
  
  /**
   * Returns false both when the adapter is on or switching and when no adapter exists or the query
   * throws, so false does not mean Bluetooth is on.
   */
  public static boolean isBluetoothOff() {
    
    boolean isOff = false;
    
    try {
      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
      if (btAdapter != null) {
        isOff = (btAdapter.getState() == BluetoothAdapter.STATE_OFF);
      } else {
        Logger.warn(logTag, "No default Bluetooth Adapter.");
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    
    return isOff;
  }
  
  private static boolean isAdapterOn(BluetoothAdapter btAdapter) {
    
    boolean isOn = false;
    
    try {
      if (btAdapter != null) {
        isOn = (btAdapter.getState() == BluetoothAdapter.STATE_ON);
      } else {
        Logger.warn(logTag, "No default Bluetooth Adapter.");
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    
    return isOn;
  }
  
  public static boolean isWifiOn(Context ctx) {
    WifiManager wiFiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    return isWifiManagerOn(wiFiMgr);
  }

  /**
   * Defaults to true when the hidden method is absent or the call throws, so
   * isMobileNetworkAvailable assumes support whenever it cannot check.
   */
  private static boolean isNetworkSupported(Context ctx, int networkType) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (isNetworkSupportedMethod != null) {
      try {
        return (Boolean)isNetworkSupportedMethod.invoke(cm, networkType);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return true;
  }
  
  /**
   * Finds launchers by resolving a MAIN intent with the HOME category. The query runs only while
   * homeApps is null, and a null result leaves an empty but cached list.
   */
  public static boolean isHomeApp(Context ctx, String packageName) {
    if (homeApps == null) {
      homeApps = new ArrayList<String>();
      
      PackageManager pm = ctx.getPackageManager();
      Intent home = new Intent(Intent.ACTION_MAIN);
      home.addCategory(Intent.CATEGORY_HOME);
      List<ResolveInfo> rs = pm.queryIntentActivities(home, 0);
      if (rs != null) {
        for (ResolveInfo r : rs) {
          homeApps.add(r.activityInfo.packageName);
        }
      }
    }
    
    return homeApps.contains(packageName);
  }
  
  /**
   * Returns true only after the reflective call completes. It returns false for the excluded
   * device model, when the method was not found, or when the call throws.
   */
  public static boolean setMobileDataEnabled(Context ctx, boolean enabled) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(setMobileDataMethod != null) {
      try {
        if (isPantech) {
          Logger.debug(logTag, "don't change mobile setting in this pantech device");
          return false;
        }
        setMobileDataMethod.invoke(cm, enabled);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
  
  /**
   * Counts ENABLING as on, so enableWifi skips a radio that is already starting up and disableWifi
   * switches it off. isWifiEnabled, by contrast, accepts only ENABLED.
   */
  private static boolean isWifiManagerOn(WifiManager wiFiMgr) {
    int state = wiFiMgr.getWifiState();
    return WifiManager.WIFI_STATE_ENABLED == state 
        || WifiManager.WIFI_STATE_ENABLING == state;
  }

  public static void enableWifi(Context ctx) {
    try {
      WifiManager wiFiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      if (!isWifiManagerOn(wiFiMgr)) {
        wiFiMgr.setWifiEnabled(true);
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }
  
  /**
   * Like addToWhitelist, this writes back only when the set actually changed, here when the
   * package was present.
   */
  public synchronized static void removeFromWhitelist(String pkg) {
    loadWhitelist();
    if (whitelist != null && whitelist.contains(pkg)) {
      whitelist.remove(pkg);
      AppPrefs.setSystemTunerWhiteList(whitelist);
    }
  }

  public static boolean isBluetoothOn() {
    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    return isAdapterOn(btAdapter);
  }

  /**
   * Returns true for a package the optimizer must leave running (launchers, this app, whitelisted,
   * persistent and system apps, the default SMS app and dialer, ignored packages); false for an
   * empty name, a null context, an unknown package, Chrome among system apps and any other app.
   */
  public static boolean isKillable(Context ctx, String pkg) {
    // Checks run in a fixed order and the first match decides. A launcher, this app or a package
    // allowed by the checker returns true before any PackageManager lookup, so it is kept even
    // when not installed.
    if (TextUtils.isEmpty(pkg) || ctx == null) {
      return false;
    }
    
    if (isHomeApp(ctx, pkg) || pkg.equals(ctx.getPackageName())) {
      return true;
    }
    
    // Created once and reused. It receives the application context, so the static field keeps no
    // reference to the ctx passed here.
    if(null == appChecker){
      appChecker = new PackageWhitelist(ctx.getApplicationContext());
    }
    
    if(appChecker.isAllowed(pkg)){
      return true;
    }
    
    PackageManager pm = ctx.getPackageManager();
    ApplicationInfo appInfo;
    try {
      appInfo = pm.getApplicationInfo(pkg, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

    // Persistent apps (FLAG_PERSISTENT) are handled right away
    if((appInfo.flags & ApplicationInfo.FLAG_PERSISTENT) > 0){
      return true;
    }

    // System apps that were not updated are handled right away
    if (isSystemApp && !PackageUtils.isUpdatedSystemApp(appInfo)) {
      return true;
    }
    
    // Remaining system apps:
    //  - com.android.xxxxxxx/com.google.android.xxxxxxxxxxxx/com.sec.android.xxxxxxxx/brand prefix
    //  - (special case)com.android.chrome
    //  - uid below 10000
    if (isSystemApp) {
      if (pkg.startsWith("com.android.")
            || pkg.startsWith("com.google.android.")
            || pkg.startsWith("com.sec.android.")
            || pkg.startsWith(brandPrefix)) {
        if(pkg.equals("com.android.chrome")){
          return false;
        } else {
          return true;
        }
      }
      
      // UIDs below 10000 are reserved for platform system users rather than ordinary app
      // sandboxes, so such updated system apps are kept.
      if (appInfo.uid < 10000) {
        return true;
      }
    }
    
    // Effective only after refreshDefaultApps has run. Before that, both fields are null and the
    // default SMS app and dialer fall through.
    if ((defaultSmsPackage != null && defaultSmsPackage.equals(pkg)) ||
        (defaultDialer != null && defaultDialer.equals(pkg))) {
      return true;
    }
    
    if (ignoredPackages != null && ignoredPackages.contains(pkg)) {
      return true;
    }
    
    if (PackageUtils.isExcluded(ctx, pkg))
      return false;
    
    return false;
  }

  /**
   * isAdapterOn returns false for a null adapter, and the second test keeps enable() from being
   * called on it.
   */
  public static void enableBluetooth() {
    try {
      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
      if (!isAdapterOn(btAdapter) && btAdapter != null) {
        btAdapter.enable();
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }

  public static void disableWifi(Context ctx) {
    try {
      WifiManager wiFiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      if (isWifiManagerOn(wiFiMgr)) {
        wiFiMgr.setWifiEnabled(false);
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }

  public synchronized static boolean isWhitelisted(String pkg) {
    loadWhitelist();
    if (null == whitelist) {
      return false;
    } else {
      return whitelist.contains(pkg);
    }
  }

  public static void disableBluetooth() {
    try {
      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
      if (isAdapterOn(btAdapter) && btAdapter != null) {
        btAdapter.disable();
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }

  /**
   * Stricter than isWifiOn: ENABLING yields false here.
   */
  public static boolean isWifiEnabled(Context ctx) {
    boolean enabled = false;
    try {
      WifiManager wiFi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      enabled = WifiManager.WIFI_STATE_ENABLED == wiFi.getWifiState();
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    
    return enabled;
  }

  public static boolean supportsMobileDataControl() {
    return hasMobileDataApi;
  }

  /**
   * Only DISABLED counts. During DISABLING or in an unknown state, both isWifiEnabled and
   * isWifiDisabled return false.
   */
  public static boolean isWifiDisabled(Context ctx) {
    boolean disabled = false;
    try {
      WifiManager wiFi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
      disabled = WifiManager.WIFI_STATE_DISABLED == wiFi.getWifiState();
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    return disabled;
  }

  /**
   * A thrown exception is logged and reported as sync being off, so enableMasterSync would then
   * still try to switch sync on.
   */
  public static boolean isMasterSyncEnabled() {
    try {
      return ContentResolver.getMasterSyncAutomatically();
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    return false;
  }

  public static boolean isBluetoothAudioOn(Context ctx) {
    AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) {
      return false;
    }
    return audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
  }

  public static void enableMasterSync() {
    try {
      if (!NetworkSwitcher.isMasterSyncEnabled()) {
        ContentResolver.setMasterSyncAutomatically(true);
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }

  /**
   * On the excluded model, this reads the system setting socket_data_call_enable, where any
   * nonzero value means on; a missing setting throws and ends in false. Elsewhere, false also
   * covers a missing method or a failed call, so false cannot tell off from unknown.
   */
  public static boolean isMobileDataEnabled(Context ctx) {
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if(getMobileDataMethod != null) {
      try {
        if (isPantech) {
          return Settings.System.getInt(ctx.getContentResolver(),
            "socket_data_call_enable") != 0;
        }
        return (Boolean)getMobileDataMethod.invoke(cm);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static void disableMasterSync() {
    try {
      if (NetworkSwitcher.isMasterSyncEnabled()) {
        ContentResolver.setMasterSyncAutomatically(false);
      }
    } catch (Exception e) {
      Logger.error(logTag, e.getMessage(), e.getCause());
      e.printStackTrace();
    }
  }
  
  public static boolean isMobileNetworkAvailable(Context ctx) {
    return isNetworkSupported(ctx, ConnectivityManager.TYPE_MOBILE);
  }

  /**
   * Retries the AppPrefs read on each call while it returns null. Every caller shown is itself
   * synchronized on the class.
   */
  private synchronized static void loadWhitelist() {
    if (whitelist == null) {
      whitelist = AppPrefs.getSystemTunerWhiteList();
    }
  }

  /**
   * Looks only at the active network, so it returns false whenever another network type is the
   * active one.
   */
  public static boolean isWifiConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = cm.getActiveNetworkInfo();
    if (mWifi == null) {
      return false;
    }
    return ConnectivityManager.TYPE_WIFI == mWifi.getType() && mWifi.isConnected();
  }

  /**
   * The SMS default needs API 19 and the dialer default needs API 23. On lower levels these fields
   * keep their previous values, which start as null. ignoredPackages is replaced on every call.
   */
  public static synchronized void refreshDefaultApps(Context context) {
    if (context == null)
      return;
    
    if (Build.VERSION.SDK_INT >= 19) {
      defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
    }
    
    if (Build.VERSION.SDK_INT >= 23) {
      try {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
          defaultDialer = telecomManager.getDefaultDialerPackage();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    ignoredPackages = PackageUtils.getIgnoredPackages(context);
  }

  /**
   * Returns the count that killProcesses reports for a KillProcessThread built from context, with
   * both other arguments null.
   */
  public static int getScore(Context context) {
    return KillProcessThread.createFromContext(context, null, null).killProcesses();
  }
  
}
