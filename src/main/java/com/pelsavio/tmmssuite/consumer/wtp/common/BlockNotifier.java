/*
 * Records and reports blocked URLs and WTP status changes through static, synchronized entry
 * points. notifyUrlBlocked drops repeats of the same URL within five seconds by keeping the last
 * handled time per URL in a 100-entry LruMap. Otherwise it writes a log row, records the history
 * window start into urgentAction, and bumps counters. It then sends one tracker event chosen by
 * whether WRS or parental control caused the block. notifyWtpStatus records the window start into
 * defaultAction instead.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.scanhistory.SafeSurfHistory;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.ext.wtp.action.BatchReporter;
import com.pelsavio.tmmssuite.tracker.CounterTracker;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.util.LruMap;
import com.pelsavio.tmmssuite.wtp.browseroper.BaseAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.IMAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class BlockNotifier {
	/**
	 * Minimum gap in milliseconds between two handlings of the same URL; it is also passed to both
	 * BatchReporter instances.
	 */
	private static final int TOAST_GAP = 5 * 1000; // 5 seconds
	private static BatchReporter defaultAction = new BatchReporter(false, TOAST_GAP);
	private static BatchReporter urgentAction = new BatchReporter(true, TOAST_GAP);
	/**
	 * Holds the last handled time per URL, capped at 100 entries; it is only touched inside the
	 * synchronized methods.
	 */
	private static LruMap<String, Long> lastShownTimes = new LruMap<String, Long>(100, true);

	private static void refreshActionConfig() {
		urgentAction.record(SafeSurfHistory.getWindowStartSeconds());
	}

	private static void logBlockEvent(Context context, String url, UrlResult urlResult) {
		WtpDbHelper.insertLog(context, urlResult.blockedType, url, urlResult.type, String.valueOf(urlResult.risk));
	}

	/**
	 * Synchronized on the class, so concurrent block callbacks cannot interleave the
	 * check-then-put on lastShownTimes.
	 */
	public synchronized static void notifyUrlBlocked(Context context, boolean allowToast, String packageName, String url, UrlResult urlResult) {
		long now = System.currentTimeMillis();
		Long lastShownTime = lastShownTimes.get(url);
		if (lastShownTime == null) {
			// An unseen URL counts as last shown at 0, so now - 0 always passes the gap check.
			lastShownTime = 0L;
		}
		// Example: handled at 10,000 ms and seen again at 13,000 ms gives 3,000 < 5,000, so it
		// returns without logging; at 15,000 ms the gap is 5,000 and it proceeds.
		if (now - lastShownTime < TOAST_GAP) {
			return;
		}

		// log & cache
		logBlockEvent(context, url, urlResult);
		refreshActionConfig();
		// The time is stored only after the gap check passes, so suppressed repeats do not extend
		// the quiet period.
		lastShownTimes.put(url, now);
		if (!TextUtils.isEmpty(packageName) && IMAccessibility.isPackageAllowed(packageName)) {
			ForegroundAppMonitor monitor = MainService.getBillingHelper();
			String prepkg = null;
			if (monitor != null)
				prepkg = monitor.getPreviousPackage();
			// count when the previous package is unknown or the package is in front
			if (TextUtils.isEmpty(prepkg) || IMAccessibility.isForeground(packageName) || prepkg.equals(packageName)) {
				CounterTracker.incrementPageCount(packageName);
				CounterTracker.incrementUrlCount(packageName);
			}
		} else {
			// Packages that are empty or not allowed fall back to the generic result counter.
			CounterTracker.countResult(allowToast, urlResult.isValid());
		}
		String typeExp = String.valueOf(urlResult.type);
		if (urlResult.isWrsBlock()) {
			Logger.debug("url blocked by WRS: " + urlResult.blockedType);
			CounterTracker.countEvent(allowToast);
			if (urlResult.isType95()) {
				EventTracker.reportRansomware(context, "url", url);
				// This type is reported only as ransomware; the early return skips the general WTP
				// report.
				return;
			}
			EventTracker.reportWtp(context, url, typeExp);
		} else if (urlResult.isPcBlock()) {
			Logger.debug("url blocked by PC:" + urlResult.blockedType);
			CounterTracker.countOtherEvent(allowToast);
			EventTracker.reportParentalControl(context, url, typeExp);
		}
	}

	public synchronized static void notifyWtpStatus(String packageName, boolean isDangerUrl, boolean isInternal) {
		WtpSettings settings = WtpSettings.getInstance();
		// Does nothing unless WRS or parental control is enabled.
		if (!settings.isWrsEnabled() && !settings.isEnabled(WtpSettings.pcStatus)) return;
		if (!WTPService.isSupported() && !TextUtils.isEmpty(packageName)) {
			BaseAccessibility.tryShowToast(packageName);
		}
		CounterTracker.countResult(isDangerUrl, isInternal);
		refreshUrgentConfig();
	}

	private static void refreshUrgentConfig() {
		defaultAction.record(SafeSurfHistory.getWindowStartSeconds());
	}
}
