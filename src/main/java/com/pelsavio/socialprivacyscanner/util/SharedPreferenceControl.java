/*
 * Gives static access to one private preferences file, "fpsa.pref", through a PreferencesWrapper.
 * Every getter and setter first takes the application context from ActionRunner and calls init.
 * Init opens the file and builds the wrapper once, and later calls reuse both. Getters fall back
 * to "", false or 0 unless the caller passes a default. Each put creates an editor, writes one
 * value and commits before returning.
 */
package com.pelsavio.socialprivacyscanner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class SharedPreferenceControl {
	public static final String LOGGED_IN = "loggedIn";
	/**
	 * Key strings are stored exactly as written; changing one makes existing saved values
	 * unreachable.
	 */
	public static final String LOGIN_ACC = "logingAcc";
	public static final String EVER_LOGIN = "everlogin";
	
	public static final String TWITTER_LOGGED_IN = "twitterloggedIn";
	public static final String TWITTER_LOGIN_ACC = "twitterlogingAcc";
	public static final String TWITTER_EVER_LOGIN = "twitterEverlogin";

	/**
	 * This key has the same string as LOCAL_PATTERN_VERSION, so both constants read and write one
	 * stored value.
	 */
	public static final String LAST_PATTERN_VERSION = "LocalPatternVersion";

    public static final String AU_FIRST_LAUNCH = "fpsaAUFirstLaunch";

    public static final String BUILDNUMBER = "BuildNumber";
    public static final String MAJORVERSION = "MajorVersion";
    public static final String MINORVERSION = "MinorVersion";
    public static final String RESERVED = "Reserved";
	public static final String LOCAL_PATTERN_VERSION = "LocalPatternVersion";

    private SharedPreferenceControl() {}

    public static final String PREF_FILENAME = "fpsa.pref";
    /**
     * The preferences handle and wrapper are shared by the whole process and are set together in
     * init.
     */
    private static SharedPreferences mSharedPreferences = null;
    private static PreferencesWrapper sSharedPreferencesProxy = null;

    /**
     * The method is synchronized, so two first calls cannot both see null and build two wrappers.
     * Only the first call's context matters. Mode 0 is Context.MODE_PRIVATE.
     */
    public static synchronized void init(Context context) {
        if(mSharedPreferences != null) return;
        mSharedPreferences = context.getSharedPreferences(PREF_FILENAME, 0);
        sSharedPreferencesProxy = new PreferencesWrapper(PREF_FILENAME, mSharedPreferences);
    }
    
    public static boolean contains(String key){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	// Only the first call to init in the process opens the file; later calls return at once.
    	init(mContext);
    	return sSharedPreferencesProxy.contains(key);
    }
    
    public static String getString(String key ){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    // An absent key yields "" here; the overload below lets the caller choose the fallback.
	    return sSharedPreferencesProxy.getString(key, "");
    }
    
    public static String getString(String key, String inputStr){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getString(key, inputStr);
    }
    
    public static boolean getBoolean(String key){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getBoolean(key, false);
    }
    
    public static int getInt(String key){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getInt(key, 0);
    }
    
    public static int getInt(String key, int i){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getInt(key, i);
    }
    
    public static long getLong(String key){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getLong(key, (long)0);
    }
    
    public static long getLong(String key, long i){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
	    return sSharedPreferencesProxy.getLong(key, i);
    }
    
    /**
     * Stores the value with putLong, so getLong reads it back.
     */
    public static void putLog(String key, long value){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
        
        PreferencesWrapper.Editor editor = sSharedPreferencesProxy.edit();
        editor.putLong(key, value);
        editor.commit();
       
    }
    
    /**
     * Stores the value with putInt; getInt returns 0 for a key that was never written.
     */
    public static void putInt(String key, int value){
    	Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
    	init(mContext);
        
        PreferencesWrapper.Editor editor = sSharedPreferencesProxy.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
   /**
    * Stores the value with putBoolean; getBoolean returns false for a key that was never written.
    */
   public static void putBoolean(String key, boolean value){
	   Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
	   init(mContext);

       PreferencesWrapper.Editor edit = sSharedPreferencesProxy.edit();
       edit.putBoolean(key, value);
       edit.commit();
	}
	    
	/**
	 * Stores the value with putString; getString returns "" for a key that was never written.
	 */
	public static void putString(String key, String value){
		Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
		init(mContext);

        PreferencesWrapper.Editor edit = sSharedPreferencesProxy.edit();
        edit.putString(key, value);
        edit.commit();
	}

}
