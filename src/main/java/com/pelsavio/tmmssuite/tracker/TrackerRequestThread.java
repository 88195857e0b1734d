package com.pelsavio.tmmssuite.tracker;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one tracker request off the calling thread; the ServiceConfig base URL setting points it
 * at another server.
 */
public class TrackerRequestThread extends Thread {
	private final String url;
	private final boolean checkHeavyUse;

	public TrackerRequestThread(String url, boolean checkHeavyUse) {
		this.url = url;
		this.checkHeavyUse = checkHeavyUse;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(NetworkUtils.probeUrl(url)).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			String response = MdotMTracker.readStream(in);
			Logger.debug("Tracker response " + connection.getResponseCode() + (checkHeavyUse ? " (heavy use): " : ": ") + response);
		} catch (Exception e) {
			Logger.error("Tracker request failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
