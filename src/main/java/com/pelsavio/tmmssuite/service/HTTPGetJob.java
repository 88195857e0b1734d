/*
 * Runs one HTTP GET for a background job and turns the outcome into success or error handling. A
 * subclass supplies processResponseBody. execute calls each non-null delegate's beforeExcution,
 * sends the request through HttpJobExcuter and hands the body to the subclass. On success it then
 * resets the network backoff and records the run. Each caught exception maps to a recoverable or
 * unrecoverable error code, and the finally block runs the afterExcution hooks, aborts the request
 * and calls unLockJobWake. setRequest must have run, through the URL constructor or a subclass,
 * before execute, since request is dereferenced there.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public abstract class HTTPGetJob extends NetworkBaseJob {
	public static final String TAG = ServiceConfig.makeLogTag(HTTPGetJob.class);

	protected HttpGet request = null;
	
	protected String jobURL = null;
	
	/**
	 * Codes looked up only for ServiceErrorException; other failures use fixed codes.
	 */
	protected Set<Integer> recoverableErrorSet = null;
	
	/**
	 * Hooks wrapped around every execute; null entries are skipped both before and after.
	 */
	protected List<HTTPPostJob.ExcutionDelegate> exctuionDelegateList = new ArrayList<HTTPPostJob.ExcutionDelegate>();
	
	public HTTPGetJob(Boolean retryWhenPossible, Boolean sendErrorIntent,
			Boolean sendSuccessIntent, String intentStart,
			String intentSuccess, String intentError, String jobID) {
		super(intentStart, intentSuccess, intentError, retryWhenPossible, sendErrorIntent,
				sendSuccessIntent, jobID);
		recoverableErrorSet = ServiceConfig.NORMAL_RECOVERABLE_ERROR_SET;
	}
	
	public HTTPGetJob(Boolean retryWhenPossible, Boolean sendErrorIntent,
			Boolean sendSuccessIntent, String intentStart,
			String intentSuccess, String intentError, String url, String jobID) {
		this(retryWhenPossible, sendErrorIntent, sendSuccessIntent, intentStart,
				intentSuccess, intentError, jobID);
		
		// The seven-argument constructor leaves request null, so that form needs setRequest before
		// execute.
		setRequest(url);
	}

	
	@Override
	protected void execute() {
		try {
			for (HTTPPostJob.ExcutionDelegate d : this.exctuionDelegateList) {
				if (d != null) {
					d.beforeExcution();
				}
				
			}
			String responseBody = HttpJobExcuter.execute(this.request, this.jobID);
			processResponseBody(responseBody);
			// Reached only when processResponseBody returns without throwing, so decoding or
			// service errors keep the current backoff.
			NetworkJobManager.resetBackoffMs();
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), this.startJobIntentAction);
		} catch(ResponseDecodingException e) {
			e.printStackTrace();
			Logger.error(TAG, "parameter decoding error for " + this.jobID);
			handleRecoverableError(1009);
			
		} catch(UnknownHostException e) {
			e.printStackTrace();
			handleRecoverableError(1001);
		} catch(SocketException e) {
			e.printStackTrace();
			handleRecoverableError(1009); // may be connection reset
		   
		} catch(ClientProtocolException e) {
			handleRecoverableError(1009);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Timeouts still count as an executed request, unlike host, socket or protocol
			// failures.
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), this.startJobIntentAction);
			handleRecoverableError(1009);
		} catch(ConnectTimeoutException e) {
			e.printStackTrace();
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), this.startJobIntentAction);
			handleRecoverableError(1009);
		} catch (IOException e) {
			e.printStackTrace();
			handleRecoverableError(1009);
		} catch(ServiceErrorException e) {
			e.printStackTrace();
			int errno = e.errno();
			// errors above 1099 still count as an executed request
			if (errno > 1099) {
				ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), this.startJobIntentAction);
			}
			// Example: errno 1200 is first marked as executed, then goes to handleRecoverableError
			// only if the set contains 1200.
			if (recoverableErrorSet.contains(errno)) {
				handleRecoverableError(errno);
			} else {
				handleUnRecoverableError(errno);
			}
			
		} catch(Exception e) {//all runtime exceptions should not be re-started after reset.
			// Reached by runtime exceptions and any checked exception not matched above, all
			// reported as unrecoverable 1008.
			Logger.error(TAG, "!!Unknown exception happen in job " + this.jobID + " url " + this.request.getURI() + " exception " + e.toString());
			e.printStackTrace();
			handleUnRecoverableError(1008);
		} finally {
			Logger.debug(TAG, "Job finally for " + this.jobID);
			for (HTTPPostJob.ExcutionDelegate d : this.exctuionDelegateList) {
				if (d != null) {
					d.afterExcution();
				}
				
			}
			request.abort();
			unLockJobWake();	
		}
	}

	protected abstract String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException;
	
	public HttpGet getRequest() {
		return request;
	}
	
	/**
	 * Replaces both jobURL and request; a malformed URL makes the HttpGet constructor throw here
	 * rather than during execute.
	 */
	protected void setRequest(String url) {
		this.jobURL = url;
		request = new HttpGet(jobURL);
	}
}
