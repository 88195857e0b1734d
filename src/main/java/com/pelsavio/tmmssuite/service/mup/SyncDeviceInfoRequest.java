/*
 * Posts a SyncDeviceInfo request reporting this device's app version, OS version, locale and
 * display name. When no display name is given, the job runs only if the current app version
 * differs from the last version recorded as uploaded, and it then uses the saved display name. A
 * zero response records the current version as uploaded and reports the display name as the job
 * result; other codes go to handleOmegaError, which throws.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SyncDeviceInfoRequest extends OmegaAPI {
    public static final String TAG = ServiceConfig.makeLogTag(SyncDeviceInfoRequest.class);
    /**
     * Empty unless it is given to the second constructor or filled from preferences in
     * genRequestString.
     */
    private String displayName = "";

    /**
     * Version-only sync, started by the SyncDeviceInfoRequest action with no display name.
     */
    public SyncDeviceInfoRequest(Boolean backgroundFlag, String jobID) {
        super(backgroundFlag, !backgroundFlag, true,
                "com.pelsavio.mup.SyncDeviceInfoRequest",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro",
                ServiceConfig.HTTP_OMEGA_SERVER + "SyncDeviceInfo", jobID);
    }

    /**
     * Display-name sync, using the start4displayname action; a non-empty name is sent even when
     * the app version is unchanged, while a null or empty name falls back to the version check.
     */
    public SyncDeviceInfoRequest(Boolean backgroundFlag, String displayName, String jobID) {
        super(backgroundFlag, !backgroundFlag, true,
                "com.pelsavio.mup.start4displayname.SyncDeviceInfoRequest",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro",
                ServiceConfig.HTTP_OMEGA_SERVER + "SyncDeviceInfo", jobID);
        this.displayName = displayName;
    }

    @Override
    protected String genRequestString() throws ServiceErrorException, JSONException {
        // Credentials are checked first, so missing ones throw 1010 before the version check.
        HashMap mupInfo = getAndCheckParameters();

        if (TextUtils.isEmpty(this.displayName)) {
            // Check if the newest app version info already sent
            if (AppVersion.getVersion().equals(serviceDelegate.prefHelper.uploadAppVer())) {
                Log.w(TAG, "Current app version alrady be sent!");
                throw new ServiceErrorException(1010);
            } else {
            	// Once filled, a later call on this instance skips the version check unless the
            	// saved name is empty.
            	this.displayName = serviceDelegate.prefHelper.displayName();
            }
        }

        Map requestMap = new HashMap<String, String>();
        requestMap.put("AccountID", accountId);
        requestMap.put("AuthKey", authKey);
        requestMap.put("ProjectCode", mupInfo.get("ProjectCode"));
        requestMap.put("PackageKey", mupInfo.get("PackageKey"));
        // SyncReason is fixed at "2" for both constructors.
        requestMap.put("SyncReason", "2");
        requestMap.put("DeviceInfo_GUID",
                LicenseManager.getDeviceId(serviceDelegate.getApplicationContext()));
        requestMap.put("DeviceInfo_PID", mupInfo.get("PID"));
        requestMap.put("DeviceInfo_AppVersion", AppVersion.getVersion());
        requestMap.put("DeviceInfo_VID", ServiceConfig.getVID(serviceDelegate.getApplicationContext()));
        requestMap.put("DeviceInfo_Locale", serviceDelegate.prefHelper.locale());
        requestMap.put("DeviceInfo_Platform", "[Android]Android");
        requestMap.put("DeviceInfo_OSVersion", ActivityUtil.getPlatformVersion());
        requestMap.put("DeviceInfo_DeviceName", this.displayName);

        String requestBody = ProtocolJsonParser.genRequest(getClass(), requestMap);
        Log.d(TAG, "Sync device info request is ready");
        return requestBody;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {
        ProtocolJson$SyncDeviceInfoResponse obj = (ProtocolJson$SyncDeviceInfoResponse) ProtocolJsonParser.parseResponse(
                ProtocolJson$SyncDeviceInfoResponse.class, responseBody);
        final String responseCode = obj.responseCode;
        Log.d(TAG, "Sync device info response " + obj.toString());
        if (responseCode.equals("0")) {
        	// Recording the version makes the next version-only sync for the same version stop in
        	// genRequestString.
        	serviceDelegate.prefHelper.setUploadAppVer(AppVersion.getVersion());
            JobResult result = new JobResult();
            result.result = this.displayName;
            onSuccess(result);
            //succeed and consume job
            serviceDelegate.jobStore.deleteJob(jobID);
            Log.d(TAG, "finished sync device info");
        } else {
            Log.e(TAG, "Sync device info error! " + responseCode + " " + obj.responseError);
            handleOmegaError(responseCode);
        }
        return responseCode;
    }
}
