package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Login through the mobile site. Reports "manual", "logfail" or "" to the page-finished listener,
 * depending on the URL reached.
 */
public class FacebookScanController$LoginMobile extends FBWebViewManager {

    final FacebookScanController scanController;
    private int _errorCode;

    public FacebookScanController$LoginMobile(FacebookScanController controller) {
        scanController = controller;
        _errorCode = 0;
    }

    public void process(String url) {
        // After any error, reports "" once and drops the listener. The error code is never reset.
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
        // Restores the default user agent, which the Privacy and ConfigSetting states replace,
        // before loading the desktop root.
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
