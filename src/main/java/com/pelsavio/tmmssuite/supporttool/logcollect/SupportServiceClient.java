/*
 * Uploads a support log through a three-step exchange with a support web service. It asks the
 * service for a support token and a server-side log file name, then announces the upload start and
 * gets back a completion index. It then sends the file through a transfer task built from the
 * configuration, and finally reports completion with that index. Context and config come in
 * through setters and must be set before uploadLog is called, since every web call builds a
 * SupportWebService from the context and the transfer step reads the config.
 */
package com.pelsavio.tmmssuite.supporttool.logcollect;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CtisRequest;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CtisResult;
import com.pelsavio.tmmssuite.supporttool.diagnostics.ServiceConfig2;
import com.pelsavio.tmmssuite.supporttool.util.StringUtil2;
import com.pelsavio.tmmssuite.supporttool.util.SupportLog;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;
import com.pelsavio.tmmssuite.supporttool.util.SupportWebService;
import com.pelsavio.tmmssuite.supporttool.transfer.TransferTask;
import com.pelsavio.tmmssuite.supporttool.transfer.impl.TransferFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Support service client.
 *
 */
public class SupportServiceClient {
    private final String TAG = SupportPaths.getTag(SupportServiceClient.class);
    
    private Context context;
    private ServiceConfig2 config;
    
    /**
     * Formats local time as four-digit year, month and day separated by slashes, then 24-hour
     * hours, minutes and seconds; uploadLog uses it for the start and completion stamps it sends
     * to the service.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    private String currentTimestamp(){
        return dateFormat.format(new Date());
    }
    
    /**
     * Upload log files with given request parameters.
     * @param request - Request
     * @return Result with support token and log file name, null if no support token could be obtained.
     */
    public CtisResult uploadLog(CtisRequest request){
        // Once a token is obtained, each early return below hands back the token and file name
        // with no completion result, so callers can tell how far the upload got from which fields
        // are set.
        CtisResult result = null;
        
        try {
            
            // get token/log file name
            request.setUploadStartTime(currentTimestamp());
            result = requestSupportToken(request.getGuid(),
                    request.getProductName(), request.getProductVersion());
            // A null result means the service gave no usable token, and nothing further is
            // attempted.
            if (result == null) {
                return result;
            }
            
            // notify to server that files will start to transfer.
            String completeIndex = startLog(
                    request.getGuid(),
                    request.getLogFileName(),
                    request.getLogFileLength(),
                    request.getUploadStartTime(),
                    request.getOsName(),
                    request.getOsVersion(),
                    request.getProductName(),
                    request.getProductVersion(),
                    request.getAdditionalInfo()
            );
            
            // An empty completion index means the start notice got no usable reply; the token
            // result is returned without uploading anything.
            if (StringUtil2.isEmpty(completeIndex)){
                return result;
            }
            
            // upload log
            TransferTask task = TransferFactory.create(config.getDefaultStartup());
            if (task != null) {
                String logfile = result.getLogFileName();
                
                // The transfer uploads under the file name the server assigned, not the name in
                // the request. This call changes the SFTP settings inside the held config, so the
                // name stays set for later calls.
                config.getSftpConfig().setFileName(logfile);
                task.setConfig(config);
                boolean uploaded = false;
                uploaded = task.execute();
                if (uploaded) {
                    Logger.debug(TAG, "upload successsul");
                } else {
                    Logger.debug(TAG, "upload failed");
                    return result;
                }
            } else {
                // With no task for the configured startup type, the file is never sent and
                // completeLog is skipped.
                return result;
            }
            
            // notify to server that files have been transferred.
            request.setUploadCompleteTime(currentTimestamp());
            // Completion is reported only after a successful transfer, passing back the index that
            // startLog returned.
            String strCompleted = completeLog(
                    request.getGuid(),
                    completeIndex,
                    request.getUploadCompleteTime(),
                    request.getProductName(),
                    request.getProductVersion()
            );
            
            result.setCompleteResult(strCompleted);
            
        } catch (Exception e) {
            // Any exception, including one from a null config or request, ends the flow here, and
            // the result as built so far is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls GetSupportTokenWithoutGuid and expects a comma-separated reply whose first field is
     * the token and whose second is the log file name. For a reply "abc,log_01.zip" the result
     * holds token "abc" and file name "log_01.zip". An empty reply, an empty field or any
     * exception gives null.
     */
    public CtisResult requestSupportToken(String guid, String productName, String productVersion) {

        SupportLog.log(TAG, "CTIS_GetSupportTokenWithoutGuid...");
        CtisResult ctisResult = null;
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("sP_EntpointIdentification", guid);
            parameters.put("sP_ProductName", productName);
            parameters.put("sP_ProductVersion", productVersion);

            SupportWebService webService = new SupportWebService(context);
            String result = webService.callService("GetSupportTokenWithoutGuid", parameters);

            SupportLog.log(TAG, "result: " + result);
            if (!StringUtil2.isEmpty(result)) {
                String token = "";
                String logFileName = "";
                String[] tokens = result.split(",");
                if (tokens != null && tokens.length > 0) {
                    token = tokens[0];
                    logFileName = tokens[1];
                }
                if (!StringUtil2.isEmpty(token) && !StringUtil2.isEmpty(logFileName)) {
                    ctisResult = new CtisResult();
                    ctisResult.setLogFileName(logFileName);
                    ctisResult.setToken(token);
                } else {
                    ctisResult = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ctisResult;
    }

    /**
     * Sends the completion notice and returns the raw service reply, which uploadLog stores as the
     * complete result; the empty string is returned if the call throws.
     */
    public String completeLog(String guid, String completeIndex, String uploadTimeCompleted,
            String productName, String productVersion) {

        SupportLog.log(TAG, "ProductLogToCompleteWithoutGuid...");
        String result = "";

        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("sP_EntpointIdentification", guid);
            parameters.put("P_CompleteIndex", completeIndex);
            parameters.put("Upload_Datetime_Completed", uploadTimeCompleted);
            parameters.put("sP_ProductName", productName);
            parameters.put("sP_ProductVersion", productVersion);
            SupportWebService webService = new SupportWebService(context);
            result = webService.callService("ProductLogToCompleteWithoutGuid", parameters);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Announces the upload and returns the raw service reply, which uploadLog treats as the
     * completion index; an exception yields the empty string.
     */
    public String startLog(String guid, String logFileName, String logFileLength,
            String uploadTimeStart, String osName, String osVersion, String productName,
            String productVersion, String additionalInfo) {

        SupportLog.log(TAG, "CTIS_ProductLogToStartWithoutGuid...");
        String result = "";

        try {
            // A LinkedHashMap keeps the parameters in the order they are put, unlike the HashMap
            // the other two calls use.
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            parameters.put("sP_EntpointIdentification", guid);
            parameters.put("P_LogFileName", logFileName);
            parameters.put("P_LogFileLength", logFileLength);
            parameters.put("Upload_Datetime_start", uploadTimeStart);
            parameters.put("sP_OSName", osName);
            parameters.put("sP_OSVersion", osVersion);
            parameters.put("sP_ProductName", productName);
            parameters.put("sP_ProductVersion", productVersion);
            parameters.put("sP_AddtinalInfo", additionalInfo);
            SupportWebService webService = new SupportWebService(context);
            result = webService.callService("ProductLogToStartWithoutGuid", parameters);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(ServiceConfig2 config) {
        this.config = config;
    }
}
