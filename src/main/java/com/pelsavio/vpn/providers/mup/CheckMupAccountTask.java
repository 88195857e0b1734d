/*
 * Singleton loop that checks the account on its own HandlerThread. startCheck posts START, which
 * posts CONTINUE_CHECK; each CONTINUE_CHECK runs regularUpdate, which sets the locale, asks
 * MupAgent for account info asynchronously and then posts the next check 30 seconds later. The
 * listener copies AuthKey, AccountID and PID into the MUPAccount statics and starts
 * TmVpnCommService when the auth key differs from the value before that round. stopCheck drops the
 * pending check and posts STOP, which quits the thread and clears the singleton.
 */
package com.pelsavio.vpn.providers.mup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.androidmup.ResultListener;
import com.pelsavio.vpn.mup.MUPAccount;
import com.pelsavio.vpn.service.TmVpnCommService;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class CheckMupAccountTask {

	/**
	 * regularUpdate, because the MUP Authkey may be update & changed from time
	 * to time, so if the authkey is updated, we need to report it to the VPN
	 * Server
	 */

	Context context;

	private Handler handler;
	static final int START = 0;
	static final int CONTINUE_CHECK = 1;
	static final int STOP = 2;

	HandlerThread ht;

	private static CheckMupAccountTask task;

	private static final String TAG = "CheckMupAccountTask";

	/**
	 * Clears the singleton so the next getInstance builds a new task; the handler field is left as
	 * it is.
	 */
	final void clean() {
		task = null;
		ht = null;
	}

	/**
	 * The context is only used on the first call; later calls return the existing task whatever
	 * context they pass.
	 */
	public static CheckMupAccountTask getInstance(Context context) {
		if (task == null) {
			task = new CheckMupAccountTask(context);
		}
		return task;
	}

	private CheckMupAccountTask(Context context) {
		this.context = context;
	}

	final void regularUpdate() {
		Log.d(TAG, "regular update mup account ");
		
		// Captured before the asynchronous call so the listener compares against the key from
		// before this round; on the first round the static still holds "X-YAMATO-AUTHKEY", so any
		// key returned differs and starts the service.
		final String oldAuthKey = MUPAccount.authKey;

		try {
			// Only the language part of the locale counts: Japanese maps to "JA-JP", Chinese to
			// "zh-TW", and any other language, such as French, to "en-US".
			String deviceLocale = Locale.getDefault().getLanguage()
					.toLowerCase();
			Log.d(TAG, "deviceLocale : " + deviceLocale);
			if (deviceLocale.contentEquals("ja")) {
				MUPAccount.locale = "JA-JP";
			} else if (deviceLocale.contentEquals("zh")) {
				MUPAccount.locale = "zh-TW";
			} else {
				MUPAccount.locale = "en-US";
			}
			
			MupAgent.getAccountInfo(new ResultListener() {
				@Override
				public void onResult(HashMap results) {
					Log.d(TAG, "getAccountInfo() ReturnCode = "
							+ results.get("ReturnCode"));
					// Only a ReturnCode of "0" updates the account fields; any other code leaves
					// them and the service untouched.
					if (((String) results.get("ReturnCode")).equals("0")) {
						// Successfully got Yamato account info.
						MUPAccount.authKey = (String) results.get("AuthKey");
						MUPAccount.accountID = (String) results.get("AccountID");
						MUPAccount.pID = (String) results.get("PID");
						
						
						Log.d(TAG, "current account id : " + MUPAccount.accountID
								+ " pid : " + MUPAccount.pID);
						
						// If the result has no AuthKey, authKey becomes null, equals returns
						// false, and the case counts as a change.
						if (!oldAuthKey.equals(MUPAccount.authKey)) 
						{
							Log.d(TAG, "MUPAccount is updated, need to update config !!");
							// update the auth key information to vpn server
							Intent i = new Intent(context, TmVpnCommService.class);
							Bundle b = new Bundle();
							b.putInt("VPN_COMMAND", 6);
							i.putExtras(b);
							context.startService(i);
						}
						
					}

				}
			});

		} catch (MupNotInstalledException e) {
			// Application is not installed
			Log.e(TAG, "MUP is not installed, startActivation() failed.");
			e.printStackTrace();
		} catch (NullPointerException e1) {
			Log.e(TAG, "MUP is not enabled.");
		}

		
		// Runs after both catches, so the 30,000 ms loop goes on whether or not the lookup worked.
		handler.sendEmptyMessageDelayed(CONTINUE_CHECK, (long) (30*1000));		
	}
	

	
	
	/**
	 * Quitting an earlier thread first means a repeated call leaves one loop running; messages
	 * queued on the old looper are dropped with it.
	 */
	public void startCheck() {
		if (ht != null) {
			ht.quit();
			ht = null;
		}
		ht = new HandlerThread("CheckMupAccountTask");
		ht.start();

		handler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					// Passing through START means the first check runs at once, with no delay.
					sendEmptyMessage(CONTINUE_CHECK);
					break;
				case CONTINUE_CHECK:
					regularUpdate();
					break;
				case STOP:
					// Quitting the looper drops any queued CONTINUE_CHECK, which ends the loop.
					ht.quit();
					clean();
					break;
				}
			}
		};

		handler.sendEmptyMessage(START);
	}

	public void stopCheck() {
		if (handler != null) {
			// Removing queued checks before posting STOP keeps a pending check from running first;
			// nothing happens if startCheck never ran.
			handler.removeMessages(CONTINUE_CHECK);
			handler.sendEmptyMessage(STOP);
		}
	}
}
