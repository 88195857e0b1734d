/*
 * Builds and posts a device recognition report. genRequestString gathers identifiers from the job
 * manager, the preferences and the platform Build fields into two maps. It encrypts the inner
 * report map into the payload field of the outer map and signs the combined device id with the key
 * given to the constructor. processResponseBody then removes the job from the job store, saves the
 * returned expiration through DrsReportHelper and signals success. The access token and signing
 * key are stored once at construction and read only when the body is generated.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.drs.DrsReportHelper;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DRSReportRequest extends HTTPPostJob {
    /**
     * Access token, sent unchanged as access_token in the outer request map.
     */
    private String token_access;
    /**
     * Key for the HMAC-SHA256 of recognition_device_id, set once in the constructor.
     */
    private String secret_key;

    public DRSReportRequest(Boolean loginRequired, String accessToken, String signKey, String requestID) {
        super(loginRequired, !loginRequired, true, "com.pelsavio.tmmssuite.start.DRSReportRequest",
                "com.pelsavio.tmmssuite.DRSReportRequest.succ", "com.pelsavio.tmmssuite.DRSReportRequest.erro",
                ServiceConfig.HTTPS_DRS_REPORT_URL, requestID);
        setSecret_key(signKey);
        setToken_access(accessToken);
    }

    private void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    private void setToken_access(String token_access) {
        this.token_access = token_access;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        Context mContext = ActionRunner.getValue(AppKeys.appContextKey);
        NetworkJobManager mgr = NetworkJobManager.getInstance(mContext);
        PreferenceHelper pref = serviceDelegate.prefHelper;

        // Whole seconds since the epoch. The same value feeds the device id and both timestamp
        // fields, so all of them agree.
        long now_time = System.currentTimeMillis() / 1000;

        Map<String, String> requestMap = new HashMap<String, String>();
        Map<String, Object> report = new HashMap<String, Object>();

        String pid = mgr.pid();
        String vid = ServiceConfig.getVID(mContext);
        String caid = pref.consumerAccountId();
        String sn = mgr.getLatestAK();
        String spn_guid = pref.uid();
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Stays empty when no serial is available, so hashed_sn is then sent as an empty string
        // instead of a hash.
        String hashId = "";
        if (!TextUtils.isEmpty(sn)) {
            hashId = HashUtil.hash(sn, "SHA-1");
        }

        String guid = pref.uid();
        // Joins caid, hashed serial, uid and timestamp with '&' and turns nulls into empty parts.
        // For example, caid "c1", no serial, uid "u1" and time 1000 give "c1&&u1&1000".
        String recognition_device_id = (caid != null ? caid : "") + "&"
                + (hashId != null ? hashId : "") + "&" + (guid != null ? guid : "") + "&"
                + now_time + "";

        Logger.debug("DRSReportRequest", "android_id: " + android_id);
        Logger.debug("DRSReportRequest", "caid: " + caid);
        Logger.debug("DRSReportRequest", "guid: " + guid);
        Logger.debug("DRSReportRequest", "recognition_device_id: " + recognition_device_id);
        Logger.debug("DRSReportRequest", "pid: " + pid);
        Logger.debug("DRSReportRequest", "vid: " + vid);

        // The outer map holds the plain fields the server reads directly, plus the signed device
        // id and the encrypted report.
        requestMap.put("version", "1.1");
        requestMap.put("hashed_caid", caid == null ? "" : caid);
        requestMap.put("hashed_sn", hashId == null ? "" : hashId);
        requestMap.put("guid", guid == null ? "" : guid);
        requestMap.put("timestamp", "" + now_time);
        requestMap.put("product_version", AppVersion.getVersion());
        requestMap.put("product_id", pid == null ? "" : pid);
        requestMap.put("vendor_id", vid == null ? "" : vid);
        requestMap.put("access_token", token_access);
        // The signature covers the exact recognition_device_id string that is also placed inside
        // the report, keyed by secret_key.
        requestMap.put("hashed_recognition_device_id",
                DrsReportHelper.hmacSha256(secret_key, recognition_device_id));

        // The inner report holds device, license and build details; it is serialized to JSON and
        // encrypted into payload below.
        report.put("recognition_device_id", recognition_device_id);
        report.put("timestamp", "" + now_time);
        report.put("product", "TMMS");
        report.put("product_version", AppVersion.getVersion());
        report.put("product_id", pid == null ? "" : pid);
        report.put("vendor_id", vid == null ? "" : vid);
        report.put("hashed_caid", caid == null ? "" : caid);
        report.put("sn", sn);
        report.put("hashed_sn", hashId == null ? "" : hashId);
        // license_guid carries the same preference uid as guid, while spn_guid is always sent
        // empty.
        report.put("license_guid", spn_guid == null ? "" : spn_guid);
        report.put("spn_guid", "");
        // License type and status are read when the body is built, so each report reflects the
        // license state at the time the job runs.
        report.put("license_type", NetworkJobManager.getInstance(mContext).isTrial() ? "trial" : "full");
        report.put("license_status", LicenseManager.isExpired(mContext) ? "expired" : "valid");
        report.put("protected", "true");
        report.put("brand", Build.BRAND);
        report.put("model", Build.MODEL);
        report.put("hostname", Build.HOST);
        report.put("os", "Android " + Build.VERSION.RELEASE);
        report.put("firmware", ActivityUtil.getFirmwareVersion());
        report.put("android_id", HashUtil.hash(android_id, "SHA-1"));
        List<Map<String, String>> adapters = DrsReportHelper.buildReportRequest(mContext);
        report.put("adapter", adapters.toArray(new HashMap[adapters.size()]));
        // The Bluetooth entry is always sent with empty name, addr and oui.
        Map<String, String> bluetooth = new HashMap<String, String>();
        bluetooth.put("name", "");
        bluetooth.put("addr", "");
        bluetooth.put("oui", "");
        report.put("bluetooth", bluetooth);

        // A failure in serialization or encryption does not stop the request. The payload becomes
        // an empty string, the error is logged, and the outer fields are still sent.
        try {
            requestMap.put("payload", DrsReportHelper.encrypt(DrsReportHelper.toJsonString(report)));
        } catch (Exception e) {
            requestMap.put("payload", "");
            Logger.error("DRSReportRequest", "payload encrypt error!", e);
        }

        // The headers are set on the inherited request before the body string is returned.
        request.setHeader("Content-Type", "application/json");
        request.setHeader("X-DRS-Product", "TMMS");

        String jsonString = DrsReportHelper.toJsonString(requestMap);
        return jsonString;
    }

    @Override
    protected String processResponseBody(String responseBody) throws JSONException,
            ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException,
            IOException {
        // The job is removed before parsing, so a body that is not valid JSON throws after the job
        // has already left the store.
        serviceDelegate.jobStore.deleteJob(jobID);
        JSONObject json_report_response = new JSONObject(responseBody);
        // A missing expiration defaults to 1. Negative values are not saved, while zero and
        // positive values go to saveReportState.
        int expiration = json_report_response.optInt("expiration", 1);
        if (expiration >= 0) {
            DrsReportHelper.saveReportState(expiration);
        }
        onSuccess(null);
        return null;
    }

}
