/*
 * Reports the device's platform, platform version, app version and, optionally, a display name to
 * the uni UpdateDeviceInfo endpoint. The plain constructor makes a routine update, and
 * genRequestString skips it with error 1010 when the platform version matches the last one sent or
 * a no-registration-info error is recorded. The display-name constructor bypasses both checks. On
 * code "0", processResponseBody saves the version that was sent, clears the no-registration flag
 * and reports the display name. Code 95000622 sets that flag and starts registration with the
 * existing account, then throws.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpdateDeviceInfoRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(UpdateDeviceInfoRequest.class);
    
    /**
     * Captured in genRequestString and saved on success, so processResponseBody relies on
     * genRequestString having run earlier on the same instance.
     */
    private String platformVer = null;
    private boolean isForUpdateDisplayName = false;
    /**
     * Defaults to "", so the plain constructor sends no DisplayName field and reports "" as its
     * result.
     */
    private String displayName = "";
    public UpdateDeviceInfoRequest(Boolean dailyPostData, String jobID)
    {
        super(dailyPostData, !dailyPostData, true, "com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro", ServiceConfig.HTTP_UNI_URL
                        + "UpdateDeviceInfo", jobID);
    }
    
    public UpdateDeviceInfoRequest(Boolean dailyPostData, String displayName, String jobID)
    {
        super(dailyPostData, !dailyPostData, true,
                "com.pelsavio.tmmssuite.start4displayname.UpdateDeviceInfoRequest",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ",
                "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro", ServiceConfig.HTTP_UNI_URL
                        + "UpdateDeviceInfo", jobID);
        // Set only by this constructor. It bypasses the already-sent and no-registration-info
        // checks, so a name change is sent even when the platform version has not changed.
        isForUpdateDisplayName = true;
        this.displayName = displayName;
    }
    
    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException
    {
        String authKey = serviceDelegate.prefHelper.authKey();
        String accountID = serviceDelegate.prefHelper.hashedAccount();
        if (authKey.equals("") || accountID.equals(""))
        {
            Logger.error(TAG, "No authKey or accountID to update device info!");
            throw new ServiceErrorException(1010);
        }
        platformVer = ActivityUtil.getPlatformVersion();
        if(!isForUpdateDisplayName) {
            // Case-insensitive comparison with the version stored after the last successful
            // update. For example, stored "10" and current "10" throw 1010 and nothing is sent.
            if (platformVer.equalsIgnoreCase(serviceDelegate.prefHelper.platformVer()))
            {
                Logger.warn(TAG, "Current device info alrady be sent!");
                throw new ServiceErrorException(1010);
            }
            // Once a 95000622 reply sets this flag, it stays set until a successful update clears
            // it. Until then, every routine update is skipped here.
            if(serviceDelegate.prefHelper.meetNoRegInfoError()) {
                Logger.warn(TAG, "Update device info meet no reg info error, not call this time!");
                throw new ServiceErrorException(1010);
            }
        }
        Map<String, String> mapRequest = new HashMap<String, String>();
        mapRequest.put("AuthKey", authKey);
        mapRequest.put("AccountID", accountID);
        mapRequest.put("PID", serviceDelegate.prefHelper.pid());
        mapRequest.put("VID", ServiceConfig.getVID(serviceDelegate));
        mapRequest.put("UniqueID", serviceDelegate.prefHelper.uid());
        mapRequest.put("APPVER", AppVersion.getVersion());
        mapRequest.put("IAPAccount", getGoogleAccount());
        mapRequest.put("Platform", ActivityUtil.getPlatform());
        mapRequest.put("PlatformVer", platformVer);
        // A null or empty name is omitted. A display-name request built with "" therefore sends
        // the same fields as a routine update but still skips the checks.
        if(!TextUtils.isEmpty(displayName)) {
            mapRequest.put("DisplayName", displayName);
        }
        mapRequest.put("ProjectCode", getProjectCode());
        String request = ProtocolJsonParser.genRequest(this.getClass(), mapRequest);
        Logger.debug(TAG, "Update Device Info request is sending!");
        return request;
    }
    
    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException
    {
        ProtocolJsonParser.UpdateDeviceInfoResponse response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.UpdateDeviceInfoResponse.class, responseBody);
        String responseCode = response.responseCode;
        Logger.debug(TAG, "Update device info " + response.toString());
        if (responseCode.equals("0"))
        {
            JobResult<String> jobResult = new JobResult<String>();
            // The version is stored only on success, so after a failed send the next routine
            // update is not blocked by the version check.
            serviceDelegate.prefHelper.setPlatformVer(platformVer);
            serviceDelegate.prefHelper.setMeetNoRegInfoError(false);
            // The result is the display name that was passed in, or "" for a routine update.
            jobResult.result = displayName;
            onSuccess(jobResult);
            serviceDelegate.jobStore.deleteJob(jobID);
            Logger.debug(TAG, "finished Update Device Info Info");
        }
        else
        {
            Logger.error(TAG, "Update Device Info error! " + responseCode + " "
                    + response.responseError);
            int responseErrorCode = Integer.parseInt(responseCode);
            switch (responseErrorCode)
            {
                case 95000622:
                    // The flag is set before registration starts and before the throw, so later
                    // routine updates are skipped even though this job fails.
                    serviceDelegate.prefHelper.setMeetNoRegInfoError(true);
                    NetworkJobManager.getInstance(serviceDelegate.getApplicationContext())
                            .startRegisterWithExistAccount(false, false);
                    throw new ServiceErrorException(responseErrorCode);
                case 95000507:
                    // auth key problem; retried through couldBreakLoop
                    break;
                default:
                    throw new ServiceErrorException(responseErrorCode);
            }
        }
        return responseCode;
    }
}
