/*
 * Turns app calls into background network jobs and exposes account and license state read from
 * stored preferences. Each start method follows the same path: genJobID makes an ID, a
 * JobArguments array is built with a Boolean first and the job ID last, and runJob records the job
 * in the JobStore and then hands an intent to NetworkCommunicationService. The static context,
 * jobStore and prefs are shared by every caller and are set by getInstance, so getInstance must
 * run before any instance method. The license and login checks combine stored values, and several
 * of them lock on prefs.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.vending.billing.util.f;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.Serializable;
import java.util.Random;

public class NetworkJobManager {
	public static final String TAG = ServiceConfig
			.makeLogTag(NetworkJobManager.class);
	/**
	 * Alphabet for genJobID; its 62 characters match the bound passed to nextInt, so every index
	 * is valid.
	 */
	private static final String randomStrings = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Singleton created lazily by getInstance; the three statics below belong to every caller, not
	 * to one instance.
	 */
	private static NetworkJobManager mInstance = null;
	/**
	 * Replaced with the latest caller's application context on every getInstance call; null until
	 * the first call.
	 */
	private static Context context = null;
	private static JobStore jobStore = null;
	private static PreferenceHelper prefs = null;
	/**
	 * Current retry delay in milliseconds; 0 means not started. It is read and written only while
	 * holding the TAG lock.
	 */
	private static long backoffMs = 0l;

	/**
	 * Time of the last GCM registration attempt in milliseconds, used by startRegisterToGCM to
	 * allow at most one attempt per 60 seconds; 0 lets the next attempt through.
	 */
	private Long lastCallTime = Long.valueOf(0l);
	/**
	 * Held only in memory on this instance through its setter and getter; it is not written to
	 * prefs.
	 */
	private f mSkuDetail = null;
	private ProductInfoItem mProductInfoItem = null;

	/**
	 * Picks the suffix genJobID adds to a job ID: PUSH adds "_PUSH", UI adds "_UI", BACKGROUND
	 * adds nothing.
	 */
	public static enum JobTrigType {
		PUSH, UI, BACKGROUND
	}

	public static enum ActivateCodeType {
		NONE, AK, GK
	}

	public static enum SubscriptionType {
		NONE, MONTHLY, YEARLY
	}

	/**
	 * Serializable wrapper placed in the intent under the "job_run" key and also kept in the
	 * JobStore; the meaning of each array slot depends on the job name.
	 */
	public static class JobArguments implements Serializable {
		private static final long serialVersionUID = -3463773357121802853L;

		public Object[] arguments;
	}

	public static class ActivateCodeInfo implements Serializable {
		private static final long serialVersionUID = -9205454367362250058L;
		public static final String CHANNEL_BBYGK = "BBYGK";
		public static final String CHANNEL_VBInCommGK = "VBInCommGK";
		public static final String CHANNEL_VBGK = "VBGK";
		public static final String CHANNEL_VBSEGK = "VBSEGK";
		public static final String CHANNEL_VBMAK = "VBMAK";
		public static final String CHANNEL_TiGK = "TiGK";
		public static final String CHANNEL_TMPWPJPAK = "TMPWPJPAK";
		public static final String CHANNEL_VBMInCommAK = "VBMInCommAK";
		public static final String CHANNEL_VBMPSS = "VBMPSS";
		public static final String CHANNEL_CESSPAK = "CESSPAK";
		public static final String CHANNEL_CESSPGK = "CESSPGK";
		public static final String CHANNEL_TMMSAK = "TMMSAK";

		public boolean IsUsed = false;
		public boolean IsOverSeat = false;
		public String ActivateCodeAccount = null;
		public String ActivateCodeType = null;
		public String ActivateCodeChannel = null;

		public ActivateCodeInfo(boolean isUsed, boolean isOverSeat,
				String activateCodeAccount, String activateCodeType,
				String activateCodeChannel) {
			this.IsUsed = isUsed;
			this.IsOverSeat = isOverSeat;
			this.ActivateCodeAccount = activateCodeAccount;
			this.ActivateCodeType = activateCodeType;
			this.ActivateCodeChannel = activateCodeChannel;
		}

		/**
		 * True only when the channel is non-empty and matches CESSPAK, CESSPGK or VBSEGK, ignoring
		 * case; for example "cesspak" matches and a null channel gives false.
		 */
		public boolean isChannelCessp() {
			return ((!TextUtils.isEmpty(this.ActivateCodeChannel))
					&& (this.ActivateCodeChannel
							.equalsIgnoreCase("CESSPAK")
							|| this.ActivateCodeChannel
									.equalsIgnoreCase("CESSPGK") || this.ActivateCodeChannel
								.equalsIgnoreCase("VBSEGK")));
		}
	}

	public static class LicenseInformation implements Serializable {
		private static final long serialVersionUID = 3020722752255365945L;
		public String licenseStatus = null;
		public String bizType = null;
		public String expireDate = null;
		public String autoRenew = null;
		public boolean isNeedFurtherSign = false;
		public String iapOrderID = null;

		public LicenseInformation(String licenseStatus, String bizType,
				String expireDate, String autoRenew) {
			this.licenseStatus = licenseStatus;
			this.bizType = bizType;
			this.expireDate = expireDate;
			this.autoRenew = autoRenew;
			// The four-argument form sets the order ID to an empty string instead of leaving it
			// null.
			this.iapOrderID = "";
		}

		public LicenseInformation(String licenseStatus, String bizType,
				String expireDate, String autoRenew, String iapOrderID) {
			this.licenseStatus = licenseStatus;
			this.bizType = bizType;
			this.expireDate = expireDate;
			this.autoRenew = autoRenew;
			this.iapOrderID = iapOrderID;
		}

		/**
		 * Compares only status, business type, expiry and auto-renew with equals, so the order ID
		 * and the further-sign flag play no part. All four fields on this object must be non-null,
		 * because each one is dereferenced.
		 */
		public boolean isEquals4Key(LicenseInformation object) {
			return (this.licenseStatus.equals(object.licenseStatus))
					&& (this.bizType.equals(object.bizType))
					&& (this.expireDate.equals(object.expireDate))
					&& (this.autoRenew.equals(object.autoRenew));
		}
	}

	public static class NewAccountInformation implements Serializable {
		public String authKey;
		public String accountId;
		public String account;
		public String password;
		public String superkey;
		public String bizType;
		public String expireData;
		public String autoRenew;

		public NewAccountInformation(String authKey, String accountId,
				String account, String password, String superkey,
				String bizType, String expireData, String autoRenew) {
			this.authKey = authKey;
			this.accountId = accountId;
			this.account = account;
			this.password = password;
			this.superkey = superkey;
			this.bizType = bizType;
			this.expireData = expireData;
			this.autoRenew = autoRenew;
		}
	}

	/**
	 * Only the exact string "Y" counts as true; "y", "N", null and "" all give false.
	 */
	public static boolean convertAutoRenew(String paramString) {
		boolean bool;
		if (!TextUtils.isEmpty(paramString)) {
			bool = paramString.equals("Y");
		} else {
			bool = false;
		}

		return bool;
	}

	/**
	 * Used by the transfer jobs so that no null value is put in the serialized argument array.
	 */
	private String convertNullStringToEmpty(String paramString) {
		if (paramString == null) {
			paramString = "";
		}
		return paramString;
	}

	/**
	 * Maps the stored plan ID to a type: "3" gives MONTHLY, "4" gives YEARLY, and any other value,
	 * null or empty gives NONE.
	 */
	public static SubscriptionType convertSubscriptionType(String paramString) {
		SubscriptionType subscriptionType;

		if (!TextUtils.isEmpty(paramString)) {
			if ("3".equals(paramString)) {
				subscriptionType = SubscriptionType.MONTHLY;
			} else if ("4".equals(paramString)) {
				subscriptionType = SubscriptionType.YEARLY;
			} else {
				subscriptionType = SubscriptionType.NONE;
			}
		} else {
			subscriptionType = SubscriptionType.NONE;
		}

		return subscriptionType;
	}

	/**
	 * Builds a random six-character ID followed by the trigger suffix, for example "a9QzK2_UI".
	 * BACKGROUND IDs are just the six characters. IDs are not checked for uniqueness.
	 */
	public static String genJobID(JobTrigType type) {
		Random random = new Random();
		StringBuilder str = new StringBuilder(6);

		for (int i = 0; i < 6; i++) {
			str.append(randomStrings.charAt(random.nextInt(62)));
		}

		String ret = str.toString();
		if (type.equals(JobTrigType.PUSH)) {
			ret += "_PUSH";
		} else if (type.equals(JobTrigType.UI)) {
			ret += "_UI";
		}
		return ret;
	}

	/**
	 * Returns the next delay in an exponential sequence capped at one hour. Starting from 0 the
	 * calls return 120000, 240000, 480000, 960000 and 1920000, and the sixth call returns 3600000
	 * because 3840000 is over the cap. Later calls stay at the cap until resetBackoffMs sets the
	 * delay back to 0.
	 */
	public static long getBackoffMs() {
		// The interned TAG string is the lock shared with resetBackoffMs, which keeps the read and
		// update of backoffMs together as one step.
		synchronized (TAG) {
			if (NetworkJobManager.backoffMs == 0l) {
				NetworkJobManager.backoffMs = 120000l;
			} else {
				NetworkJobManager.backoffMs = Math.min(
						(2 * NetworkJobManager.backoffMs), 3600000l);
			}

			return NetworkJobManager.backoffMs;
		}
	}

	/**
	 * Only the first call creates the JobStore and PreferenceHelper references, using the context
	 * passed on that call. Later calls replace only the static context.
	 */
	public static synchronized NetworkJobManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkJobManager();

			NetworkJobManager.jobStore = JobStore.getInstance(context);
			NetworkJobManager.prefs = PreferenceHelper.getInstance(context);
		}

		// The application context is stored so that no Activity is kept alive by the static field.
		NetworkJobManager.context = context.getApplicationContext();

		return mInstance;
	}

	public static void resetBackoffMs() {
		synchronized (TAG) {
			NetworkJobManager.backoffMs = 0l;
		}
	}

	public String availableTMMSLicense() {
		return NetworkJobManager.prefs.availableTMMSLicense();
	}

	public String aviableTiLicense() {
		return NetworkJobManager.prefs.availableTiLicense();
	}

	/**
	 * Cancels the stored record for the given job ID in the JobStore.
	 */
	public void cancelLogin(String jobId) {
		Logger.debug(TAG, "Cancel login for " + jobId);
		NetworkJobManager.jobStore.cancelJob(jobId);
	}

	/**
	 * Clears both stores first and then sends a "job_clear" intent to the service.
	 */
	public void clearAll() {
		NetworkJobManager.jobStore.clearJobs();
		NetworkJobManager.prefs.clearAll();

		Intent intent = new Intent("job_clear");
		NetworkCommunicationService.runIntentInService(
				NetworkJobManager.context, intent);
	}

	public String getAccount() {
		return NetworkJobManager.prefs.account();
	}

	public String getAccountID() {
		return NetworkJobManager.prefs.hashedAccount();
	}

	/**
	 * An empty stored type gives NONE, exactly "AK" gives AK, and any other non-empty value gives
	 * GK. For example "ak" gives GK, because the comparison is case-sensitive.
	 */
	public ActivateCodeType getActivateCodeType() {
		final ActivateCodeType activateCodeType;

		String ACType = NetworkJobManager.prefs.activateCodeType();
		if (TextUtils.isEmpty(ACType)) {
			activateCodeType = ActivateCodeType.NONE;
		} else if ("AK".equals(ACType)) {
			activateCodeType = ActivateCodeType.AK;
		} else {
			activateCodeType = ActivateCodeType.GK;
		}

		return activateCodeType;
	}

	/**
	 * Uses a string resource when isCESSP is true, and a fixed serial literal in every other case.
	 */
	public String getDefaultSn() {
		final String defaultSn;

		if (isCESSP()) {
			defaultSn = context.getResources()
					.getString(R.string.default_sn_cessp);
		} else {
			defaultSn = "ZZMJ-0000-0000-0000-0000";
		}

		return defaultSn;
	}

	public String getDeviceName() {
		return NetworkJobManager.prefs.displayName();
	}

	/**
	 * Reads the stored grace-period end as a number; isInGracePeriod treats it as seconds. An
	 * empty value gives 0, and a value that does not parse prints the exception and also gives 0.
	 */
	public long getGracePeriod() {
		long result = 0;

		synchronized (NetworkJobManager.prefs) {
			String gracePeriodEndDate = NetworkJobManager.prefs
					.gracePeriodEndDate();
			if (!TextUtils.isEmpty(gracePeriodEndDate)) {
				try {
					result = Long.parseLong(gracePeriodEndDate);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}

		return result;
	}

	public String getHashedPassword() {
		return NetworkJobManager.prefs.hashedPassword();
	}

	public String getInAppPurchaseValue() {
		return NetworkJobManager.prefs.inAppPurchase();
	}

	public long getLastRemoteLocateTime() {
		return NetworkJobManager.prefs.lastRemoteLocateTime();
	}

	public String getLatestAK() {
		return NetworkJobManager.prefs.latestAK();
	}

	public String getLatestSerial() {
		return NetworkJobManager.prefs.latestSerial();
	}

	public LicenseInformation getLicenseStatus() {
		return NetworkJobManager.prefs.licenseStatus();
	}

	/**
	 * Builds a tag from up to five parts joined by underscores, for example
	 * "Full_Valid_IAP_AutoRenew_Yearly" or "Trial_Expired_GK". GK is checked before AK, and IAP is
	 * the fallback when neither holds.
	 */
	public String getLicenseType() {
		String type = "";
		type += (isTrial() ? "Trial" : "Full");
		type += (LicenseManager.isExpired(NetworkJobManager.context) ? "_Expired"
				: "_Valid");

		if (isGKUser())
			type += "_GK";
		else if (isAKUser())
			type += "_AK";
		else {
			type += "_IAP";
		}
		if (isAutoRenew()) {
			type += "_AutoRenew";
		}
		if (getSubscription() == SubscriptionType.MONTHLY)
			type += "_Monthly";
		else if (getSubscription() == SubscriptionType.YEARLY) {
			type += "_Yearly";
		}

		Logger.debug("LicenseType: " + type);

		return type;
	}

	public ProductInfoItem getOotProductInfoItem() {
		return mProductInfoItem;
	}

	public f getOotSkuDetail() {
		return mSkuDetail;
	}

	public String getSku() {
		return NetworkJobManager.prefs.getSku();
	}

	/**
	 * Converts the stored plan ID on every call, so the result follows the current prefs value.
	 */
	public SubscriptionType getSubscription() {
		return convertSubscriptionType(NetworkJobManager.prefs
				.subscriptionPlanID());
	}

	public String getSuperKey() {
		return NetworkJobManager.prefs.superKey();
	}

	public boolean hasPreEmail() {
		return NetworkJobManager.prefs.hasPreEmail();
	}

	/**
	 * True when the stored available Ti license is non-empty.
	 */
	public boolean hasSerial() {
		boolean result = false;

		String availableTiLicense = NetworkJobManager.prefs.availableTiLicense();
		if (!TextUtils.isEmpty(availableTiLicense)) {
			result = true;
		}

		return result;
	}

	/**
	 * Like isGKUser, but it also requires the fourth character (index 3) of the latest AK to be
	 * 'X'.
	 */
	public boolean is2YearGKUser() {
		boolean ret = false;

		if (!TextUtils.isEmpty(getLatestAK())) {
			if ((getActivateCodeType() == ActivateCodeType.GK)
					&& (getLatestAK().charAt(3) == 'X')) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Both parts are required: the latest AK must be non-empty, and the stored code type must map
	 * to AK.
	 */
	public boolean isAKUser() {
		boolean ret = false;

		if (!TextUtils.isEmpty(getLatestAK())) {
			if (getActivateCodeType() == ActivateCodeType.AK) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * This is the same as isLogin4Eariler plus a finished registration, because the fake-account
	 * test splits those cases between isLogin and isLoginWithFakeAccount.
	 */
	public boolean isActivated() {
		boolean ret = false;

		if (isLogin() || isLoginWithFakeAccount()) {
			ret = true;
		}

		return ret;
	}

	/**
	 * The stored license status must not be null, since its autoRenew field is read directly.
	 */
	public boolean isAutoRenew() {
		return convertAutoRenew(getLicenseStatus().autoRenew);
	}

	public boolean isBBY() {
		return "MS31".equals(NetworkJobManager.prefs.pid());
	}

	public boolean isBuyNowPageIncludePurchaseOptions() {
		return NetworkJobManager.prefs.isHaveIAPInBuyPage();
	}

	public boolean isCESSP() {
		return "MS27".equals(NetworkJobManager.prefs.pid());
	}

	public boolean isDontAskFindSeatAgain() {
		return NetworkJobManager.prefs.isDontAskFindSeatAgain();
	}

	public boolean isEOL() {
		return NetworkJobManager.prefs.isEOL();
	}

	public boolean isEOS() {
		return NetworkJobManager.prefs.isEOS();
	}

	/**
	 * Full means not expired and a business type other than "T". Unlike isTrial, an empty business
	 * type counts as full here, and a null one is dereferenced.
	 */
	public boolean isFullLicense() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			boolean isExpired = LicenseManager
					.isExpired(NetworkJobManager.context);
			String bizType = getLicenseStatus().bizType;
			boolean isTrail = bizType.equals("T");

			if (!isExpired && !isTrail) {
				ret = true;
			}

		}

		return ret;
	}

	public boolean isGKUser() {
		boolean ret = false;

		if (!TextUtils.isEmpty(getLatestAK())) {
			if (getActivateCodeType() == ActivateCodeType.GK) {
				ret = true;
			}
		}

		return ret;
	}

	public boolean isHaveLDPPremiumService() {
		return NetworkJobManager.prefs.isHaveLDPPremiumService();
	}

	/**
	 * Requires all three: an expired license, a status string equal to 95000516, and a
	 * grace-period end that has not passed. A missing end value reads as 0, so 0 * 1000 minus the
	 * current time is negative and the result is false.
	 */
	public boolean isInGracePeriod() {
		boolean inGracePeriod = false;
		boolean isExpired = LicenseManager.isExpired(NetworkJobManager.context);

		if (isExpired) {
			String licenseStatus = getLicenseStatus().licenseStatus;

			if ((!TextUtils.isEmpty(licenseStatus))
					&& (licenseStatus.equals(String.valueOf(95000516)))) {
				// The stored end is multiplied by 1000 to turn seconds into milliseconds before it
				// is compared with currentTimeMillis.
				if ((getGracePeriod() * 1000L - System.currentTimeMillis()) >= 0L) {
					inGracePeriod = true;
				}
			}
		}

		return inGracePeriod;
	}

	/**
	 * Java monitors are reentrant, so calling isLogin4Eariler, which also locks prefs, inside this
	 * block does not block itself.
	 */
	public boolean isLogin() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			if (isLogin4Eariler() && NetworkJobManager.prefs.isFinishRegister()
					&& !ServiceUtil.isFakeAccount(NetworkJobManager.prefs
							.account())) {
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * Requires both a non-empty stored license status string and a non-empty auth key; neither may
	 * be null, since equals is called on each.
	 */
	public boolean isLogin4Eariler() {
		boolean ret = false;

		synchronized (NetworkJobManager.prefs) {
			if (!NetworkJobManager.prefs.licenseStatus().licenseStatus
					.equals("")) {
				if (!NetworkJobManager.prefs.authKey().equals("")) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Mirror of isLogin for accounts that ServiceUtil reports as fake; the two results never both
	 * hold for the same stored account.
	 */
	public boolean isLoginWithFakeAccount() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			if (isLogin4Eariler() && NetworkJobManager.prefs.isFinishRegister()
					&& ServiceUtil.isFakeAccount(NetworkJobManager.prefs
							.account())) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Registration is needed when no registration ID is stored and the device is activated by
	 * either a real or a fake account.
	 */
	public boolean isNeedToRegisterC2DM() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			if (((NetworkJobManager.prefs.registrationID().equals(""))
					&& (isLogin()))) {
				ret = true;
			} else if ((NetworkJobManager.prefs.registrationID().equals(""))
					&& (isLoginWithFakeAccount())) {
				ret = true;
			}

		}

		return ret;
	}

	public boolean isNeedToRegisterGCM() {
		synchronized (NetworkJobManager.prefs) {
			// && binds tighter than ||, so this reads as (empty ID and isLogin) or (empty ID and
			// isLoginWithFakeAccount), the same rule as the C2DM check.
			return ((NetworkJobManager.prefs.gcmRegistrationID().equals(""))
					&& (isLogin()) || ((NetworkJobManager.prefs
					.gcmRegistrationID().equals("")) && (isLoginWithFakeAccount())));
		}
	}

	public boolean isNoLicenseSelectPopup() {
		return NetworkJobManager.prefs.isNoLicenseSelectPopup();
	}

	public boolean isOpenHelpInWebview() {
		return NetworkJobManager.prefs.isOpenHelpInWebview();
	}

	public boolean isPidAndVidFactoryMode() {
		return NetworkJobManager.prefs.isPidAndVidFactoryMode();
	}

	/**
	 * All three must hold: the stored transferable flag, a real-account login, and a license that
	 * is trial or expired.
	 */
	public boolean isTranserable() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			if ((NetworkJobManager.prefs.isTranserable() && isLogin() && isTrialOrExpire())) {
				ret = true;
			}

		}

		return ret;
	}

	/**
	 * Defaults to true, so a missing or empty business type counts as a trial; otherwise only "T"
	 * counts as a trial.
	 */
	public boolean isTrial() {
		boolean ret = true;
		synchronized (NetworkJobManager.prefs) {
			String bizType = getLicenseStatus().bizType;
			if ((bizType != null) && !bizType.equals("")) {
				ret = bizType.equals("T");
			}

		}

		return ret;
	}

	/**
	 * Unlike isTrial, an empty business type is not a trial here, so the result depends only on
	 * expiry in that case.
	 */
	public boolean isTrialOrExpire() {
		boolean ret = false;
		synchronized (NetworkJobManager.prefs) {
			boolean isExpired = LicenseManager
					.isExpired(NetworkJobManager.context);
			String bizType = getLicenseStatus().bizType;
			boolean isTrial = bizType.equals("T");
			if (isExpired || isTrial) {
				ret = true;
			}
		}

		return ret;
	}

	public String pid() {
		return NetworkJobManager.prefs.pid();
	}

	public String prefillEmail() {
		return NetworkJobManager.prefs.preEmail();
	}

	/**
	 * Clearing the stored GCM ID makes isNeedToRegisterGCM true again, and setting lastCallTime to
	 * 0 lets the 60-second throttle in startRegisterToGCM pass at once.
	 */
	public void reRegisterGCM() {
		NetworkJobManager.prefs.setGcmRegistrationID("");
		synchronized (lastCallTime) {
			lastCallTime = 0l;
			startRegisterToGCM(false);
		}
	}

	/**
	 * Every job goes through these steps in order: build the intent with the arguments under
	 * "job_run", make sure the store is open, call filterJobs for single-job names, record the job
	 * as "status_initial", and then dispatch it. The record is written before the intent is handed
	 * to the service.
	 */
	public void runJob(JobArguments arguments, String jobName, String jobID) {
		Intent intent = new Intent(jobName);
		intent.putExtra("job_run", arguments);

		NetworkJobManager.jobStore.sureOpen(NetworkJobManager.context);

		// Names in SINGLE_JOB_SET get filterJobs for that name before the new record is stored.
		if (ServiceConfig.SINGLE_JOB_SET.contains(jobName)) {
			NetworkJobManager.jobStore.filterJobs(jobName);
		}

		NetworkJobManager.jobStore.storeJob(jobID, jobName,
				"status_initial", arguments);

		NetworkCommunicationService.runIntentInService(
				NetworkJobManager.context, intent);
	}

	public void setAccount(String account) {
		NetworkJobManager.prefs.setAccount(account);
	}

	public void setAccountID(String accountId) {
		NetworkJobManager.prefs.setHashedAccount(accountId);
	}

	public void setDeviceName(String name) {
		NetworkJobManager.prefs.setDisplayName(name);
	}

	public void setDontAskFindSeatAgain(boolean isDontAskAgain) {
		NetworkJobManager.prefs.setDontAskFindSeatAgain(isDontAskAgain);
	}

	public void setFinishRegister(boolean finishRegister) {
		NetworkJobManager.prefs.setFinishRegister(finishRegister);
	}

	public void setHashedPassword(String password) {
		NetworkJobManager.prefs.setHashedPassword(password);
	}

	public void setHaveLDPPremiumService(boolean haveLDPPremiumService) {
		NetworkJobManager.prefs
				.setHaveLDPPremiumService(haveLDPPremiumService);
	}

	public void setIsTranserable(boolean isTransferable) {
		NetworkJobManager.prefs.setIsTranserable(isTransferable);
	}

	public void setLicenseInfo(LicenseInformation licenseStatus) {
		NetworkJobManager.prefs.setLicenseStatus(licenseStatus);
	}

	/**
	 * The three credential writes are made while holding the prefs lock, so methods that lock
	 * prefs, such as the login checks, cannot run between them. They are bracketed by the
	 * delegate's before and after calls.
	 */
	public void setLoginInfo(String authKey, String accountId, String password) {
		ExclusiveJobDelegate ExclusiveJobDelegate = new ExclusiveJobDelegate();
		ExclusiveJobDelegate.beforeExcution();

		synchronized (NetworkJobManager.prefs) {
			NetworkJobManager.prefs.setAuthKey(authKey);
			NetworkJobManager.prefs.setHashedAccount(accountId);
			NetworkJobManager.prefs.setHashedPassword(password);
		}

		ExclusiveJobDelegate.afterExcution();
	}

	public void setNoLicenseSelectPopup(boolean isNoLicenseSelectPopup) {
		NetworkJobManager.prefs
				.setNoLicenseSelectPopup(isNoLicenseSelectPopup);
	}

	public void setOotProductInfoItem(ProductInfoItem productInfoItem) {
		mProductInfoItem = productInfoItem;
	}

	public void setOotSkuDetail(f skuDetail) {
		mSkuDetail = skuDetail;
	}

	public void setPrefillEmail(String email) {
		NetworkJobManager.prefs.setPreEmail(email);
	}

	public void setSuperKey(String superKey) {
		NetworkJobManager.prefs.setSuperKey(superKey);
	}

	/**
	 * Background job whose arguments are the retry flag and the job ID.
	 */
	public String startChangeSuperKey(boolean isRetry) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "change superKey job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest", jobID);

		return jobID;
	}

	public String startCheckAccountExists(boolean isRetry, String accountId) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "Check account exists job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				accountId, jobID };

		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				jobID);

		return jobID;
	}

	/**
	 * The intent action is GenerateAccessTokenRequest, and the CreateCredentialRequest name
	 * travels as the second argument, followed by the client token, the label and a true flag.
	 */
	public String startCreateCredential(boolean isRetry, String clientToken,
			String label) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "Create Credential job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				"com.pelsavio.tmmssuite.start.CreateCredentialRequest",
				clientToken, label, true, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
				jobID);
		return jobID;
	}

	public String startDRSGetToken() {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "startDRSGetToken job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(true), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.DRSTokenRequest", jobID);

		return jobID;
	}

	public String startDRSReport(String reportLogItemData, String reportLogItem) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "startDRSReport job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(true),
				reportLogItemData, reportLogItem, jobID };
		runJob(arguments, "com.pelsavio.tmmssuite.start.DRSReportRequest",
				jobID);

		return jobID;
	}

	public String startDeleteAccountCredentials(String accountId) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG,
				"get delete credential job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(false), accountId,
				jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.DeleteAccountCredentials", jobID);

		return jobID;
	}

	public String startDeviceUnlock(boolean isRetry, String lockCode) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG, "device unlock job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				lockCode, jobID };
		runJob(arguments, "com.pelsavio.tmmssuite.start.DeviceUnlockRequest",
				jobID);

		return jobID;
	}

	/**
	 * A null serial is sent as an empty string.
	 */
	public String startExtGetTransferLicenseList(boolean isRetry, String serial) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"ExtGetTransferLicenseList job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				convertNullStringToEmpty(serial), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest",
				jobID);

		return jobID;
	}

	public String startExtTransferLicense(boolean isRetry,
			TransferableDeviceInfo desInfo) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG, "extend license by AK job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		// Each of the seven device fields is passed through convertNullStringToEmpty, and desInfo
		// itself must be non-null. The order here fixes the slot of each field for the job.
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				convertNullStringToEmpty(desInfo.UniqueID),
				convertNullStringToEmpty(desInfo.Serial),
				convertNullStringToEmpty(desInfo.LicenseGUID),
				convertNullStringToEmpty(desInfo.PID),
				convertNullStringToEmpty(desInfo.VID),
				convertNullStringToEmpty(desInfo.TransferType),
				convertNullStringToEmpty(desInfo.SalesItemSubID), jobID };

		runJob(arguments,
				"com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest",
				jobID);

		return jobID;
	}

	public String startExtendLicenseByAK(boolean isRetry, String activeKey) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG, "extend license by AK job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				activeKey, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest",
				jobID);

		return jobID;
	}

	/**
	 * Needs no user input: the account and password are built by ServiceUtil from the stored uid,
	 * and the account also uses the stored pid.
	 */
	public String startFakeSignIn(boolean isRetry) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"sign in without account job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] {
				Boolean.valueOf(isRetry),
				ServiceUtil.genFakeAccount(NetworkJobManager.prefs.uid(),
						NetworkJobManager.prefs.pid()),
				ServiceUtil.genFakePassword(NetworkJobManager.prefs.uid()),
				Boolean.valueOf(true), jobID };
		runJob(arguments,
				"com.pelsavio.start.GetAuthKeyForDeviceTrialRequest", jobID);
		return jobID;
	}

	public String startGetActivateCodeInfo(boolean isRetry, String activeKey) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"get activate code info job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				activeKey, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest",
				jobID);

		return jobID;
	}

	public String startGetAuthKey(boolean isRetry, String clientToken,
			String accountKey, boolean isSign) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "get Auth key job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				clientToken, accountKey, Boolean.valueOf(isSign), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetAuthKeyRequest", jobID);

		return jobID;
	}

	public String startGetLicense(boolean isRetry) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "get License job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments, "com.pelsavio.tmmssuite.start.GetLicenseRequest",
				jobID);

		return jobID;
	}

	public String startGetProductInfoList(boolean isRetry) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"get product info list job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetProductInfoListRequest",
				jobID);

		return jobID;
	}

	public String startGetVendorLicense(boolean isRetry) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG,
				"get Vendor License job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments, "com.pelsavio.tmmssuite.start.GetVendorLicenseRequest", jobID);

		return jobID;
	}

	public String startLoginByCrendential(boolean isRetry, String crendential,
			boolean isSign) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"start Login By Crendential job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				crendential, Boolean.valueOf(isSign), Boolean.valueOf(true),
				jobID };
		runJob(arguments,
				"com.pelsavio.start.GetAuthKeyByCredentialRequest", jobID);
		return jobID;
	}

	public String startPmacFeedback(String reportData) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "pmac feedback job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(true), reportData,
				jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.PmacFeedback", jobID);

		return jobID;
	}

	/**
	 * Uses the same GenerateAccessTokenRequest action as startCreateCredential, but the label
	 * comes before the client token in the array and the retry flag is always false.
	 */
	public String startQueryCredentialWithClientToken(String clientToken,
			String label) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "feature set control job id is "
				+ jobID);
		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(false),
				"com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken",
				label, true, clientToken, jobID };

		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
				jobID);
		return jobID;
	}

	/**
	 * Returns "" and queues nothing when the last attempt was within 60000 ms. Otherwise it always
	 * uses the fixed ID "registration_id_job_UI" instead of a random one.
	 */
	public String startRegisterToGCM(boolean isRetry) {
		synchronized (this.lastCallTime) {
			// Math.abs means that a clock which moved back by up to 60 seconds also counts as a
			// recent attempt.
			if ((Math.abs(System.currentTimeMillis()
					- this.lastCallTime.longValue()) <= 60000l)) {
				return "";
			}
			// The time is updated inside the lock before the job is queued, so a second call
			// arriving at the same moment sees the new time and returns "".
			this.lastCallTime = System.currentTimeMillis();
		}
		
		// initString runs before senderID is read from prefs.
		ServiceConfig.initString(NetworkJobManager.context);
		String senderId = NetworkJobManager.prefs.senderID();
		Logger.debug(NetworkJobManager.TAG, "registerToGCM to " + senderId);

		JobArguments arguments = new JobArguments();
		// The second flag is the opposite of isRetry, and the third is always true.
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				Boolean.valueOf(!isRetry), Boolean.valueOf(true), senderId,
				"registration_id_job_UI" };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.C2DMRegistrationJob",
				"registration_id_job_UI");
		return "registration_id_job_UI";
	}

	public String startRegisterWithExistAccount(boolean isRetry,
			boolean bAutoActivateByAccount) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG,
				"register with exist account job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				bAutoActivateByAccount, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest",
				jobID);

		return jobID;
	}

	public String startRegisterWithExistLicense(boolean isRetry,
			boolean isOnline, boolean isByElicense) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG,
				"register with exist license job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				Boolean.valueOf(isOnline), Boolean.valueOf(isByElicense), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest",
				jobID);

		return jobID;
	}

	public String startRegisterWithNewAccount(boolean isRetry, String passwd,
			String name, String phone, String company, String department,
			String country, String title) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "Register new account job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), passwd,
				name, phone, company, department, country, title, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				jobID);

		return jobID;
	}

	public String startRetriveSuperKey(boolean isRetry) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "retrive super key job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
				jobID);

		return jobID;
	}

	public String startSendEmailOfSnoopCamera(boolean isRetry,
			String toerAddress, String subject,
			String body, String pictureFilePath,
			String pictureFileNameWithoutPathAndSuffix,
			String pictureFileSuffix) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG, "get Secret Snap job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				toerAddress, subject, body, pictureFilePath,
				pictureFileNameWithoutPathAndSuffix, pictureFileSuffix, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.SendEmailOfSnoopCameraRequest",
				jobID);

		return jobID;
	}

	public String startSetCredentialByApplicationID(boolean isRetry,
			String accountKey) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG,
				"startSetCredentialByApplicationID job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				"com.pelsavio.tmmssuite.start.SetCredentialByApplicationID",
				accountKey, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
				jobID);

		return jobID;
	}

	/**
	 * The SKU is stored before dispatch, whichever action is used. purchaseType must be non-null.
	 */
	public String startSetLicense(boolean isRetry, String receipt,
			String signature, int purchaseFrom, String purchaseType,
			String orderID, String deviceID) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG, "set license job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), receipt,
				signature, Integer.valueOf(purchaseFrom), purchaseType,
				orderID, deviceID, jobID };
		NetworkJobManager.prefs.setSku(purchaseType);
		// This is a case-sensitive substring test: "yearly_gk" goes to GKIAPSubscriptionRequest,
		// while "GK_yearly" goes to SetLicenseRequest.
		if (purchaseType.contains("gk"))
			runJob(arguments,
					"com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest",
					jobID);
		else {
			runJob(arguments,
					"com.pelsavio.tmmssuite.start.SetLicenseRequest", jobID);
		}

		return jobID;
	}

	public String startSyncPasword(boolean isRetry) {
		String jobID = genJobID(JobTrigType.BACKGROUND);
		Logger.debug(NetworkJobManager.TAG,
				"active sync password job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.SyncPasswordRequest", jobID);

		return jobID;
	}

	public String startTransferLicenseByAK(boolean isRetry, String AK) {
		String jobID = genJobID(JobTrigType.PUSH);
		Logger.debug(NetworkJobManager.TAG, "Transfer License By AK job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry), AK,
				jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.TransferLicenseByAKRequest",
				jobID);

		return jobID;
	}

	/**
	 * Returns null and queues nothing when the current platform version equals the stored one,
	 * ignoring case, so callers must handle null. Otherwise isForUI picks a UI or background job
	 * ID.
	 */
	public String startUpdateDeviceInfo(boolean isRetry, boolean isForUI) {
		String jobID;
		if (ActivityUtil.getPlatformVersion().equalsIgnoreCase(
				NetworkJobManager.prefs.platformVer())) {
			jobID = null;
		} else {
			if (isForUI) {
				jobID = genJobID(JobTrigType.UI);
			} else {
				jobID = genJobID(JobTrigType.BACKGROUND);
			}

			Logger.debug(NetworkJobManager.TAG, "update device info job id is "
					+ jobID);

			JobArguments arguments = new JobArguments();
			arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
					jobID };
			runJob(arguments,
					"com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest",
					jobID);
		}

		return jobID;
	}

	public String startUpdateDisplayName(boolean isRetry, String newDisplayName) {
		String jobID = genJobID(JobTrigType.UI);
		Logger.debug(NetworkJobManager.TAG, "update display name job id is "
				+ jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				newDisplayName, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start4displayname.UpdateDeviceInfoRequest",
				jobID);

		return jobID;
	}

	/**
	 * A non-empty push ticket makes this a PUSH job; otherwise it is a BACKGROUND job. The ticket
	 * is passed on unchanged either way.
	 */
	public String startUpdateLocation(boolean isRetry, String pushTicket,
			String latitude, String longtitude, String rad, String altitude,
			String speed, String direction, String utcTime) {
		String jobID;

		if (!TextUtils.isEmpty(pushTicket)) {
			jobID = genJobID(JobTrigType.PUSH);
		} else {
			jobID = genJobID(JobTrigType.BACKGROUND);
		}

		Logger.debug(NetworkJobManager.TAG, "update location job id is " + jobID);

		JobArguments arguments = new JobArguments();
		arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
				pushTicket, latitude, longtitude, rad, altitude, speed,
				direction, utcTime, jobID };
		runJob(arguments,
				"com.pelsavio.tmmssuite.start.UpdateLocationRequest", jobID);

		return jobID;
	}

	/**
	 * Follows the same rule as startUpdateDeviceInfo: null when the platform version is unchanged,
	 * and otherwise an UpdateDeviceInfoRequest job.
	 */
	public String startUpgradeApp(boolean isRetry, boolean isForUI) {
		String jobID;
		if (ActivityUtil.getPlatformVersion().equalsIgnoreCase(
				NetworkJobManager.prefs.platformVer())) {
			jobID = null;
		} else {
			if (isForUI) {
				jobID = genJobID(JobTrigType.UI);
			} else {
				jobID = genJobID(JobTrigType.BACKGROUND);
			}

			Logger.debug(NetworkJobManager.TAG, "update device info job id is "
					+ jobID);

			JobArguments arguments = new JobArguments();
			arguments.arguments = new Object[] { Boolean.valueOf(isRetry),
					jobID };
			runJob(arguments,
					"com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest",
					jobID);
		}

		return jobID;
	}

	/**
	 * A null or empty key is ignored, so the previously stored auth key stays in place.
	 */
	public void updateAuthKey(String authKey) {
		if (!TextUtils.isEmpty(authKey)) {
			NetworkJobManager.prefs.setAuthKey(authKey);
		}
	}

	public void updatePid(String pid) {
		NetworkJobManager.prefs.setPID(pid);
	}
}
