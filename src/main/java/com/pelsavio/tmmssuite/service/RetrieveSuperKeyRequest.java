package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Asks the server to mail the super key (the anti-theft unlock code) to the account's addresses;
 * runs after GetClientAuthenticationRequest with its client ID and token.
 */
public class RetrieveSuperKeyRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RetrieveSuperKeyRequest.class);

    private String clientID;
    private String clientToken;

    public RetrieveSuperKeyRequest(Boolean retry, String clientID, String clientToken, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.RetrieveSuperKeyRequest",
                "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ", "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RetrieveSuperKey", jobID);
        this.clientID = clientID;
        this.clientToken = clientToken;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("ClientID", clientID);
        mItems.put("ClientToken", clientToken);
        mItems.put("AccountID", getAccountId(false));
        mItems.put("AuthKey", getAuthKey(false));
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.RetrieveSuperKeyResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RetrieveSuperKeyResponse.class, responseBody);
        if (response.responseCode.equals("0")) {
            if (!TextUtils.isEmpty(response.SuperKey)) {
                storeSuperKey(false, response.SuperKey);
            }
            JobResult<String[]> result = new JobResult<String[]>();
            result.result = response.IncorrectEmailList;
            result.jobID = jobID;
            onSuccess(result);
            serviceDelegate.jobStore.deleteJob(jobID);
        } else if (!response.responseCode.equals("95000507")) {
            Logger.error(TAG, "Retrieve super key error! " + response.responseCode + " " + response.responseError);
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        return response.responseCode;
    }
}
