package com.pelsavio.socialprivacyscanner.facebook.business;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.inter.State;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class FBWebViewManager implements State{
	
    private static Context mContext;
	private Handler mHandler;
	/**
	 * One WebView shared by every manager. setWebView configures it only while it is still null.
	 */
	protected static WebView WEB_VIEW;
    /**
     * This is empty until initJSLib runs. Afterwards it keeps the "javascript:" prefix even if no
     * script file was found, so loading is not retried.
     */
    public static String jsLib = "";

    public FBWebViewManager() {
		initJSLib();
		Logger.debug("FBWebViewManager initialized");
    }

    public static String GetJsLib() {
    	initJSLib();
        return jsLib;
    }

	public void setDefaultWebViewUserAgent() {
		WEB_VIEW.getSettings().setUserAgentString("");
	}
	public void setGalaxyNexusWebViewUserAgent() {
		WEB_VIEW.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
	}
	/**
	 * Only the first call takes effect; later calls with another view or client are ignored. A
	 * null view is created from the context given to setContext, so that must be called first.
	 */
	public void setWebView(WebView webView, WebViewClient webViewClient){
		if(WEB_VIEW == null) {			
			Logger.info("setting web view object");			
			if(webView == null) {
				WEB_VIEW = new WebView(mContext);			
			} else {
				WEB_VIEW = webView;
			}
			WebSettings wvstg = WEB_VIEW.getSettings();
			wvstg.setBuiltInZoomControls(true);
			try {
                wvstg.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
			wvstg.setUserAgentString("Mozilla/5.0 (Windows NT 6.2; Win64; x64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1");
			wvstg.setAppCacheEnabled(false);
			wvstg.setDatabaseEnabled(false);
			wvstg.setSaveFormData(false);
			wvstg.setSavePassword(false);
			WEB_VIEW.setWebViewClient(webViewClient);
	        // Page scripts reach the bridge under this name, for example
	        // external.notifyScanResult(...); the clients follow no link off the site's pages.
	        WEB_VIEW.addJavascriptInterface(new FBJScriptNotifyHandler(), "external");			
		}
	}
    /**
     * This also points the bridge at this handler. Because that handler is static, it replaces one
     * set by any other manager.
     */
    public void setHandler(Handler handler) {
    	mHandler = handler;
    	FBJScriptNotifyHandler.setCallbackHandler(mHandler);
    }	
	/**
	 * Concatenates the files in the given order, adding a newline after each line. Missing files
	 * are logged and skipped. An IOException stops reading and returns what was collected so far.
	 */
	private static String getScript(String... urls) {
        StringBuilder buf = new StringBuilder();
        
        try {
        	for(String url : urls) {
        		File f = new File(url);
        		Logger.debug("[Script] loading:"+f.getPath());
        		if(f.exists()) {
            		FileInputStream in = new FileInputStream(f);
            		BufferedReader r = new BufferedReader(new InputStreamReader(in));
               		String line;
            		while ((line = r.readLine()) != null) {
            			buf.append(line+"\n");
            		}
            		r.close();
            		in.close();
        		} else {
        			Logger.debug("[Script] error:"+f.getPath()+" not found");	
        		}
        	}       	
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
	}    
    private static void initJSLib() {
        if("".equals(jsLib)) {
            Logger.info("init js lib");
            // The files are joined in this order behind a "javascript:" prefix, so the whole
            // bundle is one URL string that can be passed to loadUrl.
            jsLib = "javascript:"
                	+ getScript(
    						UpdateManager.getJQueryPath(),
    						UpdateManager.getJQueryJsonPath(),
    						UpdateManager.getSprintfPath(),
    						UpdateManager.getPUtilPath(),
    						UpdateManager.getContextHelperPath(),
    						UpdateManager.getFBConstantsPath(),
    						UpdateManager.getFBFixerPath(),
    						UpdateManager.getFBFixerHelperPath(),
    						UpdateManager.getFBScannerPath(),
    						UpdateManager.getFBScannerHelperPath(),
    						UpdateManager.getMFBConstantsPath(),
    						UpdateManager.getMFBScannerPath(),
    						UpdateManager.getMFBScannerHelperPath(),
    						UpdateManager.getMFBFixerPath(),
    						UpdateManager.getMFBFixerHelperPath(),
    						UpdateManager.getFPSAJavaScriptPath()
            		);
        }
    }
    public static void setContext(Context context) {
        mContext = context;
    }
    @Override
    public void cancel() {
        if (WEB_VIEW != null) {
            WEB_VIEW.stopLoading();
            WEB_VIEW.clearFormData();
            WEB_VIEW.clearHistory();
            WEB_VIEW.clearCache(true);
        }
    }
    @Override
    public abstract void process(String message);
	@Override
	public abstract void error(int code, String host, String url);
	@Override
	public abstract void start();	
}
