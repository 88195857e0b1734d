package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends the push token to the push server; the token is stored only once the server has it, and
 * only while the PID it was registered for is still the device's PID.
 */
public class RegisterDestinationIDRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(RegisterDestinationIDRequest.class);

    private String destinationID;
    private String registeredPid;

    public RegisterDestinationIDRequest(Boolean retry, String destinationID, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.RegisterDestinationIDRequest",
                "com.pelsavio.tmmssuite.C2DMRegistrationJob.succ", "com.pelsavio.tmmssuite.C2DMRegistrationJob.erro",
                ServiceConfig.HTTP_TMPN_URL + "RegisterDestinationID", jobID);
        this.destinationID = destinationID;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        registeredPid = serviceDelegate.prefHelper.pid();
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("UniqueID", serviceDelegate.prefHelper.uid());
        mItems.put("PID", registeredPid);
        mItems.put("AuthKey", getAuthKey(false));
        mItems.put("AccountID", getAccountId(false));
        mItems.put("DestinationID", destinationID);
        return ProtocolJsonParser.genRequest(this.getClass(), mItems);
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.RegisterDestinationIDResponse response = ProtocolJsonParser.parseResponse(ProtocolJsonParser.RegisterDestinationIDResponse.class, responseBody);
        Logger.debug(TAG, response.toString());
        if (!response.responseCode.equals("0") && !response.responseCode.equals("200")) {
            throw new ServiceErrorException(Integer.parseInt(response.responseCode));
        }
        serviceDelegate.prefHelper.setGcmRegistrationIDWithPidCheck(destinationID, registeredPid);
        JobResult<String> result = new JobResult<String>();
        result.result = destinationID;
        result.jobID = jobID;
        onSuccess(result);
        serviceDelegate.jobStore.deleteJob(jobID);
        return response.responseCode;
    }
}
