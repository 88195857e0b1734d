/*
 * Sends a PMAC feedback request as an HTTP GET job and only logs the reply; the job then deletes
 * itself from the job store.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class PmacFeedback extends HTTPGetJob {

	public static final String TAG = ServiceConfig.makeLogTag(PmacFeedback.class);

	public PmacFeedback(Boolean jobBackground, String url, String stOSVer) {
		// The two flags after jobBackground are both fixed to false here.
		super(jobBackground, false, false,
				"com.pelsavio.tmmssuite.start.PmacFeedback", null, null, url, stOSVer);
	}

	/**
	 * Logs the feedback response and removes this job from the job store.
	 */
	@Override
	protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
		Logger.debug(TAG, "Pmac feedback response " + responseBody);
		serviceDelegate.jobStore.deleteJob(jobID);
		// No result is returned and the body is never parsed, so any reply, even an empty one,
		// ends the job.
		return null;
	}

}
