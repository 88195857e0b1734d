package com.pelsavio.socialprivacyscanner.facebook;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Routes WebView callbacks to the static active state, which must be set before the first page
 * finishes or fails.
 */
class FacebookScanController$TMWebViewClient extends WebViewClient {

    final FacebookScanController scanController;

    public void onPageFinished(WebView webview, String url) {
        Logger.info((new StringBuilder()).append("'").append(url).append("' loaded").toString());
        // process runs before CURRENT_URL is updated, so during process it still holds the
        // previous page's URL.
        FacebookScanController.mState.process(url);
        FacebookScanController.CURRENT_URL = url;
    }

    public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        Logger.info((new StringBuilder()).append("'").append(url).append("' loading").toString());
    }

    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        Logger.error((new StringBuilder()).append("Url: ").append(failingUrl).append("  errorCode:").append(errorCode).append("  ").append(description).toString());
        // The state hears the error before the default handling in super runs.
        FacebookScanController.mState.error(errorCode, description, failingUrl);
        super.onReceivedError(webview, errorCode, description, failingUrl);
    }

    FacebookScanController$TMWebViewClient(FacebookScanController c) {
        this.scanController = c;
    }
}
