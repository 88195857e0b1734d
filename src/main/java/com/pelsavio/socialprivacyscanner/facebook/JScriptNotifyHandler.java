/*
 * Relays events from page JavaScript to an Android Handler. Each annotated method logs the event
 * and posts a message whose what code names it, with any string payload carried in a Bundle. The
 * Handler is static and shared by all instances, so setCallbackHandler must run before any notify
 * call.
 */
package com.pelsavio.socialprivacyscanner.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class JScriptNotifyHandler {
    public static final int UPDATE_SETTING_TASK = 2;
    public static final int SCAN_TASK = 3;    
    public static final int LOGGED_TASK = 4;    
    /**
     * Null until setCallbackHandler runs, and every notify method dereferences it without a check.
     */
    private static Handler sHandler;    
	public static void setCallbackHandler(Handler handler) {
		sHandler = handler;
	}
    public void log(String msg) {
    	Logger.debug(msg);
    }
    @JavascriptInterface
    public void notifyConfigResult(String str) {
    	Logger.debug("notifyConfigResult()- "+str);
    	
        // Message.obtain reuses a pooled Message where one is free instead of allocating a new
        // one.
        Message msg = Message.obtain();
        
        Bundle bData = new Bundle();
        bData.putString("updatesetting", str);
        msg.setData(bData);
        msg.what = UPDATE_SETTING_TASK;
        sHandler.sendMessage(msg);
    }
    @JavascriptInterface
    public void notifyLoggedIn() {
    	Logger.debug("notifyLoggedIn()");
    	// Logged-in carries no payload, so only the what code is sent.
    	sHandler.sendEmptyMessage(LOGGED_TASK);        
    }    
    @JavascriptInterface
    public void notifyScanResult(String str) {
    	Logger.debug("notifyScanResult()- "+str);    	
    	
        Message msg = Message.obtain();
        
        Bundle bData = new Bundle();
        bData.putString("scan", str);
        msg.setData(bData);
        msg.what = SCAN_TASK;
        sHandler.sendMessage(msg);     	
    }    
}
