/*
 * Reports the WTP status for the browser package and, when the untested flag is set, hands the URL
 * and its check details to PageCrawler for a background scam check. Returns true in both cases.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import com.pelsavio.tmmssuite.consumer.wtp.common.BlockNotifier;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.wtp.WtpSettings;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class CrawlAction extends Action {

	@Override
	public boolean perform() {
		boolean handled = false;

		String pkg = getValue(WtpSettings.browserPkgNameKey);
		BlockNotifier.notifyWtpStatus(pkg, 
				false, getValue(WtpSettings.untestedKey));
		// The crawl is queued on PageCrawler's thread pool, so perform returns without waiting for
		// it.
		if (getValue(WtpSettings.untestedKey)) {
			String urlToCheck = getValue(WtpSettings.checkUrlKey);
			UrlResult result = getValue(WtpSettings.urlEntryKey);
			boolean isFromChrome = getValue(WtpSettings.isChromeKey);
			boolean isSamsungS4 = getValue(WtpSettings.isSamsungS4Key);
			PageCrawler.crawl(pkg, urlToCheck, result, isFromChrome, isSamsungS4);
		}

		handled = true;
		return handled;
	}
}
