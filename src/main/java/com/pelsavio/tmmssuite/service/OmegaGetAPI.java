/*
 * Base for signed GET jobs: it only adds a header builder that fills the inherited request with a
 * JSON content type, a request id made from the current time and jobID, and an authorization value
 * signed with the stored token secret.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class OmegaGetAPI extends HTTPGetJob {

	public OmegaGetAPI(Boolean retryWhenPossible, Boolean sendErrorIntent, 
            Boolean sendSuccessIntent, String intentStart, String intentSuccess,
            String intentError,String jobID) {
		super(retryWhenPossible, sendErrorIntent, sendSuccessIntent, intentStart, intentSuccess, intentError, jobID);
	}

	 protected void customizeHeader(String endpoint){
        request.setHeader("Content-Type", "application/json;charset=utf-8");
        
        //format is timestamp-jobid
        String requestid = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date()) + "-" +jobID;
        request.setHeader("omega-request-id",requestid);
        
        String access_token = ServiceUtil.access_token;
        String token_secret_key = ServiceUtil.token_secret_key;
        
        // The signed string is the endpoint argument joined directly to the server constant, with
        // no URL_OMEGA_PATH or account prefix added.
        String sign_url = endpoint+ServiceConfig.HTTP_OMEGA_SERVER;
        
        String signature = ActivityUtil.sign(token_secret_key+requestid, sign_url);
        String authorization = "omega_auth2 " + access_token + signature;
        
        request.setHeader("authorization",authorization);
        
    };

}
