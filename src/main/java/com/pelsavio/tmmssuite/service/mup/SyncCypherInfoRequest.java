/*
 * Posts a SyncCypherInfo request whose purpose, and the success and error actions it reports to,
 * are chosen from the start intent name. On a zero response it forwards a changed hashed password
 * and super key to MupAgent, stores both in preferences, reports the super key as the job result
 * and deletes the job. Non-zero codes go to handleOmegaError, which throws.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupNotInstalledException;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.mup.MupAccountHelper;
import com.pelsavio.tmmssuite.email.EmailAccountCollector;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SyncCypherInfoRequest extends OmegaAPI {
    public static final String TAG = ServiceConfig.makeLogTag(SyncCypherInfoRequest.class);
    /**
     * Defaults to "3"; genRequestString may change it to "1" or "2" but never back to "3", so
     * repeated calls on one instance give the same value.
     */
    private String syncReason = "3";

    public SyncCypherInfoRequest(Boolean backgroundFlag, String intentName, String jobID) {
        // The foreground flag is the negation of backgroundFlag, and intentName picks the result
        // actions through getAction.
        super(backgroundFlag, !backgroundFlag, true,
                intentName,
                getAction(intentName, true),
                getAction(intentName, false),
                ServiceConfig.HTTP_OMEGA_SERVER + "SyncCypherInfo",
                jobID);
    }

    /**
     * Any intent name other than the two listed maps to the RetrieveSuperKeyRequest actions; for
     * example, start4changesuperkey with isSucc false gives ChangeSuperKeyRequest.erro.
     */
    private static String getAction(String intentName, boolean isSucc) {
        if (intentName.equals("com.pelsavio.mup.start4syncinfo.SyncCypherInfoRequest")) {
            return isSucc ? "com.pelsavio.tmmssuite.SyncPasswordRequest.succ"
                    : "com.pelsavio.tmmssuite.SyncPasswordRequest.erro";
        } else if (intentName.equals("com.pelsavio.mup.start4changesuperkey.SyncCypherInfoRequest")) {
            return isSucc ? "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.succ"
                    : "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.erro";
        } else {
            return isSucc ? "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ"
                    : "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro";
        }
    }

    @Override
    protected String genRequestString() throws ServiceErrorException, JSONException {
        HashMap mupInfo = getAndCheckParameters();

        ensureRealAccountMode(false);

        Map requestMap = new HashMap<String, String>();
        requestMap.put("AccountID", accountId);
        requestMap.put("AuthKey", authKey);
        requestMap.put("ProjectCode", mupInfo.get("ProjectCode"));
        requestMap.put("PackageKey", mupInfo.get("PackageKey"));
        requestMap.put("HiddenSN", mupInfo.get("HiddenSN"));
        requestMap.put("GUID", LicenseManager.getDeviceId(serviceDelegate.getApplicationContext()));
        requestMap.put("PID", mupInfo.get("PID"));
        requestMap.put("Locale", serviceDelegate.prefHelper.locale());
        // Maps the start action to a reason: start4syncinfo gives "1", start4changesuperkey gives
        // "2", and anything else keeps "3".
        if (this.startJobIntentAction.equals("com.pelsavio.mup.start4syncinfo.SyncCypherInfoRequest")) {
            this.syncReason = "1";
        } else if (this.startJobIntentAction.equals("com.pelsavio.mup.start4changesuperkey.SyncCypherInfoRequest")) {
            this.syncReason = "2";
        }
        requestMap.put("SyncReason", this.syncReason);
        // Only reason "3" adds the product name and the collected email list to the request.
        if (this.syncReason.equals("3")) {
            requestMap.put("ProductName",
                    serviceDelegate.getString(R.string.summary_version));
            // also send the collected email list
            EmailAccountCollector collector = new EmailAccountCollector(
                    serviceDelegate.getApplicationContext());
            String emailListString = collector.getEmails();
            requestMap.put("EmailList", emailListString);
        }

        String requestBody = ProtocolJsonParser.genRequest(getClass(), requestMap);
        Log.d(TAG, "Sync cypher info request is ready");
        return requestBody;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {
        ProtocolJson$SyncCypherInfoResponse obj = (ProtocolJson$SyncCypherInfoResponse) ProtocolJsonParser.parseResponse(
                ProtocolJson$SyncCypherInfoResponse.class, responseBody);
        final String responseCode = obj.responseCode;
        Log.d(TAG, "Sync cypher info response " + responseCode);
        if (responseCode.equals("0")) {
            // A null Password in the response never equals the stored hash, so it also triggers
            // the notification.
            if (!serviceDelegate.prefHelper.hashedPassword().equals(obj.Password)) {
                //send to MUP for new service key
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("AccountID", MupAccountHelper.getAccountId());
                data.put("HashedPwd", obj.Password);
                data.put("SuperKey", obj.SuperKey);
                // If MupAgent throws MupNotInstalledException, it is printed and the new values
                // are still stored below.
                try {
                    MupAgent.sendChangedPasswordInfo(data);
                } catch (MupNotInstalledException e) {
                    e.printStackTrace();
                }
            }

            // Both values are saved whether or not they changed, after the notification attempt.
            serviceDelegate.prefHelper.setHashedPassword(obj.Password);
            serviceDelegate.prefHelper.setSuperKey(obj.SuperKey);
            JobResult result = new JobResult();
            result.result = obj.SuperKey;
            onSuccess(result);
            //succeed and consume job
            serviceDelegate.jobStore.deleteJob(jobID);
            Log.d(TAG, "finished sync cypher info");
        } else {
            Log.e(TAG, "Sync cypher info error! " + responseCode + " " + obj.responseError);
            // handleOmegaError throws on every path, so the return below only runs for code "0".
            handleOmegaError(responseCode);
        }

        return responseCode;
    }
}
