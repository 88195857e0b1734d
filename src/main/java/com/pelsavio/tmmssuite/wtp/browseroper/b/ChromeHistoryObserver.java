/*
 * Observes a browser provider. On each change while isScanning is false, it posts
 * MSG_SCAN_CHROME_BOOKMARK (3) when built with bChrome true, or MSG_SCAN_HISTORY (1) otherwise, to
 * the shared BrowserHistoryChecker.
 */
package com.pelsavio.tmmssuite.wtp.browseroper.b;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class ChromeHistoryObserver extends ContentObserver {
	private boolean isChrome = false;
	private BrowserHistoryChecker historyChecker = null;
	/**
	 * Public and static, so a single flag silences every instance.
	 */
	public static boolean isScanning=false;
	private Action callback = null;
	public ChromeHistoryObserver(Context context,Handler handler, Action callback,boolean bChrome) {
		super(handler);
	
		this.callback = callback;
		historyChecker = BrowserHistoryChecker.init(context, this.callback);
		isChrome=bChrome;
		
	}
	
   @Override
   public void onChange(boolean selfChange) {
	   super.onChange(selfChange);
	   Logger.debug("Chrome browser history onChange() called "+selfChange);
	   if(!isScanning)
	   {
		   if(isChrome)
		   {
			   historyChecker.sendCommand(3);
		   }else
		   {
	   	        historyChecker.sendCommand(1);
		   }
	   }
   }
}
