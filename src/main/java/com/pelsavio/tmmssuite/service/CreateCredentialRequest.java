/*
 * Creates an account credential by posting the email, password, application ID and any stored SSO
 * client token to the account.credentials endpoint. The intent action strings passed up are those
 * of GetAuthKeyRequest. When the response has a non-empty credential_id, it stores the credential,
 * the consumer account ID and any returned client token. Then, unless the job was cancelled, it
 * runs GetAuthKeyByCredentialRequest under the same job ID and intent actions. Without a
 * credential_id it returns null and does not touch the job store.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.sso.SsoTokenStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCredentialRequest extends OmegaPostAPI {
    public final static String TAG = ServiceConfig.makeLogTag(CreateCredentialRequest.class);

    private String account = null;
    private String password = null;
    private Boolean isLogin = true;

    public CreateCredentialRequest(Boolean isRetryWhenPossible, String account, String password, Boolean isLogin, String jobID) {
        super(isRetryWhenPossible, !isRetryWhenPossible, true, "com.pelsavio.tmmssuite.start.CreateCredentialRequest", "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ", "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro", ServiceConfig.HTTP_OMEGA_URL + "account.credentials", jobID);
        this.account = account;
        this.password = password;
        this.isLogin = isLogin;
    }
    
    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String requestStr = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", this.account);
        params.put("password", this.password);
        params.put("application_id", "P_TMMS");
        String clientToken = SsoTokenStore.getClientToken(this.serviceDelegate.getApplicationContext());
        // The client token is added only when the store returns a non-empty value.
        if (!clientToken.equals("")) {
            params.put("client_token", clientToken);
        }
        JSONObject params_obj = ProtocolJsonParser.genJsonObjectFromMap(params);
        requestStr = params_obj.toString();

        // customizeHeader receives the finished body, so it must run after requestStr is built.
        customizeHeader(requestStr);
        return requestStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {      
        ProtocolJsonParser.CreateCredentialResponse response;
        try {
            response = ProtocolJsonParser.fillSimpleParameters(ProtocolJsonParser.CreateCredentialResponse.class, responseBody, null);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseDecodingException(e);
        }

        if (response.credential_id != null && !response.credential_id.isEmpty()) {
            storeCredential(response.credential_id);
            storeConsumerAccountId(response.consumer_account_id);
            if (response.client_token != null) {
                storeClientToken(response.client_token);
            }
            // A cancelled job is deleted here instead of going on to the auth-key step.
            if (!this.serviceDelegate.jobStore.isCancelJob(this.jobID)) {
                //get auth key
                //use inner request to get data
                HTTPPostJob job = new GetAuthKeyByCredentialRequest(false, response.credential_id, false, this.isLogin, this.jobID);
                job.onSuccessIntentAction = this.onSuccessIntentAction;
                job.onErrorIntentAction = this.onErrorIntentAction;
                job.serviceDelegate = this.serviceDelegate;
                job.internalExcute();
            } else {
                serviceDelegate.jobStore.deleteJob(this.jobID);
            }

            return null;
        } else {
            return null;
        }
    }
}
