/*
 * Hosts the Facebook mobile sign-in page in a WebView and, once the page flow shows the user is
 * signed in and a login account name is stored, hands over to the privacy result screen.
 * onCreateView finds the WebView and registers a local cancel receiver. onResume, while
 * mShouldLoad is still true and the network is up, registers the connectivity receiver, sets up
 * the WebView with a script bridge and loads the login page. The WebViewClient then steers
 * navigation: signed-in URLs and the site root lead to the email or phone settings pages, where
 * injected lookup functions are called, and back to the root until an account is stored. Shared
 * flags gate these steps, and onDestroyView undoes the registrations.
 */
package com.pelsavio.socialprivacyscanner.facebook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.NoNetworkActivity;
import com.pelsavio.socialprivacyscanner.PrivacyResultFragment;
import com.pelsavio.socialprivacyscanner.base.BaseFragment;
import com.pelsavio.socialprivacyscanner.base.FragmentCacheHelper;
import com.pelsavio.socialprivacyscanner.base.WebViewControl;
import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.io.IOException;

public class FacebookWebViewFragment extends BaseFragment {
    /**
     * Stage of the flow: INIT until settings first runs, PRIVACY after that. The network recovery
     * receiver reads it to choose between restarting login and re-running settings without the
     * result screen; SCAN is handled the same as PRIVACY there.
     */
    enum ScanState {
        INIT,
        PRIVACY,
        SCAN
    }
    //login
    private static final String FB_URL_LOG_IN_HTTPS = "https://m.facebook.com/";
    /**
     * Loaded first by loginFB. When it finishes, onPageFinished clears mShouldLoad so onResume
     * does not set up and reload the page again. CheckURL excludes it and the http ?_rdr form from
     * its signed-in test.
     */
    private static final String FB_M_URL_LOGGED_IN_HTTPS = "https://m.facebook.com/login.php";
    private static final String FB_M_URL_LOGGED_IN_HTTP = "http://m.facebook.com/?_rdr";
    private static final String FB_M_URL_LOGIN_HTTPS = "https://m.facebook.com/?refsrc";
    private static final String FB_M_URL_LOGIN_HTTP = "http://m.facebook.com/?refsrc";
    /**
     * When a page under this prefix finishes, the client goes on to the email settings page to
     * look up the account.
     */
    private static final String FB_M_URL_SAVE_DEVICE = "https://m.facebook.com/login/save-device/";
    private static final String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/home.php";
    /**
     * Email settings page: on finish the injected GetAccount() is called and the browser returns
     * to the site root, which checks the stored account again.
     */
    private static final String FB_M_URL_ACCOUNT = "https://m.facebook.com/settings/email/";
    private static final String FB_M_URL_DOWNLOAD= "http://m.facebook.com/download.php";
    private static final String FB_URL_HOMEPAGE_WELCOME = "http://www.facebook.com/?sk=welcome";
    private static final String FB_URL_HOMEPAGE_WELCOME_HTTPS = "https://www.facebook.com/?sk=welcome";
    private static final String FB_URL_HOMEPAGE_DEFAULT= "http://www.facebook.com/";
    private static final String FB_M_URL_HOMEPAGE2= "http://m.facebook.com/home.php?refsrc";
    private static final String FB_M_URL_HOMEPAGE3= "http://m.facebook.com/home.php";
    private static final String FB_M_URL_HR = "http://h.facebook.com/hr/";
    //phone account
    private static final String FB_M_URL_PHONE_ACCOUNT = "https://m.facebook.com/settings/sms/";

    private static final String TAG = "FacebookWebViewFragment";

    /**
     * Captured in onCreateView; most steps that need a Context check it for null first.
     */
    private Activity mActivity;
    /**
     * True from onCreateView until onDestroyView; activityExist uses it so error dialogs are not
     * shown after the view is gone.
     */
    private boolean isRunning = false;
    /**
     * WebView obtained from WebViewControl in onResume; in this class it is only stopped and
     * cleared when back is pressed over the progress dialog, while pages load in browser.
     */
    public WebView mWebView = null;
    /**
     * WebView from the layout that every page load, script injection and client callback here
     * uses.
     */
    public WebView browser = null;
    ScanState mScanState = ScanState.INIT;
    /**
     * Stays true until the login page or site root finishes or settings runs; onResume sets up and
     * loads the WebView only while it is true, so coming back to the fragment later does not
     * restart login.
     */
    private boolean mShouldLoad = true;
    /**
     * Allows only one of the two error dialogs at a time; reset when its OK button is pressed or
     * when showing it throws.
     */
    private boolean errorDialogVisible = false;
    /**
     * Set when back is pressed over the progress dialog; settings then returns early, so a late
     * page event cannot open the result screen.
     */
    private boolean mCancel = false;
    /**
     * Set by onReceivedError and not cleared anywhere in this class, so after any load error
     * settings stops advancing the flow.
     */
    private boolean bNetworkErrorOccurred = false;
    Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;
    private LocalBroadcastManager mLbm;

    public static final String ACTION_CANCEL_SCAN = "action_cancel_scan";
    public static final String CONNECTIVITY_ACTION = "com.pelsavio.network.action.connectivity";

    AsyncTask<Void, Void, Void> mAUTask;

    /**
     * True only between onCreateView and onDestroyView while the host activity is present and not
     * finishing.
     */
    private boolean activityExist() {
        return isRunning && mActivity != null && !mActivity.isFinishing();
    }

    /**
     * This method is to get current network connection status.
     *
     * @return true:connected, false:disconnected.
     */
    private boolean checkNetworkStatus() {
        // Without an activity ConnectivityManager cannot be reached, so the network is reported as
        // down.
        if (mActivity == null) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
        return (nwInfo != null && nwInfo.isConnected());
    }

    /**
     * Resets the stored login state; an empty logingAcc makes BackToFPSA and
     * BackToFPSAPhoneAccount look the account up again on the next sign-in.
     */
    private void clearLoginInfo() {
        SharedPreferenceControl.putBoolean("loggedIn", false);
        SharedPreferenceControl.putString("logingAcc", "");
    }

    private void destroySelf() {
        FragmentCacheHelper.getInstance().removeFragment(getFragmentManager(),
                FacebookWebViewFragment.this, 0, 1);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs from onCreateView: installs the update manager's files, listens for ACTION_CANCEL_SCAN
     * through LocalBroadcastManager, and opens NoNetworkActivity at once when offline. The
     * receiver is unregistered in onDestroyView.
     */
    private void initData() {
        initFBScanner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CANCEL_SCAN);

        if (mActivity != null) {
            mLbm = LocalBroadcastManager.getInstance(mActivity);
            mLbm.registerReceiver(mCancelScanReceiver, intentFilter);
        }
        if (!checkNetworkStatus() && mActivity != null) {
            Logger.debug("no network on MainActivity");

            startActivity(new Intent(mActivity, NoNetworkActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    private void initFBScanner() {
        Logger.debug("init update manager");
        try {
            // getContext is null when the fragment is not attached; installation is then skipped.
            if (getContext() != null) {
                UpdateManager.installFiles(getContext());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initView(View v) {
        browser = (WebView) v.findViewById(R.id.webview);
    }

    /**
     * Starts the flow at login.php and shows the WebView, which the signed-in exits hide once an
     * account is known. The recovery receiver also calls it to restart from INIT.
     */
    private void loginFB() {
        Logger.info("flow - go login");
        browser.loadUrl(FB_M_URL_LOGGED_IN_HTTPS);
        browser.setVisibility(View.VISIBLE);
    }

    public static FacebookWebViewFragment newInstance() {
        FacebookWebViewFragment f = new FacebookWebViewFragment();
        return f;
    }


    /**
     * Leaves the web flow: marks the state PRIVACY, adds PrivacyResultFragment when showResult is
     * true, and loads about:blank so no Facebook page stays active. showResult is true from the
     * signed-in exits and false from the recovery receiver. Clearing mShouldLoad keeps onResume
     * from loading login again.
     */
    private void settings(boolean showResult) {
        Logger.info("flow - setting page");
        // Cancellation, an earlier load error or a missing activity stop here, before the state or
        // fragments change.
        if (mCancel) {
            Logger.debug("already cancelled");
            return;
        } else if (bNetworkErrorOccurred || mActivity == null) {
            return;
        }

        mScanState = ScanState.PRIVACY;

        if (showResult) {
            FragmentCacheHelper.getInstance().addFragment(getFragmentManager(),
                    PrivacyResultFragment.newInstance(0, "", false),
                    0, 3);
        }
        browser.loadUrl("about:blank");
        mShouldLoad = false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupLoginWV() {

        // Fetched once and captured by the client's loadJsLib, which injects it on the root and
        // the settings pages.
        final String jsLib = FBWebViewManager.GetJsLib();
        WebSettings ws = browser.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(false);
        ws.setJavaScriptEnabled(true);
        ActivityUtil.configureWebView(browser);
        CookieManager.getInstance().setAcceptCookie(true);
        // createInstance must come before getInstance, which throws otherwise; sync then pushes
        // the cookie state out.
        CookieSyncManager.createInstance(mActivity);
        CookieSyncManager.getInstance().sync();

        // Bridge exposed to page script as fpsa_js; its methods are called on a WebView background
        // thread, not the UI thread. notifyLoginAccount is the only place in this class that
        // stores a non-empty logingAcc, the value the signed-in exits test.
        class JsObject {

            // logs long text in chunks of 1024 characters
            private void logChunked (String tag, String text) {
                // A null or empty tag or text logs nothing.
                if (tag == null || tag.length() == 0 ||
                        text == null || text.length() == 0) {
                    return;
                }

                if (text.length() <= 1024) {
                    Logger.error(tag, text);
                } else {
                    // Each pass logs the first 1024 characters and strips that piece out of the
                    // text, until at most 1024 remain for the final log line.
                    while (text.length() > 1024) {
                        String logcat = text.substring(0,1024);
                        text = text.replace(logcat,"");
                        Logger.error(tag, logcat);
                    }

                    Logger.error(tag, text);
                }
            }

            @JavascriptInterface
            public void printLog(String log) {
                String temp = log;
                String tag = "printLog: ";
                logChunked(tag, temp);
            }

            @JavascriptInterface
            public void notifyLoginAccount(String account) {
                Logger.info("notifyLoginAccount: " + account);
                // Empty values are ignored, so a failed lookup cannot overwrite a stored account.
                if (!TextUtils.isEmpty(account)) {
                    SharedPreferenceControl.putString("logingAcc", account);
                }
            }

            @JavascriptInterface
            public void notifyLoggedIn() {
                Logger.info("notifyLoggedIn");
            }

        }

        // On API 17 and later only methods annotated with JavascriptInterface are callable from
        // page script, so logChunked is not reachable from pages.
        browser.addJavascriptInterface(new JsObject(), "fpsa_js");
        browser.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus when tapped so its form fields can take keyboard input;
        // returning false leaves the touch to the WebView's own handling.
        browser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        browser.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("shouldOverrideUrlLoading - " + url);

                // Defers to the default, which lets the WebView load the URL itself; the override
                // only logs.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Logger.debug("onPageStarted - " + url);

                // No progress dialog once the browser has been hidden after sign-in, for example
                // while settings loads about:blank.
                if (browser.getVisibility() != View.GONE) {
                    showProgressDialog(mActivity.getString(R.string.wv_loading));
                }


                // The URL is tested as loading starts, so a signed-in navigation triggers the
                // account check before that page finishes.
                CheckURL(url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.debug("OnPageFinished - " + url);
                dismissProgressDialog();
                // Site root: inject the library, save the Facebook cookie, then go on to the phone
                // settings page or, if an account is already stored, to settings. mShouldLoad is
                // cleared afterwards so onResume does not restart the flow.
                if (url.equals(FB_URL_LOG_IN_HTTPS)) {
                    Logger.debug("check if already signed in");
                    loadJsLib();
                    AppPrefs.setFacebookCookie(CookieManager.getInstance().getCookie(FB_URL_LOG_IN_HTTPS));
                    BackToFPSAPhoneAccount();
                    mShouldLoad = false;
                } else if (url.contains(FB_M_URL_PHONE_ACCOUNT)) {
                    Logger.debug("phone account page loaded");
                    loadJsLib();
                    browser.loadUrl("javascript:GetPhoneAccount()");
                    browser.loadUrl(FB_URL_LOG_IN_HTTPS);

                } else if(url.contains(FB_M_URL_ACCOUNT)) {
                    // Same round trip as the phone page, using the email settings page and
                    // GetAccount().
                    Logger.debug("account page loaded");
                    loadJsLib();
                    browser.loadUrl("javascript:GetAccount()");
                    browser.loadUrl(FB_URL_LOG_IN_HTTPS);
                } else if (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) {
                    mShouldLoad = false;
                } else if (url.startsWith(FB_M_URL_SAVE_DEVICE)) {
                    browser.loadUrl(FB_M_URL_ACCOUNT);
                }
            }

            // KitKat and later run the library with evaluateJavascript and only log the result;
            // older versions pass it to loadUrl.
            private void loadJsLib() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    browser.evaluateJavascript(jsLib, new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String value) {

                                    Logger.info("onReceiveValue value=" + value);
                                }

                            }
                    );
                } else {
                    browser.loadUrl(jsLib);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                bNetworkErrorOccurred = true;

                if (!checkNetworkStatus()) {
                    showNetworkErrorDialog();
                } else {
                    showErrorDialog();
                }
            }

            private void CheckURL(String _URL)
            {
                Logger.debug("CheckURL= " + _URL);

                if (_URL.indexOf("add_friend.php") != -1)
                {
                    BackToFPSA();
                }
                else if (_URL.indexOf("home.php?refsrc")!= -1)
                {
                    BackToFPSA();
                }
                else if (_URL.indexOf("home.php?_dmr")!= -1)
                {
                    BackToFPSA();
                }
                else if (!_URL.equals(FB_M_URL_LOGGED_IN_HTTP) &&
                        !_URL.equals(FB_M_URL_LOGGED_IN_HTTPS) &&
                        (_URL.startsWith(FB_M_URL_HOMEPAGE2) ||
                        _URL.startsWith(FB_M_URL_DOWNLOAD) ||
                        _URL.startsWith(FB_M_URL_HOMEPAGE3) ||
                        _URL.equals(FB_URL_HOMEPAGE_DEFAULT) ||
                        _URL.equals(FB_URL_HOMEPAGE_WELCOME_HTTPS) ||
                        _URL.equals(FB_URL_HOMEPAGE_WELCOME) ||
                        _URL.startsWith(FB_M_URL_HOMEPAGE_HTTPS) ||
                        _URL.startsWith(FB_M_URL_HR))) {
                    Logger.info("manual login sucess");
                    BackToFPSA();
                }
            }
            // Signed-in exit: with no stored account, load the email settings page to get one;
            // otherwise open the result screen and hide the browser.
            private void BackToFPSA() {
                String loginingId;
                loginingId = SharedPreferenceControl.getString("logingAcc", null);
                if (TextUtils.isEmpty(loginingId)) {
                    browser.loadUrl(FB_M_URL_ACCOUNT);
                } else {
                    settings(true);
                    browser.setVisibility(View.GONE);
                }
            }

            // Same as BackToFPSA, but looks the account up on the phone settings page; used when
            // the site root finishes.
            private void BackToFPSAPhoneAccount() {
                String loginingId;
                loginingId = SharedPreferenceControl.getString("logingAcc", null);
                if (TextUtils.isEmpty(loginingId)) {
                    browser.loadUrl(FB_M_URL_PHONE_ACCOUNT);
                } else {
                    settings(true);
                    browser.setVisibility(View.GONE);
                }

            }
        });
    }

    //showing dialog for error
    private void showErrorDialog() {
        // Skipped when the view is gone or another error dialog is up. The dialog cannot be
        // cancelled, so OK is its only way out, and OK returns to login through backToLogin.
        if (!activityExist()) {
            return;
        }

        if (errorDialogVisible) {
            return;
        }
        errorDialogVisible = true;
        try {
            boolean isCancelable = false;
            int errorMsgId = R.string.errorMsgDialogMsg;
            new AlertDialog2.AlertDialogBuilder(mActivity)
                    .setCancelable(isCancelable)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.errorMsgDialogTitle))
                    .setMessage(getString(errorMsgId))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            errorDialogVisible = false;
                            FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(),
                                    0, 0);
                        }
                    }).show();
        } catch (Exception e) {
            // Clearing the flag lets a later error try again when showing this one fails.
            errorDialogVisible = false;
            Logger.debug(TAG, "show error dialog exception");
            e.printStackTrace();
        }
    }

    /**
     * Same guards and flow as showErrorDialog, with the no-network title and text; here
     * backToLogin runs before the dialog is dismissed.
     */
    private void showNetworkErrorDialog() {
        if (!activityExist()) {
            return;
        }

        if (errorDialogVisible) {
            return;
        }

        errorDialogVisible = true;
        try {
            boolean isCancelable = false;
            int errorTitleId = R.string.no_network_title;
            int errorMsgId = R.string.no_network_content;
            new AlertDialog2.AlertDialogBuilder(mActivity)
                    .setCancelable(isCancelable)
                    .setTitle(getString(errorTitleId))
                    .setMessage(getString(errorMsgId))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(),
                                    0, 0);
                            dialog.dismiss();
                            errorDialogVisible = false;
                        }
                    }).show();
        } catch (Exception e) {
            errorDialogVisible = false;
            Logger.debug(TAG, "show network dialog error");
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created once and reused, so the first call fixes its message and later
     * messages are ignored. It is not cancelable, so back is handled only by the onKeyDown
     * override.
     */
    private void showProgressDialog(String message) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mActivity) {
                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        // Back during loading abandons sign-in: stop and clear mWebView, reset
                        // cookies and stored login, set mCancel so settings ignores late page
                        // events, and return to login.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Logger.debug("mProgressDialog onKeyDown KEYCODE_BACK");
                            if (mWebView != null) {
                                mWebView.stopLoading();
                                mWebView.clearFormData();
                                mWebView.clearHistory();
                                mWebView.clearCache(true);
                            }

                            syncCookie();
                            dismiss();
                            clearLoginInfo();
                            mCancel = true;
                            FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(),
                                    0, 0);
                        }
                        return super.onKeyDown(keyCode, event);
                    };
                };
                mProgressDialog.setTitle("");
                mProgressDialog.setMessage(message);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Removes all WebView cookies and the saved Facebook cookie, then puts the saved Twitter
     * cookies back for twitter.com. For example, a stored value a=1;b=2 is split on ';' into a=1
     * and b=2, and each pair is rebuilt around its first '=' and set.
     */
    private void syncCookie() {
        if (mActivity != null && !mActivity.isFinishing()) {
            CookieManager.getInstance().removeAllCookie();
            AppPrefs.setFacebookCookie("");
            String sCookie = AppPrefs.getTwitterCookie();
            if (!sCookie.isEmpty()) {
                String[] sVal = sCookie.split(";");

                for (int i = 0; i < sVal.length; ++i) {
                    int idx = sVal[i].indexOf("=");
                    String sUnescapedCookie = sVal[i].substring(0, idx) + "=" + sVal[i].substring(idx + 1);
                    Logger.info("cookie", sVal[i].substring(0, idx));
                    CookieManager.getInstance().setCookie("twitter.com", sUnescapedCookie);
                }
            }

            // createInstance is called here as well, so sync works even when setupLoginWV never
            // ran.
            CookieSyncManager.createInstance(mActivity).sync();
        }
    }


    /**
     * Registered on the activity in onResume for the app's CONNECTIVITY_ACTION. In INIT it
     * restarts login; past INIT it re-runs settings without adding another result screen.
     */
    private BroadcastReceiver mNetworkRecoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (CONNECTIVITY_ACTION.equals(action)) {
                Logger.info("receive recovery action: " + mScanState);
                switch (mScanState) {
                    case INIT:
                        loginFB();
                        break;
                    case PRIVACY:
                    case SCAN:
                        settings(false);
                        break;
                    default:
                        break;
                }
            }

        }

    };

    /**
     * Local receiver registered in initData; ACTION_CANCEL_SCAN clears the stored login and
     * removes this fragment.
     */
    private BroadcastReceiver mCancelScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("receive broadcast " + action);

            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(ACTION_CANCEL_SCAN)) {
                clearLoginInfo();
                destroySelf();
            }
        }
    };

    /**
     * Back clears the Facebook cookies and returns to the login screen rather than stepping back
     * through WebView history.
     */
    @Override
    public boolean onBackPressed() {
        syncCookie();
        FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), 0, 0);

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // isRunning and mActivity must be set before initData, which needs the activity for the
        // receiver and the network check.
        isRunning = true;
        mActivity = getActivity();
        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        initView(v);
        initData();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.info("MainActivity onDestroy");
        isRunning = false;
        // Pending handler work and the task are dropped so nothing runs against the destroyed
        // view.
        mHandler.removeCallbacksAndMessages(null);

        if(mAUTask != null) {
            mAUTask.cancel(true);
        }

        Intent intent=new Intent(Intent.ACTION_MAIN).putExtra("message", "dismiss");

        if (mActivity != null) {
            mActivity.sendBroadcast(intent);

            // Both unregistrations share one try: the network receiver is registered only when
            // onResume found a connection, and the exception for a receiver that was never
            // registered is swallowed.
            try {
                mLbm.unregisterReceiver(mCancelScanReceiver);
                mActivity.unregisterReceiver(mNetworkRecoveryReceiver);
            } catch (Exception e) {

            }
        }

        try {
            // JavaScript is turned off so pages in this WebView no longer run script or reach the
            // fpsa_js bridge.
            if (browser != null)
                browser.getSettings().setJavaScriptEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only before the flow has advanced: offline opens NoNetworkActivity; online
        // registers the recovery receiver, sets up the WebView and loads login. Each resume while
        // mShouldLoad stays true repeats the registration and setup.
        if (mShouldLoad && mActivity != null) {
            if (!checkNetworkStatus()) {
                Logger.info("Resume - no network");


                startActivity(new Intent(mActivity, NoNetworkActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                mActivity.registerReceiver(mNetworkRecoveryReceiver,
                        new IntentFilter(CONNECTIVITY_ACTION));

                setupLoginWV();
                mWebView = WebViewControl.getFbWebView(mActivity);
                loginFB();
            }
        }
    }

}
