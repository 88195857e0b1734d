/*
 * Shows a reminder pop-up in a transparent window with no title, taking its title and message from
 * PhoneOnlyStrings. The yes button turns the reminder off in WifiSettings. The cancel button sets
 * the closer minutes to 6, runs a WifiFeature and sets WifiSettings.enabled back to true. The
 * state field records whether a choice has been handled. onResume resets it to 0 and sets
 * WifiSettings.enabled to false. Leaving by BACK or through onStop while state is still 0 counts
 * as dismissal, which also turns the reminder off.
 */
package com.pelsavio.optimizer.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.feature.WifiFeature;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.utils.PhoneOnlyStrings;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class JAFScheduleWifiReminderActivity extends BaseActivity {

    private Button yesButton, cancelButton;
    /**
     * 0 until a button, BACK or onStop has handled the pop-up, then 1. The onKeyDown and onStop
     * checks use it so an already handled pop-up is not processed again.
     */
    private int state;

    /**
     * Init views.
     */
    private void initViews() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bg_body_popup);
        ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_body));

        yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableReminder();
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postponeReminder();
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.reminder_title);
        // Both text resource ids are chosen by PhoneOnlyStrings, not fixed in the layout.
        title.setText(PhoneOnlyStrings.getInstance(getApplicationContext()).getPhoneOnlyModeResId());

        TextView body = (TextView) findViewById(R.id.tv_jaf_schedule_wifi_reminder_msg);
        body.setText(PhoneOnlyStrings.getInstance(getApplicationContext()).getJafScheduleWifiReminderResId());
    }

    /**
     * An implicit dismissal through BACK or onStop is handled the same way as pressing yes.
     */
    private void onDismiss() {

        disableReminder();
    }

    private void disableReminder() {

        WifiSettings.getInstance().setReminderEnabled(false);

        state = 1; // dismiss
    }

    private void postponeReminder() {

        // Updates the closer minutes before running WifiFeature. enabled is then set to true
        // again, which undoes the false set in onResume.
        WifiSettings.getInstance().setCloserMinutes(6);
        new WifiFeature(getApplicationContext()).run();
        WifiSettings.enabled = true;

        state = 1; // postpone
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity");
        // Called before super.onCreate and setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.optimizer_jaf_wifi_reminder_dialog);

        // set the background to be transparent
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        initViews();
        state = 0; // not dismiss
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // assume that pop-up dialog was dismissed if you click 'BACK' key.
        if (keyCode == KeyEvent.KEYCODE_BACK && state == 0) {
            onDismiss();
        }
        // Still returns the default handling, so BACK also finishes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity");
        // enabled is held false while the pop-up is visible. postponeReminder sets it back to
        // true.
        WifiSettings.enabled = false;
        state = 0; // not dismiss
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving without a button, for example by pressing home, counts as dismissal. After a
        // button press, finish() runs with state already 1, so this check is skipped.
        if (state == 0) {
            onDismiss();
        }
    }
}
