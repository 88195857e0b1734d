/*
 * Watches which app comes to the foreground and, for qualifying packages, runs a Wi-Fi check, then
 * a SafetyNet check, then a billing lookup, before deciding whether to open an alert screen. A
 * foreground change posts a message to messageHandler, which starts the check and the Wi-Fi check.
 * EventBus completion events then start the SafetyNet check and refreshCheck, which either reuses
 * the per-day result cache or runs a PackageCheckRunnable on the executor. The lookup replies to
 * the same handler, which updates the cached results and the stored billing list and schedules
 * showAlertDelayed. That runnable picks an alert from the lookup, the overlay engine's unsafe set,
 * the Wi-Fi level and the device state, and records the outcome in the PayGuard history.
 */
package com.pelsavio.billingsecurity.monitor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.common.SecurityCheckManager;
import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.billingsecurity.overlaydetect.OverlayDetectionEngine;
import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.billingsecurity.scan.BillingPackage;
import com.pelsavio.billingsecurity.scan.BillingResult;
import com.pelsavio.billingsecurity.ui.BillingAlertActivity;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.model.ThreatLabel;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillingMonitor {
	private static final String logTag = LogTags.makeTag(BillingMonitor.class);

	/**
	 * Runs lookup tasks; set by attachMonitor and cleared by detach, and startCheckTask drops the
	 * lookup while it is null.
	 */
	private static Executor executor = null;

	/**
	 * Notification cancelled whenever an alert screen is started.
	 */
	private static int notificationId = 21000;

	private static BillingMonitor instance = null;
	/**
	 * Lookup result the delayed alert acts on; null means the alert is decided from Wi-Fi and
	 * device state alone.
	 */
	private static BillingResult pendingResult = null;
	/**
	 * Only set here in markAlertShown, to true, each time a check starts.
	 */
	public static boolean alertShown = false;
	/**
	 * Latest foreground package, written by the listener on every change, qualifying or not.
	 */
	public static String currentPackage = null;

	private ForegroundAppMonitor monitor;
	private ForegroundAppMonitor.ForegroundListener packageListener;

	/**
	 * Start of the current cache day; refreshCheck clears the result cache once now falls on
	 * another day.
	 */
	private long lastCheckTime = 0;
	private String ownPackage = "";
	private String homePackage;
	private String lastPackage = "";
	/**
	 * Last qualifying foreground package; a lookup reply or delayed alert for any other package
	 * raises no alert.
	 */
	private String checkingPackage = "";
	/**
	 * Package that passed isEnabled and the whitelist in startCheck; EventBus events are ignored
	 * unless it is still the last foreground package.
	 */
	private String targetPackage = null;
	/**
	 * Wi-Fi risk level from WifiSecurityStatus; 1 or 2 makes the alert treat the network as
	 * unsafe, and 3 makes startCheckTask skip the lookup.
	 */
	public int wifiStatus = 0;
	private boolean deviceUnsafe = false;
	public static List<BillingPackage> billingPackages;
	/**
	 * Lookup results by package name, kept until the day changes; every access goes through a
	 * synchronized method.
	 */
	private static Map<String, BillingResult> resultCache;

	private final Context context;

	private BillingMonitor(Context _context) {
		context = _context;
		init();
	}

	/**
	 * Returns null for a null context; otherwise the first caller's context is kept for the
	 * singleton's lifetime and later contexts are ignored.
	 */
	public static synchronized BillingMonitor getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new BillingMonitor(context);
		}
		return instance;
	}

	public synchronized void addResult(BillingResult result) {
		resultCache.put(result.packageName, result);
	}

	private synchronized void saveBillingPackage(BillingPackage app) {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context == null) {
			return;
		}
		MarsResultStore resultStore = MarsResultStore.getInstance(context);
		if (resultStore == null) {
			return;
		}
		resultStore.insertBillingApp(app);
	}

	private synchronized void deleteBillingPackage(BillingPackage app) {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context == null) {
			return;
		}
		MarsResultStore resultStore = MarsResultStore.getInstance(context);
		if (resultStore == null) {
			return;
		}
		resultStore.deleteBillingApp(app);
	}

	/**
	 * If the package is already listed, its entry is removed from the list and the store only when
	 * that stored entry is not marked billing, and the call returns without adding the new one;
	 * e.g. stored {pkg, 0} plus new {pkg, 1} leaves pkg unlisted. An unlisted package is added and
	 * saved only when isBilling is 1.
	 */
	public synchronized void updateBillingPackage(BillingPackage app) {
		if (app == null || TextUtils.isEmpty(app.packageName)) {
			return;
		}

		if (billingPackages != null) {
			for (BillingPackage pkg : billingPackages) {
				if (pkg.packageName.equals(app.packageName)) {
					if (pkg.isBilling != 1) {
						// The return right after this removal keeps the for-each iterator from
						// advancing over the changed list.
						billingPackages.remove(pkg);
						deleteBillingPackage(pkg);
					}
					return;
				}
			}
			if (app.isBilling == 1) {
				billingPackages.add(app);
                saveBillingPackage(app);
            }
		}
	}

	/**
	 * Both gates must hold; otherwise targetPackage and the previous check state are left
	 * untouched.
	 */
	private void startCheck(String packageName) {
		if (isEnabled() && isWhitelisted(packageName)) {
			targetPackage = packageName;
			resetState();
		}
	}

	/**
	 * Only the first monitor is taken, so call detach before attaching another; the executor is
	 * static and shared by the singleton.
	 */
	public synchronized void attachMonitor(ForegroundAppMonitor fmon, ScheduledExecutorService taskExecutor) {
		if (monitor == null) {
			monitor = fmon;
			executor = taskExecutor;
			registerListener();
		}
	}

	public boolean isAttached() {
		return (monitor != null);
	}

	private synchronized boolean containsResult(String packageName) {
		return resultCache.containsKey(packageName);
	}

	private synchronized BillingResult getResult(String packageName) {
		return resultCache.get(packageName);
	}

	/**
	 * Checks against BillingAppHelper's installed package set; an empty set yields false for every
	 * package.
	 */
	public synchronized boolean isWhitelisted(String packageName) {
		Set<String> whitelist = BillingAppHelper.getInstance().getInstalledPackageNames();
		return !whitelist.isEmpty() && whitelist.contains(packageName);
	}

	/**
	 * Returns null when the package is not installed; that null becomes the AlertRecord name.
	 */
	private String getAppLabel(String pkgName) {
		PackageManager pm = context.getPackageManager();
		PackageManager pakageManager = pm;
		ApplicationInfo info = null;
		try {
			info = pakageManager.getApplicationInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		String appLabel = null;
		if (info != null) {
			appLabel = String.valueOf(pm.getApplicationLabel(info));
		}
		return appLabel;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the monitor. What 0 starts a check for a foreground package; what 100 carries a
	 * lookup reply from PackageCheckTask.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			String pkg;
			if (message != null) {
				switch (message.what) {
					case 0:
						if (message.getData() != null) {
							pkg = message.getData().getString("key_pkg_name");
							if (!TextUtils.isEmpty(pkg)) {
								startCheck(pkg);
							}
						}
						break;
					case 100:
						Bundle data = message.getData();
						if (data != null) {
							pkg = data.getString("key_pkg_name");
							boolean success = data.getBoolean("key_success");

							if (success) {
								BillingResult billingResult = new BillingResult();
								billingResult.packageName = pkg;
								billingResult.category = data.getInt("key_category");

								BillingPackage pkgName = new BillingPackage();
								pkgName.packageName = pkg;

								// Category 1 marks a billing app, so only then are the
								// original-app fields read and the package flagged as billing.
								if (billingResult.category == 1) {
									billingResult.isOri = data.getInt("key_isOri");
									billingResult.oriUrl = data.getString("key_oriurl");
									billingResult.oriLabel = data.getString("key_orilabel");
									pkgName.isBilling = 1;
								} else {
									pkgName.isBilling = 0;
								}
								updateBillingPackage(pkgName);
								addResult(billingResult);

								// A reply for a package the user has already left is still cached
								// but raises no alert.
								if (checkingPackage.equals(pkg)) {
									pendingResult = billingResult;
									showAlertDelayed();
								}
							} else if (checkingPackage.equals(pkg) && isWhitelisted(checkingPackage)) {
								showAlertDelayed();
							}
						}
						break;
				}
			}
		}
	};

	public Handler getHandler() {
		return messageHandler;
	}

	/**
	 * Both collections must exist before loadPackagesFromDb fills the billing list. The EventBus
	 * registration lets check-completion events reach onMessageEvent.
	 */
	private void init() {
		resultCache = new HashMap<String, BillingResult>();
		billingPackages = new ArrayList<BillingPackage>();
		lastCheckTime = System.currentTimeMillis();
		homePackage = CommonUtils.getAppIdentifier(context);
		ownPackage = context.getPackageName();
		loadPackagesFromDb();
		EventBus.getDefault().register(this);
	}

	private void registerListener() {
		if (packageListener == null) {
			packageListener = new ForegroundAppMonitor.ForegroundListener() {
				@Override
				public void onForegroundPackageChanged(String package_name, String last) {
					BillingMonitor.currentPackage = package_name;
					Set<String> systemPackages =
							BillingAppHelper.getInstance().getInstalledPackageNames();
					// Qualifies when the new package is neither this app nor homePackage, is
					// non-system or in the installed set, and the previous foreground package was
					// not this app, so returning from this app's own screens starts no new check.
					if (package_name != null
							&& !package_name.equals(ownPackage)
							&& !package_name.equals(homePackage)
							&& (!PackageUtils.isSystemPackage(context, package_name)
							|| systemPackages.contains(package_name))
							&& !ownPackage.equals(lastPackage)) {
						Message message = new Message();
						message.what = 0;
						Bundle data = new Bundle();
						data.putString("key_pkg_name", package_name);
						message.setData(data);
						messageHandler.sendMessage(message);
						checkingPackage = package_name;
					}
					// Recorded on every change so the next change, onMessageEvent and the delayed
					// alert see the real previous package.
					lastPackage = package_name;
				}
			};
			monitor.addListener(packageListener);
		}
	}

	private void unregisterListener() {
		if (packageListener != null) {
			monitor.removeListener(packageListener);
			packageListener = null;
		}
	}

	/**
	 * With no network or a Wi-Fi level of 3, no lookup runs and the alert is decided from Wi-Fi
	 * and device state only.
	 */
	private void startCheckTask(String checkPkg) {
		if (NetworkUtils.isNetworkAvailable(context) && wifiStatus != 3) {
			PackageCheckRunnable task = new PackageCheckRunnable();
			task.setup(context, messageHandler, checkPkg);
			if (executor != null) {
				executor.execute(task);
			}
		} else {
			pendingResult = null;
			showAlertDelayed();
		}
	}

	private void startObserving() {
		SecurityCheckManager.getInstance().startWifiCheck(context);
	}

	/**
	 * Called once the Wi-Fi check finishes; it starts the SafetyNet check, whose finish event
	 * leads to refreshCheck.
	 */
	private void stopObserving() {
		SecurityCheckManager.getInstance().startSafetyNetCheck(context);
	}

	/**
	 * Runs on the main thread. A Wi-Fi finish stores the level and starts the SafetyNet check; a
	 * SafetyNet finish stores the device state and moves on to the cache or lookup.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PackageEntry entry) {
		// Events arriving after the user left the checked app are dropped, e.g. targetPackage a
		// with lastPackage b.
		if ((TextUtils.isEmpty(targetPackage) || TextUtils.isEmpty(lastPackage)) || !targetPackage.equals(lastPackage)) {
			return;
		}

		String action = entry.getName();
		Logger.info(logTag, "onMessageEvent: " + action);

		if (action.equals("action_payguard_wifi_check_finish")) {
			updateWifiStatus();
			stopObserving();
		} else if (action.equals("action_safetynet_finish")) {
			updateDeviceStatus();
			refreshCheck();
		}
	}

	/**
	 * On the same day, a cached result goes straight to the alert and an uncached package is
	 * looked up. On a new day, the cache and pending alert state are cleared before the lookup.
	 */
	private void refreshCheck() {
		long now = System.currentTimeMillis();

		if (CommonUtils.isSameDay(now, lastCheckTime)) {
			if (containsResult(targetPackage)) {
				BillingResult result = getResult(targetPackage);
				if (result != null) {
					pendingResult = result;
					showAlertDelayed();
				}
			} else {
				startCheckTask(targetPackage);
			}
		} else {
			// Updated first so this moment starts the new cache day.
			lastCheckTime = now;
			clearResults();
			dismissAlert();
			startCheckTask(targetPackage);
		}
	}

	private void updateWifiStatus() {
		wifiStatus = WifiSecurityStatus.getWifiRiskLevel(context);
	}

	private void updateDeviceStatus() {
		if ((DeviceSecurityChecker.isDeviceSecure())) {
			deviceUnsafe = false;
		} else {
			deviceUnsafe = true;
		}
	}

	/**
	 * Clears the previous check's Wi-Fi, device and result state before starting the Wi-Fi check,
	 * the first step of the chain.
	 */
	private void resetState() {
		wifiStatus = 0;
		deviceUnsafe = false;
		pendingResult = null;
        markAlertShown();
		startObserving();
	}

	/**
	 * After this attachMonitor accepts a new monitor; the result cache and billing list are kept.
	 */
	public void detach() {
		unregisterListener();
		monitor = null;
		executor = null;
	}

	public synchronized void removeResult(String packageName) {
		if (resultCache != null) {
			resultCache.remove(packageName);
		}
	}

	/**
	 * All three must hold: the PAY_GUARD feature, location access and the preference.
	 */
	private boolean isEnabled() {
		return FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.PAY_GUARD)
				&& CommonUtils.canUseLocation(context)
				&& AppPrefs.isCheckRisksWithoutPayguard();
	}

	/**
	 * Rows with an empty package name are skipped. A query failure is logged and keeps the rows
	 * read so far. The cursor is closed in every case.
	 */
	private void loadPackagesFromDb() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context == null) {
			return;
		}
		MarsResultStore resultStore = MarsResultStore.getInstance(context);
		if (resultStore == null) {
			return;
		}

		Cursor c = resultStore.queryBillingApps();
		try {
			if (c != null && c.moveToFirst()) {
				do {
					String pkg = c.getString(c.getColumnIndex("PackageName"));
					int isBilling = c.getInt(c.getColumnIndex("isBilling"));
					if (!TextUtils.isEmpty(pkg)) {
						BillingPackage app = new BillingPackage();
						app.packageName = pkg;
						app.isBilling = isBilling;
						billingPackages.add(app);
					}
				} while (c.moveToNext());
			}
		} catch (Exception ce) {
			Logger.error("query billing DB failed");
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private synchronized void clearResults() {
		resultCache.clear();
	}

	private void dismissAlert() {
		pendingResult = null;
		BillingAlertActivity.resetState();
	}

	/**
	 * Waits 2000 ms on a Handler bound to the calling thread's looper, then decides from the state
	 * at that moment, so leaving the app during the wait can cancel the alert.
	 */
	private void showAlertDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean impersonated = false;

				// With a lookup result, the alert is dropped if the user moved to another package
				// or to homePackage during the wait.
				if (pendingResult != null) {
					if (!checkingPackage.equals(pendingResult.packageName)
							|| homePackage.equals(lastPackage)) {
						return;
					}
                    // isOri of -1 marks the app as not the original; this takes priority over the
                    // overlay check.
                    impersonated = pendingResult.isOri == -1;
				}

				boolean isMalicious = false;
				if (!impersonated) {
					if (OverlayDetectionEngine.unsafePackages.contains(targetPackage)) {
						isMalicious = true;
					}
				}

				boolean isThreatAlert = impersonated || isMalicious;
				String pkgLabel = getAppLabel(targetPackage);
				AlertRecord record = new AlertRecord(pkgLabel);
				// Levels 1 and 2 count as unsafe; 0 and 3 do not.
				boolean netUnsafe = (wifiStatus == 1
						|| wifiStatus == 2);

				// With nothing found, only a history record is stored and no screen opens.
				if (!isThreatAlert && !deviceUnsafe && !netUnsafe) {
					PayGuardDataLayer.getInstance().addHistory(record);
					return;
				}

				Intent intent = new Intent(context, BillingAlertActivity.class);
				// Threat alerts take priority over network and device findings. The combined
				// action needs both unsafe, e.g. wifiStatus 2 with deviceUnsafe true gives
				// netdevice_unsafe with Wi-Fi status 2 and device status 1.
				if (isThreatAlert) {
					if (impersonated) {
                        record.setThreatType(4);
						BillingAlertActivity.resetState();
						intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_fake");
						intent.putExtra("key_pkg_name", pendingResult.packageName);
					} else if (isMalicious) {
						VirusAppInfo appInfo = BillingAppHelper.getInstance()
								.getVirusAppInfo(targetPackage);
						if (appInfo != null) {
							String detail = appInfo.getDetail();
							if (!TextUtils.isEmpty(detail)) {
								ThreatLabel label = new ThreatLabel(detail);
								// Checked in the order ransom, fake, PUA, so a label matching
								// several kinds gets the first; anything else is malware, type 2.
								if (label.isRansom()) {
                                    record.setThreatType(1);
									intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_ransomeware");
								} else if (label.isFake()) {
                                    record.setThreatType(4);
									intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_fake");
								} else if (label.isPua()) {
                                    record.setThreatType(8);
									intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_pua");
								} else {
                                    record.setThreatType(2);
									intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_malware");
								}
							}
							BillingAlertActivity.resetState();
							intent.putExtra("key_pkg_name", targetPackage);
						}
					}
				} else if (netUnsafe && deviceUnsafe) {
                    record.setWifiStatus(wifiStatus);
                    record.setDeviceStatus(1);
					BillingAlertActivity.resetState();
					intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_netdevice_unsafe");
				} else if (netUnsafe) {
                    record.setWifiStatus(wifiStatus);
					String ssid = NetworkUtils.getConnectedWifiSsid(context);
					// A null SSID is sent as an empty string.
					intent.putExtra("key_connection_name", ssid == null? "": ssid);
					intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_net_unsafe");
				} else if (deviceUnsafe) {
                    record.setDeviceStatus(1);
					intent.setAction("com.pelsavio.tmmssuite.action.BillingSecurity_device_unsafe");
				}
				// Starting an activity from a context that is not an Activity requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				NotificationManager nMgr =
						(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The monitor's notification is cancelled once the alert screen is started.
				nMgr.cancel(notificationId);

				PayGuardDataLayer.getInstance().addHistory(record);
			}
		}, 2000);
	}

    /**
     * Resets the alert activity's state and sets alertShown each time a new check starts.
     */
    private void markAlertShown() {
		BillingAlertActivity.resetState();
		alertShown = true;
	}

}
