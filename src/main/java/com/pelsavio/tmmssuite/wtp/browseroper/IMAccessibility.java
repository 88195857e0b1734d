/*
 * Scans messaging-app windows for URLs in visible text and reports each one to
 * BrowserHistoryChecker. needToHandleEvent lets window-state and scroll events from
 * monitoredPackages through only when web reputation is enabled,
 * BrowserHistoryChecker.isUrlBlocked returns true for "LicenseCheck4Im", and the app is switched
 * on in settings. Window changes trigger an immediate scan, while scroll events are debounced
 * through scrollCounts and a 10-thread executor, so a burst of scrolls ends in one scan.
 * sentTimestamps keeps a URL from being re-sent for the same app within ten minutes.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMAccessibility extends BaseAccessibility implements
		AccessibilityEventHandler {

	/**
	 * Set by setTargetPackages; scanNode reads only nodes whose package is listed here, while
	 * monitoredPackages decides which events are taken. It must be set before the first scan.
	 */
	private static String targetPackages[];
	private static int eventMask = TYPE_WINDOW_STATE_CHANGED | TYPE_VIEW_SCROLLED;

	/**
	 * Key is package name plus URL and value is the last send time in ms; entries are overwritten,
	 * never removed.
	 */
	private static Map<String, Long> sentTimestamps = new HashMap<String, Long>();
	/**
	 * Per-package count of pending scroll tasks, guarded by locking the map because tasks run on
	 * executor threads.
	 */
	private static Map<String, Integer> scrollCounts = new HashMap<String, Integer>();

	public static String WHATSAPP_PACKAGE = "com.whatsapp";
	public static String MESSENGER_PACKAGE = "com.facebook.orca";

	/**
	 * setMonitoredPackages replaces this, but configureServiceInfo has already used the value
	 * current at construction.
	 */
	private static String monitoredPackages[] = {WHATSAPP_PACKAGE};

	private ExecutorService executor;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public IMAccessibility(AccessibilityService service,
						   /* @Nullable */AccessibilityServiceInfo info) {
		super(service, 16);

		configureServiceInfo(info);

		executor = Executors.newFixedThreadPool(10);
	}

	/**
	 * A missing entry counts as 0, so the first scroll returns 1.
	 */
	private int addScrollCount(String pkgName, int delta) {
		synchronized (scrollCounts) {
			Integer counts = scrollCounts.get(pkgName);
			if (counts == null) {
				counts = new Integer(0);
			}
			counts += delta;
			scrollCounts.put(pkgName, counts);
			return counts;
		}
	}

	private void resetScrollCount(String pkgName) {
		synchronized (scrollCounts) {
			scrollCounts.put(pkgName, new Integer(0));
		}
	}

	// Task to delay scan on the app.
	class ScrollDelayTask implements Runnable {
		private String packageName;

		public ScrollDelayTask(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void run() {
			try {
				// Only the task that brings the count to 0 or below scans. For example, scrolls at
				// 0, 100 and 200 ms raise the count to 3; the tasks ending near 300, 400 and 500
				// ms leave 2, 1 and 0, so only the last one scans.
				Thread.sleep(300);
				int counts = addScrollCount(packageName, -1);
				Logger.error("IMAccessibility", packageName + ", delayed ScrollEventCount: " + counts);
				if (counts <= 0){
					scanActiveWindow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void scanActiveWindow() {
		// Runs on both the event thread and executor threads; exceptions are printed, not thrown.
		try {

			AccessibilityNodeInfo nodeInfo = m_Service.getRootInActiveWindow();
			if (nodeInfo != null) {
				this.initializeDepth();
				scanNode(nodeInfo);
				this.finalizeDepth();

				nodeInfo.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void scanNode(AccessibilityNodeInfo node) {
		Logger.debug("IMAccessibility", "Current SearchDepth: " + getCurrentDepth());

		if (node == null)
			return;

		String pkgName = node.getPackageName() + "";
		if (!isPackageAllowed(pkgName)) {
			return;
		}

		// A TextView counts as a leaf even when it has children, so its subtree is not walked.
		if (node.getChildCount() == 0 || node.getClassName().toString().contains("TextView")) {
			if (!TextUtils.isEmpty(node.getText())
					&&
					node.isVisibleToUser()
					) {
				Rect rect = new Rect();
				node.getBoundsInScreen(rect);

				if (node.isVisibleToUser()) {
					String host = node.getPackageName().toString();
					List<String> urls = UrlExtractor.extractUrls(node.getText() + "");
					Long lastUpdated = null;
					// each URL is reported at most once per 10 minutes per app
					for (String url : urls) {
						lastUpdated = sentTimestamps.get(host + url);
						long curr = System.currentTimeMillis();
						// A URL sent at t=0 is skipped at t=300000 and sent again from t=600000
						// on.
						if (lastUpdated == null || curr - lastUpdated >= 600000) {
							sentTimestamps.put(host + url, curr);
							Logger.info("IMAccessibility", "sendMsg2: " + url);
							BrowserHistoryChecker.getInstance().sendUrlMessage(
									4, url, node.getPackageName().toString());
						} else {
							Logger.info("IMAccessibility", "" + url + ", elapse " + (curr - lastUpdated));
						}
					}
				}
			}
		} else {
			if (!reachMaxDepth()) {
				// Descends only while reachMaxDepth reports false.
				for (int i = 0; i < node.getChildCount(); ++i) {
					AccessibilityNodeInfo child = node.getChild(i);
					if (child != null) {
						increaseDepth();
						scanNode(child);
						child.recycle();
						decreaseDepth();
					}
				}
			}
		}
	}

	/**
	 * Replaces the shared static array for every instance.
	 */
	public static void setTargetPackages(String[] targetPackages) {
		IMAccessibility.targetPackages = targetPackages;
	}

	public static boolean isPackageAllowed(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			for (String tgtPkgName : targetPackages) {
				if (pkgName.equals(tgtPkgName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setMonitoredPackages(String[] pkgs) {
		monitoredPackages = pkgs;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void configureServiceInfo(AccessibilityServiceInfo info) {
		info.eventTypes |= eventMask;
		info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		// Only monitoredPackages is passed here; targetPackages filters later, during scanning.
		preparePackage(monitoredPackages, 2, info);
	}

	@Override
	public boolean needToHandleEvent(AccessibilityEvent event) {
		if (super.needToHandleEvent(event) &&
				m_WtpSettings.isWrsEnabled() && BrowserHistoryChecker.getInstance().isUrlBlocked("LicenseCheck4Im")) {
			int type = event.getEventType();
			String pkgName = event.getPackageName() + "";
			if (((type & eventMask) != 0)
					&& isMyPkg(pkgName, monitoredPackages)) {

				// Per-app switch: an app that is turned off is rejected before any toast.
				if (!m_WtpSettings.isEnabled(pkgName)) {
					Logger.error("IMAccessibility", "SafeIm " + pkgName + " is turned off");
					return false;
				}

				tryShowToast(pkgName);
				return true;
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		int type = event.getEventType();
		String eventName = AccessibilityEvent.eventTypeToString(type) + "";

		String pkgName = event.getPackageName() + "";
		Logger.debug("IMAccessibility", "Received: " + pkgName + ", " + eventName);

		if (type == TYPE_VIEW_SCROLLED) {
			// refresh screen after a delay
			addScrollCount(pkgName, 1);
			executor.execute(new ScrollDelayTask(pkgName));
		} else {
			// Zeroes the count, so scroll tasks still pending drive it below zero, and each of
			// them then scans as well.
			resetScrollCount(pkgName);
			scanActiveWindow();
		}
	}

	@Override
	public void onDestroy() {
		Logger.error("IMAccessibility", "onDestroy");
		super.onDestroy();

		if (executor != null) {
			try {
				// Interrupts sleeping scroll tasks so no delayed scan runs after destruction.
				executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			executor = null;
		}
	}
}
