/*
 * Requests a new super key for the stored account and handles the server's reply. genRequestString
 * checks that an auth key and hashed account are stored, then builds the JSON request from device
 * and account fields. processResponseBody parses the reply. On code "0" it saves the key, reports
 * success, broadcasts the key to other apps when a sync helper exists, and deletes the job. On
 * other codes it throws or returns the code.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Intent;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ChangeSuperKeyRequest extends UniAPI {
    public final static String TAG = ServiceConfig.makeLogTag(ChangeSuperKeyRequest.class);

    public ChangeSuperKeyRequest(Boolean isRetryWhenPossible, String jobID) {
        // The retry flag is passed as given, and its negation as the second argument.
        super(isRetryWhenPossible, !isRetryWhenPossible, true, "com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest", 
                "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.succ", "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.erro", ServiceConfig.HTTP_UNI_URL + "ChangeSuperKey", jobID);
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String requestStr = null;
        String authKey = this.serviceDelegate.prefHelper.authKey();
        String hashedAccount = this.serviceDelegate.prefHelper.hashedAccount();
        // An empty value for either field aborts with error 1010 before any request parameters are
        // built.
        if (authKey.equals("") || hashedAccount.equals(""))
        {
            Logger.error(TAG, "No authKey or accountID to change superKey!");
            throw new ServiceErrorException(1010);
        }
        this.ensureRealAccountMode(false);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("UniqueID", this.serviceDelegate.prefHelper.uid());
        params.put("PID", this.serviceDelegate.prefHelper.pid());
        params.put("AuthKey", authKey);
        params.put("AccountID", hashedAccount);
        params.put("ProjectCode", this.getProjectCode());
        requestStr = ProtocolJsonParser.genRequest(
                this.getClass(), params);
        Logger.debug(TAG, "Change superKey request is send!");
        
        return requestStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        
        Logger.debug(TAG, "Enter processResponseBody");        
        String serveErrorCode;
        ProtocolJsonParser.ChangeSuperKeyResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.ChangeSuperKeyResponse.class,
                        responseBody);
        serveErrorCode = response.responseCode;
        
        // The code is compared as a string, so only the exact text "0" counts as success.
        if (serveErrorCode.equals("0"))
        {
            this.serviceDelegate.prefHelper.setSuperKey(response.SuperKey);

            JobResult<String> result = new JobResult<String>();
            result.result = response.SuperKey;
            // Success is reported before the broadcast and the job deletion run.
            onSuccess(result);
            InfoSyncHelper infoSyncHelper = NetworkCommunicationService.infoSyncHelper;
            // With no static sync helper set, the new key is only stored in local preferences.
            if(infoSyncHelper != null){
                Logger.debug(TAG, "Will Sync SuperKey between app");
                Serializable sync_info = infoSyncHelper.infoSyncFactory(this.serviceDelegate.getPackageName(), null, response.SuperKey, this.serviceDelegate.prefHelper.hashedAccount());
                Intent i=new Intent("com.pelsavio.tmms.syncInfo");
                i.putExtra("sync_info", sync_info);
                // Only receivers holding this permission get the broadcast.
                serviceDelegate.sendBroadcast(i, "com.pelsavio.tmms.permission.SYNC_INFO");
            }
            Logger.debug(TAG, "finished change superKey");
            // The job is deleted only on this success path; error paths leave it in the store.
            serviceDelegate.jobStore.deleteJob(this.jobID);
            return serveErrorCode;
        }
        
        Logger.error(TAG, "Change superKey error! " + serveErrorCode + " " + response.responseError);
        // A non-numeric code makes parseInt throw NumberFormatException, which this method does
        // not catch.
        int errorcode = Integer.parseInt(serveErrorCode);    
        // This code is returned instead of thrown, without saving a key or deleting the job.
        if (errorcode == 95000507)
        {
            return serveErrorCode;
        }else{        
            throw new ServiceErrorException(errorcode);
        }
    }

}
