/*
 * Shows help either in this activity's WebView or in an external browser, as chosen by
 * NetworkJobManager.isOpenHelpInWebview(). Online, it loads a remote help URL built from the app
 * version, locale, referral vid, trial state and product. Offline, or after a load error, it loads
 * help HTML bundled in the app's assets. HelpWebViewClient keeps per-page flags and a page count
 * to decide, on each error, whether to go back or switch to local help. It also routes every
 * clicked link: it can reload help, keep the link inside the WebView, or open it in another app.
 */
package com.pelsavio.tmmssuite;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.AssetChecker;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;

public class HelpActivity extends CommonWebView {

    private static final String TAG = LogTags.makeTag(HelpActivity.class);

    // Encoded value; not referenced in this class.
    private static final byte[] hiddenBytes = new byte[]{-90, -66, 58, 12, 81, 106, 104, 55, -54, -81, 97, -82, -116, -118, 82, -31};

    private void loadDefaultHelp(WebView webview) {
        // Loads TMMS_Help.htm from assets, or a locale-specific variant of it when one exists.
        loadHelpPage(webview, "TMMS_Help");
    }

    private void loadHelpPage(WebView webview, String basefile) {
        if (webview != null) {
            String default_help = "file:///android_asset/" + basefile + ".htm";
            // Any mapped locale string containing "en" loads the base file directly. Other locales
            // try basefile + "_" + loc + ".htm" in the package code path and fall back to the base
            // file when it is absent. A null webview loads nothing.
            String loc = LocaleMapper.mapLocaleWithCase(this.getApplicationContext().getResources().getConfiguration().locale.toString(),"_", LocaleMapper.CaseMode.LOWER_UPPER);
            if (loc.contains("en")) {
                webview.loadUrl(default_help);
            }else {
                String tmpfile = basefile + "_"+ loc + ".htm";
                if (new AssetChecker().hasAsset(this.getPackageCodePath(), tmpfile)) {
                    default_help = "file:///android_asset/" + tmpfile;
                    webview.loadUrl(default_help);
                } else {
                    webview.loadUrl(default_help);
                }
            }
        }
    }

    public static String buildHelpUrl(Context ctx){

        String version = AppVersion.getVersion();
        // Keeps only major.minor and drops the dots. "3.2.1": the second dot is at index 3, so
        // substring(0,3) is "3.2", which becomes "32". For "3.2" or "5" the second dot is not
        // found (-1), so the whole string is kept, giving "32" or "5".
        int nextSubVer = version.indexOf(".",version.indexOf(".")+1);
        version = version.substring(0, nextSubVer<0? version.length(): nextSubVer).replace(".","");

        String loc = LocaleMapper.mapLocale(ctx.getResources().getConfiguration().locale.toString());
        String vid = ReferralParams.getVid(ctx);
        String productVersion = NetworkJobManager.getInstance(ctx).isTrial() ? "Trial" : "Full";
        String product= com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv.isCessp()?"CESSP":"TMMS";

        String template = ctx.getResources().getString(R.string.help_url);
        // The help_url resource must take five format arguments in exactly this order: Trial/Full,
        // version, CESSP/TMMS, vid, locale.
        String helpUrl = String.format(template, productVersion, version, product, vid, loc);
        Logger.error(TAG, helpUrl);

        return helpUrl;
    }

    private void loadHelpUrl(WebView webview) {
        String helpUrl = buildHelpUrl(this);

        Logger.error(TAG, helpUrl);

        // The user agent is appended before the load. loadTimer waits 300*1000 = 300000 ms, and
        // only onPageFinished (once progress is at least 50) or onReceivedError dismisses it.
        appendUserAgent(buildUserAgent(this));
        loadTimer.startWait(300*1000);
        webview.loadUrl(helpUrl);
    }

    private static String extractHost(String url) {
        String host = null;
        if (url != null) {
            // getHost() can be null, for example for URLs with no authority. It is turned into ""
            // so callers can lowercase the result without a null check.
            host = Uri.parse(url).getHost();
        }

        return host == null ? "" : host;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, and also when that network is not
        // connected.
        return (info != null) && info.isConnected();
    }

    private void openHelpInBrowser() {
        String helpUrl = buildHelpUrl(this);

        Logger.error(TAG, helpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(helpUrl));
        // The URL is handed to whatever app handles ACTION_VIEW, and this activity then finishes,
        // so no empty help screen stays on the back stack.
        this.startActivity(intent);
        this.finish();
    }

    // URLs kept inside the WebView: vendor hosts, except the listed pages.
    private static boolean isTrustedUrl(String url) {

        boolean trustedUrl = false;

        if (url != null) {
            String[] untrusteds = {
                "en-us/sitesurvey",
                "community.vendor.example",
                "home/pages/video-guides",
                "sso1.vendor.example",
                "ilostmyandroid",
                "lostdevice",
                "qa.vendor.example/vbma_tounan",
            };

            for (int i = 0; i < untrusteds.length; i++) {
                if (url.toLowerCase().contains(untrusteds[i])) {
                    return trustedUrl;
                }
            }

            String host = extractHost(url).toLowerCase();
            trustedUrl = host.equals("vendor.example") || host.endsWith(".vendor.example");
        }
        return trustedUrl;
    }

    /**
     * Holds navigation state for a single WebView. pageCount counts finished pages, and the flags
     * carry an error from onReceivedError into the next onPageFinished.
     */
    final class HelpWebViewClient extends WebViewClient {
        private boolean clearedHistory = false;
        private boolean redirectedToHsc = false;
        private boolean errorPending = false;
        private boolean goingBack = false;
        private int pageCount = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(TAG, "PageFinished: "+view.getProgress() + ", URL:" + url);
            Logger.debug(TAG, "Title: "+view.getTitle() + ", URL:" + url);

            // Loads that finish under 50 percent progress leave the wait dialog showing.
            if (loadTimer != null && view.getProgress() >= 50) {
                loadTimer.dismissAll();
            }

            pageCount ++;
            if (redirectedToHsc) {
                if (!clearedHistory && url.startsWith("file:///")) {
                    view.clearHistory();
                    clearedHistory = true;
                }
            } else if (errorPending && !goingBack && view.canGoBack()) {
                Logger.debug(TAG, "Go back in onPageFinished");
                view.goBack();
            }

            errorPending = false;
            goingBack = false;
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            if (loadTimer != null) {
                loadTimer.dismissAll();
            }
            errorPending = true;
            Logger.debug(TAG, "errorCode: " + errorCode + ", description: " + description + ", iPageCount: " + pageCount + ", bRedirectedHSC: " + redirectedToHsc + ", view.canGoBack: " + view.canGoBack() +  ", URL: " + failingUrl);
            // An error before any page has finished goes straight to local help. A later error
            // goes back when there is history, and switches to local help when there is none.
            if (!redirectedToHsc && pageCount == 0) {
                redirectedToHsc = true;
                loadDefaultHelp(view);
            } else if (view.canGoBack()) {
                goingBack = true;
                Logger.debug(TAG, "Go back in onReceivedError");
                view.goBack();
            } else {
                redirectedToHsc = true;
                loadDefaultHelp(view);
            }

            // The toast appears only on the go-back path taken before any switch to local help.
            // Once redirectedToHsc is true, later errors show no toast.
            if(!redirectedToHsc) {
                Toast.makeText(HelpActivity.this, getString(R.string.download_failure_toast), Toast.LENGTH_LONG).show();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            // A retry_trend_hsc link repeats the startup choice: the remote URL if the network is
            // up, local help otherwise.
            if(url.contains("retry_trend_hsc")){
                if(isNetworkAvailable()) {
                    loadHelpUrl(view);
                } else {
                    loadDefaultHelp(view);
                }
            } else if (isTrustedUrl(url)) {
                // Adds the latest serial as crumb, unless the URL already contains "crumb". For
                // example ".../page" becomes ".../page?crumb=X", while ".../page?a=1" becomes
                // ".../page?a=1&crumb=X".
                if (url.contains("esupport.vendor.example") && !url.contains("crumb")) {
                    String crumb = NetworkJobManager.getInstance(HelpActivity.this).getLatestSerial();
                    if (!url.contains("?")) {
                        url = url + "?crumb=" + crumb;
                    } else {
                        url = url + "&crumb=" + crumb;
                    }
                }
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            // Always returns true, so the WebView never loads a URL by itself. Every branch above
            // loads the URL or launches an app explicitly.
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance start-trace hooks record onCreate, onStart and onResume timing for
        // this activity.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.HelpActivity");
        setContentView(R.layout.activity_help);
        // webView is taken from the layout before super.onCreate runs. getWebView() is called only
        // after that.
        webView = (WebView) findViewById(R.id.browser_help);

        super.onCreate(savedInstanceState);

        getWebView().setWebViewClient(new HelpWebViewClient());

        if (NetworkJobManager.getInstance(this).isOpenHelpInWebview()) {
            if(isNetworkAvailable()) {
                loadHelpUrl(getWebView());
            } else { //Load the HSC using local HTM
                loadDefaultHelp(getWebView());
            }
        } else {
            openHelpInBrowser();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.HelpActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.HelpActivity");
        super.onStart();
    }
}
