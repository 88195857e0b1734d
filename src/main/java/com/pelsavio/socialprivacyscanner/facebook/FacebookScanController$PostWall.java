package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Locale;

/**
 * Posts the "message" parameter from the news feed, then opens privacy settings and reports ""
 * once that page finishes.
 */
public class FacebookScanController$PostWall extends FBWebViewManager {

    final FacebookScanController scanController;
    public final String MESSAGE = "message";

    public FacebookScanController$PostWall(FacebookScanController controller) {
        scanController = controller;
    }

    public void process(String url) {
        if(url.equals("http://www.facebook.com/?sk=nf")) {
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
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Only logged, and the error listener is not called.
     */
    public void error(int errorCode, String description, String failingUrl) {
        Logger.info((new StringBuilder()).append("posting error occur! ").append(description).toString());
    }
}
