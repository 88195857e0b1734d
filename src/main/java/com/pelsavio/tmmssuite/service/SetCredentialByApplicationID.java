/*
 * Sends a PUT to the account credentials choice endpoint, with a JSON body naming a credential id
 * and an application id. The constructor stores the credential and marks the EC recoverable error
 * codes for the base OmegaPutAPI. The base class builds the body through genRequestString, which
 * also passes it to customizeHeader. The response is only logged, and the job returns null.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCredentialByApplicationID extends OmegaPutAPI {
    public static final String TAG = ServiceConfig.makeLogTag(SetCredentialByApplicationID.class);
    private String Credential = null;

    public SetCredentialByApplicationID(Boolean isForeground, String credential, String jobId) {
        // The second flag is always the inverse of isForeground; the three actions name this job's
        // start, success and error broadcasts.
        super(isForeground, !isForeground.booleanValue(), true, "com.pelsavio.tmmssuite.start.SetCredentialByApplicationID", "com.pelsavio.tmmssuite.SetCredentialByApplicationID.succ", "com.pelsavio.tmmssuite.SetCredentialByApplicationID.erro", ServiceConfig.HTTP_OMEGA_URL + "account.credentials.choice", jobId);
        this.Credential = credential;
        this.recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map hashMap = new HashMap();
        hashMap.put("credential_id", this.Credential);
        hashMap.put("application_id", "YOUR_APPLICATION_ID");
        String jSONObject = new JSONObject(hashMap).toString();
        // customizeHeader receives the exact body that is sent, so the body must be complete
        // before this call.
        customizeHeader(jSONObject);
        Logger.debug(TAG, "SetCredentialByApplicationID requestString is " + jSONObject);
        return jSONObject;
    }

    @Override
    protected String processResponseBody(String body) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        Logger.debug(TAG, "SetCredentialByApplicationID responseBody is " + body);
        // No field of the response is read; any failure has to come from the base class before
        // this point.
        return null;
    }
}
