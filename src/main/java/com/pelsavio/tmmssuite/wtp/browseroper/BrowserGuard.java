/*
 * Task that sets up browser history monitoring and runs stored actions on request. A static block
 * loads the tmms-jni native library and only prints any loading error. prepare initialises
 * BrowserHistoryChecker when WTPService reports support, and on API 23 or later it stops there.
 * Otherwise it registers content observers on a browser history URI and on the
 * com.chrome.beta.browser bookmarks URI. setUp maps ACTION_TYPE_KEY to one of the stored action
 * keys and runs that action with the given parameters.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Browser;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.app.task.StateTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;
import com.pelsavio.tmmssuite.wtp.browseroper.b.ChromeHistoryObserver;
import com.pelsavio.tmmssuite.wtp.browseroper.b.KindleBrowserHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.b.SamsungBrowserHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.a.BookmarkObserver;

public class BrowserGuard extends StateTask {
    public final static Object LOCK = new Object();

    /**
     * The next five keys name the actions that setUp looks up in the task's data, one for each
     * action type.
     */
    public static final Key<Action> HISTORY_BLOCKED_ACTION_KEY = new Key<>("KeyWtpHistoryBlockedAction");
    public static final Key<Action> HISTORY_CHECK_ACTION_KEY = new Key<>("KeyWtpHistoryCheckAction");
    public static final Key<Action> ACCESSIBILITY_DESTROYED_ACTION_KEY = new Key<>("KeyWtpAccessibilityDestroyedAction");
    public static final Key<Action> SHOW_TOAST_ACTION_KEY = new Key<>("KeyShowToastAction");
    public static final Key<Action> SHOW_POPUP_ACTION_KEY = new Key<>("KeyShowOrHidePopUpAction");

    public static final Key<Boolean> BOOKMARK_ON_CHANGE_KEY = new Key<>("KeyWtpBookMarkOnChange", false);
    public static final Key<Integer> ACTION_TYPE_KEY = new Key<>("KeyActionType", 0x0);

    /**
     * Set by prepare to the history URI chosen by getHistoryUri.
     */
    public static Uri browserHistoryUri = null;


    private ContentResolver contentResolver = null;
    private BookmarkObserver historyObserver = null;
    private ChromeHistoryObserver secondaryBookmarkObserver = null;
    private ChromeHistoryObserver bookmarkObserver = null;
    private ChromeHistoryObserver tertiaryObserver = null;

    public BrowserGuard() {
        Logger.debug("new BrowserMonitor");
    }

    static {
        try {
            System.loadLibrary("tmms-jni");
        } catch (java.lang.UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked in order: a Xiaomi manufacturer, then an installed Samsung browser, then the
     * platform's Browser.BOOKMARKS_URI.
     */
    public static Uri getHistoryUri() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return Uri.parse("content://com.android.browser.history/history");
        } else if (SamsungBrowserHelper.isSamsungBrowserInstalled(context)) {
            return Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
        } else {
            return Browser.BOOKMARKS_URI;
        }
    }

    public boolean isHistoryUrl(String url) {
        return runCheck(url);
    }

    @Override
    public void reset() {
        super.reset();

        Logger.debug("initialize");
        // Names the task and resets the shared bookmark-change flag to false.
        data.set(nameKey, "BrowserMonitor");
        ActionRunner.putValue(BOOKMARK_ON_CHANGE_KEY, false);
    }

    @Override
    protected void setUp(DataMap params) {
        int actionType = params.get(ACTION_TYPE_KEY);
        Action action = null;
        // Types 1, 2, 20, 30 and 40 select an action; any other value leaves the action null, so
        // nothing runs.
        switch (actionType) {
            case 1: {
                action = data.get(HISTORY_BLOCKED_ACTION_KEY);
                break;
            }
            case 2: {
                action = data.get(HISTORY_CHECK_ACTION_KEY);
                break;
            }
            case 20: {
                action = data.get(ACCESSIBILITY_DESTROYED_ACTION_KEY);
                break;
            }
            case 30: {
                action = data.get(SHOW_TOAST_ACTION_KEY);
                break;
            }
            case 40: {
                action = data.get(SHOW_POPUP_ACTION_KEY);
                break;
            }
        }

        if (action != null) {
            // Parameters are attached only for the duration of perform and cleared afterwards.
            action.setData(params);
            action.perform();
            action.clearData();
        }
    }

    @Override
    protected boolean prepare() {
        if (WTPService.isSupported()) {
            BrowserHistoryChecker.init(ActionRunner.getValue(AppKeys.appContextKey), getRuntimeAction());
            // From API 23 on, no content observers are registered.
            if (Build.VERSION.SDK_INT >= 23) {
                return true;
            }
        }

        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        contentResolver = context.getContentResolver();
        Uri kindleUri = KindleBrowserHelper.getKindleUri(context);
        historyObserver = new BookmarkObserver(context, new Handler(), getRuntimeAction());

        browserHistoryUri = getHistoryUri();
        // A Kindle URI, when one exists, replaces the history URI; true also reports changes under
        // descendant URIs.
        contentResolver.registerContentObserver((kindleUri == null) ?
                browserHistoryUri : kindleUri, true, historyObserver);

        bookmarkObserver = new ChromeHistoryObserver(context, new Handler(), getRuntimeAction(), true);
        contentResolver.registerContentObserver(
                Uri.parse("content://com.chrome.beta.browser/bookmarks"), true, bookmarkObserver);

        return true;
    }
}
