/*
 * Base for signed POST jobs that keeps the inherited POST behaviour and only supplies
 * customizeHeader, which puts a content type, a time-and-jobID request id and a signed
 * authorization value on the inherited request.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class OmegaPostAPI extends HTTPPostJob {
	public OmegaPostAPI(Boolean retryWhenPossible, Boolean sendErrorIntent,
            Boolean sendSuccessIntent,String intentStart, String intentSuccess,
            String intentError, String url,String jobID){
		super(retryWhenPossible, sendErrorIntent, sendSuccessIntent, intentStart, intentSuccess, intentError, url, jobID);
    }
	
	protected void customizeHeader(String endpoint){
        request.setHeader("Content-Type", "application/json;charset=utf-8");
        
        //format is timestamp-jobid
        String requestid = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date()) + "-" +jobID;
        request.setHeader("omega-request-id",requestid);
        
        String access_token = ServiceUtil.access_token;
        String token_secret_key = ServiceUtil.token_secret_key;
        
        // Signed string is URL_OMEGA_PATH, then "account.credentials", then the caller's endpoint,
        // then HTTP_OMEGA_SERVER; the endpoint must therefore carry any separator it needs.
        String url_end_point= ServiceConfig.URL_OMEGA_PATH+"account.credentials"+endpoint;
        String sign_url = url_end_point+ServiceConfig.HTTP_OMEGA_SERVER;
        
        String signature = ActivityUtil.sign(token_secret_key+requestid, sign_url);
        String authorization = "omega_auth2 " + access_token + signature;
        
        request.setHeader("authorization",authorization);
        
    };
}
