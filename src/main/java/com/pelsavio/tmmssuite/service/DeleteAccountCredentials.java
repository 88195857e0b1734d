/*
 * Sends a delete call to the account.credentials endpoint with a single credential_id field, and
 * drops the job from the job store once any response body arrives.
 */
package com.pelsavio.tmmssuite.service;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountCredentials extends OmegaDeleteAPI {
	public static final String TAG = ServiceConfig.makeLogTag(DeleteAccountCredentials.class);
	/**
	 * Holds the credential id taken from the constructor's account argument.
	 */
	private String credentialId = null;

	public DeleteAccountCredentials(Boolean loginRequired, String account, String requestID) {
		super(
				loginRequired,
				!loginRequired,
				true,
				"com.pelsavio.tmmssuite.start.DeleteAccountCredentials",
				"com.pelsavio.tmmssuite.DeleteAccountCredentials.succ",
				"com.pelsavio.tmmssuite.DeleteAccountCredentials.erro",
				ServiceConfig.HTTP_OMEGA_URL + "account.credentials",
				requestID
				);
		this.credentialId = account;
	}

	@Override
	protected String genRequestString() throws JSONException, ServiceErrorException {
		Map<String,String> paraMap = new HashMap<String,String>();
		paraMap.put("credential_id", credentialId);

		JSONObject json = ProtocolJsonParser.genJsonObjectFromMap(paraMap);
		String mAuth = json.toString();
		Log.d(TAG, "DeleteAccountCredentials request: "+mAuth);
		// customizeHeader receives the exact body string that is returned, so the header is built
		// from the final request text.
		customizeHeader(mAuth);
		return mAuth;
	}

	@Override
	protected String processResponseBody(String responseBody) throws JSONException,
			ResponseDecodingException, ServiceErrorException,
			UnsupportedEncodingException, IOException {
		Log.d(TAG, "DeleteAccountCredentials response "+responseBody);
		// The response body is only logged. The job is deleted whatever the body contains, and no
		// success callback is made.
		serviceDelegate.jobStore.deleteJob(jobID);
		return null;

	}
}
