/*
 * Runs a PMAC upgrade request as an HTTP GET job, parses the JSON reply into a
 * PmacUpgrateResponse, posts its Notification text and URL as a PMAC notification, and then
 * deletes the job. genPmacURL is a static helper that builds a PMAC request URL from an encoded
 * pid/vid, the configured VID and a message ID.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

import org.json.JSONException;

/**
 * Fetches the PMAC upgrade response and shows the notification it carries.
 */
public class PmacUpgrade extends HTTPGetJob {
	public static final String TAG = ServiceConfig.makeLogTag(PmacUpgrade.class);
    
    public PmacUpgrade(Boolean jobBackground, String url, String stOSVer) {
        // The second flag is always the inverse of jobBackground and the third is fixed to true;
        // PmacFeedback passes false for both.
        super(jobBackground, !jobBackground, true,
            "com.pelsavio.tmmssuite.start.PmacUpgrade", null, null, url, stOSVer);
    }
    
    public static String genPmacURL(Context context, String szMessageID, String encoded_pid_vid)
    {
        // Arguments fill PMAC_URL_FORMAT in this order: encoded pid/vid, then the VID, or
        // "DEFAULT" when the configured VID is empty, then the message ID.
        return String.format(ServiceConfig.PMAC_URL_FORMAT,
        		encoded_pid_vid, 
        		ServiceConfig.getVID(context).equals("") ? "DEFAULT" : ServiceConfig.getVID(context), 
        		szMessageID);
    }
    
    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
    	ProtocolJsonParser.PmacUpgrateResponse data;
    	Logger.debug(TAG, "Pmac response " + responseBody);
		try {
			data = ProtocolJsonParser.fillParameters(ProtocolJsonParser.PmacUpgrateResponse.class, responseBody, null);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON ends processing here, before the notification or the job store is
			// touched.
			throw new ResponseDecodingException(e);
		}  
		// Any current PMAC notification is cleared first, so only the one built from this reply
		// remains.
		Notification4PMAC.clearNotification(serviceDelegate);
		Notification4PMAC.setNoGoogleAccountNotification(serviceDelegate,data.Notification,data.URL);
		
		Logger.debug(TAG, "finished pmac upgrade");	
		serviceDelegate.jobStore.deleteJob(jobID);
		return null;
    }
}
