package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Gets an Omega access token and its secret key, keeps them for the signed Omega requests, then
 * runs the job named by its second argument with the retry flag and the remaining arguments. The
 * follow-up reports on this job's actions (QueryCredentialWithClientToken keeps the success action
 * its caller named), so a 403 from it is read as a wrong account or password.
 */
public class GenerateAccessTokenRequest extends OmegaPostAPI {
    public static final String TAG = ServiceConfig.makeLogTag(GenerateAccessTokenRequest.class);

    private String nextJob;
    private Object[] nextArguments;

    /** startCreateCredential: next job CreateCredentialRequest(retry, account, password, isLogin, jobID). */
    public GenerateAccessTokenRequest(Boolean retry, String nextJob, String account, String password, Boolean isLogin, String jobID) {
        this(retry, nextJob, new Object[] { retry, account, password, isLogin, jobID }, jobID);
    }

    /** startQueryCredentialWithClientToken: next job QueryCredentialWithClientToken(retry, succAction, flag, clientToken, jobID). */
    public GenerateAccessTokenRequest(Boolean retry, String nextJob, String succAction, Boolean flag, String clientToken, String jobID) {
        this(retry, nextJob, new Object[] { retry, succAction, flag, clientToken, jobID }, jobID);
    }

    /** startSetCredentialByApplicationID: next job SetCredentialByApplicationID(retry, credential, jobID). */
    public GenerateAccessTokenRequest(Boolean retry, String nextJob, String credential, String jobID) {
        this(retry, nextJob, new Object[] { retry, credential, jobID }, jobID);
    }

    private GenerateAccessTokenRequest(Boolean retry, String nextJob, Object[] nextArguments, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest",
                "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro",
                ServiceConfig.HTTP_OMEGA_URL + "access_token", jobID);
        this.nextJob = nextJob;
        this.nextArguments = nextArguments;
        this.recoverableErrorSet = ServiceConfig.OMEGA_RECOVERALBE_ERROR_SET;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("application_id", "P_TMMS");
        String requestStr = ProtocolJsonParser.genJsonObjectFromMap(params).toString();
        customizeHeader(requestStr);
        return requestStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        ProtocolJsonParser.GenerateAccessTokenResponse response;
        try {
            response = ProtocolJsonParser.fillSimpleParameters(ProtocolJsonParser.GenerateAccessTokenResponse.class, responseBody, null);
        } catch (JSONException e) {
            throw new ResponseDecodingException(e);
        }
        if (response.access_token == null || response.access_token.isEmpty()) {
            Logger.error(TAG, "No access token in response for " + jobID);
            throw new ServiceErrorException(1009);
        }
        ServiceUtil.access_token = response.access_token;
        ServiceUtil.token_secret_key = response.token_secret_key;

        if (serviceDelegate.jobStore.isCancelJob(jobID)) {
            serviceDelegate.jobStore.deleteJob(jobID);
            return null;
        }
        NetworkBaseJob job = JobFactory.createJobContext(nextJob, nextArguments);
        if (job == null) {
            throw new ServiceErrorException(1008);
        }
        Logger.debug(TAG, "Access token ready, run " + nextJob + " for " + jobID);
        job.onErrorIntentAction = onErrorIntentAction;
        if (!(job instanceof QueryCredentialWithClientToken)) {
            job.onSuccessIntentAction = onSuccessIntentAction;
        }
        job.setServiceDelegate(serviceDelegate);
        if (job instanceof HTTPPostJob) {
            ((HTTPPostJob) job).internalExcute();
        } else if (job instanceof OmegaPutAPI) {
            ((OmegaPutAPI) job).internalExcute();
            serviceDelegate.jobStore.deleteJob(jobID);
        } else {
            NetworkCommunicationService.acquireWakeLock();
            job.execute();
        }
        return null;
    }
}
