/*
 * Reports a completed purchase to the licensing service and stores the license it returns. The
 * constructor keeps the purchase details; genRequestString checks the session and builds the
 * SetLicense body from preferences plus those details, and processResponseBody interprets the
 * response code. Stored purchase info is cleared whenever a response is parsed, then preferences
 * are updated and the job is deleted on success. A rejected duplicate order counts as success and
 * triggers a fresh license fetch instead.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SetLicenseRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(SetLicenseRequest.class);
    private int transactionCategory;
    private String transactionID = null;
    private String productID = "";
    private String transactionType = "";
    private String receiptData = "";
    private String subkey;

    public SetLicenseRequest(Boolean isForeground, String subkey, String transactionID, Integer transactionCategory, String productID, String transactionType, String receiptData, String jobId) {
        super(isForeground, !isForeground.booleanValue(), true, "com.pelsavio.tmmssuite.start.SetLicenseRequest", "com.pelsavio.tmmssuite.SetLicenseRequest.succ", "com.pelsavio.tmmssuite.SetLicenseRequest.erro", ServiceConfig.HTTP_UNI_URL + "SetLicense", jobId);
        this.transactionID = transactionID;
        this.transactionCategory = transactionCategory.intValue();
        this.subkey = subkey;
        this.productID = productID;
        this.transactionType = transactionType;
        this.receiptData = receiptData;
    }

    /**
     * Clears all six stored purchase fields, but only when a purchase transaction id is stored;
     * otherwise nothing is written.
     */
    private void cleanPurchaseInfo() {
        Logger.debug(TAG, "Clean purchase info");
        if (!TextUtils.isEmpty(this.serviceDelegate.prefHelper.getPurchaseTransactionID())) {
            this.serviceDelegate.prefHelper.setPurchaseSubkey("");
            this.serviceDelegate.prefHelper.setPurchaseTransactionID("");
            this.serviceDelegate.prefHelper.settransactionCategory(0);
            this.serviceDelegate.prefHelper.setproductID("");
            this.serviceDelegate.prefHelper.settransactionType("");
            this.serviceDelegate.prefHelper.setreceiptData("");
        }
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = this.serviceDelegate.prefHelper.authKey();
        String hashedAccount = this.serviceDelegate.prefHelper.hashedAccount();
        // Sending needs an auth key, a hashed account id and a non-empty subkey; without any of
        // them the job fails with error 1010 before any request is built.
        if (authKey.equals("") || hashedAccount.equals("") || this.subkey == null || "".equals(this.subkey)) {
            Logger.error(TAG, "No authKey or accountID or sub equeals -1 to set license!");
            throw new ServiceErrorException(1010);
        }
        ensureRealAccountMode(false);
        Map hashMap = new HashMap();
        hashMap.put("AccountID", hashedAccount);
        hashMap.put("AuthKey", authKey);
        hashMap.put("PID", this.serviceDelegate.prefHelper.pid());
        hashMap.put("VID", ServiceConfig.getVID(this.serviceDelegate));
        hashMap.put("SUB", String.valueOf(this.subkey));
        hashMap.put("UniqueID", this.serviceDelegate.prefHelper.uid());
        hashMap.put("Locale", this.serviceDelegate.prefHelper.locale());
        hashMap.put("APPVER", AppVersion.getVersion());
        hashMap.put("TransactionID", this.transactionID);
        hashMap.put("TransactionCategory", String.valueOf(this.transactionCategory));
        hashMap.put("IAPAccount", getGoogleAccount());
        hashMap.put("AdditionalData_PackageName", this.serviceDelegate.getApplicationContext().getPackageName());
        hashMap.put("AdditionalData_ProductID", this.productID);
        hashMap.put("AdditionalData_TransactionType", this.transactionType);
        // The AdditionalData_ fields carry the store receipt details; UserID is always empty.
        hashMap.put("AdditionalData_Platform", ActivityUtil.getPlatform());
        hashMap.put("AdditionalData_ReceiptData", this.receiptData);
        hashMap.put("AdditionalData_UserID", "");
        hashMap.put("ProjectCode", getProjectCode());
        String genRequest = ProtocolJsonParser.genRequest(getClass(), hashMap);
        Logger.debug(TAG, "Set license request is send!");
        return genRequest;
    }

    @Override
    protected void handleUnRecoverableError(int errorCode) {
        Logger.warn(TAG, "handling unrecoverable error for job " + this.jobID);
        JobResult jobResult = new JobResult();
        jobResult.result = errorCode;
        jobResult.jobID = this.jobID;
        sendErrorBroadCast(jobResult);
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
    }

    @Override
    protected String processResponseBody(String body) throws ResponseDecodingException, ServiceErrorException {
        ProtocolJsonParser.SetLicenseResponse setLicenseResponse = ProtocolJsonParser.parseResponse(ProtocolJsonParser.SetLicenseResponse.class, body);
        String responseCode = setLicenseResponse.responseCode;
        Logger.debug(TAG, setLicenseResponse.toString());
        // A response code that does not parse as an integer stays -1, falls through to the error
        // branch and is thrown as ServiceErrorException(-1).
        int code = -1;
        try {
            code = Integer.parseInt(responseCode);
        } catch (Exception e) {
        }
        // Runs before the code is checked, so stored purchase info is cleared after every parsed
        // response, failures included.
        cleanPurchaseInfo();
        if (code == 0) {
            // The new license also records the transaction id. Auth key, PID, VID, grace period,
            // premium flag and plan id are all replaced from the response, and both EOL and EOS
            // flags are cleared.
            NetworkJobManager.LicenseInformation licenseInformation = new NetworkJobManager.LicenseInformation(setLicenseResponse.LicenseStatus, setLicenseResponse.BizType, setLicenseResponse.ExpireDate, setLicenseResponse.AutoRenew, this.transactionID);
            this.serviceDelegate.prefHelper.setLicenseStatus(licenseInformation);
            JobResult jobResult = new JobResult();
            jobResult.result = licenseInformation;
            jobResult.jobID = this.jobID;
            this.serviceDelegate.prefHelper.setEOL(false);
            this.serviceDelegate.prefHelper.setEOS(false);
            this.serviceDelegate.prefHelper.setIsTranserable(setLicenseResponse.IsTransferable);
            this.serviceDelegate.prefHelper.updateAuthKey(setLicenseResponse.UpdatedAuthKey);
            this.serviceDelegate.prefHelper.setPID(setLicenseResponse.UpdatedPID);
            ReferralParams.setVid(this.serviceDelegate.getApplicationContext(), setLicenseResponse.UpdatedVID);
            this.serviceDelegate.prefHelper.setGracePeriodEndDate(setLicenseResponse.GracePeriodEndDate);
            this.serviceDelegate.prefHelper.setHaveLDPPremiumService(setLicenseResponse.PremiumService);
            this.serviceDelegate.prefHelper.setSubscriptionPlanID(setLicenseResponse.SubscriptionPlanID);
            onSuccess(jobResult);
            Logger.debug(TAG, "finished setlicense");
            this.serviceDelegate.jobStore.deleteJob(this.jobID);
        } else if (code == 98000009 || code == 98000023 || code == 95000626) {
            Logger.error(TAG, "Set license failed due to duplicate google order: " + this.transactionID);
            NetworkJobManager.LicenseInformation licenseInformation2 = new NetworkJobManager.LicenseInformation("", "", "", "", this.transactionID);
            JobResult jobResult2 = new JobResult();
            jobResult2.result = licenseInformation2;
            jobResult2.jobID = this.jobID;
            NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext()).startGetLicense(true);
            onSuccess(jobResult2);
            this.serviceDelegate.jobStore.deleteJob(this.jobID);
        } else {
            Logger.error(TAG, "Set license error! " + responseCode + " " + setLicenseResponse.responseError);
            // Code 95000507 is logged but not thrown, so the response code is returned without a
            // success broadcast and without deleting the job.
            if (code != 95000507) {
                throw new ServiceErrorException(code);
            }
        }
        return responseCode;
    }
}
