/*
 * Persists account, license, purchase, device and job-timing settings in the private
 * "NETWORK_PREF" preferences file, and every read and write goes through one PreferencesWrapper
 * held by the single instance that getInstance hands out. Getters return a fixed default when a
 * key is absent, and displayName and model fill in and store a value on first use. License fields,
 * the super key and the password are kept encrypted with UrlCipher under one constant key, and
 * tryToDecryptString and superKey move values written with the old cipher scheme over to the new
 * one. License information is also cached in a static field, so later reads skip decryption.
 * Instance methods are synchronized on the singleton.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;

import javax.crypto.BadPaddingException;

public class PreferenceHelper {
	/**
	 * This single key is passed to every UrlCipher encrypt and decrypt call in this class, so
	 * changing it leaves values already stored unreadable by these methods.
	 */
	private static final String CRYPTO_KEY = "com.trend.tmms";
	private static final String TAG = LogTags.makeTag(PreferenceHelper.class);
	private static PreferenceHelper mInstance = null;
	/**
	 * Application context saved by getInstance; locale, currentPidAndVidCombine,
	 * isPidAndVidFactoryMode and uid read it.
	 */
	private static Context context = null;
	
	/**
	 * Raw preferences handle; reads and writes go through the wrapper built from it, not through
	 * this field.
	 */
	private SharedPreferences prefs = null;
	
    /**
     * Static cache behind licenseStatus; it stays null until the first read or write, and
     * setLicenseStatus compares against it to skip writes that would change nothing.
     */
    private static NetworkJobManager.LicenseInformation sLicenseInformation = null;
    private PreferencesWrapper mSharedPreferencesProxy =
            null;
	

    //internal blow function : start
	private synchronized String getDecryptString(String pairKey, boolean isNewEncry)
	{		
		String encryptPassword = mSharedPreferencesProxy.getString(pairKey, "");
		if(encryptPassword.equals(""))
		{
			return "";
		}
		
		String decryptedString;
		try {
			decryptedString = UrlCipher.decrypt(CRYPTO_KEY, encryptPassword, isNewEncry);
		} catch (javax.crypto.BadPaddingException e) {
			e.printStackTrace();
			UrlCipher.reset();
			decryptedString = "";
		}
		
		if(decryptedString==null)
		{
			return "";
		}
		
		return decryptedString;
	}
	
	/**
	 * Private so that instances come only from getInstance, which passes the application context.
	 */
	private PreferenceHelper(Context context)
	{
		prefs = context.getSharedPreferences("NETWORK_PREF", Context.MODE_PRIVATE);			
        mSharedPreferencesProxy = new PreferencesWrapper(
               "NETWORK_PREF",
                prefs);
	}

	/**
	 * Tries the new scheme first, and only a BadPaddingException sends it down the old-scheme
	 * path. A successful retry stores the value again, so the next read succeeds on the first
	 * attempt. If the retry throws anything, the result is "". A missing key or a null decrypt
	 * result also gives "".
	 */
	private synchronized String tryToDecryptString(String pairKey)
	{
		String encryptPassword = mSharedPreferencesProxy.getString(pairKey, "");
		if(encryptPassword.equals(""))
		{
			return "";
		}
		
		String decryptedString ="";
		try {
			decryptedString = UrlCipher.decrypt(CRYPTO_KEY, encryptPassword, true);
		} catch (BadPaddingException e1) {
			Logger.warn(TAG, "AesEncryption should use the old method");
			try {
				// fall back to the old scheme and store the value again with the new one
				decryptedString = UrlCipher.decrypt(CRYPTO_KEY, encryptPassword, false);
				mSharedPreferencesProxy.edit().putString(pairKey, UrlCipher.encrypt(CRYPTO_KEY,decryptedString, true)).commit();
			} catch (Exception e) {
				e.printStackTrace();
				decryptedString = "";
			}
		}
		
		// Normalized so that callers such as licenseStatus never receive null.
		if (decryptedString==null)
			decryptedString = "";
		
		return decryptedString;
	}
    
    //internal blow function : end

    //Property block : start
	public static synchronized PreferenceHelper getInstance(Context appContext)
	{
		// Synchronized on the class, so concurrent first calls create only one instance. Only the
		// first caller's context is used, converted to its application context; contexts passed on
		// later calls are ignored.
		if(mInstance == null )
		{
			mInstance = new PreferenceHelper(appContext.getApplicationContext());
			// Assigned inside the same lock as the construction, so it is set before any caller
			// can obtain the instance.
			context = appContext.getApplicationContext();
		}
		
		return mInstance;
	}

	
    public synchronized String account(){
        return mSharedPreferencesProxy.getString("ORIGINAL_ACCOUNT", "");
    }
	
    public synchronized String activateCodeType(){
        return mSharedPreferencesProxy.getString("ActivateCodeType", "");
    }
	
    public synchronized String authKey(){
    	String authKey = mSharedPreferencesProxy.getString("AUTH_KEY", "");
    	
        return authKey;
    }

    public synchronized String availableTMMSLicense(){
        // Returns null when unset, as do getSku, platformVer and subscriptionPlanID; most other
        // string getters here default to "".
        return mSharedPreferencesProxy.getString("AvailableTMMSLicense", (String)null);
    }
    
    public synchronized String availableTiLicense(){
        return mSharedPreferencesProxy.getString("AvailableTiLicense", (String)null);
    }
    
	
    public synchronized void clearAll()
    {
    	// The EULA flag is read before clear and written back afterwards, so acceptance survives a
    	// reset while every other key, including the encrypted ones, is removed. Reading it after
    	// the clear would always give false.
    	boolean eulaSigned = getEulaAccepted();
    	
        mSharedPreferencesProxy.edit().clear().commit();
        
        setEulaAccepted(eulaSigned);
    }


    public synchronized String consumerAccountId()
    {
        return mSharedPreferencesProxy.getString("ConsumerAccountId", "");
    }
    
    public synchronized String credential()
    {
        return mSharedPreferencesProxy.getString("Credential", "");
    }
    
    public synchronized String currentPidAndVidCombine()
    {
        // Combines the stored PID (default "MS20") with the VID from ServiceConfig;
        // isFeatureContextChange compares the result with the value saved by
        // setPidAndVidForLastFeatureSet.
        return ServiceUtil.combinePidAndVid(pid(), ServiceConfig.getVID(context));
    }
	
    public synchronized String displayName()
    {
    	String displayName = mSharedPreferencesProxy.getString("DisplayName", "");
    	// When no name is stored, the model is used and saved. Because model() may itself save
    	// Build.MODEL, the first read can write two keys.
    	if(TextUtils.isEmpty(displayName))
    	{
    		displayName = model();
    		setDisplayName(displayName);
    	}
    	
    	return displayName;    	
    }
    
    public synchronized String gcmRegistrationID()
    {
        return mSharedPreferencesProxy.getString("GCM_REGISTRATION_ID", "");
    }

    public synchronized String getAndroidOsVersion()
    {
        return  mSharedPreferencesProxy.getString("ANDROID_OS_VERSION", "");
    }
    
    public synchronized boolean getEulaAccepted(){
        return mSharedPreferencesProxy.getBoolean("EulaAccepted",false);
    }
    
    public synchronized String getMbrEmail()
    {
    	return mSharedPreferencesProxy.getString("MbrEmail", "");
    }
    
    public synchronized String getPurchaseSubkey()
    {
    	return mSharedPreferencesProxy.getString("PurchaseSubkey", "");
    }
    
    public synchronized String getPurchaseTransactionID() {
        return mSharedPreferencesProxy.getString("PURCHASETRANSACTIONID", "");
    }

    public synchronized String getSku()
    {
    	return mSharedPreferencesProxy.getString("IAP_SKU", (String)null);
    }

	public synchronized String getTmmsUpgradeVersion() {
		return mSharedPreferencesProxy.getString("TMMS_UPGRADE_VERSION", "");
	}

	public synchronized String getproductID() {
		return mSharedPreferencesProxy.getString("productID", "");
	}

	public synchronized String getreceiptData() {
		return mSharedPreferencesProxy.getString("receiptData", "");
	}

	public synchronized int gettransactionCategory() {
		return mSharedPreferencesProxy.getInt("transactionCategory", 0);
	}

	public synchronized String gettransactionType() {
		return mSharedPreferencesProxy.getString("transactionType", "");
	}

	public synchronized String gracePeriodEndDate()
	{
		return mSharedPreferencesProxy.getString("GracePeriodEndDate", "");
	}

    public synchronized boolean hasPreEmail()
    {
    	return hasPreEmailWithAccount(account());
    }
    
    public synchronized boolean hasPreEmailWithAccount( String account ) {
    	boolean ret = false;
    	
    	String email = mSharedPreferencesProxy.getString("PreFillEmail", "");
    	
    	if( email != null && !email.equals(""))
    	{
    		if( account.compareToIgnoreCase(email) != 0 )
    		{
    			Logger.debug(TAG, "prefill email not same with actual account");
    		}
    		else
    			ret = true;
    	}
    	
		return ret;
    }
    
    public synchronized String hashedAccount(){
        return mSharedPreferencesProxy.getString("HASHED_ACCOUNT_ID", "");
    }
    
    public synchronized String hashedPassword(){
    	        
        return mSharedPreferencesProxy.getString("HASHED_PASSWORD", "");

    }
    
    public synchronized String inAppPurchase(){
        // Defaults to "1", not "", when never set.
        return mSharedPreferencesProxy.getString("InAppPurchase", "1");
    }
    
    public synchronized boolean isDontAskFindSeatAgain() {
    	return mSharedPreferencesProxy.getBoolean("DontAskFindSeatAgain", false);
    }
    
    public synchronized boolean isEOL()
    {
    	return mSharedPreferencesProxy.getBoolean("EOLKEY",false);
    }
    
    public synchronized boolean isEOS()
    {
    	return mSharedPreferencesProxy.getBoolean("EOSKEY",false);
    }
    
    public synchronized boolean isFeatureContextChange() {
    	String lastPidAndVid = pidAndVidForLastFeatureSet();
    	
    	// True when nothing has been recorded, or when the recorded pair differs from the current
    	// one. For example, after setPID changes the PID, this returns true until
    	// setPidAndVidForLastFeatureSet records the new pair.
    	boolean ret = !lastPidAndVid.equals(currentPidAndVidCombine()) 
    			|| TextUtils.isEmpty(lastPidAndVid);
    	
    	return ret;
    }
    
    public synchronized boolean isFinishRegister()
    {
    	return mSharedPreferencesProxy.getBoolean("FinishRegister", false);
    }
    
    public synchronized boolean isHaveIAPInBuyPage()
    {
    	// Defaults to true when never set, as do isOpenHelpInWebview and isSetupAccountCompleted.
    	return mSharedPreferencesProxy.getBoolean("WebviewTitleControl", true);
    }

    public synchronized boolean isHaveLDPPremiumService()
    {
    	return  mSharedPreferencesProxy.getBoolean("IsLDPPremiumService", false);
    }
 
	public synchronized boolean isNoLicenseSelectPopup() {
		return true;
	}

    public synchronized boolean isOpenHelpInWebview()
    {
    	return mSharedPreferencesProxy.getBoolean("OpenHscMethodControl", true);
    }
    
    public synchronized boolean isPidAndVidFactoryMode() {
    	// True only when both the PID and the configured VID equal these fixed strings. Because
    	// pid() defaults to "MS20", an unset PID matches the first test.
    	return ("MS20".equals(pid())
    			&& ("USZ1063001".equals(ServiceConfig.getVID(context))));
    }
    
    public synchronized boolean isSetupAccountCompleted()
    {
    	return mSharedPreferencesProxy.getBoolean("isSetupAccountCompleted", true);
    }

    public synchronized boolean isTranserable()
    {
        return mSharedPreferencesProxy.getBoolean("isTransferable",false);
    }

    
    public synchronized LastJobCallInfo lastJobCallInfo(String jobName) {
    	LastJobCallInfo lastJobCallInfo = new LastJobCallInfo();
    	
    	// Keys are built per job by appending a suffix: jobName "Sync" reads "Sync_time" (long)
    	// and "Sync_times" (int), both 0 when absent. The suffixes must match setLastJobCallInfo.
    	lastJobCallInfo.lastJobCallTime = mSharedPreferencesProxy.getLong(jobName + "_time",0);
    	lastJobCallInfo.lastJobCallTimes = mSharedPreferencesProxy.getInt(jobName + "_times",0);
    	
    	return lastJobCallInfo;
    }
        
    public synchronized String lastPopupDate()
    {
    	return mSharedPreferencesProxy.getString("LastPopupDate", "");
    }
    
    public synchronized String lastPopupName()
    {
    	return mSharedPreferencesProxy.getString("LastPopupName", "");
    }

    public synchronized long lastRemoteLocateTime()
    {
    	return mSharedPreferencesProxy.getLong("LastRemoteLocateTime", 0);
    }
    
    public synchronized String latestAK()
    {
    	return mSharedPreferencesProxy.getString("LatestAK", "");
    }
    
    public synchronized String latestSerial()
    {
    	return mSharedPreferencesProxy.getString("LatestSerial", "");
    }
    
    public synchronized NetworkJobManager.LicenseInformation licenseStatus() {
        // The first call decrypts the four license keys through tryToDecryptString, which also
        // migrates old-scheme values, and caches the result. Later calls return the cached object
        // without reading the preferences again. Missing keys produce "" fields.
        if( sLicenseInformation == null ){
            sLicenseInformation = new NetworkJobManager.LicenseInformation(
                    tryToDecryptString("LICENSE_STATUS"),
                    tryToDecryptString("BIZ_TYPE"),
                    tryToDecryptString("EXPIREDATE"),
                    tryToDecryptString("AUTORENEW")
                    );
        }

        return sLicenseInformation;
    }
    
    public synchronized String locale() {
    	Resources res = context.getResources();
    	// Locale.toString gives a form such as "en_US", which LocaleMapper maps; the result is
    	// computed on each call and is never stored.
    	String locale = res.getConfiguration().locale.toString();
        return LocaleMapper.mapLocale( locale );
    }
    
    public synchronized boolean meetNoRegInfoError() {
        return mSharedPreferencesProxy.getBoolean("MeetNoRegInfoError",false);
    }

    public synchronized String model() {
    	String model = mSharedPreferencesProxy.getString("MODEL", "");
    	// When no model is stored, Build.MODEL is used and saved. If that is empty too, setModel
    	// ignores it and the lookup repeats on every call.
    	if( TextUtils.isEmpty(model) )
    	{
    		model = Build.MODEL;
    		setModel(model);
    	}

        return model;
    }
    
    @Deprecated
    public synchronized String password() {
    	// The new-scheme key is tried first, then the old-scheme key. Unlike superKey, a value
    	// found under the old key is not written back.
    	String password = getDecryptString("ENCRYPT_PASSWORD_EX", true);
        if(TextUtils.isEmpty(password))
        {
        	password = getDecryptString("ENCRYPT_PASSWORD",false );
        }
        return password;
    }
    
    public synchronized String pid(){
    	return mSharedPreferencesProxy.getString("PID", "MS20");
    }
    
    public synchronized String pidAndVidForLastFeatureSet()
    {
    	return mSharedPreferencesProxy.getString("LastCallFeatureSetPidAndVid", "");
    }

    public synchronized String platformVer()
    {
    	return mSharedPreferencesProxy.getString("PlatformVer", (String)null);
    }
    
    public synchronized String preEmail()
    {
    	return mSharedPreferencesProxy.getString("PreFillEmail", "");
    }
    
    public synchronized String registrationID(){
    	return mSharedPreferencesProxy.getString("REGISTRATION_ID", "");
    }

    public synchronized String senderID(){
        // Returns a constant from ServiceConfig; nothing is read from the preferences.
        return ServiceConfig.SERVICE_SENDER_ID; 
    }

    public synchronized void setAccount(String accountID)
    {
    	// Null is ignored and keeps the previous account, while "" is stored.
    	if (accountID != null) {
	       	mSharedPreferencesProxy.edit().putString("ORIGINAL_ACCOUNT", accountID).commit();
    	}
    }

    public synchronized void setActivateCodeType(String type){
    	mSharedPreferencesProxy.edit().putString("ActivateCodeType", type).commit();
    }
    
    public synchronized void setAndroidOsVersion(String version)
    {
    	mSharedPreferencesProxy.edit().putString("ANDROID_OS_VERSION", version).commit();
    }
 
    public synchronized void setAuthKey(String authKey)
    {	    	
    	// Null is ignored, but "" is stored; updateAuthKey rejects both.
    	if (authKey != null) {
    		mSharedPreferencesProxy.edit().putString("AUTH_KEY", authKey).commit();
    	}
    }


    public synchronized void setAvailableTMMSLicense(String availableTMMSLicense)
    {
    	mSharedPreferencesProxy.edit().putString("AvailableTMMSLicense", availableTMMSLicense).commit();
    }
    
    public synchronized void setAvailableTiLicense(String availableTiLicense)
    {
    	mSharedPreferencesProxy.edit().putString("AvailableTiLicense", availableTiLicense).commit();
    }
    
    public synchronized void setConsumerAccountId(String accountId) {
    	mSharedPreferencesProxy.edit().putString("ConsumerAccountId", accountId).commit();
    }
    
    public synchronized void setCredential(String Credential) {
    	mSharedPreferencesProxy.edit().putString("Credential", Credential).commit();
    }
    
    public synchronized void setDisplayName(String displayName)
    {
    	if(!TextUtils.isEmpty(displayName))
    		mSharedPreferencesProxy.edit().putString("DisplayName", displayName).commit();	    	
    }
    
    public synchronized void setDontAskFindSeatAgain(boolean flag)
    {
    	mSharedPreferencesProxy.edit().putBoolean("DontAskFindSeatAgain", flag).commit();
    }
    
    public synchronized void setEOL(boolean value) {
        mSharedPreferencesProxy.edit().putBoolean("EOLKEY", value).commit();
    }

    public synchronized void setEOS(boolean value) {
        mSharedPreferencesProxy.edit().putBoolean("EOSKEY", value).commit();
    }
 
   public synchronized void setEulaAccepted(boolean accepted) {
       mSharedPreferencesProxy.edit().putBoolean("EulaAccepted", accepted).commit();
    }
    
    public synchronized void setFinishRegister(boolean isFinish)
    {
    	Logger.debug(TAG, "setFinishRegister:" + isFinish);    	
    	mSharedPreferencesProxy.edit().putBoolean("FinishRegister", isFinish).commit();
    }
 
    public synchronized void setGcmRegistrationID(String id)
    {
        mSharedPreferencesProxy.edit().putString("GCM_REGISTRATION_ID", id).commit();
    }
    
    public synchronized void setGcmRegistrationIDWithPidCheck(
            String newRegId, String registerdForPid)
    {
        // The ID is stored only when it was obtained for the current PID. For example, a
        // registration made for "MS20" after the PID has changed is dropped. registerdForPid must
        // be non-null.
        if (registerdForPid.equals(pid())) {
            setGcmRegistrationID(newRegId);
        }
    }
    
    public synchronized void setGracePeriodEndDate(String date)
    {
    	mSharedPreferencesProxy.edit().putString("GracePeriodEndDate", date).commit();
    }
    
    public synchronized void setHashedAccount(String account){
    	if (account != null) {
    		mSharedPreferencesProxy.edit().putString("HASHED_ACCOUNT_ID", account).commit();
    	}
    }

    public synchronized void setHashedPassword(String password){
        // Null or empty input only logs an error and leaves the previous hash in place.
        if( password == null || password.length() == 0 ){
            Logger.error(TAG, "setHashed null Password");
        }else{
        	 mSharedPreferencesProxy.edit().putString("HASHED_PASSWORD", password).commit();
        }	
    }
    
    public synchronized void setHaveIAPInBuyPage(boolean flag)
    {
    	mSharedPreferencesProxy.edit().putBoolean("WebviewTitleControl", flag).commit();
    }

    public synchronized void setHaveLDPPremiumService(boolean haveLDPPremiumService)
    {
    	mSharedPreferencesProxy.edit().putBoolean("IsLDPPremiumService", haveLDPPremiumService).commit();
    }

    public synchronized void setInAppPurchase(String iap){
    	mSharedPreferencesProxy.edit().putString("InAppPurchase", iap).commit();
    }

    public synchronized void setIsTranserable(boolean trasnferable) {
    	mSharedPreferencesProxy.edit().putBoolean("isTransferable",trasnferable).commit();
    }
    
    public synchronized void setLastJobCallInfo(String jobName, long time, int number)
    {
    	// Both keys are written through one editor and committed together; lastJobCallInfo reads
    	// them back with the same suffixes.
    	mSharedPreferencesProxy.edit().putLong(jobName + "_time", time).putInt(jobName +"_times", number).commit();
    }
    
    public synchronized void setLastPopupDate(String lastPopupDate)
    {
    	mSharedPreferencesProxy.edit().putString("LastPopupDate", lastPopupDate).commit();
    }
    
    public synchronized void setLastPopupName(String name){
    	mSharedPreferencesProxy.edit().putString("LastPopupName", name).commit();
    }
    
    public synchronized void setLastRemoteLocateTime(long timeStamp)
    {
    	mSharedPreferencesProxy.edit().putLong("LastRemoteLocateTime", timeStamp).commit();
    }
    
    public synchronized void setLatestAK(String latestAK)
    {	    	
    	if (latestAK != null) {
    		mSharedPreferencesProxy.edit().putString("LatestAK", latestAK).commit();
    	}
    }
    
    public synchronized void setLatestSerial(String latestSerial)
    {
    	if (latestSerial != null) {
    		mSharedPreferencesProxy.edit().putString("LatestSerial", latestSerial).commit();
    	}
    }
 
    public synchronized void setLicenseStatus(NetworkJobManager.LicenseInformation newLicenseInfo) {
    	// The write is skipped when a cached value exists and isEquals4Key reports it equal.
    	// Otherwise each of the four fields is encrypted with the new scheme and committed
    	// separately, and the cache is replaced only after all four commits. newLicenseInfo must
    	// be non-null, since its fields are read.
    	if( sLicenseInformation == null || !sLicenseInformation.isEquals4Key(newLicenseInfo) ){
    		
    		mSharedPreferencesProxy.edit().putString("LICENSE_STATUS",
    				UrlCipher.encrypt(CRYPTO_KEY, newLicenseInfo.licenseStatus, true)).commit();
    		mSharedPreferencesProxy.edit().putString("BIZ_TYPE",
    				UrlCipher.encrypt(CRYPTO_KEY, newLicenseInfo.bizType, true)).commit();
    		mSharedPreferencesProxy.edit().putString("EXPIREDATE",
    				UrlCipher.encrypt(CRYPTO_KEY, newLicenseInfo.expireDate, true)).commit();
    		mSharedPreferencesProxy.edit().putString("AUTORENEW",
    				UrlCipher.encrypt(CRYPTO_KEY, newLicenseInfo.autoRenew, true)).commit();
    		sLicenseInformation = newLicenseInfo;
    	}
    }
    
    public synchronized void setMbrEmail(String email) {
    	// Only non-null, non-empty values containing '@' are stored. For example, "user" is
    	// silently ignored while "a@b" is kept; setPreEmail applies the same rule.
    	if (email != null &&
    		!email.equals("") &&
    		email.contains("@")) {
    		mSharedPreferencesProxy.edit().putString("MbrEmail", email).commit();
    	}
    }
    
    public synchronized void setMeetNoRegInfoError(boolean flag)
    {
    	mSharedPreferencesProxy.edit().putBoolean("MeetNoRegInfoError", flag).commit();
    }

    public synchronized void setModel(String model)
    {
    	if(!TextUtils.isEmpty(model))
    		mSharedPreferencesProxy.edit().putString("MODEL", model).commit();

    	
    }
    
	public synchronized void setNoLicenseSelectPopup(boolean value) {
		mSharedPreferencesProxy.edit().putBoolean("NoLicenseSelectPopup", value).commit();
	}
    
    public synchronized void setOpenHelpInWebview(boolean flag) {
    	
    	mSharedPreferencesProxy.edit().putBoolean("OpenHscMethodControl", flag).commit();
    }
    
    public synchronized void setPID(String pid) {
    	
    	// Empty input and the literal text "null" in any case are rejected and keep the previous
    	// PID, so pid() falls back to "MS20" only while no PID has been stored.
    	if(TextUtils.isEmpty(pid) || pid.equalsIgnoreCase("null"))
    		return;
    	else{
    		mSharedPreferencesProxy.edit().putString("PID", pid).commit();
    	}    	
    }
    
    public synchronized void setPidAndVidForLastFeatureSet( String pid, String vid )
    {
    	// Stored in the combined form that isFeatureContextChange compares against, so recording
    	// the current pair makes that check return false.
    	String pidAndVid = ServiceUtil.combinePidAndVid(pid, vid);
    	mSharedPreferencesProxy.edit().putString("LastCallFeatureSetPidAndVid", pidAndVid).commit();
    }

    public synchronized void setPlatformVer(String platformVer)
    {
    	mSharedPreferencesProxy.edit().putString("PlatformVer", platformVer).commit();
    }
    
    public synchronized void setPreEmail(String preEmail)
    {
    	if (preEmail != null &&
        	!preEmail.equals("") &&
        	preEmail.contains("@")) {
    		mSharedPreferencesProxy.edit().putString("PreFillEmail", preEmail).commit();
    	}
    }
    
    public synchronized void setPurchaseSubkey(String purchaseSubkey) {
    	mSharedPreferencesProxy.edit().putString("PurchaseSubkey", purchaseSubkey).commit();
    }
    
    public synchronized void setPurchaseTransactionID(String transactionid) {
    	mSharedPreferencesProxy.edit().putString("PURCHASETRANSACTIONID", transactionid).commit();
    }
    
    public synchronized void setSku(String sku)
    {	    	
    	mSharedPreferencesProxy.edit().putString("IAP_SKU", sku).commit();
    }
    
    public synchronized void setSubscriptionPlanID(String id)
    {
    	mSharedPreferencesProxy.edit().putString("SubscriptionPlanID", id).commit();
    }
    
    public synchronized void setSuperKey(String superkey)
    {	    	
    	// Null or empty input is logged and ignored; other values are stored only in encrypted
    	// form, under the new-scheme key that superKey reads first.
    	if( superkey == null || superkey.length() == 0 ){
    		Logger.error(TAG, "set superKey is null");
    	}else{
    		String newKey = UrlCipher.encrypt(CRYPTO_KEY, superkey,true);
    		mSharedPreferencesProxy.edit().putString("SUPERKEY_EX", newKey).commit();
    	}
    }
    
    public synchronized void setTmmsUpgradeVersion(String version) {
    	mSharedPreferencesProxy.edit().putString("TMMS_UPGRADE_VERSION", version).commit();
    }
    


	public synchronized void setUploadAppVer(String value) {
    	mSharedPreferencesProxy.edit().putString("UploadAppVer", value).commit();
	}
    
    public synchronized void setVersion(String version) {
    	mSharedPreferencesProxy.edit().putString("VERSION", version).commit();
    }

	public synchronized void setproductID(String productID) {
		mSharedPreferencesProxy.edit().putString("productID", productID).commit();
	}

	public synchronized void setreceiptData(String receiptData) {
		mSharedPreferencesProxy.edit().putString("receiptData", receiptData).commit();
	}

	public synchronized void settransactionCategory(int transactionCategory) {
		mSharedPreferencesProxy.edit().putInt("transactionCategory", transactionCategory).commit();
	}

	public synchronized void settransactionType(String transactionType) {
		mSharedPreferencesProxy.edit().putString("transactionType", transactionType).commit();
	}

	public synchronized void setupAccountCompeted(boolean isCompleted)
    {
    	Logger.debug(TAG, "Setup account completed:" + isCompleted);
    	mSharedPreferencesProxy.edit().putBoolean("isSetupAccountCompleted", isCompleted).commit();
    }
    
    public synchronized String subscriptionPlanID()
    {
    	return mSharedPreferencesProxy.getString("SubscriptionPlanID", (String)null);
    }
    
    public synchronized String superKey() {
        // migrate a key stored with the old scheme to the new one
    	String superKey = getDecryptString("SUPERKEY_EX", true);
        // Reached when the new key is missing or unreadable. A non-empty value found under the old
        // key is saved again through setSuperKey, so the next call finds it under SUPERKEY_EX.
        if(TextUtils.isEmpty(superKey))
        {
        	superKey = getDecryptString("SUPERKEY",false );
        	if(!TextUtils.isEmpty(superKey))
        	{
        		setSuperKey(superKey);
        	}
        }
        return superKey;

    }
    
    public synchronized String uid(){
    	// Derived by LicenseDigest from the application context on each call; it is never stored.
    	return LicenseDigest.getLicenseDigest(context.getApplicationContext());
    }



    public synchronized void updateAuthKey(String accountID)
    {
    	// Unlike setAuthKey, this also rejects "", so an empty ID never replaces a stored key.
    	if (!TextUtils.isEmpty(accountID)) {
	       	this.setAuthKey(accountID);
    	}
    }
    
    public synchronized String uploadAppVer() {
    	return mSharedPreferencesProxy.getString("UploadAppVer", "");
    }
    
    public synchronized String version() {
    	return mSharedPreferencesProxy.getString("VERSION", "");
    }
    //property block : end
    
    public static class LastJobCallInfo
    {
    	/**
    	 * Holder returned by lastJobCallInfo; zero in both fields means no call has been recorded
    	 * for that job name.
    	 */
    	public long lastJobCallTime = 0;
    	public int lastJobCallTimes = 0;
    }
    
}
