package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Triggers the privacy scan script on the desktop or mobile settings page and reports "" to the
 * page-finished listener.
 */
public class FacebookScanController$Privacy extends FBWebViewManager {

    final FacebookScanController scanController;

    public FacebookScanController$Privacy(FacebookScanController controller) {
        scanController = controller;
    }

    public void process(String url) {
        // The login redirects whose next target is the settings page count as the settings page
        // itself.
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
            // The user agent is switched before either mobile branch loads anything.
            setGalaxyNexusWebViewUserAgent();
            if (url.startsWith("https://m.facebook.com/settings/")
                    || url.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")
                    || url.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                Logger.info("scan mFB privacy");
                WEB_VIEW.loadUrl(jsLib);
                WEB_VIEW.loadUrl("javascript:TriggerMFBScan();");
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            } else {
                WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
            }
        } else {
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
