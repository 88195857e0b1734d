/*
 * Stores feedback scheduling, product and proxy settings in the app-private SharedPreferences file
 * "feedback.prefs" (mode 0). Each setter writes one key with commit(), and each getter returns a
 * fixed default when its key is absent, so after clear() every getter falls back to its default.
 * getProxyConfig rebuilds a proxy configuration from several keys at once.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.content.SharedPreferences;

class FeedbackPreferences {
  SharedPreferences prefs;

  FeedbackPreferences(Context context) {

    prefs = context.getSharedPreferences("feedback.prefs", 0);
  }

  public static final String STATE = "state";

  public static final String SEND_TIMES_FOR_SYNC = "send_times_for_sync";

  public static final String FEEDBACK_INTERVAL = "feedback_interval";

  /**
   * Stored under "last_alarm_time"; the alarm-time getter and setter both go through this key, so
   * changing the string would orphan values written earlier.
   */
  public static final String LAST_FEEDBACK_TIME = "last_alarm_time";

  public static final String PRODUCT_ID = "product_id";

  public static final String PRODUCT_VERSION = "product_version";

  public static final String PRODUCT_GUID = "product_guid";

  public static final String PRODUCT_STAGE = "product_stage";

  public static final String WIFI_ONLY = "wifi_only";

  public static final String SPN_GUID = "spn_guid";

  public static final String SPN_CERT_FILE_PATH = "spn_cert_file_path";

  public static final String PROXY_TYPE = "proxy_type";

  public static final String PROXY_ADDRESS = "proxy_address";

  public static final String PROXY_PORT = "proxy_port";

  public static final String PROXY_USERNAME = "proxy_username";

  public static final String PROXY_PASSWORD = "proxy_password";

  public static final String DEFAULT_URL = "default_url";

  public static final String SPN_URL_MAPPING = "spn_url_map";

  public static final String MPA_VERSION = "mpa_version";

  public static final String DEVICE_GUID = "device_guid";

  public long getLastAlarmTime() {
    return prefs.getLong(LAST_FEEDBACK_TIME, 0);
  }

  public void setState(int state) {
    // commit() writes synchronously on the calling thread and returns a success flag that these
    // setters discard.
    prefs.edit().putInt(STATE, state).commit();
  }

  public void setLastAlarmTime(long lastAlarmTime) {
    prefs.edit().putLong(LAST_FEEDBACK_TIME, lastAlarmTime).commit();
  }

  public void setSpnGuid(String spnGuid) {
    prefs.edit().putString(SPN_GUID, spnGuid).commit();
  }

  public int getState() {
    return prefs.getInt(STATE, 0);
  }

  public void setSendTimesForSync(int sendTimesForSync) {
    prefs.edit().putInt(SEND_TIMES_FOR_SYNC, sendTimesForSync).commit();
  }

  public void setFeedbackInterval(long feedbackInterval) {
    prefs.edit().putLong(FEEDBACK_INTERVAL, feedbackInterval).commit();
  }

  public void setProductGuid(String productGuid) {
    prefs.edit().putString(PRODUCT_GUID, productGuid).commit();
  }

  public void setMpaVersion(int mpaVersion) {
    prefs.edit().putInt(MPA_VERSION, mpaVersion).commit();
  }

  public void setProductId(String productId) {
    prefs.edit().putString(PRODUCT_ID, productId).commit();
  }

  public boolean isWifiOnly() {
    return prefs.getBoolean(WIFI_ONLY, false);
  }

  public String getSpnGuid() {
    // This and the other string getters return an empty string, not null, when the key is absent.
    return prefs.getString(SPN_GUID, "");
  }

  public void setProductVersion(String productVersion) {
    prefs.edit().putString(PRODUCT_VERSION, productVersion).commit();
  }

  public int getSendTimesForSync() {
    return prefs.getInt(SEND_TIMES_FOR_SYNC, 0);
  }

  public void setProductStage(String productStage) {
    prefs.edit().putString(PRODUCT_STAGE, productStage).commit();
  }

  public long getFeedbackInterval() {
    // one day in milliseconds
    return prefs.getLong(FEEDBACK_INTERVAL, 86400000L);
  }

  public void setSpnCertFilePath(String certFilePath) {
    prefs.edit().putString(SPN_CERT_FILE_PATH, certFilePath).commit();
  }

  /**
   * Returns null unless a type ordinal from 0 up to Socks5's ordinal has been stored; the default
   * of -1 means no proxy. Within that range Socks4 and Socks5 map to themselves and every other
   * value becomes Http, so the stored type is decoded by enum position and reordering
   * FeedbackApi.ProxyType would change its meaning. A missing host or credential reads as an empty
   * string and a missing port as 8080.
   */
  public FeedbackApi.ProxyConfig getProxyConfig() {
    FeedbackApi.ProxyConfig pc = null;
    int type = prefs.getInt(FeedbackPreferences.PROXY_TYPE, -1);
    if (type >= 0 && type <= FeedbackApi.ProxyType.Socks5.ordinal()) {
      pc = new FeedbackApi.ProxyConfig();
      if (type == FeedbackApi.ProxyType.Socks4.ordinal()) {
        pc.proxyType = FeedbackApi.ProxyType.Socks4;
      } else if (type == FeedbackApi.ProxyType.Socks5.ordinal()) {
        pc.proxyType = FeedbackApi.ProxyType.Socks5;
      } else {
        pc.proxyType = FeedbackApi.ProxyType.Http;
      }
      pc.host = prefs.getString(FeedbackPreferences.PROXY_ADDRESS, "");
      pc.port = prefs.getInt(FeedbackPreferences.PROXY_PORT, 8080);
      pc.username = prefs.getString(FeedbackPreferences.PROXY_USERNAME, "");
      pc.password = prefs.getString(FeedbackPreferences.PROXY_PASSWORD, "");
    }
    return pc;
  }

  public void setDefaultUrl(String defaultUrl) {
    prefs.edit().putString(DEFAULT_URL, defaultUrl).commit();
  }

  public String getProductGuid() {
    return prefs.getString(PRODUCT_GUID, "");
  }

  public void setSpnUrlMap(String spnUrlMap) {
    prefs.edit().putString(SPN_URL_MAPPING, spnUrlMap).commit();
  }

  public String getProductId() {
    return prefs.getString(PRODUCT_ID, "");
  }

  public String getProductVersion() {
    return prefs.getString(PRODUCT_VERSION, "");
  }

  public String getProductStage() {
    // Unlike the other string getters, an unset stage reads as "PROD".
    return prefs.getString(PRODUCT_STAGE, "PROD");
  }

  public String getSpnCertFilePath() {
    return prefs.getString(SPN_CERT_FILE_PATH, "");
  }

  public String getDefaultUrl() {
    return prefs.getString(DEFAULT_URL, "");
  }

  public String getSpnUrlMap() {
    return prefs.getString(SPN_URL_MAPPING, "");
  }

  /**
   * Removes every key in this file, including product identity, proxy settings and the device
   * GUID, not just feedback state.
   */
  public void clear() {
    prefs.edit().clear().commit();
  }

  public int getMpaVersion() {
    // An unset version reads as 1, not 0 as for state and send count.
    return prefs.getInt(MPA_VERSION, 1);
  }

  public String getDeviceGuid() {
    return prefs.getString(DEVICE_GUID, "");
  }

  public void setDeviceGuid(String deviceGuid) {
    prefs.edit().putString(DEVICE_GUID, deviceGuid).commit();
  }
}
