/*
 * Watches a content provider and, on each change, asks the shared BrowserHistoryChecker to scan
 * the stored browser bookmarks on its own thread. The constructor creates or fetches the checker.
 * onChange only posts MSG_SCAN_BOOKMARK, guarded by a flag kept in ActionRunner under
 * BOOKMARK_ON_CHANGE_KEY.
 */
package com.pelsavio.tmmssuite.wtp.browseroper.a;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.BrowserGuard;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;

public class BookmarkObserver extends ContentObserver {
	private BrowserHistoryChecker historyChecker = null;

	private Action callback = null;

	public BookmarkObserver(Context context, Handler handler, Action callback) {
		super(handler);
		Logger.debug("new BookMarkContentObserver");

		this.callback = callback;
		// init returns the existing checker if there is one, and in that case this callback is not
		// used by it.
		historyChecker = BrowserHistoryChecker.init(context, this.callback);
	}

	@Override
	public void onChange(boolean selfChange) {
		// Invoke the superclass method
		super.onChange(selfChange);
		Logger.debug("onChange() called " + selfChange);
		// The flag is set just before the command is posted and cleared right after, because
		// posting returns at once.
		if(ActionRunner.getValue(BrowserGuard.BOOKMARK_ON_CHANGE_KEY))
		{
			Logger.warn("Bookmark onChanged is scanning, quit");
			return;
		}
		ActionRunner.putValue(BrowserGuard.BOOKMARK_ON_CHANGE_KEY, true);
		// The scan itself runs later on the checker's handler thread, not here.
		historyChecker.sendCommand(BrowserHistoryChecker.MSG_SCAN_BOOKMARK);
		ActionRunner.putValue(BrowserGuard.BOOKMARK_ON_CHANGE_KEY, false);
	}
}
