/*
 * Decides which features the current license enables and forwards license reads and writes to the
 * NetworkJobManager singleton. getFeatureState derives a LicenseType from the server's bizType,
 * the EULA flag and isExpired, then maps that type to a state for each feature. setLicense sends
 * purchase data to the server. Before login it instead stores the data in PreferenceHelper and
 * broadcasts that the purchase is incomplete.
 */
package com.pelsavio.tmmssuite.license;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureState;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LicenseAdapter implements LicenseService {
	private static final String TAG = ServiceConfig.makeLogTag(LicenseAdapter.class);
	private Context context = null;

	public LicenseAdapter(Context context) {
		Logger.debug(TAG, "construct adapter");
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns an empty string before login and whatever startSetLicense returns after it; before
	 * login all six purchase values are stored in PreferenceHelper unchanged.
	 */
	private String applyLicense(String purchaseSubkey,
			String purchaseTransactionID, int transactionCategory,
			String productID, String transactionType, String receiptData) {
		PreferenceHelper pre = PreferenceHelper.getInstance(context);
		if (!NetworkJobManager.getInstance(context).isLogin()) {
			Logger.debug("setLicense", "User haven't login,Need store license information local");
			pre.setPurchaseSubkey(purchaseSubkey);
			pre.setPurchaseTransactionID(purchaseTransactionID);
			pre.settransactionCategory(transactionCategory);
			pre.setproductID(productID);
			pre.settransactionType(transactionType);
			pre.setreceiptData(receiptData);
			Logger.debug("setLicense", "Send broadcast");

			// The category is the package name, so only receivers filtering on it match; the
			// IAP-query flag is reset as soon as it is added, so it rides on one broadcast only.
			Intent intent = new Intent("com.pelsavio.tmmssuite.IAPUnCompleted");
			intent.addCategory(context.getPackageName());
			if (AppPrefs.isIapQueryResult()) {
				intent.putExtra("is_from_iap_query", true);
				AppPrefs.setIapQueryResult(false);
			}

			context.sendBroadcast(intent);
			return "";
		}

		return NetworkJobManager.getInstance(context).startSetLicense(true,
				purchaseSubkey, purchaseTransactionID, transactionCategory, productID, transactionType,
				receiptData);
	}

	enum LicenseType {
		NONE, LOCAL_FULL, BASIC, FULL
	}

	private LicenseType getLicenseType() {
		LicenseType licenseType = LicenseType.NONE;
		NetworkJobManager networkManager = NetworkJobManager
				.getInstance(context);

		// Without a license type from the server, only the EULA decides
		if (NetworkJobManager.getInstance(context).getLicenseStatus().bizType
				.equals("")) {
			if (PreferenceHelper.getInstance(context).getEulaAccepted()) {
				Logger.debug(TAG, "EULA accepted (status 2)");
				licenseType = LicenseType.LOCAL_FULL;
			} else {
				Logger.debug(TAG,
						"EULA not yet accept (status 1), license type: NONE");
			}

		} else {
			// A non-empty bizType gives FULL while the license is not expired or is still within
			// the grace period, and BASIC once both checks fail.
			if (!isExpired()
					|| (isExpired() && networkManager.isInGracePeriod())) {
				licenseType = LicenseType.FULL;
			} else {
				licenseType = LicenseType.BASIC;
			}
		}

		return licenseType;
	}


	/**
	 * NONE disables everything and FULL enables everything. LOCAL_FULL enables all but
	 * LOST_DEVICE_PROTECTION. BASIC enables only THREAT_SCAN, OPTIMIZER and FPSA, or nothing on CN
	 * or CESSP builds, so a BASIC license on another build returns ENABLE for OPTIMIZER and
	 * DISABLE for LOST_DEVICE_PROTECTION.
	 */
	@Override
	public FeatureState getFeatureState(FeatureType type, Context ctx) {
		LicenseType licenseType = getLicenseType();
		if (licenseType == LicenseType.NONE) {
			return FeatureState.DISABLE;
		} else if (licenseType == LicenseType.FULL) {
			return FeatureState.ENABLE;
		} else if (licenseType == LicenseType.LOCAL_FULL) {
			if (type == FeatureType.LOST_DEVICE_PROTECTION) {
				return FeatureState.DISABLE;
			} else {
				return FeatureState.ENABLE;
			}
		} else if (licenseType == LicenseType.BASIC) {
			if (AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCessp()){
				return FeatureState.DISABLE;
			} else {
				if (type == FeatureType.THREAT_SCAN
						|| type == FeatureType.OPTIMIZER
						|| type == FeatureType.FPSA) {
					return FeatureState.ENABLE;
				} else {
					return FeatureState.DISABLE;
				}
			}
		} else
			return FeatureState.DISABLE;
	}

	/**
	 * expireDate is read as seconds since the epoch and turned into milliseconds in GMT, so
	 * "86400" becomes 86,400,000 ms, one day after the epoch; a non-numeric or null string makes
	 * Long.valueOf throw NumberFormatException, and the result is the epoch itself.
	 */
	public Date computeExpireDate(NetworkJobManager networkJobManager) {
		NetworkJobManager.LicenseInformation licenseStatus = networkJobManager.getLicenseStatus();
		Calendar expireDateCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
		try {
			expireDateCal.setTimeInMillis(Long
					.valueOf(licenseStatus.expireDate) * 1000l);
		} catch (NumberFormatException e) {
			expireDateCal.setTimeInMillis(0);
		}

		Date expireDate = expireDateCal.getTime();
		Logger.debug(TAG, "TmmsSuiteComMainEntry: licenseStatus.bizType = "
				+ licenseStatus.bizType + " licenseStatus.expireDate = " + licenseStatus.expireDate);
		Logger.debug(TAG, "TmmsSuiteComMainEntry: expireDate = "
				+ DateFormat.getDateInstance().format(expireDate));
		return expireDate;
	}

	@Override
	public Date getExpireDate(Object... params) {
		return computeExpireDate((NetworkJobManager) params[0]);
	}

	/**
	 * A logged-in, auto-renewing account is never expired whatever the stored date says; otherwise
	 * the raw expireDate string from the server is judged by ActivityUtil.
	 */
	@Override
	public boolean isExpired() {
		boolean isExpired = true;
		NetworkJobManager networkJobManager = NetworkJobManager
				.getInstance(context);

		if (networkJobManager.isLogin() && networkJobManager.isAutoRenew()) {
			isExpired = false;
		} else {
			String expireDateStr = NetworkJobManager.getInstance(context)
					.getLicenseStatus().expireDate;
			isExpired = ActivityUtil.isExpired(context, expireDateStr);
		}

		return isExpired;
	}

	/**
	 * Positional order is subkey, transaction ID, Integer category, product ID, transaction type,
	 * receipt; a null category fails when unboxed.
	 */
	@Override
	public Object setLicense(Object... params) {
		return applyLicense((String) params[0], (String) params[1],
				(Integer) params[2], (String) params[3], (String) params[4], (String) params[5]);
	}

	@Override
	public void refreshLicense() {
		NetworkJobManager.getInstance(context).startGetLicense(true);
	}

	@Override
	public Object getLicenseInfo(Object... params) {
		return NetworkJobManager.getInstance(context).getLicenseStatus();
	}
}
