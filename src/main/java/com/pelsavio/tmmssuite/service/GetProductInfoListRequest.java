/*
 * Fetches the list of purchasable products from the GetProductInfoList endpoint and delivers a
 * filtered array through onSuccess. The request requires a stored auth key and reports the store
 * type, device country and IAP account. The response is filtered twice. First by country: outside
 * AU and NZ the four AU/NZ product IDs are dropped. Then by the free-trial test: trial users keep
 * only the opt-out-trial products and everyone else keeps only the others. Items that pass keep
 * the server's order.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class GetProductInfoListRequest extends UniAPI {
    public static final String TAG = ServiceConfig
            .makeLogTag(GetProductInfoListRequest.class);

    // ms_moan_1_year:	1-year subscription for especially AU/NZ.
    // ms_moan_renew_1year: 1-year renew for AU/NZ
    // ms_moan_2_year: 2-year subscription for especially AU/NZ.
    // ms_moan_renew_2year: 2-year renew for AU/NZ
    private static final String[] sAuNzItems = new String[] {
        "ms_moan_1_year",
        "ms_moan_renew_1year",
        "ms_moan_2_year",
        "ms_moan_renew_2year",
    };

    public GetProductInfoListRequest(Boolean retry, String jobID) {
        super(retry,
                !retry,
                true,
                "com.pelsavio.tmmssuite.start.GetProductInfoListRequest",
                "com.pelsavio.tmmssuite.GetProductInfoListRequest.succ",
                "com.pelsavio.tmmssuite.GetProductInfoListRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetProductInfoList", jobID);
    }

    @Override
    protected String genRequestString() throws JSONException,
            ServiceErrorException {
        // Reads the auth key and PID directly from prefHelper, with no login-specific source. An
        // empty key throws error 1010 before the request map is built.
        String authKey = serviceDelegate.prefHelper.authKey();
        if (authKey.equals("")) {
            Logger.error(TAG, "No authKey to get product info list!");
            throw new ServiceErrorException(1010);
        }
        Map<String, Object> mItems = new HashMap<String, Object>();
        mItems.put("AuthKey", authKey);
        mItems.put("PID", serviceDelegate.prefHelper.pid());
        mItems.put("VID", ServiceConfig.getVID(serviceDelegate));
        mItems.put("Locale", serviceDelegate.prefHelper.locale());
        mItems.put("UniqueID", serviceDelegate.prefHelper.uid());
        mItems.put("Model", serviceDelegate.prefHelper.model());
        mItems.put("APPVER", AppVersion.getVersion());
        mItems.put("Store", serviceDelegate.getString(R.string.store_type));
        mItems.put("Merchant", "GlobalMerchant");
        // The raw device country is sent as is; the locale fallback is only used when filtering
        // the response.
        mItems.put("DeviceCountryIso", ActivityUtil.getDeviceCountryIso(serviceDelegate.getApplicationContext()));
        mItems.put("CID", "CLIENT");
        mItems.put("IAPAccount", getGoogleAccount());
        mItems.put("ProjectCode", getProjectCode());

        String jsonRequestString = ProtocolJsonParser.genRequest(this.getClass(), mItems);
        Logger.debug(TAG, "Get product info list request is send!");
        return jsonRequestString;
    }

    @Override
    protected String processResponseBody(String jsonResponseString)
            throws JSONException, ResponseDecodingException,
            ServiceErrorException, UnsupportedEncodingException, IOException {
        String responseCode;
        Logger.debug(TAG, "Get product info list response is "
                + jsonResponseString);
        ProtocolJsonParser.GetProductInfoListResponse response = ProtocolJsonParser
                .parseResponse(
                        ProtocolJsonParser.GetProductInfoListResponse.class,
                        jsonResponseString);
        responseCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        if (responseCode.equals("0")) {
            JobResult<ProductInfoItem[]> result = new JobResult<ProductInfoItem[]>();
            result.result = new ProductInfoItem[1];
            List<ProductInfoItem> items = new ArrayList<ProductInfoItem>();
            Context context = serviceDelegate.getApplicationContext();
            // Filtering uses the device ISO code, or the locale's country when the device code is
            // empty. The fallback is upper-cased with Locale.ENGLISH because the checks below
            // compare case-sensitively against "AU" and "NZ".
            String isoCountryCode = ActivityUtil.getDeviceCountryIso(context);
            if (TextUtils.isEmpty(isoCountryCode)) {
                isoCountryCode = ActivityUtil.getLocaleCountryIso(context).toUpperCase(Locale.ENGLISH);
            }
            List<String> auNzProducts = Arrays.asList(sAuNzItems);
            for (ProductInfoItem item : response.ProductInfoList) {
                // Outside AU and NZ the four AU/NZ IDs are skipped. For example, with "US"
                // ms_moan_1_year is dropped, while with "NZ" it is kept. The match is by
                // substring, so any code containing AU or NZ keeps them.
                if (!isoCountryCode.contains("AU") && !isoCountryCode.contains("NZ")) {
                    if (auNzProducts.contains(item.ProductID)) {
                        continue;
                    }
                }
                // Checked for each item. Trial users get only IDs containing "optouttrial"; all
                // other users get every remaining ID except those.
                if (AbTestConfig.isInFreeTrial(serviceDelegate.getApplicationContext())) {
                    if (item.ProductID.contains("optouttrial")) {
                        items.add(item);
                    }
                } else {
                    if (!item.ProductID.contains("optouttrial")) {
                        items.add(item);
                    }
                }
            }
            // If nothing passes the filters, the result is an empty array, and onSuccess is still
            // called.
            result.result = items.toArray(new ProductInfoItem[items.size()]);
            onSuccess(result);
            // The job is deleted only after the result has been delivered.
            serviceDelegate.jobStore.deleteJob(jobID);
            Logger.debug(TAG, "finished get product info list");
        } else {
            Logger.error(TAG, "Get product info list error! " + responseCode
                    + " " + response.responseError);
            // Code 95000507 is tolerated: nothing is thrown, onSuccess is not called, and the code
            // is returned. Any other code throws ServiceErrorException, and a non-numeric code
            // fails in parseInt.
            int errorCode = Integer.parseInt(responseCode);
            switch (errorCode) {
                case 95000507:
                    break;
                default:
                    throw new ServiceErrorException(errorCode);
            }
        }
        return responseCode;
    }

}
