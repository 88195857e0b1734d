/*
 * Asks the PMAC server whether this device should show a popup, and passes any returned popup
 * content to onSuccess. The request carries device and license identifiers and the last popup
 * shown. It also sends TokenValueForReplacement, an array of key/value maps whose values are
 * Base64-encoded strings for the product name, the days remaining, and the buy and renew URLs.
 * When a named popup arrives, its name and the current time in seconds are saved, and these become
 * LastPopupName and LastPopupDate in the next request. Unlike the UniAPI requests, it passes no
 * error broadcast name, uses the PMAC recoverable error set with maxRetry set to 5, and throws on
 * every non-zero code.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.Base64Codec;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.UrlProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetPopupByDeviceRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig
            .makeLogTag(GetPopupByDeviceRequest.class);
    private String transactionId;

    public GetPopupByDeviceRequest(Boolean retry, String transactionId, String jobID) {
        super(retry,
                !retry,
                true,
                "com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest",
                "com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ", // succ
                null, // error
                ServiceConfig.PMAC_SERVER + "GetPopupByDevice", jobID); // url
        this.recoverableErrorSet = ServiceConfig.PMAC_RECOVERABLE_ERROR_SET;
        this.transactionId = transactionId;
        this.maxRetry = 5;
    }

    @Override
    protected String genRequestString() throws JSONException,
            ServiceErrorException {
        Map<String, Object> mItems = new HashMap<String, Object>();

        // UniqueID here is the license digest, not the prefHelper uid that the UniAPI requests
        // send.
        mItems.put("UniqueID",
                LicenseDigest.getLicenseDigest(serviceDelegate.getApplicationContext()));
        mItems.put("PID", serviceDelegate.prefHelper.pid());
        mItems.put("Locale", serviceDelegate.prefHelper.locale());
        mItems.put("VID", ServiceConfig.getVID(serviceDelegate));
        mItems.put("IsSSL", "1");
        mItems.put("LastPopupName", serviceDelegate.prefHelper.lastPopupName());
        mItems.put("LastPopupDate", serviceDelegate.prefHelper.lastPopupDate());
        mItems.put("CID", ServiceConfig.PMAC_CID);
        mItems.put("TransactionID", transactionId);

        HashMap<String, String> nameTokenItem = new HashMap<String, String>();
        nameTokenItem.put("key",
                "PRODUCTNAME");
        // Each token value is the Base64 of the string's bytes, and String.getBytes() without an
        // argument uses the platform default charset.
        String productName = serviceDelegate.getString(R.string.summary_version);
        nameTokenItem.put("value",
                Base64Codec.encode(productName.getBytes()));

        HashMap<String, String> leftDaysTokenItem = new HashMap<String, String>();
        leftDaysTokenItem.put("key",
                "REMAININGDAYS");
        // Empty when no expiry date is stored, in which case REMAININGDAYS carries an encoded
        // empty string.
        String expireDays = getExpireDays();
        leftDaysTokenItem.put("value",
                Base64Codec.encode(expireDays.getBytes()));

        HashMap<String, String> buyUrlTokenItem = new HashMap<String, String>();
        HashMap<String, String> renewUrlTokenItem = new HashMap<String, String>();
        String account = serviceDelegate.prefHelper.account();
        // One renew URL is built from the account, locale and auth key, encoded once, and used for
        // both BUYURL and RENEWURL.
        String url = UrlProvider.buildRenewUrl(serviceDelegate.getApplicationContext(),
                account, serviceDelegate.prefHelper.locale(), serviceDelegate.prefHelper.authKey());
        String encodedUrl = Base64Codec.encode(url.getBytes());
        buyUrlTokenItem.put("key",
                "BUYURL");
        buyUrlTokenItem.put("value", encodedUrl);
        renewUrlTokenItem.put("key",
                "RENEWURL");
        renewUrlTokenItem.put("value", encodedUrl);

        Map<String, String>[] tokenItems = new HashMap[] { nameTokenItem,
                leftDaysTokenItem, buyUrlTokenItem, renewUrlTokenItem};
        mItems.put("TokenValueForReplacement", tokenItems);

        String jsonRequestString = ProtocolJsonParser.genRequest(this.getClass(), mItems);
        Logger.debug(TAG, "Get popup by device request is "
                + jsonRequestString);
        return jsonRequestString;
    }

    @Override
    protected String processResponseBody(String jsonResponseString)
            throws ResponseDecodingException, ServiceErrorException {
        String responseCode;
        ProtocolJsonParser.GetPopupByDeviceResponse response = ProtocolJsonParser
                .parseResponse(
                        ProtocolJsonParser.GetPopupByDeviceResponse.class,
                        jsonResponseString);
        responseCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        if (responseCode.equals("0")) {
            // A popup is only delivered when NeedPopup is set and content is present. Otherwise
            // the job still completes and is deleted, without calling onSuccess.
            if (response.NeedPopup && response.PopupContent != null) {
                Logger.debug(TAG, "Need to send popup to UI!");
                // The name and timestamp are only recorded when the server names the popup, so an
                // unnamed popup leaves the previous values in place.
                if (response.PopupName != null && !response.PopupName.equals("")) {
                    serviceDelegate.prefHelper.setLastPopupName(response.PopupName);
                    serviceDelegate.prefHelper.setLastPopupDate(String.valueOf(System.currentTimeMillis() / 1000));
                }
                JobResult<String> result = new JobResult<String>();
                result.result = response.PopupContent;
                onSuccess(result);
            }
            Logger.debug(TAG, "finished getPopupByDevice");
            // Deleted on every "0" response, whether or not a popup was delivered.
            serviceDelegate.jobStore.deleteJob(jobID);
        } else {
                Logger.error(TAG, "Get popup by device error! " + responseCode);
                int errorCode = Integer.parseInt(responseCode);
                // No error code is tolerated here: every non-zero code becomes a
                // ServiceErrorException, and a non-numeric one makes parseInt throw
                // NumberFormatException.
                throw new ServiceErrorException(errorCode);
        }
        return responseCode;
    }

    /**
     * Returns the whole days until the stored expiry, in seconds, truncated toward zero by long
     * division. An expiry 200,000 seconds ahead gives 200,000 / 86,400 = 2, and one 100,000
     * seconds past gives -1. A missing or empty date returns an empty string, and a non-numeric
     * date makes Long.valueOf throw NumberFormatException.
     */
    private String getExpireDays() {
        NetworkJobManager.LicenseInformation licenseInformation = serviceDelegate.prefHelper.licenseStatus();
        String expireDate = licenseInformation.expireDate;
        if (expireDate == null || expireDate.equals("")) {
            return "";
        }
        Long mExpireDate = Long.valueOf(expireDate);
        Long now = System.currentTimeMillis() / 1000;

        return String.valueOf((mExpireDate - now) / (3600 * 24));
    }
}
