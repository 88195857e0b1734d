/*
 * Asks the service whether an account exists for a given email, authenticated by a client id and
 * token. genRequestString packs these with the project code into a request. processResponseBody
 * passes the IsAccountExist value to onSuccess when the response code is "0"; otherwise it throws
 * a ServiceErrorException carrying that code.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtCheckAccountExistRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(ExtCheckAccountExistRequest.class);

    /**
     * The client credentials and email are stored by the constructor and sent unchanged.
     */
    private String mClientID;
    private String mClientToken;
    private String mEmail;

    public ExtCheckAccountExistRequest(Boolean loginRequired, String ClientID, String ClientToken, String Email,
            String requestID) {
        super(loginRequired, !loginRequired, true, "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest",
                "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ",
                "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtCheckAccountExist",
                requestID);
        mClientID = ClientID;
        mClientToken = ClientToken;
        mEmail = Email;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("ClientID", mClientID);
        paraMap.put("ClientToken", mClientToken);
        paraMap.put("Email", mEmail);
        paraMap.put("ProjectCode", getProjectCode());
        String ret = ProtocolJsonParser.genRequest(this.getClass(), paraMap);

        return ret;
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException,
            ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {
        ProtocolJsonParser.ExtCheckAccountExistResponse cmdResult = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.ExtCheckAccountExistResponse.class, responseBody);

        String resCode = cmdResult.responseCode;
        Logger.debug(TAG, cmdResult.toString());
        // Response code "0" means success. Any other code is parsed as an int for the exception,
        // so a non-numeric code ends in NumberFormatException.
        if (!resCode.equals("0")) {
            Logger.error(TAG, "Check account Command error! " + resCode + " " + cmdResult.responseError);

            int errorCode = Integer.parseInt(resCode);
            throw new ServiceErrorException(errorCode);
        }
        Logger.debug(TAG, "is account exists:" + cmdResult.IsAccountExist);
        // The existence flag is passed on as-is, typed as a String, in JobResult.result. This
        // method makes no jobStore call.
        JobResult<String> serialResult = new JobResult<String>();
        serialResult.result = cmdResult.IsAccountExist;
        onSuccess(serialResult);
        // The method returns null, so the answer reaches callers only through onSuccess.
        return null;
    }
}
