/*
 * Base class for requests to the uni endpoint. It sets the recoverable error codes and attaches
 * execution delegates. couldBreakLoop recovers from response code 95000507 by running a
 * GetAuthKeyRequest with the stored account and password and asking for a retry if that succeeds.
 * The subclasses shown return this code from processResponseBody instead of throwing, so it
 * reaches this check.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

public abstract class UniAPI extends HTTPPostJob {
    public UniAPI(Boolean dailyPostData, Boolean sendErrorMsg, Boolean retryOnPostDataError,
            String jobName, String onSuccIntentAction, String onErroIntentAction, String serverURL,
            String jobID) {
        super(dailyPostData, sendErrorMsg, retryOnPostDataError, jobName, onSuccIntentAction,
                onErroIntentAction, serverURL, jobID);
        recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
        // ExclusiveJobDelegate is always added. The PID/VID and premium-service delegates need the
        // application context, so they are skipped, with only a debug log, when the service
        // context reference is empty.
        exctuionDelegateList.add(new ExclusiveJobDelegate());
        Context context = NetworkCommunicationService.mContext.get();
        if (context != null) {
            exctuionDelegateList.add(new CheckPidAndVidDelegate(context.getApplicationContext()));
            exctuionDelegateList.add(new CheckPremiumServiceDelegate(context.getApplicationContext()));
        } else {
            Logger.debug(TAG, "Error, context is null");
        }
    }

    @Override
    protected boolean couldBreakLoop(String responseCode) throws ServiceErrorException {
        // Any code other than 95000507 returns true. It returns false only after a new auth key
        // was obtained without an exception.
        boolean doReturn = true;
        if (responseCode.equals("95000507")) {
            Logger.debug(TAG, "Try to get auth again " + jobID);
            String account = serviceDelegate.prefHelper.account();
            String pwd = serviceDelegate.prefHelper.password();
            // Missing credentials end in error 95000505 without an auth-key request being
            // attempted.
            if (pwd == null || pwd.equals("") || account.equals("")) {
                Logger.error(TAG, "No account and password to get auth!");
                throw new ServiceErrorException(95000505);
            } else {
                String requestID = NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.UI);
                GetAuthKeyRequest getAuthKey = new GetAuthKeyRequest(false, account, pwd, false,
                        requestID);
                // The nested job's error action is cleared, so its failure shows up here only
                // through happenException and the 95000505 thrown below.
                getAuthKey.onErrorIntentAction = null;
                getAuthKey.setServiceDelegate(serviceDelegate);
                NetworkCommunicationService.acquireWakeLock();
                getAuthKey.execute();
                // happenException is read once execute returns and decides between a retry and
                // error 95000505.
                if (!getAuthKey.happenException) {
                    Logger.debug(TAG, "Get new auth key, really retry! " + jobID);
                    doReturn = false;
                } else {
                    Logger.error(TAG, "Exception happens during get new auth key!");
                    ServiceErrorException newException = new ServiceErrorException(95000505);
                    throw newException;
                }
            }
        }
        return doReturn;
    }
}
