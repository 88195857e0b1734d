/*
 * Extends the license with an activation code given to the constructor, using the stored auth key
 * and account ID. genRequestString rejects empty credentials with code 1010, calls
 * ensureRealAccountMode(false) and builds the flat request map. On response code zero,
 * processResponseBody stores the license status, account fields, transfer flag, PID, VID,
 * grace-period end and premium flag. It then starts a license fetch, reports an EnterAKResponse
 * carrying the over-seat flag, and deletes the job. Code 95000507 returns quietly and other codes
 * throw.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.ReferralParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The job for extend license by AK
 */
public class ExtendLicenseByACRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(ExtendLicenseByACRequest.class);
    /**
     * The code to apply. It is sent under the ActivateCode key.
     */
    private String inputAK = null;

    /**
     * Extend license with AK
     * 
     * @param realAPI Whether to call test or real API
     * @param ak The AK used for extension
     * @param jobID
     */
    public ExtendLicenseByACRequest(final Boolean realAPI, String ak, String jobID) {
        // realAPI and its negation set the first two superclass flags. The endpoint is
        // HTTP_UNI_URL with ExtendLicenseByAC appended.
        super(realAPI, !realAPI, true, "com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest",
                "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ", "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtendLicenseByAC", jobID);
        this.inputAK = ak;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, String> reqArgs = null;

        String authKey = serviceDelegate.prefHelper.authKey();
        String accountID = serviceDelegate.prefHelper.hashedAccount();
        // An empty auth key or account ID ends the job with code 1010.
        // ensureRealAccountMode(false) runs only when both are present.
        if (authKey.equals("") || accountID.equals("")) {
            Logger.error(TAG, "No authKey or accountID to extend license by AK!");
            throw new ServiceErrorException(1010);
        } else {
            ensureRealAccountMode(false);
        }

        reqArgs = new HashMap<String, String>();
        reqArgs.put("AuthKey", authKey);
        reqArgs.put("AccountID", accountID);
        reqArgs.put("PID", serviceDelegate.prefHelper.pid());
        reqArgs.put("VID", ServiceConfig.getVID(serviceDelegate));
        reqArgs.put("Locale", serviceDelegate.prefHelper.locale());
        reqArgs.put("Model", serviceDelegate.prefHelper.model());
        reqArgs.put("UniqueID", serviceDelegate.prefHelper.uid());
        reqArgs.put("APPVER", AppVersion.getVersion());
        reqArgs.put("ActivateCode", this.inputAK);
		String gmail = getGoogleAccount();
		reqArgs.put("IAPAccount", gmail);
        reqArgs.put("ProjectCode",getProjectCode());
		

        String jsonStr = ProtocolJsonParser.genRequest(this.getClass(), reqArgs);

        Logger.debug(TAG, "Extend license by AK request is send!");

        return jsonStr;
    }

    @Override
    protected String processResponseBody(String responseBody)
            throws JSONException, ResponseDecodingException, ServiceErrorException,
            UnsupportedEncodingException, IOException {
        ProtocolJsonParser.ExtendLicenseByACResponse response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.ExtendLicenseByACResponse.class, responseBody);

        final String status = response.responseCode;

        if (status.equals("0")) {
            String local_status = response.LicenseStatus;
            // A reply without LicenseStatus is stored as status "0".
            if (local_status == null) {
                local_status = "0";
            }
	        NetworkJobManager.LicenseInformation lincenseInformation = new NetworkJobManager.LicenseInformation(local_status, 
					response.BizType, response.ExpireDate, response.AutoRenew);
            serviceDelegate.prefHelper.setLicenseStatus(lincenseInformation);
            // The reply's auth key is written through both setAuthKey and updateAuthKey.
            serviceDelegate.prefHelper.setAuthKey(response.AuthKey);
            serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
            serviceDelegate.prefHelper.setAccount(response.Email);
            serviceDelegate.prefHelper.setIsTranserable(response.IsTransferable);
            serviceDelegate.prefHelper.updateAuthKey(response.AuthKey);
            //update PID VID
            serviceDelegate.prefHelper.setPID(response.UpdatedPID);            
			ReferralParams.setVid(serviceDelegate.getApplicationContext(), response.UpdatedVID);
            serviceDelegate.prefHelper.setGracePeriodEndDate(response.GracePeriodEndDate);
            serviceDelegate.prefHelper.setHaveLDPPremiumService(response.PremiumService);
            
            
            JobResult<EnterAKResponse> result = new JobResult<EnterAKResponse>();
            EnterAKResponse eresponse = new EnterAKResponse();
            // Only the over-seat flag is passed on to listeners. Everything else from the reply is
            // kept in preferences.
            eresponse.isOverSeat = response.IsOverSeat;
            result.result = eresponse;
           
            // The license fetch is started before success is reported.
            NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true);
            
            onSuccess(result);

            serviceDelegate.jobStore.deleteJob(this.jobID);

            Logger.debug(TAG, "finished extend license by AK");
        } else {
            Logger.error(TAG, "Extend license by AK error! " + status + " "
                    + response.responseError);

            // A non-numeric status makes parseInt throw NumberFormatException.
            int errorCode = Integer.parseInt(status);

            // 95000507 is not thrown: the method returns its status with no success report and no
            // job deletion.
            if (errorCode != 95000507) {

                throw new ServiceErrorException(errorCode);
            }
        }

        return status;
    }
}
