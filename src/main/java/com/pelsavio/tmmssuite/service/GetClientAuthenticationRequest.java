/*
 * Obtains a client ID and token from the GetClientAuthentication endpoint, then queues one of
 * three follow-up jobs depending on which constructor built the request. Each constructor records
 * a request type of 1, 2 or 3, along with the fields that its follow-up needs. genRequestString
 * sends only fixed client identifiers and the project code. processResponseBody then reads the
 * type to choose the next job class and its argument array. The email and registration fields
 * never enter this request body; they are only carried through to the queued job.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetClientAuthenticationRequest extends UniAPI {
    public static final String TAG = ServiceConfig.makeLogTag(GetClientAuthenticationRequest.class);

    /**
     * Selects the follow-up in processResponseBody: 1 retrieves the super key, 2 checks whether an
     * account exists, and 3 registers a new account. The initial 0 matches no case, but every
     * constructor overwrites it.
     */
    private int mRequestType = 0 ;
    /**
     * Starts as an empty string, so a type 1 request, which never sets it, still holds a non-null
     * email.
     */
    private String mEmail = "";
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mPhone;
    private String mCountryId;
    private String mSubscribeFlag;

    public GetClientAuthenticationRequest(Boolean retry, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
                "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ", "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetClientAuthentication", jobID);
        // Type 1 carries no user data, because its follow-up only needs the client ID and token
        // from the response.
        mRequestType = 1 ;
    }

    public GetClientAuthenticationRequest(Boolean retry, String email, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
                "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ", "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetClientAuthentication", jobID);
        mRequestType = 2 ;
        mEmail = email;
    }

    public GetClientAuthenticationRequest(Boolean retry, String email, String password, String firstname, String lastname, String phone, String countryISO, String subscribe, String jobID) {
        super(retry, !retry, true, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest",
                "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ", "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetClientAuthentication", jobID);
        // Type 3 keeps every registration field so they can be forwarded unchanged to the
        // registration job.
        mRequestType = 3 ;
        mEmail = email;
        mPassword = password;
        mFirstName = firstname;
        mLastName = lastname;
        mPhone = phone;
        mCountryId = countryISO;
        mSubscribeFlag = subscribe;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();

        // The body is the same for all three request types; the type only matters once a response
        // arrives.
        mItems.put("ClientHeader", "TMMS3UniService");
        mItems.put("ClientPassword", "CLIENT_PASSWORD");
        mItems.put("ProjectCode", getProjectCode());

        String jsonRequestString = ProtocolJsonParser.genRequest(this.getClass(), mItems);
        Logger.debug(TAG, "Get client authentication request is send! ");

        return jsonRequestString;
    }

    @Override
    protected String processResponseBody(String jsonResponseString)
            throws ResponseDecodingException, ServiceErrorException {
        Logger.debug(TAG, "ResponseBody for get client authentication is received ");
        String responseCode;
        ProtocolJsonParser.GetClientAuthenticationResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.GetClientAuthenticationResponse.class,
                        jsonResponseString);
        responseCode = response.responseCode;
        // Only the code "0" counts as success; any other code goes to the error branch.
        if (responseCode.equals("0")) {
            switch (mRequestType) {
                case 1: {
                    Logger.debug(TAG, "job " + jobID
                            + " for retrive super key");
                    // The follow-up is queued by class name with a positional argument array, so
                    // reordering the retry flag, client ID, token and job ID changes what the
                    // queued job receives.
                    serviceDelegate.storeAndExcuteJob(
                            "com.pelsavio.tmmssuite.start.RetrieveSuperKeyRequest",
                            new Object[] { isRetryWhenPossible,
                                    response.ClientAuthentication_ClientID,
                                    response.ClientAuthentication_ClientToken, jobID });
                    break;
                }
                case 2:{
                    Logger.debug(TAG, "job " + jobID
                            + " for check account exists");
                    // Same shape as type 1, with the stored email placed between the token and the
                    // job ID.
                    serviceDelegate.storeAndExcuteJob(
                            "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest",
                            new Object[] { isRetryWhenPossible,
                                    response.ClientAuthentication_ClientID,
                                    response.ClientAuthentication_ClientToken,
                                    mEmail,
                                    jobID });
                    break;
                }
                case 3:{
                    Logger.debug(TAG, "job " + jobID
                            + " for register new account");
                    // Registration passes the seven stored user fields, in this order, between the
                    // token and the job ID.
                    serviceDelegate.storeAndExcuteJob(
                            "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest",
                            new Object[] { isRetryWhenPossible,
                                    response.ClientAuthentication_ClientID,
                                    response.ClientAuthentication_ClientToken,
                                    mEmail,
                                    mPassword,
                                    mFirstName,
                                    mLastName,
                                    mPhone,
                                    mCountryId,
                                    mSubscribeFlag,
                                    jobID });
                    break;
                }
                default:
                    break;
            }
        } else {
            Logger.error(TAG, "Get client authentication error! " + responseCode
                    + " " + response.responseError);
            // Integer.parseInt throws NumberFormatException if the server sends a non-numeric
            // code.
            int errorCode = Integer.parseInt(responseCode);
            switch (errorCode) {
                // This single code is logged but not thrown, so the method returns it without
                // queuing any follow-up job. Every other non-zero code becomes a
                // ServiceErrorException.
                case 95000507:
                    break;
                default:
                    throw new ServiceErrorException(errorCode);
            }
        }

        // The raw code is returned both on success and for the one tolerated error.
        return responseCode;
    }

}
