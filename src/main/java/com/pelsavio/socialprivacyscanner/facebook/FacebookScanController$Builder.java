package com.pelsavio.socialprivacyscanner.facebook;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Configures the controller in place. Call setState before launch, because launch starts the
 * shared state.
 */
public class FacebookScanController$Builder {

    final FacebookScanController scanController;

    FacebookScanController$Builder(FacebookScanController controller) {
        scanController = controller;
        FacebookScanController.mState = null;
        scanController.mBundle.clear();
        scanController.mPageStartedListener = null;
        scanController.mPageFinishedListener = null;
        scanController.mReceivedErrorListener = null;
        Logger.info("FacebookScanController builder constructing");
    }

    /**
     * Each listener slot holds one listener, so a second add replaces the first instead of adding
     * to it.
     */
    public FacebookScanController$Builder addPageStartedListener(FacebookScanController$PageStartedListener listener) {
        scanController.mPageStartedListener = listener;
        return this;
    }

    public FacebookScanController$Builder addPageFinishedListener(FacebookScanController$PageFinishedListener listener) {
        scanController.mPageFinishedListener = listener;
        return this;
    }

    public FacebookScanController$Builder addReceivedErrorListener(FacebookScanController$ReceivedErrorListener listener) {
        scanController.mReceivedErrorListener = listener;
        return this;
    }

    public FacebookScanController$Builder putParameter(String key, Object value) {
        scanController.mBundle.put(key, value);
        return this;
    }

    /**
     * Binds the state to this controller's handler, WebView and client. Passing null throws here.
     */
    public FacebookScanController$Builder setState(FBWebViewManager state) {
        FacebookScanController.mState = state;
        FacebookScanController.mState.setHandler(scanController.mHandler);
        FacebookScanController.mState.setWebView(scanController.mWebView, scanController.mClient);
        return this;
    }

    /**
     * Stops the current load before the state issues its own first navigation.
     */
    public void launch() {
        scanController.mWebView.stopLoading();
        FacebookScanController.mState.start();
    }
}
