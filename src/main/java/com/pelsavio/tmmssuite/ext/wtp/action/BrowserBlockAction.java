/*
 * Reacts to a blocked URL either by raising an alert activity or by sending a browser to an online
 * block page. perform reads the block details from the action values into static fields, notifies
 * BlockNotifier, then picks a path: packages accepted by IMAccessibility get an alert, and other
 * packages get a page URL from buildBlockPageUrl, launched by showBlockPage. Launcher components
 * come from findLauncher and are kept in a static per-package cache shared by all instances, so
 * the static fields hold whatever the latest perform call stored.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.wtp.common.BlockNotifier;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.ext.wtp.resourceids.ResourceIds;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.wtp.WtpSettings;
import com.pelsavio.tmmssuite.wtp.browseroper.BaseAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.IMAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.ImBlockAccessibilityService;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;
import com.pelsavio.tmmssuite.wtp.urlcheck.ParsedUrl;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlChecker;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserBlockAction extends Action {

	/**
	 * Default-browser component copied from BrowserHistoryChecker on each block-page path;
	 * showBlockPage targets it when isFromChrome is false.
	 */
	private static ComponentName browserComponent = null;
	private static ComponentName chromeComponent = null;
	private static ComponentName chromeBetaComponent = null;
	private static boolean isFromChrome = false;
	private static boolean preferBeta = false;
	private static boolean isSamsungS4 = false;
	/**
	 * Maps a package name to its launcher component. A null value is stored when no launcher was
	 * found, and containsKey still counts it, so perform does not query that package again.
	 */
	private static Map<String, ComponentName> componentCache = new HashMap<String, ComponentName>();

	private String browserPackage = null;

	/**
	 * Asks PackageManager for MAIN/LAUNCHER entries limited to packageName and returns a
	 * ComponentName for the first match, taking serviceInfo when activityInfo is absent. Null or
	 * empty inputs, a null list or an empty list all give null.
	 */
	private static ComponentName findLauncher(Context context, final String packageName) {
		ComponentName result = null;
		if (context == null || packageName == null || packageName.length() == 0) {
			return result;
		}

		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);

		if (apps == null) {
			// no targets found
			Logger.warn(packageName + " has no launcher");
			return result;
		} else {
			Logger.debug(packageName + " has launcher: " + apps.size());
			// only the first launcher is used
			for (ResolveInfo app : apps) {
				ComponentInfo ci = app.activityInfo;
				if (ci == null) {
					ci = app.serviceInfo;
				}
				Logger.debug(packageName + " has launcher: " + ci.name);
				ComponentName name = new ComponentName(packageName, ci.name);
				result = name;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds the block page query from the LocaleMapper locale and the encoded blocked URL, then
	 * adds fields chosen by blockedType. Type 0 adds category, rating label and numeric codes;
	 * type 1 adds the category with zero codes; types 2 and 3 use the blocked-list label; any
	 * other type leaves only locale and address.
	 */
	private static String buildBlockPageUrl(String blockedUrl, UrlResult wtpEntry, Context context) {
		String onlineBlockPage = "https://mobilesecurity.vendor.example/utility/mobile/WTPBlockPage?";
		onlineBlockPage += String.format("LOCALE=%s&Address=%s", LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString()), Uri.encode(blockedUrl));
		int typeIndex = wtpEntry.type;
		int ratingIndex = 0;
		// Clamps the rating: a risk at or beyond the number of rating labels falls back to index
		// 0, so with 4 labels a risk of 7 reports rating 0.
		if (wtpEntry.risk < ResourceIds.secondaryResourceIds.length) {
			ratingIndex = wtpEntry.risk;
		}
		switch (wtpEntry.blockedType) {
		case 0:
			onlineBlockPage += "&Type=";
			onlineBlockPage += Uri.encode(ActivityUtil.getCategoryName(typeIndex, context));
			onlineBlockPage += String.format("&Rating=%s", context.getString(ResourceIds.secondaryResourceIds[ratingIndex]));
			onlineBlockPage += String.format("&TypeInt=%s", ActivityUtil.getTypeCode(typeIndex));
			onlineBlockPage += String.format("&RatingInt=%d", ratingIndex);
			onlineBlockPage += "&BlockedType=WRS";
			break;
		case 1:
			onlineBlockPage += "&Type=";
			onlineBlockPage += Uri.encode(ActivityUtil.getCategoryName(typeIndex, context));
			onlineBlockPage += "&BlockedType=PC" + "&TypeInt=0&RatingInt=0";
			break;
		case 2:
			onlineBlockPage += String.format("&Type=%s&TypeInt=0&RatingInt=0&BlockedType=WRS", context.getString(R.string.risk_type_on_blocked_list));
			break;
		case 3:
			onlineBlockPage += String.format("&Type=%s&TypeInt=0&RatingInt=0&BlockedType=PC", context.getString(R.string.risk_type_on_blocked_list));
			break;
		default:
			break;
		}

		Logger.info("TEST_WtpUrlEntry createOnlineBlockPage onlineBlockPage=" + onlineBlockPage);
		return onlineBlockPage;
	}

	/**
	 * Re-resolves both launchers when isFromChrome is false, or when the stable component is
	 * missing and either beta is not preferred or its component is missing too. With isFromChrome
	 * and preferBeta true and only the beta component resolved, the lookup is skipped. Results
	 * also go into componentCache so showBlockPage can pick them by package.
	 */
	private static void resolveChromeComponents(Context context) {
		if (!isFromChrome || (!preferBeta || chromeBetaComponent == null) && chromeComponent == null) {
			chromeComponent = findLauncher(context, "com.android.chrome");
			chromeBetaComponent = findLauncher(context, "com.chrome.beta");
			componentCache.put("com.android.chrome", chromeComponent);
			componentCache.put("com.chrome.beta", chromeBetaComponent);
		}
	}

	/**
	 * Opens the alert class that AlertAppRegistry maps to browserPackage, so perform must set
	 * browserPackage before calling this.
	 */
	private void showAlert(Context context, String url, UrlResult wtpEntry) {
		Logger.info("showDialog: " + url);
		RealtimeAlert4Url.start(context, url, AlertAppRegistry.findAlertClass(browserPackage));
	}

	/**
	 * Does nothing unless blockedUrl, wtpEntry and context are all non-null. Failures from
	 * startActivity are printed and swallowed, so the caller sees no error.
	 */
	public static void showBlockPage(String blockedUrl, UrlResult wtpEntry, Context context, boolean isFromChrome, boolean isSamsungS4,
			String browserPkg) {
		if (blockedUrl != null && wtpEntry != null && context != null) {
			Logger.debug("in showBlockPage, isFromChrome: " + isFromChrome + ", isSamsungS4: " + isSamsungS4 + ", wtpEntry: " + wtpEntry.toString());

			String onlineBlockPage = buildBlockPageUrl(blockedUrl, wtpEntry, context);

			Intent intent = new Intent();
			// launch the blocking page; other browsers get it through a search intent
			if (isFromChrome || isSamsungS4) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(onlineBlockPage));
			} else {
				intent.setAction(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, onlineBlockPage);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// Without the chrome flag the intent goes to the default-browser component that
			// perform stored; the isSamsungS4 flag adds an application id extra, and other
			// browsers get create_new_tab set to false.
			if (!isFromChrome) {
				intent.setComponent(browserComponent);
				if (isSamsungS4) {
					intent.putExtra("com.android.browser.application_id", "com.sec.android.app.sbrowser");
				} else {
					intent.putExtra("create_new_tab", false);
				}
			} else {
				// use the cached launcher of the given browser package
				intent.setComponent(componentCache.get(browserPkg));
				intent.putExtra("com.android.browser.application_id", browserPkg);
			}

			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false only when the reporting package is this app itself; past that check both paths
	 * end with true.
	 */
	@Override
	public boolean perform() {
		boolean handled = false;
		Context context = ActionRunner.getValue(AppKeys.appContextKey);

		String blockedUrl = getValue(WtpSettings.blockUrlKey);
		UrlResult wtpEntry = getValue(WtpSettings.urlEntryKey);
		isFromChrome = getValue(WtpSettings.isChromeKey);
		preferBeta = getValue(WtpSettings.isChromeBetaKey);
		isSamsungS4 = getValue(WtpSettings.isSamsungS4Key);
		browserPackage = getValue(WtpSettings.browserPkgNameKey);
		// An empty package name falls back to the beta or stable package id depending on
		// preferBeta, so browserPackage is never empty below.
		if (TextUtils.isEmpty(browserPackage)) {
			browserPackage = preferBeta ? "com.chrome.beta" : "com.android.chrome";
		}
		Logger.info("Blocked: " + blockedUrl + ", Package: " + browserPackage);
		// Blocks reported against the app's own package id are ignored.
		if (browserPackage.equals("com.pelsavio.tmmspersonal.tm")) {
			return handled;
		}

		// Parse the blocked URL
		ParsedUrl parsed = UrlChecker.parseUrl(blockedUrl);
		BlockNotifier.notifyUrlBlocked(context, false, browserPackage, parsed.fullUrl, wtpEntry);
		if (IMAccessibility.isPackageAllowed(browserPackage)) {
			// Only warn when the blocked package is the one in use
			ForegroundAppMonitor helper = MainService.getBillingHelper();
			String currentPkg = null;
			if (helper != null) {
				currentPkg = helper.getPreviousPackage();
			}
			// The alert appears when the package hosts a WebView, when the previous foreground
			// package is unknown, when the package is in the foreground, or when it equals that
			// previous package; otherwise only a warning is logged. The emptiness test comes
			// before currentPkg.equals, so equals only sees a non-empty value.
			if (ImBlockAccessibilityService.isWebViewPackage(browserPackage) || TextUtils.isEmpty(currentPkg) 
					|| BaseAccessibility.isForeground(browserPackage) || currentPkg.equals(browserPackage)) {
				// Show alert dialog for browser-like apps
				showAlert(context, blockedUrl, wtpEntry);
			} else {
				Logger.warn("Current is " + currentPkg + ", do not show warning for " + browserPackage);
			}
		} else {
			// Show block page
			browserComponent = BrowserHistoryChecker.defaultBrowser;
			// Order matters: the default-browser component and the launcher cache must be filled
			// before showBlockPage reads them.
			resolveChromeComponents(context);
			// Any other package is looked up once and cached, including a null result.
			if (!TextUtils.isEmpty(browserPackage) && !componentCache.containsKey(browserPackage)) {
				ComponentName cmp = findLauncher(context, browserPackage);
				componentCache.put(browserPackage, cmp);
			}
			showBlockPage(parsed.fullUrl, wtpEntry, context, isFromChrome, isSamsungS4, browserPackage);
		}

		handled = true;
		return handled;
	}
}
