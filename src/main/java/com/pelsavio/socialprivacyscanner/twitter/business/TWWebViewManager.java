/*
 * Base for the Twitter managers. It keeps one WebView shared by every instance, configures it
 * once, and builds the JavaScript bundle stored in twjsLib. The bundle is read from the script
 * files whose paths UpdateManager supplies, joined in order and prefixed with "javascript:". It is
 * built the first time a manager is constructed or GetTwitterJsLib is called. Call setContext
 * before setWebView whenever no WebView is passed in. setHandler routes the results that pages
 * send through the "external" bridge to a Handler. Synchronized methods update a page-finish
 * counter and timestamp.
 */
package com.pelsavio.socialprivacyscanner.twitter.business;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.inter.State;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * this class is the base for twitter web view managers. this manager defines
 * the shared values and actions for initiating a request to twitter
 *
 */
public abstract class TWWebViewManager implements  State {
   
    /**
     * This static WebView is shared by all managers; setWebView assigns it once and cancel and the
     * user-agent setters act on it.
     */
    protected static WebView WEB_VIEW;
    
    protected boolean isPageStarted = false;
    
    /**
     * Holds -1 until the constructor sets it; resetFinishCount and incFinishCount refresh it to
     * the current time.
     */
    protected long lastPageLoadedTime = -1;
    
    protected int pageFinishCount = 0;

    /**
     * An empty string means the bundle is not built yet; initTwitterJSLib tests for exactly that.
     */
    public static String twjsLib = "";   
    
    private Handler mHandler;
    
    /**
     * The context is used only when setWebView has to create a new WebView.
     */
    private static Context mContext;
    
     /**
     * init the web view manager
     * 
     */
    public TWWebViewManager() {
        
        // Builds the bundle before first use.
        initTwitterJSLib();
        
        lastPageLoadedTime = System.currentTimeMillis();
        Logger.info("TWWebViewManager initialized");
    }
    
    public static String GetTwitterJsLib(){
        
        initTwitterJSLib();
        return twjsLib;
    }
    /**
     * load the given script files and join their contents
     *
     * @return the scripts, or null if reading failed
     */
    private static String getScript(String... paths) {
        // Returns null when paths is null or any read throws IOException, discarding content
        // already read. Null, empty and missing paths are skipped, so files "a" (line x) and "b"
        // (line y) give "x\ny\n". If none of the paths exists, the result is "".
        String jsStr = null;
        if (paths != null) {
            StringBuilder sb = new StringBuilder();
            try {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        File f = new File(path);
                        Logger.info("[Script] loading:" + f.getPath());
                        if (f.exists()) {
                            FileInputStream fis = new FileInputStream(f);
                            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                            String line;

                            while ((line = in.readLine()) != null) {
                                sb.append(line).append("\n");
                            }

                            in.close();
                            fis.close();
                        } else {
                            Logger.info("[Script] error:" + f.getPath() + " not found");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return jsStr;
            }
            jsStr = sb.toString();
        }
        return jsStr;
    }
    
    private static void initTwitterJSLib() {
        
        // The bundle is built only while twjsLib is empty. If every file is missing, twjsLib
        // becomes "javascript:", which is non-empty, so it is not rebuilt. A null from getScript
        // is appended by StringBuilder as the text "null".
        if ("".equals(twjsLib)) {
          Logger.debug("init twitter js lib");
          
          twjsLib = new StringBuilder()
                  .append("javascript:")
                  .append(getScript(
                          UpdateManager.getJQueryPath(),
                          UpdateManager.getJQueryJsonPath(),
                          UpdateManager.getSprintfPath(),
                          UpdateManager.getPUtilPath(),
                          UpdateManager.getPCContextHelperPath(),
                          UpdateManager.getTWConstantsPath(),                    
                          UpdateManager.getTWScannerHelperPath(),
                          UpdateManager.getTWScannerPath(),
                          UpdateManager.getTWFixerHelperPath(),
                          UpdateManager.getTWFixerPath(),                             
                          UpdateManager.getTWSAJavaScriptPath()
                          ))
                  .toString();
        }
    }

    public static void setContext(Context context) {
        mContext = context;
    }
    
    @Override
    public void cancel() {
       
       // Does nothing when no WebView has been set yet.
       if (null != WEB_VIEW) {
          WEB_VIEW.stopLoading();
          WEB_VIEW.clearFormData();
          WEB_VIEW.clearHistory();
          WEB_VIEW.clearCache(true);
       }
    }

    @Override
    public abstract void process(String url);

    @Override
    public abstract void error(int errorCode, String description, String failingUrl);
    
    @Override
    public abstract void start();
    
    
    /**
     * These setters change the user agent of the shared WebView for every manager. They need
     * setWebView to have run first, or WEB_VIEW is null.
     */
    public void setChromeWebViewUserAgent() {    	 
    	WEB_VIEW.getSettings().setUserAgentString(
    			"Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.84 Safari/537.36");
    }

    public void setGalaxyNexusWebViewUserAgent() {
    	WEB_VIEW.getSettings().setUserAgentString(
    			"Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
    }
    
    public void setDefaultWebViewUserAgent() {
        WEB_VIEW.getSettings().setUserAgentString("");
    }
    
    /**
     * this is to set the web view object that will be used in this manager. it
     * is set only once; if no web view is given, a new one is created.
     *
     * @param webView the web view
     * @param webViewClient the callback client
     */
   public void setWebView(WebView webView, WebViewClient webViewClient) {
 
        // Only the first call has any effect; later calls ignore their WebView and client, even if
        // they differ.
        if (WEB_VIEW == null) {
            
            Logger.debug("setting web view object");
            
            if (webView == null) {
                WEB_VIEW = new WebView(mContext);
            } else {
                WEB_VIEW = webView;               
            }
            
            WebSettings webSettings = WEB_VIEW.getSettings();
            webSettings.setBuiltInZoomControls(true);
            
            // An exception from enabling JavaScript or from configureWebView is printed, and setup
            // goes on.
            try {
                // set javascript enabled
                webSettings.setJavaScriptEnabled(true);
                ActivityUtil.configureWebView(WEB_VIEW);
            } catch (Exception e) {
                e.printStackTrace();
            }            
            
            // This is the same desktop agent string that setChromeWebViewUserAgent applies.
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.84 Safari/537.36");
            // Turns off the app cache, the database store, and saved form data and passwords for
            // the shared WebView.
            webSettings.setAppCacheEnabled(false);
            webSettings.setDatabaseEnabled(false);
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            
            WEB_VIEW.setWebViewClient(webViewClient);
            // Page scripts reach the bridge as "external"; the client follows no link off the site's pages.
            WEB_VIEW.addJavascriptInterface(new TWJScriptNotifyHandler(), "external");
        }
    }
   
      /**
    * set the handler to process the return data from javascript
    *
    * @param handler the handler
    */
   public void setHandler(Handler handler) {
        // The bridge keeps the handler in a static field, so the last setHandler call from any
        // manager receives all bridge messages. It must run before a page calls the bridge.
        mHandler = handler;
        
        TWJScriptNotifyHandler.setCallbackHandler(mHandler);
   }
     
   /**
    * reset the finish count.
    */
    public synchronized void resetFinishCount() {
        // Synchronized on the instance, so page callbacks on other threads see a consistent count
        // and time.
        pageFinishCount = 0;
        lastPageLoadedTime = System.currentTimeMillis();
    }
    

    /**
     * Increment finish count.
     */
    public synchronized void incFinishCount() {
        pageFinishCount ++;
        lastPageLoadedTime = System.currentTimeMillis();
    }

    /**
     * Decrement finish count
     */
    public synchronized void decFinishCount() {
        // Unlike incFinishCount, this leaves lastPageLoadedTime unchanged.
        pageFinishCount--;
    }
    
}
