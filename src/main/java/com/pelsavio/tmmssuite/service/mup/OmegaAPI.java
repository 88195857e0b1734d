/*
 * Shared base for the POST jobs in this package that talk to the account server. The constructor
 * sets the recoverable error set, adds an exclusive execution delegate and sets a transaction
 * header on the request. Each subclass shown calls getAndCheckParameters first in
 * genRequestString, which fills authKey, accountId and isFA, and passes any non-zero response code
 * to handleOmegaError. handleOmegaError notifies MupAgent for certain codes and ends by throwing
 * ServiceErrorException.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.tmmssuite.consumer.mup.AccountType;
import com.pelsavio.tmmssuite.consumer.mup.MupAccountHelper;
import com.pelsavio.tmmssuite.service.ExclusiveJobDelegate;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;
import com.pelsavio.tmmssuite.service.ServiceUtil;

import java.util.HashMap;

public abstract class OmegaAPI extends HTTPPostJob {
	/**
	 * Defaults to true and is recomputed by getAndCheckParameters from AccountType "0".
	 */
	protected boolean isFA = true;
	/**
	 * Both start empty; the request and error paths read them after getAndCheckParameters fills
	 * them.
	 */
	protected String authKey = "", accountId = "";

	public OmegaAPI(Boolean backgroundFlag, Boolean foregroundFlag, Boolean normalJob,
			String receiveIntent, String onSuccessIntent, String onErrorIntent, String url,
			String jobID) {
		super(backgroundFlag, foregroundFlag, normalJob, receiveIntent, onSuccessIntent,
				onErrorIntent, url, jobID);

		recoverableErrorSet = ServiceConfig.OMEGA_RECOVERALBE_ERROR_SET;

		// exclusive
		exctuionDelegateList.add(new ExclusiveJobDelegate());
		
		Context context = NetworkCommunicationService.mContext.get();
		// If no context is available, the header is left unset and construction continues with
		// only a log line.
		if (context != null)
			request.setHeader("UniService-TransactionID", ServiceUtil.getOMEGARequestHeader(context));
		else
			Log.d(TAG, "Error, context is null");

	}

	/**
	 * 
	 * Get mup info for account info and device metadata, check that authkey and
	 * accountid exists. Return mupMap if all parameters exists. Otherwise
	 * throws ServiceErrorException.
	 * 
	 * @return mupMap of HashedMap<String, String>
	 */
	protected HashMap getAndCheckParameters() throws ServiceErrorException {
		HashMap mupMap = MupAccountHelper.getAccountInfo();
		authKey = (String) mupMap.get("AuthKey");
		accountId = (String) mupMap.get("AccountID");
		if (TextUtils.isEmpty(authKey) || TextUtils.isEmpty(accountId)) {
			Log.e(TAG, "No authKey or accountID to check mup license!");
			throw new ServiceErrorException(1010);
		}
		// AccountType is read only after the credential check, so isFA keeps its previous value
		// when that check throws.
		isFA = ((String) mupMap.get("AccountType")).equals("0");		
		return mupMap;
	}

	protected void handleOmegaError(String responseCode) throws ServiceErrorException {
	    // These five codes notify MupAgent with the account ID, auth key and error code; MU001041
	    // also carries the account.
	    if(responseCode.equals("MU000009")
	            || responseCode.equals("MU000010")
	            || responseCode.equals("MU001005")
	            || responseCode.equals("MU001041")
	            || responseCode.equals("MU001042")) {
	        HashMap<String, String> data = new HashMap<String, String>();
	        data.put("AccountID", accountId);
	        data.put("AuthKey", authKey);
	        data.put("ErrorCode", responseCode);
	        if (responseCode.equals("MU001041")) {
	            // include the account in the MUP notification
	            data.put("Account",MupAccountHelper.getAccount());
	        }
	        // A MupNotInstalledException is only printed, and handling continues to the preference
	        // update and the final throw.
	        try {
	            MupAgent.notifyMupServerError(data);
	        } catch (MupNotInstalledException e) {
	            e.printStackTrace();
	        }
			// For MU000009 on an FA account the code is not stored; every other listed case saves
			// it as the auth-key error code.
			if (responseCode.equals("MU000009")
					&& MupAccountHelper.getAccountType() == AccountType.FA) {
				Log.d(TAG, "authkey expired in FA, just notify MUP renew");
			} else {
				MUPPreferenceHelper.getInstance(serviceDelegate.getApplicationContext())
						.setAuthkeyErrorCode(responseCode);
			}
		} else if(responseCode.equals("MU001047")) {
    	    // Only a PA account is notified of MU001047, and without the auth key; other account
    	    // types just log it.
    	    if (MupAccountHelper.getAccountType() == AccountType.PA) {
    	        Log.d(TAG, "notifiy MUP personal account detached error");
                HashMap<String, String> detachedDdata = new HashMap<String, String>();
                detachedDdata.put("AccountID", accountId);
                detachedDdata.put("ErrorCode", responseCode);
                try {
                    MupAgent.notifyMupServerError(detachedDdata);
                } catch (MupNotInstalledException e) {
                    e.printStackTrace();
                }
    	    } else {
    	        Log.w(TAG, "ingore personal account detached error as in FA");
    	    }
		}
        // Every path, including codes not listed above, ends here with the code produced by
        // ServiceUtil.extractMupErrorCode.
        int code = ServiceUtil.extractMupErrorCode(responseCode);
		throw new ServiceErrorException(code);
	}

	 
}
