package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Signs in with an Omega credential: gets the auth key of the credential's account, then (for a
 * sign-in) the license. isSign sends the result to the main screen's actions.
 */
public class GetAuthKeyByCredentialRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(GetAuthKeyByCredentialRequest.class);

    private String credential;
    private boolean isLogin;

    public GetAuthKeyByCredentialRequest(Boolean retry, String credential, Boolean isSign, Boolean isLogin, String jobID) {
        super(retry, !retry, true, "com.pelsavio.start.GetAuthKeyByCredentialRequest",
                isSign ? "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ" : "com.pelsavio.GetAuthKeyByCredentialRequest.succ",
                isSign ? "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro" : "com.pelsavio.GetAuthKeyByCredentialRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetAuthKeyByCredential", jobID);
        this.credential = credential;
        this.isLogin = isLogin;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("CredentialID", credential);
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.GetAuthKeyByCredentialResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetAuthKeyByCredentialResponse.class, responseBody);
        if (!response.responseCode.equals("0")) {
            Logger.error(TAG, "Get auth key by credential error! " + response.responseCode + " " + response.responseError);
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        storeCredential(credential);
        storeConsumerAccountId(response.ConsumerAccountID);
        if (isLogin) {
            GetAuthKeyRequest.signIn(this, response.AuthKey, response.AccountID, null);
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
