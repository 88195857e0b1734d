package com.pelsavio.tmmssuite;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.AssetChecker;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LocaleMapper.CaseMode;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.UrlProvider;

import java.net.URISyntaxException;
import java.util.List;

/**
 * This Activity opens the support web site.
 */
public class ChatSupportActivity extends CommonWebView {
    private static final String TAG = LogTags.makeTag(ChatSupportActivity.class);

	private void loadHelpPage(WebView _webView) {
		loadLocalizedPage(_webView, "TMMS_Help");
	}
	
	/**
	 * Any mapped locale containing "en" gets the default page. Otherwise, e.g. with lang "fr_FR",
	 * it loads "TMMS_Help_fr_FR.htm" if that asset is in the package file, else the default.
	 */
	private void loadLocalizedPage(WebView _webView, String fileName) {
		if (_webView == null)
			return;
		
		final String DEFAULT_URL = "file:///android_asset/" + fileName + ".htm";
		String configure = getApplicationContext().getResources().getConfiguration().locale.toString();
		String lang = LocaleMapper.mapLocaleWithCase(configure, "_", CaseMode.LOWER_UPPER);
		if(lang.contains("en")){
			_webView.loadUrl(DEFAULT_URL);
		}
		else{
			String url = fileName + "_" + lang + ".htm";
			AssetChecker assetChecker = new AssetChecker();
			if(assetChecker.hasAsset(getPackageCodePath(), url)){
				_webView.loadUrl("file:///android_asset/" + url);
			}
			else{
				_webView.loadUrl(DEFAULT_URL);
			}
		}
	}

	/**
	 * The app's agent prefix is added before loading, and the wait indicator is started; either
	 * client callback later dismisses it.
	 */
	private void loadSupportPage(WebView _webView) {
		String url = UrlProvider.getUrl(this, "Full", "ChatSupport");
        Logger.error(TAG, "support url:" + url);

        String userAgent = buildUserAgent(this);
        appendUserAgent(userAgent);
        loadTimer.startWait(300000);
        _webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.ChatSupportActivity");
		// The layout and webView must be set before super.onCreate, or setupWebView would create
		// and show a bare WebView instead.
		setContentView(R.layout.activity_help);
		webView = (WebView) findViewById(R.id.browser_help);
		super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.chat_support);

		// Set after super.onCreate so it replaces the client that setupWebView installed.
		webView.setWebViewClient(new ChatSupportWebViewClient());
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadSupportPage(getWebView());
        } else {
            loadHelpPage(getWebView());
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.ChatSupportActivity");
		super.onResume();
	}
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.ChatSupportActivity");
		super.onStart();
	}
	/**
	 * bRedirectedHSC turns true once the local help page replaces the online one, and iPageCount
	 * counts finished loads. The two error flags describe the current load and are reset on every
	 * onPageFinished.
	 */
	private class ChatSupportWebViewClient extends WebViewClient{
		private boolean bRedirectedHSC = false;
		private boolean bErrorOccurred = false;
		private boolean bBackOnOnError = false;
		private int iPageCount = 0;
		private boolean bHistoryCleared = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			try {
				Logger.info(TAG, "current url:" + url);
				if (url.startsWith("intent://")) {

					Intent mIntent;
					try {
						mIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						mIntent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							mIntent.setSelector(null);
						}

						List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(mIntent, 0);
						if (resolves.size() > 0) {
							startActivityIfNeeded(mIntent, -1);
						}
						return true;

					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				if (!url.startsWith("http")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(TAG, "the third app is not installed in your device！");
						return true;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			handled = super.shouldOverrideUrlLoading(view, url);
			return handled;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "PageFinished: "+ view.getProgress() + ", URL:" + url);
			Logger.debug(TAG, "Title: "+ view.getTitle() + ", URL:" + url);
			
			// The indicator is dismissed only once progress reaches 50, so an early finish event
			// leaves it showing.
			if (loadTimer != null && view.getProgress() >= 50) {
				loadTimer.dismissAll();
			}	
			iPageCount += 1;
			if(bRedirectedHSC) {
				if(!bHistoryCleared) {
					if(url.startsWith("file:///")) {
						view.clearHistory();
						bHistoryCleared = true;
					}
				}
			}else{
				// An error that onReceivedError did not already answer with goBack is answered
				// here by going back once.
				if(bErrorOccurred) {
					if(!bBackOnOnError) {
						if (view.canGoBack()) {
							Logger.debug(TAG, "Go back in onPageFinished");
							view.goBack();
						}
					}
				}
			}
			bErrorOccurred = false;
			bBackOnOnError = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (loadTimer != null) {
				loadTimer.dismissAll();
			}
			bErrorOccurred = true;
			Logger.debug(TAG, "errorCode: " + errorCode + ", description: " + description
					+ ", iPageCount: " + iPageCount + ", bRedirectedHSC: " + bRedirectedHSC
					+ ", view.canGoBack: " + view.canGoBack() + ", URL: " + failingUrl);

			// A failure before any page has finished goes straight to the help page. Later
			// failures go back if history allows, otherwise to the help page.
			if (bRedirectedHSC || iPageCount != 0) {
				if (view.canGoBack()) {
					bBackOnOnError = true;
					Logger.debug(TAG, "Go back in onReceivedError");
					view.goBack();
				} else {
					bRedirectedHSC = true;
					loadHelpPage(view);
				}
			} else {
				bRedirectedHSC = true;
				loadHelpPage(view);
			}

			// The toast appears only on the go-back path; once redirected to help, no toast is
			// shown.
			if(!bRedirectedHSC) {
                Toast toast = Toast.makeText(ChatSupportActivity.this, getString(R.string.download_failure_toast), Toast.LENGTH_LONG);
                toast.show();
            }
		}

	}

}
