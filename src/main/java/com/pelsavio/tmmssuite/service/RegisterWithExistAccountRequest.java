package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Registers this device again under the signed-in account after the server lost its registration
 * (95000622 from UpdateDeviceInfo), and takes the license the server gives it.
 */
public class RegisterWithExistAccountRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistAccountRequest.class);

    public RegisterWithExistAccountRequest(Boolean retry, Boolean autoActivateByAccount, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest",
                "com.pelsavio.tmmssuite.RegisterWithExistAccountRequest.succ", "com.pelsavio.tmmssuite.RegisterWithExistAccountRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistAccount", jobID);
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("AccountID", getAccountId(false));
        mItems.put("AuthKey", getAuthKey(false));
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.RegisterWithExistAccountResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterWithExistAccountResponse.class, responseBody);
        Logger.debug(TAG, response.toString());
        if (response.responseCode.equals("0")) {
            NetworkJobManager.LicenseInformation license = new NetworkJobManager.LicenseInformation(
                    response.LicenseStatus, response.BizType, response.ExpireDate, response.AutoRenew);
            storeLicenseInfo(false, license);
            storeSuperKey(false, response.SuperKey);
            storeIsTransferable(false, response.IsTransferable);
            storePid(false, response.UpdatedPID);
            storeVid(false, response.UpdatedVID);
            storeGracePeriodEndDate(false, response.GracePeriodEndDate);
            updateAuthKey(false, response.UpdatedAuthKey);
            serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
            JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
            result.result = license;
            result.jobID = jobID;
            onSuccess(result);
            serviceDelegate.jobStore.deleteJob(jobID);
        } else if (!response.responseCode.equals("95000507")) {
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        return response.responseCode;
    }
}
