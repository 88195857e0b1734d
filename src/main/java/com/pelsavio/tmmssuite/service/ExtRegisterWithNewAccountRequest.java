/*
 * Sends the request that creates a new account and registers this device in one call, then stores
 * the returned credentials. genRequestString combines the user fields from the constructor with
 * device and app identifiers from prefHelper and the NetworkJobManager singleton into a flat
 * string map, and ProtocolJsonParser turns that map into the body. processResponseBody parses the
 * reply. A nonzero response code becomes a ServiceErrorException. A zero code stores the license,
 * auth key, account and super key, replays any saved purchase through a set-license job, reports
 * success, and then runs an access-token job with the same email and password. Both methods read
 * the inherited serviceDelegate, so it must be set before either of them runs.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Register with create new account API
 *
 */
public class ExtRegisterWithNewAccountRequest extends HTTPPostJob {
	
	public static final String TAG = ServiceConfig.makeLogTag(ExtRegisterWithNewAccountRequest.class);

	private String mEmail;
	private String mPassword;
	private String mFirstName;
	private String mLastName;
	/**
	 * Phone and country ID are optional: genRequestString leaves their keys out when they are null
	 * or empty.
	 */
	private String mPhone;
	private String mCountryId;
	private String mClientID;
	private String mClientToken;
	/**
	 * Unlike phone and country, the subscribe flag is always put in the map as given, even when
	 * null or empty.
	 */
	private String mSubscribeFlag;
	
	/**
	 * realAPI is passed together with its negation, so exactly one of the first two superclass
	 * flags is true. For example, realAPI=false gives false, true. The endpoint is HTTP_UNI_URL
	 * with ExtRegisterWithNewAccount appended. The arguments are stored without any check.
	 */
	public ExtRegisterWithNewAccountRequest(Boolean realAPI, String clientID, String clientToken, String email, String password, String firstName, String lastName, String phone, String countryID, String subscribeFlag, String jobID) {
        super(realAPI, !realAPI, true, "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest", "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ", "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro", ServiceConfig.HTTP_UNI_URL + "ExtRegisterWithNewAccount", jobID);
        this.mClientID = clientID;
        this.mClientToken = clientToken;
        this.mEmail = email;
        this.mPassword = password;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPhone = phone;
        this.mCountryId = countryID;
        this.mSubscribeFlag = subscribeFlag;
	}
	
	@Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
		
		// A HashMap keeps no key order, so ProtocolJsonParser.genRequest gets only the key/value
		// pairs and the class to build from.
		Map<String,String> reqArgs = new HashMap<String,String>();

	    reqArgs.put("ClientID", this.mClientID);
	    reqArgs.put("ClientToken", this.mClientToken);
	    // ActivateCode does not come from the constructor. It is read from the NetworkJobManager
	    // singleton's getDefaultSn.
	    reqArgs.put("ActivateCode", NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).getDefaultSn());
	    reqArgs.put("PID", serviceDelegate.prefHelper.pid());
	    reqArgs.put("VID", ServiceConfig.getVID(serviceDelegate));
	    reqArgs.put("UniqueID", serviceDelegate.prefHelper.uid());
	    reqArgs.put("Locale", serviceDelegate.prefHelper.locale());
	    reqArgs.put("Model", serviceDelegate.prefHelper.model());
	    reqArgs.put("APPVER", AppVersion.getVersion());
		// IAPAccount is filled from the inherited getGoogleAccount and sent whatever it returns.
		String gmail = getGoogleAccount();
		reqArgs.put("IAPAccount", gmail);
	    reqArgs.put("Email", this.mEmail);
	    reqArgs.put("Password", this.mPassword);
	    reqArgs.put("FirstName", this.mFirstName);
	    reqArgs.put("LastName", this.mLastName);
	    // TextUtils.isEmpty is true for both null and "", so either value leaves the
	    // AdditionalData_Phone key out.
	    if (!TextUtils.isEmpty(mPhone)) {
	        reqArgs.put("AdditionalData_Phone", this.mPhone);
	    }
	    if (!TextUtils.isEmpty(mCountryId)) {
	    	reqArgs.put("AdditionalData_CountryID", this.mCountryId);	    	
	    }
	    reqArgs.put("AdditionalData_SubscribeFlag", this.mSubscribeFlag);
	    reqArgs.put("ProjectCode",getProjectCode());

		return ProtocolJsonParser.genRequest(this.getClass(), reqArgs);
	}

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {

		ProtocolJsonParser.ExtRegisterWithNewAccountResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.ExtRegisterWithNewAccountResponse.class, responseBody);
		
        final String status = response.responseCode;

        Logger.debug(TAG, response.toString());

        if (!status.equals("0")) {
            Logger.error(TAG, "Check account Command error! " + status + " " + response.responseError);
			// A non-numeric status makes parseInt throw NumberFormatException before the
			// ServiceErrorException is created.
			int errorCode = Integer.parseInt(status);
			throw new ServiceErrorException(errorCode);                
        } else {
            NetworkJobManager.LicenseInformation 
			            lincenseInformation = new NetworkJobManager.LicenseInformation("0",response.BizType,response.ExpireDate,response.AutoRenew);
            serviceDelegate.prefHelper.setLicenseStatus(lincenseInformation);

            serviceDelegate.prefHelper.setAuthKey(response.AuthKey);
            serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
            serviceDelegate.prefHelper.setAccount(response.Account);
            serviceDelegate.prefHelper.setHashedPassword(response.Password);
			
            serviceDelegate.prefHelper.setSuperKey(response.SuperKey);
			// The account-setup flag is set only after all credentials are saved, and before any
			// follow-up job starts.
			serviceDelegate.prefHelper.setupAccountCompeted(true);
			
			// If a purchase transaction ID was saved earlier, all saved purchase fields are passed
			// to startSetLicense. At this point the new auth key and account are already in
			// prefHelper for that job to use.
			if(!TextUtils.isEmpty(serviceDelegate.prefHelper.getPurchaseTransactionID())){
				Logger.debug(TAG, "After create account success, call set license request");
				NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startSetLicense(
						                                    true,
															serviceDelegate.prefHelper.getPurchaseSubkey(),
                                                            serviceDelegate.prefHelper.getPurchaseTransactionID(),
                                                            serviceDelegate.prefHelper.gettransactionCategory(),
                                                            serviceDelegate.prefHelper.getproductID(),
															serviceDelegate.prefHelper.gettransactionType(),
															serviceDelegate.prefHelper.getreceiptData());
			}

			// The same reply fields that were just stored locally are also packed into the success
			// result for listeners.
			NetworkJobManager.NewAccountInformation newAccountInfo = new NetworkJobManager.NewAccountInformation(response.AuthKey,
					                                                               response.AccountID,
					                                                               response.Account,
					                                                               response.Password,
					                                                               response.SuperKey,
					                                                               response.BizType,
					                                                               response.ExpireDate,
					                                                               response.AutoRenew);
			
            JobResult<NetworkJobManager.NewAccountInformation> result = new JobResult<NetworkJobManager.NewAccountInformation>();
            result.result = newAccountInfo;
            result.jobID = jobID;
            // Success is reported before the access-token job is started, so listeners hear of the
            // new account whatever that job does afterwards.
            onSuccess(result);
			
			//after create account success, call GenerateAccessToken API
			{
		         // The token job is built here directly with both Boolean arguments false, its own
		         // start action, this account's email and password, and this job's ID.
		         OmegaPostAPI job = new GenerateAccessTokenRequest(Boolean.valueOf(false), 
		        		                                                                                                "com.pelsavio.tmmssuite.start.CreateCredentialRequest", 
		        		                                                                                                this.mEmail, 
		        		                                                                                                this.mPassword,
		        		                                                                                                Boolean.valueOf(false), 
		        		                                                                                                jobID);
		         // The child job is wired by hand: its error action is cleared, and it shares this
		         // job's serviceDelegate before execute is called.
		         job.onErrorIntentAction = null;
		         job.serviceDelegate = serviceDelegate;
		         job.execute();			
			}
        }
		
        // Success always returns null. Failure leaves by the exception thrown above.
        return null;	
	}
}
