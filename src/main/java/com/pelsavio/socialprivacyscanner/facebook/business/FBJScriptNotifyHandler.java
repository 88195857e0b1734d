/*
 * Forwards calls from JavaScript in a web view to one static Handler as Messages, so all instances
 * share the handler, the pending count and the result list. Setting-change results are collected
 * until the count given to setFixConcernsCount runs out and are then sent together as one
 * UPDATE_SETTING_TASK message. Scan results and login notices are forwarded at once, so
 * setCallbackHandler has to be called before the page reports anything.
 */
package com.pelsavio.socialprivacyscanner.facebook.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;

public class FBJScriptNotifyHandler {
    public static final int UPDATE_SETTING_TASK = 2;
    public static final int SCAN_TASK = 3;
    public static final int LOGGED_TASK = 4;

    private static Handler sHandler;
    /**
     * Number of setting-change results still expected; for example, after setFixConcernsCount(3)
     * the third notifyConfigResult sends all three at once.
     */
    private static int sFixConcernsCount = 0;
    private static ArrayList<Bundle> sConfigResults = new ArrayList<>();

    public static void setCallbackHandler(Handler handler) {
        sHandler = handler;
    }

    public static void setFixConcernsCount(int count) {
        sFixConcernsCount = count;
        // Starting a new count empties the list, so a new batch never carries results left over
        // from an earlier one.
        sConfigResults.clear();
    }

    public void log(String str) {
        Logger.info(str);
    }

    @JavascriptInterface
    public void notifyConfigResult(String config) {
        // With no handler set, a result is dropped without being counted or stored.
        if (sHandler != null) {
            Logger.info("notifyConfigResult()- " + config);

            sFixConcernsCount--;
            Bundle data = new Bundle();
            data.putString("updatesetting", config);
            sConfigResults.add(data);

            // all pending setting changes reported: deliver them together
            if (sFixConcernsCount == 0) {
                Bundle bundle = new Bundle();
                // A copy is sent so that clearing the shared list below does not empty the list
                // the handler receives.
                bundle.putParcelableArrayList("listBundle", new ArrayList<>(sConfigResults));
                sConfigResults.clear();

                Message msg = Message.obtain();
                msg.setData(bundle);
                msg.what = UPDATE_SETTING_TASK;
                sHandler.sendMessage(msg);
            }
        }
    }

    @JavascriptInterface
    public void notifyScanResult(String scan){
        Logger.info("notifyScanResult()- " + scan);
        Message msg = Message.obtain();
        Bundle data= new Bundle();
        // The handler reads the raw scan text under the key "scan".
        data.putString("scan", scan);
        msg.setData(data);
        msg.what = SCAN_TASK;
        sHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void notifyLoggedIn(){
        Logger.info("notifyLoggedIn()");

        sHandler.sendEmptyMessage(LOGGED_TASK);
    }
}
