/*
 * Base for POST jobs that passes its eight constructor arguments in order to HTTPPostJob and can
 * mark the shared request as JSON.
 */
package com.pelsavio.tmmssuite.service;

public abstract class HttpGzipJob extends HTTPPostJob {

	public HttpGzipJob(Boolean singleton, Boolean sticky, Boolean retryable,
			String uniqueKey, String jobName,
			String desc, String targetURL, String jobID) {
		super(singleton, sticky, retryable, uniqueKey, jobName, desc, targetURL,
				jobID);
	}
	
	protected void setSendEmailHeader(){
		request.setHeader("Content-Type", "application/json");
	}
	
}
