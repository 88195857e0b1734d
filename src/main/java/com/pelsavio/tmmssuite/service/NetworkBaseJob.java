package com.pelsavio.tmmssuite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Represents a network job. Encapsulates a runnable and contains information 
 * about broadcast actions that must be sent on success and on error
 */
public abstract class NetworkBaseJob implements Runnable {

	// log tag for this class
	public static final String TAG = ServiceConfig
			.makeLogTag(NetworkBaseJob.class);

	/** Job identifier */
	protected String jobID = null;

	/** Service that this job executes in as runnable */
	protected NetworkCommunicationService serviceDelegate = null;

	/** Intent that this job responds to */
	protected String startJobIntentAction = null;

	/** Broadcast action to send in case of success */
	protected String onSuccessIntentAction = null;

	/** Broadcast action to send in case of error */
	protected String onErrorIntentAction = null;

	/** Is retry when possible */
	protected boolean isRetryWhenPossible = true;

	/** Tells if an error intent should be sent */
	protected boolean isSendErrorIntent = true;

	/** Tells if a success intent should be sent */
	protected boolean isSendSuccessIntent = true;

	/**
	 * Creates a network job
	 * 
	 * @param intentStart
	 *            - intent that this job will service
	 * @param intentSuccess
	 *            - intent that this job sends on success
	 * @param intentError
	 *            - intent that this job sends on error
	 * @param retryWhenPossible
	 *            - boolean that indicates if job retry is allowed
	 * @param sendErrorIntent
	 *            - boolean that indicates if job error needs to be sent
	 *            when a recoverable error is retried
	 * @param sendSuccessIntent
	 *            - boolean that indicates if the success needs to be sent			            
	 * @param jobID
	 *            - identifier of this job
	 */
	public NetworkBaseJob(String intentStart, String intentSuccess,
			String intentError, Boolean retryWhenPossible,
			Boolean sendErrorIntent, Boolean sendSuccessIntent, String jobID) {
		// Each Boolean argument is unboxed into a primitive field, so passing null for any of the
		// three flags throws a NullPointerException here.
		this.startJobIntentAction = intentStart;
		this.onSuccessIntentAction = intentSuccess;
		this.onErrorIntentAction = intentError;
		// The primitive flag defaults set on the field declarations are always overwritten by
		// these arguments.
		this.isRetryWhenPossible = retryWhenPossible;
		this.isSendErrorIntent = sendErrorIntent;
		this.isSendSuccessIntent = sendSuccessIntent;
		this.jobID = jobID;
	}

	/**
	 * Cancel a scheduled Alarm Manager Job
	 *
	 * @param context the context
	 */
	public static void cancelAmJob(AlarmManager alarmManager, String action, Context context) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());  
		// A PendingIntent matches the scheduled one only if the action, the package-name category
		// and request code 0 are the same. Any difference makes this cancel nothing.
		PendingIntent sender = PendingIntent.getBroadcast(
				context, 0, intent, 0);
		alarmManager.cancel(sender);			
	}

	/**
	 * Schedules a job after a particular time.
	 * @param scheduleInMs - time in ms
	 * @param alarmManager - the system alarm manager
	 */
	public static void scheduleJob(long scheduleInMs, AlarmManager alarmManager, Context applicationContext) {
		Logger.debug(TAG, "Sending scheduleJob after " + scheduleInMs);
		// Every retry uses this one fixed action, and scheduleJob always uses request code 0. So
		// all jobs share a single retry alarm, and scheduling again replaces the pending alarm
		// rather than adding another.
		String action = "com.pelsavio.job.retry";
		Intent intent = new Intent(action);
		// The package-name category keeps the broadcast scoped to this app, and the package lets
		// it reach the manifest receiver (Android 8 drops implicit broadcasts to them). cancelAmJob
		// must set the same to match it.
		intent.setPackage(applicationContext.getPackageName());
		intent.addCategory(applicationContext.getPackageName());  
		// FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and refreshes its extras
		// instead of creating a second one.
		PendingIntent sender = PendingIntent.getBroadcast(
				applicationContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC_WAKEUP uses wall-clock time and wakes the device. For example, a scheduleInMs of
		// 30000 fires about 30 s after now, even if the device is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ scheduleInMs, sender);
	}

	/**
	 * Implement this function for custom job execution logic
	 */
	abstract protected void execute();

	/**
	 * Returns the identifier of the job
	 * 
	 * @return - job identifier
	 */
	public String getJobID() {
		return jobID;
	}

	/**
	 * Returns the intent action that this job can service on error
	 * 
	 * @return intent broadcast action
	 */
	public String getOnErrorIntentAction() {
		return onErrorIntentAction;
	}

	/**
	 * Returns the intent action that this job can service on success
	 * 
	 * @return intent broadcast action
	 */
	public String getOnSuccessIntentAction() {
		return onSuccessIntentAction;
	}

	/**
	 * Gets the delegate
	 */
	public NetworkCommunicationService getServiceDelegate() {
		return serviceDelegate;
	}

	/**
	 * Returns the intent action that this job responds to
	 * 
	 * @return intent broadcast action
	 */
	public String getStartJobIntentAction() {
		return startJobIntentAction;
	}

	/**
	 * Handles recoverable execution error 
	 * 
	 * @param errorCode - generic error code indicating that error is recoverable
	 */
	protected void handleRecoverableError(int errorCode) {
		// serviceDelegate is dereferenced without a null check on both paths, so the delegate must
		// be set before a job reports an error.
		Logger.warn(TAG, "handling recoverable error for job " + jobID);
		// check if retry is allowed
		if (isRetryWhenPossible) {
			// send error intent if requested
			if (isSendErrorIntent) {
				// The error goes out before the cancel check below. sendErrorBroadCast performs
				// its own cancel check, so a cancelled job still gets no broadcast.
				sendErrorBroadCast(errorCode);
			}

			// check if we were canceling this job
			if (serviceDelegate.jobStore.isCancelJob(jobID)) {
				// A cancelled job is neither rescheduled nor deleted here. It is only logged.
				Logger.warn(TAG, "Cancel job " + jobID
						+ " when handling recoverable error");
			} else {
				// update status in memory
				serviceDelegate.jobStore.updateMemoryJobStatus(jobID,
						"status_waitretry");
				NetworkBaseJob.scheduleJob(NetworkJobManager.getBackoffMs(),
						serviceDelegate.am,
						serviceDelegate.getApplicationContext());
			}
		} else {
			// When retry is not allowed, the error broadcast is sent even if isSendErrorIntent is
			// false, because the unrecoverable path always sends it.
			Logger.warn(TAG, "Not allowing retry for this job " + jobID);
			// retry is not allowed so we treat this like unrecoverable error
			handleUnRecoverableError(errorCode);
		}
	}

	/**
	 * Handles unrecoverable execution error 
	 * 
	 * @param errorCode - generic error code indicating that error is unrecoverable
	 */
	protected void handleUnRecoverableError(int errorCode) {
		// The broadcast is sent before the job is deleted from the store. Keep this order so the
		// job's cancel state is still looked up while the job record exists.
		Logger.warn(TAG, "handling unrecoverable error for job " + jobID);
		// send error intent
		sendErrorBroadCast(errorCode);

		// delete job in database
		serviceDelegate.jobStore.deleteJob(jobID);
	}

	/**
	 * Tells if this job can be retried if an error occurs
	 */
	public boolean isRetryWhenPossible() {
		return isRetryWhenPossible;
	}

	/**
	 * Tells if an error broadcast should be sent
	 */
	public boolean isSendErrorIntent() {
		return isSendErrorIntent;
	}

	/**
	 * Tells if a success broadcast should be sent
	 */
	public boolean isSendSuccessIntent() {
		return isSendSuccessIntent;
	}

	/**
	 * Notification of successful execution.
	 */
	public void onSuccess(JobResult<?> jobResult) {
		Logger.debug(TAG, "send success to UI");
		// With no success action or no delegate, this silently does nothing. A job that is being
		// cancelled also gets no success broadcast.
		if (onSuccessIntentAction != null && serviceDelegate != null) {

			// check if we are canceling this job
			if (serviceDelegate.jobStore.isCancelJob(jobID)) {
				Logger.warn(TAG, "Cancel job " + jobID + " when success");
			} else {
				// send broadcast intent
				NetworkCommunicationService.sendBroadCastJobResult(jobResult,
						onSuccessIntentAction,
						serviceDelegate.getApplicationContext());
			}
		}
	}

	/**
	 * Runs this network job
	 */
	@Override
	public void run() {
		// This only logs and calls execute(). Subclasses are responsible for reporting success or
		// errors, and for calling unLockJobWake when they finish.
		Logger.debug(TAG, "Running job " + jobID);
		execute();
	}

	/**
	 * Sends error broadcast based on this network job error action
	 * 
	 * @param errorCode
	 *            - error code
	 */
	public void sendErrorBroadCast(int errorCode) {
		// This overload sends only the error code. The JobResult overload below sends a full
		// result to the same action. Both skip the broadcast when the action or the delegate is
		// null, or when the job is being cancelled.
		if (onErrorIntentAction != null && serviceDelegate != null) {

			// check if we are canceling this job
			if (serviceDelegate.jobStore.isCancelJob(jobID)) {
				Logger.warn(TAG, "Cancel job " + jobID + " when error");
			} else {
				// send broadcast intent
				NetworkCommunicationService.sendErrorBroadCast(errorCode,
						onErrorIntentAction,
						serviceDelegate.getApplicationContext());
			}
		}
	}

	/**
	 * Sends error broadcast base on a job result
	 * 
	 * @param jobResult
	 *            - result to broadcast
	 */
	public void sendErrorBroadCast(JobResult<?> jobResult) {
		if (onErrorIntentAction != null && serviceDelegate != null) {

			// check if we are canceling this job
			if (serviceDelegate.jobStore.isCancelJob(jobID)) {
				Logger.warn(TAG, "Cancel job " + jobID + " when error");
			} else {
				// send broadcast intent
				NetworkCommunicationService.sendBroadCastJobResult(jobResult,
						onErrorIntentAction,
						serviceDelegate.getApplicationContext());
			}
		}
	}

	/**
	 * Sets the identifier of this job
	 * 
	 * @param jobID
	 *            - job identifier
	 */
	public void setJobID(String jobID) {
		// The store lookups for cancel, status and delete all key on this value, so changing it
		// after scheduling redirects those lookups.
		this.jobID = jobID;
	}

	/**
	 * Sets the intent action that this job sends on error
	 * 
	 * @param onErrorIntentAction
	 *            - intent broadcast action
	 */
	public void setOnErrorIntentAction(String onErrorIntentAction) {
		this.onErrorIntentAction = onErrorIntentAction;
	}

	/**
	 * Sets the intent action that this job sends on success
	 * 
	 * @param onSuccessIntentAction
	 *            - intent broadcast action
	 */
	public void setOnSuccessIntentAction(String onSuccessIntentAction) {
		this.onSuccessIntentAction = onSuccessIntentAction;
	}

	/**
	 * Sets the retry flag at execution error time. If the flag is set to false,
	 * the job will not attempt to retry
	 * 
	 * @param isRetryWhenPossible
	 *            - boolean indicating retry is allowed when possible
	 */
	public void setRetryWhenPossible(boolean isRetryWhenPossible) {
		this.isRetryWhenPossible = isRetryWhenPossible;
	}

	/**
	 * Sets the send error intent
	 * 
	 * @param isSendErrorIntent
	 *            - boolean indicating if an error broadcast should be sent
	 */
	public void setSendErrorIntent(boolean isSendErrorIntent) {
		this.isSendErrorIntent = isSendErrorIntent;
	}

	/**
	 * Sets the send success intent
	 * 
	 * @param isSendSuccessIntent
	 *            - boolean indicating if a success broadcast should be sent
	 */
	public void setSendSuccessIntent(boolean isSendSuccessIntent) {
		this.isSendSuccessIntent = isSendSuccessIntent;
	}

	/**
	 * Sets a delegate instance of the service
	 * 
	 * @param serviceDelegate
	 *            - service that runs this job
	 */
	public void setServiceDelegate(NetworkCommunicationService serviceDelegate) {
		this.serviceDelegate = serviceDelegate;
	}

	/**
	 * Sets the intent action that this job responds to
	 * 
	 * @param startJobIntentAction
	 *            - intent broadcast action
	 */
	public void setStartJobIntentAction(String startJobIntentAction) {
		this.startJobIntentAction = startJobIntentAction;
	}

	/**
	 * Releases the service wake lock
	 */
	protected void unLockJobWake() {
		// The wake lock is held by the service rather than by this job, so this releases the
		// service's lock, not one owned by the job.
		NetworkCommunicationService.releaseWakeLock();
	}
}
