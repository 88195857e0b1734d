package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Looks up an activation code (used, over seat, its account, type and channel) before it is
 * applied.
 */
public class GetActivateCodeInfoRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(GetActivateCodeInfoRequest.class);

    private String activateCode;

    public GetActivateCodeInfoRequest(Boolean retry, String activateCode, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest",
                "com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ", "com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetActivateCodeInfo", jobID);
        this.activateCode = activateCode;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("ActivateCode", activateCode);
        mItems.put("AccountID", getAccountId(false));
        mItems.put("AuthKey", getAuthKey(false));
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.GetActivateCodeInfoResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetActivateCodeInfoResponse.class, responseBody);
        Logger.debug(TAG, response.toString());
        if (response.responseCode.equals("0")) {
            JobResult<NetworkJobManager.ActivateCodeInfo> result = new JobResult<NetworkJobManager.ActivateCodeInfo>();
            result.result = new NetworkJobManager.ActivateCodeInfo(response.IsUsed, response.IsOverSeat,
                    response.ActivateCodeAccount, response.ActivateCodeType, response.ActivateCodeChannel);
            result.jobID = jobID;
            onSuccess(result);
            serviceDelegate.jobStore.deleteJob(jobID);
        } else if (!response.responseCode.equals("95000507")) {
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        return response.responseCode;
    }
}
