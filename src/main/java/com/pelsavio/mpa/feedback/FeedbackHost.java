/*
 * Shared context handed to FeedbackWorker: the application context, the feedback database, a
 * cached thread pool for background work, the cache directory and the optional result listener.
 * Send outcomes are turned into SendResult objects here and passed to that listener when one is
 * set; otherwise they are only logged.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;
import com.pelsavio.mpa.feedback.FeedbackApi.ResultListener;
import com.pelsavio.mpa.feedback.FeedbackApi.SendResult;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FeedbackHost {
	private final static String LOG_TAG = MpaLog.tagFor(FeedbackHost.class);

	private final FeedbackDatabase database;
	private final ExecutorService executor;
	private final Context context;
	private ResultListener resultListener;
	private File cacheDir = null;

	FeedbackHost(Context context, FeedbackDatabase database) {
		this.context = context;
		this.database = database;
		// A cached pool creates threads on demand and reuses idle ones, so submitted work is not
		// queued behind a fixed thread count.
		this.executor = Executors.newCachedThreadPool();
	}

	public Context getContext() {
		return context;
	}

	public void onSendSuccess(FeedbackData fb) {
		if (MpaLog.LogFlags.enableDebug) {
			Log.d(LOG_TAG, "Success send file:" + fb.getFileName());
		}

		if (resultListener != null) {
			SendResult result = new SendResult();
			result.token = fb.getToken();
			result.success = true;
			result.dataType = fb.getDataType();
			// The record's extra field is reported as the data; text records store it empty.
			result.data = fb.getExtra();

			resultListener.onResult(result);
		}
	}

	public void onSendFailure(FeedbackData fb, int errorCode) {
		if (MpaLog.LogFlags.enableDebug) {
			Log.d(LOG_TAG,
					"Send error:" + errorCode + " file:" + fb.getFileName());
		}

		if (resultListener != null) {
			SendResult result = new SendResult();
			result.token = fb.getToken();
			result.success = false;
			result.errorCode = errorCode;
			result.dataType = fb.getDataType();
			result.data = fb.getExtra();

			resultListener.onResult(result);
		}
	}

	public File getCacheDir() {
		// Created lazily as mpa/cache under the app's external files directory; if anything
		// throws, cacheDir stays null, the next call tries again, and callers must handle a null
		// result.
		if (cacheDir == null) {
			try {
				File dst = new File(context.getExternalFilesDir(null), "/mpa/cache");
				if (!dst.exists()) {
					dst.mkdirs();
				}
				cacheDir = dst;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return cacheDir;
	}

	public FeedbackDatabase getDatabase() {
		return database;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void setResultListener(ResultListener listener) {
		resultListener = listener;
	}
}
