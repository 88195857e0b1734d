package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Applies one privacy setting. Reads "itemId" and "current" from the bundle and passes them to
 * SetFBPSetting on the desktop site or SetMFBPSetting on the mobile site.
 */
public class FacebookScanController$ConfigSetting extends FBWebViewManager {

    final FacebookScanController scanController;
    public final String ITEM_ID = "itemId";
    public final String CURRENT = "current";

    public FacebookScanController$ConfigSetting(FacebookScanController controller) {
        scanController = controller;
    }

    public void process(String url) {
        if (url.equals("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu") ||
            url.equals("http://www.facebook.com/login.php?" +
            "next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")
                || url.equals("https://www.facebook.com/login.php?" +
                "next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu")) {
            // With itemId "x" and current 1 the call is javascript:SetFBPSetting('x',1). current
            // goes in unquoted, and a missing key appears as null.
            String id = (String)scanController.mBundle.get(ITEM_ID);
            String cur = (String)scanController.mBundle.get(CURRENT);
            // always load plugin js every load url
            WEB_VIEW.loadUrl(jsLib);
            WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetFBPSetting('").append(id).append("',")
                .append(cur).append(")").toString());
        } else if ((url.startsWith("http://m.facebook.com/")) || (url.startsWith("https://m.facebook.com/"))) {
            Logger.info("config setting but not correct url, redirct to mFB");
            String id = (String)scanController.mBundle.get(ITEM_ID);
            String cur = (String)scanController.mBundle.get(CURRENT);
            // The mobile settings URL must match exactly, while the login redirects match by
            // prefix. Any other mobile page is sent to the settings page.
            if (url.equals("https://m.facebook.com/settings/")
                    || url.startsWith("http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")
                    || url.startsWith("https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr")) {
                Logger.info("config mFB privacy");
                WEB_VIEW.loadUrl(jsLib);
                WEB_VIEW.loadUrl((new StringBuilder()).append("javascript:").append("SetMFBPSetting('").append(id).append("',")
                    .append(cur).append(")").toString());
                // The listener hears "" right after the script call, without waiting for any
                // result from it.
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            } else {
                // The listener is told "" before the settings page has loaded. That load finishes
                // into process again and reports a second time.
                setGalaxyNexusWebViewUserAgent();
                WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
                if(scanController.mPageFinishedListener != null)
                    scanController.mPageFinishedListener.onPageFinished("");
            }
        } else if(scanController.mPageFinishedListener != null) {
            // Any page outside both sites is reported as "url_not_found".
            scanController.mPageFinishedListener.onPageFinished("url_not_found");
        }
    }

    /**
     * Runs the script against the page already shown. With no page yet, it navigates and lets
     * process apply the setting when the page finishes.
     */
    public void start() {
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
            // getUrl() returned null, so the last finished URL recorded by the client picks which
            // settings page to open.
            if ((FacebookScanController.CURRENT_URL.startsWith("http://m.facebook.com/")) || (FacebookScanController.CURRENT_URL.startsWith("https://m.facebook.com/"))) {
                setGalaxyNexusWebViewUserAgent();
                WEB_VIEW.loadUrl("https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu");
            } else {
                WEB_VIEW.loadUrl("https://m.facebook.com/settings/");
            }
        }
    }

    /**
     * Errors are only logged, and the error listener is not called from this state.
     */
    public void error(int errorCode, String description, String failingUrl) {
        Logger.info((new StringBuilder()).append("config setting error occur! ").append(description).toString());
    }
}
