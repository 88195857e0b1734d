/*
 * Posts a device unlock request carrying the uid, the PID and a transaction id, and treats
 * response code "200" as success. On success the job is deleted and the code returned; any other
 * code becomes a ServiceErrorException.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeviceUnlockRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(DeviceUnlockRequest.class);
    private String transactionID = null;
    
    public DeviceUnlockRequest(Boolean loginRequired, String transactionId, String requestID) {
        // Null success and error action names are passed, unlike the other jobs here.
        super(loginRequired, !loginRequired, true,
            "com.pelsavio.tmmssuite.start.DeviceUnlockRequest", null, null, 
            ServiceConfig.HTTP_TMMS_URL + "DeviceUnlock", requestID);
        Logger.debug(TAG, "Url for device unlock " + ServiceConfig.HTTP_TMMS_URL + "DeviceUnlock");
        transactionID = transactionId;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        // ensureRealAccountMode(false) runs first, ahead of reading the identity values from
        // preferences.
        ensureRealAccountMode(false);
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("UniqueID", serviceDelegate.prefHelper.uid());
        paraMap.put("PID", serviceDelegate.prefHelper.pid());
        paraMap.put("TransactionID", transactionID);
        String ret = ProtocolJsonParser.genRequest(this.getClass(), paraMap);
        Logger.debug(TAG, "Device unlock request is " + ret);
        return ret;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {
        ProtocolJsonParser.DeviceUnlockResponse cmdResult = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.DeviceUnlockResponse.class, responseBody);
        String resCode = cmdResult.responseCode;
        Logger.debug(TAG, cmdResult.toString());
        // Success here is "200", not "0" as in the Ext requests. A non-numeric code makes
        // Integer.parseInt throw NumberFormatException instead of ServiceErrorException.
        if (!resCode.equals("200")) {
            Logger.error(TAG, "Device Unlock error! " + resCode + " " + cmdResult.responseError);
            int errorCode = Integer.parseInt(resCode);
            // Throwing skips deleteJob, so a failed unlock job remains in the job store.
            throw new ServiceErrorException(errorCode);
        } else {

            Logger.debug(TAG, "finished DeviceUnlock");
            serviceDelegate.jobStore.deleteJob(jobID);
        }

        // This line is reached only on success, so the returned value is always "200".
        return resCode;
    }
}
