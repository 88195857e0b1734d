/*
 * Fetches the pending remote command for a push transaction from the ConfirmCommand endpoint and
 * dispatches it. LICENSE, PASSWORD, UPGRADE and PMAC become new stored jobs. Any other command is
 * wrapped in a RemoteCommand and sent through onSuccess or sendErrorBroadCast depending on device
 * readiness, but only in real-account mode. Whenever a command is acted on or delivered, an
 * AcceptedCommandRequest with the same transaction ID is queued to acknowledge it. After a "200"
 * response the confirm job is deleted whatever the command's outcome.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ConfirmCommandRequest extends HTTPPostJob {
    /**
     * Serializable payload used as the job result, so receivers get both the command name and the
     * transaction it belongs to.
     */
    public static class RemoteCommand implements Serializable {

        private static final long serialVersionUID = 4845264512948304883L;

        public String commandString = null;
        public String transactionID = null;

        public RemoteCommand(String commandString, String transactionID) {
            this.commandString = commandString;
            this.transactionID = transactionID;
        }

    }

    public final static String TAG = ServiceConfig.makeLogTag(ConfirmCommandRequest.class);

    private String transactionID = null;

    public ConfirmCommandRequest(Boolean isRetryWhenPossible, String transactionID, String jobID) {
        super(isRetryWhenPossible, !isRetryWhenPossible, true, "com.pelsavio.tmmssuite.start.ConfirmCommandRequest", "com.pelsavio.tmmssuite.ConfirmCommandRequest.succ", null, ServiceConfig.HTTP_TMPN_URL + "ConfirmCommand", jobID);
        this.transactionID = transactionID;
    }

    @Override
    protected String genRequestString() throws JSONException {

        String requestStr = null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("UniqueID", this.serviceDelegate.prefHelper.uid());
        params.put("TransactionID", this.transactionID);
        requestStr = ProtocolJsonParser.genRequest(
                this.getClass(), params);

        Logger.debug(TAG, "Confirm Command request is " + requestStr);

        return requestStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {

        String serveErrorCode;
        ProtocolJsonParser.ConfirmCommandResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.ConfirmCommandResponse.class,
                        responseBody);
        serveErrorCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        // Any code other than "200" is thrown, so dispatch is skipped and the job stays stored.
        if (!serveErrorCode.equals("200"))
        {
            Logger.error(TAG, "Confirm Command error! " + serveErrorCode + " " + response.responseError);
            int errorcode = Integer.parseInt(serveErrorCode);
            throw new ServiceErrorException(errorcode);

        }

        String command;
        command = response.Command;

        if (command != null)
        {
            Logger.debug(TAG, "---Receive remote command " + command);
        }

        // Follow-up jobs get a PUSH-type job ID; the acknowledgement below generates its own
        // separate ID.
        String newJobID = NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.PUSH);
        boolean realAccountMode = this.isRealAccountMode(false);
        boolean needToSendACK = false;
        // A null command is only logged, and nothing is acknowledged. LICENSE, UPGRADE and PMAC
        // run in any account mode, while PASSWORD runs only in real-account mode. Each of them
        // queues a follow-up job with this job's retry setting.
        if (command == null) {
            Logger.error(TAG, "Receive remote command = null");
        } else if (command.equals("LICENSE")) {
            this.serviceDelegate.storeAndExcuteJob("com.pelsavio.tmmssuite.start.GetLicenseRequest", new Object[] { this.isRetryWhenPossible, newJobID });
            needToSendACK = true;
        } else if (command.equals("PASSWORD")) {
            if (realAccountMode) {
                this.serviceDelegate.storeAndExcuteJob("com.pelsavio.tmmssuite.start.SyncPasswordRequest", new Object[] { this.isRetryWhenPossible, newJobID });
                needToSendACK = true;
            }
        } else if ((command).equals("UPGRADE")) {
            // The upgrade job receives a PMAC URL built from the stored locale and PID.
            this.serviceDelegate.storeAndExcuteJob("com.pelsavio.tmmssuite.start.PmacUpgrade", new Object[] { this.isRetryWhenPossible, PmacUpgrade.genPmacURL(
                    this.serviceDelegate, this.serviceDelegate.prefHelper.locale(),
                    this.serviceDelegate.prefHelper.pid()), newJobID });
            needToSendACK = true;
        } else if (command.equals("PMAC")) {
            // PMAC passes this transaction ID on to the popup request.
            this.serviceDelegate.storeAndExcuteJob("com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest", new Object[] { this.isRetryWhenPossible, this.transactionID,
                    newJobID });
            needToSendACK = true;
        } else if (realAccountMode) {
            // update the remote locate time
            if (command.equals("LOCATE")) {
                this.serviceDelegate.prefHelper.setLastRemoteLocateTime(System.currentTimeMillis());
            }
            RemoteCommand remoteCommand = new RemoteCommand(command, this.transactionID);
            JobResult<Serializable> result = new JobResult<Serializable>();
            result.result = remoteCommand;
            // LOCK is delivered only when AppPrefs.isLocate() is true, a screen lock is set or
            // device admin is active, and the app can draw overlays. Otherwise the RemoteCommand
            // goes out as an error broadcast and no acknowledgement is queued.
            if (command.equals("LOCK")) {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                if (AppPrefs.isLocate() && (ActivityUtil.isScreenLockSet() || DeviceAdminHelper.isAdminActive(context)) && PermissionUtil.canDrawOverlays(context)) {
                    onSuccess(result);
                    needToSendACK = true;
                } else {
                    this.sendErrorBroadCast(result);
                }
            } else if (command.equals("RESET_PASSWORD")) {
                // Billing is refreshed first. The command succeeds only if device admin is active
                // and resetPasswordAndLock returns true.
                MainService.getBillingHelper().refresh();
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                if (DeviceAdminHelper.isAdminActive(context)
                        && DeviceAdminHelper.resetPasswordAndLock(context)) {
                    onSuccess(result);
                    needToSendACK = true;
                } else {
                    Logger.info(TAG,
                            "DeviceAdmin is not activated or failed to reset password");
                    this.sendErrorBroadCast(result);
                }
            } else if (command.equals("FREEZE_APP")) {
                // FREEZE_APP needs accessibility to be ready and WTPService to be supported with
                // accessibility enabled.
                if (ActivityUtil.isAccessibilityReady() && WTPService.isSupported() && WTPService.isAccessibilityEnabled()) {
                    onSuccess(result);
                    needToSendACK = true;
                } else {
                    this.sendErrorBroadCast(result);
                }
            } else if (AppPrefs.isLocate()) {
                onSuccess(result);
                needToSendACK = true;
            } else {
                this.sendErrorBroadCast(result);
            }
        }

        // The acknowledgement carries the command string as well as the transaction ID, and it is
        // queued only for commands that were acted on or delivered.
        if (needToSendACK) {
            Logger.debug(TAG, "Begin to confirm receiving command for " + this.transactionID);
            newJobID = NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.PUSH);
            this.serviceDelegate.storeAndExcuteJob("com.pelsavio.tmmssuite.start.AcceptedCommandRequest", new Object[] { this.isRetryWhenPossible, this.transactionID, command,
                    newJobID });
        }

        Logger.debug(TAG, "finished ConfirmCommand");
        serviceDelegate.jobStore.deleteJob(this.jobID);
        return serveErrorCode;
    }

}
