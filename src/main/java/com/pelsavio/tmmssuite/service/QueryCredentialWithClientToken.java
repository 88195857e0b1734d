package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the Omega credentials (credential_id, account_info.email ...) that a client token grants,
 * and sends the list as a JSON array string on the success action its caller named.
 */
public class QueryCredentialWithClientToken extends OmegaGetAPI {
    public static final String TAG = ServiceConfig.makeLogTag(QueryCredentialWithClientToken.class);

    public QueryCredentialWithClientToken(Boolean retry, String succAction, Boolean fromUI, String clientToken, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken", succAction,
                "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.erro", jobID);
        String token;
        try {
            token = URLEncoder.encode(clientToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            token = clientToken;
        }
        setRequest(ServiceConfig.HTTP_OMEGA_URL + "account.credentials?client_token=" + token);
        this.recoverableErrorSet = ServiceConfig.OMEGA_RECOVERALBE_ERROR_SET;
        customizeHeader("account.credentials");
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        try {
            new JSONArray(responseBody);
        } catch (JSONException e) {
            throw new ResponseDecodingException(e);
        }
        Logger.debug(TAG, "Credential list received for " + jobID);
        JobResult<String> result = new JobResult<String>();
        result.result = responseBody;
        result.jobID = jobID;
        onSuccess(result);
        serviceDelegate.jobStore.deleteJob(jobID);
        return null;
    }
}
