/*
 * Hosts a server-side renew and purchase web page in a JavaScript-enabled WebView and hands the
 * user's choice back to native screens. onCreate sets the title from the trial state and builds a
 * request URL from string resources and device and license values. It then starts a 60-second
 * timer, loads the URL and shows a progress dialog. A finished page hides the progress and cancels
 * the timer. A load error or the timer firing hides the progress and shows dialog 1000, and
 * answering that dialog finishes the activity. Page script calls RenewJsCallback under the name
 * TMMSCallbackObj to open the purchase or activation-code screen and close this one.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import com.pelsavio.tmmssuite.license.LicenseManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RenewTiSubscription extends TrackedActivity {

    private static final String logTag = LogTags.makeTag(RenewTiSubscription.class);
    /**
     * Assigned only by startTimeout; cancelTimeout's catch-all covers a call made while this is
     * still null.
     */
    CountDownTimer timeoutTimer = null;
    /**
     * Holds the currently shown progress dialog. hideProgress sets it back to null after
     * dismissing it, so showProgress builds a fresh dialog whenever none is showing.
     */
    ProgressDialog progressDialog = null;
    private SharedPreferences prefs = null;

    private void startTimeout() {
        // Counts down 60000 ms in 1000 ms ticks. onTick is empty, so the only effect is a call to
        // onTimeout one minute after start, unless the timer is cancelled first.
        timeoutTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                onTimeout();
            }
        };
        timeoutTimer.start();
    }

    private void cancelTimeout() {
        try {
            timeoutTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared end state for both a timer expiry and a WebView load error: progress is removed and
     * the managed dialog with id 1000 from onCreateDialog is requested. Any exception from
     * showDialog is swallowed, which leaves the screen with no dialog.
     */
    private void onTimeout() {
        hideProgress();
        try {
            showDialog(1000);
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        // Creates a new dialog only when none is showing, so repeated calls from onProgressChanged
        // never stack dialogs. Cancelling it with back finishes the whole activity and abandons
        // the page load.
        if (progressDialog == null || progressDialog.isShowing() == false) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {
        // progressDialog is cleared only after dismiss returns without throwing.
        if (progressDialog != null && progressDialog.isShowing() == true) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription");
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.renew_titanium_subscription);
        // Trial users get buy_activite or the general title, depending on whether the buy page
        // includes purchase options; non-trial users get renew_activite.
        if (NetworkJobManager.getInstance(this).isTrial()) {
            if (NetworkJobManager.getInstance(this).isBuyNowPageIncludePurchaseOptions()) {
                getSupportActionBar().setTitle(R.string.buy_activite);
            } else {
                getSupportActionBar().setTitle(R.string.renew_titanium_page_general_title);
            }
        } else {
            getSupportActionBar().setTitle(R.string.renew_activite);
        }
        // The license digest is sent as the UID parameter. Without it the activity closes before
        // any WebView setup or timer start.
        String guid = LicenseDigest.getLicenseDigest(getApplicationContext());
        if (guid == null) {
            Logger.error(logTag, "can not get guid");
            finish();
            return;
        }
        String requestUrl = null;
        // The base URL is the HTTPS scheme string, a fixed host and the renew path taken from
        // resources; the query parameters are appended when loadUrl is called.
        requestUrl = getString(R.string.url_protocol_https)+"reg.vendor.example"+getString(R.string.url_path_enterAK_renew);
        
        NetworkJobManager.getInstance(getApplicationContext());
        String locale = LocaleMapper.mapLocale(getResources().getConfiguration().locale.toString());
        Logger.debug(logTag, "local:" + locale);
        String model = android.os.Build.MODEL;
        WebView browser = (WebView) findViewById(R.id.renew_titan_browser);
        // JavaScript is enabled and the callback object is registered before loadUrl, so the page
        // can reach RenewJsCallback as TMMSCallbackObj.
        browser.setWebChromeClient(new RenewChromeClient());
        browser.getSettings().setJavaScriptEnabled(true);
        browser.addJavascriptInterface(new RenewJsCallback(), "TMMSCallbackObj");

        ActivityUtil.configureWebView(browser);
        // Any finished page hides the progress and cancels the timer, and this includes pages
        // navigated to later. On an error the timer is cancelled before onTimeout runs, so
        // onTimeout does not run a second time when the countdown ends.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                cancelTimeout();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(logTag, "onReceivedError:" + errorCode + " ,description:" + description);
                cancelTimeout();
                onTimeout();
            }
        });
        Logger.debug(logTag, "model:" + model);
        try {
            model = URLEncoder.encode(model, "utf-8");
            Logger.debug(logTag, "encode model:" + model);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.debug(logTag, "UnsupportedEncodingException");
        }

        startTimeout();
        String authKey = null;
        // The auth key comes from the NETWORK_PREF preferences and defaults to an empty string. It
        // is URL-encoded as UTF-8 because it goes into the query string.
        prefs = getSharedPreferences("NETWORK_PREF", Context.MODE_PRIVATE);
        authKey = prefs.getString("AUTH_KEY", "");
        
        String strEncodedAuthKey = null;
        try {
            strEncodedAuthKey = URLEncoder.encode(authKey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // Each parameter prefix comes from a string resource, so the separators and parameter
        // names are defined there. The order is SN, PID, VID, UID, AUTHKEY, LOCALE, APPVER, CID,
        // SRC, then the device ID.
        browser.loadUrl(requestUrl 
                + getString(R.string.url_parameter_SN) + NetworkJobManager.getInstance(getApplicationContext()).getDefaultSn()
                + getString(R.string.url_parameter_PID) + NetworkJobManager.getInstance(getApplicationContext()).pid()
                + getString(R.string.url_parameter_VID) + ReferralParams.getVid(this)
                + getString(R.string.url_parameter_UID) + guid
                + getString(R.string.url_parameter_AUTHKEY) + strEncodedAuthKey
                + getString(R.string.url_parameter_LOCALE) + locale
                + getString(R.string.url_parameter_APPVER) + AppVersion.getVersion()
                + getString(R.string.url_parameter_CID) + "CLIENT"
                + getString(R.string.url_parameter_SRC) + getString(R.string.url_parameter_SRC_value)
                + getString(R.string.url_parameter_devicecountID) + LicenseManager.getDeviceId(this));
        // The progress dialog appears only after the load is started; the timer has been running
        // since before the URL was built.
        showProgress();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1000:
                return new AlertDialog2.Builder(RenewTiSubscription.this).setTitle(R.string.network_error).setMessage(getResources().getString(R.string.create_account_server_unreachable)).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    class RenewJsCallback {

        @JavascriptInterface
        public void TiRenewCallback(String purchase, String action) {
            Logger.debug(logTag, "purchase:" + purchase + "  action:" + action);
            if (purchase.equals("InAppPurchase")) {
                Intent it;
                
                if (AbTestConfig.isInFreeTrial(RenewTiSubscription.this)) {
                    it = new Intent(RenewTiSubscription.this, PremiumFeaturesPurchaseActivity.class);
                } else {
                    it = new Intent(RenewTiSubscription.this, ExtendProtection.class);
                }
                
                startActivity(it);
            } else if (purchase.equals("InputAK")) {
                NetworkJobManager.getInstance(RenewTiSubscription.this);
                Intent it = new Intent(RenewTiSubscription.this, InputAKActivity.class);
                
                it.putExtra("from_page", 110);
                
                startActivity(it);
            } else {
                Logger.debug(logTag, "purchase = " + purchase);
            }
            finish();
        }
    }

    /**
     * Keeps the dialog in step with page loading: every progress update shows the dialog if it is
     * hidden, and a value of 100 hides it again. The other overrides only delegate to the
     * superclass.
     */
    private class RenewChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            showProgress();
            if (newProgress == 100) {
                hideProgress();
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription");
        super.onStart();
    }
}
