package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Registers this device on a license the account already holds: the available Ti license when
 * isByElicense, else the available TMMS license, as GetLicense reported them.
 */
public class RegisterWithExistLicenseRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterWithExistLicenseRequest.class);

    private boolean isByElicense;

    public RegisterWithExistLicenseRequest(Boolean retry, Boolean isOnline, Boolean isByElicense, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest",
                "com.pelsavio.tmmssuite.RegisterWithExistLicenseRequest.succ", "com.pelsavio.tmmssuite.RegisterWithExistLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "RegisterWithExistLicense", jobID);
        this.isByElicense = isByElicense;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("AccountID", getAccountId(false));
        mItems.put("AuthKey", getAuthKey(false));
        mItems.put("SN", getSerial(false, isByElicense));
        GetAuthKeyRequest.putDeviceItems(this, mItems);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.RegisterWithExistLicenseResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterWithExistLicenseResponse.class, responseBody);
        Logger.debug(TAG, response.toString());
        if (response.responseCode.equals("0")) {
            NetworkJobManager.LicenseInformation license = new NetworkJobManager.LicenseInformation(
                    response.LicenseStatus, response.BizType, response.ExpireDate, response.AutoRenew);
            storeLicenseInfo(false, license);
            storeSuperKey(false, response.SuperKey);
            storeIsTransferable(false, response.IsTransferable);
            storeSerial(false, response.AvailableTMMSLicense, response.AvailableTiLicense);
            storePid(false, response.UpdatedPID);
            storeVid(false, response.UpdatedVID);
            storeGracePeriodEndDate(false, response.GracePeriodEndDate);
            updateAuthKey(false, response.UpdatedAuthKey);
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
