/*
 * Sends install-referrer and event pings to a remote tracking endpoint, but only while a string
 * resource enables it. onReceive takes a referrer extra from a broadcast, saves it to preferences
 * and the static cache, then sends a ping with no event. trackEvent sends pings that carry an
 * event key and value. Each ping's query URL is built from device identifiers that are cached in
 * static fields after their first lookup, and is handed to a TrackerRequestThread that is started
 * without being waited on.
 */
package com.pelsavio.tmmssuite.tracker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.settings.AntiTheftPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

public class MdotMTracker extends BroadcastReceiver{
	private static String androidId = null;
	private static String packageName = null;
	private static String referrer = null;
	private static String limitAdTracking = null;
	private static String advertisingId = null;
	
	public static void trackEvent(Context context, String strEventKey, String strValue) {
		if (isEnabled()) {
			// Only the exact key "heavyUse" sets the flag passed to the request thread; a null key
			// yields false.
			boolean checkHeavyUse = (strEventKey != null)?strEventKey.equals("heavyUse"):false;
			sendRequest(buildUrl(context, strEventKey, strValue), checkHeavyUse);
		}
	}
	
	private static void sendRequest(final String url, final boolean checkHeavyUse) {
		// The request runs on its own thread, so the caller returns before the request is made.
		TrackerRequestThread request = new TrackerRequestThread(url, checkHeavyUse);
		request.start();
	}
	
	/**
	 * Requires ActionRunner to hold the app context; the resource value matches "enable" in any letter case.
	 */
	public static boolean isEnabled() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		return context.getString(R.string.mdotm_sdk_integrate).equalsIgnoreCase("enable");
	}
	
	@SuppressLint("DefaultLocale")
	private static String buildUrl(Context context, String strEventKey, String strValue){
		// Fields are cached for the process lifetime, so each lookup below runs at most once
		// unless it left its field null.
		if (referrer==null) {
			referrer = AntiTheftPrefs.getReferrer();
		}
		Logger.info("Saved referrer: " + referrer);

		if (androidId == null) {
			try {
				// Any failure here, including a missing id, leaves "0".
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase();
				if (androidId == null) {
					androidId = "0";
				}
			} catch (Exception e) {
				androidId = "0";
			}
		}
		// limitAdTracking is set only by a successful lookup, so a failed lookup is retried on the
		// next call and the defaults are used meanwhile.
		if (limitAdTracking==null) {
			// Reset on every retry, so a failed lookup sends an empty id.
			advertisingId = "";
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
				if (adInfo!=null) {
					advertisingId = adInfo.getId();
					if (advertisingId==null) {
						advertisingId = "";
					}
					if (adInfo.isLimitAdTrackingEnabled()) {
						limitAdTracking = "1";
					} else {
						limitAdTracking = "0";
					}
				}
			} catch (Exception ex) {
				// advertising id unavailable; keep defaults
			}
		}
		if (packageName==null) {
			Context packageContext = context.getApplicationContext();
			if (packageContext!=null) {
				packageName = packageContext.getPackageName();
			} else {
				packageName = "null_package";
			}
		}
		StringBuilder str_url = new StringBuilder("https://secure.mdotm.com/ads/receiver.php?referrer=").append(URLEncoder.encode(referrer))
										.append("&package=").append(URLEncoder.encode(packageName))
		                                .append("&gaid=").append(URLEncoder.encode(advertisingId))
										.append("&ate=").append(limitAdTracking==null ? "0" : limitAdTracking)
										.append("&deviceid=").append(URLEncoder.encode("0"))
										.append("&androidid=").append(URLEncoder.encode(androidId))
										.append("&advid=").append(URLEncoder.encode("advertiser@contact.example"));
		String myUrl = str_url.toString();
		// Event parameters are added only when both key and value are non-null, so the broadcast
		// ping carries none.
		if (strEventKey!=null && strValue!=null) {
			str_url.append("&eventID=").append(strEventKey).append("&value=").append(strValue);
			myUrl = str_url.toString();
		}
		
		Logger.debug(myUrl);
		return myUrl;
	}
	
	static String readStream(InputStream is) throws IOException {
		Reader reader = null;
		try {
			StringBuilder sb = new StringBuilder(1024);
			char[] tmp = new char[512];
			// Decodes as UTF-8 in 512-char chunks; for example, 1300 chars are read as 512, 512
			// and 276.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 512);
			int charactorsRead = 0;
			while ((charactorsRead = reader.read(tmp)) != -1) {
				sb.append(tmp, 0, charactorsRead);
			}
			return sb.toString();
		} catch (IOException e) {
			// The error is passed on unchanged, but the finally block still closes the reader
			// first.
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isEnabled()) {
			// This local value is used only for logging, so the fallback strings are never saved
			// or sent.
			String referrer = "null_referrer_found";
			try {
				referrer = intent.getStringExtra("referrer");
				if(referrer == null){
					referrer = "null_referrer_found";
				}
				else {
					// Stored only when the extra is present, so a broadcast without a referrer
					// keeps any earlier value.
					AntiTheftPrefs.setReferrer(referrer);
					MdotMTracker.referrer = referrer;
				}
			}
			catch (Exception e) {
				referrer = "exception_found_retrieving_referrer";
			}
			Logger.info("Received referrer: " + referrer);
			trackEvent(context, null, null);
		}
	}
}
