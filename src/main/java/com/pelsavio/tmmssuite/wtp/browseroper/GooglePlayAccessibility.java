/*
 * Watches Google Play Store windows through accessibility events and decides whether to show or
 * hide a popup naming the app on screen. On each handled event, onAccessibilityEvent takes the
 * active window's root, looks up the title and creator views by id, and walks the node tree with
 * traverseNodes. That walk returns nothing; it fills firstTitleText, firstCreatorText and
 * popupPending as side effects. Below API 18, view ids cannot be searched, so the pair is inferred
 * from the two text leaves seen just before a clickable install or price button. After the walk,
 * the popup is shown for a new pair or hidden, and lastShownTitle/lastShownCreator remember what
 * is on screen.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class GooglePlayAccessibility extends BaseAccessibility implements
		AccessibilityEventHandler {

	/**
	 * Only this package's events are handled, and its resources supply the localized install
	 * words.
	 */
	public static String[] targetPackages = { "com.android.vending" };

	/**
	 * OR'd into the service info, and also used by needToHandleEvent to filter incoming events.
	 */
	private static int eventMask = TYPE_WINDOW_STATE_CHANGED
			| TYPE_VIEW_SCROLLED | TYPE_VIEW_CLICKED;

	/**
	 * Static, yet recomputed by every constructor call from the current display, so the last
	 * instance built sets them for all.
	 */
	private static int topTolerancePx = 0;
	private static int urlEditBoxTopPx = 0;
	private static int urlEditBoxLeftPx = 0;

	/**
	 * Exact, case-sensitive set of button labels, shared by all instances and only ever grown, so
	 * words from earlier locales stay in it.
	 */
	private static Set<String> installKeywords = null;

	private String firstTitleText;
	private String firstCreatorText;

	/**
	 * Sliding window of the last two text leaves and their horizontal bounds, used by the
	 * pre-API-18 path; these fields are not cleared between events, so the window carries over
	 * from one traversal to the next.
	 */
	private String firstButtonText;
	private String secondButtonText;

	private int firstButtonLeft;
	private int secondButtonLeft;

	private int firstButtonRight;
	private int secondButtonRight;

	/**
	 * Pair currently shown in the popup; emptied when the popup is hidden, and compared against
	 * leaf text so a still-visible title keeps the popup up.
	 */
	private String lastShownTitle;
	private String lastShownCreator;

	/**
	 * Set by traverseNodes when a pair is found; read and reset by onAccessibilityEvent.
	 */
	private boolean popupPending = false; // in the same page

	private static Resources vendingResources = null;
	private String currentLocale = null;

	/**
	 * Time of the last event let through by needToHandleEvent; static, so the 300 ms scroll
	 * throttle is shared by all instances.
	 */
	private static long lastEventTime = 0;

	public GooglePlayAccessibility(AccessibilityService service,
	/* @Nullable */AccessibilityServiceInfo info) {
		super(service, 16);
		topTolerancePx = dp2px(10);
		urlEditBoxTopPx = dp2px(70);
		// Half the screen width; together with the top offset, it bounds the top-left region where
		// a leaf matching the last shown title still counts as on screen.
		urlEditBoxLeftPx = (int) m_Service.getResources().getDisplayMetrics().widthPixels / 2;

		Logger.debug("GooglePlayAccessibility", "URL_EDIT_BOX_TOP_IN_PX: "+ urlEditBoxTopPx);
		Logger.debug("GooglePlayAccessibility", "URL_EDIT_BOX_LEFT_IN_PX: "+ urlEditBoxLeftPx);

		configureServiceInfo(info);

		// Remembered so onAccessibilityEvent can detect a locale change.
		currentLocale = m_Service.getResources().getConfiguration().locale.toString();

		initInstallKeywords();
	}

	private List<AccessibilityNodeInfo> findNodesByViewId(AccessibilityNodeInfo node, String id) {
		// findAccessibilityNodeInfosByViewId exists only from API 18; older devices get an empty
		// list and rely on the button heuristic in traverseNodes.
		if (Build.VERSION.SDK_INT >= 18) {
			return node.findAccessibilityNodeInfosByViewId(id);
		} else {
			return new ArrayList<AccessibilityNodeInfo>();
		}
	}

	private void initInstallKeywords() {
		if (vendingResources == null) {
			// Play Store resources are loaded once and reused by addLocalizedKeyword for every
			// later locale.
			vendingResources = PackageUtils.getResourcesForPackage(targetPackages[0]);
		}
		if (null == installKeywords) {
			installKeywords = new HashSet<String>();
		}
		// Matching is exact, so "INSTALL" and "Install" would need separate entries.
		installKeywords.add("INSTALL");
		installKeywords.add("安装");
		installKeywords.add("安裝");

		installKeywords.add("UNINSTALL");
		installKeywords.add("卸载");
		installKeywords.add("解除安裝");

		installKeywords.add("Installieren");
		installKeywords.add("Instalar");
		installKeywords.add("Installer");
		installKeywords.add("Pasang");
		installKeywords.add("Installa");
		installKeywords.add("インストール");
		installKeywords.add("설치");
		installKeywords.add("Installeren");
		installKeywords.add("Установить");
		installKeywords.add("ติดตั้ง");
		installKeywords.add("Yükle");
		installKeywords.add("Cài đặt");

		addLocalizedInstallWords();
	}

	/**
	 * Depth-first walk that inspects only childless nodes with text; containers just recurse.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void traverseNodes(AccessibilityNodeInfo node, Rect windowRect, float scale,
			List<AccessibilityNodeInfo> publishers, List<AccessibilityNodeInfo> titles) {
		if (node == null) {
			return;
		}

		if (node.getChildCount() == 0) {
			if (!TextUtils.isEmpty(node.getText())) {
				if (Build.VERSION.SDK_INT >= 18) {

					// These loops rerun for every text leaf, and the last TextView in each list
					// wins: title_title text goes to firstTitleText and title_creator text to
					// firstCreatorText, and finding a creator sets popupPending.
					for (AccessibilityNodeInfo info : publishers) {
						if (info.getClassName().equals("android.widget.TextView")) {
							firstTitleText = info.getText().toString();
						}
					}
					for (AccessibilityNodeInfo info : titles) {
						if (info.getClassName().equals("android.widget.TextView")) {
							firstCreatorText = info.getText().toString();
							popupPending = true;
						}
					}

					Rect outBounds = new Rect();
					node.getBoundsInScreen(outBounds);
					// Keeps the popup while the last shown title is still near the window's
					// top-left. For example, with scale 1, dp2px(10)=30, dp2px(70)=210 and a 1080
					// px-wide screen, a leaf 200 px down and 100 px in passes, because 200 <= 240
					// and 100 <= 540.
					if (node.getText().toString().equals(lastShownTitle)
							&& (outBounds.top - windowRect.top) <= (topTolerancePx + (urlEditBoxTopPx * scale))
							&& (outBounds.left - windowRect.left) <= (urlEditBoxLeftPx * scale)) {
						popupPending = true;
					}
				} else {

					String genericClassName = node.getClassName() + "";
					// A clickable Button labelled with an install word or a price marks a details
					// page.
					if (node.isClickable() && genericClassName.contains("Button") &&
							(installKeywords.contains(node.getText().toString()) ||
							matchesPricePattern(node.getText().toString()))) {
						// The two previous leaves are taken as title and creator when they start
						// at the same left edge and are not duplicates. For example, lefts 48/48
						// with rights 600/300 qualify. secondButtonLeft != 0 requires that a
						// second leaf has been recorded.
						if (
								secondButtonLeft == firstButtonLeft && secondButtonLeft != 0 &&
										(!firstButtonText.equals(secondButtonText) || secondButtonRight != firstButtonRight)
								) {

							firstTitleText = firstButtonText;
							firstCreatorText = secondButtonText;
							popupPending = true;
						}
					}

					Rect outBounds = new Rect();
					node.getBoundsInScreen(outBounds);
					if (node.getText().toString().equals(lastShownTitle)
							&& (outBounds.top - windowRect.top) <= (topTolerancePx + (urlEditBoxTopPx * scale))
							&& (outBounds.left - windowRect.left) <= (urlEditBoxLeftPx * scale)) {
						popupPending = true;
					}

					// keep the last two text leaves seen, with their horizontal bounds
					if (!TextUtils.isEmpty(firstButtonText)
							&& !TextUtils.isEmpty(secondButtonText)) {

						// Both slots full, so shift: leaves A, B, C end as first=B, second=C.
						firstButtonText = secondButtonText;
						firstButtonLeft = secondButtonLeft;
						firstButtonRight = secondButtonRight;

						secondButtonText = node.getText().toString();
						secondButtonLeft = outBounds.left;
						secondButtonRight = outBounds.right ;

					} else if (!TextUtils.isEmpty(firstButtonText)) {

						secondButtonText = node.getText().toString();
						secondButtonLeft = outBounds.left;
						secondButtonRight = outBounds.right ;

					} else {
						firstButtonText = node.getText().toString();
						firstButtonLeft = outBounds.left;
						firstButtonRight = outBounds.right;

					}
				}
			}
		} else if (!reachMaxDepth()) {
			if (!TextUtils.isEmpty(node.getText())) {
				Rect outBounds = new Rect();
				node.getBoundsInScreen(outBounds);
			}

			// Children are visited only while reachMaxDepth reports false; each child is recycled
			// once its subtree is done.
			for (int i = 0; i < node.getChildCount(); ++i) {
				AccessibilityNodeInfo child = node.getChild(i);
				if (child != null) {
					increaseDepth();
					traverseNodes(child, windowRect, scale, publishers, titles);
					decreaseDepth();
					child.recycle();
				}
			}
		}
	}

	/**
	 * Looks up the Play Store string resource named keywordEn and upper-cases it with the device
	 * locale to match upper-case button labels; an empty lookup adds nothing.
	 */
	private void addLocalizedKeyword(Set<String> keywords, String keywordEn) {
		String current = PackageUtils.getStringByName(targetPackages[0], vendingResources, keywordEn);
		Logger.debug("GooglePlayAccessibility", "Current local:" + current);

		if (!TextUtils.isEmpty(current)) {
			current = current.toUpperCase(m_Service.getResources().getConfiguration().locale);

			if (!keywords.contains(current)) {
				keywords.add(current);
			}
		}
	}

	/**
	 * Exact, case-sensitive match; null or empty names return false.
	 */
	public static boolean isTargetPackage(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			for (String tgtPkgName : targetPackages) {
				if (pkgName.equals(tgtPkgName)) {
					return true;
				}
			}
		}
		return false;
	}

	private synchronized void addLocalizedInstallWords() {
		addLocalizedKeyword(installKeywords, "install");
		addLocalizedKeyword(installKeywords, "uninstall");
	}

	private boolean matchesPricePattern(String sku) {
		// Optional capitals, "$", digits, ".", digits: "$1.99" and "US$0.99" match, while "1.99"
		// and "$1,99" do not. The pattern is compiled on every call.
		final String skuPattern = "(^[A-Z]*\\$[0-9]*\\.[0-9]*$)";
		Pattern skuMatcher = Pattern.compile(skuPattern);
		return skuMatcher.matcher(sku).matches();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void configureServiceInfo(AccessibilityServiceInfo info) {
		// Settings are OR'd into info, so values already there are kept;
		// FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exposes views not marked important for accessibility,
		// which the leaf walk needs.
		info.eventTypes |= eventMask;
		info.feedbackType |= AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		if (Build.VERSION.SDK_INT >= 23) {
			info.flags |= AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
		}
		preparePackage(targetPackages, 8, info);
	}

	@Override
	public boolean needToHandleEvent(AccessibilityEvent event) {
		if (super.needToHandleEvent(event)) {
			int type = event.getEventType();
			String pkgName = event.getPackageName() + "";
			if (((type & GooglePlayAccessibility.eventMask) != 0)
					&& isMyPkg(pkgName, targetPackages)) {
				tryShowToast(pkgName);
				// handle at most one scroll event per 300 ms
				long curr = System.currentTimeMillis();
				// lastEventTime is updated for every event let through, so a scroll soon after a
				// click is dropped too: a click at 1000 ms blocks a scroll at 1200 ms but not one
				// at 1350 ms.
				if ((curr - GooglePlayAccessibility.lastEventTime) < 300 &&
						type == TYPE_VIEW_SCROLLED) {
					return false;
				}
				GooglePlayAccessibility.lastEventTime = curr;

				return true;
			}
		}

		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		String eventName = AccessibilityEvent.eventTypeToString(event.getEventType()) + "";
		String pkgName = event.getPackageName() + "";

		Logger.debug("GooglePlayAccessibility", "Received: " + pkgName + ", " + eventName);

		String locale = m_Service.getResources().getConfiguration().locale.toString();
		if (!locale.equals(currentLocale)) {
			// Words for the new locale are added; earlier ones are not removed.
			addLocalizedInstallWords();
			currentLocale = locale;
		}

		AccessibilityNodeInfo nodeInfo = m_Service.getRootInActiveWindow();
		if (nodeInfo != null) {

			Rect windowRect = new Rect();
			nodeInfo.getBoundsInScreen(windowRect);

			// title_title nodes go into publishers and title_creator nodes into titles, and
			// traverseNodes reads them in that order.
			List<AccessibilityNodeInfo> publishers = findNodesByViewId(nodeInfo, "com.android.vending:id/title_title");
			List<AccessibilityNodeInfo> titles = findNodesByViewId(nodeInfo, "com.android.vending:id/title_creator");

			// Resets the depth counter so reachMaxDepth limits each event's walk separately.
			this.initializeDepth();
			final float windowScale = getWindowScale(nodeInfo);
			traverseNodes(nodeInfo, windowRect, windowScale, publishers, titles);
			this.finalizeDepth();

			// Recycled only after the walk, since traverseNodes reads their text.
			this.recycleNodes(publishers);
			this.recycleNodes(titles);
			nodeInfo.recycle();

			if (popupPending) {
				Logger.debug("GooglePlayAccessibility", "in the same page?" + popupPending);
				popupPending = false;

				// The popup is shown only when the title or the creator differs from the last shown
				// pair, so rescanning the same page does not show it again.
				if (!firstTitleText.equals(lastShownTitle) || !firstCreatorText.equals(lastShownCreator)) {
					lastShownTitle = firstTitleText;
					lastShownCreator = firstCreatorText;
					showOrHidePopUpWindow(firstTitleText, firstCreatorText, true);

					Logger.debug("GooglePlayAccessibility", "show popUp:" + firstTitleText + ";" + firstCreatorText);
				}

			} else {
				// No pair found: hide the popup and clear the last pair so the same app shows
				// again when revisited.
				showOrHidePopUpWindow(firstTitleText, firstCreatorText, false);
				lastShownTitle = "";
				lastShownCreator = "";
				Logger.debug("GooglePlayAccessibility", "dismiss popUp");
			}
		} else {
			showOrHidePopUpWindow(firstTitleText, firstCreatorText, false);
			lastShownTitle = "";
			lastShownCreator = "";
			Logger.debug("GooglePlayAccessibility", "dismiss popUp.");
		}
	}

}
