/*
 * Keeps one WebView for the whole process, created lazily under a lock from the first Context
 * passed. MainActivity's scan controller reuses it across restarts, and setWebView replaces it
 * directly.
 */
package com.pelsavio.socialprivacyscanner;

import android.content.Context;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class WebViewControl {
	public static boolean isLoggedin = false;
	public static boolean isPosting = false;
	private static WebView instance;
	static String lock = "lock";

    public static WebView getWebViewService(Context ctx) {
		try{
			synchronized(lock) {
				if (instance == null)
				{
					instance = new WebView(ctx);
					Logger.debug("new a webviwe instance ...");
				} else {
					Logger.debug("hava a instance ...");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		return instance;
	}
    public static void setWebView(WebView wv) {
    	instance = wv;
    }
}
