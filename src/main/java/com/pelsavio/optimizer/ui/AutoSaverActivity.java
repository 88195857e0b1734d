/*
 * Shows and edits the auto power saver settings held by the OptimizerFacade singleton. onCreate
 * loads four timing values from the facade, and initViews then wires each row, sets both
 * checkboxes from the facade and fills each row's description from those values. Tapping a timing
 * row opens a numbered dialog from onCreateDialog. The chosen list position is mapped to a value,
 * written to the facade and shown in the row. Checking the enable box first goes through a
 * confirmation dialog. The settingChanged flag is cleared in onResume and set by enable-state and
 * disable-time changes; onPause calls resetPowerModes on the facade only when it is set.
 */
package com.pelsavio.optimizer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.facade.OptimizerFacade;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.uicomponent.AlertDialog2;

public class AutoSaverActivity extends TrackedActivity {

    /**
     * Obtained in onCreate before initViews runs. Every read and write of saver settings on this
     * screen goes through it.
     */
    private OptimizerFacade saverSettings;
    /**
     * Row containers. A tap on a row either opens a dialog or is forwarded to the row's checkbox.
     */
    private RelativeLayout enableRow;
    private RelativeLayout disableWirelessRow;
    private RelativeLayout resumeWirelessRow;
    private RelativeLayout disableWifiRow;
    private RelativeLayout resumeWifiRow;
    private RelativeLayout keepMobileDataRow;
    private CheckBox keepMobileDataCheckBox;
    private CheckBox enableCheckBox;

    private TextView disableWirelessTitle;
    private TextView disableWirelessDesc;
    private TextView resumeWirelessDesc;
    private TextView disableWifiDesc;
    private TextView resumeWifiDesc;

    /**
     * Local copies of the facade's screen timeout, screen level, wifi timeout and wifi level.
     * Integer.MAX_VALUE in either disable time selects the never-close text. The getXIndex methods
     * and the dialog handlers convert between these values and list positions.
     */
    private int disableWirelessTime;
    private int resumeWirelessTime;
    private int disableWifiTime;
    private int resumeWifiTime;
    /**
     * Set by unchecking the enable box, by confirming dialog 4 and by dialogs 0 and 2. It is read
     * in onPause and cleared in onResume.
     */
    private boolean settingChanged;

    /**
     * Must run after the four time fields are loaded, because the row descriptions are rendered
     * once here from those fields. After that, the dialog handlers re-render a row when its value
     * changes.
     */
    private void initViews() {
        enableCheckBox = (CheckBox) findViewById(R.id.cb_setting_enable_auto_saver);
        enableCheckBox.setChecked(saverSettings.isAutoSaverEnabled());
        // A CheckBox flips its checked state before calling its click listener, so isChecked here
        // is already the new state. Checking defers the real enabling to confirmation dialog 4 and
        // leaves the box checked until the user answers. Unchecking turns power saving off and
        // disables the sub-rows at once.
        enableCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    showDialog(4);
                } else {
                    saverSettings.setPowerSaving(false);

                    setSubItemsEnabled(((CheckBox) v).isChecked());

                    settingChanged = true;
                }
            }
        });

        enableRow = (RelativeLayout) findViewById(R.id.rl_setting_enable_auto_saver);
        // Routes row taps through the checkbox's own click. Both the row and the box therefore
        // toggle the state and run the same listener.
        enableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableCheckBox.performClick();
            }
        });

        disableWirelessRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_ss_disable_wireless_connection);
        disableWirelessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });
        disableWirelessDesc = (TextView) findViewById(R.id.tv_setting_auto_saver_ss_disable_wireless_connection_desc);
        // The text has three cases. MAX_VALUE selects the never-close string, 1 uses its own
        // string, and any other value fills the mins string with the number; for example, 2 gives
        // the mins string with 2. Dialog 0's handler repeats the same branching so the row matches
        // after a change.
        if (disableWirelessTime == Integer.MAX_VALUE) {
            disableWirelessDesc.setText(R.string.str_setting_auto_saver_ss_disable_wireless_connection_never_close_desc);
        } else {
            if (disableWirelessTime == 1) {
                disableWirelessDesc.setText(getString(R.string.str_setting_auto_saver_ss_disable_wireless_connection_desc,
                        disableWirelessTime));
            } else {
                disableWirelessDesc.setText(getString(R.string.str_setting_auto_saver_ss_disable_wireless_connection_mins_desc,
                        disableWirelessTime));
            }
        }

        resumeWirelessRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_ss_resume_wireless_connection);
        resumeWirelessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        resumeWirelessDesc = (TextView) findViewById(R.id.tv_setting_auto_saver_ss_resume_wireless_connection_desc);
        // Resume descriptions use a single format string for every value.
        resumeWirelessDesc
                .setText(getString(R.string.str_setting_auto_saver_ss_resume_wireless_connection_desc, resumeWirelessTime));

        disableWifiRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_sw_disable_wifi);
        disableWifiRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });
        disableWifiDesc = (TextView) findViewById(R.id.tv_setting_auto_saver_sw_disable_wifi_desc);
        // Same three-way text rule as the wireless row, for the values 1, 3, 5 or MAX_VALUE that
        // dialog 2 can store.
        if (disableWifiTime == Integer.MAX_VALUE) {
            disableWifiDesc.setText(R.string.str_setting_auto_saver_sw_disable_wifi_never_close_desc);
        } else {
            if (disableWifiTime == 1) {
                disableWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_disable_wifi_desc, disableWifiTime));
            } else {
                disableWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_disable_wifi_mins_desc, disableWifiTime));
            }
        }

        resumeWifiRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_sw_resume_wifi);
        resumeWifiRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        resumeWifiDesc = (TextView) findViewById(R.id.tv_setting_auto_saver_sw_resume_wifi_desc);
        resumeWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_resume_wifi_desc, resumeWifiTime));

        keepMobileDataCheckBox = (CheckBox) findViewById(R.id.cb_setting_auto_saver_keep_mobile_data_connection_active);
        // The initial state comes from the facade. Each tap writes the new state straight back to
        // the facade, and this listener does not touch settingChanged.
        keepMobileDataCheckBox.setChecked(saverSettings.isMobileDataKeepEnabled());
        keepMobileDataCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    saverSettings.setMobileDataKeep(true);
                } else {
                    saverSettings.setMobileDataKeep(false);
                }
            }
        });

        keepMobileDataRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_keep_mobile_data_connection_active);
        keepMobileDataRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepMobileDataCheckBox.performClick();
            }
        });

        disableWirelessTitle = (TextView) findViewById(R.id.tv_setting_auto_saver_ss_disable_wireless_connection);
    }

    /**
     * Enables or disables the four timing rows, the keep-mobile-data row and its checkbox
     * together. Disabled views do not perform clicks, so no timing dialog opens while the saver is
     * off. The views are looked up by id again into locals that shadow the fields, so this method
     * depends only on setContentView having run.
     */
    private void setSubItemsEnabled(boolean b) {
        RelativeLayout disableWirelessRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_ss_disable_wireless_connection);
        RelativeLayout resumeWirelessRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_ss_resume_wireless_connection);
        RelativeLayout disableWifiRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_sw_disable_wifi);
        RelativeLayout resumeWifiRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_sw_resume_wifi);
        RelativeLayout keepMobileDataRow = (RelativeLayout) findViewById(R.id.rl_setting_auto_saver_keep_mobile_data_connection_active);
        CheckBox keepMobileDataCheckBox = (CheckBox) findViewById(R.id.cb_setting_auto_saver_keep_mobile_data_connection_active);
        if (b) {
            disableWirelessRow.setEnabled(true);
            resumeWirelessRow.setEnabled(true);
            disableWifiRow.setEnabled(true);
            resumeWifiRow.setEnabled(true);
            keepMobileDataRow.setEnabled(true);
            keepMobileDataCheckBox.setEnabled(true);
        } else {
            disableWirelessRow.setEnabled(false);
            resumeWirelessRow.setEnabled(false);
            disableWifiRow.setEnabled(false);
            resumeWifiRow.setEnabled(false);
            keepMobileDataRow.setEnabled(false);
            keepMobileDataCheckBox.setEnabled(false);
        }
    }

    /**
     * Called from onPause only when settingChanged is true. It delegates to the facade's
     * resetPowerModes.
     */
    private void applySavedSettings() {
        saverSettings.resetPowerModes();
    }

    /**
     * Converts the stored disable time to the preselected position for dialog 0 (1→0, 2→1,
     * MAX_VALUE→2), the inverse of that dialog's handler. Any other value falls back to position
     * 0.
     */
    private int getDisableWirelessIndex() {
        int index = 0;
        switch (disableWirelessTime) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case Integer.MAX_VALUE:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Resume time 10, 15 or 20 maps to positions 0 to 2 for dialog 1. An unmatched value such as
     * 12 selects position 0.
     */
    private int getResumeWirelessIndex() {
        int index = 0;
        switch (resumeWirelessTime) {
            case 10:
                index = 0;
                break;
            case 15:
                index = 1;
                break;
            case 20:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Wifi disable time 1, 3, 5 or MAX_VALUE maps to positions 0 to 3 for dialog 2. Any other
     * value gives 0.
     */
    private int getDisableWifiIndex() {
        int index = 0;
        switch (disableWifiTime) {
            case 1:
                index = 0;
                break;
            case 3:
                index = 1;
                break;
            case 5:
                index = 2;
                break;
            case Integer.MAX_VALUE:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Same mapping as getResumeWirelessIndex, used for dialog 3's wifi level list.
     */
    private int getResumeWifiIndex() {
        int index = 0;
        switch (resumeWifiTime) {
            case 10:
                index = 0;
                break;
            case 15:
                index = 1;
                break;
            case 20:
                index = 2;
                break;
        }
        return index;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity's class name to Firebase Performance's start trace before any other
        // work in onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.AutoSaverActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimizer_auto_saver);
        getSupportActionBar().setTitle(R.string.smart_power_saver);

        saverSettings = OptimizerFacade.getInstance(getApplicationContext());

        // Loaded before initViews, because the row descriptions are built from these values.
        disableWirelessTime = saverSettings.getScreenTimeout();
        resumeWirelessTime = saverSettings.getScreenLevel();
        disableWifiTime = saverSettings.getWifiTimeout();
        resumeWifiTime = saverSettings.getWifiLevel();

        initViews();
    }

    /**
     * Builds the dialog for each id passed to showDialog: ids 0 to 3 are single-choice lists for
     * the four timings, and id 4 confirms enabling the saver. With Activity's managed-dialog API,
     * this runs on the first showDialog for an id and the built dialog is kept for later calls.
     * The preselected position therefore comes from the field's value at that first call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        switch (id) {
            case 0: // disable wireless connection time
                dialog = builder.setTitle(R.string.str_setting_auto_saver_ss_disable_wireless_connection)
                        .setSingleChoiceItems(R.array.standby_saver_close_time, getDisableWirelessIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the list position back to a value: 0→1, 1→2, 2→MAX_VALUE. A
                                // position outside 0 to 2 leaves the field as it was. The value is
                                // then stored, shown and flagged in settingChanged before the
                                // dialog closes.
                                switch (which) {
                                    case 0:
                                        disableWirelessTime = 1;
                                        break;
                                    case 1:
                                        disableWirelessTime = 2;
                                        break;
                                    case 2:
                                        disableWirelessTime = Integer.MAX_VALUE;
                                        break;
                                }
                                // Written to the facade immediately, not deferred to onPause.
                                saverSettings.setScreenTimeout(disableWirelessTime);
                                if (disableWirelessTime == Integer.MAX_VALUE) { // never off
                                    disableWirelessDesc.setText(R.string.str_setting_auto_saver_ss_disable_wireless_connection_never_close_desc);
                                } else if (disableWirelessTime == 1) {
                                    disableWirelessDesc
                                            .setText(getString(R.string.str_setting_auto_saver_ss_disable_wireless_connection_desc,
                                                    disableWirelessTime));
                                } else {
                                    disableWirelessDesc
                                            .setText(getString(R.string.str_setting_auto_saver_ss_disable_wireless_connection_mins_desc,
                                                    disableWirelessTime));
                                }

                                settingChanged = true;
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; the field and the stored value
                                // keep their previous value.
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;

            case 1: // resume wireless connection time
                dialog = builder.setTitle(R.string.auto_saver_resume_time_by_screen_off_title)
                        .setSingleChoiceItems(R.array.standby_saver_resume_time, getResumeWirelessIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps 0→10, 1→15 and 2→20, stores the value with setScreenLevel
                                // and updates the row text. This handler leaves settingChanged as
                                // it is.
                                switch (which) {
                                    case 0:
                                        resumeWirelessTime = 10;
                                        break;
                                    case 1:
                                        resumeWirelessTime = 15;
                                        break;
                                    case 2:
                                        resumeWirelessTime = 20;
                                        break;
                                }
                                saverSettings.setScreenLevel(resumeWirelessTime);
                                resumeWirelessDesc
                                        .setText(getString(R.string.str_setting_auto_saver_ss_resume_wireless_connection_desc,
                                                resumeWirelessTime));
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

            case 2: // disable wifi time
                dialog = builder.setTitle(R.string.auto_saver_close_wifi_time_by_wifi_inactive_title)
                        .setSingleChoiceItems(R.array.wifi_saver_close_time, getDisableWifiIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps 0→1, 1→3, 2→5 and 3→MAX_VALUE. For example, picking the
                                // third entry stores 5 and shows the mins string with 5.
                                switch (which) {
                                    case 0:
                                        disableWifiTime = 1;
                                        break;
                                    case 1:
                                        disableWifiTime = 3;
                                        break;
                                    case 2:
                                        disableWifiTime = 5;
                                        break;
                                    case 3:
                                        disableWifiTime = Integer.MAX_VALUE;
                                        break;
                                }
                                saverSettings.setWifiTimeout(disableWifiTime);
                                if (disableWifiTime == Integer.MAX_VALUE) { // never wifi off
                                    disableWifiDesc.setText(R.string.str_setting_auto_saver_sw_disable_wifi_never_close_desc);
                                } else if (disableWifiTime == 1) {
                                    disableWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_disable_wifi_desc,
                                            disableWifiTime));
                                } else {
                                    disableWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_disable_wifi_mins_desc,
                                            disableWifiTime));
                                }

                                settingChanged = true;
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

            case 3: // resume wifi time
                dialog = builder.setTitle(R.string.auto_saver_resume_wifi_time_by_wifi_inactive_title)
                        .setSingleChoiceItems(R.array.wifi_saver_resume_time, getResumeWifiIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same 10/15/20 mapping as dialog 1, stored with setWifiLevel.
                                // settingChanged is left as it is.
                                switch (which) {
                                    case 0:
                                        resumeWifiTime = 10;
                                        break;
                                    case 1:
                                        resumeWifiTime = 15;
                                        break;
                                    case 2:
                                        resumeWifiTime = 20;
                                        break;
                                }
                                saverSettings.setWifiLevel(resumeWifiTime);
                                resumeWifiDesc.setText(getString(R.string.str_setting_auto_saver_sw_resume_wifi_desc, resumeWifiTime));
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

            // The enable box is already checked when this dialog opens (see initViews), so each
            // exit path sets it explicitly. setChecked does not fire the box's click listener, so
            // these calls do not re-enter it.
            case 4: // confirm enabling the auto saver
                dialog = builder.setTitle(R.string.str_setting_enable_auto_saver)
                        .setMessage(R.string.str_communication_delay_dialog_desc)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining restores the unchecked state without calling the
                                // facade.
                                enableCheckBox.setChecked(false);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only this confirmation turns power saving on, enables the
                                // sub-rows and marks the change for onPause.
                                enableCheckBox.setChecked(true);
                                saverSettings.setPowerSaving(true);
                                setSubItemsEnabled(true);

                                settingChanged = true;

                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or another cancel of the dialog counts as declining.
                                enableCheckBox.setChecked(false);
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;

            default:
                // Ids other than 0 to 4 yield no dialog.
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    protected void onPause() {
        // Applies changes through resetPowerModes before super.onPause, and only when something
        // set settingChanged since the last onResume.
        if (settingChanged) {
            applySavedSettings();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.AutoSaverActivity");
        super.onResume();
        // Each visible session starts with no pending change, and the four times are then reloaded
        // from the facade.
        settingChanged = false;

        disableWirelessTime = saverSettings.getScreenTimeout();
        resumeWirelessTime = saverSettings.getScreenLevel();
        disableWifiTime = saverSettings.getWifiTimeout();
        resumeWifiTime = saverSettings.getWifiLevel();

        // Re-syncs the sub-rows' enabled state with the enable checkbox, which initViews set from
        // isAutoSaverEnabled.
        setSubItemsEnabled(enableCheckBox.isChecked());
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.AutoSaverActivity");
        super.onStart();
    }

}
