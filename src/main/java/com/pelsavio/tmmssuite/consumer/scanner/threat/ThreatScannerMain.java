/*
 * Hosts the threat scanner screen, which holds a status fragment and a setting fragment and builds
 * two single-choice dialogs: one for how much of the SD card to scan and one for the pattern
 * update interval. Status changes reported through the scan fragment callback are passed on to the
 * status fragment. The storage permission result is routed down to the setting fragment's scan
 * fragment. The static flags are reset and then filled from the launching intent in onCreate, and
 * onResume reads updateOnStart to open the update tab. Back and home presses cancel an update that
 * UpdateFragment reports as running.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternService;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

public class ThreatScannerMain extends TrackedMenuActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        ScanFragment.OnStatusChangedListener {
    private static final String TAG = LogTags.makeTag(ThreatScannerMain.class);
    /**
     * Static, so its value is shared by every instance and outlives the activity; onCreate resets
     * it to false before reading the intent.
     */
    public static boolean updateOnStart = false;
    /**
     * Static like updateOnStart; onCreate resets it to true and then overwrites it from the
     * "scanResult" extra on a fresh start.
     */
    public static boolean scanResult = true;
    private boolean scanEnabled;

    @Override
    @SuppressLint("NewApi")
    public void onStatusChanged() {
        // The status fragment is the one added to the threat_status_fragment container in
        // onCreate, or restored there by the fragment manager after recreation.
        StatusFragment fragment = (StatusFragment) getSupportFragmentManager()
                .findFragmentById(R.id.threat_status_fragment);
        fragment.onStatusChanged();
    }

    /**
     * Exposes the protected showDialog so code holding this activity can open the dialogs built in
     * onCreateDialog, with id 10110 or 10111.
     */
    public void showDialogById(int id) {
        showDialog(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.threat_scanner_main);
        getSupportActionBar().setTitle(R.string.premium_security_scanner);

        Intent intent = new Intent();
        intent = getIntent();
        // The statics are reset first so values from an earlier instance do not carry over. On
        // recreation (savedInstanceState not null) they keep these defaults, and the fragment
        // manager restores the fragments instead of adding them again, which avoids duplicates.
        updateOnStart = false;
        scanResult = true;
        scanEnabled = ScanSettings.getInstance().get(ScanSettings.rtScan);
        if (savedInstanceState == null) {
            updateOnStart = intent.getBooleanExtra("updateOnStart", false);
            scanResult = intent.getBooleanExtra("scanResult", true);
            StatusFragment statusFragment = new StatusFragment();
            SettingFragment settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.threat_status_fragment, statusFragment)
                    .add(R.id.threat_setting_fragment, settingFragment).commit();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        int selected = 0;
        switch (id) {
        case 10110:
            AlertDialog2.Builder sdBuilder = new AlertDialog2.Builder(this);
            sdBuilder.setTitle(R.string.sdcard_option);
            String[] item = new String[] {
                    getString(R.string.sdcard_all_scan),
                    getString(R.string.sdcard_apk_scan)
            };
            // The stored sdcardOption is 1-based while the list index is 0-based. For example, a
            // stored 2 preselects index 1 (APK scan), and tapping index 0 stores 1 before the scan
            // starts in the setting fragment.
            sdBuilder.setSingleChoiceItems(item, ScanSettings.getInstance().get(ScanSettings.sdcardOption) - 1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScanSettings.getInstance().put(ScanSettings.sdcardOption,
                                    Integer.valueOf(which + 1));
                            dialog.dismiss();
                            SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.threat_setting_fragment);
                            settingFragment.startScan();
                        }
                    });
            sdBuilder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = sdBuilder.create();
            break;
        case 10111:
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setTitle(R.string.day_prompt);
            String[] timeOptions = new String[] {
                    getString(R.string.interval_1),
                    getString(R.string.interval_2),
                    getString(R.string.interval_3)
            };

            // Maps the interval in days to a list index: 1 gives 0, 7 gives 1 and 30 gives 2. Any
            // other value leaves selected at 0, so the first option is preselected.
            int day = UpdatePatternService.getUpdateIntervalDays();
            if (day == 1) {
                selected = 0;
            } else if (day == 7) {
                selected = 1;
            } else if (day == 30) {
                selected = 2;
            }

            builder.setSingleChoiceItems(timeOptions, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is the inverse of the mapping above: index 1 stores 7 days. The default
                    // branch would store 0, but the list has only three items.
                    int newInterval = 0;
                    switch (which) {
                    case 0:
                        newInterval = 1;
                        break;
                    case 1:
                        newInterval = 7;
                        break;
                    case 2:
                        newInterval = 30;
                        break;
                    default:
                        break;
                    }
                    ScanSettings.getInstance().put(ScanSettings.updateInterval, Integer.valueOf(newInterval));

                    dialog.dismiss();
                    SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.threat_setting_fragment);
                    settingFragment.startUpdate();
                    // After the new interval is saved, an update is started, and the schedule
                    // start date is recorded as the current date. AppPrefs is initialised with the
                    // application context before the setter is called.
                    AppPrefs.init(getApplicationContext());
                    AppPrefs.setScheduleStartDate(UpdatePatternAgent.getCurrentDate());
                }
            });
            builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            dialog = builder.create();
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "Virus On destory");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // This only applies when UpdateFragment reports an update while UpdatePatternService does
        // not. In that case the update is stopped and false is returned instead of the result of
        // the final super call.
        if (keyCode == KeyEvent.KEYCODE_BACK && !UpdatePatternService.isUpdating
                && UpdateFragment.isUpdating) {
            // Cancel the ongoing update before leaving
            UpdateFragment.stopUpdate();
            Logger.debug(TAG, "update is ongoing, cancel it before leave");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        Logger.debug(TAG, "onOptionsItemSelected" + String.valueOf(itemId));
        switch (itemId) {
        case android.R.id.home:
            Logger.debug(TAG, "onOptionsItemSelected home");
            // Returning true consumes the home press so super does not handle navigation while the
            // update is being cancelled.
            if (UpdateFragment.isUpdating) {
                // Cancel the ongoing update before leaving
                UpdateFragment.stopUpdate();
                Logger.debug(TAG, "update is ongoing, cancel it before leave");
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
        // Request code 100 carries the storage permission result. It is forwarded only when both
        // the setting fragment and its scan fragment exist, with PackageUtils.isAllGranted
        // deciding the granted flag.
        case 100: {
            SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.threat_setting_fragment);
            ScanFragment scanFragment = (settingFragment != null) ? settingFragment
                    .getScanFragment() : null;
            if (scanFragment != null) {
                scanFragment.onStoragePermissionResult(this,
                        PackageUtils.isAllGranted(grantResults));
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain");

        super.onResume();
        // Nothing in this class clears updateOnStart after onCreate, so every resume of an
        // instance started with the extra switches the setting fragment to its update tab.
        if (updateOnStart) {
            SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.threat_setting_fragment);
            settingFragment.showUpdateTab();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain");

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
