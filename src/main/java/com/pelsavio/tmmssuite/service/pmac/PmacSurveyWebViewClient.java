/*
 * Watches the survey page inside a WebView, hiding the progress waiter as the page loads and
 * listening for completion from page script. After each page finishes, it rewires the page's
 * window.print to call back into print through the JavaScript interface, and it invokes the page's
 * doneSurvey function if one exists. When print receives one of the known completion messages, the
 * stored survey is reset and the hosting activity is finished five seconds later.
 */
package com.pelsavio.tmmssuite.service.pmac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.ProgressWaiter;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.lang.ref.WeakReference;

public class PmacSurveyWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "PmacSurveyWebViewClient";

    public static final String JS_CALLBACK = "doneSurvey_callback";
    private static final String WEB_PRINT_FUNC = "print";

    private static final String WEB_DONE_FUNC = "doneSurvey";
    /**
     * Messages that count as completion, compared without case.
     */
    private static final String[] WEB_DONE_MSG = { "doneWhyNotBuy", "doneWhyYouBuy", "doneInAppSurvey" };

    /**
     * Weak, so the client does not keep the activity alive. It is null when no parent was given,
     * and completion then only resets the survey.
     */
    private WeakReference<Activity> mActivity = null;
    private int mPageCount = 0;
    private ProgressWaiter mWebViewUtil;

    public PmacSurveyWebViewClient(Activity parent, ProgressWaiter webViewUtil) {
        if (parent != null) {
            mActivity = new WeakReference<Activity>(parent);
        }
        mWebViewUtil = webViewUtil;
    }

    // On a known completion message, resets the survey and finishes the hosting activity after the delay.
    private void checkSurveyDone(String msg, final int delay) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                for (String doneMsg : WEB_DONE_MSG) {
                    if (doneMsg.equalsIgnoreCase(msg)) {
                        Logger.info(LOG_TAG, "Survey is done");
                        // The survey is reset for every completion message, even when no activity
                        // is attached.
                        PmacSurvey.reset(PmacSurvey.getContext());
                        if (mActivity != null) {
                            final Activity act = mActivity.get();
                            if (act != null) {
                                // Posting on the decor view runs finish on the UI thread after the
                                // delay, since JavaScript interface calls arrive on another
                                // thread.
                                act.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            act.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, delay);
                            }
                            // Dropping the reference means later completion messages only reset
                            // the survey and never schedule a second finish.
                            mActivity.clear();
                            mActivity = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger.verbose(LOG_TAG, "onLoadResource, " + view.getProgress() + ", url: " + url);
        // The waiter is dismissed as soon as progress reaches 70, without waiting for
        // onPageFinished.
        if (mWebViewUtil != null && view.getProgress() >= 70) {
            mWebViewUtil.dismissAll();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug(LOG_TAG, "onPageFinished, " + view.getProgress() + ", url: " + url);
        if (mWebViewUtil != null) {
            mWebViewUtil.dismissAll();
        }
        // Route the page's window.print to the Java callback, then call the page's doneSurvey if it exists.
        view.loadUrl(String.format("javascript: (function(){window.%s=function(e){%s.%s(e)}})()",
                WEB_PRINT_FUNC, JS_CALLBACK, WEB_PRINT_FUNC));
        view.loadUrl(String.format("javascript: (function(){if(typeof(%s)=='function'){%s()}})()", WEB_DONE_FUNC,
                WEB_DONE_FUNC));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Counts each page start reported by the WebView; getPageCount exposes the total.
        mPageCount++;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.warn(LOG_TAG, "onPageFinished, failingUrl: " + failingUrl);
        if (mWebViewUtil != null) {
            mWebViewUtil.dismissAll();
        }
    }

    @JavascriptInterface
    public void print(String msg) {
        Logger.info(LOG_TAG, "web print: " + msg);
        // A completion message closes the activity 5000 ms after it arrives.
        this.checkSurveyDone(msg, 5000);
    }
}
