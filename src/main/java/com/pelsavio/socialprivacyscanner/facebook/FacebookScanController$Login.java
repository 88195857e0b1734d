package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Desktop login: loads the Facebook root and runs LogonFB when it finishes.
 */
public class FacebookScanController$Login extends FBWebViewManager {

    final FacebookScanController scanController;
    /**
     * Non-zero once error() has run and never reset, so every later finish takes the first branch
     * of process.
     */
    private int _errorCode;

    public FacebookScanController$Login(FacebookScanController controller) {
        scanController = controller;
        _errorCode = 0;
    }

    public void process(String url) {
        if(_errorCode != 0) {
            // The listener is cleared after this one call, so later finishes report nothing until
            // a new builder sets one.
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
