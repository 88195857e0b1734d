/*
 * Picks string resource IDs that depend on whether the device has telephony, checking the feature
 * once when the shared instance is built and reusing that flag for every getter. Each getter
 * returns the phone variant when telephony is present and the no_phone variant otherwise. A static
 * helper also toggles two views by screen orientation.
 */
package com.pelsavio.optimizer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

public class PhoneOnlyStrings {
    private static PhoneOnlyStrings instance;
    private Context context;
    private boolean hasTelephony = false;

    private PhoneOnlyStrings(Context context) {
        this.context = context;
        // The feature flag is fixed for the life of the instance.
        this.hasTelephony = this.context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Creation is synchronized so concurrent first calls build one instance; the application
     * context is kept, so the singleton does not hold the caller's activity, and context arguments
     * on later calls are ignored.
     */
    public static PhoneOnlyStrings getInstance(Context context) {
        PhoneOnlyStrings phoneOnlyStrings;
        synchronized (PhoneOnlyStrings.class) {
            if (instance == null) {
                instance = new PhoneOnlyStrings(context.getApplicationContext());
            }
            phoneOnlyStrings = instance;
        }
        return phoneOnlyStrings;
    }

    public static void applyOrientationVisibility(Configuration configuration, View view, View view2) {
        // In Configuration, orientation 2 is landscape and 1 is portrait; landscape shows both
        // views, portrait hides the second, and any other value leaves both unchanged.
        if (configuration.orientation == 2) {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
        } else if (configuration.orientation == 1) {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
        }
    }

    public int getStartDialogResId() {
        return this.hasTelephony ? R.string.start_phone_only_dialog : R.string.start_phone_only_dialog_no_phone;
    }

    public int getStopDialogResId() {
        return this.hasTelephony ? R.string.stop_phone_only_dialog : R.string.stop_phone_only_dialog_no_phone;
    }

    public int getAutoJafResId() {
        return this.hasTelephony ? R.string.str_auto_jaf : R.string.str_auto_jaf_no_phone;
    }

    public int getJafOptionsResId() {
        return this.hasTelephony ? R.string.str_jaf_options : R.string.str_jaf_options_no_phone;
    }

    public int getPhoneOnlyModeResId() {
        return this.hasTelephony ? R.string.phone_only_mode : R.string.phone_only_mode_no_phone;
    }

    public int getOptimizeHistoryTypeResId() {
        return this.hasTelephony ? R.string.optimize_history_type_phone_only : R.string.optimize_history_type_no_phone;
    }

    public int getJafAlertTitleResId() {
        return this.hasTelephony ? R.string.turn_on_jaf_alert_title : R.string.turn_on_jaf_alert_title_no_phone;
    }

    public int getJafAlertMessageResId() {
        return this.hasTelephony ? R.string.turn_on_jaf_alert_message : R.string.turn_on_jaf_alert_message_no_phone;
    }

    public int getJafScheduleWifiReminderResId() {
        return this.hasTelephony ? R.string.dialog_jaf_schedule_wifi_reminder_description : R.string.dialog_jaf_schedule_wifi_reminder_description_no_phone;
    }

    public int getJafNoSetTipResId() {
        return this.hasTelephony ? R.string.jaf_no_set_tip : R.string.jaf_no_set_tip_no_phone;
    }
}
