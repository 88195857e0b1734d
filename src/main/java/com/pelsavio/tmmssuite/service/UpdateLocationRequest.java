/*
 * Posts one location report to the TMMS UpdateLocation endpoint. The class extends HTTPPostJob
 * directly rather than UniAPI, so the UniAPI delegates and the 95000507 auth-key retry do not
 * apply, and no AuthKey is sent. Instead, a SHA-1 hash over a fixed prefix, the uid, the pid and
 * the coordinates goes with the location fields. Success is response code "200", which only
 * deletes the job; every other code is thrown as ServiceErrorException.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpdateLocationRequest extends HTTPPostJob {
	public static final String TAG = ServiceConfig.makeLogTag(UpdateLocationRequest.class);
	
	/**
	 * All location values are strings from the caller and are put into the request map as given.
	 */
	private String transactionID = null;
    private String latitude = null;
    private String longitude = null;
    private String timeStamp = null;
    private String accuracy = null;
    private String isDone = null;
    private String locationType = null;
    private String triggerEvent = null;
    
	public UpdateLocationRequest(Boolean dailyPostData, String transactionID, String latitude, 
			String longitude, String timeStamp, String accuracy, String isDone, 
			String locationType, String triggerEvent, String jobID)
	{
		super(dailyPostData, !dailyPostData, true, "com.pelsavio.tmmssuite.start.UpdateLocationRequest",
				"com.pelsavio.tmmssuite.UpdateLocationRequest.succ",
				"com.pelsavio.tmmssuite.UpdateLocationRequest.erro", ServiceConfig.HTTP_TMMS_URL
						+ "UpdateLocation", jobID);
		Logger.debug(TAG, "Url for update locate " + ServiceConfig.HTTP_TMMS_URL
				+ "UpdateLocation");

		this.transactionID = transactionID;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeStamp = timeStamp;
		this.accuracy = accuracy;
		this.isDone = isDone;
		this.locationType = locationType;
		this.triggerEvent = triggerEvent;
	}

	@Override
	protected String genRequestString() throws JSONException,
			ServiceErrorException {
		ensureRealAccountMode(false);
        // The parts are joined with "|" in this fixed order. The uid, pid and coordinates used
        // here are the same values sent in the request, so changing the order, the separator or
        // any value changes the Hashkey.
        String SHAKey = "YOUR_HASH_SALT|"
                + serviceDelegate.prefHelper.uid()
                + "|"
                + serviceDelegate.prefHelper.pid()
				+ "|"
				+ latitude
				+ "|"
				+ longitude;
        String key = HashUtil.hash(SHAKey, "SHA-1");
		Map<String, String> mapRequest = new HashMap<String, String>();
        mapRequest.put("UniqueID", serviceDelegate.prefHelper.uid());
        mapRequest.put("PID", serviceDelegate.prefHelper.pid());
        mapRequest.put("TransactionID", transactionID);
		mapRequest.put("Hashkey", key);
		mapRequest.put("Location_Latitude", latitude);
		mapRequest.put("Location_Longitude", longitude);
		mapRequest.put("Location_Timestamp", timeStamp);
		mapRequest.put("Location_Accuracy", accuracy);
		mapRequest.put("Location_IsDone", isDone);
		mapRequest.put("Location_GPSStatus", locationType);
        mapRequest.put("Location_Event", triggerEvent);
        String request = ProtocolJsonParser.genRequest(UpdateLocationRequest.class, mapRequest);
        // The whole request, including coordinates and hash, is written to the debug log.
        Logger.debug(TAG, "Update location request is " + request);
        return request;
	}
	
	@Override
	protected String processResponseBody(String responseBody)
			throws ResponseDecodingException, ServiceErrorException {
        
		ProtocolJsonParser.UpdateLocationResponse response = ProtocolJsonParser.parseResponse(
				ProtocolJsonParser.UpdateLocationResponse.class, responseBody);
		
        String responseCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        // Unlike the uni requests, success here is "200". No onSuccess is called, so deleting the
        // job is the only effect of success.
        if(responseCode.equals("200")) {
            Logger.debug(TAG, "finished UpdateLocation");
            serviceDelegate.jobStore.deleteJob(jobID);
        } else {
            Logger.error(TAG, "Update Location error! "
                    + responseCode + " " + response.responseError);
            // A non-numeric response code makes parseInt throw NumberFormatException instead of
            // ServiceErrorException.
            int responseErrorCode = Integer.parseInt(responseCode);
            throw new ServiceErrorException(responseErrorCode);
        }
        return responseCode;
    }
}
