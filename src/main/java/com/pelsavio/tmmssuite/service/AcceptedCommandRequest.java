/*
 * Posts an acknowledgement to the AcceptedCommand endpoint that a pushed remote command was
 * accepted, identified by the device unique ID, the transaction ID and the command string.
 * ConfirmCommandRequest queues this job by its start action after acting on a command. The
 * response must carry code "200"; any other code is parsed to an int and thrown as a
 * ServiceErrorException.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AcceptedCommandRequest extends HTTPPostJob {
    public final static String TAG = ServiceConfig.makeLogTag(AcceptedCommandRequest.class);

    private String transactionID = null;
    private String commandString = null;

    public AcceptedCommandRequest(Boolean isRetryWhenPossible, String transactionID, String commandString, String jobID) {
        // The second flag passed up is always the negation of isRetryWhenPossible, and both
        // intent-action arguments are null.
        super(isRetryWhenPossible, !isRetryWhenPossible, true, "com.pelsavio.tmmssuite.start.AcceptedCommandRequest", null, null, ServiceConfig.HTTP_TMPN_URL + "AcceptedCommand", jobID);
        this.transactionID = transactionID;
        this.commandString = commandString;
    }

    @Override
    protected String genRequestString() throws JSONException {

        String requestStr = null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("UniqueID", this.serviceDelegate.prefHelper.uid());
        params.put("TransactionID", this.transactionID);
        params.put("Command", this.commandString);
        requestStr = ProtocolJsonParser.genRequest(
                this.getClass(), params);

        Logger.debug(TAG, "Accepted Command request is " + requestStr);
        return requestStr;
    }

    @Override
    protected String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {

        String serveErrorCode;
        ProtocolJsonParser.AcceptedCommandResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.AcceptedCommandResponse.class,
                        responseBody);
        serveErrorCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        if (!serveErrorCode.equals("200"))
        {
            Logger.error(TAG, "Accepted Command error! " + serveErrorCode + " " + response.responseError);
            int errorcode = Integer.parseInt(serveErrorCode);
            throw new ServiceErrorException(errorcode);
        }

        Logger.debug(TAG, "finished AcceptedCommand");
        // The job is deleted only after a "200" response, so an acknowledgement that fails stays
        // in the job store.
        serviceDelegate.jobStore.deleteJob(this.jobID);
        return serveErrorCode;
    }
}
