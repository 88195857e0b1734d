/*
 * Runs a Facebook privacy scan in two WebViews: a visible login browser and a shared scanning
 * WebView driven by FacebookScanController. onResume does nothing but start NoNetworkActivity when
 * there is no network; otherwise it builds both views and loads the login page. URL checks and
 * JavaScript callbacks in the login browser then hide it and call settings(), which launches the
 * controller's privacy fetch. Progress goes out as "android.intent.action.MAIN" broadcasts with a
 * "message" extra, and mHandler is shared with the controller, JScriptNotifyHandler and the
 * JavaScript bridge. mScanState lets the connectivity receiver resume from login or from the
 * settings fetch, while bNetworkErrorOccurred stops further fetches after a load error.
 */
package com.pelsavio.socialprivacyscanner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.facebook.Settings;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController.PageFinishedListener;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController.ReceivedErrorListener;
import com.pelsavio.socialprivacyscanner.facebook.JScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends TrackedActivity {

	/**
	 * Progress of the flow: INIT until settings() runs, PRIVACY once the settings fetch is
	 * launched, SCAN after the controller's page has finished; goPrivacyResultPage puts it back to
	 * INIT.
	 */
	enum ScanState {
		INIT, PRIVACY, SCAN;
	}

	private static final String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/home.php";
	private static final String FB_M_URL_LOGGED_IN_HTTPS = "https://m.facebook.com/?_rdr";
	private static final String FB_M_URL_HOMEPAGE2 = "http://m.facebook.com/home.php?refsrc";
	private static final String FB_M_URL_HOMEPAGE3 = "http://m.facebook.com/home.php";
	private static final String FB_M_URL_LOGGED_IN_HTTP = "http://m.facebook.com/?_rdr";
	private static final String FB_URL_HOMEPAGE_DEFAULT = "http://www.facebook.com/";
	private static final String FB_URL_HOMEPAGE_WELCOME_HTTPS = "https://www.facebook.com/?sk=welcome";
	private static final String FB_URL_HOMEPAGE_WELCOME = "http://www.facebook.com/?sk=welcome";
	private static final String FB_URL_LOG_IN_HTTPS = "https://www.facebook.com/";
	private static final String FB_M_URL_LOGIN_HTTPS = "https://m.facebook.com/?refsrc";
	private static final String FB_M_URL_LOGIN_HTTP = "http://m.facebook.com/?refsrc";
	private static final String FB_M_URL_DOWNLOAD = "http://m.facebook.com/download.php";
	private static final String FB_DOMAIN = "facebook.com";

	/**
	 * Volatile because the WebViewClient callbacks write it on the UI thread while the JsObject
	 * bridge methods read it on another thread.
	 */
	private volatile String mCurrentPageUrl = null;

	private static boolean isFacebookPage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(FB_DOMAIN) || host.endsWith("." + FB_DOMAIN);
	}

	
	ScanState mScanState = ScanState.INIT;
	
	Button btnLogin = null;
	public WebView mWebView = null;
    public WebView browser = null ;
    private ProgressDialog mProgressDialog ;
    AsyncTask mAUTask ;
	FacebookScanController fbScanController ;
	
	final void dismissProgressDialog() {
		// Exceptions from dismiss() are swallowed so that closing the dialog never interrupts the
		// page callbacks that call this.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {}
		}
	}
	
	public static final String CONNECTIVITY_ACTION = "com.pelsavio.network.action.connectivity" ;
	
	final boolean checkNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();    
		// False when there is no active network as well as when the active one is not connected.
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	/**
	 * Resets the state, broadcasts "finishAll" for receivers of the FINISH action, then opens
	 * PrivacyScanActivity with the handler's data under "bundle" and finishes this activity.
	 */
	final void goPrivacyResultPage(Bundle bd) {
		Logger.debug("goPrivacyResultPage");
		mScanState = ScanState.INIT;
		setResult(1);
	    sendBroadcast(new Intent("android.intent.action.FINISH").putExtra("action", "finishAll"));
		Intent intent = new Intent();
	    intent.setClass(getApplicationContext(), PrivacyScanActivity.class);
	    intent.putExtra("bundle", bd);
	    startActivity(intent);
	    finish();
	}
	
	final void goBackWelcomePage() {
		Intent intent = new Intent();
	    intent.setClass(this, WelcomeActivity.class);
	    // Both error dialogs come here, so WelcomeActivity gets the no-network flag even for
	    // errors that were not about connectivity.
	    intent.putExtra(WelcomeActivity.extraNoNetwork, true);
	    startActivity(intent);
	}

	/**
	 * An IOException from installing the update files is only printed, so onCreate carries on
	 * regardless.
	 */
	private void initFBScanner() {
		Logger.debug("init update manager");
		try {
			UpdateManager.installFiles(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	final void loginFB() {
		Logger.info("flow - go login");
		// The action bar is hidden while the login page fills the screen; BackToFPSA and handler
		// message 4 show it again.
		getSupportActionBar().hide();
		 browser.loadUrl(FB_URL_LOG_IN_HTTPS);
		 browser.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns at once after any load error, so neither the connectivity receiver nor a late login
	 * redirect can relaunch the fetch. showLoginProgress decides whether LoginProgressActivity is
	 * brought up; receiver-driven retries pass false.
	 */
	final void settings(boolean showLoginProgress) {
		Logger.info("flow - setting page");
		if (bNetworkErrorOccurred) {
			return;
		}
		mScanState = ScanState.PRIVACY;
		if (showLoginProgress) {
			startActivity(new Intent(this, LoginProgressActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		sendBroadcast(new Intent("android.intent.action.MAIN").putExtra("message", "fetching_settings"));
		// The builder gets the Privacy state and both listeners before launch(), so they are in
		// place for the first page the scan loads.
		fbScanController.getBuilder()
			.setState(fbScanController.new Privacy())
			.addPageFinishedListener(new PageFinishedListener() {
				@Override
				public void onPageFinished(String url) {
					Logger.info("flow - trigger scan");
					mScanState = ScanState.SCAN;
					Intent intent = new Intent("android.intent.action.MAIN").putExtra("message", "privacy");
					sendBroadcast(intent);
				}
			}).addReceivedErrorListener(new ReceivedErrorListener() {
				@Override
				public void onReceivedError(int errorCode, String description, String failingUrl) {
					Logger.info("onReceivedError...");
					// Set before the dialog appears so that later settings() calls become no-ops.
					bNetworkErrorOccurred = true;
	        		if (!checkNetworkStatus()) {
	            		showNetworkErrorDialog();   		
	            	} else {
	            		showErrorDialog();
	            		
	            	}
				}
			}).launch();
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void setupLoginWV(){
        // jstext is passed to loadUrl before GetAccount or CheckLoggedIn is called in
        // onPageFinished, so those functions come from it.
        String jstext = FBWebViewManager.GetJsLib();
        browser = (WebView)findViewById(R.id.store_webviw);

        WebSettings websettings = browser.getSettings();
        websettings.setUseWideViewPort(true);
        websettings.setLoadWithOverviewMode(false);
        websettings.setJavaScriptEnabled(true);

        // Cookies are accepted so the login session is kept; CookieSyncManager.createInstance must
        // run before getInstance().sync().
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // Exposed to page scripts as "fpsa_js".
        class JsObject {

            /**
             * This is not called on the UI thread.
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void notifyLoginAccount(String account) {
                Logger.info("notifyLoginAccount: " + account);
                // Calls made while a page outside facebook.com is current are ignored.
                if (!isFacebookPage(mCurrentPageUrl)) {
                    return;
                }
                if (!TextUtils.isEmpty(account)) {
                    // A null or empty account is not stored, so an earlier "logingAcc" value
                    // survives.
                    SharedPreferenceControl.putString("logingAcc", account);
                }
            }

            /**
             * This is not called on the UI thread.
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void notifyLoggedIn() {
                Logger.info("notifyLoggedIn");
                if (!isFacebookPage(mCurrentPageUrl)) {
                    return;
                }
                // This method runs off the UI thread, so it posts message 4 and lets mHandler hide
                // the browser and start the settings fetch on the UI thread.
                mHandler.sendEmptyMessage(4);
            }
        }

        browser.addJavascriptInterface(new JsObject(), "fpsa_js");
        browser.requestFocus(View.FOCUS_DOWN);
        browser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on touch down and up so that fields in the page can take
                // input. Returning false leaves the event for the WebView itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        browser.setWebViewClient(new WebViewClient() {

            private void CheckURL(String url) {
                Logger.debug("CheckURL= " + url);
                if (url.indexOf("add_friend.php") != -1){
                    BackToFPSA();
                } else if (url.indexOf("home.php?refsrc") != -1) {
                    BackToFPSA();
                } else if (url.indexOf("home.php?_dmr") != -1) {
                    BackToFPSA();
                } else if (url.equals(FB_M_URL_LOGGED_IN_HTTP) || (url.equals(FB_M_URL_LOGGED_IN_HTTPS)) ) {
                    Logger.debug("Already signed in");
                    BackToFPSA();
                } else if (url.startsWith(FB_M_URL_HOMEPAGE2)||
                        url.startsWith(FB_M_URL_DOWNLOAD) ||
                        url.startsWith(FB_M_URL_HOMEPAGE3) ||
                        url.equals(FB_URL_HOMEPAGE_DEFAULT) ||
                        url.equals(FB_URL_HOMEPAGE_WELCOME_HTTPS) ||
                        url.equals(FB_URL_HOMEPAGE_WELCOME) ||
                        url.startsWith(FB_M_URL_HOMEPAGE_HTTPS) ) {
                    Logger.info("manual login sucess");
                    BackToFPSA();
                }
            }

            // Does the same steps as handler message 4: starts the settings fetch with the login
            // progress screen, hides the browser and restores the action bar.
            private void BackToFPSA() {
                Logger.debug("BackToFPSA()");
                settings(true);
                browser.setVisibility(android.view.View.GONE);
                getSupportActionBar().show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("OnPageFinished - " + url);
                // Updated again here so the bridge gate sees the final URL after redirects.
                mCurrentPageUrl = url;
                dismissProgressDialog();
                String fbLoginHTTP = FB_M_URL_LOGIN_HTTP;
                String fbLoginHTTPS = FB_M_URL_LOGIN_HTTPS;

                // On mobile login pages the account is read with GetAccount. On the desktop root
                // URL that loginFB loads, CheckLoggedIn runs instead. The library is loaded again
                // before each call.
                if (url.startsWith(fbLoginHTTP) || url.startsWith(fbLoginHTTPS) || url.contains("login.php")) {
                    Logger.debug("inject js to get account");
                    browser.loadUrl(jstext);
                    browser.loadUrl("javascript:GetAccount()");
                }else if(url.equals(FB_URL_LOG_IN_HTTPS)) {
                    Logger.debug("check if already signed in");
                    browser.loadUrl(jstext);
                    browser.loadUrl("javascript:CheckLoggedIn()");
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("shouldOverrideUrlLoading - " + url);
                // Keeps the default behaviour and only logs, so every navigation stays inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view,url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("onPageStarted - " + url);
                mCurrentPageUrl = url;

                // Once BackToFPSA has hidden the browser, later loads no longer bring up the
                // progress dialog.
                if (browser.getVisibility() != android.view.View.GONE) {
                    showProgressDialog(getString(R.string.wv_loading));
                }
                CheckURL(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    		// Same handling as the controller's error listener in settings(): set the flag,
	    		// then choose a dialog by current connectivity.
	    		bNetworkErrorOccurred = true;
        		if (!checkNetworkStatus()) {
            		showNetworkErrorDialog();   		
            	} else {
            		showErrorDialog();
            		
            	}
            }
            
        });
    }
	
    /**
     * Non-cancelable, so the only way out is OK, which sets result 1, broadcasts "dismiss", opens
     * WelcomeActivity and finishes.
     */
    final void showErrorDialog() {
    	new AlertDialog.Builder(this)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.errorMsgDialogTitle))
		.setMessage(getString(R.string.errorMsgDialogMsg))
		.setPositiveButton(getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(1);
				Intent intent = new Intent("android.intent.action.MAIN").putExtra("message", "dismiss");
	    		sendBroadcast(intent);
				goBackWelcomePage();
    			dialog.dismiss();
    			finish();
			} 
		}).show();
    }
    
    boolean bNetworkErrorOccurred = false;
	/**
	 * Read by settings() to refuse new fetches once a load has failed.
	 */
	final void showNetworkErrorDialog() {
    	new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(getString(R.string.no_network_title))
		.setMessage(getString(R.string.no_network_content))
		.setPositiveButton(getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(1);
				Intent intent = new Intent("android.intent.action.MAIN").putExtra("message", "dismiss");
	    		sendBroadcast(intent);
				goBackWelcomePage();
    			dialog.dismiss();
    			finish();
			} 
		}).show();   		  
    }
	 
    /**
     * The message only takes effect when the dialog is first created; later calls just show the
     * same dialog again. The dialog is indeterminate and not cancelable, and exceptions from show
     * are swallowed.
     */
    final void showProgressDialog(String msg) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(this, "", msg, true, false);
			} else {
				mProgressDialog.show();
			}
		} catch (Exception e) {}
    }
    
    private void showUnsupportedAlertDialog() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, the dialog is wrapped in the Sherlock light dialog theme;
				// older platforms get the plain builder and the alert icon.
				new AlertDialog
						.Builder(new ContextThemeWrapper(this, R.style.Theme_Sherlock_Light_Dialog))
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.unsupport_dialog_title)
						.setMessage(R.string.unsupport_dialog_desc)
						.setPositiveButton(android.R.string.ok, new OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								setResult(1);
								finish();
							}
						})
						.show();
			} else {
				new AlertDialog.Builder(this)
					.setCancelable(false)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.unsupport_dialog_title)
					.setMessage(R.string.unsupport_dialog_desc)
					.setPositiveButton(android.R.string.ok, new OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							setResult(1);
							finish();
						}
					})
					.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
     /**
      * Constructed with the activity on the UI thread, so handleMessage runs there. Message 2 only
      * logs the "updatesetting" value. Message 3 broadcasts "dismiss", closes the progress dialog
      * and opens the result page with the message's data bundle. Message 4 comes from
      * notifyLoggedIn.
      */
     Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
				Logger.debug("msg id: " + msg.what);
			switch (msg.what) {
				case 2:
				Logger.info("setting has updated: " + msg.getData().getString("updatesetting"));
				break;
			case 3:
		 		Intent intent = new Intent("android.intent.action.MAIN").putExtra("message", "dismiss");
	    		sendBroadcast(intent);
	    		Bundle bundle = msg.getData();
	    		dismissProgressDialog();
                goPrivacyResultPage(bundle);
				break;
			case 4:
				browser.setVisibility(View.GONE);
				settings(true);
				getSupportActionBar().show();
				break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        // The update files are installed before the network check. Without a network
        // NoNetworkActivity is started with CLEAR_TOP, but this activity is not finished.
        initFBScanner();
        if (!checkNetworkStatus()) {
    		Logger.debug("no network on MainActivity");
			startActivity(new Intent(this, NoNetworkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
  
    @Override
	protected void onDestroy() {
    	// Cancels mAUTask only if one was set, interrupting it if it is running.
    	if (mAUTask != null) {
    		mAUTask.cancel(true);
    	}
    	sendBroadcast(new Intent("android.intent.action.MAIN").putExtra("message", "dismiss"));
    	// The receiver is registered only when onResume found a network; unregisterReceiver throws
    	// for a receiver that was never registered, so the exception is swallowed.
    	try {
    		unregisterReceiver(mNetworkRecoveryReceiver);
    	} catch (Exception e) {}
		super.onDestroy();
	}
    
	@Override
	public void onBackPressed() {
		// Clears form data, history and cache of the shared scanning WebView, not the login
		// browser.
		if (mWebView != null) {
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.clearCache(true);
		}
		// "onlyFinishLicense" is sent to FINISH receivers, where goPrivacyResultPage sends
		// "finishAll".
		sendBroadcast(new Intent("android.intent.action.FINISH").putExtra("action", "onlyFinishLicense"));
	    finish();
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}
	
	private BroadcastReceiver mNetworkRecoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resumes from the recorded state: INIT reloads the login page, while PRIVACY and SCAN
			// rerun settings() without the progress screen. After a load error the settings path
			// does nothing.
			if (CONNECTIVITY_ACTION.equals(intent.getAction())) {
				Logger.info("receive recovery action: " + mScanState);
				switch (mScanState) {
				case INIT:
					loginFB();
					break;
				case PRIVACY:
					settings(false);
					break;
				case SCAN:
					settings(false);
					break;
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
        Logger.info("Resume FPSA");
        // Reports the install with the app's Facebook id on every resume, before the network
        // check.
        Settings.publishInstallAsync(getApplicationContext(), getString(R.string.facebook_id));
        if (!checkNetworkStatus()) {
    		Logger.info("Resume - no network");
			startActivity(new Intent(this, NoNetworkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
	        // Every resume with a network registers the receiver, rebuilds the login browser,
	        // creates a new controller around the shared WebView and restarts login from the first
	        // page.
	        registerReceiver(mNetworkRecoveryReceiver, new IntentFilter(CONNECTIVITY_ACTION));
			setupLoginWV();
			mWebView = WebViewControl.getWebViewService(MainActivity.this);
			fbScanController = new FacebookScanController(this, mWebView, mHandler);
			// Routes JScriptNotifyHandler's callbacks into the same handler the controller uses.
			JScriptNotifyHandler.setCallbackHandler(mHandler);

			loginFB();
        }
	}
	
}
