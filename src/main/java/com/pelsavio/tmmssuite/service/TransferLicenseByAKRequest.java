/*
 * Sends a license transfer request keyed by an AK value to the uni TransferLicenseByAK endpoint
 * and applies the reply. genRequestString reads the stored auth key and hashed account and stops
 * with error 1010 if either is empty. Otherwise it builds a flat map of wire fields that
 * ProtocolJsonParser serializes. processResponseBody parses the reply. On code "0" it stores the
 * license status and any updated PID/VID, reports the result and removes the job. Code 95000507 is
 * returned unchanged so that UniAPI can handle it, and any other code is thrown.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TransferLicenseByAKRequest extends UniAPI {
	public static final String TAG = ServiceConfig.makeLogTag(TransferLicenseByAKRequest.class);
	
	/**
	 * The value sent as the "AK" field; it is held from construction until genRequestString runs.
	 */
	private String ak = null;
	
	public TransferLicenseByAKRequest(Boolean dailyPostData, String ak, String jobID)
	{
		// sendErrorMsg is true only when dailyPostData is false, and retry on post-data error is
		// always on. The target URL is HTTP_UNI_URL with "TransferLicenseByAK" appended.
		super(dailyPostData, !dailyPostData, true, "com.pelsavio.tmmssuite.start.TransferLicenseByAKRequest",
				"com.pelsavio.tmmssuite.TransferLicenseByAKRequest.succ",
				"com.pelsavio.tmmssuite.TransferLicenseByAKRequest.erro", ServiceConfig.HTTP_UNI_URL
						+ "TransferLicenseByAK", jobID);
		this.ak = ak;
	}

	@Override
	protected String genRequestString() throws JSONException, ServiceErrorException {
	    String authKey = serviceDelegate.prefHelper.authKey();
	    String accountID = serviceDelegate.prefHelper.hashedAccount();
	    // Both values are compared with equals, so a null return from prefHelper would throw
	    // NullPointerException here instead of ending with error 1010.
	    if(authKey.equals("") || accountID.equals("")) {
	        Logger.error(TAG, "No authKey or accountID to transfer license by AK!");
	        throw new ServiceErrorException(1010);
	    }
	    // Runs only after the credential check passes, so a refused request never reaches it.
	    ensureRealAccountMode(false);
	    Map<String, String> mapRequest = new HashMap<String, String>();
	    mapRequest.put("AuthKey", authKey);
	    mapRequest.put("AccountID", accountID);
	    mapRequest.put("PID", serviceDelegate.prefHelper.pid());
	    mapRequest.put("VID", ServiceConfig.getVID(serviceDelegate));
	    mapRequest.put("UniqueID", serviceDelegate.prefHelper.uid());
        mapRequest.put("Locale", serviceDelegate.prefHelper.locale());
        mapRequest.put("Model", serviceDelegate.prefHelper.model());
        mapRequest.put("APPVER", AppVersion.getVersion());
		mapRequest.put("AK", ak);		
		mapRequest.put("IAPAccount", getGoogleAccount());
		mapRequest.put("ProjectCode", getProjectCode());
        String request = ProtocolJsonParser.genRequest(this.getClass(), mapRequest);
        Logger.debug(TAG, "Transfer License By AK request is sending!");
        return request;
	}

	@Override
	protected String processResponseBody(String responseBody)
			throws ResponseDecodingException, ServiceErrorException {
         
		 ProtocolJsonParser.TransferLicenseByAKResponse response = ProtocolJsonParser.parseResponse(
				ProtocolJsonParser.TransferLicenseByAKResponse.class, responseBody);
		
        String responseCode = response.responseCode;
        Logger.debug(TAG, "Transfer License By AK response " + response.toString());
        // Success is only the exact string "0"; any other text, including "00", goes to the error
        // branch.
        if(responseCode.equals("0")) {
			NetworkJobManager.LicenseInformation licInfo = new NetworkJobManager.LicenseInformation(
					response.LicenseStatus, response.BizType, response.ExpireDate, response.AutoRenew);
			// The license status is persisted before onSuccess runs, so the stored status is
			// already current when the result is reported.
			serviceDelegate.prefHelper.setLicenseStatus(licInfo);

		    storePid(false, response.UpdatedPID);
	        storeVid(false, response.UpdatedVID);
			JobResult<NetworkJobManager.LicenseInformation> jobResult = new JobResult<NetworkJobManager.LicenseInformation>();
			jobResult.result = licInfo;
			jobResult.jobID = jobID;
			onSuccess(jobResult);
			// The job is deleted only after onSuccess returns; an exception thrown from onSuccess
			// leaves the job stored.
			serviceDelegate.jobStore.deleteJob(jobID);
            Logger.debug(TAG, "finished Transfer License By AK");
        } else {
            Logger.error(TAG, "Transfer License By AK error! "
                    + responseCode + " " + response.responseError);
            // A non-numeric response code makes parseInt throw NumberFormatException rather than
            // ServiceErrorException.
            int responseErrorCode = Integer.parseInt(responseCode);
            switch(responseErrorCode) {
            case 95000507:
                // auth key problem; retried through couldBreakLoop
                break;
            default:
                throw new ServiceErrorException(responseErrorCode);
            }
        }
		// The code reaching this return is either "0" or "95000507", because every other code has
		// already thrown.
		return responseCode;
	}
}
