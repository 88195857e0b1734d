/*
 * Sends a store subscription purchase for server validation, using the stored auth key and account
 * ID. genRequestString requires both credentials, calls ensureRealAccountMode(false), and adds the
 * fixed Store and Merchant values, the app package name and the purchase data. processResponseBody
 * reads the code leniently and always clears the saved purchase fields first. On zero it stores
 * the license and plan data. Three codes logged as a duplicate order report a blank license that
 * carries only the transaction ID, and start a license fetch. Any other code except 95000507
 * throws. handleUnRecoverableError broadcasts the code and deletes the job.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.ReferralParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GKIAPSubscriptionRequest extends UniAPI {

    public static final String TAG = ServiceConfig.makeLogTag(GKIAPSubscriptionRequest.class);
    private String transactionID = null;
    /**
     * Empty-string defaults are replaced by the constructor, which assigns whatever is passed,
     * null included.
     */
    private String productID = "";
    private String transactionType = "";
    private String receiptData = "";

    /**
     * To validate a Google Play subscription
     *        
     * @param realAPI 
     *            Whether to call test or real API         
     * @param transactionID
     *            transaction id
     * @param productID
     *            Product ID     
     * @param transactionType
     *            Transaction Type
     * @param receiptData
     *            Receipt Data                          
     * @param jobID
     */
    public GKIAPSubscriptionRequest(
                                               final Boolean realAPI, 
                                               String subkey, 
                                               String transactionID,
                                               Integer transactionCategory,
                                               String productID,
                                               String transactionType,
                                               String receiptData,
                                               String jobID) {    	
        // The success and error actions are the SetLicenseRequest ones, so this job reports under
        // those action names.
        super(realAPI, !realAPI, true, "com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest", "com.pelsavio.tmmssuite.SetLicenseRequest.succ",
                "com.pelsavio.tmmssuite.SetLicenseRequest.erro", ServiceConfig.HTTP_UNI_URL + "GKIAPSubscription", jobID);
        
        this.transactionID = transactionID;
        this.productID = productID;
        this.transactionType = transactionType;
        this.receiptData = receiptData; 
    }
    
    /**
     * Resets the six saved purchase fields to "" or 0. It does this only when a saved transaction
     * ID exists, so a call with none saved leaves everything as is.
     */
    private void cleanPurchaseInfo(){
    	Logger.debug(TAG, "Clean purchase info");
    	if(!TextUtils.isEmpty(serviceDelegate.prefHelper.getPurchaseTransactionID())){
    		    serviceDelegate.prefHelper.setPurchaseSubkey("");
    		    serviceDelegate.prefHelper.setPurchaseTransactionID("");
    		    serviceDelegate.prefHelper.settransactionCategory(0);
    		    serviceDelegate.prefHelper.setproductID("");
    		    serviceDelegate.prefHelper.settransactionType("");
    		    serviceDelegate.prefHelper.setreceiptData("");
    		}    		
    	return;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String accountID = serviceDelegate.prefHelper.hashedAccount();
        Map<String, String> reqArgs = null;
        if (authKey.equals("") || accountID.equals("")) {
            Logger.error(TAG, "No authKey or accountID to GKIAPSubscription!");
            throw new ServiceErrorException(1010);
        } else {
            ensureRealAccountMode(false);
        }

        reqArgs = new HashMap<String, String>();
        reqArgs.put("AccountID", accountID);
        reqArgs.put("AuthKey", authKey);
        reqArgs.put("PID", serviceDelegate.prefHelper.pid());
        reqArgs.put("VID", ServiceConfig.getVID(serviceDelegate));
        reqArgs.put("UniqueID", serviceDelegate.prefHelper.uid());
        reqArgs.put("Locale", serviceDelegate.prefHelper.locale());
        reqArgs.put("APPVER", AppVersion.getVersion());
        // Store and Merchant are constant values. The package name comes from the application
        // context at request time.
        reqArgs.put("Store", "Google");
        reqArgs.put("Merchant", "JPMerchant");
        reqArgs.put("PackageName", serviceDelegate.getApplicationContext().getPackageName());
        reqArgs.put("ProductID", productID);
        reqArgs.put("OrderType", transactionType);
        reqArgs.put("OrderNumber", transactionID);
        reqArgs.put("GoogleSubscription", receiptData);
        reqArgs.put("ProjectCode",getProjectCode());

        String jsonStr = ProtocolJsonParser.genRequest(this.getClass(), reqArgs);

        Logger.debug(TAG, "GKIAPSubscription request is send!");
        return jsonStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        ProtocolJsonParser.GKIAPSubscriptionResponse response = ProtocolJsonParser.parseResponse(
		                                                                                        ProtocolJsonParser.GKIAPSubscriptionResponse.class, responseBody);

        final String status = response.responseCode;

        Logger.debug(TAG, response.toString());
        // A null or non-numeric status leaves errorCode at -1. That falls to the final branch and
        // throws ServiceErrorException(-1).
        int errorCode = -1;
        try {
            errorCode = Integer.parseInt(status);
        } catch (Exception e) {
            // do nothing
        }
        
		//clean purchase data
        cleanPurchaseInfo();

        if(errorCode == 0){
        	// This five-argument LicenseInformation also records the transaction ID with the
        	// license data.
        	NetworkJobManager.LicenseInformation lincenseInformation = new NetworkJobManager.LicenseInformation(response.LicenseStatus,
					response.BizType, response.ExpireDate, response.AutoRenew, transactionID );

            serviceDelegate.prefHelper.setLicenseStatus(lincenseInformation);
        	
            JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
            result.result = lincenseInformation;
            result.jobID = jobID;
            
            // A validated subscription clears both the EOL and EOS flags, then takes the PID, VID,
            // premium flag and plan ID from the reply.
            serviceDelegate.prefHelper.setEOL(false);
            serviceDelegate.prefHelper.setEOS(false);
            serviceDelegate.prefHelper.setPID(response.UpdatedPID);            
			ReferralParams.setVid(serviceDelegate.getApplicationContext(), response.UpdatedVID);
            serviceDelegate.prefHelper.setHaveLDPPremiumService(response.PremiumService);
            serviceDelegate.prefHelper.setSubscriptionPlanID(response.SubscriptionPlanID);

            onSuccess(result);
            
            Logger.debug(TAG, "finished GKIAPSubscription");
            
            serviceDelegate.jobStore.deleteJob(this.jobID);
        }else if(errorCode == 98000009
				|| errorCode == 98000023
				|| errorCode == 95000626){
        	Logger.error(TAG, "GKIAPSubscription failed due to duplicate google order: " + transactionID);
        	
        	NetworkJobManager.LicenseInformation lincenseInformation = new NetworkJobManager.LicenseInformation("", "" , "" , "", transactionID );

        	JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
            result.result = lincenseInformation;
            result.jobID = jobID;
            
            NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true);
            
            onSuccess(result);
            
            serviceDelegate.jobStore.deleteJob(this.jobID);
        } 
        else {
            Logger.error(TAG, "GKIAPSubscription error! " + status + " " + response.responseError);

            // 95000507 is swallowed, so the job stays in the store and no broadcast is sent.
            if (errorCode != 95000507) {
                throw new ServiceErrorException(errorCode);
            }
        }

        // Only the non-throwing cases reach this point, and each returns the raw status text.
        return status;
    }

    @Override
    protected void handleUnRecoverableError(int errorCode) {
        Logger.warn(TAG, "handling unrecoverable error for job " + jobID);
        JobResult<Integer> result = new JobResult<Integer>();
        result.result = errorCode;
        result.jobID = jobID;
        sendErrorBroadCast(result);
        serviceDelegate.jobStore.deleteJob(this.jobID);
    }
}
