/*
 * Shows a vulnerability detail page in a WebView. onCreate reads the name and list extras, asks
 * ActivityUtil for the page URI, loads it if one is returned, configures the settings and clients,
 * and shows a cancelable progress dialog; cancelling the dialog closes the activity.
 * DetailWebViewClient keeps link navigation in the view and hides the dialog on an error or when a
 * finished page reports more than 50 percent progress. The back key walks the WebView history
 * before closing.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class ScanDetailWebView extends TrackedMenuActivity {
    private static final String TAG = LogTags.makeTag(ScanDetailWebView.class);

    private WebView webView;

    private String highVulName;

    private String highVulList;

    /**
     * Non-null only while a dialog is being shown; hideProgress sets it back to null once dismiss
     * succeeds.
     */
    ProgressDialog progressDialog = null;

    private void showProgress() {
        // The guard prevents stacking a second dialog over one that is still showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(ScanDetailWebView.this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            // A failure to show is only logged, so onCreate still completes.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in the same view and returning true keeps every followed link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
            hideProgress();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finish callback at 50 percent or less keeps the dialog up; for example, progress
            // 30 leaves it showing, while an error hides it regardless of progress.
            if (view.getProgress() > 50) {
                hideProgress();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailWebView");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.details);
        setContentView(R.layout.scan_detail_web_view);
        webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();
        highVulName = intent.getStringExtra("KEY_HIGH_VUL_NAME");
        highVulList = intent.getStringExtra("KEY_HIGH_VUL_LIST");

        Uri hvUri = ActivityUtil.getVulnerabilityDetailUri(this, highVulName, highVulList);

        // With a null URI nothing loads, and the dialog stays until the user cancels it.
        if (hvUri != null) {
            webView.loadUrl(hvUri.toString());
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new DetailWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The Activity window progress runs from 0 to 10000, so the WebView's 0..100 value
                // is scaled by 100 (45 becomes 4500).
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false);
                }
            }
        });

        showProgress();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back steps through page history first; with no history left, finish is called and
            // the key still goes to super.onKeyDown.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailWebView");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
    	AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailWebView");
        super.onStart();
    }

}
