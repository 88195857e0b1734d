/*
 * Static wrapper over one private SharedPreferences file named share_preference, accessed through
 * a PreferencesWrapper. init must run before any other method, because every accessor dereferences
 * store. A later init call replaces appContext but keeps the first preferences and store. Each
 * setter writes one key and calls commit, and each getter supplies its own default when the key is
 * absent.
 */
package com.pelsavio.optimizer.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper;

public class Settings2 {
    private static PreferencesWrapper store = null;
    private static SharedPreferences preferences = null;
    private static Context appContext;

    /**
     * Only the first call opens the preferences, while appContext is overwritten on every call.
     */
    public static void init(Context context) {
        appContext = context;
        if (preferences == null) {
            preferences = appContext.getSharedPreferences("share_preference", Context.MODE_PRIVATE);
            store = new PreferencesWrapper("share_preference", preferences);
        }

    }

    /**
     * Returns the result of commit; the typed setters below discard it.
     */
    public static boolean putInt(String key, int value) {
        PreferencesWrapper.Editor edit = store.edit();
        return edit.putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    /**
     * Generic boolean write; getBoolean reads it back with a caller-chosen default.
     */
    public static boolean putBoolean(String key, boolean value) {
        PreferencesWrapper.Editor edit = store.edit();
        return edit.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    /**
     * Writes the flag that isLowMemoryAlertEnable reads.
     */
    public static void setLowMemoryAlertEnable(boolean flag){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("low_memory_alert_enable", flag);
        edit.commit();
    }

    public static boolean isLowMemoryAlertEnable() {
        // Defaults to true, so the low-memory alert is on until it is turned off.
        // LowResourceNotifier checks this before posting.
        return store.getBoolean("low_memory_alert_enable", true);
    }

    public static void setBatteryDurationImproved(long duration) {
        PreferencesWrapper.Editor edit = store.edit();
        edit.putLong("battery_duration_improved", duration);
        edit.commit();
    }

    public static void setIncharging(boolean isIncharging) {
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("key_is_incharging", isIncharging);
        edit.commit();
    }

    public static void setAcChargingRemainingTime(long time) {
        PreferencesWrapper.Editor edit = store.edit();
        edit.putLong("ac_charging_remaining_time", time);
        edit.commit();
    }

    public static void setUsbChargingRemainingTime(long time) {
        PreferencesWrapper.Editor edit = store.edit();
        edit.putLong("usb_charging_remaining_time", time);
        edit.commit();
    }

    public static void setNotifyPurchaseEnable(boolean enable){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("notify_purchase_enable", enable);
        edit.commit();
    }

    public static void setLowBatteryAlertEnable(boolean enable){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("low_battery_alert_enable", enable);
        edit.commit();
    }

    public static void setNotifySurveyEnable(boolean enable){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("notify_survey_enable", enable);
        edit.commit();
    }

    public static void setOptimizerGainedMemory(String sOptimizedMemory){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putString("optimizer_gained_memory", sOptimizedMemory);
        edit.commit();
    }

    public static void setDevMode(boolean isDevMode){
        PreferencesWrapper.Editor edit = store.edit();
        edit.putBoolean("dev_mode", isDevMode);
        edit.commit();
    }



    /**
     * The double is narrowed to float for storage, so precision beyond float is lost. The key
     * spelling beta0_druation must match the one in getBeta0Duration.
     */
    public static void setBeta0Duration(double beta0_druation){
        store.edit().putFloat("beta0_druation", (float)beta0_druation).commit();
    }

    public static void setBeta1Slope(double beta1_slope){
        store.edit().putFloat("beta1_slope", (float)beta1_slope).commit();
    }

    public static void setShowTurnOnJafAlert(boolean show){
        store.edit().putBoolean("if_show_turn_on_jaf_alert", show).commit();
    }

    public static void setLowBatteryAlertThreshold(int value) {
        PreferencesWrapper.Editor edit = store.edit();
        edit.putInt("low_battery_alert_threshold", value);
        edit.commit();
    }



    public static void setFirstInMainuiTime(long time){
        store.edit().putLong("key_first_in_mainui_time", time).commit();
    }

    /**
     * Read back by getCurrentBatteryVolume, which returns 50 when nothing is stored.
     */
    public static void setCurrentBatteryVolume(int volume){
        store.edit().putInt("key_current_battery_volume", volume).commit();
    }

    public static void setFeedbackInit(boolean init){
        store.edit().putBoolean("feedback_init", init).commit();
    }


    public static boolean isFeedbackInit(){
        return store.getBoolean("feedback_init", false);
    }


    public static String getOptimizerGainedMemory(){
        return store.getString("optimizer_gained_memory", "");
    }

    public static int getStandbyTimeSum(){
        // Returns 129600 when unset, and getStandbyValueSum returns 50. This class has no setter
        // for either sum key.
        return store.getInt("standby_time_sum", 129600);
    }

    public static int getStandbyValueSum(){
        return store.getInt("standby_value_sum", 50);
    }

    public static int getCurrentBatteryVolume(){
        return store.getInt("key_current_battery_volume", 50);
    }

    public static boolean isDevMode(){
        return store.getBoolean("dev_mode", false);
    }


    public static double getBeta0Duration(){
        // Stored as float and widened to double on read. Defaults to 154405 when unset, paired
        // with a default slope of -1567 from getBeta1Slope.
        return  store.getFloat("beta0_druation", 154405);
    }

    public static double getBeta1Slope(){
        return  store.getFloat("beta1_slope", -1567);
    }

    public static int getLowBatteryAlertThreshold() {
        // Returns 24 when no threshold has been stored.
        return store.getInt("low_battery_alert_threshold", 24);
    }

    public static long getAcChargingRemainingTime() {
        // The contains check returns 0 for a missing key, the same value getLong's default would
        // give.
        if(store.contains("ac_charging_remaining_time"))
            return store.getLong("ac_charging_remaining_time", 0);
        else
            return 0;
    }

    /**
     * Defaults to true until setShowTurnOnJafAlert(false) is stored.
     */
    public static boolean isShowTurnOnJafAlert(){
        return store.getBoolean("if_show_turn_on_jaf_alert", true);
    }

    public static long getBatteryDurationImproved() {
        return store.getLong("battery_duration_improved", 0);
    }

    /**
     * The survey, purchase and low-battery alert flags all default to true when unset.
     */
    public static boolean isNotifySurveyEnable() {
        return store.getBoolean("notify_survey_enable", true);
    }

    public static long getUsbChargingRemainingTime() {
        if(store.contains("usb_charging_remaining_time"))
            return store.getLong("usb_charging_remaining_time", 0);
        else
            return 0;
    }

    public static boolean isNotifyPurchaseEnable() {
        return store.getBoolean("notify_purchase_enable", true);
    }

    public static boolean isLowBatteryAlertEnable() {
        return store.getBoolean("low_battery_alert_enable", true);
    }

    public static boolean isIncharging() {
        // Defaults to true, so charging is reported until setIncharging stores a value.
        return store.getBoolean("key_is_incharging", true);
    }

    public static long getFirstInMainuiTime(){
        return store.getLong("key_first_in_mainui_time", 0);
    }


    public static void setUpdateInterval(int hours) {
        // Stores the interval in hours; this class has no matching getter.
        store.edit().putInt("update_interval", hours).commit();
    }

    public static boolean isAlwaysEstimate() {
        // This class has no setter for always_estimate, and an absent key reads false.
        return store.getBoolean("always_estimate", false);
    }

    /**
     * Used only by isEasyDrainAlertEnabled, which returns false when the key is absent.
     */
    private static final String KEY_EASY_DRAIN_ALERT_ENABLED = "easy_drain_alert_enabled";

    public static boolean isEasyDrainAlertEnabled() {
        return store.getBoolean(KEY_EASY_DRAIN_ALERT_ENABLED, false);
    }
}
