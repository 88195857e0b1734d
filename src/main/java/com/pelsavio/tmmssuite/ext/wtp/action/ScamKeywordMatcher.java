/*
 * Flags page text as a scam when it closely resembles any phrase from the wtp_black_keys string
 * array, loaded once from resources on first use.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.util.StringSimilarity;

/**
 * Match web page content with keywords
 * 
 */
public class ScamKeywordMatcher {

	private static String[] blackKeys = null;

	/**
	 * Loads the array only once; synchronized so concurrent first calls from the crawler pool read
	 * resources a single time.
	 */
	public static synchronized void loadKeywords(Context ctx) {
		if (blackKeys == null) {
			blackKeys = ctx.getResources().getStringArray(R.array.wtp_black_keys);
		}
	}

	public static boolean isScam(String text) {
		boolean scam = false;

		if (TextUtils.isEmpty(text)) {
			return scam;
		}

		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (blackKeys == null && context != null) {
			loadKeywords(context);
		}

		// Check against black keywords
		// replace manufacturer and model with other strings before matching
		String str = text.replace(Build.MANUFACTURER, "").replace(Build.MODEL, " DEVICE ");
		for (String black : blackKeys) {
			double score = StringSimilarity.diceSimilarity(black, str, true);
			// A Dice similarity above 0.5 against any key marks the text; exactly 0.5 does not,
			// and the first hit ends the loop.
			if (score > 0.5) {
				scam = true;
				break;
			}
		}

		return scam;
	}
}
