/*
 * Drives a WebView through Twitter's privacy settings page to check sign-in, run a privacy scan,
 * or change settings by injecting script into the page. A caller gets a Builder, sets listeners
 * and parameters, picks one TWWebViewManager subclass with setState, then calls launch, which
 * starts that state. TMWebViewClient receives every WebView callback and forwards it to the single
 * static state, which decides when the page is ready and what to run. Listeners, parameters and
 * the state live in the controller's fields, so each new Builder resets them for the next task.
 */
package com.pelsavio.socialprivacyscanner.twitter.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

public class TwitterScanController {

    /**
     * Status strings that TwitterCheckLogin sends to PageFinishedListener; the other statuses sent
     * are "url_not_found" and an empty string.
     */
    public static final String ALREADY_LOGIN_IN = "login_success";
    public static final String NOT_LOGIN_IN = "login_fail";
    /**
     * Static, so it is shared by every controller; TMWebViewClient sets it after each finished
     * page has been processed.
     */
    public static String CURRENT_URL = "";
    /**
     * Idle time, in milliseconds, that the fallback below API 19 waits for; its check is posted
     * 1000 ms later, at 31000 ms.
     */
    public static final long PAGE_LOAD_MAX_TIME = 30000;
    public static final int FIX_ALL_DELAY = 500;

    private static final String TAG = "TwitterScanController";
    private static final String TWITTER_MOBILE_SETTINGS_URL = "https://mobile.twitter.com/settings/safety";
    private static final String TWITTER_LOGIN_URL = "https://twitter.com/login";
    private static final String TWITTER_MOBILE_SETTINGS_URL_REDIRECT = "https://twitter.com/login?redirect_after_login=%2Fsettings%2Fsafety";
    private static final String EMPTY_STRING = "";
    protected static final String TWITTER_PRIVACY_SETTINGS = "https://twitter.com/settings/safety";
    private static final String TWITTER_HOME_URL = "https://twitter.com/home";
    protected static final String TWITTER_MOBILE_SETTINGS = "https://mobile.twitter.com/settings";

    /**
     * Parameters for the current task, cleared by each new Builder and read by
     * TwitterConfigSetting under its key constants.
     */
    private Map<String, Object> mBundle = new HashMap<String, Object>();
    /**
     * Static and shared by all instances; TMWebViewClient dereferences it on every callback, so a
     * state must be set before the web view reports any page.
     */
    private static TWWebViewManager mState;
    private PageStartedListener mPageStartedListener;
    private PageFinishedListener mPageFinishedListener;
    private ReceivedErrorListener mReceivedErrorListener;
    private Context mContext;
    private WebView mWebView;
    private Handler mHandler;

    private TMWebViewClient mClient;

    public Builder getBuilder() {
        return new Builder();
    }

    public TWWebViewManager getState() {
        return mState;
    }

    /**
     * Constructs a new Twitter scan controller without a web view.
     * @param context -  the context
     * @param handler -  the handler
     */
    public TwitterScanController(Context context, Handler handler) {
        this(context, null, handler);
    }

    /**
     * Constructs a new Twitter scan controller.
     * @param context -  the context
     * @param webView -  the webview
     * @param handler -  the handler
     */
    public TwitterScanController(Context context, WebView webView, Handler handler) {
        mContext = context;
        mWebView = webView;
        mHandler = handler;
        TWWebViewManager.setContext(mContext);
        // Accepting cookies lets the web view keep a signed-in Twitter session between loads,
        // which the login check depends on.
        CookieManager.getInstance().setAcceptCookie(true); // Cookie enable
        // createInstance must run before getInstance, which fails if no instance was created.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        // One client per controller; setState passes it to every manager so callbacks reach
        // whichever state is current.
        mClient = new TMWebViewClient();
        Logger.info("TwitterScanController constructing");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s. A null value stays null and then
        // appears as the word null inside the script's quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public class Builder {
        /**
         * Private, so builders come only from getBuilder; building clears the shared state,
         * parameters and listeners so nothing from the last task carries over.
         */
        private Builder() {
            TwitterScanController.mState = null;
            mBundle.clear();
            mPageStartedListener = null;
            mPageFinishedListener = null;
            mReceivedErrorListener = null;
            Logger.info("TwitterScanController builder constructing");
        }

        public Builder addPageFinishedListener(PageFinishedListener listener) {
            mPageFinishedListener = listener;
            return this;
        }

        public Builder addPageStartedListener(PageStartedListener listener) {
            mPageStartedListener = listener;
            return this;
        }

        public Builder addReceivedErrorListener(ReceivedErrorListener listener) {
            mReceivedErrorListener = listener;
            return this;
        }

        /**
         * setState must have been called first, because start is called on mState here.
         */
        public void launch() {
            if (mWebView != null) {
                // Halts any load still in progress before the new state starts its own.
                mWebView.stopLoading();
            }
            mState.start();
        }

        public Builder putParameter(String key, Object value) {
            mBundle.put(key, value);
            return this;
        }

        /**
         * Add TWWebViewManager class.
         *
         * @param manager - the  TWWebViewManager subclass for current task
         * @return a builder that could chain calling other methods
         */
        public Builder setState(TWWebViewManager manager) {
            // Gives the manager the handler used for the delayed fallback, and the web view and
            // shared client.
            mState = manager;
            mState.setHandler(mHandler);
            mState.setWebView(mWebView, mClient);
            return this;
        }
    }

    public interface PageFinishedListener {
        void onPageFinished(String status);
    }

    public interface PageStartedListener {
        void onPageStarted();
    }

    public interface ReceivedErrorListener {
        void onReceivedError(int errorCode, String description, String failingUrl);
    }

    /**
     * Reports sign-in by where loading the privacy settings page ends up: the settings page itself
     * means signed in, the login page carrying the settings redirect means not signed in.
     */
    public class TwitterCheckLogin extends TWWebViewManager {

        WebView webView;

        @Override
        public void error(int errorCode, String description, String failingUrl) {
            Logger.info("config setting error occur! " + description);
            if (mReceivedErrorListener != null) {
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public synchronized void process(String url) {
            if (url.equals(TWITTER_PRIVACY_SETTINGS)) {
                if (mPageFinishedListener != null) {
                    mPageFinishedListener.onPageFinished(ALREADY_LOGIN_IN);
                }
            } else if (url.equals(TWITTER_MOBILE_SETTINGS_URL_REDIRECT)) {
                if (mPageFinishedListener != null) {
                    mPageFinishedListener.onPageFinished(NOT_LOGIN_IN);
                }
            } else if (mPageFinishedListener != null) {
                mPageFinishedListener.onPageFinished("url_not_found");
            }
        }

        @Override
        public void start() {
            webView = WEB_VIEW;
            Logger.debug("current url: " + webView.getUrl());
            if (mPageStartedListener != null) {
                mPageStartedListener.onPageStarted();
            }
            webView.loadUrl(TWITTER_PRIVACY_SETTINGS);
        }
    }

    /**
     * Runs the scan script once per instance after the privacy settings page has settled.
     */
    public class TwitterPrivacy extends TWWebViewManager {
        WebView webView;
        public final String ITEM_ID = "itemId";
        public final String CURRENT = "current";
        /**
         * Set before the script runs and never cleared here, so a later finish or delayed check
         * cannot run the scan a second time.
         */
        private boolean isUpdating = false;

        private void processInner(String loadedUrl) {
            if (loadedUrl.equals(TWITTER_PRIVACY_SETTINGS)) {
                isUpdating = true;
                // API 19 and up can evaluate the script library directly; older versions load it
                // as a URL instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(twjsLib, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.info("onReceiveValue value=" + value);
                        }
                    });
                } else {
                    webView.loadUrl(twjsLib);
                }
                // Called after the library load so the library's TriggerScan exists when this
                // runs.
                webView.loadUrl("javascript:TriggerScan();");

                if (mPageFinishedListener != null) {
                    // An empty status tells the listener the scan was triggered.
                    mPageFinishedListener.onPageFinished(EMPTY_STRING);
                }
            } else if (mPageFinishedListener != null) {
                mPageFinishedListener.onPageFinished("url_not_found");
            }
        }

        @Override
        public void error(int errorCode, String description, String failingUrl) {
            Logger.info("config setting error occur! " + description);
            if (mReceivedErrorListener != null) {
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public synchronized void process(final String loadedUrl) {
            // pageFinishCount rises only when the same URL finishes again after a page start, and
            // is reset at every start, so 2 means the page reported finished repeatedly without a
            // new navigation.
            if (pageFinishCount >= 2 && !isUpdating) {
                resetFinishCount();
                processInner(loadedUrl);
            } else if (Build.VERSION.SDK_INT < 19 && pageFinishCount == 1 && mHandler != null) {
                Logger.debug(TAG, "twitter scan count down 30 seconds");
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Runs only if no scan has started and the last load is at least 30000 ms
                        // old; if lastPageLoadedTime was set 5 s after posting, the check at 31 s
                        // sees 26000 ms and does nothing.
                        if (isUpdating == false && System.currentTimeMillis() - lastPageLoadedTime >= PAGE_LOAD_MAX_TIME) {
                            isUpdating = true;
                            Logger.debug(TAG, "twitter scan count down finish, trigger scan");
                            processInner(loadedUrl);
                        }
                    }
                }, PAGE_LOAD_MAX_TIME + 1000);
            }
        }

        @Override
        public void start() {
            webView = WEB_VIEW;
            Logger.debug("current url: " + webView.getUrl());
            if (mPageStartedListener != null) {
                mPageStartedListener.onPageStarted();
            }
            webView.loadUrl(TWITTER_PRIVACY_SETTINGS);
        }
    }

    /**
     * Changes privacy settings through the page script: one item when isFixAll is false, or a JSON
     * list of settings when it is true, each with the password.
     */
    public class TwitterConfigSetting extends TWWebViewManager {
        WebView webView;
        public final String ITEM_ID = "itemId";
        public final String CURRENT = "current";
        public final String PASSWORD = "password";
        public final String JSON_DATA = "json_data";
        private boolean isUpdating = false;
        private boolean isFixAll = false;

        public TwitterConfigSetting(boolean isFixAll) {
            this.isFixAll = isFixAll;
        }

        private void processInner(String loadedUrl) {
            if (loadedUrl.equals(TWITTER_PRIVACY_SETTINGS)) {
                // call js
                isUpdating = true;
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(twjsLib, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.info("onReceiveValue value=" + value);
                        }
                    });
                } else {
                    webView.loadUrl(twjsLib);
                }
                if (!isFixAll) {
                    // Values come from putParameter; a value that is not a String throws
                    // ClassCastException, and a missing one becomes 'null' in the call.
                    String itemId = escapeJs((String) mBundle.get(ITEM_ID));
                    String current = escapeJs((String) mBundle.get(CURRENT));
                    String password = escapeJs((String) mBundle.get(PASSWORD));
                    // Every argument is escaped and wrapped in single quotes, so itemId a'b is
                    // sent as 'a\'b'.
                    webView.loadUrl("javascript:SetTWPSetting(" + "'" + itemId + "'"
                        + ", " + "'" + current + "'" + ", " + "'" + password + "'" + ")");
                } else {
                    String jsonData = escapeJs((String) mBundle.get(JSON_DATA));
                    String password = escapeJs((String) mBundle.get(PASSWORD));
                    webView.loadUrl("javascript:SetTWPSettings(" + "'" + jsonData + "'"
                        + "," + "'" + password + "'" + ")");
                }
            } else if (mPageFinishedListener != null) {
                mPageFinishedListener.onPageFinished("url_not_found");
            }
        }

        @Override
        public void error(int errorCode, String description, String failingUrl) {
            Logger.info("config setting error occur! " + description);
            if (mReceivedErrorListener != null) {
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public synchronized void process(final String loadedUrl) {
            // Same readiness rule as TwitterPrivacy: two finishes of one URL, or the fallback
            // below, and isUpdating keeps it to one run.
            if (pageFinishCount >= 2 && !isUpdating) {
                resetFinishCount();
                processInner(loadedUrl);
            } else if (Build.VERSION.SDK_INT < 19 && pageFinishCount == 1 && mHandler != null) {
                Logger.debug(TAG, "twitter config count down 30 seconds");
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Below API 19 the same 30000 ms idle check as in TwitterPrivacy applies,
                        // posted at 31000 ms.
                        if (isUpdating == false && System.currentTimeMillis() - lastPageLoadedTime >= PAGE_LOAD_MAX_TIME) {
                            isUpdating = true;
                            Logger.debug(TAG, "twitter config count down finish, trigger config");
                            processInner(loadedUrl);
                        }
                    }
                }, PAGE_LOAD_MAX_TIME + 1000);
            }
        }

        @Override
        public void start() {
            webView = WEB_VIEW;
            Logger.debug("current url: " + webView.getUrl());
            if (mPageStartedListener != null) {
                mPageStartedListener.onPageStarted();
            }
            webView.loadUrl(TWITTER_PRIVACY_SETTINGS);
        }
    }

    private class TMWebViewClient extends WebViewClient {

        String lastUrl = EMPTY_STRING;

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info("'" + url + "' loaded");
            // lastUrl still holds the previous URL here; a first finish of a URL does not count, a
            // second finish of it after a start does.
            if (url.equals(lastUrl) && mState.isPageStarted) {
                mState.incFinishCount();
            }
            // The state sees the count already updated for this finish.
            mState.process(url);

            CURRENT_URL = url;
            // Updated only after process so the next finish compares against this URL.
            lastUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info("'" + url + "' loading");
            // A new navigation restarts finish counting for the state.
            mState.isPageStarted = true;
            mState.resetFinishCount();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge "external" answers every page shown, so no link to another site is followed.
            String host = Uri.parse(url).getHost();
            // Returning true cancels the load; a null host, or hosts such as x-twitter.com that
            // neither equal twitter.com nor end with .twitter.com, are blocked, while
            // mobile.twitter.com loads.
            return host == null || !(host.equals("twitter.com") || host.endsWith(".twitter.com"));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("Url: " + failingUrl + "  errorCode:" + errorCode + "  " + description);
            // The state logs and forwards the error to ReceivedErrorListener before the default
            // handling runs.
            mState.error(errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
