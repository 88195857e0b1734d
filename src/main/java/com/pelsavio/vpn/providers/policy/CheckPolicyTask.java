/*
 * Keeps the app whitelist policy up to date on a HandlerThread loop. START initializes the policy
 * receiver and triggers the first check; each check runs an HttpAsyncTask that fetches the
 * whitelist JSON, and that task's background step schedules the next check six hours later. On
 * completion the body is checked against its signature header through TmVpnPolicyManager, or
 * replaced by a built-in default, and parseResultAndUpdatePolicy turns it into PolicyItems that
 * are applied and saved. whitelistResult and the If-Modified-Since value carry over between
 * rounds, and forceUpdate re-applies the last accepted whitelist without fetching.
 */
package com.pelsavio.vpn.providers.policy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelsavio.vpn.common.TmVpnPolicyManager;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.utils.TMHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckPolicyTask {
	
	private Context context;
	private TmVpnPolicyManager mPolicyManager;

	Handler handler;
	static final int START = 0;
	static final int CONTINUE_CHECK = 1;
	static final int STOP = 2;

	HandlerThread ht;

	private static CheckPolicyTask task;

	private static final String TAG = "CheckPolicyTask";
	/**
	 * Last whitelist JSON that was accepted; while it is empty, parsing is skipped.
	 */
	String whitelistResult = "";
	/**
	 * Holds the previous response's Last-Modified so it can be sent back as If-Modified-Since; the
	 * first request sends an empty value.
	 */
	String httpReqHeaderifModifySince = "";
	/**
	 * Resolved once, in the constructor, and handed to each parser.
	 */
	private String systemBrowserPackageName = "";
	/**
	 * Resets the singleton and the whitelist only; the If-Modified-Since value and the policy
	 * manager stay on this instance.
	 */
	final void clean() {
		Log.d(TAG, "clean the task and ht");
		task = null;
		ht = null;
		whitelistResult = "";
	}

	/**
	 * The constructor is public, so only instances made here are shared; the context is ignored
	 * after the first call.
	 */
	public static CheckPolicyTask getInstance(Context context) {
		if (task == null) {
			task = new CheckPolicyTask(context);
		}

		return task;
	}

	public CheckPolicyTask(Context context) {
		this.context = context;
		mPolicyManager = new TmVpnPolicyManager(this.context);
		// Queries PackageManager on the constructing thread, before any check runs.
		systemBrowserPackageName = getSystemBrowserPackageName();
	}

	final void initPolicyReceiver() {
		mPolicyManager.initialize();
	}

	final boolean isValidResult(String bodyMsg, String sigMsg) {
		return mPolicyManager.validateList(bodyMsg, sigMsg);
	}

	/**
	 * Returns early on an empty whitelist, so forceUpdate before the first completed fetch does
	 * nothing. The parser gets the browser name before parsing so it can append that browser.
	 */
	final void parseResultAndUpdatePolicy() {
		if (whitelistResult.length() == 0) {
			Log.d(TAG, "white list is empty");
			return;
		}
		
		PolicyParser parser = new PolicyParser();
		parser.setSysteBrowserPackageName(systemBrowserPackageName);
		ArrayList<PolicyItem> items = parser
				.parsePolicyList(whitelistResult);
		Log.d(TAG, "policyList:" + items);
		// A parsed list is applied and saved; an empty parse result falls back to the saved
		// policy, if there is one, and leaves it saved.
		if (items != null && items.size() > 0) {
			mPolicyManager.updateList(items);
			PolicyPersistanceHelper.savePolicy(items);
		} else {

			PolicyPersistanceHelper helper = PolicyPersistanceHelper
					.getInstance(context);
			if (helper != null && helper.getPolicy() != null
					&& helper.getPolicy().size() > 0) {
				mPolicyManager.updateList(helper.getPolicy());
			}
		}
	}

	/**
	 * Does not reschedule itself; the next CONTINUE_CHECK is posted from the task's
	 * doInBackground.
	 */
	final void regularUpdate() {
		
		HttpAsyncTask task = new HttpAsyncTask();
		task.setURL("http://policy.provider.example/1.0/android.json");
		task.execute();
	}

	/**
	 * Fetches the whitelist on a background thread and picks which body to apply in onPostExecute.
	 */
	class HttpAsyncTask extends
			AsyncTask<Void, Void, TMHttpClient.ResponseData> {
		private String url;

		public void setURL(String url) {
			this.url = url;
		}

		@Override
		protected TMHttpClient.ResponseData doInBackground(Void... params) {
			TMHttpClient.ResponseData result = null;

			try {
				// The stored value is replaced with this response's Last-Modified, which is null
				// when the response has no such header.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("If-Modified-Since", httpReqHeaderifModifySince); // HTTP
																				// Header
				result = TMHttpClient.httpGet(url, headers);

				// Get HTTP Response Header and store it for next HTTP Request
				httpReqHeaderifModifySince = (String) result.responseHeaders
						.get("Last-Modified");

				Log.i(TAG, "Http Response Header [Last-Modified:"
						+ httpReqHeaderifModifySince + "]");
			} catch (Exception e) {	
				
				// Any exception, including one from reading responseHeaders, ends with a null
				// result, which onPostExecute handles as a failed fetch.
				e.printStackTrace();
				result = null;
			} finally {
				// Schedules the next check 6 hours (21,600,000 ms) later, whether the request
				// succeeded or failed.
				handler.sendEmptyMessageDelayed(CONTINUE_CHECK, (long) (6*60*60*1000));
				Log.d(TAG, "do regular update - delay : " + 6*60*60*1000);		
			}

			return result;
		}

		/**
		 * Three outcomes: a null result applies the default whitelist at once, an empty body is
		 * replaced by the default before the signature check, and a failed check also falls back
		 * to the default.
		 */
		protected void onPostExecute(TMHttpClient.ResponseData result) {
			super.onPostExecute(result);
			if (result == null) {
				// request failed, fall back to the default whitelist
				Log.e(TAG,
						"whitelist get from server failed, use default");
				whitelistResult = "{\"Domain\": {},\"AppPolicy\": {\"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },\"com.android.browser\" : { \"action\": \"proxy\" }},\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },\"com.android.providers.media\" : { \"action\": \"proxy\" }}},\"NextCheck\": 86400}";
				parseResultAndUpdatePolicy();
				return;
			}
			Log.d(TAG, "result:" + result.message);

			if (result.message == null || result.message.length() == 0) {
				Log.e(TAG,
						"whitelist get from server failed, use default");

				result.message = "{\"Domain\": {},\"AppPolicy\": {\"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },\"com.android.browser\" : { \"action\": \"proxy\" }},\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },\"com.android.providers.media\" : { \"action\": \"proxy\" }}},\"NextCheck\": 86400}";
			}
			// The signature comes from the x-amz-meta-sign response header and is null if the
			// header is absent.
			String sig = (String) result.responseHeaders.get("x-amz-meta-sign");
			if (isValidResult(result.message, sig)) {
				whitelistResult = result.message;
			}
			else
			{
				
				//valid is failed, use default and continue
				whitelistResult = "{\"Domain\": {},\"AppPolicy\": {\"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },\"com.android.browser\" : { \"action\": \"proxy\" }},\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },\"com.android.providers.media\" : { \"action\": \"proxy\" }}},\"NextCheck\": 86400}";

			}
			
			parseResultAndUpdatePolicy();
		}
	}

	final void uninitPolicyReceiver() {
		mPolicyManager.uninitialize();
	}

	/**
	 * Re-parses and re-applies the stored whitelist on the calling thread, with no network
	 * request.
	 */
	public void forceUpdate() {
		Log.d(TAG, "do force update");
		parseResultAndUpdatePolicy();
	}
	
	/**
	 * Finds apps that can view an http URL and returns the first one that has FLAG_SYSTEM set and
	 * whose package name contains "browser"; no match, or any exception, returns an empty string.
	 */
	public String getSystemBrowserPackageName() {
		String currentPackageName = "";		
		try { 
			Intent dummyIntent = new Intent(android.content.Intent.ACTION_VIEW);
			dummyIntent.setData(Uri.parse("http://beta-policy.provider.example/1.0/android.json"));
			PackageManager mPm = context.getPackageManager();
			List activities = mPm.queryIntentActivities(dummyIntent, 0);
			for (int i=0; i<activities.size(); i++) {
				ActivityInfo info = ((ResolveInfo)activities.get(i)).activityInfo;
				ApplicationInfo appInfo = info.applicationInfo;
				
				// FLAG_SYSTEM is the lowest bit, so comparing the masked value with 1 tests that
				// flag.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					String pkgName = appInfo.packageName;
					//check whether the pkName is browser or not
					if (pkgName.contains("browser")) {
						currentPackageName = pkgName;
						break;
					}
				}
			}
		} 
		catch(Exception ex) {
			currentPackageName = "";
		}
		
		Log.d(TAG, "get system browser package name "+ currentPackageName);
		return currentPackageName;
	}


	/**
	 * Quitting an earlier thread first leaves a single loop even if called twice.
	 */
	public void startCheck() {
		if (ht != null) {
			ht.quit();
			ht = null;
		}
		ht = new HandlerThread("CheckPolicyTask");
		ht.start();

		handler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					// The policy receiver is set up on the loop thread before the first fetch is
					// started.
					initPolicyReceiver();
					sendEmptyMessage(CONTINUE_CHECK);
					break;
				case CONTINUE_CHECK:
					regularUpdate();
					break;
				case STOP:
					// Order on STOP: the looper quits, shared state is cleared, then the policy
					// receiver is released.
					ht.quit();
					clean();
					uninitPolicyReceiver();
					break;
				}
			}
		};

		handler.sendEmptyMessage(START);
	}

	public void stopCheck() {
		if (handler != null) {
			// Dropping queued checks before STOP keeps a pending fetch from starting first; this
			// does nothing if startCheck never ran.
			handler.removeMessages(CONTINUE_CHECK);
			handler.sendEmptyMessage(STOP);
		}
	}
	
}
