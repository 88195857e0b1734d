/*
 * Builds a help link by formatting the url_ikb string resource with the generation ID, the fixed
 * code "TMMS25", the incident source and a language code. The language is "en" by default or "ja"
 * for a CN build. For Cessp builds the default locale alone decides, overriding the CN choice.
 */
package com.pelsavio.tmmssuite.ikb;

import android.content.Context;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Locale;

@Deprecated 
public class IkbUrlBuilder {

    public static final String LOG_TAG = LogTags.makeTag(IkbUrlBuilder.class);
    
	public static String buildIkbUrl(Context context, String generation_ID, String incident_src) {
		String language = "en";
		if (AntiSpamEnv.isCnBuild()) {
			language = "ja";
		}
		if (AntiSpamEnv.isCessp()) {
		    Logger.debug(LOG_TAG, "Dispaly Language:" 
		            + Locale.getDefault().getDisplayLanguage());
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("JA-JP") ||
                Locale.getDefault().getLanguage().equalsIgnoreCase("JA")
			    ) {
				language = "ja";
			} else{
				language = "en";
			}
		}

		String url_ikb = context.getString(R.string.url_ikb);

		if (url_ikb != null) {
			// The resource's format specifiers receive the four arguments in this order.
			url_ikb = String.format(url_ikb, generation_ID, "TMMS25", incident_src, language);
			Logger.debug(LOG_TAG, "formatted url:" + url_ikb);
		} else {
			url_ikb = "";
		}

		return url_ikb;
	}
}
