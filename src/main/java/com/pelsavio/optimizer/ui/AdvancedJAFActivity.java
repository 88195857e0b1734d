/*
 * Shows and edits the auto-activation settings held in the battery monitor's ProfileSettings.
 * There are two triggers, a daily schedule and a threshold, and four actions: mobile data, Wi-Fi,
 * Bluetooth and stopping apps. onCreate binds the views and listeners once. Each onResume reloads
 * the config into the activity's fields, pushes those fields into the widgets and clears the
 * changed flag. Checkbox, row and dialog clicks edit only the fields and mark the screen as
 * changed. Nothing reaches the settings until Save, which writes back any values that differ and
 * passes the config to the battery monitor's updateConfig.
 */
package com.pelsavio.optimizer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.policy.core.ProfileSettings;
import com.pelsavio.optimizer.policy.core.TimeOfDay;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.utils.PhoneOnlyStrings;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.uicomponent.AlertDialog2;

public class AdvancedJAFActivity extends TrackedActivity {

    /**
     * These fields are working copies of the trigger settings. The listeners and dialogs edit
     * them, and only saveSettings writes them back to the settings.
     */
    protected boolean scheduleEnabled;
    protected boolean thresholdEnabled;
    protected int threshold;
    /**
     * The 6:00 start and the 18:00 end below are used only while no schedule objects are loaded.
     * Once they are loaded, scheduleText overwrites all four hour and minute fields from them.
     */
    protected Integer startHour = 6;
    protected Integer startMinute = 0;

    private boolean stopAppsEnabled;
    private boolean is3gEnabled;
    private boolean bluetoothOff;
    private boolean wifiOff;

    private Button saveButton;
    private Button cancelButton;

    /**
     * Set by any checkbox toggle and by merely opening a detail dialog, then cleared at the end of
     * onResume. Save writes nothing while it is false.
     */
    private boolean changed;

    private Context context;

    private CheckBox scheduleCheck;
    private CheckBox thresholdCheck;

    private RelativeLayout scheduleRow;
    private RelativeLayout thresholdRow;

    private CheckBox check3g;
    private CheckBox wifiCheck;
    private CheckBox bluetoothCheck;
    private CheckBox stopAppsCheck;

    private RelativeLayout row3g;
    private RelativeLayout wifiRow;
    private RelativeLayout bluetoothRow;
    private RelativeLayout stopAppsRow;

    private RelativeLayout scheduleDetailRow;
    private RelativeLayout thresholdDetailRow;

    private TextView thresholdTip;
    private TextView scheduleTip;

    private TextView thresholdLabel;
    private TextView scheduleLabel;

    private TimePicker startPicker;
    private TimePicker endPicker;

    /**
     * Filled by loadSettings from the settings. The schedule dialog's OK handler changes them in
     * place through setTime.
     */
    private TimeOfDay startSchedule;
    private TimeOfDay endSchedule;

    private Integer endHour = 18;
    private Integer endMinute = 0;

    /**
     * Stays null if getConfig returns null. In that case the fields keep whatever values they
     * already had.
     */
    private ProfileSettings settings;

    /**
     * Holds the schedule dialog so its show listener can reach the positive button and dismiss the
     * dialog.
     */
    private AlertDialog dialog;

    /**
     * Needs the views bound by setupButtons first. It sets the header texts from PhoneOnlyStrings
     * resource ids, then syncs the trigger widgets and then the action checkboxes.
     */
    private void refreshLabels() {
        TextView label = ((TextView) findViewById(R.id.tv_auto_jafg));
        PhoneOnlyStrings tool = PhoneOnlyStrings.getInstance(this.getApplicationContext());

        label.setText(tool.getAutoJafResId());

        updateToggles();

        label = ((TextView) findViewById(R.id.tv_jaf_options));
        label.setText(tool.getJafOptionsResId());

        syncCheckBoxes();
    }

    /**
     * setChecked does not fire the click listeners, so this sync never sets changed. The
     * enable-and-colour branches repeat the checkbox listeners so the first display matches what a
     * click would produce.
     */
    private void updateToggles() {

        scheduleCheck.setChecked(scheduleEnabled);
        thresholdCheck.setChecked(thresholdEnabled);

        thresholdTip.setText(thresholdText());
        scheduleTip.setText(scheduleText());

        if (scheduleCheck.isChecked()) {
            scheduleDetailRow.setEnabled(true);
            scheduleLabel.setTextColor(Color.BLACK);
        } else {
            scheduleDetailRow.setEnabled(false);
            scheduleLabel.setTextColor(Color.GRAY);
        }

        if (thresholdCheck.isChecked()) {
            thresholdDetailRow.setEnabled(true);
            thresholdLabel.setTextColor(Color.BLACK);
        } else {
            thresholdDetailRow.setEnabled(false);
            thresholdLabel.setTextColor(Color.GRAY);
        }
    }

    /**
     * A threshold of 0 selects a separate fixed string. Any other value is formatted into the tip,
     * so 20 produces the autoactivat_tip text with 20 filled in.
     */
    private CharSequence thresholdText() {
        int t = threshold;
        return t == 0 ?
                context.getResources().getString(R.string.autoactivat_50) :
                String.format(context.getResources().getString(R.string.autoactivat_tip), t);
    }

    private void syncCheckBoxes() {

        check3g.setChecked(is3gEnabled);

        // The Wi-Fi checkbox is bound to wifiOff, and the Bluetooth checkbox to bluetoothOff.
        wifiCheck.setChecked(wifiOff);

        bluetoothCheck.setChecked(bluetoothOff);
        stopAppsCheck.setChecked(stopAppsEnabled);
    }

    /**
     * Schedule views and option views are bound before the buttons, so every widget field is set
     * before onResume uses it.
     */
    private void setupButtons() {

        setupScheduleViews();
        setupOptionViews();

        saveButton = (Button) findViewById(R.id.btn_save_settings);
        cancelButton = (Button) findViewById(R.id.btn_cancel_settings);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An unchanged screen closes without touching the settings. A changed screen must
                // have at least one of the four actions on; otherwise a Toast is shown and the
                // activity stays open. Enabling only a trigger does not count.
                if (changed) {
                    if (noOptionsSelected()) {
                        Toast.makeText(AdvancedJAFActivity.this.getApplicationContext(),
                                PhoneOnlyStrings.getInstance(context).getJafNoSetTipResId(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        saveSettings();
                        AdvancedJAFActivity.this.finish();
                    }
                } else {
                    AdvancedJAFActivity.this.finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdvancedJAFActivity.this.finish();
            }
        });
    }

    /**
     * Each checkbox listener copies its checked state into its field and marks the screen changed.
     * Each row forwards to its checkbox's performClick, which toggles the box and then runs the
     * box's listener, so tapping the row and tapping the box have the same effect.
     */
    private void setupOptionViews() {

        check3g = (CheckBox) findViewById(R.id.cb_settings_3g);
        wifiCheck = (CheckBox) findViewById(R.id.cb_settings_turn_off_wifi);
        bluetoothCheck = (CheckBox) findViewById(R.id.cb_settings_turn_off_bluetooth);
        stopAppsCheck = (CheckBox) findViewById(R.id.cb_settings_stop_apps);

        row3g = (RelativeLayout) findViewById(R.id.rl_settings_3g);
        wifiRow = (RelativeLayout) findViewById(R.id.rl_settings_turn_off_wifi);
        bluetoothRow = (RelativeLayout) findViewById(R.id.rl_settings_turn_off_bluetooth);
        stopAppsRow = (RelativeLayout) findViewById(R.id.rl_settings_stop_apps);

        check3g.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changed = true;

                is3gEnabled = check3g.isChecked();

            }
        });

        wifiCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changed = true;

                wifiOff = wifiCheck.isChecked();

            }
        });

        bluetoothCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changed = true;

                bluetoothOff = bluetoothCheck.isChecked();

            }
        });

        stopAppsCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                changed = true;
                stopAppsEnabled = stopAppsCheck.isChecked();

            }
        });

        row3g.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check3g.performClick();
            }
        });

        wifiRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiCheck.performClick();
            }
        });

        bluetoothRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bluetoothCheck.performClick();
            }
        });

        stopAppsRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAppsCheck.performClick();
            }
        });
    }

    /**
     * Binds the trigger checkboxes, the rows that forward to them, and the detail rows that open
     * the dialogs.
     */
    private void setupScheduleViews() {

        scheduleCheck = (CheckBox) findViewById(R.id.cb_settings_enable_autoactivate_schedule);
        thresholdCheck = (CheckBox) findViewById(R.id.cb_settings_enable_autoactivate_threshold);

        scheduleRow = (RelativeLayout) findViewById(R.id.rl_settings_enable_autoactivate_schedule);
        thresholdRow = (RelativeLayout) findViewById(R.id.rl_settings_enable_autoactivate_threshold);

        scheduleDetailRow = (RelativeLayout) findViewById(R.id.rl_settings_autoactivate_schedule);
        thresholdDetailRow = (RelativeLayout) findViewById(R.id.rl_settings_autoactivate_threshold);

        thresholdTip = (TextView) findViewById(R.id.tv_settings_autoactivate_threshold_tip);
        scheduleTip = (TextView) findViewById(R.id.tv_settings_autoactivate_schedule_tip);

        scheduleLabel = (TextView) findViewById(R.id.tv_settings_autoactivate_schedule);
        thresholdLabel = (TextView) findViewById(R.id.tv_settings_autoactivate_threshold);

        scheduleCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changed = true;

                // The click has already toggled the box, so isChecked gives the new state. A
                // disabled detail row is greyed and stops receiving clicks.
                if (scheduleCheck.isChecked()) {

                    scheduleEnabled = true;
                    scheduleDetailRow.setEnabled(true);
                    scheduleLabel.setTextColor(Color.BLACK);

                } else {

                    scheduleEnabled = false;
                    scheduleDetailRow.setEnabled(false);
                    scheduleLabel.setTextColor(Color.GRAY);
                }

            }
        });

        thresholdCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changed = true;

                if (thresholdCheck.isChecked()) {

                    thresholdEnabled = true;
                    thresholdDetailRow.setEnabled(true);
                    thresholdLabel.setTextColor(Color.BLACK);

                } else {

                    thresholdEnabled = false;
                    thresholdDetailRow.setEnabled(false);
                    thresholdLabel.setTextColor(Color.GRAY);
                }

            }
        });

        scheduleRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scheduleCheck.performClick();
            }
        });

        thresholdRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thresholdCheck.performClick();
            }
        });

        // Because a disabled view does not deliver clicks, this dialog opens only while the
        // schedule trigger is on. Opening it sets changed even if the user then cancels.
        scheduleDetailRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changed = true;
                // Id 1 is the schedule dialog and id 0 is the threshold dialog; onCreateDialog
                // switches on these ids.
                showDialog(1);
            }

        });

        thresholdDetailRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changed = true;
                showDialog(0);
            }
        });
    }

    /**
     * Checks if the user selected an option
     *
     * @return True if the user doesn't select an option, otherwise false.
     */
    private boolean noOptionsSelected() {
        return !stopAppsEnabled && !is3gEnabled && !bluetoothOff && !wifiOff;
    }

    /**
     * Each setter runs only when its value differs from the stored one. The begin and end
     * schedules are compared by hour and minute. The config is always handed to updateConfig at
     * the end, even if no setter ran.
     */
    private void saveSettings() {

        Logger.debug("saveSettings!");

        if (scheduleEnabled != settings.isAutoActivateSchedule()) {

            settings.setAutoActivateSchedule(scheduleEnabled);
        }

        if (startSchedule.getHour() != settings.getBeginSchedule().getHour() ||
                startSchedule.getMinute() != settings.getBeginSchedule().getMinute()) {

            settings.setBeginSchedule(startSchedule);
        }

        if (endSchedule.getHour() != settings.getEndSchedule().getHour() ||
                endSchedule.getMinute() != settings.getEndSchedule().getMinute()) {

            settings.setEndSchedule(endSchedule);
        }

        if (thresholdEnabled != settings.isAutoActivateThreshold()) {

            settings.setAutoActivateThreshold(thresholdEnabled);
        }

        if (threshold != settings.getThresholdValue()) {

            settings.setThresholdValue(threshold);
        }

        if (stopAppsEnabled != settings.isStopApp()) {

            settings.setStopApp(stopAppsEnabled);
        }

        if (is3gEnabled != settings.isTurnOffMobileData()) {

            settings.setTurnOffMobileData(is3gEnabled);
        }

        if (bluetoothOff != settings.isTurnOffBluetooth()) {

            settings.setTurnOffBluetooth(bluetoothOff);
        }

        if (wifiOff != settings.isTurnOffWifi()) {

            settings.setTurnOffWifi(wifiOff);
        }

        ModeManager.getInstance(context).getBatteryMonitor().updateConfig(settings);
    }

    /**
     * Runs on every onResume. When a config exists, it replaces any unsaved edits in the fields
     * with the stored values.
     */
    private void loadSettings() {

        settings = ModeManager.getInstance(context).getBatteryMonitor().getConfig();

        if (settings != null) {

            scheduleEnabled = settings.isAutoActivateSchedule();
            startSchedule = settings.getBeginSchedule();
            endSchedule = settings.getEndSchedule();

            thresholdEnabled = settings.isAutoActivateThreshold();
            threshold = settings.getThresholdValue();

            stopAppsEnabled = settings.isStopApp();
            is3gEnabled = settings.isTurnOffMobileData();
            bluetoothOff = settings.isTurnOffBluetooth();
            wifiOff = settings.isTurnOffWifi();
        }
    }

    /*
     * Maps the threshold to its item index: 50 -> 0, 40 -> 1, 30 -> 2, 20 -> 3, 10 -> 4, 5 -> 5.
     */
    private int thresholdIndex() {
        int t = threshold;
        Logger.debug(t + " index value" + (6 - (t / 10)));
        // Integer division drives the result: 10 gives 5 - 1 = 4, 5 gives 5 - 0 = 5, and 0 also
        // gives 5.
        return 5 - t / 10;
    }

    /**
     * The picker is null until the schedule dialog has been built, and in that case the fields are
     * left unchanged.
     */
    private void readStartPicker() {
        if (startPicker != null) {
            startHour = startPicker.getCurrentHour();
            startMinute = startPicker.getCurrentMinute();
        }
    }

    /**
     * Besides building the tip, this overwrites the four hour/minute fields from the schedule
     * objects when they are loaded. That keeps the values the pickers start from in line with the saved schedule. The
     * format string receives the arguments in the order start hour, start minute, end hour, end
     * minute.
     */
    protected CharSequence scheduleText() {

        if (startSchedule != null && endSchedule != null) {
            startHour = startSchedule.getHour();
            startMinute = startSchedule.getMinute();
            endHour = endSchedule.getHour();
            endMinute = endSchedule.getMinute();
        }


        return String.format(context.getResources().getString(R.string.screen_autoschedule_tip),
                startHour,
                startMinute,
                endHour,
                endMinute);
    }

    protected void readEndPicker() {
        Logger.debug("updateEndTime " + endPicker.getCurrentHour() + " " + endPicker.getCurrentMinute());

        if (endPicker != null) {
            endHour = endPicker.getCurrentHour();
            endMinute = endPicker.getCurrentMinute();
        }
    }

    /**
     * The content view must be set before setupButtons, because setupButtons looks up every widget
     * by id in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.AdvancedJAFActivity");

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.optimizer_advanced_jaf_settings);
        // The title comes from the same PhoneOnlyStrings resource id that refreshLabels later uses
        // for the header label.
        getSupportActionBar().setTitle(PhoneOnlyStrings.getInstance(getApplicationContext()).getAutoJafResId());

        context = getApplicationContext();

        setupButtons();

    }

    /**
     * showDialog dialogs are managed and cached by the Activity, so this runs once per id. Later
     * showDialog calls reuse the same dialog, so the preselected threshold item and the initial
     * picker times come from the first creation. Ids other than 0 and 1 return null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog d = null;

        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);

        switch (id) {

            case 0:

                d = builder.setTitle(R.string.str_dlg_autoactivate_threshold)
                        .setSingleChoiceItems(R.array.autoactivate_jaf_threshold, thresholdIndex(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {

                                    // Each list position maps back to a threshold, the reverse of
                                    // thresholdIndex, so position 2 sets 30. The tip updates at
                                    // once, but the value is saved only on Save.
                                    case 0:
                                        threshold = 50;
                                        break;

                                    case 1:
                                        threshold = 40;
                                        break;

                                    case 2:
                                        threshold = 30;
                                        break;

                                    case 3:
                                        threshold = 20;
                                        break;

                                    case 4:

                                        threshold = 10;
                                        break;

                                    case 5:
                                        threshold = 5;
                                        break;
                                }

                                thresholdTip.setText(thresholdText());

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                break;

            case 1:

                // Inflated without a parent because the builder attaches the view to the dialog.
                View v = LayoutInflater.from(this).inflate(R.layout.optimizer_advanced_jaf_settings_auto_activate, null);

                startPicker = (TimePicker) v.findViewById(R.id.timePickerStart);

                startPicker.setIs24HourView(true);
                // Blocking descendant focus keeps the pickers' inner text fields from taking
                // focus.
                startPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

                // Both pickers start from the working fields. Those fields reflect the loaded
                // schedule because updateToggles has already called scheduleText.
                startPicker.setCurrentHour(startHour);
                startPicker.setCurrentMinute(startMinute);

                endPicker = (TimePicker) v.findViewById(R.id.timePickerEnd);
                endPicker.setIs24HourView(true);
                endPicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

                endPicker.setCurrentHour(endHour);
                endPicker.setCurrentMinute(endMinute);

                d = builder.setTitle(R.string.str_dlg_autoactivate_schedule_time)
                        .setView(v)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Handled by the positive button's click listener set in the show listener,
                                // so the dialog stays open when the times conflict.
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                            }
                        })
                        .create();

                // The show listener below needs this field to reach the dialog's button.
                dialog = d;

                // The positive button exists only once the dialog is shown. Replacing its click
                // listener here means a tap does not dismiss the dialog automatically, so it can
                // stay open when the times are rejected.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface d) {

                        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // Picker values go into the working fields before the
                                        // comparison, so a rejected pair stays in the fields until
                                        // the schedule objects next overwrite them.
                                        readStartPicker();
                                        readEndPicker();

                                        Logger.debug("update Start/End schedule" + startHour + " " +
                                                endHour + " " +
                                                startMinute + " " +
                                                endMinute + " ");

                                        // Integer.equals compares values. A start of 6:00 and an
                                        // end of 6:00 are rejected with a Toast and the dialog
                                        // stays open, while 6:00 to 18:00 is accepted.
                                        if (startHour.equals(endHour) &&
                                                startMinute.equals(endMinute)) {

                                            Toast.makeText(AdvancedJAFActivity.this.getApplicationContext(),
                                                    context.getResources().getString(R.string.jaf_schedule_conflict_tip),
                                                    Toast.LENGTH_SHORT).show();

                                        } else {

                                            // This changes the loaded schedule objects.
                                            // scheduleText then copies them back into the fields
                                            // while building the updated tip.
                                            startSchedule.setTime(startHour.intValue(), startMinute.intValue());
                                            endSchedule.setTime(endHour.intValue(), endMinute.intValue());


                                            scheduleTip.setText(scheduleText());
                                            dialog.dismiss();

                                        }
                                    }
                                });
                    }
                });

                break;
        }
        return d;
    }

    /**
     * Reload, then refresh the widgets, then clear changed, so that the programmatic sync and the
     * freshly loaded state both count as unchanged.
     */
    @Override
    protected void onResume() {

        // Like the calls in onCreate and onStart, this passes the activity's class name to
        // Firebase Performance's AppStartTrace before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.AdvancedJAFActivity");
        super.onResume();

        loadSettings();
        refreshLabels();

        changed = false;
    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.AdvancedJAFActivity");
        super.onStart();
    }
}
