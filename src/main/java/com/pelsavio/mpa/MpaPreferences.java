/*
 * Wraps the private mpa_preference SharedPreferences file, which holds MPA's started flag, log
 * choice, product and client details, schema IDs and device GUID. Each setter writes one key with
 * commit, which blocks until the value is on disk. Each getter reads the same key with a fixed
 * default: null for most strings, false for the started and log flags. Instances keep no state
 * besides the preferences handle, so the separate instances created by the receiver and the
 * controller see the same values.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.mpa.feedback.FeedbackApi;

public class MpaPreferences {
    SharedPreferences prefs;

    public MpaPreferences(Context context) {
        prefs = context.getSharedPreferences("mpa_preference", Context.MODE_PRIVATE);
    }

    public String getSchemaIdPlatinumMobile() {
        // Defaults to platinum_004 when unset; the getter and setter share this key string, so
        // both must change together.
        return prefs.getString("schema_id_paltinum_mobile", "platinum_004");
    }

    public void setProductStage(FeedbackApi.AppConfig.Environment2 stage) {
        String productString;
        // The enum is stored as a short string: INTEGRATION as INT, BETA as BETA, and PRODUCTION
        // or any other value as PROD.
        switch (stage) {
            case INTEGRATION:
                productString = "INT";
                break;
            case BETA:
                productString = "BETA";
                break;
            case PRODUCTION:
            default:
                productString = "PROD";
                break;

        }
        prefs.edit().putString("product_stage", productString).commit();
    }

    public void setSchemaIdPlatinumMobile(String schemaIdPlatinumMobile) {
        prefs.edit().putString("schema_id_paltinum_mobile", schemaIdPlatinumMobile).commit();
    }

    public void setStarted(boolean isStarted) {
        // The receiver and the controller both read this flag to decide whether anything runs.
        prefs.edit().putBoolean("is_started", isStarted).commit();
    }

    public String getSchemaIdProduct() {
        // Defaults to platinum_003 when unset.
        return prefs.getString("schema_id_product", "platinum_003");
    }

    public void setSchemaIdProduct(String schemaIdProduct) {
        prefs.edit().putString("schema_id_product", schemaIdProduct).commit();
    }

    public void setLogEnabled(boolean logEnabled) {
        prefs.edit().putBoolean("log_enabled", logEnabled).commit();
    }

    public void setProductCode(String code) {
        prefs.edit().putString("product_code", code).commit();
    }

    public boolean isStarted() {
        return prefs.getBoolean("is_started", false);
    }

    public void setProductVersion(String version) {
        prefs.edit().putString("product_version", version).commit();
    }

    public boolean isDataCollectEnabled() {
        // Defaults to true, so collection counts as enabled unless the key has been stored as
        // false.
        return prefs.getBoolean("is_data_collect_enabled", true);
    }

    public String getProductCode() {
        return prefs.getString("product_code", null);
    }

    public void setProductGuid(String productGuid) {
        prefs.edit().putString("product_guid", productGuid).commit();
    }

    public String getProductVersion() {
        return prefs.getString("product_version", null);
    }

    public void setPid(String pid) {
        prefs.edit().putString("pid", pid).commit();
    }

    public String getProductGuid() {
        return prefs.getString("product_guid", null);
    }

    public void setLicensePid(String lPid) {
        prefs.edit().putString("license_pid", lPid).commit();
    }

    public FeedbackApi.AppConfig.Environment2 getProductStage() {
        // A missing key reads as PROD. Any string other than INT or BETA maps to PRODUCTION, so a
        // stored PROD and an unexpected value both give PRODUCTION.
        String productString = prefs.getString("product_stage", "PROD");
        if(productString.equals("INT")) {
            return FeedbackApi.AppConfig.Environment2.INTEGRATION;
        }

        if(productString.equals("BETA")) {
            return FeedbackApi.AppConfig.Environment2.BETA;
        }
        return FeedbackApi.AppConfig.Environment2.PRODUCTION;
    }

    public void setVid(String vid) {
        prefs.edit().putString("vid", vid).commit();
    }

    public String getPid() {
        return prefs.getString("pid", null);
    }

    public void setHashedSn(String hashedSn) {
        prefs.edit().putString("hashed_sn", hashedSn).commit();
    }

    public String getLicensePid() {
        return prefs.getString("license_pid", null);
    }

    public void setHashedPk(String hashedPk) {
        prefs.edit().putString("hashed_pk", hashedPk).commit();
    }

    public String getVid() {
        return prefs.getString("vid", null);
    }

    public void setHashedAccountId(String hashedAccountId) {
        prefs.edit().putString("hashed_account_id", hashedAccountId).commit();
    }

    public String getHashedSn() {
        return prefs.getString("hashed_sn", null);
    }

    public String getHashedPk() {
        return prefs.getString("hashed_pk", null);
    }

    public String getHashedAccountId() {
        return prefs.getString("hashed_account_id", null);
    }

    public boolean isLogEnabled() {
        return prefs.getBoolean("log_enabled", false);
    }

    public void clear() {
        // Removes every key in this file, including the started flag and the device GUID.
        prefs.edit().clear().commit();
    }

    /**
     * A random GUID made on first use and kept, so the device stays one sender across uploads.
     */
    public String getDeviceGuid() {
        String guid = prefs.getString("device_guid", null);
        // The GUID is generated and committed once; later calls read it back until clear removes
        // it, after which a new one is made.
        if (guid == null) {
            guid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("device_guid", guid).commit();
        }
        return guid;
    }
}
