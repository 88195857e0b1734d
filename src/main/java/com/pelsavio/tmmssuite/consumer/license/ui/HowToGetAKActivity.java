/*
 * Shows a bundled HTML help page about getting an activation code in a full-screen WebView.
 * onCreate builds the WebView, sets the action bar title and passes a base asset name to
 * loadHelpPage. loadHelpPage loads a locale-specific copy of that page from the app's assets when
 * one exists, and the default page otherwise. The back key steps back through the WebView's page
 * history before it closes the screen.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.util.AssetChecker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;

public class HowToGetAKActivity extends TrackedActivity {
    private static final String logTag = LogTags.makeTag(HowToGetAKActivity.class);
    private WebView webView = null;

    private void loadHelpPage(WebView wv, String fileName) {
        String defaultAssertFileName = "file:///android_asset/" + fileName + ".htm";
        if (wv != null) {
            String locale = getApplicationContext().getResources().getConfiguration().locale.toString();
            locale = LocaleMapper.mapLocaleWithCase(locale, "_", LocaleMapper.CaseMode.LOWER_UPPER);
            // Any mapped locale string that contains "en" anywhere loads the default page
            // directly; only the other locales go through the asset lookup.
            if (!locale.contains("en")) { // not English
                // check whether help page of current locale exists in assets
                // folder
                fileName += "_" + locale.toString();
                fileName += ".htm";
                AssetChecker checker = new AssetChecker();
                // The localized name is looked up inside the package file at getPackageCodePath(),
                // so a missing translation falls back to the default page rather than loading a
                // URL with no file behind it.
                if (checker.hasAsset(getPackageCodePath(), fileName)) {
                    wv.loadUrl("file:///android_asset/" + fileName);
                } else {
                    wv.loadUrl(defaultAssertFileName);
                }
            } else { // English
                wv.loadUrl(defaultAssertFileName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.license.ui.HowToGetAKActivity");
        super.onCreate(savedInstanceState);

        // The WebView is built in code and kept in a field because onKeyDown needs it for history
        // navigation. The cache is cleared with disk files included, and a plain WebViewClient
        // keeps followed links inside this view.
        webView = new WebView(this);
        setContentView(webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient());

        getSupportActionBar().setTitle(R.string.get_activation_code);
        loadHelpPage(webView, "TMMS_How_to_get_activation_code");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first unwinds the page history and consumes the key. With no history left it calls
        // finish() and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.license.ui.HowToGetAKActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.license.ui.HowToGetAKActivity");
        super.onStart();
    }
}
