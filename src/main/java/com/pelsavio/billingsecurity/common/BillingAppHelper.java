/*
 * Keeps in-memory lists of launcher apps in finance, shopping and other groups, plus apps flagged
 * unknown and apps with malware scan results, and rebuilds them on background threads.
 * loadFinanceAndShoppingApps scans installed packages and keeps the trusted finance and approved
 * shopping apps. It then chains into loadOtherApps, which adds the saved and configured "others"
 * packages, sorts all three lists, posts "launcher_app_loaded" on the EventBus and sets loadState
 * to STATE_LOADED. Package add and remove callbacks do nothing until that state is reached, and
 * then patch the lists in place. Separate lock objects guard the launcher lists, the candidate
 * list, the unknown list and the virus list, and edits end by asking OverlayDetectionEngine to
 * reload its package sets.
 */
package com.pelsavio.billingsecurity.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.billingsecurity.scan.BillingPackage;
import com.pelsavio.billingsecurity.scan.PayGuardState;
import com.pelsavio.billingsecurity.ui.PayGuardLauncherFragment;
import com.pelsavio.billingsecurity.overlaydetect.OverlayDetectionEngine;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that also listens for package changes, so installs and removals keep the
 * launcher lists current once they have been loaded.
 */
public class BillingAppHelper implements PackageMonitor.PackageListener {

	/**
	 * Category id strings compared against the result of VpnUtil.getAppCategory; a package whose
	 * category matches neither one goes to the "other" group.
	 */
	private static String financeCategory = "12007";
	private static String shoppingCategory = "12019";

	/**
	 * loadState moves from STATE_IDLE to STATE_LOADING when loadFinanceAndShoppingApps starts, and
	 * to STATE_LOADED at the end of loadOtherApps; no shown code sets it back to STATE_IDLE.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_LOADING = 1;
	public static int STATE_LOADED = 2;

	/**
	 * Guarded by virusLock. addVirusApp skips package names already present, but loadVirusApps
	 * clears the list and rebuilds it row by row from the scan database.
	 */
	private static ArrayList<VirusAppInfo> virusApps = new ArrayList<VirusAppInfo>();

	private static BillingAppHelper instance = null;

	/**
	 * Built lazily on the first sortByLabel call and reused for every sort after that.
	 */
	private Comparator<AppInfo> labelComparator;

	/**
	 * Written by the loader threads and read by the package callbacks and checkBillingApps to
	 * decide whether to load, wait or repost the loaded event.
	 */
	public int loadState = STATE_IDLE;

	// Apps shown in the launcher, by category
	private List<AppInfo> financeApps = new ArrayList<AppInfo>();
	private List<AppInfo> shoppingApps = new ArrayList<AppInfo>();
	private List<AppInfo> otherApps = new ArrayList<AppInfo>();
	/**
	 * Installed launchable apps that are neither in the saved "others" set nor allowed; rebuilt by
	 * loadCandidateApps and read as a snapshot through getCandidateApps.
	 */
	private List<AppInfo> candidateApps = new ArrayList<AppInfo>();
	private final Object candidateLock = new Object();

	/**
	 * Guards financeApps, shoppingApps and otherApps while they are rebuilt or edited.
	 */
	private final Object listLock = new Object();

	/**
	 * Holds PayGuardState entries read from MarsResultStore and recorded through recordUnknownApp,
	 * guarded by unknownLock. unknownLoading is true while the loader holds that lock, so
	 * getUnknownPackageNames returns an empty set instead of blocking.
	 */
	public List<PayGuardState> unknownApps = new ArrayList<PayGuardState>();
	private final Object unknownLock = new Object();
	private AtomicBoolean unknownLoading = new AtomicBoolean(false);

	private final Object virusLock = new Object();
	/**
	 * True while loadVirusApps holds virusLock; getInstalledVirusApps then returns an empty list
	 * instead of waiting.
	 */
	private AtomicBoolean virusLoading = new AtomicBoolean(false);

	/**
	 * Cached on the first isLaunchable call that has a context, so this app can be left out of
	 * every list.
	 */
	private String ownPackageName = null;

	/**
	 * Double-checked lazy creation under the class lock. The first call runs the constructor,
	 * which reads the app context from ActionRunner at that moment.
	 */
	public static BillingAppHelper getInstance() {
		if (instance == null) {
			synchronized (BillingAppHelper.class) {
				if (instance == null) {
					instance = new BillingAppHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Registers this instance with PackageMonitor so onPackageAdded and onPackageRemoved receive
	 * install and removal events for as long as the singleton lives.
	 */
	private BillingAppHelper() {
		final Context context = ActionRunner.getValue(AppKeys.appContextKey);
		// register for package changes
		new PackageMonitor().register(context, false, this);
	}

	/**
	 * Merges the non-empty package names from BillingMonitor.billingPackages into the caller's set
	 * and leaves names already present as they are. Nothing happens when that list is null.
	 */
	private void addConfiguredPackages(HashSet<String> packages) {
		List<BillingPackage> configedPkgs = BillingMonitor.billingPackages;
		if (configedPkgs != null) {
			for (BillingPackage pkg : configedPkgs) {
				if (TextUtils.isEmpty(pkg.packageName)) {
					continue;
				}

				if (packages.contains(pkg.packageName)) {
					continue;
				}

				packages.add(pkg.packageName);
			}
		}
	}

	/**
	 * Sort the list by label
	 * 
	 * @param list app list ordered by label
	 */
	private synchronized void sortByLabel(List<AppInfo> list) {
		// sortByLabel is synchronized on this instance, so the comparator is created only once
		// even when loader threads sort at the same time.
		if (labelComparator == null) {
			labelComparator = new Comparator<AppInfo>() {
				private int compareLabels(AppInfo object1, AppInfo object2) {
					Collator collator = Collator.getInstance();
					// The packageName field of AppInfo holds the label loaded from PackageManager,
					// and appName holds the package id, so lists are ordered by display label with
					// the default-locale Collator; for example "Bank" sorts before "wallet"
					// whatever their case.
					return collator.compare(object1.packageName, object2.packageName);
				}

				public int compare(AppInfo object1, AppInfo object2) {
					return compareLabels(object1, object2);
				}
			};
		}
		Collections.sort(list, labelComparator);
	}

	/**
	 * Returns true only when the package has at least one launcher activity and is not this app
	 * itself. A null appInfo, an empty package name or a null context gives false, and if the own
	 * identifier cannot be read, no package is excluded.
	 */
	private boolean isLaunchable(Context context, ApplicationInfo appInfo) {
		boolean retval = false;

		if (appInfo != null && !TextUtils.isEmpty(appInfo.packageName)) {
			if (context != null) {
				if (TextUtils.isEmpty(ownPackageName)) {
					ownPackageName = CommonUtils.getAppIdentifier(context);
				}

				if (TextUtils.isEmpty(ownPackageName) || !appInfo.packageName.equals(ownPackageName)) {
					List<ResolveInfo> list = ActivityUtil.queryLauncherActivities(context,
							appInfo.packageName);
					if (list != null && list.size() != 0) {
						retval = true;
					}
				}

			}
		}

		return retval;
	}

	/**
	 * Synchronized on this instance. recordUnknownApp already holds that monitor when it calls
	 * here, and Java monitors are reentrant.
	 */
	private synchronized void persistUnknownApp(PayGuardState obj) {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context != null) {
			MarsResultStore resultStore = MarsResultStore.getInstance(context);
			if (resultStore != null) {
				resultStore.insertUnknownApp(obj);
			}
		}
	}

	private synchronized void removeUnknownApp(PayGuardState obj) {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context != null) {
			MarsResultStore resultStore = MarsResultStore.getInstance(context);
			if (resultStore != null) {
				resultStore.deleteUnknownApp(obj);
			}
		}
	}

	/**
	 * Runs on a new thread and appends to unknownApps the stored rows whose "isUnkown" column is 1
	 * and whose package name is not empty. The risk level and the "isEverTrust" value are copied
	 * into each PayGuardState.
	 */
	private void loadUnknownApps() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Context context = ActionRunner.getValue(AppKeys.appContextKey);
				if (context != null) {
					synchronized (unknownLock) {
						// The flag is set only after the lock is taken, so a reader that sees it
						// false and then waits on unknownLock gets the finished list.
						unknownLoading.set(true);

						MarsResultStore resultStore = MarsResultStore.getInstance(context);
						if (resultStore != null) {
							Cursor cursor = resultStore.queryUnknownApps();
							try {
								if (cursor != null && cursor.moveToFirst()) {
									do {
										String packageName = cursor.getString(cursor.getColumnIndex("PackageName"));
										int riskLevel = cursor.getInt(cursor.getColumnIndex("isUnkown"));
										int userAction = cursor.getInt(cursor.getColumnIndex("isEverTrust"));

										if (!TextUtils.isEmpty(packageName) && riskLevel == 1) {
											PayGuardState guardState = new PayGuardState();
											guardState.packageName = packageName;
											guardState.riskLevel = riskLevel;
											guardState.userAction = userAction;

											unknownApps.add(guardState);
										}
									} while (cursor.moveToNext());
								}
							} catch (Exception e) {
								Logger.error("query unknown DB failed");
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						}

						unknownLoading.set(false);
					}

					// Called after unknownLock is released, so the detection engine can read
					// getUnknownPackageNames without waiting on this thread.
					OverlayDetectionEngine.loadUnknownPackages();
				}
			}
		});
		thread.start();
	}

	/**
	 * Rebuilds otherApps on a new thread from the saved "others" set plus the configured billing
	 * packages. Names in the finance or shopping category are skipped because they belong to the
	 * other two lists. Names that cannot be resolved or launched are skipped too.
	 * loadFinanceAndShoppingApps calls this after it has filled the two category lists.
	 */
	public void loadOtherApps(Context context2) {
		Logger.debug("Loading billing other app data");
		final Context appContext = context2;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (listLock) {
					otherApps.clear();
					Context context = appContext;
					HashSet<String> peroidApps = PayGuardPreferences.getInstance().loadOthersApps();
					addConfiguredPackages(peroidApps);
					Iterator<String> iter = peroidApps.iterator();
					while (iter.hasNext()) {
						String appName = iter.next();
						String cateId = VpnUtil.getAppCategory(context, appName);
						if (financeCategory.equals(cateId)
								|| shoppingCategory.equals(cateId)) {
							continue;
						}

						PackageManager pm = PackageUtils.getPackageManager();
						PackageInfo appInfo = null;
						try {
							// getPackageInfo throws when a saved name is no longer installed; the
							// exception is printed, appInfo stays null, and the package is
							// skipped.
							appInfo = pm.getPackageInfo(appName, PackageManager.GET_DISABLED_COMPONENTS);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (appInfo != null && appInfo.applicationInfo != null
								&& !TextUtils.isEmpty(appInfo.applicationInfo.packageName)
								&& isLaunchable(context, appInfo.applicationInfo)) {
							// The label goes into packageName and the package id into appName;
							// every method here reads the two fields this way round.
							AppInfo candidate = new AppInfo();
							candidate.icon = appInfo.applicationInfo.loadIcon(pm);
							candidate.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
							candidate.appName = appInfo.applicationInfo.packageName;
							otherApps.add(candidate);
						}
					}

					// All three lists are sorted here because loadFinanceAndShoppingApps adds its
					// entries without sorting.
					sortByLabel(financeApps);
					sortByLabel(shoppingApps);
					sortByLabel(otherApps);
					EventBus.getDefault().post(new PackageEntry("launcher_app_loaded", 0));

					loadState = STATE_LOADED;

					OverlayDetectionEngine.loadWatchedProcesses();
				}
			}
		});
		thread.start();
	}

	/**
	 * Removes the entries whose selected flag is set from the list for the given category and
	 * clears their saved status. Finance entries get setTrusted false, shopping entries get
	 * setApproved false, and entries of any other category are dropped from the saved "others"
	 * set. The edit happens under listLock, and the watched processes are reloaded afterwards.
	 */
	public void onCategoriesChanged(Context context, int category, HashSet<Integer> set) {
		synchronized (listLock) {
			if (PayGuardLauncherFragment.TYPE_FINANCE == category) {
				Iterator<AppInfo> iter = financeApps.iterator();
				while (iter.hasNext()) {
					AppInfo appInfo = iter.next();
					if (!TextUtils.isEmpty(appInfo.appName) && appInfo.selected == true) {
						iter.remove();

						com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setTrusted(appInfo.appName, false);
					}

					EventBus.getDefault().post(new PackageEntry("launcher_finance_changed"));
				}
			} else if (PayGuardLauncherFragment.TYPE_SHOPPING == category) {
				Iterator<AppInfo> iter = shoppingApps.iterator();
				while (iter.hasNext()) {
					AppInfo appInfo = iter.next();
					if (!TextUtils.isEmpty(appInfo.appName) && appInfo.selected == true) {
						iter.remove();

						com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setApproved(appInfo.appName, false);
					}
				}
				EventBus.getDefault().post(new PackageEntry("launcher_shopping_changed"));
			} else {
				Iterator<AppInfo> iter = otherApps.iterator();
				while (iter.hasNext()) {
					AppInfo appInfo = iter.next();
					if (!TextUtils.isEmpty(appInfo.appName) && appInfo.selected == true) {
						iter.remove();

						// The saved set is loaded, changed and saved again once for each removed
						// app.
						HashSet<String> otherApps = com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().loadOthersApps();
						otherApps.remove(appInfo.appName);
						com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().saveOthersApps(otherApps);
					}
				}
				EventBus.getDefault().post(new PackageEntry("launcher_others_changed"));
			}
			OverlayDetectionEngine.loadWatchedProcesses();
		}
	}

	/**
	 * Scans installed packages on a new thread and keeps the launchable ones that are neither in
	 * the saved "others" set nor allowed. Each kept app is added to candidateApps, which is
	 * re-sorted after each add, and is sent to uiHandler as message 10; message 11 follows after
	 * the last package. uiHandler must not be null.
	 */
	public void loadCandidateApps(final Context appContext, final Handler uiHandler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (candidateLock) {
					// Only the clear and each later add hold candidateLock, so getCandidateApps
					// can return a partly built list while the scan is running.
					candidateApps.clear();
				}

				Context context = appContext;
				Handler handlerUi = uiHandler;
				PackageManager pm = PackageUtils.getPackageManager();
				List<String> packages = PackageUtils.getInstalledPackageNames(context, true);
				Iterator<String> iter = packages.iterator();
				while (iter.hasNext()) {
					String packageName = iter.next();
					PackageInfo appInfo = null;

					try {
						appInfo = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (appInfo != null && appInfo.applicationInfo != null
							&& !TextUtils.isEmpty(appInfo.applicationInfo.packageName)
							&& isLaunchable(context, appInfo.applicationInfo)) {
						// The saved "others" set is read again for each launchable package.
						HashSet<String> otherApps = com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().loadOthersApps();
						if (otherApps.contains(appInfo.applicationInfo.packageName)
							|| com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().isAllowed(appInfo.applicationInfo.packageName)) {
							continue;
						}
						AppInfo candidate = new AppInfo();
						candidate.icon = appInfo.applicationInfo.loadIcon(pm);
						candidate.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
						candidate.appName = appInfo.applicationInfo.packageName;
						candidate.selected = false;

						synchronized (candidateLock) {
							candidateApps.add(candidate);
							sortByLabel(candidateApps);
						}

						// 10: a candidate app was found
						android.os.Message msg = handlerUi.obtainMessage(10, candidate);
						msg.sendToTarget();
					}
				}
				// 11: all installed packages were checked
				android.os.Message msg = handlerUi.obtainMessage(11, null);
				msg.sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * For each map value with a non-empty package id, adds it to the list for its category.
	 * Finance apps are marked trusted, shopping apps approved, and any other app is added to the
	 * saved "others" set. Each added app then posts a change event, is logged to analytics with
	 * its label and version code, and reloads the watched processes. The list is re-sorted after
	 * each add, so the HashMap order does not matter.
	 */
	public void addAppsFromMap(Context context, HashMap<String, AppInfo> map) {
		synchronized (listLock) {
			for (AppInfo v : map.values()) {
				String appName = v.appName;
				if (TextUtils.isEmpty(appName)) {
					continue;
				}

				String cateId = VpnUtil.getAppCategory(context, appName);
				if (financeCategory.equals(cateId)) {
					// listLock is already held by the outer block; the monitor is reentrant, so
					// this nested block does not block.
					synchronized (listLock) {
						financeApps.add(v);

						sortByLabel(financeApps);
					}

					com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setTrusted(appName, true);
					EventBus.getDefault().post(new PackageEntry("launcher_finance_changed"));
				} else if (shoppingCategory.equals(cateId)) {
					shoppingApps.add(v);
					sortByLabel(shoppingApps);

					com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setApproved(appName, true);
					EventBus.getDefault().post(new PackageEntry("launcher_shopping_changed"));
				} else {
					otherApps.add(v);
					sortByLabel(otherApps);

					HashSet<String> otherApps = com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().loadOthersApps();
					otherApps.add(appName);
					com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().saveOthersApps(otherApps);
					EventBus.getDefault().post(new PackageEntry("launcher_others_changed"));
				}

				AnalyticsTracker.getInstance(context).logPayGuardLauncherAdd(
						CommonUtils.getAppLabel(context, appName), appName, CommonUtils.getVersionCodeString(context, appName));

				OverlayDetectionEngine.loadWatchedProcesses();
			}
		}
	}

	/**
	 * When riskLevel is not 1, the state is marked userAction 1, and every older entry for the
	 * package is removed from the list and the store before the new one is added and persisted.
	 * When riskLevel is 1, nothing changes if an existing entry for the package has userAction 1;
	 * otherwise the new state is added and persisted. Example: recording {a, risk 0} over {a, risk
	 * 1} replaces it and reloads detection, and a later {a, risk 1} returns early because the
	 * stored entry now has userAction 1.
	 */
	public synchronized void recordUnknownApp(PayGuardState payGuardState) {
		if (payGuardState != null && !TextUtils.isEmpty(payGuardState.packageName)) {
			boolean isShouldDetect = false;
			// Lock order is this instance, then unknownLock; loadUnknownApps takes only
			// unknownLock.
			synchronized (unknownLock) {
				if (payGuardState.riskLevel != 1) {
					payGuardState.userAction = 1;

					Iterator<PayGuardState> iter = unknownApps.iterator();
					while (iter.hasNext()) {
						PayGuardState obj = iter.next();
						if (obj.packageName.equals(payGuardState.packageName)) {
							if (payGuardState.riskLevel != 1) {
								iter.remove();
								removeUnknownApp(obj);

								// For a riskLevel other than 1, detection reloads only when an
								// older entry for the same package was removed.
								isShouldDetect = true;
							}
						}
					}

					unknownApps.add(payGuardState);

					persistUnknownApp(payGuardState);

				} else {
					if (payGuardState.riskLevel == 1) {
						Iterator<PayGuardState> iter = unknownApps.iterator();
						while (iter.hasNext()) {
							PayGuardState obj = iter.next();
							if (obj.packageName.equals(payGuardState.packageName)) {
								if (obj.userAction == 1) { // user has trusted the app
									return;
								}

								if (payGuardState.riskLevel != 1) {
									unknownApps.remove(obj);
									removeUnknownApp(obj);
								}
							}
						}

						unknownApps.add(payGuardState);
						persistUnknownApp(payGuardState);

						isShouldDetect = true;
					}
				}
			}

			// The engine is told to reload after unknownLock is released.
			if (isShouldDetect) {
				OverlayDetectionEngine.loadUnknownPackages();
			}
		}
	}

	/**
	 * Adds the entry unless the package name is already listed. The early return also skips the
	 * engine reload, so the unsafe set is reloaded only after a real add.
	 */
	public void addVirusApp(VirusAppInfo virusApp) {
		if (virusApp != null && !TextUtils.isEmpty(virusApp.getPackageName())) {
			synchronized (virusLock) {
				Iterator<VirusAppInfo> iter = virusApps.iterator();
				while (iter.hasNext()) {
					VirusAppInfo appInfo = iter.next();
					if (virusApp.getPackageName().equals(appInfo.getPackageName())) {
						return;
					}
				}

				virusApps.add(virusApp);
			}

			OverlayDetectionEngine.loadUnsafePackages();
		}
	}

	/**
	 * Removes every entry with the given package name and reloads the unsafe packages even when
	 * nothing matched.
	 */
	public void removeVirusApp(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			synchronized (virusLock) {
				Iterator<VirusAppInfo> iter = virusApps.iterator();
				while (iter.hasNext()) {
					VirusAppInfo appInfo = iter.next();
					if (packageName.equals(appInfo.getPackageName())) {
						iter.remove();
					}
				}
			}

			OverlayDetectionEngine.loadUnsafePackages();
		}
	}

	/**
	 * Does nothing when the license has expired, the EULA was not accepted or the lists are not
	 * yet loaded. Otherwise a new thread re-adds the package only if it is launchable and is a
	 * finance app already trusted or a shopping app already approved. Apps of other categories are
	 * never added here.
	 */
	@Override
	public void onPackageAdded(final String packageName, int uid) {
		final Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (LicenseManager.isExpired(context)) {
			return;
		}

		if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
			return;
		}

		if (loadState != STATE_LOADED) {
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = PackageUtils.getPackageManager();
				PackageInfo appInfo = null;
				try {
					appInfo = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean needScan = false;
				if (appInfo != null && appInfo.applicationInfo != null
						&& !TextUtils.isEmpty(appInfo.applicationInfo.packageName)
						&& isLaunchable(context, appInfo.applicationInfo)) {

					String cateId = VpnUtil.getAppCategory(context, packageName);
					if (financeCategory.equals(cateId)) {
						// The trusted flag was saved earlier and left in place when the app was
						// removed, which is what lets a reinstalled finance app return to the
						// list.
						if (com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().isTrusted(appInfo.applicationInfo.packageName)) {
							AppInfo candidate = new AppInfo();
							candidate.icon = appInfo.applicationInfo.loadIcon(pm);
							candidate.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
							candidate.appName = appInfo.applicationInfo.packageName;

							synchronized (listLock) {
								financeApps.add(candidate);
								sortByLabel(financeApps);
							}

							com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setTrusted(packageName, true);
							EventBus.getDefault().post(new PackageEntry("launcher_finance_changed"));
							needScan = true;
						}

					} else if (shoppingCategory.equals(cateId)) {
						if (com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().isApproved(appInfo.applicationInfo.packageName)) {
							AppInfo candidate = new AppInfo();
							candidate.icon = appInfo.applicationInfo.loadIcon(pm);
							candidate.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
							candidate.appName = appInfo.applicationInfo.packageName;

							synchronized (listLock) {
								shoppingApps.add(candidate);
								sortByLabel(shoppingApps);
							}

							com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().setApproved(packageName, true);
							EventBus.getDefault().post(new PackageEntry("launcher_shopping_changed"));
							needScan = true;
						}
					}
				}

				// Watched processes are reloaded only when a list actually gained an app.
				if (needScan) {
					OverlayDetectionEngine.loadWatchedProcesses();
				}
			}
		});
		thread.start();

	}

	@Override
	public void onPackageChanged(String arg0, int arg1, String[] arg2) {
	}

	/**
	 * Runs on the caller's thread under listLock and removes the package from all three lists.
	 * Only the "others" group also updates saved preferences; the trusted and approved flags stay,
	 * so a reinstall brings finance and shopping apps back through onPackageAdded.
	 */
	@Override
	public void onPackageRemoved(String packageName, int uid) {
		final Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (LicenseManager.isExpired(context)) {
			return;
		}

		if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
			return;
		}

		if (loadState != STATE_LOADED) {
			return;
		}

		Boolean needScan = false;

		synchronized (listLock) {
			Iterator<AppInfo> iter = financeApps.iterator();
			while (iter.hasNext()) {
				AppInfo appInfo = iter.next();
				if (!TextUtils.isEmpty(appInfo.appName) && appInfo.appName.equals(packageName)) {
					iter.remove();
					needScan = true;
					EventBus.getDefault().post(new PackageEntry("launcher_finance_changed"));
				}
			}

			iter = shoppingApps.iterator();
			while (iter.hasNext()) {
				AppInfo appInfo = iter.next();
				if (!TextUtils.isEmpty(appInfo.appName) && appInfo.appName.equals(packageName)) {
					iter.remove();
					needScan = true;
					EventBus.getDefault().post(new PackageEntry("launcher_shopping_changed"));
				}
			}

			iter = otherApps.iterator();
			while (iter.hasNext()) {
				AppInfo appInfo = iter.next();
				if (!TextUtils.isEmpty(appInfo.appName) && appInfo.appName.equals(packageName)) {
					iter.remove();
					needScan = true;

					HashSet<String> otherApps = com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().loadOthersApps();
					otherApps.remove(appInfo.appName);
					com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().saveOthersApps(otherApps);
					EventBus.getDefault().post(new PackageEntry("launcher_others_changed"));
				}

			}
		}

		if (needScan) {
			OverlayDetectionEngine.loadWatchedProcesses();
		}
	}

	@Override
	public boolean onPackageRestarted(Intent arg0, String arg1, int arg2, boolean arg3) {
		return false;
	}

	@Override
	public void onExternalAppsAvailable(String[] arg0) {
	}

	@Override
	public void onExternalAppsUnavailable(String[] arg0) {
	}

	/**
	 * Returns the first virus entry whose package name matches, or null when the name is empty or
	 * not found.
	 */
	public VirusAppInfo getVirusAppInfo(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			synchronized (virusLock) {
				Iterator<VirusAppInfo> iter = virusApps.iterator();
				while (iter.hasNext()) {
					VirusAppInfo appInfo = iter.next();
					if (packageName.equals(appInfo.getPackageName())) {
						return appInfo;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Needs the app context. loadState is set to STATE_LOADING before the thread starts, so a
	 * checkBillingApps call in between does not start a second load. The thread rebuilds the
	 * finance and shopping lists under listLock and then calls loadOtherApps, which starts its own
	 * thread.
	 */
	public void loadFinanceAndShoppingApps() {
		Logger.debug("Loading billing FinanceShop data");
		final Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context != null) {
			loadState = STATE_LOADING;

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (listLock) {
						financeApps.clear();
						shoppingApps.clear();
						PackageManager pm = PackageUtils.getPackageManager();
						List<String> packages = PackageUtils.getInstalledPackageNames(context, true);

						// Analytics entries are logged only on the first load; the tracked flag is
						// set after the scan even when no app qualified.
						boolean needTracker = !AppPrefs.isPayguardAppTracked();
						Iterator<String> iter = packages.iterator();
						while (iter.hasNext()) {
							String packageName = iter.next();
							PackageInfo appInfo = null;
							try {
								appInfo = pm.getPackageInfo(packageName, PackageManager.GET_DISABLED_COMPONENTS);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if ((appInfo != null) && (appInfo.applicationInfo != null)
									&& !TextUtils.isEmpty(appInfo.applicationInfo.packageName)
									&& isLaunchable(context, appInfo.applicationInfo)) {
								String cateId = VpnUtil.getAppCategory(context, packageName);
								if (financeCategory.equals(cateId)) {
									if (com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().isTrusted(appInfo.applicationInfo.packageName)) {
										AppInfo app = new AppInfo();
										app.icon = appInfo.applicationInfo.loadIcon(pm);
										app.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
										app.appName = appInfo.applicationInfo.packageName;

										financeApps.add(app);

										if (needTracker) {
											AnalyticsTracker.getInstance(context).logPayGuardLauncherAdd(app.packageName, app.appName,
													String.valueOf(appInfo.versionCode));
										}
									}
								} else if (shoppingCategory.equals(cateId)) {
									if (com.pelsavio.billingsecurity.common.PayGuardPreferences.getInstance().isApproved(appInfo.applicationInfo.packageName)) {
										AppInfo app = new AppInfo();
										app.icon = appInfo.applicationInfo.loadIcon(pm);
										app.packageName = String.valueOf(appInfo.applicationInfo.loadLabel(pm));
										app.appName = appInfo.applicationInfo.packageName;

										shoppingApps.add(app);

										if (needTracker) {
											AnalyticsTracker.getInstance(context).logPayGuardLauncherAdd(app.packageName, app.appName,
													String.valueOf(appInfo.versionCode));
										}
									}
								}
							}
						}

						AppPrefs.markPayguardAppTracked();
					}

					// Called after listLock is released; loadOtherApps takes the same lock again
					// on its own thread.
					loadOtherApps(context);
				}
			});
			thread.start();
		}
	}

	/**
	 * Returns a new list, so callers cannot change the internal one. Copying through a
	 * LinkedHashSet drops repeated entries and keeps the first occurrence's position.
	 */
	public ArrayList<AppInfo> getFinanceApps() {
		Set<AppInfo> set = new LinkedHashSet<AppInfo>(financeApps);
		return new ArrayList<AppInfo>(set);
	}

	public ArrayList<AppInfo> getShoppingApps() {
		Set<AppInfo> set = new LinkedHashSet<AppInfo>(shoppingApps);
		return new ArrayList<AppInfo>(set);
	}

	public ArrayList<AppInfo> getOtherApps() {
		Set<AppInfo> set = new LinkedHashSet<AppInfo>(otherApps);
		return new ArrayList<AppInfo>(set);
	}

	/**
	 * Collects the package ids (the appName field) from all three launcher lists;
	 * getInstalledVirusApps uses this set to limit the virus entries it reports.
	 */
	public Set<String> getInstalledPackageNames() {
		Set<String> set = new HashSet<String>();
		Iterator<AppInfo> iter = financeApps.iterator();
		while (iter.hasNext()) {
			AppInfo appInfo = iter.next();
			set.add(appInfo.appName);
		}

		iter = shoppingApps.iterator();
		while (iter.hasNext()) {
			AppInfo appInfo = iter.next();
			set.add(appInfo.appName);
		}

		iter = otherApps.iterator();
		while (iter.hasNext()) {
			AppInfo appInfo = iter.next();
			set.add(appInfo.appName);
		}

		return set;
	}

	/**
	 * The copy is made under candidateLock, so the returned list stays stable while
	 * loadCandidateApps keeps adding.
	 */
	public ArrayList<AppInfo> getCandidateApps() {
		Set<AppInfo> set = null;
		synchronized (candidateLock) {
			set = new LinkedHashSet<AppInfo>(candidateApps);
		}
		return new ArrayList<AppInfo>(set);
	}

	/**
	 * Reloads the unknown apps and the virus apps.
	 */
	public void refreshAll() {
		loadUnknownApps();
		loadVirusApps();
	}

	/**
	 * Needs the app context and an accepted EULA. While loading, it only logs, because
	 * loadOtherApps will post "launcher_app_loaded" itself. When loaded, it reposts that event for
	 * new subscribers, and when idle, it starts the load.
	 */
	public void checkBillingApps() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context != null && PreferenceHelper.getInstance(context).getEulaAccepted()) {
			// refresh finance category based on loaded apps
			if (loadState == STATE_LOADING) {
				Logger.debug("payguard app is loading, waiting");
			} else if (loadState == STATE_LOADED) {
				Logger.debug("payguard app is loaded, return");
				EventBus.getDefault().post(new PackageEntry("launcher_app_loaded", 0));
			} else {
				loadFinanceAndShoppingApps();
			}
		} else {
			Logger.warn("BillingAppHelper", "Eula is not accepted.");
		}
	}

	/**
	 * Returns only package names whose risk level is 1, and returns an empty set while
	 * loadUnknownApps is running.
	 */
	public Set<String> getUnknownPackageNames() {
		Set<String> set = new HashSet<String>();
		if (!unknownLoading.get()) {
			synchronized (unknownLock) {
				Iterator<PayGuardState> iter = unknownApps.iterator();
				while (iter.hasNext()) {
					PayGuardState obj = iter.next();
					if (obj.riskLevel == 1) {
						set.add(obj.packageName);
					}
				}
			}
		}

		return set;
	}

	// Loads the virus apps queried from MalwareScanDatabase.
	public void loadVirusApps() {
		// Clears virusApps and rebuilds it under virusLock from the threat rows, then reloads the
		// unsafe packages after the lock is released. A row becomes an entry only when a virus
		// name could be taken from its malwareInfo column.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Context context = ActionRunner.getValue(AppKeys.appContextKey);
				if (context != null) {
					synchronized (virusLock) {
						virusLoading.set(true);
						virusApps.clear();
						MalwareScanDatabase dbstore = MalwareScanDatabase.getInstance(context);
						Logger.debug("BillingAppHelper", "threat_found_count:" + dbstore.queryThreats(false).getCount());
						Cursor threatsCursor = null;
						try {
							threatsCursor = dbstore.queryThreats(true);

							if (threatsCursor != null) {
								while (threatsCursor.moveToNext()) {
									VirusAppInfo virus = new VirusAppInfo();
									int type = ActivityUtil.getInt(threatsCursor, "scanResultType");
									String virusPath = ActivityUtil.getString(threatsCursor, "malwarePackageName");
									String threatName = ActivityUtil.getString(threatsCursor, "scanResultDetail");
									String malwareInfo = ActivityUtil.getString(threatsCursor, "malwareInfo");
									String virusName = null;
									if (!TextUtils.isEmpty(malwareInfo)) {
										// The first token of malwareInfo becomes the virus name;
										// an empty malwareInfo leaves it null, and the row is then
										// not kept.
										String[] tmpArray = malwareInfo.split(" | ");
										virusName = tmpArray[0];
									}
									// Only a leading "FAKE" is rewritten; for example "FAKE_Bank"
									// becomes "Fake_Bank".
									if (!TextUtils.isEmpty(threatName) && threatName.startsWith("FAKE")) {
										threatName = threatName.replaceFirst("FAKE", "Fake");
									}
									// The first line of the detail, cut at its first colon, gives
									// the virus type; the second line, when present, gives the
									// threat code after its first "#". For example
									// "Trojan:X\nid#ABC" yields type "Trojan" and code "ABC".
									String[] tmpNames = threatName.split("\\n");
									String[] parts = null;
									if (tmpNames.length > 1) {
										parts = tmpNames[1].split("#");
									}
									String[] virusTypes = tmpNames[0].split(":");

									if (parts != null && parts.length > 1 && parts[1] != null) {
										virus.setThreatCode((parts[1]).trim());
									}

									virus.setVirusType((virusTypes[0]).trim());
									virus.setVirusName(virusName);
									virus.setPackageName(virusPath.trim());
									virus.setFilePath(virusPath.trim());
									virus.setScanResultType(type);
									if (!TextUtils.isEmpty(virusName)) {
										virusApps.add(virus);
									}

									Logger.info("BillingAppHelper", "virus info:"
											+ "virusType:" + virusTypes[0] + " virusName:" + virusName + " PkgName:"
											+ virusPath + " FilePath:" + virusPath + " Type:" + type);
								}
							} else {
								Logger.error("BillingAppHelper", "error happened when query virus info.");
							}
						} catch (IllegalStateException e) {
							Logger.error("BillingAppHelper", "Get job from database " + e);
						} finally {
							if (null != threatsCursor)
								threatsCursor.close();
						}

						virusLoading.set(false);
					}
					OverlayDetectionEngine.loadUnsafePackages();
				}
			}
		});
		thread.start();
	}

	/**
	 * Returns the virus entries whose package is currently in one of the three launcher lists, or
	 * an empty list while loadVirusApps is running. Going through a HashSet drops duplicates, so
	 * the order is not defined.
	 */
	public ArrayList<VirusAppInfo> getInstalledVirusApps() {
		Set<VirusAppInfo> set = new HashSet<VirusAppInfo>();
		if (!virusLoading.get()) {
			synchronized (virusLock) {
				Set<String> packageNames = BillingAppHelper.getInstance().getInstalledPackageNames();
				Iterator<VirusAppInfo> iter = virusApps.iterator();
				while (iter.hasNext()) {
					VirusAppInfo appInfo = iter.next();
					if (packageNames.contains(appInfo.getPackageName())) {
						set.add(appInfo);
					}
				}
			}
		}

		return new ArrayList<VirusAppInfo>(set);
	}

	/**
	 * Unlike getInstalledVirusApps, this waits on virusLock during a load instead of returning
	 * early, and it includes every listed package, whether or not it is in a launcher list.
	 */
	public Set<String> getVirusPackageNames() {
		Set<String> set = new HashSet<String>();
		synchronized (virusLock) {
			Iterator<VirusAppInfo> iter = virusApps.iterator();
			while (iter.hasNext()) {
				VirusAppInfo appInfo = iter.next();
				set.add(appInfo.getPackageName());
			}
		}

		return set;
	}

	/**
	 * getInstalledVirusApps always returns a list, so the count is its size, and 0 while a load is
	 * running.
	 */
	public int getVirusAppCount() {
		int count = 0;
		ArrayList<VirusAppInfo> array = getInstalledVirusApps();
		if (array != null) {
			count = array.size();
		}
		return count;
	}
}
