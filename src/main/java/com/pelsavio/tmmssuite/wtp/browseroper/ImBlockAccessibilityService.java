/*
 * Watches window and content events from a fixed list of messaging, social and browser apps, reads
 * the URL shown in their in-app browser views and asks BrowserHistoryChecker whether that URL
 * should be blocked. onAccessibilityEvent passes events from monitored packages to processEvent.
 * processEvent picks a starting node, collects URL-text and close-button nodes by view id, and
 * passes them to scanForBlockedUrl. When a URL is blocked and m_WtpSettings.isFlag does not exempt
 * it, the close control is clicked and showBlockPopup reports the URL, throttled per URL.
 * needToHandleEvent gates all of this by settings, a license check and a burst limit on
 * content-change events, while the close-label set and its resources are static and shared by
 * every instance.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * m_Service, m_WtpSettings and the depth helpers used below come from BaseAccessibility.
 */
public class ImBlockAccessibilityService extends BaseAccessibility implements AccessibilityEventHandler {

    public static String LINE_PACKAGE = "jp.naver.line.android";
    public static String WHATSAPP_PACKAGE = "com.whatsapp";
    public static String MESSENGER_PACKAGE = "com.facebook.orca";
    public static String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static String TWITTER_PACKAGE = "com.twitter.android";
    public static String GMAIL_PACKAGE = "com.google.android.gm";
    public static String CHROME_PACKAGE = "com.android.chrome";
    public static String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static String FACEBOOK_LITE_PACKAGE = "com.facebook.lite";
    public static String SNAPCHAT_PACKAGE = "com.snapchat.android";
    /**
     * The same mask is used twice: setServiceConfig registers these event types, and
     * needToHandleEvent filters on them.
     */
    private final static int EVENT_TYPES_MASK = TYPE_WINDOW_STATE_CHANGED | TYPE_VIEW_FOCUSED | TYPE_WINDOW_CONTENT_CHANGED;
    /**
     * Package list passed to isMyPkg when filtering events and to preparePackage when configuring
     * the service.
     */
    private static String[] MONITORED_PACKAGES = {LINE_PACKAGE, INSTAGRAM_PACKAGE, TWITTER_PACKAGE, GMAIL_PACKAGE, FACEBOOK_PACKAGE, FACEBOOK_LITE_PACKAGE, SNAPCHAT_PACKAGE, CHROME_PACKAGE, MESSENGER_PACKAGE};
    /**
     * Created on first construction and shared by all instances; later constructions add the same
     * labels again, which the set absorbs as duplicates.
     */
    private static Set<String> CLOSE_BUTTON_LABELS = null;
    /**
     * Resources of the Facebook package, fetched once and reused to look up its localized
     * close-browser string.
     */
    private static Resources localeResources = null;
    /**
     * lastChangeTime and changeCount form the burst limiter for content-change events in
     * needToHandleEvent.
     */
    private long lastChangeTime = 0;
    private int changeCount = 0;
    /**
     * Minimum gap in milliseconds between two popups for the same URL.
     */
    private static long POPUP_INTERVAL_MS = 700;

    // Keep track of how many time recently we had popup show up
    private LruCache<String, Long> recentPopupTimes = new LruCache<String, Long>(20);

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public ImBlockAccessibilityService(AccessibilityService accessibilityService, AccessibilityServiceInfo accessibilityServiceInfo) {
        super(accessibilityService, 16);
        Logger.info("IMBlockAccessibility", "IMBlockAccessibility create");
        // Configuration is applied to the passed-in info before the close labels are built.
        setServiceConfig(accessibilityServiceInfo);
        initCloseButtonLabels();
    }

    /**
     * Looks up the URL field by a view id chosen per package; Twitter and Gmail share Chrome's
     * url_bar id because their pages show up as Chrome tabs. If nothing matches, it retries from
     * the parent, so an event raised on a deep child still finds a header held by an ancestor. For
     * packages with no id here, the climb ends at the window root and the result is null.
     */
    private List<AccessibilityNodeInfo> findUrlNodes(AccessibilityNodeInfo rootNode, String packageName) {
        List<AccessibilityNodeInfo> urlNodes = null;
        if (Build.VERSION.SDK_INT >= 18) {
            if (packageName.equals(LINE_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("jp.naver.line.android:id/iab_header_url");

            } else if (packageName.equals(INSTAGRAM_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("com.instagram.android:id/text_subtitle");

            } else if (packageName.equals(SNAPCHAT_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("com.snapchat.android:id/remote_webpage_addresstext");

            } else if (packageName.equals(TWITTER_PACKAGE) || packageName.equals(GMAIL_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar");

            } else if (packageName.equals(CHROME_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("com.android.chrome:id/url_bar");

            } else if (packageName.equals(FACEBOOK_LITE_PACKAGE)) {
                urlNodes = rootNode.findAccessibilityNodeInfosByViewId("com.facebook.lite:id/text_subtitle");
            }

            // Recursion stops at the root, where getParent returns null.
            if (urlNodes == null || urlNodes.size() <= 0) {
                AccessibilityNodeInfo parentNode = rootNode.getParent();
                if (parentNode != null) {
                    urlNodes = findUrlNodes(parentNode, packageName);
                    //Parent Node will just be reference
                    parentNode.recycle();
                }
            }
        }
        // Null below API 18 or when no ancestor matched; scanForBlockedUrl checks for null before
        // looping.
        return urlNodes;
    }

    /**
     * Builds the set of content descriptions that mark a close-browser image: fixed labels plus
     * Facebook's own localized string, when it can be read.
     */
    private void initCloseButtonLabels() {
        if (localeResources == null) {
            localeResources = PackageUtils.getResourcesForPackage(FACEBOOK_PACKAGE);
        }
        if (CLOSE_BUTTON_LABELS == null) {
            CLOSE_BUTTON_LABELS = new HashSet<String>();
        }
        CLOSE_BUTTON_LABELS.add("關閉瀏覽器");
        CLOSE_BUTTON_LABELS.add("关闭浏览器");
        CLOSE_BUTTON_LABELS.add("Close browser");
        CLOSE_BUTTON_LABELS.add("ブラウザーを閉じる");
        // Looks up a string resource named "Close browser" in Facebook's resources.
        addLocalCloseLabel(CLOSE_BUTTON_LABELS, "Close browser");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void processEvent(AccessibilityEvent event) {
        try {
            // Concatenation turns a null package name into the string "null", so the equals calls
            // below cannot throw.
            String packageName = "" + event.getPackageName();
            AccessibilityNodeInfo rootNode = null;
            List<AccessibilityNodeInfo> urlNodes = null;
            List<AccessibilityNodeInfo> closeButtons = null;
            if (packageName.equals(FACEBOOK_PACKAGE) || packageName.equals(MESSENGER_PACKAGE)) {
                rootNode = m_Service.getRootInActiveWindow();
                urlNodes = new ArrayList<AccessibilityNodeInfo>();
                closeButtons = new ArrayList<AccessibilityNodeInfo>();
            } else {
                rootNode = event.getSource();
                if (rootNode != null) {
                    urlNodes = findUrlNodes(rootNode, packageName);
                    closeButtons = findCloseButtons(rootNode, packageName);
                }
            }
            if (rootNode != null) {
                // Depth tracking is reset around the scan so the recursion limit counts from this
                // root.
                initializeDepth();
                scanForBlockedUrl(rootNode, packageName, urlNodes, closeButtons);
                finalizeDepth();

                // The lists and the root are released only after the scan, since the scan reads
                // them.
                recycleNodes(urlNodes);
                recycleNodes(closeButtons);
                rootNode.recycle();
            }
        } catch (Exception ex) {
            // Any failure while inspecting nodes is printed and does not propagate out of the
            // event callback.
            ex.printStackTrace();
        }
    }

    /**
     * Throttles per URL. For example, a popup at t=1000 ms followed by the same URL at 1500 ms
     * gives 500 ≤ 700, so it is skipped; at 1800 ms, 800 > 700, so it is sent and stored. A stored
     * time later than now, caused by a clock change, also lets it through.
     */
    private void showBlockPopup(String blockedUrl, String packageName) {
        Logger.info("IMBlockAccessibility", "checkToShowBlockPopup: " + packageName + ", " + blockedUrl);
        // check time stamp to make sure it's not too soon after the last one
        Long lastTime = recentPopupTimes.get(blockedUrl);
        long curTime = System.currentTimeMillis();

        if ((lastTime == null) || (curTime < lastTime) || ((curTime - lastTime.longValue()) > POPUP_INTERVAL_MS)) {
            // update last time
            recentPopupTimes.put(blockedUrl, curTime);

            BrowserHistoryChecker.getInstance().sendUrlMessage(5, blockedUrl, packageName);
        }
    }

    /**
     * Uppercases the localized label with the device locale and adds it only when non-empty;
     * matching against content descriptions is exact.
     */
    private void addLocalCloseLabel(Set<String> labels, String enWord) {
        String currentLabel = PackageUtils.getStringByName(FACEBOOK_PACKAGE, localeResources, enWord);
        Logger.debug("IMBlockAccessibility", "Current local:" + currentLabel);
        if (!TextUtils.isEmpty(currentLabel)) {
            currentLabel = currentLabel.toUpperCase(m_Service.getResources().getConfiguration().locale);
            if (!labels.contains(currentLabel)) {
                labels.add(currentLabel);
            }
        }
    }

    /**
     * Has two modes. Facebook and Messenger walk the tree depth-first and hand each leaf to
     * clickFacebookCloseButton, stopping at the first true. Other packages test the prepared URL
     * nodes and click the prepared close buttons. The non-Facebook branch returns true whatever it
     * found.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean scanForBlockedUrl(AccessibilityNodeInfo rootNode, String packageName, List<AccessibilityNodeInfo> urlNodes, List<AccessibilityNodeInfo> closeButtons) {
        Logger.verbose("IMBlockAccessibility", "PkgName:" + packageName + "; " + rootNode.getClassName() + ", Text: " + rootNode.getText() + ", " + rootNode.getContentDescription() + ", " + rootNode);
        boolean shouldBlock = false;
        if (rootNode != null) {
            if (packageName.equals(FACEBOOK_PACKAGE) || packageName.equals(MESSENGER_PACKAGE)) {
                //In Facebook, we should just close the native facebook dialogue. If other IM, Just close tab.
                if (rootNode.getChildCount() == 0) {
                    Logger.verbose("IMBlockAccessibility", "PkgName:" + packageName + "; " + rootNode.getClassName() + ", Text: " + rootNode.getText() + ", " + rootNode.getContentDescription() + ", " + rootNode);
                    shouldBlock = clickFacebookCloseButton(rootNode, closeButtons);
                } else {
                    // Depth is raised before and lowered after each recursive call, so
                    // reachMaxDepth sees the depth of the node being expanded.
                    if (!reachMaxDepth()) {
                        for (int i = 0; i < rootNode.getChildCount(); i++) {
                            AccessibilityNodeInfo childNode = rootNode.getChild(i);
                            if (childNode != null) {
                                increaseDepth();
                                boolean shouldThisPageBlock = scanForBlockedUrl(childNode, packageName, urlNodes, closeButtons);
                                decreaseDepth();
                                // The child is released once its subtree is scanned, before the
                                // early return.
                                childNode.recycle();
                                if (shouldThisPageBlock) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else {
                // urlToBlock keeps the last non-empty text seen, but the close buttons are touched
                // only when shouldBlock is true.
                String urlToBlock = null;
                if ((urlNodes != null)) {
                    for (AccessibilityNodeInfo urlNode : urlNodes) {
                        Logger.warn("IMBlockAccessibility", urlNode.toString());
                        String className = "" + urlNode.getClassName();
                        //we are only interested in TextView or EditText
                        if (className.contains(".TextView") == false && className.contains(".EditText") == false) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(urlNode.getText())) {
                            urlToBlock = urlNode.getText().toString();

                            // URLs that isOwnUrl recognizes are never checked or blocked.
                            if (!BrowserHistoryChecker.isOwnUrl(urlToBlock)) {
                                Logger.debug("IMBlockAccessibility", "url info:" + urlToBlock + "; " + packageName);
                                shouldBlock = BrowserHistoryChecker.getInstance().checkPackageUrl(urlToBlock, packageName);
                                Logger.info("IMBlockAccessibility", urlToBlock + ", block: " + shouldBlock);
                                if (shouldBlock) {
                                    break;
                                }
                            }
                        } else {
                            // An empty URL field resets the burst counter, so the next
                            // content-change events pass needToHandleEvent again.
                            changeCount = 0;
                        }
                    }
                }

                // Only ImageView or ImageButton nodes among the close buttons are clicked.
                if ((shouldBlock) && (closeButtons != null) && (closeButtons.size() > 0)) {
                    for (AccessibilityNodeInfo buttonNode : closeButtons) {
                        Logger.error("IMBlockAccessibility", buttonNode.toString());
                        if (buttonNode.getClassName().equals("android.widget.ImageView") || (buttonNode.getClassName().equals("android.widget.ImageButton"))) {
                            Logger.debug("IMBlockAccessibility", "close button found for: " + urlToBlock);
                            if (m_WtpSettings.isFlag(stripScheme(urlToBlock))) {
                                Logger.info("IMBlockAccessibility", "SafeIm " + urlToBlock + " should be blocked, but user ignored");
                                break;
                            } else {
                                // For LINE the close image itself is not clicked; its parent is
                                // clicked, and only when that parent is clickable.
                                if (packageName.equals(LINE_PACKAGE)) {
                                    AccessibilityNodeInfo parentButtonInfo = buttonNode.getParent();
                                    if (parentButtonInfo != null) {
                                        if (parentButtonInfo.isClickable()) {
                                            parentButtonInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                        }
                                        parentButtonInfo.recycle();
                                    }
                                } else {
                                    buttonNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                }

                                // There is no break after a click, so each matching button clicks
                                // and calls showBlockPopup; the 700 ms throttle suppresses the
                                // repeated popups for the same URL.
                                String pkgFromEvent = rootNode.getPackageName().toString();
                                // Chrome as WebView on some IMs
                                if (!TextUtils.isEmpty(pkgFromEvent) && pkgFromEvent.equals(CHROME_PACKAGE)) {
                                    pkgFromEvent = TWITTER_PACKAGE;
                                }
                                showBlockPopup(urlToBlock, pkgFromEvent);
                            }
                        }
                    }
                }
                return true;
            }
        }

        return shouldBlock;
    }

    /**
     * Runs once per leaf during the Facebook walk, sharing one closeButtons list for the whole
     * event. A leaf ImageView whose description is a close label puts its parent into the list as
     * the container. A later TextView leaf then supplies the URL, so the label leaf must come
     * first in traversal order. Returns true when a close image was clicked or the URL is exempt,
     * which ends the walk.
     */
    private boolean clickFacebookCloseButton(AccessibilityNodeInfo rootNode, List<AccessibilityNodeInfo> closeButtons) {
        boolean bClicked = false;

        // Only the first label match is recorded; once the list is non-empty, further label leaves
        // are not added.
        if (closeButtons.size() == 0 && !TextUtils.isEmpty(rootNode.getContentDescription()) && rootNode.getClassName().equals("android.widget.ImageView")) {
            if (CLOSE_BUTTON_LABELS.contains(rootNode.getContentDescription())) {
                closeButtons.add(rootNode.getParent());
            }
        }
        String urlToBlock = null;
        boolean shouldBlock = false;
        if (closeButtons.size() > 0) {
            //Find url
            if (rootNode.getClassName().equals("android.widget.TextView")) {
                // Any URL is taken from the leaf text through BrowserEventHandlerC.extractUrl; a
                // null text becomes "null" before extraction.
                if (!TextUtils.isEmpty(urlToBlock = BrowserEventHandlerC.extractUrl(rootNode.getText() + ""))) {
                    if (!BrowserHistoryChecker.isOwnUrl(urlToBlock)) {
                        shouldBlock = BrowserHistoryChecker.getInstance().checkPackageUrl(urlToBlock, rootNode.getPackageName().toString());
                        Logger.debug("IMBlockAccessibility", "facebook should block: " + shouldBlock + "; url:" + urlToBlock);
                    }
                }
            }
        }

        if (closeButtons.size() > 0 && shouldBlock) {
            if (m_WtpSettings.isFlag(stripScheme(urlToBlock))) {
                Logger.info("IMBlockAccessibility", "SafeIm " + urlToBlock + " should be blocked, but user ignored");
                // An exempt URL counts as handled, so the walk stops without clicking or showing a
                // popup.
                bClicked = true;
            } else {
                // Looks inside each container for a child ImageView carrying a close label and
                // clicks it.
                for (AccessibilityNodeInfo buttonNode : closeButtons) {
                    int count = buttonNode.getChildCount();
                    for (int i = 0; i < count; i++) {
                        AccessibilityNodeInfo childNode = buttonNode.getChild(i);
                        if (childNode != null) {
                            Logger.debug("IMBlockAccessibility", "facebook close button found3: TEXT:" + childNode.getText() + ";Desc:" + childNode.getContentDescription() + ";" + childNode.getClassName());
                            if (!TextUtils.isEmpty(childNode.getContentDescription()) && childNode.getClassName().equals("android.widget.ImageView")) {
                                if (CLOSE_BUTTON_LABELS.contains(childNode.getContentDescription())) {
                                    Logger.debug("IMBlockAccessibility", "facebook close button found3: perform click:");
                                    childNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                    bClicked = true;
                                }
                            }

                            childNode.recycle();
                            if (bClicked) {
                                // Stops at the first click inside a container; the outer loop
                                // still visits any further containers.
                                break;
                            }
                        }
                    }
                }
                // Reported once per block decision, whether or not a labelled child was found and
                // clicked.
                showBlockPopup(urlToBlock, rootNode.getPackageName().toString());
            }
        }
        return bClicked;
    }

    /**
     * True only for Facebook Lite, Twitter and Gmail.
     */
    public static boolean isWebViewPackage(String pkgName) {
        return (pkgName.equals(FACEBOOK_LITE_PACKAGE) || pkgName.equals(TWITTER_PACKAGE) || pkgName.equals(GMAIL_PACKAGE));
    }

    private String stripScheme(String url) {
        String returnStr = url;
        int index = url.indexOf("://");

        if (index > 0) {
            returnStr = url.substring(index + 3);
        }
        return returnStr;
    }

    /**
     * Mirrors findUrlNodes with close-button ids and the same upward retry. Unlike findUrlNodes,
     * it returns an empty list rather than null below API 18.
     */
    private List<AccessibilityNodeInfo> findCloseButtons(AccessibilityNodeInfo rootNode, String packageName) {
        List<AccessibilityNodeInfo> closeButtons = null;
        if (Build.VERSION.SDK_INT >= 18) {
            if (packageName.equals(LINE_PACKAGE)) {
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("jp.naver.line.android:id/iab_header_close_image");
            } else if (packageName.equals(INSTAGRAM_PACKAGE)) {
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("com.instagram.android:id/close_button");
            } else if (packageName.equals(SNAPCHAT_PACKAGE)) {
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("com.snapchat.android:id/remote_webpage_close_arrow_button");
            } else if (packageName.equals(TWITTER_PACKAGE) || packageName.equals(GMAIL_PACKAGE)) {
                //Twitter is implemented with Chrome Tab
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("com.android.chrome:id/close_button");
            } else if (packageName.equals(CHROME_PACKAGE)) {
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("com.android.chrome:id/close_button");
            } else if (packageName.equals(FACEBOOK_LITE_PACKAGE)) {
                closeButtons = rootNode.findAccessibilityNodeInfosByViewId("com.facebook.lite:id/close_button");
            }
            if (closeButtons == null || closeButtons.size() <= 0) {
                AccessibilityNodeInfo parentNode = rootNode.getParent();
                if (parentNode != null) {
                    closeButtons = findCloseButtons(parentNode, packageName);
                    //Parent Node will just be reference
                    parentNode.recycle();
                }
            }
        } else {
            //Can not find correct button, ignore

            closeButtons = new ArrayList<AccessibilityNodeInfo>();
        }
        return closeButtons;
    }

    /**
     * ORs the needed event types, feedback type and flag into the existing info instead of
     * replacing them. Including not-important views exposes nodes such as close images that a
     * view-id search could otherwise miss.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setServiceConfig(AccessibilityServiceInfo that) {
        Logger.info("IMBlockAccessibility", "IMBlockAccessibility setServiceConfig");
        that.eventTypes |= EVENT_TYPES_MASK;
        that.feedbackType |= AccessibilityServiceInfo.FEEDBACK_GENERIC;
        that.flags = that.flags | AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        preparePackage(MONITORED_PACKAGES, 0x4, that);
    }

    @Override
    public boolean needToHandleEvent(AccessibilityEvent event) {
        // Events pass only when the base class accepts them, WRS is enabled and the license key
        // check through isUrlBlocked succeeds.
        if (super.needToHandleEvent(event) && m_WtpSettings.isWrsEnabled() && BrowserHistoryChecker.getInstance().isUrlBlocked("LicenseCheck4Im")) {
            int eventType = event.getEventType();
            String pkgName = "" + event.getPackageName();
            if ((EVENT_TYPES_MASK & eventType) != 0 && isMyPkg(pkgName, MONITORED_PACKAGES)) {
                // Any other event type clears the burst. For content changes, the count resets
                // once more than 300 ms pass since the last accepted one, and the fourth within
                // that window is rejected. For example, changes at 0, 100 and 200 ms pass, one at
                // 250 ms is rejected, and one at 501 ms resets and passes.
                if (eventType != TYPE_WINDOW_CONTENT_CHANGED) {
                    changeCount = 0;
                } else {
                    if (System.currentTimeMillis() - lastChangeTime > 300) {
                        changeCount = 0;
                    }
                    changeCount++;
                    if (changeCount > 3) {
                        return false;
                    }
                    // Updated only for accepted events, so rejected ones do not extend the window.
                    lastChangeTime = System.currentTimeMillis();
                }
                // Chrome events are kept if any of the apps whose pages open as Chrome tabs is
                // enabled; every other package needs its own setting.
                if (pkgName.equals(CHROME_PACKAGE)) {
                    if (!m_WtpSettings.isEnabled(TWITTER_PACKAGE) && !m_WtpSettings.isEnabled(GMAIL_PACKAGE) && !m_WtpSettings.isEnabled(FACEBOOK_LITE_PACKAGE)) {
                        Logger.info("IMBlockAccessibility", "SafeIm Chrome tab is turned off");
                        return false;
                    }
                } else {
                    if (!m_WtpSettings.isEnabled(pkgName)) {
                        Logger.info("IMBlockAccessibility", "SafeIm " + pkgName + " is turned off");
                        return false;
                    }
                }
                // Only events that pass every gate reach tryShowToast.
                tryShowToast(pkgName);
                return true;
            }
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAccessibilityEvent(AccessibilityEvent event) {
        String sEventInfo = "" + AccessibilityEvent.eventTypeToString(event.getEventType());
        String packageName = "" + event.getPackageName();
        Logger.warn("IMBlockAccessibility", "Received: " + packageName + ", " + sEventInfo);
        // Package membership is checked again here before processEvent runs.
        if (isMyPkg(packageName, MONITORED_PACKAGES)) {
            processEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        Logger.error("IMBlockAccessibility", "onDestroy");
        super.onDestroy();
    }
}
