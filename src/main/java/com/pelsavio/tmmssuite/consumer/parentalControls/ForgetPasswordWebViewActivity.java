/*
 * Shows the forgotten-password web page in a WebView, prefilled with the best email the app can
 * find. The email comes from NetworkJobManager and then from preferences. The page loads with
 * JavaScript on and a fixed user agent, and a progress layout covers it until loading reaches 100.
 * onDestroy detaches and destroys the WebView.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

public class ForgetPasswordWebViewActivity extends TrackedMenuActivity {
    private WebView webView = null;
    private FrameLayout mainLayout = null;
    private LinearLayout progressLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.ForgetPasswordWebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_webview);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_lock_forget_password_title));
        disableSelfProtectionTemp();

        mainLayout = (FrameLayout) findViewById(R.id.layout_main);
        progressLayout = (LinearLayout) findViewById(R.id.layout_ProgressBar);

        NetworkJobManager nm = NetworkJobManager.getInstance(this);
        // With no network manager nothing is loaded and webView stays null, so onDestroy skips
        // it.
        if(nm == null) {
            Logger.error("error: fail to get the instance of the network");
        } else {
            // Each fallback runs only while the value so far is empty or lacks an @: account, then
            // the prefilled email, then the stored preference, which is used even if it fails the
            // same test.
            String mbr_email = nm.getAccount();
            if(TextUtils.isEmpty(mbr_email) || !mbr_email.contains("@"))
                mbr_email = nm.prefillEmail();

            if(TextUtils.isEmpty(mbr_email) || !mbr_email.contains("@"))
                mbr_email = PreferenceHelper.getInstance(this).getMbrEmail();

            webView = (WebView) findViewById(R.id.webview_forget_password);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUserAgentString("TMMS-8.0,EN-US");
            // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
            // network only for what is not cached.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(ServiceUtil.getForgetPwdUrl(this, mbr_email));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only progress 100 reveals the page; any lower value, such as a new
                    // navigation starting, hides it behind the progress layout again.
                    if (newProgress == 100) {
                        progressLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is taken out of the layout and emptied before destroy, and all of this
        // happens before super.onDestroy.
        if (webView != null) {
            mainLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.ForgetPasswordWebViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.ForgetPasswordWebViewActivity");
        super.onStart();
    }
}
