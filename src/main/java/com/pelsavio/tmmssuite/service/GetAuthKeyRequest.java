package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Gets an auth key for an account and password. For a sign-in the key goes to the sign-in store
 * and the license is fetched for it; otherwise (UniAPI's recovery of an invalid key) the stored key
 * is replaced.
 */
public class GetAuthKeyRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyRequest.class);

    private String account;
    private String password;
    private boolean isSign;

    public GetAuthKeyRequest(Boolean retry, String account, String password, Boolean isSign, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GetAuthKeyRequest",
                "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ", "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetAuthKey", jobID);
        this.account = account;
        this.password = password;
        this.isSign = isSign;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("Account", account);
        mItems.put("Password", password);
        putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.GetAuthKeyResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyResponse.class, responseBody);
        if (!response.responseCode.equals("0")) {
            Logger.error(TAG, "Get auth key error! " + response.responseCode + " " + response.responseError);
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        if (isSign) {
            signIn(this, response.AuthKey, response.AccountID, account);
        } else {
            updateAuthKey(false, response.AuthKey);
            JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
            result.result = serviceDelegate.prefHelper.licenseStatus();
            result.jobID = jobID;
            onSuccess(result);
            serviceDelegate.jobStore.deleteJob(jobID);
        }
        return response.responseCode;
    }

    /** PID, VID, UniqueID, Locale, Model, APPVER and ProjectCode of this device. */
    static void putDeviceItems(HTTPPostJob job, Map<String, Object> mItems) {
        mItems.put("PID", job.serviceDelegate.prefHelper.pid());
        mItems.put("VID", ServiceConfig.getVID(job.serviceDelegate.getApplicationContext()));
        mItems.put("UniqueID", job.serviceDelegate.prefHelper.uid());
        mItems.put("Locale", job.serviceDelegate.prefHelper.locale());
        mItems.put("Model", job.serviceDelegate.prefHelper.model());
        mItems.put("APPVER", AppVersion.getVersion());
        mItems.put("ProjectCode", job.getProjectCode());
    }

    /**
     * Keeps a new auth key in the sign-in store and fetches its license there; GetLicenseRequest
     * then commits the sign-in and reports the license on the job's actions.
     */
    static void signIn(HTTPPostJob job, String authKey, String accountId, String account) throws ServiceErrorException, JSONException, ResponseDecodingException, IOException {
        ServiceUtil.beforeSignIn();
        ServiceUtil.authKey = authKey;
        ServiceUtil.accountId = accountId;
        if (account != null) {
            ServiceUtil.account = account;
        }
        GetLicenseRequest license = new GetLicenseRequest(Boolean.FALSE, Boolean.TRUE, job.jobID);
        license.onSuccessIntentAction = job.onSuccessIntentAction;
        license.onErrorIntentAction = job.onErrorIntentAction;
        license.setServiceDelegate(job.serviceDelegate);
        license.internalExcute();
    }
}
