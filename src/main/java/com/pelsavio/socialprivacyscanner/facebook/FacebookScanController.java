package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives a WebView through Facebook pages. The active FBWebViewManager state reacts to each finished
 * page and reports to the listeners set through the Builder.
 */
public class FacebookScanController {
    /**
     * The state classes compare URLs against their own literal copies of these strings, so editing
     * a constant here does not change what they match.
     */
    protected static final String FB_EXTRA_REDIRECT_HTTPS = "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
    protected static final String FB_URL_LOGOUT = "http://www.facebook.com/logout.php";

    private static final String EMPTY_STRING = "";

    /**
     * Last URL whose page finished, written by the client after the state has processed it. It is
     * static, so every controller shares it.
     */
    public static String CURRENT_URL = "";

    /**
     * Static, so there is one active state for all controllers. The client calls it on every page
     * finish and error, so it must be set before any load completes.
     */
    static FBWebViewManager mState;

    private Context mContext;
    WebView mWebView;
    FacebookScanController$TMWebViewClient mClient;
    Handler mHandler;
    FacebookScanController$PageStartedListener mPageStartedListener;
    FacebookScanController$PageFinishedListener mPageFinishedListener;
    FacebookScanController$ReceivedErrorListener mReceivedErrorListener;
    /**
     * Parameters for the active state, keyed by strings such as "itemId", "current" and "message".
     * Cleared whenever a builder is created.
     */
    Map mBundle = new HashMap();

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

    /**
     * Leaves the WebView null. launch() calls mWebView.stopLoading(), so mWebView must be set
     * before launching.
     */
    public FacebookScanController(Context c, Handler handler) {
        this(c, null, handler);
    }

    public FacebookScanController(Context c, WebView wv, Handler h) {
        mContext = c;
        mWebView = wv;
        mHandler = h;

        FBWebViewManager.setContext(mContext);

        // Cookies are accepted so the login session carries across the page loads of the different
        // states.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // createInstance must come before getInstance, which throws IllegalStateException
        // otherwise.
        CookieSyncManager.createInstance(c);
        CookieSyncManager.getInstance().sync();

        mClient = new FacebookScanController$TMWebViewClient(this);

        Logger.info("FacebookScanController constructing");
    }

    /**
     * Every call resets the shared state, listeners and parameters, including any another builder
     * set up.
     */
    public FacebookScanController$Builder getBuilder() {
        return new FacebookScanController$Builder(this);
    }
}
