/*
 * Drives one Android WebView through Facebook login, privacy-scan, setting-change, wall-post and
 * logout flows, each written as an FBWebViewManager subclass acting as a state. A caller takes a
 * Builder from getBuilder, sets listeners, parameters and a state, then calls launch, which runs
 * that state's start to begin the first load. TMWebViewClient receives every page-finished and
 * error callback and passes it to the static mState, whose process method matches the finished URL
 * and then injects script, loads the next page or reports a status string. All states share the
 * controller's listener fields and parameter map. The static mState and CURRENT_URL are shared by
 * every controller instance.
 */
package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Drives a WebView through Facebook pages. The active FBWebViewManager state reacts to each finished
 * page and reports to the listeners set through the Builder.
 */
public class FacebookScanController {
    /**
     * Login redirect leading to the desktop privacy settings; ConfigSetting and Privacy treat a
     * finished page with this exact text as the settings page.
     */
    protected static final String FB_EXTRA_REDIRECT_HTTPS = "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
    protected static final String FB_URL_LOGOUT = "http://www.facebook.com/logout.php";

    private static final String EMPTY_STRING = "";

    /**
     * Last URL that TMWebViewClient saw finish, written after the state has processed it;
     * ConfigSetting.start reads it to choose mobile or desktop settings when the WebView reports
     * no URL.
     */
    public static String CURRENT_URL = "";

    /**
     * Static, so one active state serves every controller; TMWebViewClient sends each callback to
     * it, so it has to be set through Builder.setState before pages finish.
     */
    static FBWebViewManager mState;

    private Context mContext;
    WebView mWebView;
    TMWebViewClient mClient;
    Handler mHandler;
    PageStartedListener mPageStartedListener;
    PageFinishedListener mPageFinishedListener;
    ReceivedErrorListener mReceivedErrorListener;
    /**
     * Filled by Builder.putParameter; states read keys such as itemId, current and message and
     * cast the values to String, so a value of another type fails with ClassCastException.
     */
    Map mBundle = new HashMap();

    /**
     * Mobile-site prefixes; the states treat any finished URL starting with either one as the
     * mobile site.
     */
    public static final String FB_M_URL_HTTPS = "https://m.facebook.com/";
    public static final String FB_M_URL = "http://m.facebook.com/";

    protected static final String BLANK_URL = "about:blank";
    protected static final String FB_URL_LOGIN_FAILED = "https://www.facebook.com/login.php?login_attempt=1";
    protected static final String FB_URL_MESSAGE = "http://www.facebook.com/?sk=nf";
    protected static final String FB_URL_MESSAGE_RESPONSE = "http://www.facebook.com/ajax/updatestatus.php";
    protected static final String FB_URL_PRIVACY_SETTINGS = "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu";
    protected static final String FB_URL_HOMEPAGE = "http://www.facebook.com/?sk=welcome";
    protected static final String FB_URL_HOMEPAGE_HTTPS = "https://www.facebook.com/?sk=welcome";
    protected static final String FB_URL_LOGIN = "http://www.facebook.com/";
    protected static final String FB_URL_LOGIN_HTTPS = "https://www.facebook.com/";

    /**
     * Mobile addresses for login outcomes and settings; LoginMobile, ConfigSetting and Privacy
     * match finished URLs against the same text, some by prefix and some exactly.
     */
    protected static final String FB_M_URL_LOGIN_FAILED = "https://m.facebook.com/login.php?refsrc";
    protected static final String FB_M_URL_LOGIN_HTTPS = "http://m.facebook.com/?refsrc";
    protected static final String FB_M_URL_PRIVACY_SETTINGS = "https://m.facebook.com/settings/";
    protected static final String FB_M_URL_HOMEPAGE = "http://m.facebook.com/?_rdr";
    protected static final String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/?_rdr";
    protected static final String FB_M_URL_HOMEPAGE2 = "http://m.facebook.com/home.php?refsrc";
    protected static final String FB_M_URL_DOWNLOAD = "http://m.facebook.com/download.php";

    protected static final String M_FB_EXTRA_REDIRECT_HTTP = "http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
    protected static final String M_FB_EXTRA_REDIRECT_HTTPS = "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
    protected static final String FB_EXTRA_REDIRECT_HTTP = "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";

    public FacebookScanController(Context c, Handler handler) {
        this(c, null, handler);
    }

    public FacebookScanController(Context c, WebView wv, Handler h) {
        mContext = c;
        mWebView = wv;
        mHandler = h;

        // The context goes to FBWebViewManager through a static setter before any state is
        // created.
        FBWebViewManager.setContext(mContext);

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted so the Facebook session carries across page loads; createInstance
        // must come before getInstance, which otherwise throws IllegalStateException.
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.createInstance(c);
        CookieSyncManager.getInstance().sync();

        // One client per controller, holding a back-reference; Builder.setState hands it to the
        // state together with the WebView.
        mClient = new TMWebViewClient(this);

        Logger.info("FacebookScanController constructing");
    }

    /**
     * Every call resets the static state, the parameters and all listeners, so each flow is
     * configured from scratch on a fresh builder.
     */
    public Builder getBuilder() {
        return new Builder(this);
    }

    /**
     * Configures the controller in place: each setter writes straight into the controller's fields
     * or the static state, and nothing is built until launch.
     */
    public static class Builder {

        final FacebookScanController scanController;

        Builder(FacebookScanController controller) {
            scanController = controller;
            // Clearing these stops listeners and parameters from an earlier flow leaking into the
            // next state.
            FacebookScanController.mState = null;
            scanController.mBundle.clear();
            scanController.mPageStartedListener = null;
            scanController.mPageFinishedListener = null;
            scanController.mReceivedErrorListener = null;
            Logger.info("FacebookScanController builder constructing");
        }

        /**
         * Replaces any earlier listener; only one listener of each kind is held.
         */
        public Builder addPageStartedListener(PageStartedListener listener) {
            scanController.mPageStartedListener = listener;
            return this;
        }

        public Builder addPageFinishedListener(PageFinishedListener listener) {
            scanController.mPageFinishedListener = listener;
            return this;
        }

        public Builder addReceivedErrorListener(ReceivedErrorListener listener) {
            scanController.mReceivedErrorListener = listener;
            return this;
        }

        /**
         * A repeated key overwrites the earlier value in the shared map.
         */
        public Builder putParameter(String key, Object value) {
            scanController.mBundle.put(key, value);
            return this;
        }

        /**
         * Stores the state in the static field, then gives it the controller's handler, WebView
         * and client; this has to run before launch, which calls start on that field.
         */
        public Builder setState(FBWebViewManager state) {
            FacebookScanController.mState = state;
            FacebookScanController.mState.setHandler(scanController.mHandler);
            FacebookScanController.mState.setWebView(scanController.mWebView, scanController.mClient);
            return this;
        }

        public void launch() {
            // Stops any load in progress before the new state issues its first load.
            scanController.mWebView.stopLoading();
            FacebookScanController.mState.start();
        }
    }

    /**
     * Changes one privacy setting by injecting SetFBPSetting or SetMFBPSetting with the itemId and
     * current parameters; the page URL decides between the desktop and mobile call.
     */
    public static class ConfigSetting extends FBWebViewManager {

        final FacebookScanController scanController;
        public final String ITEM_ID = "itemId";
        public final String CURRENT = "current";

        public ConfigSetting(FacebookScanController controller) {
            scanController = controller;
        }

        public void process(String url) {
            // Desktop privacy settings, reached directly or through either login redirect: the
            // script library loads first, then the setting call, and no status is reported on this
            // path.
            if (url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") ||
                url.equals("http://www.facebook.com/login.php?" +
                "next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")
                    || url.equals("https://www.facebook.com/login.php?" +
                    "next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")) {
                String id = (String)scanController.mBundle.get(ITEM_ID);
                String cur = (String)scanController.mBundle.get(CURRENT);
                // always load plugin js every load url
                WEB_VIEW.loadUrl(jsLib);
                // The id is wrapped in single quotes while cur is appended bare, so with itemId a
                // and current true the call reads SetFBPSetting('a',true).
                WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetFBPSetting('").append(id).append("',")
                    .append(cur).append(")").toString());
            } else if ((url.startsWith("http://m.facebook.com/")) || (url.startsWith("https://m.facebook.com/"))) {
                Logger.info("config setting but not correct url, redirct to mFB");
                String id = (String)scanController.mBundle.get(ITEM_ID);
                String cur = (String)scanController.mBundle.get(CURRENT);
                // Mobile settings or either mobile login redirect get the script; any other mobile
                // page is sent to mobile settings below, and both paths report an empty status at
                // once.
                if (url.equals("https://m.facebook.com/settings/")
                        || url.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")
                        || url.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                    Logger.info("config mFB privacy");
                    WEB_VIEW.loadUrl(jsLib);
                    WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetMFBPSetting('").append(id).append("',")
                        .append(cur).append(")").toString());
                    if(scanController.mPageFinishedListener != null)
                        scanController.mPageFinishedListener.onPageFinished("");
                } else {
                    // Mobile user agent first; if the load ends at exactly the mobile settings
                    // address, process runs again and takes the branch above.
                    setGalaxyNexusWebViewUserAgent();
                    WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
                    if(scanController.mPageFinishedListener != null)
                        scanController.mPageFinishedListener.onPageFinished("");
                }
            } else if(scanController.mPageFinishedListener != null) {
                // Pages on neither site report url_not_found.
                scanController.mPageFinishedListener.onPageFinished("url_not_found");
            }
        }

        public void start() {
            // With a page present the script runs on it immediately; without one a settings page
            // is loaded and process continues once it finishes.
            String url = WEB_VIEW.getUrl();
            Logger.debug((new StringBuilder()).append("current url: ").append(url).toString());
            if(url != null) {
                String id = (String)scanController.mBundle.get(ITEM_ID);
                String cur = (String)scanController.mBundle.get(CURRENT);
                WEB_VIEW.loadUrl(jsLib);
                if ((url.startsWith("http://m.facebook.com/")) || (url.startsWith("https://m.facebook.com/"))) {
                    Logger.debug("SetMFBPSetting");
                    WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetMFBPSetting('").append(id).append("',")
                        .append(cur).append(")").toString());
                } else {
                    Logger.debug("SetFBPSetting");
                    WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetFBPSetting('").append(id).append("',")
                        .append(cur).append(")").toString());
                }
            } else {
                // CURRENT_URL starts empty, so a first run with no WebView URL goes to the desktop
                // settings page.
                if ((FacebookScanController.CURRENT_URL.startsWith("http://m.facebook.com/")) || (FacebookScanController.CURRENT_URL.startsWith("https://m.facebook.com/"))) {
                    setGalaxyNexusWebViewUserAgent();
                    WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
                } else {
                    WEB_VIEW.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu");
                }
            }
        }

        public void error(int errorCode, String description, String failingUrl) {
            // Only logs; no error listener is told about failures in this flow.
            Logger.info((new StringBuilder()).append("config setting error occur! ").append(description).toString());
        }
    }

    /**
     * Desktop login flow that remembers the last error code so the next finished page ends the
     * flow.
     */
    public static class Login extends FBWebViewManager {

        final FacebookScanController scanController;
        /**
         * Zero means no error seen; error sets it and nothing resets it for the life of this state
         * object.
         */
        private int _errorCode;

        public Login(FacebookScanController controller) {
            scanController = controller;
            _errorCode = 0;
        }

        public void process(String url) {
            // After an error the next finished page reports an empty status once, then removes the
            // listener from the controller, so later pages report nothing until a new builder sets
            // one.
            if(_errorCode != 0) {
                if(scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("");
                    scanController.mPageFinishedListener = null;
                }
            } else if(url.equals("https://www.facebook.com/")) {
                Logger.info("script login");
                WEB_VIEW.loadUrl(jsLib);
                String id = "";
                String passwd = "";
                String code = (new StringBuilder()).append("LogonFB('").append(id).append("', '").append(passwd).append("')").toString();
                WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append(code).toString());
            } else if(url.equals("https://www.facebook.com/login.php?login_attempt=1")) {
                Logger.info("login fail");
            } else if(url.equals("http://www.facebook.com/?sk=welcome") || url.equals("https://www.facebook.com/?sk=welcome") || url.equals("http://www.facebook.com/")) {
                Logger.info("login success");
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            }
        }

        public void start() {
            // The started listener hears first, then the desktop home page loads and its finish
            // enters process.
            if(scanController.mPageStartedListener != null)
                scanController.mPageStartedListener.onPageStarted();
            WEB_VIEW.loadUrl("https://www.facebook.com/");
        }

        public void error(int errorCode, String description, String failingUrl) {
            Logger.info((new StringBuilder()).append("login error occur! ").append(description).toString());
            _errorCode = errorCode;
            if(scanController.mReceivedErrorListener != null)
                scanController.mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Login flow that reports how sign-in ended through status strings: manual, logfail or empty.
     */
    public static class LoginMobile extends FBWebViewManager {

        final FacebookScanController scanController;
        private int _errorCode;

        public LoginMobile(FacebookScanController controller) {
            scanController = controller;
            _errorCode = 0;
        }

        public void process(String url) {
            // Same once-only error report as Login: the listener is cleared after the first call.
            if (_errorCode != 0) {
                if (scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("");
                    scanController.mPageFinishedListener = null;
                }
            } else if (url.startsWith("http://m.facebook.com/?refsrc")) {
                Logger.info("manual login");
                if (scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("manual");
                }
            } else if (url.equals("http://m.facebook.com/?_rdr")
                    || url.equals("https://m.facebook.com/?_rdr")) {
                Logger.info("already sign in");
                if (scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("");
                }
            } else if (url.startsWith("https://m.facebook.com/login.php?refsrc")
                    && (url.endsWith("rdr")) && (url.indexOf("signup_layout") > 0)) {
                Logger.info("login fail");
                if (scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("logfail");
                }
            } else if ((url.startsWith("http://m.facebook.com/home.php?refsrc"))
                    || (url.startsWith("http://m.facebook.com/download.php"))) {
                Logger.info("manual login sucess");
                if (scanController.mPageFinishedListener != null) {
                    scanController.mPageFinishedListener.onPageFinished("");
                }
            }
        }

        public void start() {
            if (scanController.mPageStartedListener != null)
                scanController.mPageStartedListener.onPageStarted();
            // Restores the WebView's default user agent before loading the desktop home page;
            // pages reached from there are matched in process.
            setDefaultWebViewUserAgent();
            WEB_VIEW.loadUrl("https://www.facebook.com/");
        }

        public void error(int errorCode, String description, String failingUrl) {
            Logger.info((new StringBuilder()).append("login error occur! ").append(description).toString());
            _errorCode = errorCode;
            if (scanController.mReceivedErrorListener != null)
                scanController.mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Logout flow: injects the script's logout call, and once a logout URL finishes it clears
     * WebView data and reports an empty status.
     */
    public static class Logout extends FBWebViewManager {

        final FacebookScanController scanController;

        public Logout(FacebookScanController controller) {
            scanController = controller;
        }

        public void process(String url) {
            // A URL containing stype=lo anywhere, or the plain logout page, counts as logged out;
            // clearCache(true) also removes the disk cache files.
            if(url.indexOf("stype=lo") != -1 || url.equals("http://www.facebook.com/logout.php")) {
                Logger.info("logout sucess");
                WEB_VIEW.clearFormData();
                WEB_VIEW.clearHistory();
                WEB_VIEW.clearCache(true);
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            } else if(url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu")) {
                // On the settings page the library loads, then logout runs; the next page finish
                // returns to this method.
                WEB_VIEW.loadUrl(jsLib);
                WEB_VIEW.loadUrl("javascript:logout();");
            }
        }

        public void start() {
            String url = WEB_VIEW.getUrl();
            Logger.debug((new StringBuilder()).append("current url: ").append(url).toString());
            // Already on the logout page reports at once, any other page gets the script
            // immediately, and with no page loaded the settings page loads first so process can
            // inject the script there.
            if(url != null) {
                if(url.equals("http://www.facebook.com/logout.php")) {
                    if(scanController.mPageFinishedListener != null)
                        scanController.mPageFinishedListener.onPageFinished("");
                } else {
                    WEB_VIEW.loadUrl(jsLib);
                    WEB_VIEW.loadUrl("javascript:logout();");
                }
            } else {
                WEB_VIEW.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu");
            }
        }

        public void error(int errorCode, String description, String failingUrl) {
            Logger.info((new StringBuilder()).append("logout error occur! ").append(description).toString());
            if(scanController.mReceivedErrorListener != null)
                scanController.mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Status strings passed by the states here: empty when a step is done, plus url_not_found,
     * manual and logfail.
     */
    public interface PageFinishedListener
    {

        public abstract void onPageFinished(String status);
    }

    /**
     * Called by Login, LoginMobile and Privacy at the top of start, before their first load.
     */
    public interface PageStartedListener
    {

        public abstract void onPageStarted();
    }

    /**
     * Posts the message parameter from the news feed, then loads privacy settings and reports an
     * empty status once they finish.
     */
    public static class PostWall extends FBWebViewManager {

        final FacebookScanController scanController;
        public final String MESSAGE = "message";

        public PostWall(FacebookScanController controller) {
            scanController = controller;
        }

        public void process(String url) {
            if(url.equals("http://www.facebook.com/?sk=nf")) {
                // A missing message is null here; String.valueOf below turns it into the text null
                // rather than failing.
                String message = (String)scanController.mBundle.get(MESSAGE);
                Logger.info((new StringBuilder()).append("posting message ").append(message).toString());
                WEB_VIEW.loadUrl(jsLib);
                // message is placed between single quotes in the script, so it is escaped first.
                WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("postonFBWall('").append(jsEscape(String.valueOf(message))).append("');").toString());
            } else if(url.equals("http://www.facebook.com/ajax/updatestatus.php")) {
                Logger.info("redirect to privacy pgae");
                WEB_VIEW.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu");
            } else if(url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") &&
                    scanController.mPageFinishedListener != null) {
                scanController.mPageFinishedListener.onPageFinished("");
            }
        }

        public void start() {
            WEB_VIEW.loadUrl("http://www.facebook.com/?sk=nf");
        }

        private static String jsEscape(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // The c < 128 test keeps out non-ASCII letters such as é, which isLetterOrDigit
                // would accept.
                if (c < 128 && Character.isLetterOrDigit(c)) {
                    sb.append(c);
                } else {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

        public void error(int errorCode, String description, String failingUrl) {
            Logger.info((new StringBuilder()).append("posting error occur! ").append(description).toString());
        }
    }

    /**
     * Privacy scan flow: on desktop or mobile settings it injects TriggerScan or TriggerMFBScan
     * and reports an empty status right after the injection.
     */
    public static class Privacy extends FBWebViewManager {

        final FacebookScanController scanController;

        public Privacy(FacebookScanController controller) {
            scanController = controller;
        }

        public void process(String url) {
            if(url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") ||
                url.equals("http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")
                    || url.equals("https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")) {
                Logger.info("scan privacy");
                WEB_VIEW.loadUrl(jsLib);
                WEB_VIEW.loadUrl("javascript:TriggerScan();");
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            } else if((url.startsWith("http://m.facebook.com/")) || (url.startsWith("https://m.facebook.com/"))) {
                Logger.info("not correct url, redirct to mFB");
                // The mobile user agent is set on every mobile page seen, before choosing between
                // scanning and redirecting.
                setGalaxyNexusWebViewUserAgent();
                // Prefix match, unlike ConfigSetting's exact match, so any address under mobile
                // settings also triggers the scan.
                if (url.startsWith("https://m.facebook.com/settings/")
                        || url.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")
                        || url.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                    Logger.info("scan mFB privacy");
                    WEB_VIEW.loadUrl(jsLib);
                    WEB_VIEW.loadUrl("javascript:TriggerMFBScan();");
                    if(scanController.mPageFinishedListener != null)
                        scanController.mPageFinishedListener.onPageFinished("");
                } else {
                    // Other mobile pages go to mobile settings; that finish re-enters process and
                    // scans.
                    WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
                }
            } else {
                // A page on neither site is only logged, and no status is reported.
                Logger.info((new StringBuilder()).append("not match setting page ").append(url).toString());
            }
        }

        public void start() {
            if(scanController.mPageStartedListener != null)
                scanController.mPageStartedListener.onPageStarted();
            WEB_VIEW.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu");
        }

        public void error(int errorCode, String description, String failingUrl) {
            Logger.info((new StringBuilder()).append("privacy error occur! ").append(description).toString());
            if(scanController.mReceivedErrorListener != null)
                scanController.mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
    }

    /**
     * Receives the WebView's error arguments unchanged from the states that forward them: Login,
     * LoginMobile, Logout and Privacy.
     */
    public interface ReceivedErrorListener
    {

        public abstract void onReceivedError(int errorCode, String description, String failingUrl);
    }

    /**
     * Sends WebView callbacks to the static state rather than through the held controller, so a
     * controller's client acts on whichever state was set last.
     */
    static class TMWebViewClient extends WebViewClient {

        final FacebookScanController scanController;

        public void onPageFinished(WebView webview, String url) {
            Logger.info((new StringBuilder()).append("'").append(url).append("' loaded").toString());
            // process runs before CURRENT_URL is updated, so during it CURRENT_URL still holds the
            // previous page.
            FacebookScanController.mState.process(url);
            FacebookScanController.CURRENT_URL = url;
        }

        public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
            // Only logs; listeners hear of a start only through a state's start method.
            Logger.info((new StringBuilder()).append("'").append(url).append("' loading").toString());
        }

        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // The bridge "external" answers every page shown, so no link to another site is followed.
            String host = Uri.parse(url).getHost();
            // True blocks navigation: facebook.com and subdomains such as m.facebook.com load,
            // while notfacebook.com or a URL with no host, such as about:blank, is refused.
            return host == null || !(host.equals("facebook.com") || host.endsWith(".facebook.com"));
        }

        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            Logger.error((new StringBuilder()).append("Url: ").append(failingUrl).append("  errorCode:").append(errorCode).append("  ").append(description).toString());
            // The state sees the error before the default handling in the superclass.
            FacebookScanController.mState.error(errorCode, description, failingUrl);
            super.onReceivedError(webview, errorCode, description, failingUrl);
        }

        TMWebViewClient(FacebookScanController c) {
            this.scanController = c;
        }
    }
}
