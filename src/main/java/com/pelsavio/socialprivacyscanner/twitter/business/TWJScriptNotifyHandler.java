package com.pelsavio.socialprivacyscanner.twitter.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 *This is a bridge between the twitter js lib and the app.
 *
 *
 * Two tasks are performed in this class.
 * 1. receive the return data from js
 * 2. pass it as messages to the callback handler
 */
public class TWJScriptNotifyHandler {

    /**
     * Message codes received by the callback handler in msg.what.
     */
    public static final int LOGGED_TASK = 4;
    public static final int SCAN_TASK = 3;
    public static final int UPDATE_SETTING_TASK = 2;

    /**
     * Static and shared by every instance, so the last handler set receives all messages from JS;
     * it must be set before JS calls in, or a null reference is thrown.
     */
    private static Handler sHandler;

    /**
     * set the handler to receive and process the data from js lib
     *
     * @param handler the handler
     */

    public static void setCallbackHandler(Handler handler) {
        sHandler = handler;
    }

    /**
     * Not annotated with JavascriptInterface, so the page cannot call it.
     */
    public void log(String msg) {
        Logger.info(msg);
    }

    /**
     * notify the handler with the result of updating the settings.
     */
    @JavascriptInterface
    public void notifyConfigResult(String result) {
        Logger.info("notifyConfigResult()- " + result);
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        // The receiver reads the result under key "updatesetting".
        bundle.putString("updatesetting", result);
        msg.setData(bundle);
        msg.what = UPDATE_SETTING_TASK;
        sHandler.sendMessage(msg);
    }

    /**
     * notify the handler when the log in is done.
     */
    @JavascriptInterface
    public void notifyLoggedIn() {
        Logger.info("notifyLoggedIn()");
        sHandler.sendEmptyMessage(LOGGED_TASK);
    }

    @JavascriptInterface
    public void notifyScanResult(String result) {
        Logger.info("notifyScanResult()- " + result);
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        // The receiver reads the result under key "scan".
        bundle.putString("scan", result);
        msg.setData(bundle);
        msg.what = SCAN_TASK;
        sHandler.sendMessage(msg);
    }

}
