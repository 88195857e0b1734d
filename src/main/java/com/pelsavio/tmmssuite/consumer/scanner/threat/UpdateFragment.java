/*
 * Shows the threat pattern update screen: the installed pattern version and last update time,
 * switches for automatic update, Wi-Fi only and automatic scan stored in ScanSettings, and buttons
 * that start or cancel a manual update. The fragment is retained, and onActivityCreated sets
 * appContext before it wires every view in initViews. Update progress comes back through
 * updateHandler to UpdateListener, which resets the buttons, writes a log row and SharedState, and
 * sends a broadcast. The receiver, registered between onStart and onStop, refreshes the version
 * text and opens the result dialog. The static isUpdating flag follows which button pair is
 * showing.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.antimalware.model.SharedState;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.antimalware.ui.UpdateNotifier;
import com.pelsavio.tmmssuite.antimalware.update.UpdateCallback;
import com.pelsavio.tmmssuite.antimalware.update.UpdateHandler;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternService;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.RowCheckToggle;

import java.util.Date;

public class UpdateFragment extends Fragment {
    private static final String LOG_TAG = LogTags.makeTag(UpdateFragment.class);
    private CheckBox autoUpdateCheckBox = null;
    private RelativeLayout autoUpdateLayout = null;
    private TextView updateDescView = null;
    private CheckBox autoScanCheckBox = null;
    private RelativeLayout autoScanLayout = null;
    private TextView autoScanDescView = null;
    private RelativeLayout scheduleUpdateLayout = null;
    private TextView scheduleIntervalView = null;
    private TextView patternVersionView = null;
    private TextView latestUpdateView = null;
    private View scheduleDivider = null;
    private LinearLayout wifiOnlyLayout = null;
    private ProgressBar progressBar = null;
    private LinearLayout lastUpdateTimeLayout = null;
    private Button cancelButton = null;
    private Button updateButton = null;
    private CheckBox wifiOnlyCheckBox = null;
    private TextView wifiOnlyDescView = null;
    /**
     * Days between scheduled updates, read from UpdatePatternService; only 1, 7 and 30 get a
     * label.
     */
    private int updateInterval = 0;
    /**
     * Application context, set in onActivityCreated before initViews runs; it is null until then,
     * and the update start, the dialogs and date formatting all use it.
     */
    private Context appContext = null;
    /**
     * Version handed to SharedState after an update. It is captured when a manual start is clicked
     * and replaced on a code 0 result; it stays null if neither has happened.
     */
    private String patternVersion = null;
    private Date lastUpdateDate = null;
    
    /**
     * Delivers update progress to UpdateListener. It is registered with UpdatePatternAgent in
     * onResume, passed to each manual start, and its queue is emptied in onDestroy.
     */
    private Handler updateHandler = new UpdateHandler(new UpdateListener());
    /**
     * Static, so it outlives this instance. It is true while the cancel button and progress bar
     * are shown, and false after showIdleState or onDestroy.
     */
    public static boolean isUpdating = false;
    
    /**
     * Registered in onStart for the update_suc action and removed in onStop, so it only reacts
     * while the fragment is started.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Order matters here: the version text is refreshed first, then the result dialog is
            // opened, then the buttons return to idle. Any exception is printed and dropped, so a
            // failed refresh cannot crash the receiver.
            try {
                refreshVersionInfo();
                showUpdateResult();
                showIdleState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    
    /**
     * Static, so the cancel button and code outside the fragment can cancel the agent's update
     * without holding an instance.
     */
    public static void stopUpdate() {
        UpdatePatternAgent.getInstance().cancelUpdate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.threat_update, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    private void refreshVersionInfo() {
        // The receiver and onResume can run before initViews has found these views; in that case
        // nothing is written.
        if (patternVersionView == null || latestUpdateView == null) {
            return;
        }
        String ptVersion = ScanSettings.getInstance().get(ScanSettings.lastPatternVer);
        // No pattern is installed before the first update: shown as never updated.
        if (ptVersion == null) ptVersion = getString(R.string.notupdate);
        //update pattern version.
        int versionLength = ptVersion.length();
        // The label, a space and the version form one text, and the version length marks where the
        // version starts. With a 3-character version and a total length of 20, the first span
        // covers 0 to 17, which is the label and the space.
        SpannableString spanString = new SpannableString(getResources().getString(R.string.latestversion) + " " + ptVersion);   
        int spanLength=spanString.length();   
        spanString.setSpan(new StyleSpan(Typeface.NORMAL),0,spanLength - versionLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.NORMAL),spanLength - versionLength, spanLength-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        patternVersionView.setText(spanString);
        //update pattern date/time.
        String update_date_time;
        String u = ScanSettings.getInstance().get(ScanSettings.lastUpdateTime);
        // A stored time of "0" means no update has happened yet. Any other value is parsed as
        // epoch milliseconds, and a non-numeric value would throw NumberFormatException.
        if (u.equalsIgnoreCase("0")) {
            update_date_time = getActivity().getString(R.string.notupdate);
        } else {
            update_date_time = DateFormatter.formatDate(appContext, new Date(Long.parseLong(ScanSettings.getInstance().get(ScanSettings.lastUpdateTime))));
        }
        String s = getActivity().getString(R.string.latest_update) + " " + update_date_time;
        latestUpdateView.setText(s);
    }
    
    /**
     * Looks up every view through the activity, so the layout from onCreateView must already be
     * attached; onActivityCreated calls this each time it runs.
     */
    private void initViews() {
        // get components
        updateButton = (Button) getActivity().findViewById(R.id.btn_do_update);
        cancelButton = (Button) getActivity().findViewById(R.id.btn_do_update_cancel);
        // Cancel and the progress bar start hidden; onResume then draws the real state.
        cancelButton.setVisibility(View.GONE);
        
        patternVersionView = (TextView) getActivity().findViewById(R.id.patternversion);
        latestUpdateView = (TextView) getActivity().findViewById(R.id.tv_latest_update_date);
        
        autoUpdateCheckBox = (CheckBox) getActivity().findViewById(R.id.cb_autoupdate);
        autoUpdateLayout = (RelativeLayout) getActivity().findViewById(R.id.ly_autoupdate);
        updateDescView = (TextView) getActivity().findViewById(R.id.tv_update_desc);

        scheduleUpdateLayout = (RelativeLayout) getActivity().findViewById(R.id.rl_schedule_update);
        scheduleIntervalView = (TextView) getActivity().findViewById(R.id.tv_schedule_update_interval);
        scheduleDivider = getActivity().findViewById(R.id.schedule_update_divider);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.pb_updating);
        progressBar.setVisibility(View.GONE);
        lastUpdateTimeLayout = (LinearLayout) getActivity().findViewById(R.id.ll_last_update_time);

        wifiOnlyLayout = (LinearLayout) getActivity().findViewById(R.id.ll_wifi_only);
        wifiOnlyCheckBox = (CheckBox) getActivity().findViewById(R.id.cb_only_wifi);
        wifiOnlyDescView = (TextView) getActivity().findViewById(R.id.tv_only_wifi_desc);

        autoScanCheckBox = (CheckBox) getActivity().findViewById(R.id.cb_autoscan);
        autoScanLayout = (RelativeLayout) getActivity().findViewById(R.id.ly_autoscan);
        autoScanDescView = (TextView) getActivity().findViewById(R.id.tv_autoscan_text_des);

        // Copies the engine's current pattern version into settings first, so refreshVersionInfo
        // shows it. A null version keeps the stored one.
        if (MarsScanHelper.getPatternVersion() != null) {
            ScanSettings.getInstance().put(ScanSettings.lastPatternVer, MarsScanHelper.getPatternVersion());
        }

        refreshVersionInfo();
        // The Wi-Fi only row is shown only while automatic update is on; the listener below keeps
        // this in step afterwards.
        if (ScanSettings.getInstance().get(ScanSettings.rtUpdate)) {
            wifiOnlyLayout.setVisibility(View.VISIBLE);
        } else {
            wifiOnlyLayout.setVisibility(View.GONE);
        }
        // The box is checked before its listener is attached, so restoring the saved value neither
        // writes it back nor changes visibility.
        autoUpdateCheckBox.setChecked(ScanSettings.getInstance().get(ScanSettings.rtUpdate));
        new RowCheckToggle(autoUpdateLayout, autoUpdateCheckBox).bindToggle();
        // Each toggle saves rtUpdate and shows or hides the schedule row, its divider and the
        // Wi-Fi row together.
        autoUpdateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScanSettings.getInstance().put(ScanSettings.rtUpdate, isChecked);
                if (isChecked) {
                    updateDescView.setText(R.string.update_desc_text);
                    scheduleUpdateLayout.setVisibility(View.VISIBLE);
                    scheduleDivider.setVisibility(View.VISIBLE);
                    wifiOnlyLayout.setVisibility(View.VISIBLE);
                } else {
                    updateDescView.setText(R.string.disabled);
                    scheduleUpdateLayout.setVisibility(View.GONE);
                    scheduleDivider.setVisibility(View.GONE);
                    wifiOnlyLayout.setVisibility(View.GONE);
                }
            }
        });
        //update description text.
        if (ScanSettings.getInstance().get(ScanSettings.rtUpdate)) {
            // The initial description and schedule visibility are set by hand, because setChecked
            // ran before the listener existed.
            updateDescView.setText(R.string.update_desc_text);
            scheduleUpdateLayout.setVisibility(View.VISIBLE);
            scheduleDivider.setVisibility(View.VISIBLE);
        } else {
            updateDescView.setText(R.string.disabled);
            scheduleUpdateLayout.setVisibility(View.GONE);
            scheduleDivider.setVisibility(View.GONE);
        }
        //update schedule update interval
        scheduleUpdateLayout.setOnClickListener(new View.OnClickListener() {

            // Requires the host activity to be ThreatScannerMain; any other host makes the cast
            // throw ClassCastException.
            @Override
            public void onClick(View v) {
                // setting dialog
                ((ThreatScannerMain) getActivity()).showDialogById(10111);
            }

        });
        // Any value other than 1, 7 or 30 leaves the interval text unchanged.
        updateInterval = UpdatePatternService.getUpdateIntervalDays();
        switch (updateInterval) {
        case 1:
            scheduleIntervalView.setText(getString(R.string.interval_1));
            break;
        case 7:
            scheduleIntervalView.setText(getString(R.string.interval_2));
            break;
        case 30:
            scheduleIntervalView.setText(getString(R.string.interval_3));
            break;
        }
        // auto scan
        autoScanCheckBox.setChecked(ScanSettings.getInstance().get(ScanSettings.autoScan));
        // Same pattern as automatic update: the checked state is restored before the listener is
        // attached, then the description is set once by hand.
        new RowCheckToggle(autoScanLayout, autoScanCheckBox).bindToggle();
        autoScanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScanSettings.getInstance().put(ScanSettings.autoScan, isChecked);
                autoScanDescView.setText(isChecked ? R.string.autoscan_text : R.string.disabled);
            }
        });
        autoScanDescView.setText(ScanSettings.getInstance().get(ScanSettings.autoScan) ? R.string.autoscan_text : R.string.disabled);
        //init wifi only datas
        wifiOnlyCheckBox.setChecked(ScanSettings.getInstance().get(ScanSettings.wifiOnly));
        // Same restore-then-listen order for the Wi-Fi only box, whose row visibility is driven by
        // the automatic update toggle.
        new RowCheckToggle(wifiOnlyLayout, wifiOnlyCheckBox).bindToggle();
        wifiOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScanSettings.getInstance().put(ScanSettings.wifiOnly, isChecked);
                wifiOnlyDescView.setText(isChecked ? R.string.only_wifi_desc : R.string.disabled);
            }
        });
        wifiOnlyDescView.setText(ScanSettings.getInstance().get(ScanSettings.wifiOnly) ? R.string.only_wifi_desc : R.string.disabled);
        // Cancel only asks the agent to stop; this handler does not change the buttons itself.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LOG_TAG, "Update click cancel");
                stopUpdate();
            }
        });
        // A running scan blocks the update and opens the scan conflict dialog. If the service is
        // already updating, only the updating UI is shown. Otherwise the current version is
        // remembered and a manual start is requested.
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(LOG_TAG, "click update button");
                if (AppPrefs.isScanning()) {
                    Logger.error(LOG_TAG, "scanning is ongoing, don't update");
                    showScanConflictDialog();
                } else {
                    if (UpdatePatternService.isUpdating) {
                        Logger.debug(LOG_TAG, "Shown schedule update activity!");
                        showUpdatingState();
                    } else {
                        Logger.debug(LOG_TAG, "Shown manually update activity!");
                        if (MarsScanHelper.getPatternVersion() != null) {
                            patternVersion = MarsScanHelper.getPatternVersion();
                        }
                        
                        // The updating UI appears only when the agent accepts the start; a false
                        // return leaves the idle buttons in place. Results arrive through
                        // updateHandler.
                        if (UpdatePatternAgent.getInstance().startUpdate(appContext, updateHandler, false)) {
                            showUpdatingState();
                        }
                    }
                }
            }
        });
        // Disable all views on EOS, enable them otherwise
        if (NetworkJobManager.getInstance(appContext).isEOS()) {
            // When isEOS is true, the update button and every settings row stop taking clicks and
            // get a mask; the cancel button is not touched.
            disableViews();
        } else {
            enableViews();
        }
        
    }
    
    /**
     * The clickable flags stop input, and the mask drawable, set as each FrameLayout's foreground,
     * is drawn over its row.
     */
    private void disableViews() {
        updateButton.setClickable(false);
        autoUpdateCheckBox.setClickable(false);
        autoUpdateLayout.setClickable(false);
        ((FrameLayout) getActivity().findViewById(R.id.fl_autoupdate)).setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        
        wifiOnlyCheckBox.setClickable(false);
        wifiOnlyLayout.setClickable(false);
        ((FrameLayout) getActivity().findViewById(R.id.fl_wifionly)).setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        
        autoScanCheckBox.setClickable(false);
        autoScanLayout.setClickable(false);
        ((FrameLayout) getActivity().findViewById(R.id.fl_autoscan)).setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        
        scheduleUpdateLayout.setClickable(false);
        ((FrameLayout) getActivity().findViewById(R.id.fl_schedule_update)).setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        
    }
    
    /**
     * The exact reverse of disableViews: each view becomes clickable again and each foreground is
     * cleared.
     */
    private void enableViews() {
        updateButton.setClickable(true);
        autoUpdateCheckBox.setClickable(true);
        autoUpdateLayout.setClickable(true);
        ((FrameLayout) getActivity().findViewById(R.id.fl_autoupdate)).setForeground(null);
        
        wifiOnlyCheckBox.setClickable(true);
        wifiOnlyLayout.setClickable(true);
        ((FrameLayout) getActivity().findViewById(R.id.fl_wifionly)).setForeground(null);
        
        autoScanCheckBox.setClickable(true);
        autoScanLayout.setClickable(true);
        ((FrameLayout) getActivity().findViewById(R.id.fl_autoscan)).setForeground(null);
        
        scheduleUpdateLayout.setClickable(true);
        ((FrameLayout) getActivity().findViewById(R.id.fl_schedule_update)).setForeground(null);
        
    }
    
    /**
     * Switches to the updating look: indeterminate progress replaces the last-update line, and
     * cancel replaces the update button.
     */
    private void showUpdatingState() {
        isUpdating = true;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        lastUpdateTimeLayout.setVisibility(View.GONE);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setClickable(true);

        updateButton.setVisibility(View.GONE);
        updateButton.setClickable(false);
    }

    /**
     * The reverse of showUpdatingState. UpdateListener results, the receiver, and onResume (when
     * no update runs) call it.
     */
    private void showIdleState() {
        isUpdating = false;
        cancelButton.setVisibility(View.GONE);
        cancelButton.setClickable(false);

        updateButton.setVisibility(View.VISIBLE);
        updateButton.setClickable(true);

        progressBar.setVisibility(View.GONE);

        lastUpdateTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the conflict activity by class name inside this package. Type 1 is sent for a running
     * scan, and type 4 for an ongoing manual update in showUpdateConflictDialog.
     */
    private void showScanConflictDialog() {
        Intent intentDlg = new Intent();
        intentDlg.setClassName(appContext.getPackageName(), "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
        intentDlg.putExtra("Au_Scan_Conflict_Type", 1);
        startActivity(intentDlg);
    }

    private void showUpdateConflictDialog() {
        // show this Activity
        Intent intentDlg = new Intent();
        intentDlg.setClassName(appContext.getPackageName(), "com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog");
        intentDlg.putExtra("Au_Scan_Conflict_Type", 4);
        startActivity(intentDlg);
    }

    /**
     * Passes SharedState.logResult, as it stands when the receiver fires, to UpdateResultDialog.
     */
    private void showUpdateResult() {

        Intent intent = new Intent();
        intent.putExtra("logresult", SharedState.logResult);
        intent.setClass(appContext, UpdateResultDialog.class);
        startActivity(intent);
    }

    /**
     * Callbacks from UpdateHandler; every one except onStopRequested returns the buttons to idle.
     */
    class UpdateListener implements UpdateCallback {
        @Override
        public void onScanRunning() {
            Logger.warn(LOG_TAG, "Scan is running when we want to start update, quit this schedule");
            showIdleState();
            showScanConflictDialog();
        }

        @Override
        public void onManualUpdateOngoing() {
            showIdleState();
            showUpdateConflictDialog();
        }

        @Override
        public void onStopRequested() {
        }

        /**
         * Stamps the current time and refreshes patternVersion only on code 0. It clears the
         * update notification on codes 1 and 3, then records the outcome.
         */
        @Override
        public void onUpdateResult(int retCode) {
            showIdleState();
            lastUpdateDate = new Date();

            Logger.debug(LOG_TAG, "retCode = " + retCode);
            if (retCode == 0) {
                Logger.debug(LOG_TAG, "Update successful!");
                patternVersion = MarsScanHelper.getPatternVersion();
                Logger.debug(LOG_TAG, "VSAPI patternVersion = " + patternVersion);
                
            } else if (retCode == 1) {
                Logger.debug(LOG_TAG, "NO_UPDATE_NEEDED");
            	UpdateNotifier.clearUpdateNotification(appContext);
            } else if (retCode == 3) {
            	UpdateNotifier.clearUpdateNotification(appContext);
            } else if (retCode == 7) {
                Logger.debug(LOG_TAG, "NETWORK_ERROR");
            } else if (retCode == 5) {
                Logger.debug(LOG_TAG, "UPDATE_NOT_MEMORY");
            }
            
            // The same status text goes to the log table and to SharedState. patternVersion still
            // holds the click-time value unless code 0 replaced it.
            UpdateLogs.insert(appContext, 2, UpdatePatternAgent.getStatusText(appContext, retCode));
            SharedState.setMessage(patternVersion);
            SharedState.setLastUpdate(lastUpdateDate);
            SharedState.setStatus(2);
            SharedState.setModuleName(UpdatePatternAgent.getStatusText(appContext, retCode));

            // Sent last, after the log row and SharedState are written.
            UpdatePatternAgent.sendUpdateSuccessBroadcast(appContext);
        }
    }

    /**
     * Refreshes the update interval text.
     */
    public void refreshUpdateInterval() {
        // update interval description.
        if (isAdded() && !isDetached()) {
            // Skipped when the fragment is not attached, because getString needs an activity. The
            // switch matches the one in initViews.
            updateInterval = UpdatePatternService.getUpdateIntervalDays();
            switch (updateInterval) {
            case 1:
                scheduleIntervalView.setText(getString(R.string.interval_1));
                break;
            case 7:
                scheduleIntervalView.setText(getString(R.string.interval_2));
                break;
            case 30:
                scheduleIntervalView.setText(getString(R.string.interval_3));
                break;
            }
        }
    }

    /**
     * appContext must be set before initViews, which uses it. updateOnStart then clicks update,
     * which goes through the same scan and running-update checks as a tap.
     */
    @SuppressLint("ParserError") @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(LOG_TAG, "onActivityCreated");
        
        appContext = this.getActivity().getApplicationContext();

        initViews();
        if (ThreatScannerMain.updateOnStart) {
            updateButton.performClick();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so fields such as patternVersion and updateHandler survive a configuration
        // change, while onActivityCreated runs again and looks the views up afresh.
        setRetainInstance(true);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(LOG_TAG,"onDestroy");
        //if not updating, unregister the handler.
        isUpdating = false;
        // The agent's handler is dropped only when the service is not updating. Clearing
        // updateHandler's queue keeps queued callbacks from reaching the views after destroy.
        if (!UpdatePatternService.isUpdating) {
            UpdatePatternAgent.getInstance().unregisterHandler();
        }
        if (null != updateHandler) {
            updateHandler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(LOG_TAG,"onResume");
        //if not updating, register the update handler.
        if (!UpdatePatternService.isUpdating) {
            // Registration is skipped while the service is running an update.
            UpdatePatternAgent.getInstance().registerHandler(updateHandler);
        }
        refreshVersionInfo();
        // The agent's own flag decides which state is drawn, so returning to the screen mid-update
        // shows progress.
        if (UpdatePatternAgent.getInstance().isUpdating()) {
            Logger.debug(LOG_TAG,"update update is ongoing, show progressbar!");
            //show the ui when it is updating.
            showUpdatingState();
        } else {
            //show the ui when it is not updating.
            showIdleState();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // register the intent receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.update_suc");
        // Paired with unregisterReceiver in onStop; both go through getActivity, so they must
        // reach the same host activity.
        getActivity().registerReceiver(updateReceiver, filter);
    }
        
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(updateReceiver);
    }

}
