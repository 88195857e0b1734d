/*
 * Requests a password sync for the stored account and saves the password the server sends back.
 * genRequestString builds the JSON body from preference values, and processResponseBody parses the
 * reply. On response code "0" it saves the password, reports it as the job result, broadcasts it
 * to other apps when a sync helper exists, then deletes the job. Other codes throw
 * ServiceErrorException, except 95000507.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Intent;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SyncPasswordRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(SyncPasswordRequest.class);

    /**
     * The second flag is always the negation of isForeground, and the endpoint URL is HTTP_UNI_URL
     * with "SyncPassword" appended.
     */
    public SyncPasswordRequest(Boolean isForeground, String jobId) {
        super(isForeground, !isForeground.booleanValue(), true, "com.pelsavio.tmmssuite.start.SyncPasswordRequest", "com.pelsavio.tmmssuite.SyncPasswordRequest.succ", "com.pelsavio.tmmssuite.SyncPasswordRequest.erro", ServiceConfig.HTTP_UNI_URL + "SyncPassword", jobId);
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = this.serviceDelegate.prefHelper.authKey();
        String hashedAccount = this.serviceDelegate.prefHelper.hashedAccount();
        // Both values are required, so a missing one stops the request with error 1010 before any
        // body is built.
        if (authKey.equals("") || hashedAccount.equals("")) {
            Logger.error(TAG, "No authKey or accountID to sync password!");
            throw new ServiceErrorException(1010);
        }
        ensureRealAccountMode(false);
        Map hashMap = new HashMap();
        hashMap.put("AuthKey", authKey);
        hashMap.put("AccountID", hashedAccount);
        hashMap.put("PID", this.serviceDelegate.prefHelper.pid());
        hashMap.put("ProjectCode", getProjectCode());
        // The map is serialized together with this class, so the request type comes from the class
        // rather than from a map entry.
        String genRequest = ProtocolJsonParser.genRequest(getClass(), hashMap);
        Logger.debug(TAG, "Sync password request is sending!");
        return genRequest;
    }

    @Override
    protected String processResponseBody(String body) throws ResponseDecodingException, ServiceErrorException {
        ProtocolJsonParser.SyncPasswordResponse syncPasswordResponse = ProtocolJsonParser.parseResponse(ProtocolJsonParser.SyncPasswordResponse.class, body);
        String responseCode = syncPasswordResponse.responseCode;
        if (responseCode.equals("0")) {
            Logger.debug(TAG, "update hashed password");
            // The password is stored before onSuccess runs, so code reacting to the job result
            // already sees the new value.
            this.serviceDelegate.prefHelper.setHashedPassword(syncPasswordResponse.Password);
            JobResult jobResult = new JobResult();
            jobResult.result = syncPasswordResponse.Password;
            onSuccess(jobResult);
            InfoSyncHelper helper = NetworkCommunicationService.infoSyncHelper;
            if (helper != null) {
                Logger.debug(TAG, "Will Sync Password between app");
                // The fields are packed into one Serializable extra, and only receivers holding
                // the SYNC_INFO permission get the broadcast.
                Serializable infoSyncFactory = helper.infoSyncFactory(this.serviceDelegate.getPackageName(), syncPasswordResponse.Password, null, this.serviceDelegate.prefHelper.hashedAccount());
                Intent intent = new Intent("com.pelsavio.tmms.syncInfo");
                intent.putExtra("sync_info", infoSyncFactory);
                this.serviceDelegate.sendBroadcast(intent, "com.pelsavio.tmms.permission.SYNC_INFO");
            }
            Logger.debug(TAG, "finished syncPassword");
            this.serviceDelegate.jobStore.deleteJob(this.jobID);
        } else {
            Logger.error(TAG, "Sync password error! " + responseCode + " " + syncPasswordResponse.responseError);
            // A non-numeric code makes parseInt throw NumberFormatException instead of
            // ServiceErrorException.
            int parseInt = Integer.parseInt(responseCode);
            // For 95000507 nothing is thrown and the job is not deleted, so the code is simply
            // returned.
            if (parseInt != 95000507) {
                throw new ServiceErrorException(parseInt);
            }
        }
        return responseCode;
    }
}
