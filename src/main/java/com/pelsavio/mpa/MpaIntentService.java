/*
 * Handles the two internal actions on the IntentService worker thread: data_collect runs a fresh
 * battery data collection, and data_feedback runs the feedback upload at once. Null intents, null
 * actions and any other action are ignored.
 */
package com.pelsavio.mpa;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.mpa.MpaLog.LogFlags;
import com.pelsavio.mpa.datacollect.BatteryDataCollector;
import com.pelsavio.mpa.feedback.FeedbackManager;

/**
 * This IntentService should only used internally to handle following actions:
 * <ul>
 * <li> data_collect
 * <li> data_feedback
 * </ul>
 */
public class MpaIntentService extends IntentService {
	private static final String tag = MpaLog.tagFor(MpaIntentService.class);

	public MpaIntentService() {
		super(MpaIntentService.class.getSimpleName());
	}

	private void runDataCollect() {
	    if(LogFlags.enableDebug) {
             Log.d(tag, "startDataCollect");
        }
		// A new collector is built for each request, so no collection state carries over between
		// intents.
		BatteryDataCollector task = new BatteryDataCollector(getApplicationContext());
		task.collect();
	}

	private void runFeedbackUpload() {
		FeedbackManager.initInstance(getApplicationContext()).runNow();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}

		String action = intent.getAction();
		if(LogFlags.enableDebug) {
		    Log.d(tag, "Action:" + action);
		}
		if ("data_collect".equals(action)) {
			runDataCollect();
		} else if("data_feedback".equals(action)){
			runFeedbackUpload();
		}
	}

}
