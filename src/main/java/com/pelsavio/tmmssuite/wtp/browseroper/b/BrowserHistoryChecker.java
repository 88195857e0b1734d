/*
 * Checks URLs that a browser has just visited and reports each verdict through a callback Action.
 * Observers and other callers post message codes to one background HandlerThread, whose handler
 * dispatches them to the single shared instance. That instance either reads the newest rows of a
 * browser history or bookmark provider, or takes a URL passed in a Bundle, and runs it through
 * checkUrl. checkUrl normalizes the URL, converts an international host or follows one redirect,
 * and asks UrlChecker for a verdict. It then fills a DataMap with an action type, which the
 * callback reads under BrowserGuard.LOCK. Fields such as lastUrl, lastRecordUrl and blockPending
 * carry state between calls, so near-duplicate reports are dropped and a scan stops once a block
 * is sent.
 */
package com.pelsavio.tmmssuite.wtp.browseroper.b;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.core.util.UrlUtil;
import com.pelsavio.tmmssuite.wtp.WtpSettings;
import com.pelsavio.tmmssuite.wtp.browseroper.BrowserGuard;
import com.pelsavio.tmmssuite.wtp.browseroper.IMAccessibility;
import com.pelsavio.tmmssuite.wtp.urlcheck.ParsedUrl;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlChecker;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class BrowserHistoryChecker {

	/**
	 * Names the stock browser component; resolveBrowserComponent replaces it during init.
	 */
	public static ComponentName defaultBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
	/**
	 * Time of the last block verdict; with lastRecordUrl it lets checkUrl skip a second block of
	 * the same page within 2300 ms.
	 */
	private long lastRecordTime;
	/**
	 * Last URL handed to UrlChecker, after conversion; paired with lastUrlTime for the duplicate
	 * test.
	 */
	private String lastUrl;
	/**
	 * Static; set by resolveBrowserComponent, overwritten by checkUrl from each reported package
	 * name, and read by scanHistory.
	 */
	private static boolean isSamsungBrowser = false;

	/**
	 * Created by the constructor, so every send method needs init to have run first.
	 */
	private static Handler messageHandler = null;
	private static BrowserHistoryChecker instance = null;

	private static ContentResolver contentResolver = null;

	private UrlChecker urlChecker;

	private static Uri chromeBetaBookmarksUri = Uri.parse("content://com.chrome.beta.browser/bookmarks");

	private static Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
	private static Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");

	/**
	 * Reported as isChromeBetaKey; MSG_SCAN_CHROME_BOOKMARK sets it and MSG_SCAN_HISTORY clears
	 * it.
	 */
	private boolean historyMode;
	
	/**
	 * Index 3 of HISTORY_PROJECTION is the date column that scanHistory reads with getLong(3).
	 */
	private final String dateSelection = Browser.HISTORY_PROJECTION[3] + "<= ?";
	private final String[] urlDateProjection = { "url", "date" };

	private final String dateSortOrder = Browser.HISTORY_PROJECTION[3] + " desc";

	private String lastRecordUrl = "";

	/**
	 * Wall-clock time of the last completed check, or of the last dropped duplicate.
	 */
	private long lastCheckTime = 0;
	private long lastUrlTime = 0;
	/**
	 * Set when a block is reported; scanHistory clears it and stops reading rows.
	 */
	private boolean blockPending = false;

	private Action callback = null;
	private Context context = null;

	/**
	 * Starts the HandlerThread on which all posted commands run one at a time, in the order they
	 * were sent.
	 */
	private BrowserHistoryChecker(Context ctx, Action callback) {
		context = ctx;
		urlChecker = UrlChecker.getInstance();

		this.callback = callback;

		HandlerThread handlerThread = new HandlerThread("BrowserHistoryCheck");
		handlerThread.start();
		messageHandler = new BrowserHistoryHandler(handlerThread.getLooper());
	}

	/**
	 * Returns null until init has run.
	 */
	public static synchronized BrowserHistoryChecker getInstance() {
		return instance;
	}

	/**
	 * Creates the shared instance on the first call only; later calls return it unchanged and
	 * ignore their context and callback. The browser component is resolved and the ContentResolver
	 * stored before the instance is returned.
	 */
	public static synchronized BrowserHistoryChecker init(Context ctx, Action callback) {
		if (instance == null) {
			instance = new BrowserHistoryChecker(ctx, callback);

			resolveBrowserComponent(ctx);

			contentResolver = ctx.getContentResolver();
		}
		return instance;
	}

	private static void resolveBrowserComponent(Context ctx) {
		defaultBrowser = KindleBrowserHelper.getKindleComponent(ctx);
		try {
			final PackageManager packageManager = ctx.getPackageManager();

			List<String> pkgNames = PackageUtils.getInstalledPackageNames(ctx, true);
			// The first package that matches one of three rules wins, and later packages are not
			// examined.
			for (int i = 0; pkgNames != null && i < pkgNames.size(); i++) {
				ApplicationInfo appInfo = null;
				try {
					// A package that cannot be looked up is skipped.
					appInfo = packageManager.getApplicationInfo(pkgNames.get(i), 0);
				} catch (Exception e) {
				}

				if (appInfo != null) {
					if (appInfo.className != null) {
						// This branch tests the application class name; the next two test the
						// package name, but only when a class name is set.
						if (appInfo.className.compareToIgnoreCase("com.android.browser.Browser") == 0) {
							defaultBrowser = new ComponentName(appInfo.packageName, "com.android.browser.BrowserActivity");
							break;
						} else if (appInfo.packageName.compareToIgnoreCase("com.sony.nfx.app.browser") == 0) {
							defaultBrowser = new ComponentName(appInfo.packageName, "com.android.browser.BrowserActivity");
							break;
						} else if (appInfo.packageName.compareToIgnoreCase("com.htc.sense.browser") == 0) {
							defaultBrowser = new ComponentName(appInfo.packageName, "com.htc.sense.browser.BrowserActivity");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("catch an exception : " + e.getMessage());
		}

		// If com.sec.android.app.sbrowser is installed, it overrides any earlier choice and sets
		// isSamsungBrowser.
		if (SamsungBrowserHelper.isSamsungBrowserInstalled(ctx)) {
			defaultBrowser = new ComponentName("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity");
			isSamsungBrowser = true;
			Logger.debug("check package found that is samsung galaxy s4, return its component");

		}

		// Reached as null when the KindleBrowserHelper lookup gave null and no installed package
		// matched.
		if (defaultBrowser == null) {
			defaultBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		}

		Logger.debug("The checked package name is " + defaultBrowser.getPackageName());
	}

	private void setHistoryMode(boolean isChrome) {
		this.historyMode = isChrome;

	}

	/**
	 * Gives the isChromeKey value for a reporting package. Because && binds tighter than ||,
	 * "com.android.browser" is true on any oppo or vivo device but on HUAWEI only from SDK 23. The
	 * two names on the next branch are false, and any other name is true. name must not be null.
	 */
	public static boolean isSupportedBrowser(String name) {
		if (name.equalsIgnoreCase("com.android.browser")) {
			if (Build.MANUFACTURER.equalsIgnoreCase("oppo") || Build.MANUFACTURER.equalsIgnoreCase("vivo") || Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
					&& Build.VERSION.SDK_INT >= 23 ) {
				return true;
			} else {
				return false;
			}
		} else if (name.equalsIgnoreCase("com.sec.android.app.sbrowser") || name.equalsIgnoreCase("com.htc.sense.browser")) {
			return false;
		} else {
			return true;
		}
	}

	// returns false for the block page itself and for an ignored duplicate URL
	private boolean checkUrl(String url, long timestamp, boolean bHistory, long current, String pkgName,
			boolean fromIMAccessibility) {
		Logger.warn("checkURL : " + url);

		// An empty URL counts as handled, so scanHistory goes on.
		if (url == null || url.length() <= 0)
			return true;

		// Pages of this app are never checked; the false return stops scanHistory.
		if (isOwnPageUrl(url) || isOwnUrl(url)) {
			Logger.info("showing block page");
			return false;
		}

		String checkUrl = normalizeUrl(url);

	    Logger.debug("lastURL: " + lastUrl + ", lastTS: " + lastUrlTime);

		String realUrl = null;
		// Packages allowed by IMAccessibility take one network redirect hop instead of the IDN
		// step, and skip the duplicate test.
		boolean isIMUrl = IMAccessibility.isPackageAllowed(pkgName);
		if (isIMUrl) {
			checkUrl = expandRedirect(checkUrl);
		} else {
			// A null result falls back to the unconverted URL. When conversion changes the URL,
			// realUrl carries the parsed original to UrlChecker.
			String punnyUrl = convertIdn(checkUrl);
			Logger.debug("after converted: " + punnyUrl);
			
			if(TextUtils.isEmpty(punnyUrl)) {
				punnyUrl = checkUrl;
			}
			if (punnyUrl.equals(checkUrl)) {
				realUrl = null; 
			} else {
				realUrl = UrlChecker.parseUrl(checkUrl).url;
			}
			checkUrl = punnyUrl;
			
			// Example: the same URL, ignoring case, with timestamps 400 ms apart, arriving 1000 ms
			// after the last check, is dropped. lastCheckTime is refreshed, so a steady run of
			// repeats keeps being dropped.
			if (fromIMAccessibility && lastUrl != null && checkUrl.compareToIgnoreCase(lastUrl) == 0 
				&& Math.abs(lastUrlTime - timestamp) < 1000 
				&& Math.abs(current - lastCheckTime) < 1800) {
				Logger.info("ignore duplicate URL");
				lastCheckTime = current;
				return false;
			}
		}
		lastUrl = checkUrl;

		lastUrlTime = timestamp;

		Logger.info("check url by wrs server or cache: " + checkUrl);

		UrlResult urlEntry = new UrlResult();
		// realUrl is null unless IDN conversion changed the URL; the third and fifth arguments
		// follow isIMUrl.
		boolean ret = urlChecker.checkUrl(UrlChecker.parseUrl(checkUrl), urlEntry, !isIMUrl, realUrl, isIMUrl);
		lastCheckTime = System.currentTimeMillis();
		DataMap map = new DataMap();
		map.set(WtpSettings.browserPkgNameKey, pkgName);
		map.set(WtpSettings.untestedKey, urlEntry.isScore71());
		map.set(WtpSettings.checkUrlKey, checkUrl);
		// A known package replaces the caller's bHistory and updates the shared isSamsungBrowser
		// flag; scans pass null and keep their own value.
		if (!TextUtils.isEmpty(pkgName)) {
			bHistory = isSupportedBrowser(pkgName);
			isSamsungBrowser = pkgName.equalsIgnoreCase("com.sec.android.app.sbrowser");
		}

		map.set(WtpSettings.isChromeKey, bHistory);
		map.set(WtpSettings.isChromeBetaKey, historyMode);
		map.set(WtpSettings.isSamsungS4Key, isSamsungBrowser);
		map.set(WtpSettings.urlEntryKey, urlEntry);
		// Action type 1 is sent for a blocked verdict, and type 2 for any other result.
		if (ret && urlEntry.isBlocked()) {
			long current2 = lastCheckTime;
			Logger.debug("lastRecordTime: " + lastRecordTime + "  lastRecordURL: " + lastRecordUrl + "  current url:" + checkUrl + " currentTime: "
					+ current2);
			// the same page may be reported twice in a row; don't block it twice
			if (!fromIMAccessibility || current2 - lastRecordTime > 2300 || checkUrl.compareToIgnoreCase(lastRecordUrl) != 0) {
				Logger.warn("block action: " + checkUrl);
				// Makes a running scanHistory stop before its next row.
				blockPending = true;
				map.set(BrowserGuard.ACTION_TYPE_KEY, 1);
				map.set(WtpSettings.blockUrlKey, checkUrl);

				// setData, perform and clearData run under BrowserGuard.LOCK, so data from another
				// sender cannot come between them.
				synchronized (BrowserGuard.LOCK) {
					callback.setData(map);
					callback.perform();
					callback.clearData();
				}
			}
			// Updated even when the block was suppressed, so each repeat within 2300 ms of the
			// previous one extends the quiet period.
			lastRecordTime = current2;
			lastRecordUrl = checkUrl;
		} else {
			map.set(BrowserGuard.ACTION_TYPE_KEY, 2);

			synchronized (BrowserGuard.LOCK) {
				callback.setData(map);
				callback.perform();
				callback.clearData();
			}
		}
		map.del(WtpSettings.browserPkgNameKey);
		map.del(WtpSettings.untestedKey);
		map.del(WtpSettings.checkUrlKey);
		map.del(WtpSettings.urlEntryKey);
		map.del(WtpSettings.isChromeKey);
		map.del(WtpSettings.isChromeBetaKey);
		map.del(BrowserGuard.ACTION_TYPE_KEY);
		map.del(WtpSettings.blockUrlKey);

		return true;
	}

	/**
	 * True for a non-web URL, such as a file or content URL, that contains this app's package
	 * name.
	 */
	private boolean isOwnPageUrl(String url) {
		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName) || !url.contains(packageName)) {
			return false;
		}
		return !isWebUrl(url.trim());
	}

	public static boolean isOwnUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		url = url.trim();
		if (url.contains("vendor.example/tmms-c/FeatureDemo")) {
			return false;
		}
		if (url.startsWith("file://") && url.contains("/.tmms_files/")) {
			return true;
		}
		if (!isWebUrl(url)) {
			return false;
		}
		String host = Uri.parse(normalizeUrl(url)).getHost();
		if (TextUtils.isEmpty(host) || host.indexOf('\\') >= 0) {
			return false;
		}
		return host.toLowerCase(Locale.ENGLISH).endsWith(".vendor.example");
	}

	public static String convertIdn(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String punnyHost = null;
		try {
			String protocol = "";
			String host = url;
			int protocolIdx = url.indexOf("://");
			if (protocolIdx > 0) {
				protocol = url.substring(0, protocolIdx + 3);
				host = url.substring(protocolIdx + 3);
			}
			String path = "";
			int pathIdx = host.indexOf("/");
			if (pathIdx > 0) {
				path = host.substring(pathIdx);
				host = host.substring(0, pathIdx);
			}

			punnyHost = IDN.toASCII(host);

			punnyHost = protocol + punnyHost + path;

		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.warn("Failed to convert IDN: " + url);
		}
		return punnyHost;
	}

	private void reportPackage(String name, String dev, boolean isPopup) {
		DataMap map = new DataMap();
		map.set(BrowserGuard.ACTION_TYPE_KEY, 40);
		map.set(WtpSettings.googlePlayAppNameKey, name);
		map.set(WtpSettings.googlePlayAppDevKey, dev);
		map.set(WtpSettings.googlePlayShowPopUpKey, isPopup);
		synchronized (BrowserGuard.LOCK) {
			callback.setData(map);

			callback.perform();
			callback.clearData();
		}
		map.del(BrowserGuard.ACTION_TYPE_KEY);
	}

	/**
	 * Makes one blocking request with redirects off and returns the Location header, so only a
	 * single hop is followed; each timeout is 10 s. Any failure, or a response with no Location,
	 * returns the input.
	 */
	public static String expandRedirect(String url) {
		String str = url;
		try {
			URL myUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myUrl.openConnection());
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Reading a header opens the connection and sends the request.
			String redirectedUrl = conn.getHeaderField("Location");
			str = redirectedUrl;
			conn.disconnect();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (TextUtils.isEmpty(str)) {
			str = url;
		}
		Logger.info("OriUrl: " + url + ", Expanded: " + str);
		return str;
	}

	public static boolean isWebUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		String tmpUrl = url.toLowerCase(Locale.ENGLISH);
		if (url.contains("://") && !tmpUrl.startsWith("http://") && !tmpUrl.startsWith("https://")) {
			return false;
		}
		return true;
	}

	public static String normalizeUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String lowerCaseUrl = url.toLowerCase(Locale.ENGLISH);
		if (!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
			url = "http://" + url;
		} else {
			int idx = lowerCaseUrl.indexOf("://");
			url = lowerCaseUrl.substring(0, idx) + url.substring(idx);
		}
		return url;
	}

	/**
	 * Sends action type 20 with no other data; MSG_SCAN_ALL leads here.
	 */
	private void sendRecheck() {
		DataMap map = new DataMap();
		map.set(BrowserGuard.ACTION_TYPE_KEY, 20);

		synchronized (BrowserGuard.LOCK) {
			callback.setData(map);
			callback.perform();
			callback.clearData();
		}
		map.del(BrowserGuard.ACTION_TYPE_KEY);
	}

	/**
	 * Sends action type 30 with the package name; reached through requestPackageCheck.
	 */
	private void sendPackageReport(String packageName) {
		DataMap map = new DataMap();
		map.set(BrowserGuard.ACTION_TYPE_KEY, 30);
		map.set(WtpSettings.browserPkgNameKey, packageName);

		synchronized (BrowserGuard.LOCK) {
			callback.setData(map);
			callback.perform();
			callback.clearData();
		}
		map.del(BrowserGuard.ACTION_TYPE_KEY);

	}

	/**
	 * Returns at once; the work runs later on the handler thread.
	 */
	public void sendCommand(int what) {
		messageHandler.sendEmptyMessage(what);
	}

	/**
	 * Only MSG_CHECK_URL_NO_DUPLICATE and MSG_CHECK_URL_WITH_DUPLICATE read the URL and PKG_NAME
	 * entries.
	 */
	public void sendUrlMessage(int what, String url, String pkgName) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = what;
		bundle.putString("URL", url);
		bundle.putString("PKG_NAME", pkgName);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Queued as MSG_CHECK_ALERT_DIALOG; reportPackage then sends action type 40 with these values.
	 */
	public void sendAppPopup(String name, String devName, boolean isPopup) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 70;
		bundle.putString("APP_NAME", name);
		bundle.putString("APP_DEV", devName);
		bundle.putBoolean("SHOW_POPUP", isPopup);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Runs synchronously on the caller's thread and returns UrlChecker's result directly, without
	 * touching duplicate state or calling the callback.
	 */
	public boolean checkPackageUrl(String url, String pkgName) {

		UrlResult urlEntry = new UrlResult();
		String filteredUrl = UrlUtil.sanitize(url);
		String checkUrl = normalizeUrl(filteredUrl);
		ParsedUrl parsed = UrlChecker.parseUrl(checkUrl);
		return urlChecker.checkUrl(parsed, urlEntry, false, checkUrl, true);
	}

	/**
	 * Timestamp of the first row in the current scan; a second row within 3 ms of it is also
	 * checked.
	 */
	private long lastTimestamp = 0;

	/**
	 * Closed and cleared in scanHistory's finally block.
	 */
	private Cursor cursor = null;
	private long current = 0;

	/**
	 * Reused for each query; holds the upper date bound.
	 */
	private String[] selectionArgs = new String[1];

	// checks the latest two history entries
	public boolean scanHistory(boolean bChrome, Uri chromeUri) {
		// Returns false only when the query yields no rows, and true otherwise, even after a
		// caught exception. A Chrome-style scan with no URI does nothing.
		if (bChrome && chromeUri == null) {
			return true;
		}

		current = System.currentTimeMillis();
		try {
			// The bound is 100 ms past now, and rows come newest first.
			selectionArgs[0] = String.valueOf(current + 100);

			if (bChrome) {
				cursor = contentResolver.query(chromeUri, urlDateProjection, "date <= ?",
						selectionArgs, "date desc");
			} else {
				cursor = contentResolver.query(BrowserGuard.browserHistoryUri, Browser.HISTORY_PROJECTION,
						dateSelection, selectionArgs, dateSortOrder);
			}

			if (cursor == null || cursor.getCount() < 1) {
				return false;
			}
			int counter=0;
			lastTimestamp = 0;
			cursor.moveToFirst();
			do {

				if (blockPending) {
					blockPending = false;
					break;
				}
				// The Chrome-style projection is url, date; HISTORY_PROJECTION keeps url at index
				// 1 and date at 3.
				String url = bChrome ? cursor.getString(0) : cursor.getString(1);
				url = UrlUtil.sanitize(url);
				long timestamp = bChrome ? cursor.getLong(1) : cursor.getLong(3);
				Logger.debug("get URL " + url + " timestamp: " + timestamp);

				// For a stored-browser scan with isSamsungBrowser set, on any model other than
				// SM-N900, a row that equals the last blocked URL and is over 1200 ms old ends the
				// scan unchecked.
				if (isSamsungBrowser && !bChrome && !"SM-N900".equals(Build.MODEL)
						&& url.equalsIgnoreCase(lastRecordUrl)
						&& Math.abs(System.currentTimeMillis() - timestamp) > 1200) {
					Logger.debug("current url has been blocked ");
					return true;
				}

				// Example: for rows at 5000 and 4998 ms, the first is checked and sets
				// lastTimestamp. The second, 2 ms apart, is checked too unless it is a file: URL.
				// A 4 ms gap skips it.
				if (lastTimestamp == 0) {
					lastTimestamp = timestamp;
					if (!checkUrl(url, timestamp, bChrome, current, null, true)) {
						break;
					}
				} else if (Math.abs(lastTimestamp - timestamp) <= 3 && !url.startsWith("file:")) {
					// an entry recorded at almost the same time is checked too, for the punycode URL case
					Logger.error("punny url case, check the second url : " + url + " in database");

					checkUrl(url, timestamp, bChrome, current, null, true);

				}
				// At most two rows are read per scan.
				counter++;
			} while (cursor != null && cursor.moveToNext() && counter<2);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		return true;
	}

	/**
	 * Posts MSG_SCAN_ALL, which sends a recheck action instead of reading any provider.
	 */
	public void sendScanRequest() {
		messageHandler.sendEmptyMessage(50);
	}

	/**
	 * Passes true as bHistory, which checkUrl replaces when pkgName is non-empty. The verdict goes
	 * out through the callback; the return value is always true.
	 */
	public boolean checkUrlNow(String url, String pkgName, boolean fromIMAccessibility) {
		current = System.currentTimeMillis();
		lastTimestamp = current;
		url = UrlUtil.sanitize(url);
		checkUrl(url, lastTimestamp, true, current, pkgName, fromIMAccessibility);
		return true;
	}

	/**
	 * Queued as MSG_CHECK_PACKAGE; the handler sends action type 30.
	 */
	public void requestPackageCheck(String pkgName) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 60;
		bundle.putString("PKG_NAME", pkgName);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	public static final int MSG_SCAN_HISTORY = 1;
	public static final int MSG_SCAN_BOOKMARK = 2;
	public static final int MSG_SCAN_CHROME_BOOKMARK = 3;
	public static final int MSG_CHECK_URL_WITH_DUPLICATE = 4;
	public static final int MSG_CHECK_URL_NO_DUPLICATE = 5;
	public static final int MSG_SCAN_ALL = 50;
	public static final int MSG_CHECK_PACKAGE = 60;
	public static final int MSG_CHECK_ALERT_DIALOG = 70;

	/**
	 * Reaches the singleton through the static instance field, which init sets.
	 */
	private static class BrowserHistoryHandler extends Handler {
		public BrowserHistoryHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_ALL:
				instance.sendRecheck();
				break;
			// Reads the history URI and then the bookmarks URI, up to two newest rows each, with
			// historyMode cleared.
			case MSG_SCAN_HISTORY:
				instance.setHistoryMode(false);
				instance.scanHistory(true, chromeHistoryUri);

				instance.scanHistory(true, chromeBookmarksUri);
				break;
			case MSG_SCAN_BOOKMARK:
				instance.scanHistory(false, null);
				break;
			case MSG_SCAN_CHROME_BOOKMARK:
				// Makes the following checks report isChromeBetaKey as true.
				instance.setHistoryMode(true);
				instance.scanHistory(true, chromeBetaBookmarksUri);
				break;
			case MSG_CHECK_URL_NO_DUPLICATE:
				instance.checkUrlNow(msg.getData().getString("URL"), msg.getData().getString("PKG_NAME"), false);
				break;
			case MSG_CHECK_URL_WITH_DUPLICATE:
				instance.checkUrlNow(msg.getData().getString("URL"), msg.getData().getString("PKG_NAME"), true);
				break;
			case MSG_CHECK_PACKAGE:
				instance.sendPackageReport(msg.getData().getString("PKG_NAME"));
				break;
			case MSG_CHECK_ALERT_DIALOG:
				instance.reportPackage(msg.getData().getString("APP_NAME"), msg.getData().getString("APP_DEV"),
						msg.getData().getBoolean("SHOW_POPUP"));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Answered by the BrowserGuard stored under browserMonitorKey; false when none is stored.
	 */
	public boolean isUrlBlocked(String url) {
		BrowserGuard browserGuard = (BrowserGuard) ActionRunner.getValue(AppKeys.browserMonitorKey);
		return browserGuard != null && browserGuard.isHistoryUrl(url);
	}
}
