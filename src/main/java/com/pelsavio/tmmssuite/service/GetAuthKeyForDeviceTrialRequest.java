package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Starts the device trial: signs in with the account generated from this device's id
 * (ServiceUtil.genFakeAccount) and fetches its trial license.
 */
public class GetAuthKeyForDeviceTrialRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyForDeviceTrialRequest.class);

    private String account;
    private String password;
    private boolean isLogin;

    public GetAuthKeyForDeviceTrialRequest(Boolean retry, String account, String password, Boolean isLogin, String jobID) {
        super(retry, !retry, true, "com.pelsavio.start.GetAuthKeyForDeviceTrialRequest",
                "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ", "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetAuthKeyForDeviceTrial", jobID);
        this.account = account;
        this.password = password;
        this.isLogin = isLogin;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("Account", account);
        mItems.put("Password", password);
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.GetAuthKeyForDeviceTrialResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyForDeviceTrialResponse.class, responseBody);
        Logger.debug(TAG, response.toString());
        if (!response.responseCode.equals("0")) {
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        if (isLogin) {
            GetAuthKeyRequest.signIn(this, response.AuthKey, response.AccountID, account);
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
}
