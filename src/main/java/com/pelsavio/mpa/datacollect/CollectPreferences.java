/*
 * Wraps a private SharedPreferences file that holds the data collector's state: the started flag,
 * product details, time stamps of boot, plug, unplug and collection events, colon-joined history
 * strings, and the interval settings that pace collection. Each setter opens its own editor and
 * commits synchronously, so a run of setters is a series of separate writes rather than one atomic
 * update. Getters supply a default when a key is absent: -1 for time stamps, null for product and
 * network values, the empty string for history strings, and fixed millisecond durations for the
 * interval settings.
 */
package com.pelsavio.mpa.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

public class CollectPreferences {

    /**
     * Opened once in the constructor; every accessor reads or writes through it, and all instances
     * share the same named file.
     */
    SharedPreferences preferences;

    public CollectPreferences(Context content){
        // MODE_PRIVATE keeps the file to this app; any Context of the app opens the same file by
        // this name.
        preferences = content.getSharedPreferences("mpa_data_collect_preference", Context.MODE_PRIVATE);
    }


    public boolean isFirstTimeToCollect() {
        // Defaults to true, so a fresh or cleared store treats the next collection as the first
        // one.
        return preferences.getBoolean("first_time_to_collect_data", true);
    }

    public void setFirstTimeToCollect(boolean val) {
        // commit() writes to disk before returning; its boolean result is ignored here and in
        // every other setter.
        preferences.edit().putBoolean("first_time_to_collect_data", val).commit();
    }

    public long getFirstCollectDelayTime() {
        // Default is 1000 * 3600 * 24 = 86,400,000 ms, which is 24 hours.
        return preferences.getLong("first_collect_delay_time", 1000 * 3600 * 24);
    }


    public long getNextRunDelayTime() {
        // Falls back to the current max interval, so by default the next run is 6 hours away.
        return preferences.getLong("next_run_delay_time", getMaxInterval());
    }


    public long getNotDataCollectionLimitInterval() {
        // 2 * 24 * 3600 * 1000 = 172,800,000 ms (48 hours); this product still fits in an int, so
        // no long literal is needed.
        return preferences.getLong("not_data_collection_limit_interval", 2 * 24 * 3600 * 1000);
    }


    public void setDataCollectionInterval(long interval) {
        preferences.edit().putLong("data_collection_interval", interval).commit();
    }


    public long getDataCollectionInterval() {
        // Until setDataCollectionInterval stores a value, the interval equals the max interval, 6
        // hours by default.
        return preferences.getLong("data_collection_interval", getMaxInterval());
    }


    public long getMaxInterval() {
        // 1000 * 3600 * 6 = 21,600,000 ms, which is 6 hours.
        return preferences.getLong("data_collection_max_interval", 1000 * 3600 * 6);
    }


    public long getMinInterval() {
        // 1000 * 3600 * 2 = 7,200,000 ms, which is 2 hours.
        return preferences.getLong("data_collection_min_interval", 1000 * 3600 * 2);
    }


    public long getConstantCollectionInterval() {
        // The 1000L forces long arithmetic: 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE,
        // so an all-int product would overflow.
        return preferences.getLong("constant_data_collection_interval", 1000L * 3600 * 24 * 30);
    }

    public void setLatestPlugInterval(String val) {
        preferences.edit().putString("latest_plug_interval", val).commit();
    }


    public String getLatestPlugInterval() {
        // Colon-separated list of recent gap lengths in ms; empty when none has been recorded yet.
        return preferences.getString("latest_plug_interval", "");
    }


    public void setNotCollectPluggedCount(int count) {
        preferences.edit().putInt("not_collect_data_plugged_count", count).commit();
    }


    public int getNotCollectPluggedCount() {
        // Counts plug events that did not lead to a collection; 0 when the key is absent.
        return preferences.getInt("not_collect_data_plugged_count", 0);
    }


    public void setProductGuid(String productGuid) {
        preferences.edit().putString("product_guid", productGuid).commit();
    }


    public String getProductGuid() {

        // null means no product GUID has been stored by upload yet.
        return preferences.getString("product_guid", null);
    }


    public void setProductCode(String productCode) {
        preferences.edit().putString("product_code", productCode).commit();
    }


    public String getProductCode() {

        return preferences.getString("product_code", null);
    }


    public void setProductVersion(String productVersion) {
        preferences.edit().putString("product_version", productVersion).commit();
    }


    public void setProductStage(String productStage) {
        preferences.edit().putString("product_stage", productStage).commit();
    }


    public String getProductVersion() {
        return preferences.getString("product_version", null);
    }


    public long getLastWifiConnectTime() {
        return preferences.getLong("last_wifi_connect_time", 0);
    }


    public void setLastWifiConnectTime(long val) {
        preferences.edit().putLong("last_wifi_connect_time", val).commit();
    }


    public String getLastConnectedWifi() {
        return preferences.getString("last_connected_wifi", null);
    }

    public void setLastConnectedWifi(String val) {
        preferences.edit().putString("last_connected_wifi", val).commit();
    }


    public String getWifiMacCache() {
        return preferences.getString("wifi_mac_address_cache", null);
    }


    public void setWifiMacCache(String val) {
        preferences.edit().putString("wifi_mac_address_cache", val).commit();
    }

    public long getFirstStartTime() {
        // The key is spelled this way on disk, so renaming it would lose stored values; -1 means
        // no start time has been recorded.
        return preferences.getLong("fist_start_time_stamp", -1);
    }


    public void setFirstStartTime(long time) {
        preferences.edit().putLong("fist_start_time_stamp", time).commit();
    }


    public long getLastUnpluggedTime() {
        // -1 marks that no unplug was recorded; the collector tests for values at or below 0 to
        // detect this.
        return preferences.getLong("last_unplugged_time_stamp", -1);
    }


    public void setLastUnpluggedTime(long lastUnplugged) {
        preferences.edit().putLong("last_unplugged_time_stamp", lastUnplugged).commit();
    }


    public long getLastPluggedTime() {
        return preferences.getLong("last_plugged_time_stamp", -1);
    }

    public void setLastPluggedTime(long pluggedTime) {
        preferences.edit().putLong("last_plugged_time_stamp", pluggedTime).commit();
    }


    public long getLastBootCompleteTime() {
        return preferences.getLong("last_boot_complete_time", -1);
    }


    public void setLastBootCompleteTime(long time) {
        preferences.edit().putLong("last_boot_complete_time", time).commit();
    }


    public void setLastCollectDataRtcTime(long time) {
        preferences.edit().putLong("last_collect_data_rtc_time", time).commit();
    }

    public long getLastCollectDataRtcTime() {
        return preferences.getLong("last_collect_data_rtc_time", -1);
    }


    public void setLastCollectMetaDataTime(long time) {
        preferences.edit().putLong("last_collect_meta_data_time", time).commit();
    }


    public void setSystemBootTimestamps(String timestamps) {
        preferences.edit().putString("system_boot_timestamps", timestamps).commit();
    }


    public String getSystemBootTimestamps() {
        // Colon-separated boot timestamps, capped by DataCollectorImpl at about 1000 characters.
        return preferences.getString("system_boot_timestamps", "");
    }


    public void setUsbPlugStatus(String status) {
        preferences.edit().putString("usb_plug_status", status).commit();
    }


    public String getUsbPlugStatus() {
        // Colon-joined entries, each a P or U prefix followed by a ms time stamp; empty when
        // nothing is recorded.
        return preferences.getString("usb_plug_status", "");
    }


    public void setLocalMacOui(String macAddress) {
        preferences.edit().putString("local_mac_oui", macAddress).commit();
    }


    public void setLocalMacAddress(String localMac) {
        preferences.edit().putString("local_mac_address", localMac).commit();
    }


    public String getLocalMacOui() {
        return preferences.getString("local_mac_oui", null);
    }


    public String getLocalMacAddress() {
        return preferences.getString("local_mac_address", null);
    }

    public long getLastCollectMetaDataTime() {
        return preferences.getLong("last_collect_meta_data_time", -1);
    }


    public void setStarted(boolean started) {
        preferences.edit().putBoolean("is_started", started).commit();
    }


    public boolean isStarted() {
        // False by default, so a new or cleared store reports the collector as stopped.
        return preferences.getBoolean("is_started", false);
    }


    public void clearAll() {
        // Removes every key, so all getters fall back to their defaults, including isStarted and
        // isFirstTimeToCollect.
        preferences.edit().clear().commit();
    }

}
