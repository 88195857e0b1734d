/*
 * Builds a GetLicense request from the stored account and device data and posts it to the server
 * URL. On a zero response code it saves the license entry whose PID matches this device's PID and
 * reports that entry as the job result. genRequestString must run before processResponseBody on
 * the same instance, because it fills accountId, authKey and pid, which the response handling
 * reads. Any non-zero code goes to handleOmegaError, which throws.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.tmmssuite.consumer.mup.MupAccountHelper;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetLicenseRequest extends OmegaAPI {
    public static final String TAG = ServiceConfig.makeLogTag(GetLicenseRequest.class);
    /**
     * Starts empty and is set from the account info in genRequestString; response items are
     * matched against it.
     */
    private String pid = "";

    public GetLicenseRequest(Boolean backgroundFlag, String jobID) {
        // The foreground flag is always the negation of backgroundFlag, and true is passed as the
        // normal-job flag.
        super(backgroundFlag, !backgroundFlag, true, "com.pelsavio.mup.GetLicenseRequest",
                "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_OMEGA_SERVER + "GetLicense", jobID);
    }

    @Override
    protected String genRequestString() throws ServiceErrorException, JSONException {
        // Throws ServiceErrorException 1010 before anything is built when the auth key or account
        // ID is empty.
        HashMap mupInfo = getAndCheckParameters();
        pid = (String) mupInfo.get("PID");

        Map requestMap = new HashMap<String, String>();
        requestMap.put("AccountID", accountId);
        requestMap.put("AuthKey", authKey);
        requestMap.put("ProjectCode", mupInfo.get("ProjectCode"));
        requestMap.put("PackageKey", mupInfo.get("PackageKey"));
        requestMap.put("HiddenSN", mupInfo.get("HiddenSN"));
        requestMap.put("GUID", LicenseManager.getDeviceId(serviceDelegate.getApplicationContext()));
        requestMap.put("PID", pid);
        requestMap.put("VID", ServiceConfig.getVID(serviceDelegate.getApplicationContext()));

        String requestBody = ProtocolJsonParser.genRequest(getClass(), requestMap);
        Log.d(TAG, "Get mup license request is ready");
        return requestBody;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {
        ProtocolJson$GetLicenseResponse obj =
                (ProtocolJson$GetLicenseResponse) ProtocolJsonParser.parseResponse(ProtocolJson$GetLicenseResponse.class,
                        responseBody);
        final String responseCode = obj.responseCode;
        Log.d(TAG, "mup get license response " + obj.toString());
        if (responseCode.equals("0")) {
            NetworkJobManager.LicenseInformation licenseInfo = null;
            // Only the first item whose PID equals pid is saved; later duplicates are ignored
            // because of the break.
            for (LicenseInfoItem item : obj.LicenseInfoList) {
                if (item.PID.equals(pid)) {
                    MupAccountHelper.saveLicense(accountId, item.HiddenSN,
                            item.ExpirationDate, item.RemainingDays, item.NextGetLicenseCountDown,
                            item.AutoRenew, item.AutoRenewType, item.PackageType);
                    licenseInfo = new NetworkJobManager.LicenseInformation("0", "F", item.ExpirationDate, item.AutoRenew);
                    break;
                }
            }

            // A success code with no matching item becomes ServiceErrorException 1008, so nothing
            // is saved and the job is not deleted.
            if(licenseInfo == null) {
                Log.e(TAG, "Omega doesn't return match license for TMMS!");
                throw new ServiceErrorException(1008);
            }

            JobResult result = new JobResult();
            result.result = licenseInfo;
            result.jobID = jobID;
            onSuccess(result);
            //succeed and consume job
            serviceDelegate.jobStore.deleteJob(jobID);
            Log.d(TAG, "finished getmuplicense");
        } else {
            Log.e(TAG, "Get mup license error! " + responseCode + " " + obj.responseError);
            handleOmegaError(responseCode);
        }

        // handleOmegaError throws on every path, so this return is reached only for code "0".
        return responseCode;
    }
}
