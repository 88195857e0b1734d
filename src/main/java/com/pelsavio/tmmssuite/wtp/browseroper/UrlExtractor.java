package com.pelsavio.tmmssuite.wtp.browseroper;

import android.util.Patterns;

import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Finds the web addresses in a message text, in the order they appear, normalized the way
 * BrowserEventHandlerC.extractUrl does for a single one.
 */
public class UrlExtractor {

	public static List<String> extractUrls(String text) {
		List<String> urls = new ArrayList<String>();
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			if (BrowserHistoryChecker.isWebUrl(url)) {
				urls.add(BrowserHistoryChecker.normalizeUrl(url));
			}
		}
		return urls;
	}
}
