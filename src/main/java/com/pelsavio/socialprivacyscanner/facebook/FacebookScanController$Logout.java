package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Logs out by running logout() in the page. A URL containing "stype=lo", or the logout page
 * itself, counts as done.
 */
public class FacebookScanController$Logout extends FBWebViewManager {

    final FacebookScanController scanController;

    public FacebookScanController$Logout(FacebookScanController controller) {
        scanController = controller;
    }

    public void process(String url) {
        if(url.indexOf("stype=lo") != -1 || url.equals("http://www.facebook.com/logout.php")) {
            Logger.info("logout sucess");
            // Form data, history and the cache, including disk files, are cleared. Cookies are not
            // touched here.
            WEB_VIEW.clearFormData();
            WEB_VIEW.clearHistory();
            WEB_VIEW.clearCache(true);
            if(scanController.mPageFinishedListener != null)
                scanController.mPageFinishedListener.onPageFinished("");
        } else if(url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu")) {
            WEB_VIEW.loadUrl(jsLib);
            WEB_VIEW.loadUrl("javascript:logout();");
        }
    }

    public void start() {
        String url = WEB_VIEW.getUrl();
        Logger.debug((new StringBuilder()).append("current url: ").append(url).toString());
        if(url != null) {
            // Already on the logout page, so it reports done without loading anything.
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
