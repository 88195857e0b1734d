/*
 * Drives one WebView through Facebook pages as a small state machine. A Builder clears the
 * listeners and parameters, then installs one FBWebViewManager subclass as the static current
 * state and passes it the WebView and client. launch() stops any load and calls that state's
 * start(). Each finished load reaches TMWebViewClient, which hands the URL to the current state's
 * process(). The state compares the URL with the constants below, then injects the script library
 * and calls a named script function, redirects, or reports a short message to the
 * PageFinishedListener. Load errors go to the state's error(), and because mState is static, every
 * controller shares one current state.
 */
package com.pelsavio.socialprivacyscanner.facebook.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookScanController {
	private static final String EMPTY_STRING = "";
	private static final String TAG = "FacebookScanController";
	/**
	 * Messages FacebookCheckLogin sends to the page-finished listener: the first when the mobile
	 * settings page opens directly, the second when a mobile login redirect opens instead.
	 */
	public final static String ALREADY_LOGIN_IN = "login_success";
	public final static String NOT_LOGIN_IN = "login_fail";
	protected static final String BLANK_URL = "about:blank";
	protected final static String FB_URL_LOGIN = "http://www.facebook.com/";
	protected final static String FB_URL_LOGIN_HTTPS = "https://www.facebook.com/";
	protected final static String FB_URL_LOGIN_FAILED = "https://www.facebook.com/login.php?login_attempt=1";
	protected final static String FB_URL_HOMEPAGE = "http://www.facebook.com/?sk=welcome";
	protected final static String FB_URL_HOMEPAGE_HTTPS = "https://www.facebook.com/?sk=welcome";
	protected final static String FB_URL_MESSAGE = "http://www.facebook.com/?sk=nf";
	protected final static String FB_URL_MESSAGE_RESPONSE = "http://www.facebook.com/ajax/updatestatus.php";
	protected final static String FB_URL_PRIVACY_SETTINGS = "https://www.facebook.com/settings/?tab=privacy&privacy_source=settings_menu";
	protected final static String FB_URL_LOGOUT = "http://www.facebook.com/logout.php";
	/**
	 * Login pages whose next parameter carries the desktop privacy settings address; Privacy and
	 * ConfigSetting treat reaching either one the same as reaching the settings page itself.
	 */
	protected final static String FB_EXTRA_REDIRECT_HTTP = "http://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
	protected final static String FB_EXTRA_REDIRECT_HTTPS = "https://www.facebook.com/login.php?next=https%3A%2F%2Fwww.facebook.com%2Fsettings%2F%3Ftab%3Dprivacy%26privacy_source%3Dsettings_menu";
	public final static String FB_M_URL = "http://m.facebook.com/";
	public final static String FB_M_URL_HTTPS = "https://m.facebook.com/";
	protected final static String FB_M_URL_LOGIN_FAILED = "https://m.facebook.com/login.php?refsrc";
	protected final static String FB_M_URL_LOGIN_HTTPS = "http://m.facebook.com/?refsrc";
	protected final static String FB_M_URL_HOMEPAGE = "http://m.facebook.com/?_rdr";
	protected final static String FB_M_URL_HOMEPAGE_HTTPS = "https://m.facebook.com/?_rdr";
	protected final static String FB_M_URL_HOMEPAGE2 = "http://m.facebook.com/home.php?refsrc";
	protected final static String FB_M_URL_DOWNLOAD = "http://m.facebook.com/download.php";
	protected final static String FB_M_URL_PRIVACY_SETTINGS =  "https://m.facebook.com/settings/";
	protected final static String FB_M_URL_PRIVACY_SETTINGS_2 = "https://www.facebook.com/settings?ref=mb&drop";
	/**
	 * Mobile login pages whose next parameter points at the mobile settings; FacebookCheckLogin
	 * reads a match as not logged in, while Privacy and ConfigSetting still run their scripts on
	 * it.
	 */
	protected final static String M_FB_EXTRA_REDIRECT_HTTP = "http://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
	protected final static String M_FB_EXTRA_REDIRECT_HTTPS = "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsettings%2F&refsrc=http%3A%2F%2Fm.facebook.com%2Fsettings%2F&_rdr";
	public interface PageStartedListener{
		void onPageStarted();
	}
	public interface PageFinishedListener{
		/**
		 * The message is empty for done, or one of "manual", "logfail", "url_not_found",
		 * ALREADY_LOGIN_IN or NOT_LOGIN_IN, depending on which state reports.
		 */
		void onPageFinished(String message);
	}
	public interface ReceivedErrorListener{
		void onReceivedError(int errorCode, String description, String failingUrl);
	}
	
	/**
	 * Static, so every controller instance and its client see one current state; each new Builder
	 * sets it to null and setState replaces it.
	 */
	private static FBWebViewManager mState;
	
	private WebView mWebView;
	private Context mContext;
	/**
	 * Written only after the state's process call returns, so while process runs it still holds
	 * the previous page's URL; static, so it is shared across instances.
	 */
	public static String CURRENT_URL = EMPTY_STRING;
	/**
	 * Parameters for the current state, filled through Builder.putParameter and read by
	 * ConfigSetting and PostWall under their key fields; each new Builder clears it.
	 */
	private Map<String, Object> mBundle = new HashMap<String, Object>();
	private TMWebViewClient mClient;
	private PageFinishedListener mPageFinishedListener;
	private PageStartedListener mPageStartedListener;
	private ReceivedErrorListener mReceivedErrorListener;
	/**
	 * Used by ConfigSetting to stagger fix-all script calls; with a null handler those calls are
	 * never posted.
	 */
	private Handler mHandler;
	
	public FacebookScanController(Context context, Handler handler){
		this(context, null, handler);
	}
	
	/**
	 * launch calls stopLoading on this WebView, so a controller that will launch needs a non-null
	 * one here.
	 */
	public FacebookScanController(Context context , WebView webView, Handler handler){
		mContext = context;
		mWebView = webView;
		mHandler = handler;
		FBWebViewManager.setContext(mContext);
		CookieManager.getInstance().setAcceptCookie(true);
        // createInstance must come before CookieSyncManager.getInstance, which otherwise throws;
        // the sync then flushes cookies to storage.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
		// One client per controller; setState hands it, with the WebView, to each state it
		// installs.
		mClient  = new TMWebViewClient();
		Logger.info("FacebookScanController constructing");
	}
	
	 private class TMWebViewClient extends WebViewClient{	        
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.info("'" + url + "' loaded");
			// Every finished load, including script-triggered navigations and redirects, goes
			// through the current state, which picks its next step from the URL alone.
			mState.process(url);
			CURRENT_URL = url; // for keep track current url, store after the mState process
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	Logger.info("'" + url + "' loading");
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The bridge "external" answers every page shown, so no link to another site is followed.
			String host = Uri.parse(url).getHost();
			// Returning true cancels the load. Example: "m.facebook.com" ends with ".facebook.com"
			// and loads; "notfacebook.com" neither equals nor ends with it and is blocked;
			// "about:blank" has no host and is blocked too.
			return host == null || !(host.equals("facebook.com") || host.endsWith(".facebook.com"));
		}
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){  
            Logger.error("Url: " + failingUrl + "  errorCode:" + errorCode +"  " + description);
            // The state sees the error before the base class runs; Login and LoginMobile latch the
            // code so their next process call ends the flow.
            mState.error(errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
        }
	}
	 
	 /**
	  * Mobile login flow: start loads the https home address, then process sorts the pages the
	  * WebView lands on into manual, signed-in, failed or manual-success outcomes.
	  */
	 public class LoginMobile extends FBWebViewManager {
		 /**
		  * Set by error and never reset, so after one failed load every later process call of this
		  * instance takes the error exit.
		  */
		 private int _errorCode = 0;
	        @Override
	        public void error(int errorCode, String description, String failingUrl){
	        	Logger.info("login error occur! " + description);
	        	_errorCode = errorCode;
	            if(mReceivedErrorListener != null)
	                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
	        }
	        @Override
	        public void process(String url) {
	        	// After an error the listener hears an empty message once and is cleared from the
	        	// controller, so no later page in this flow reports again.
	        	if (_errorCode != 0)
	        	{
	        		if (mPageFinishedListener != null) {
	        			mPageFinishedListener.onPageFinished(EMPTY_STRING);
	        			mPageFinishedListener = null;
	        		}
	        		return;
	        	}
	        	
        		// Checks run in this order and only the first match reports; a URL matching none
        		// of them reports nothing.
        		if (url.startsWith(FB_M_URL_LOGIN_HTTPS)){
	        		Logger.info("manual login");
	        		if(mPageFinishedListener != null)
	        			mPageFinishedListener.onPageFinished("manual");
        		}else if (url.equals(FB_M_URL_HOMEPAGE) || url.equals(FB_M_URL_HOMEPAGE_HTTPS)){
	        		Logger.info("already sign in");
	        		if(mPageFinishedListener != null)
	        			mPageFinishedListener.onPageFinished(EMPTY_STRING);
        		}else if (url.startsWith(FB_M_URL_LOGIN_FAILED) && url.endsWith("rdr") && url.indexOf("signup_layout") > 0){
	        		Logger.info("login fail");
	        		if(mPageFinishedListener != null)
	        			mPageFinishedListener.onPageFinished("logfail");	        			
        		}else if (url.startsWith(FB_M_URL_HOMEPAGE2) || url.startsWith(FB_M_URL_DOWNLOAD)){
	        		Logger.info("manual login sucess");
	        		if(mPageFinishedListener != null)
	        			mPageFinishedListener.onPageFinished(EMPTY_STRING);
        		}
	        }
			@Override
			public void start() {
				//redirect to login page
				if(mPageStartedListener != null)
					mPageStartedListener.onPageStarted();
				setDefaultWebViewUserAgent();
				WEB_VIEW.loadUrl(FB_URL_LOGIN_HTTPS);
			}
	 }
	
	/**
	 * Scan flow: start opens the mobile settings page; process runs the scan on the desktop
	 * settings or login-redirect pages and on the mobile settings or login-redirect pages, and
	 * sends any other mobile page back to mobile settings.
	 */
	public class Privacy extends FBWebViewManager{

		@Override
        public void error(int errorCode, String description, String failingUrl){
        	Logger.info("privacy error occur! " + description);
            if(mReceivedErrorListener != null)
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
		
		@Override
		public void process(String url) {
			if (url.equals(FB_URL_PRIVACY_SETTINGS) 
					|| url.equals(FB_EXTRA_REDIRECT_HTTP)
					|| url.equals(FB_EXTRA_REDIRECT_HTTPS)){
				Logger.info("scan privacy");
				// evaluateJavascript exists from KITKAT (API 19); older versions load the library
				// string as a URL instead. Either way the library is injected before the trigger
				// call that follows.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Logger.info("onReceiveValue value=" + value);
						}
					});	
				} else {
					WEB_VIEW.loadUrl(jsLib);
				}
				WEB_VIEW.loadUrl("javascript:TriggerScan();");
				// The listener is told right after the trigger call is issued; the scan's own
				// result does not come back through this method.
				if(mPageFinishedListener != null)
					mPageFinishedListener.onPageFinished(EMPTY_STRING);
			} else if (url.startsWith(FB_M_URL) 
					|| url.startsWith(FB_M_URL_HTTPS)){
				Logger.info("not correct url, redirct to mFB");
				//Redirect to mFB for scanning.
				setGalaxyNexusWebViewUserAgent();
				if (url.startsWith(FB_M_URL_PRIVACY_SETTINGS) 
						|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTP)
						|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTPS)){
					Logger.info("scan mFB privacy");
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								Logger.info("onReceiveValue value=" + value);
							}
						});	
					} else {
						WEB_VIEW.loadUrl(jsLib);
					}
					
					WEB_VIEW.loadUrl("javascript:TriggerMFBScan();");
					if(mPageFinishedListener != null)
						mPageFinishedListener.onPageFinished(EMPTY_STRING);
				} else {
					// Any other mobile page redirects to the settings page; process runs again
					// when it finishes.
					WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
				}
			}else{
				Logger.info("not match setting page " + url);
			}
		}

		@Override
		public void start() {
			if(mPageStartedListener != null)
				mPageStartedListener.onPageStarted();
			WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
		}
		
	}
	
	/**
	 * Applies settings through script calls on the settings page: with fixAll false one item taken
	 * from the bundle, with fixAll true every entry of a JSON array.
	 */
	public class ConfigSetting extends FBWebViewManager{

		/**
		 * These are key names, not values; callers pass the same strings to putParameter. CURRENT
		 * is spliced into the script unquoted, so it must already be a script literal.
		 */
		public final String ITEM_ID = "itemId";
		public final String CURRENT = "current";
		public final String JSON_DATA = "json_data";
		private boolean isFixAll = false;
		
		public ConfigSetting(boolean fixAll) {
			super();
			isFixAll = fixAll;
		}

		@Override
        public void error(int errorCode, String description, String failingUrl){
        	Logger.info("config setting error occur! " + description);
            if(mReceivedErrorListener != null)
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
		
		@Override
		public void process(String url) {
			if (url.equals(FB_URL_PRIVACY_SETTINGS) 
					|| url.equals(FB_EXTRA_REDIRECT_HTTP)
					|| url.equals(FB_EXTRA_REDIRECT_HTTPS)){
				// Missing bundle entries come back null and concatenate as the text null. Example:
				// itemId "abc" and current "1" build javascript:SetFBPSetting('abc',1). This
				// desktop branch ignores isFixAll and never calls the listener.
				String strItemId = (String) mBundle.get(ITEM_ID);
				String strCurrent = (String) mBundle.get(CURRENT);
				
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Logger.info("onReceiveValue value=" + value);
						}
					});	
				} else {
					WEB_VIEW.loadUrl(jsLib);
				}
				
				WEB_VIEW.loadUrl("javascript:SetFBPSetting('" + strItemId + "'," + strCurrent + ")");
			}else if (url.startsWith(FB_M_URL) 
					|| url.startsWith(FB_M_URL_HTTPS) 
					|| url.startsWith(FB_M_URL_PRIVACY_SETTINGS_2)){
				Logger.info("config setting but not correct url, redirct to mFB");
				//Redirect to mFB for scanning.
				if (url.equals(FB_M_URL_PRIVACY_SETTINGS) 
						|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTP)
						|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTPS)){
					Logger.info("config mFB privacy");
					String strItemId = (String) mBundle.get(ITEM_ID);
					String strCurrent = (String) mBundle.get(CURRENT);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								Logger.info("onReceiveValue value=" + value);
							}
						});	
					} else {
						WEB_VIEW.loadUrl(jsLib);
					}
					
					if (!isFixAll)
					{
						WEB_VIEW.loadUrl("javascript:SetMFBPSetting('" + strItemId + "'," + strCurrent + ")");
					}
					else
					{
						// JSON_DATA must hold an array of objects with "id" and "value" fields;
						// the value goes into the script unquoted, like CURRENT.
						String WebSetting = (String) mBundle.get(JSON_DATA);
						try {
					        final JSONArray jsonArray = new JSONArray(WebSetting);
					        for (int i = 0; i < jsonArray.length(); i++) {
					            if (mHandler != null) {
					            	final int index = i;
					                // Calls are spaced FIX_ALL_DELAY milliseconds apart by index:
					                // three entries run at 0, 500 and 1000 ms. A failing entry
					                // only prints its stack trace, and the others still run.
					                mHandler.postDelayed(new Runnable() {
					                    public void run() {
					                        try {
					                            JSONObject jsonObj = jsonArray.getJSONObject(index);
					        					String Id = jsonObj.getString("id");
					        					String Value = jsonObj.getString("value");
					        					WEB_VIEW.loadUrl("javascript:SetMFBPSetting('" + Id + "'," + Value + ")");
					                        } catch (Exception e) {
					                        	e.printStackTrace();
					                        }
					                    }
					                }, FIX_ALL_DELAY * i);
					            }
					        }
					    } catch (JSONException e) {
					    	e.printStackTrace();
					    }						
					}
					// Called at once, before any delayed fix-all call has run.
					if(mPageFinishedListener != null)
						mPageFinishedListener.onPageFinished(EMPTY_STRING);
				} else {
					// The listener hears an empty message here as well, before the redirected page
					// loads; process runs again on that page and can report a second time.
					setGalaxyNexusWebViewUserAgent();
					WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
					if(mPageFinishedListener != null)
						mPageFinishedListener.onPageFinished(EMPTY_STRING);
				}
			}else{
				// Any URL outside both groups reports "url_not_found"; the listener is kept, so a
				// later page can still report.
				if(mPageFinishedListener != null)
					mPageFinishedListener.onPageFinished("url_not_found");
			}
		}

		@Override
		public void start() {
			Logger.debug("current url: " + WEB_VIEW.getUrl());
			if(mPageStartedListener != null)
				mPageStartedListener.onPageStarted();
			//redirect to privacy page
			//Default is FB mobile
			WEB_VIEW.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
		}
		
	}

	/**
	 * Desktop login: on the https home it injects the library and calls LogonFB with two empty
	 * strings; the welcome pages or the http home report success, and the failed-login page is
	 * only logged.
	 */
	public class Login extends FBWebViewManager {
		private int _errorCode = 0;
        @Override
        public void error(int errorCode, String description, String failingUrl){
        	Logger.info("login error occur! " + description);
        	_errorCode = errorCode;
            if(mReceivedErrorListener != null)
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
        @Override
        public void process(String url) {
        	if (_errorCode != 0)
        	{
        		if (mPageFinishedListener != null) {
        			mPageFinishedListener.onPageFinished(EMPTY_STRING);
        			mPageFinishedListener = null;
        		}
        		return;
        	}
        	
        	// Exact equality, so the https home with any query string matches no branch and
        	// reports nothing.
        	if (url.equals(FB_URL_LOGIN_HTTPS)){
        		Logger.info("script login");
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Logger.info("onReceiveValue value=" + value);
						}
					});	
				} else {
					WEB_VIEW.loadUrl(jsLib);
				}
        		WEB_VIEW.loadUrl("javascript:LogonFB('', '')");
        	} else if (url.equals(FB_URL_LOGIN_FAILED)) {
        		Logger.info("login fail");
        	} else if(url.equals(FB_URL_HOMEPAGE) || url.equals(FB_URL_HOMEPAGE_HTTPS) || url.equals(FB_URL_LOGIN)) {
        		Logger.info("login success");
        		if(mPageFinishedListener != null)
        			mPageFinishedListener.onPageFinished(EMPTY_STRING);
        	}
        }
		@Override
		public void start() {
			//redirect to login page
			if(mPageStartedListener != null)
				mPageStartedListener.onPageStarted();
			WEB_VIEW.loadUrl(FB_URL_LOGIN_HTTPS);
		}
	}
	
	/**
	 * Chain driven by page loads: the news-feed page posts the bundled message, the status-update
	 * response page loads desktop settings, and reaching settings reports done.
	 */
	public class PostWall extends FBWebViewManager {
		public final String MESSAGE = "message";
		
        /**
         * Errors are only logged here, so the error listener never hears of failures in this flow.
         */
        @Override
        public void error(int errorCode, String description, String failingUrl){
        	Logger.info("posting error occur! " + description);
        }
		
		@Override
		public void process(String url) {
			if (url.equals(FB_URL_MESSAGE)){
				// Read under the MESSAGE key, so the caller must put a String with
				// putParameter(MESSAGE, ...) before launch.
				String strMessage = (String) mBundle.get(MESSAGE);
				Logger.info("posting message " + strMessage);
				
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Logger.info("onReceiveValue value=" + value);
						}
					});	
				} else {
					WEB_VIEW.loadUrl(jsLib);
				}
				
				// The message is passed as a quoted script string, its quotes escaped.
				WEB_VIEW.loadUrl("javascript:postonFBWall(" + JSONObject.quote(strMessage) + ");");
			}else if (url.equals(FB_URL_MESSAGE_RESPONSE)) {
				Logger.info("redirect to privacy pgae");
				WEB_VIEW.loadUrl(FB_URL_PRIVACY_SETTINGS);
			}else if(url.equals(FB_URL_PRIVACY_SETTINGS)) {
				if(mPageFinishedListener != null)
					mPageFinishedListener.onPageFinished(EMPTY_STRING);
			}
		}

		@Override
		public void start() {
			//redirect to post message page
			WEB_VIEW.loadUrl(FB_URL_MESSAGE);
		}
	}
	
	public class Logout extends FBWebViewManager{
		@Override
        public void error(int errorCode, String description, String failingUrl){
        	Logger.info("logout error occur! " + description);
            if(mReceivedErrorListener != null)
                mReceivedErrorListener.onReceivedError(errorCode, description, failingUrl);
        }
		@Override
		public void process(String url) {
			// The "stype=lo" contains-test accepts any URL carrying that parameter, as well as the
			// exact logout address. clearCache(true) removes disk files too.
			if (url.indexOf("stype=lo") != -1 || (url.equals(FB_URL_LOGOUT))){
				Logger.info("logout sucess");
				WEB_VIEW.clearFormData();
				WEB_VIEW.clearHistory();
				WEB_VIEW.clearCache(true);
				if(mPageFinishedListener != null)
					mPageFinishedListener.onPageFinished(EMPTY_STRING);
			} else if (url.equals(FB_URL_PRIVACY_SETTINGS)) {
				// On the settings page, run the logout script
				if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Logger.info("onReceiveValue value=" + value);
						}
					});	
				} else {
					WEB_VIEW.loadUrl(jsLib);
				}
				WEB_VIEW.loadUrl("javascript:logout();");
			}
		}
		@Override
		public void start() {
			// Three cases: a null URL, meaning nothing has loaded yet, opens desktop settings so
			// process runs the script there; the logout address reports done at once; any other
			// page gets the logout script directly.
			String strUrl = WEB_VIEW.getUrl();
			Logger.debug("current url: " + strUrl);
			if(strUrl != null) {
				if (strUrl.equals(FB_URL_LOGOUT)){
					if(mPageFinishedListener != null)
						mPageFinishedListener.onPageFinished(EMPTY_STRING);
				} else {
					if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						WEB_VIEW.evaluateJavascript(jsLib, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								Logger.info("onReceiveValue value=" + value);
							}
						});	
					} else {
						WEB_VIEW.loadUrl(jsLib);
					}
					WEB_VIEW.loadUrl("javascript:logout();");
				}
			} else {
				WEB_VIEW.loadUrl(FB_URL_PRIVACY_SETTINGS);
			}
		}
	}
	
	/**
	 * Session probe: loads mobile settings and reports by where the WebView lands.
	 */
	public class FacebookCheckLogin extends FBWebViewManager {
		WebView webView;

		@Override
		public void error(int errorCode, String description, String failingUrl){
			Logger.info("config setting error occur! " + description);
        }
		
		@Override
		public synchronized void process(String url) {
			// Each finished load sends exactly one message, so an intermediate page matching
			// neither prefix sends "url_not_found" as well.
			if (url.startsWith(FB_M_URL_PRIVACY_SETTINGS)) {
				if (mPageFinishedListener != null) {
					mPageFinishedListener.onPageFinished(ALREADY_LOGIN_IN);
				}
			} else if (url.startsWith(M_FB_EXTRA_REDIRECT_HTTP)
					|| url.startsWith(M_FB_EXTRA_REDIRECT_HTTPS)) {
				if (mPageFinishedListener != null) {
					mPageFinishedListener.onPageFinished(NOT_LOGIN_IN);
				}
			} else {
				if (mPageFinishedListener != null) {
					mPageFinishedListener.onPageFinished("url_not_found");
				}
			}
		}

		@Override
		public void start() {
			// Keeps its own reference to the WebView installed by setState for use in this call.
			webView = WEB_VIEW;
			Logger.debug("current url: " + webView.getUrl());
			if (mPageStartedListener != null) {
				mPageStartedListener.onPageStarted();
			}
			webView.loadUrl(FB_M_URL_PRIVACY_SETTINGS);
		}
	}
	
	/**
	 * May return null after getBuilder and before setState, because the Builder constructor clears
	 * it.
	 */
	public FBWebViewManager getState() {
		return mState;
	}
	
	/**
	 * Call order: getBuilder, then listeners and parameters, then setState, then launch; the
	 * constructor runs first, so nothing added before it survives.
	 */
	public class Builder{		
		private Builder(){
			mState = null;
			mBundle.clear();
			mPageStartedListener = null;
			mPageFinishedListener = null;
			mReceivedErrorListener = null;
			Logger.info("FacebookScanController builder constructing");
		}		
		public Builder addPageFinishedListener(PageFinishedListener listener){
			mPageFinishedListener = listener;
			return this;
		}
		public Builder addPageStartedListener(PageStartedListener listener){
			mPageStartedListener = listener;
			return this;
		}
		public Builder addReceivedErrorListener(ReceivedErrorListener listener){
			mReceivedErrorListener = listener;
			return this;
		}
		public Builder putParameter(String key, Object obj){
			mBundle.put(key, obj);
			return this;
		}
		/**
		 * Must come before launch, since the Builder constructor sets mState to null; it also
		 * passes this controller's handler, WebView and client to the state.
		 */
		public Builder setState(FBWebViewManager state) {
			mState = state;
			mState.setHandler(mHandler);
			mState.setWebView(mWebView, mClient);
			return this;
		}
		public void launch(){
			// Any load still running from an earlier flow is stopped before the new state issues
			// its own first load.
			mWebView.stopLoading();
			mState.start();
		}
	}
	
	/**
	 * Each call clears the controller's shared listeners, parameters and state, so nothing set
	 * through an earlier builder carries over.
	 */
	public Builder getBuilder(){
		return new Builder();
	}
	
	/**
	 * Milliseconds between fix-all script calls in ConfigSetting, multiplied by each entry's
	 * index.
	 */
	public static final int FIX_ALL_DELAY = 500;
}
