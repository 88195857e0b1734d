/*
 * Lazily creates one shared WebView per network, Facebook and Twitter, and returns the same
 * instance on later calls. Each view is built on the application context with password saving
 * turned off, and creation happens inside a per-network synchronized block. The two public flags
 * are plain static state that callers read and write directly.
 */
package com.pelsavio.socialprivacyscanner.base;

import android.content.Context;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class WebViewControl {
    private static WebView facebookWebView;
    private static WebView twitterWebView;

    /**
     * Indicate whether the scanner is within login phase.
     */
    public static boolean isLoggedin = false;

    /**
     * Indicate whether posting is ongoing.
     */

    public static boolean isPosting = false;

    private WebViewControl() {
    }

    static String lock_fb = "lock_fb";

	public static WebView getFbWebView(Context context) {
		try {
			synchronized (lock_fb) {
				if (facebookWebView == null) {
					// The application context is passed so the shared view does not keep a
					// reference to the caller's context.
					facebookWebView = new WebView(context
							.getApplicationContext());
					facebookWebView.getSettings().setSavePassword(false);
					Logger.debug("new a web view facebookWebView ...");
				} else {
					Logger.debug("have a facebookWebView ...");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If construction throws, the exception is printed and the previous value is returned,
		// which is null on the first call.
		return facebookWebView;
	}

    static String lock_tw = "lock_tw";
	public static WebView getTwWebView(Context context) {
		try {
			synchronized (lock_tw) {
				if (twitterWebView == null) {
					twitterWebView = new WebView(context.getApplicationContext());
					twitterWebView.getSettings().setSavePassword(false);
					Logger.debug("new a web view twitterWebView ...");
				} else {
					Logger.debug("have a twitterWebView ...");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return twitterWebView;
	}
}
