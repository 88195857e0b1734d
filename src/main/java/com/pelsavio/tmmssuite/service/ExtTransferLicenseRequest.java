/*
 * Asks the server to transfer a license, using a TransferableDeviceInfo filled in the constructor
 * plus the stored account ID, auth key and this device's identifiers. genRequestString stops with
 * ServiceErrorException(1010) when either stored credential is empty. On response code zero,
 * processResponseBody stores the license info, hashed account and super key, and applies any PID
 * or VID change. It then replaces the auth key if one was returned, starts a license fetch,
 * reports success and deletes the job from the job store. Code 95000507 returns the status without
 * reporting success or error. Any other code throws.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.ReferralParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtTransferLicenseRequest extends UniAPI {
	public static final String TAG = ServiceConfig
			.makeLogTag(ExtGetTransferLicenseListRequest.class);
	
	/**
	 * Holds the transferee fields passed to the constructor. It is created there and never
	 * reassigned.
	 */
	private TransferableDeviceInfo mTransferableDeviceInfo;



	/**
	 * Call Ext transfer license API
	 *
	 * @param realAPI
	 *            Whether to call test or real API
	 * @param uniqueID
	 *            TransferableDeviceInfo uniqueID  
	 * @param sN
	 *            TransferableDeviceInfo SN
	 * @param licenseGUID
	 *            TransferableDeviceInfo licenseGUID 
	 * @param pid
	 *            TransferableDeviceInfo PID
	 * @param vid
	 *            TransferableDeviceInfo VID
	 * @param transferType
	 *            TransferableDeviceInfo transferType  
	 * @param salesItemSubID
	 *            TransferableDeviceInfo salesItemSubID
	 * @param jobID
	 */
	
	public ExtTransferLicenseRequest(final Boolean realAPI, 
			                           String uniqueID, 
			                           String sN, 
			                           String licenseGUID, 
			                           String pid, 
			                           String vid,
			                           String transferType,
			                           String salesItemSubID,
			                           String jobID) {
		
		// realAPI and its negation set the first two superclass flags. The endpoint is
		// HTTP_UNI_URL with ExtTransferLicense appended.
		super(realAPI, 
			  !realAPI, 
			  true, 
			  "com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest", 
			  "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ", 
			  "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro", 
			  ServiceConfig.HTTP_UNI_URL + "ExtTransferLicense", jobID);  

		mTransferableDeviceInfo =	 new TransferableDeviceInfo();
		
		this.mTransferableDeviceInfo.UniqueID = uniqueID;
		// The sN argument is kept in Serial and later sent under the key TransfereeInfo_SN.
		this.mTransferableDeviceInfo.Serial = sN;
		this.mTransferableDeviceInfo.LicenseGUID = licenseGUID;
		this.mTransferableDeviceInfo.PID = pid;
		this.mTransferableDeviceInfo.VID = vid;	
		this.mTransferableDeviceInfo.TransferType = transferType;
		this.mTransferableDeviceInfo.SalesItemSubID = salesItemSubID;		
		
	}

	
	@Override
	protected String genRequestString() throws JSONException,ServiceErrorException {
		Map<String,String> reqArgs = null;
		String authKey = serviceDelegate.prefHelper.authKey();
		String accountID = serviceDelegate.prefHelper.hashedAccount();		
		// TextUtils.isEmpty rejects both null and "", so a missing auth key or account ID ends the
		// job before any map is built.
		if (TextUtils.isEmpty(authKey) || TextUtils.isEmpty(accountID)) {
			Logger.error(TAG, "No authKey or accountID to ExtGetTransferLicenseListRequest!");
			throw new ServiceErrorException(1010);
		}

		reqArgs = new HashMap<String, String>();
		reqArgs.put("AccountID", accountID);
		reqArgs.put("AuthKey", authKey);
		reqArgs.put("PID", serviceDelegate.prefHelper.pid());
		reqArgs.put("VID", ServiceConfig.getVID(serviceDelegate));
		reqArgs.put("Locale", serviceDelegate.prefHelper.locale());
		// This UniqueID is the sending device's own ID from prefHelper. The transferee's ID goes
		// out separately below.
		reqArgs.put("UniqueID", serviceDelegate.prefHelper.uid());
		reqArgs.put("Model", serviceDelegate.prefHelper.model());
		reqArgs.put("APPVER", AppVersion.getVersion());
		String gmail = getGoogleAccount();
		reqArgs.put("IAPAccount", gmail);
		
		if(mTransferableDeviceInfo != null) {		
			// Each transferee field gets the TransfereeInfo_ prefix. For example, uniqueID becomes
			// TransfereeInfo_UniqueID, so it does not clash with the device's own UniqueID key.
			reqArgs.put("TransfereeInfo_" + "UniqueID", mTransferableDeviceInfo.UniqueID);
			reqArgs.put("TransfereeInfo_" + "SN", mTransferableDeviceInfo.Serial);
			reqArgs.put("TransfereeInfo_" + "LicenseGUID", mTransferableDeviceInfo.LicenseGUID);
			reqArgs.put("TransfereeInfo_" + "PID", mTransferableDeviceInfo.PID);
			reqArgs.put("TransfereeInfo_" + "VID", mTransferableDeviceInfo.VID);
			reqArgs.put("TransfereeInfo_" + "TransferType", mTransferableDeviceInfo.TransferType);
			reqArgs.put("TransfereeInfo_" + "SalesItemSubID", mTransferableDeviceInfo.SalesItemSubID);			
		}
		reqArgs.put("ProjectCode",getProjectCode());
		
		String jsonStr = ProtocolJsonParser.genRequest(this.getClass(), reqArgs);

		Logger.debug(TAG, "ExtTransferLicenseRequest is send!");

		return jsonStr;
	}

	@Override
	protected String processResponseBody(String responseBody)
			throws JSONException, ResponseDecodingException,
			ServiceErrorException, UnsupportedEncodingException, IOException {
		Logger.debug(TAG, "ExtTransferLicense response is " + responseBody);
		
		ProtocolJsonParser.ExtTransferLicenseResponse response = ProtocolJsonParser
				.parseResponse(ProtocolJsonParser.ExtTransferLicenseResponse.class, responseBody);
		Logger.debug(TAG, "ExtTransferLicense response is " + response.toString());

		String status = response.responseCode;
		
		Logger.debug(TAG, response.toString());

		if (status.equals("0")) {
			
			Context appContext = serviceDelegate.getApplicationContext();
			
			NetworkJobManager jobManager = NetworkJobManager.getInstance(appContext);

			// The license status is fixed at "0". The other three values come from the reply.
			NetworkJobManager.LicenseInformation lincenseInformation = new NetworkJobManager.LicenseInformation("0", 
					response.BizType, response.ExpireDate, response.AutoRenew);
			
            serviceDelegate.prefHelper.setLicenseStatus(lincenseInformation);
            
			//update local preference
			serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
			// The super key is stored through the job manager, not directly through prefHelper as
			// the account is.
			jobManager.setSuperKey(response.SuperKey);
			
			String newPID=response.UpdatedPID;
            String newVID=response.UpdatedVID;            
            // The old PID and the VID from ReferralParams are read before anything changes them,
            // so the comparison below sees the values from before the transfer.
            String oldPID=jobManager.pid();
            
            // PID/VID change handling runs only when pidOrVidChange detects a difference.
            // pidChange on the old and new PID decides the canUpgrade argument.
            if(ServiceUtil.pidOrVidChange(oldPID,ReferralParams.getVid(appContext),newPID,newVID)){
            	boolean canUpgrade=ServiceUtil.pidChange(oldPID, newPID);
            	ServiceUtil.onPidOrVidChange(newPID, newVID, jobManager, appContext, canUpgrade);
            }
		
	
			// The stored auth key is replaced only when the reply carries a non-empty one.
			// Otherwise the current key is kept.
			if(!TextUtils.isEmpty(response.AuthKey)){
                jobManager.updateAuthKey(response.AuthKey);
           }
			
			// The license fetch starts only after the local license, account and key updates above
			// are in place.
			jobManager.startGetLicense(true);

			JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
			result.result = lincenseInformation;
			
			onSuccess(result);
			
			// The job is removed from the store only on this success path. When an error is thrown
			// it is not deleted here.
			serviceDelegate.jobStore.deleteJob(this.jobID);

			Logger.debug(TAG, "finished ExtTransferLicenseRequest");
			
		} else {
			Logger.error(TAG, "ExtTransferLicenseRequest error! " + status
					+ " " + response.responseError);
			// A non-numeric status makes parseInt throw NumberFormatException instead of
			// ServiceErrorException.
			int errorCode = Integer.parseInt(status);
			// Code 95000507 is swallowed: nothing is thrown, onSuccess is not called, and the job
			// is not deleted.
			if (errorCode != 95000507) {
				throw new ServiceErrorException(errorCode);
			}
		}
		// The returned status is "0" after success, or the swallowed code's text.
		return status;
	}
}
