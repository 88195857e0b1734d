/*
 * Requests the list of devices whose licenses can be transferred to this account. genRequestString
 * refuses to build a request without a stored auth key and hashed account id, then sends account,
 * device, version and GK fields. processResponseBody merges the response's two device arrays into
 * one TransferableDeviceInfo array, hands it to onSuccess and deletes the job when the code is
 * "0". Other codes throw, except 95000507, which returns without throwing.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtGetTransferLicenseListRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(ExtGetTransferLicenseListRequest.class);
    /**
     * Stays empty unless the constructor gets a non-empty gk, so GK is never sent as null.
     */
    private String mGK ="";
    public ExtGetTransferLicenseListRequest(Boolean loginRequired, String gk, String requestID) {
        super(loginRequired, !loginRequired, true, "com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest",
                "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ",
                "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtGetTransferLicenseList",
                requestID);
        if (!TextUtils.isEmpty(gk)) {
            mGK = gk;
        }
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        String authkey = serviceDelegate.prefHelper.authKey();
        String accoutId = serviceDelegate.prefHelper.hashedAccount();
        // Both credentials are checked before any map is built. If either is empty, the job fails
        // with error code 1010 and nothing is sent.
        if (TextUtils.isEmpty(authkey)
                || TextUtils.isEmpty(accoutId)) {
            Logger.error(TAG, "No authKey or accountID to ExtGetTransferLicenseListRequest!");
            throw new ServiceErrorException(1010);
        }

        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("AccountID", accoutId);
        paraMap.put("AuthKey", authkey);
        paraMap.put("PID", serviceDelegate.prefHelper.pid());
        paraMap.put("VID", ServiceConfig.getVID(serviceDelegate));
        paraMap.put("Locale", serviceDelegate.prefHelper.locale());
        paraMap.put("UniqueID",
                serviceDelegate.prefHelper.uid());
        paraMap.put("Model", serviceDelegate.prefHelper
                .model());
        paraMap.put("APPVER", AppVersion.getVersion());
        // The value comes from the inherited getGoogleAccount.
        paraMap.put("IAPAccount", getGoogleAccount());
        paraMap.put("GK", mGK);
        paraMap.put("ProjectCode", getProjectCode());
        String ret = ProtocolJsonParser.genRequest(this.getClass(), paraMap);
        Logger.debug(TAG, "ExtGetTransferLicenseListRequest is send!");
        return ret;
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException,
            ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {
        Logger.debug(TAG, "ExtGetTransferLicenseList response is " + responseBody);

        ProtocolJsonParser.ExtGetTransferLicenseListResponse cmdResult = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.ExtGetTransferLicenseListResponse.class, responseBody);
        Logger.debug(TAG, "ExtGetTransferLicenseList response is " + cmdResult.toString());
        String resCode = cmdResult.responseCode;
        Logger.debug(TAG, cmdResult.toString());

        if (resCode.equals("0")) {
            com.pelsavio.tmmssuite.service.JobResult<TransferableDeviceInfo[]> serialResult = new com.pelsavio.tmmssuite.service.JobResult<TransferableDeviceInfo[]>();
            // Merge rule: if the Ti list is null or empty, the TMMS list is used as-is, even when
            // it is also null or empty. If only the TMMS list is empty, the Ti list is used.
            if (null == cmdResult.ExtTiDeviceInfoList|| cmdResult.ExtTiDeviceInfoList.length == 0){
                 serialResult.result = cmdResult.ExtTMMSDeviceInfoList;
            }else if (null == cmdResult.ExtTMMSDeviceInfoList|| cmdResult.ExtTMMSDeviceInfoList.length == 0){
                serialResult.result = cmdResult.ExtTiDeviceInfoList;
            }else if (cmdResult.ExtTMMSDeviceInfoList.length >0 && cmdResult.ExtTiDeviceInfoList.length >0){
                TransferableDeviceInfo[] devs = new  TransferableDeviceInfo[cmdResult.ExtTMMSDeviceInfoList.length + cmdResult.ExtTiDeviceInfoList.length];
                System.arraycopy(cmdResult.ExtTMMSDeviceInfoList, 0, devs, 0, cmdResult.ExtTMMSDeviceInfoList.length);
                System.arraycopy(cmdResult.ExtTiDeviceInfoList, 0, devs, cmdResult.ExtTMMSDeviceInfoList.length, cmdResult.ExtTiDeviceInfoList.length);
                serialResult.result = devs;
            }
            // Arrays.toString prints "null" for a null result, so this line does not throw when
            // both lists were missing.
            Logger.error(TAG, "serialResult.result: "+Arrays.toString((Object[]) serialResult.result));
            // onSuccess runs before deleteJob, so callbacks run while the job is still in the
            // store.
            onSuccess(serialResult);
            serviceDelegate.jobStore.deleteJob(jobID);
            Logger.debug(TAG, "finished ExtGetTransferLicenseListRequest");
        } else {
            Logger.error(TAG, "ExtGetTransferLicenseListRequest error! " + resCode + " "
                    + cmdResult.responseError);
            int errorCode = Integer.parseInt(resCode);
            // For that code the method just returns it, without calling onSuccess or deleting the
            // job.
            if (errorCode!=95000507){// this code is not reported as a service error
                throw new ServiceErrorException(errorCode);
            }
            
        }
        // Returns "0" on success, otherwise the code that was exempted from the exception.
        return resCode;
    }
}
