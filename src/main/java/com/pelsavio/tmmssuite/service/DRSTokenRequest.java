/*
 * Fetches a DRS access token and secret key by GET. When both are present, it removes the job and
 * passes the pair to NetworkJobManager.startDRSReport.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class DRSTokenRequest extends HTTPGetJob {

    public DRSTokenRequest(Boolean loginRequired, String requestID) {
        super(loginRequired, !loginRequired, true, "com.pelsavio.tmmssuite.start.DRSTokenRequest",
                "com.pelsavio.tmmssuite.DRSTokenRequest.succ", "com.pelsavio.tmmssuite.DRSTokenRequest.erro",
                ServiceConfig.HTTPS_DRS_TOKEN_URL, requestID);
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {
        try {
            JSONObject json = new JSONObject(responseBody);
            // getString throws when either key is absent, and the catch below rethrows that as
            // ResponseDecodingException.
            String token_access = json.getString("access_token");
            String token_secret_key = json.getString("token_secret_key");

            // If either value is empty, nothing happens: the job stays in the store, no report
            // starts and no success is signalled, yet null is still returned.
            if (!TextUtils.isEmpty(token_secret_key) && !TextUtils.isEmpty(token_access)) {
                serviceDelegate.jobStore.deleteJob(jobID);
                NetworkJobManager mgr = NetworkJobManager.getInstance(ActionRunner
                        .getValue(AppKeys.appContextKey));
                mgr.startDRSReport(token_access, token_secret_key);
                onSuccess(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseDecodingException(e);
        }
        return null;
    }

}
