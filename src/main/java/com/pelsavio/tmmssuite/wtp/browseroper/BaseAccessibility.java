/*
 * Tracks which app packages an Android accessibility service listens to, plus helpers for
 * searching and acting on the node tree. Each package has a static bitmask of feature flags that
 * is shared by every instance. registerPackage and unregisterPackage fetch the service's
 * AccessibilityServiceInfo, edit it through preparePackage or revokePackage, and then apply it
 * with setServiceInfo. The prepare and revoke methods only edit the map and the info object. The
 * class also keeps a per-thread recursion depth for tree walks, retries clicks and global actions,
 * and judges whether a package is in the foreground from when its last event arrived.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseAccessibility {
    static private final String TAG = "BaseAccessibility";
    /**
     * Each flag is a separate bit, so several can be OR'd into one package's mask, e.g. BROWSER |
     * IM gives 0x3.
     */
    static public final int A11Y_PKG_FOR_IM = 0x00000002;
    static public final int A11Y_PKG_FOR_IM_EX = 0x00000004;
    static public final int A11Y_PKG_FOR_BROWSER = 0x00000001;
    static public final int A11Y_PKG_FOR_GOOGLEPLAY = 0x00000008;
    static public final int A11Y_PKG_FOR_FORCESTOP = 0x00000010;
    static public final int A11Y_PKG_FOR_PAYGUARD = 0x00000020;

    /**
     * Default limit checked by reachMaxDepth() with no argument.
     */
    static protected final int MAX_SEARCH_DEPTH = 30;
    /**
     * Maps a title to the day key (year * 1000 + day of year) on which tryShowToast last requested
     * a check for it.
     */
    static protected Map<String, Integer> sToastShowTime = new HashMap<String, Integer>();
    /**
     * These hold the same values as the matching AccessibilityEvent TYPE_* constants.
     */
    static protected int TYPE_VIEW_FOCUSED = 0x00000008;
    static protected int TYPE_WINDOW_STATE_CHANGED = 0x00000020;
    static protected int TYPE_WINDOW_CONTENT_CHANGED = 0x00000800;
    static protected int TYPE_VIEW_TEXT_SELECTION_CHANGED = 0x00002000;
    static protected int TYPE_NOTIFICATION_STATE_CHANGED = 0x00000040;
    static protected int TYPE_VIEW_CLICKED = 0x00000001;
    static protected int TYPE_VIEW_SCROLLED = 0x00001000;
    static protected int TYPE_WINDOWS_CHANGED = 0x00400000;
    /**
     * Package name to the wall-clock millis of its latest event; setLastPackage writes it and
     * isForeground reads it.
     */
    static private Map<String, Long> sEventReceivedTime = new HashMap<String, Long>();
    /**
     * Package name to the OR of its registered flags; a package stays in the service's
     * packageNames while its mask is nonzero.
     */
    static private Map<String, Integer> sRegisteredPkgMap = new HashMap<String, Integer>();

    protected WtpSettings m_WtpSettings;
    protected AccessibilityService m_Service;
    protected int m_WorkOnSdk = Build.VERSION_CODES.JELLY_BEAN;
    /**
     * Kept per thread so concurrent tree walks don't share a counter. initializeDepth must run
     * first, because get() returns null until then and unboxing null throws NullPointerException.
     */
    private ThreadLocal<Integer> m_ThreadLocalDepth = new ThreadLocal<Integer>();

    public BaseAccessibility(AccessibilityService service, int sdk) {
        m_Service = service;
        m_WorkOnSdk = sdk;
        m_WtpSettings = WtpSettings.getInstance();
    }

    /**
     * When one side is null or empty, the other array itself is returned without a copy, so two
     * nulls give null. Otherwise, lengths 2 and 3 produce a new array of 5 with first's items
     * leading.
     */
    static public <T> T[] ArrayConcat(T[] first, T[] second) {
        if (first == null || first.length == 0) {
            return second;
        }
        if (second == null || second.length == 0) {
            return first;
        }

        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    static public void clearRegisteredPkgMap() {
        sRegisteredPkgMap.clear();
    }

    /**
     * Texts are collected only when the event carries a Notification; any other event gives an
     * empty list.
     */
    static public List<String> getNotificationTexts(AccessibilityEvent event) {
        List<String> result = new ArrayList<String>();
        if (event.getParcelableData() instanceof Notification) {
            List<CharSequence> texts = event.getText();
            if (!texts.isEmpty() && texts.size() > 0) {
                for (CharSequence text : texts) {
                    result.add(text.toString());
                }
            }
        }

        return result;
    }

    /**
     * A package counts as foreground if it sent an event within the last 300 ms: last 1000 and now
     * 1250 gives true, now 1300 gives false. A package never seen uses 0, and a clock earlier than
     * the stored tick also gives false.
     */
    static public boolean isForeground(String pkgName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgName)) {
            long curTick = System.currentTimeMillis();
            Long lastTick = sEventReceivedTime.get(pkgName);
            if (lastTick == null) {
                lastTick = 0L;
            }
            if (curTick >= lastTick && curTick - lastTick < 300L) {
                ret = true;
            }

            Logger.debug(pkgName +
                    ", lastTick: " + lastTick + ", curTick: " +
                    curTick + ", foreground: " + ret);
        }

        return ret;
    }

    /**
     * Exact, case-sensitive match; an empty or null pkg is never a member.
     */
    static public boolean isMyPkg(final String pkg, final String[] myList) {
        if (!TextUtils.isEmpty(pkg)) {
            for (String s : myList) {
                if (pkg.equals(s))
                    return true;
            }
        }
        return false;
    }

    static public void logRegisteredPkgMap() {
        for (String pkg : sRegisteredPkgMap.keySet()) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "Registered: %s, %08X", pkg, sRegisteredPkgMap.get(pkg)));
        }
    }

    /**
     * Clicks only while the node is clickable and enabled, up to tryCount attempts, waiting 100 ms
     * after a failed click. A tryCount of 0 returns false without trying.
     */
    static public boolean performClick(AccessibilityNodeInfo node, int tryCount) {
        int count = 0;
        boolean ret = false;
        while (ret == false && count < tryCount) {
            if (node.isClickable() && node.isEnabled()) {
                ret = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                if (ret == false && node.isClickable() && node.isEnabled())
                    sleep(100);
            }
            count++;
        }
        return ret;
    }

    /**
     * Clears the list after recycling so callers can't reuse recycled nodes; an exception on one
     * node is printed and the rest are still recycled.
     */
    static protected void recycleNodes(List<AccessibilityNodeInfo> nodes) {
        if (nodes != null && nodes.size() > 0) {
            for (AccessibilityNodeInfo node : nodes) {
                try {
                    node.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            nodes.clear();
        }
    }

    static public void setLastPackage(AccessibilityEvent event) {
        // Appending "" turns a null package name into the key "null" instead of throwing.
        String packageName = event.getPackageName() + "";
        sEventReceivedTime.put(packageName, System.currentTimeMillis());
    }

    static public void showOrHidePopUpWindow(String pkg, String url, boolean show) {
        BrowserHistoryChecker.getInstance().sendAppPopup(
                pkg, url, show);
    }

    /**
     * Interruption is swallowed, so the wait may end early without notice.
     */
    static public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ig) {
        }
    }

    /**
     * The day key is unique per calendar day because DAY_OF_YEAR is at most 366, e.g. day 45 of
     * year Y gives Y * 1000 + 45. So each title triggers at most one package check per day.
     */
    static public void tryShowToast(String title) {
        Integer showTime = sToastShowTime.get(title);
        Calendar calendar = Calendar.getInstance();
        int thisDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        if (showTime == null || showTime != thisDay) {
            sToastShowTime.put(title, thisDay);
            BrowserHistoryChecker.getInstance().requestPackageCheck(title);
        }
    }

    protected void decreaseDepth() {
        m_ThreadLocalDepth.set(m_ThreadLocalDepth.get() - 1);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
     */
    protected int dp2px(float value) {
        if (value == 0.0f)
            return 0;
        final float scale = m_Service.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    protected void finalizeDepth() {
        m_ThreadLocalDepth.remove();
    }

    protected int getCurrentDepth() {
        return m_ThreadLocalDepth.get();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected float getWindowScale(AccessibilityNodeInfo root) {
        float windowsScale = 1.0f;
        if (root != null) {
            Rect rectP = new Rect();
            root.getBoundsInScreen(rectP);

            Rect rectC = new Rect();
            root.getBoundsInParent(rectC);

            if (!rectC.isEmpty() &&
                    !rectP.isEmpty() && (
                            rectC.width() > rectP.width() ||
                                    rectC.height() > rectP.height()
                    )) {
                windowsScale = rectP.width() / (float) rectC.width();
            }
        }
        return windowsScale;
    }

    protected void increaseDepth() {
        m_ThreadLocalDepth.set(m_ThreadLocalDepth.get() + 1);
    }

    protected void initializeDepth() {
        m_ThreadLocalDepth.set(0);
    }

    /**
     * True when the device SDK is at least the one given to the constructor.
     */
    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= m_WorkOnSdk;
    }

    public void logCurrentPackages() {
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        if (info != null && info.packageNames != null && info.packageNames.length > 0) {
            for (String pkg : info.packageNames) {
                Logger.error(TAG, "Current: " + pkg);
            }
        }
    }

    public boolean needToHandleEvent(AccessibilityEvent event) {
        if (!isAvailable())
            return false;

        return BrowserHistoryChecker.getInstance() != null;
    }

    public void onDestroy() {
        Logger.error(TAG, "onDestroy");
    }

    /**
     * Same retry pattern as performClick: up to count calls, pausing 100 ms after each failure.
     */
    public boolean performGlobalAction(int action, int count) {
        int tryCount = 0;
        boolean ret = false;

        while (ret == false && tryCount < count) {
            ret = m_Service.performGlobalAction(action);
            tryCount++;

            if (ret == false)
                sleep(100);
        }
        return ret;
    }

    /**
     * Returns without change for null info, an empty pkg or type 0. Otherwise it ORs type into the
     * package's mask and rebuilds packageNames through a HashSet, so duplicates collapse and order
     * is lost. The caller must pass info to setServiceInfo for it to take effect.
     */
    public synchronized void preparePackage(String pkg, int type, AccessibilityServiceInfo info) {
        if (info == null || TextUtils.isEmpty(pkg) || type == 0) {
            return;
        }

        Integer eventType = sRegisteredPkgMap.get(pkg);
        if (eventType == null) {
            eventType = type;
        } else {
            eventType |= type;
        }
        sRegisteredPkgMap.put(pkg, eventType);

        Set<String> pkgList = new HashSet<String>();
        if (info.packageNames != null && info.packageNames.length > 0) {
            pkgList = new HashSet<String>(Arrays.asList(info.packageNames));
        }

        pkgList.add(pkg);
        info.packageNames = pkgList.toArray(new String[0]);
    }

    /**
     * Synchronized methods are reentrant, so calling the single-package overload under the same
     * lock is fine.
     */
    public synchronized void preparePackage(Collection<String> pkgs, int type, AccessibilityServiceInfo info) {
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }

        for (String pkg : pkgs) {
            preparePackage(pkg, type, info);
        }
    }

    public synchronized void preparePackage(String[] pkgs, int type, AccessibilityServiceInfo info) {
        if (pkgs == null || pkgs.length == 0) {
            return;
        }

        for (String pkg : pkgs) {
            preparePackage(pkg, type, info);
        }
    }

    protected boolean reachMaxDepth() {
        return reachMaxDepth(MAX_SEARCH_DEPTH);
    }

    /**
     * True once the count reaches the limit, e.g. after 30 increaseDepth calls with the default.
     */
    protected boolean reachMaxDepth(int depth) {
        return getCurrentDepth() >= depth;
    }

    /**
     * Fetch, edit and apply happen under this instance's lock, so two registrations here cannot
     * overwrite each other's edits.
     */
    public synchronized void registerPackage(String pkg, int type) {
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        preparePackage(pkg, type, info);

        m_Service.setServiceInfo(info);
    }

    public synchronized void registerPackage(Collection<String> pkgs, int type) {
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        for (String pkg : pkgs) {
            preparePackage(pkg, type, info);
        }

        m_Service.setServiceInfo(info);
    }

    /**
     * Clears only the given bits, and drops the package from packageNames only when no bits
     * remain. With mask 0x3, revoking 0x1 leaves 0x2 registered, and revoking 0x2 afterwards
     * removes it. Packages not in the map are ignored.
     */
    public synchronized void revokePackage(String pkg, int type, AccessibilityServiceInfo info) {
        if (info == null || info.packageNames == null || info.packageNames.length == 0) {
            return;
        }

        Integer eventType = sRegisteredPkgMap.get(pkg);
        if (eventType == null) {
            return;
        }

        eventType = eventType & ~type;
        if (eventType == 0) {
            sRegisteredPkgMap.remove(pkg);

            Set<String> pkgList = new HashSet<String>(Arrays.asList(info.packageNames));
            pkgList.remove(pkg);
            info.packageNames = pkgList.toArray(new String[0]);
        } else {
            sRegisteredPkgMap.put(pkg, eventType);
        }
    }

    /**
     * The for-each reads the array once, so revokePackage replacing info.packageNames doesn't
     * disturb the loop. All packages are stripped of type, and the result is applied once at the
     * end.
     */
    public synchronized void unregisterPackage(int type) {
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        if (info != null && info.packageNames != null && info.packageNames.length > 0) {
            for (String pkg : info.packageNames) {
                revokePackage(pkg, type, info);
            }
            m_Service.setServiceInfo(info);
        }
    }

    /**
     * Unlike the bulk overload, this always calls setServiceInfo, even when revokePackage returned
     * early.
     */
    public synchronized void unregisterPackage(String pkg, int type) {
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        revokePackage(pkg, type, info);
        m_Service.setServiceInfo(info);
    }

    /**
     * Applies all revocations with a single setServiceInfo call instead of one per package.
     */
    public synchronized void unregisterPackage(Collection<String> pkgs, int type) {
        if (pkgs == null || pkgs.isEmpty()) {
            return;
        }
        AccessibilityServiceInfo info = m_Service.getServiceInfo();
        for (String pkg : pkgs) {
            revokePackage(pkg, type, info);
        }

        m_Service.setServiceInfo(info);
    }
}
