/*
 * An activity that shows a URL passed in its intent in a WebView, with a wait indicator covering
 * the load. createIntent bundles the URL and an app user-agent prefix. onCreate creates loadTimer,
 * runs setupWebView, prefixes the agent and loads the page. Subclasses may assign webView before
 * super.onCreate to use their own layout, and they share loadTimer with their own clients. Survey
 * URLs get a PmacSurvey client and their own back-key handling.
 */
package com.pelsavio.tmmssuite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyWebViewClient;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LocaleMapper;

/**
 * This activity display a common web content.
 */
public class CommonWebView extends TrackedActivity {

    /**
     * Url to open.
     */
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_USER_AGENT = "EXTRA_USER_AGENT";
    /**
     * Created in onCreate and set to null in onDestroy; the WebView clients dismiss it when a page
     * finishes or fails.
     */
    protected ProgressWaiter loadTimer;
    protected WebView webView = null;
    private String url = null;
    private PmacSurveyWebViewClient surveyWebViewClient;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this from a context that is not an activity.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebView.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_USER_AGENT, buildUserAgent(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    protected static String buildUserAgent(Context context) {
        String sVersion = AppVersion.getVersion();
        int idx = sVersion.indexOf(".", sVersion.indexOf(".") + 1);
        if (idx < 0)
            idx = sVersion.length();
        sVersion = (AntiSpamEnv.isCessp() ? "TMMS-CESSP-" : "TMMS-") + sVersion.substring(0, idx) + ","
                + LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString());

        return sVersion;
    }

    /**
     * A WebView is created and shown only if a subclass has not already supplied one.
     */
    private void setupWebView() {
        if (webView == null) {
            webView = new WebView(this);
            webView.setBackgroundColor(Color.WHITE);
            setContentView(webView);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // do not let the WebView save passwords
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true clears disk-cached files as well as memory, so every opening reloads from
        // the network.
        webView.clearCache(true);

        if (PmacSurvey.isSurvey(url))
            surveyWebViewClient = PmacSurvey.setWebViewClient(webView, loadTimer);
        else {
            webView.setWebChromeClient(new WebChromeClient());
            // The default client only dismisses the wait indicator on finish or error.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    loadTimer.dismissAll();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    loadTimer.dismissAll();
                }
            });
        }

        ActivityUtil.configureWebView(webView);
    }

    /**
     * The given agent goes in front of the WebView's own string, separated by a space.
     */
    protected void appendUserAgent(String userAgent) {
        String webViewAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + " " + webViewAgent);
        Logger.info("CommonWebView", "webViewAgent: " + webView.getSettings().getUserAgentString());

    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.CommonWebView");
        super.onCreate(savedInstanceState);

        loadTimer = new ProgressWaiter(this);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        setupWebView();
        // With no URL nothing is loaded, leaving a subclass such as ChatSupportActivity to load
        // its own page.
        if (!TextUtils.isEmpty(url)) {
            String userAgent = intent.getStringExtra(EXTRA_USER_AGENT);
            if (!TextUtils.isEmpty(userAgent)) {
                appendUserAgent(userAgent);
            }

            loadTimer.startWait(300000);
            Logger.debug("CommonWebView", "Loading: " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadTimer.dismissAll();
        loadTimer = null;
    }

    /**
     * For survey URLs back is always consumed: it finishes when no survey exists or at most one
     * page has loaded. Otherwise it steps back through history, and finishes only when there is
     * none.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (PmacSurvey.isSurvey(url)) {
                if (PmacSurvey.hasSurvey() == false) {
                    finish();
                } else if (surveyWebViewClient != null) {
                    if (surveyWebViewClient.getPageCount() <= 1)
                        finish();
                }
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.CommonWebView");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.CommonWebView");
        super.onStart();
    }

}
