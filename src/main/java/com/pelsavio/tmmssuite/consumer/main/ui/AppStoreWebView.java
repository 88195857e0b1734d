package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

public class AppStoreWebView extends TrackedActivity {
	private static final String logTag = LogTags.makeTag(AppStoreWebView.class);
	private final int timeoutMillis = 60000; // timeout after one minute
	CountDownTimer timeoutTimer = null;
	JsBridge jsBridge = new JsBridge();
	ProgressDialog progressDialog = null;
	private String officeScanBaseUrl = null;

	private class JsBridge {
		private String link = null;

		public void setLink(String link) {
			this.link = link;
		}

		@JavascriptInterface
		public void nativeapp(String packageName) {
			Logger.debug(logTag, "native app's package name: " + packageName);
			if (link == null)
				Logger.error(logTag, "native app link is null!");
		}

		@JavascriptInterface
		public void webclip(String name, String iconUrl) {
			Logger.debug(logTag, "webclip's name: " + name + " icon's url: "
					+ iconUrl);
			if (link == null)
				Logger.error(logTag, "webclip link is null!");
			else {
				if (iconUrl.startsWith("..")) {
					String iconPath = officeScanBaseUrl + "/officescan"
							+ iconUrl.substring(2);
				}
			}
		}
	}

	/**
	 * Hides the progress dialog first, then shows dialog 1000. Any exception from showDialog is
	 * swallowed, so a dialog that cannot be shown is just skipped.
	 */
	private void showNetworkError() {
		dismissProgress();
		try {
			showDialog(1000);
		} catch (Exception exception) {
		}

	}

	private void startTimeout() {
		// Ticks every 1000 ms do nothing. Only onFinish matters: after 60000 ms it shows the
		// error, unless onPageFinished, onReceivedError or onDestroy has cancelled the timer.
		timeoutTimer = new CountDownTimer(timeoutMillis, 1000) {
			@Override
			public void onFinish() {
				showNetworkError();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	/**
	 * The catch also absorbs the case where timeoutTimer is still null because the countdown was
	 * never started.
	 */
	private void cancelTimeout() {
		try {
			timeoutTimer.cancel();
		} catch (Exception exception) {
		}
	}

	/**
	 * Called on every progress update, but it creates a new dialog only when none is showing, so
	 * dialogs never stack. Cancelling the dialog finishes the activity.
	 */
	private void showProgress() {
		if (progressDialog == null || (!progressDialog.isShowing())) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getResources().getString(R.string.wait));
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
			} catch (Exception exception) {
			}
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				// Clearing the field makes the next showProgress build a fresh dialog.
				progressDialog = null;
			} catch (Exception exception) {
			}
		}
	}
	
	/**
	 * Builds the store query from the Target and FunID strings, the job manager's pid, the
	 * referral VID and the mapped locale, in the form
	 * ...?Target=<Target>&PID=<pid>&FunID=<FunID>&VID=<vid>&Locale=<locale>. The comparison below
	 * is between two equal literals, so "&SP=TM" is appended.
	 */
	public String buildStoreUrl() {
		String locale = LocaleMapper
				.mapLocale(getApplicationContext().getResources()
						.getConfiguration().locale.toString());
		Logger.debug(logTag, "locale = " + locale);

		String url = "https://store.example/GREntry/NonPayment?Target="
				+ getApplicationContext().getString(R.string.Target)
				+ "&PID="
				+ NetworkJobManager.getInstance(getApplicationContext())
						.pid()
				+ "&FunID="
				+ getApplicationContext().getString(R.string.FunID)
				+ "&VID="
				+ ReferralParams.getVid(getApplicationContext())
				+ "&Locale=" + locale;
		if ("TM".equals("TM")) {
			url = url + "&SP=TM";
		} else {
			url = url + "&SP=";
		}

		Logger.debug(logTag, "url = " + url);
		return url;
	}

	private class AppStoreChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every progress callback keeps the dialog up. Reaching 100 dismisses it, even before
			// onPageFinished runs.
			showProgress();
			if (newProgress == 100)
				dismissProgress();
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
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstorewebview);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.summary_version));

		final WebView store = (WebView) findViewById(R.id.store_webviw);
		store.setWebChromeClient(new AppStoreChromeClient());
		store.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match the window.HTMLOUT calls in the javascript: URLs that
		// shouldOverrideUrlLoading loads.
		store.addJavascriptInterface(jsBridge, "HTMLOUT");

		ActivityUtil.configureWebView(store);

		WebSettings webSettings = store.getSettings();
		// A wide viewport with overview mode off lays the page out at its declared viewport width
		// instead of zooming out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);

		store.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.debug(logTag, "The url in app store is " + url);
				// URLs ending in "Open=Browser" leave the WebView for an external browser. The
				// WebView itself does not load them.
				if (url.endsWith("Open=Browser")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (url.startsWith("market://")) {
					if (GoogleServicesHelper
							.hasMarketApp(getApplicationContext())) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
						} catch (ActivityNotFoundException e) {
							Logger.error(logTag,
									"no activity for viewing market intent");
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.in_app_billing_noservice_msg),
									Toast.LENGTH_LONG).show();
						}

						return true;
					} else {
						Logger.debug(logTag, "google play not exist, open website");
						url = url.replace("market://",
								"http://play.google.com/store/apps/");
						Logger.debug(logTag, "url: " + url);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						return true;
					}
				}
				// An .apk link is not downloaded. Its URL goes to the bridge, and the page's
				// nativeapp element reports its package name through HTMLOUT.nativeapp.
				if (url.endsWith(".apk")) {
					jsBridge.setLink(url);
					store.loadUrl("javascript:window.HTMLOUT.nativeapp(document.getElementById('nativeapp').getAttribute('packagename'));");
				} else if (url.startsWith("webclip://")) {
					jsBridge.setLink(url.substring("webclip://".length()));
					store.loadUrl("javascript:window.HTMLOUT.webclip(document.getElementById('webclip').getAttribute('name'), document.getElementById('webclip').getAttribute('icon'));");
				} else {
					// Any other URL gets the WebViewClient's default handling. Every branch above
					// returns true, which means it handled the link itself.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.debug(logTag, "onReceivedError:" + errorCode + " ,description:" + description);
				// Cancelling first stops the countdown from showing the same error dialog a second
				// time later.
				cancelTimeout();
				showNetworkError();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
				cancelTimeout();
			}
		});

		// The timer starts before the load, so a page that neither finishes nor reports an error
		// still ends in the error dialog after a minute.
		startTimeout();
		showProgress();
		store.loadUrl(buildStoreUrl());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1000 builds a dialog. Any other id returns null.
		Dialog dialog = null;

		switch (id) {
		case 1000:
			dialog = new AlertDialog2.AlertDialogBuilder(this)
					.setTitle(R.string.network_error)
					.setMessage(getResources().getString(
							R.string.create_account_server_unreachable)).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown from calling showNetworkError after the activity is
		// destroyed.
		cancelTimeout();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.AppStoreWebView");
		super.onStart();
	}
}
