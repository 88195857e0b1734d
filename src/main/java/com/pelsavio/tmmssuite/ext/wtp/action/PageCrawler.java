/*
 * Fetches a page with jsoup on a shared five-thread pool, strips it to plain text and reports
 * whether it resembles a scam page. crawl creates a PageCrawler whose constructor opens a
 * Connection and, on first use, takes the default user agent from a WebView; checkInBackground
 * then runs fetchDocument, html2Text and ScamKeywordMatcher.isScam, and logs the URL with the
 * outcome to AnalyticsTracker.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Crawl page
 * 
 */
public class PageCrawler {

	/**
	 * Shared by every crawl, so at most five fetches run at once and further ones wait in the
	 * queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Filled once under lock by the first constructor call and reused for every later connection.
	 */
	private static String userAgent = null;
	private static final Object lock = new Object();
	@SuppressWarnings("unused")
	private static HashSet<String> urlSet = new HashSet<String>();
	/**
	 * Compiled on the first html2Text call and reused afterwards.
	 */
	private static Pattern scriptPattern = null;
	private static Pattern stylePattern = null;
	private static Pattern tagPattern = null;

	private String url = null;
	private Connection connection = null;

	public PageCrawler(String url) {
		this.url = url;
		connection = Jsoup.connect(this.url);

		// Initialize user agent
		synchronized (lock) {
			if (userAgent == null) {
				Context context = ActionRunner.getValue(AppKeys.appContextKey);
				WebView myWebView = new WebView(context);
				userAgent = myWebView.getSettings().getUserAgentString();
			}
		}

	}

	/**
	 * Crawl URL in background
	 * 
	 * @param pkg
	 *            package that launched the URL
	 * @param url
	 *            URL under checking
	 * @param wtpEntry
	 *            check result of the URL
	 * @param isFromChrome
	 *            whether request from Chrome
	 * @param isFromSamsungS4
	 *            whether request from Samsung S4
	 */
	public static void crawl(String pkg, String url, UrlResult wtpEntry, boolean isFromChrome, boolean isFromSamsungS4) {
		// An empty or null URL is dropped before any connection or thread work.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Logger.debug("Crawler", "Crawling " + url);
		(new PageCrawler(url)).checkInBackground(true, pkg, wtpEntry, isFromChrome, isFromSamsungS4);
	}

	/**
	 * Removes script blocks, then style blocks, then remaining tags, collapses runs of spaces and
	 * deletes blank lines. For example, '<p>a</p><script>x</script>  b' becomes 'a  b' after the
	 * patterns and 'a b' after collapsing. If matching throws, the result is an empty string.
	 */
	public static String html2Text(String html) {
		String textStr = "";
		try {
			synchronized ("<[^>]+>") {
				if (scriptPattern == null) {
					scriptPattern = Pattern.compile("<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>",
							Pattern.CASE_INSENSITIVE);
				}
				if (stylePattern == null) {
					stylePattern = Pattern.compile("<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>",
							Pattern.CASE_INSENSITIVE);
				}
				if (tagPattern == null) {
					tagPattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
				}
			}
			// Script and style blocks go first because the generic tag pattern would strip only
			// their tags and leave their bodies as text.
			Matcher matcher = scriptPattern.matcher(html);
			String scriptStr = matcher.replaceAll(""); // Filter embedded
														// scripts

			matcher = stylePattern.matcher(scriptStr);
			String styleStr = matcher.replaceAll(""); // Filter embedded styles

			matcher = tagPattern.matcher(styleStr);
			textStr = matcher.replaceAll(""); // Filter remaining tags

		} catch (Exception e) {
			Logger.warn("Crawler", "Html2Text: " + e.getMessage());
		}

		textStr = textStr.replaceAll("[ ]+", " ");
		textStr = textStr.replaceAll("(?m)^\\s*$(\\n|\\r\\n)", ""); // Remove
																	// blank
																	// lines

		return textStr;
	}

	public PageCrawler setUserAgent(String UA) {
		connection.userAgent(UA);
		return this;
	}

	/**
	 * Returns null when the host cannot be resolved or any other error occurs, so callers must
	 * check for null. A non-empty cached user agent is applied before the request.
	 */
	public Document fetchDocument() {
		Document doc = null;
		try {
			if (!TextUtils.isEmpty(userAgent)) {
				setUserAgent(userAgent);
			}

			doc = connection.get();
		} catch (UnknownHostException e) {
			Logger.warn("Crawler", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Check in background thread
	 */
	public void checkInBackground(final boolean checkScam, final String pkg, final UrlResult wtpEntry, final boolean isFromChrome,
			final boolean isFromSamsungS4) {
		// Runs on a pool thread; any exception is printed and the task ends without reporting.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Crawl the URL
					Document doc = fetchDocument();
					if (doc != null) {
						// The text is matched and logged only when checkScam is set; crawl always
						// passes true.
						if (checkScam) {
							// Check against black keywords
							String text = html2Text(doc.html());
							boolean matched = ScamKeywordMatcher.isScam(text);

							Logger.debug("Crawler", "url: " + url + ", scamMatched: " + matched);
							AnalyticsTracker.getInstance(ActionRunner.getValue(AppKeys.appContextKey)).logUntestedUrl(url, matched);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
