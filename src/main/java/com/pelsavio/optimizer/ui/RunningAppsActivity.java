/*
 * Scans running apps into a checkbox list and then cleans the selected ones, either by
 * force-stopping them here behind a progress overlay or by handing them to BoastActivity. Extras
 * read in onCreate decide the mode, and initViews then creates a KillProcessThread bound to the
 * handler; onStart runs the first scan. The thread posts one message per loaded app and then a
 * finish message, and during cleaning posts per-app progress and a completion message.
 * MessageHandler turns these into changes to processList, the state field and the button through
 * refreshView. A ringing phone, screen-off or disabled accessibility can cancel or hide a
 * force-stop run.
 */
package com.pelsavio.optimizer.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.ForceStopAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RunningAppsActivity extends TrackedMenuActivity {

    /**
     * Only WAITING makes onStart begin a scan, and FINISHED_CLEAN makes list taps be ignored;
     * refreshView uses the scan and unoptimizable values to set the button.
     */
    public enum MemoryState {
        WAITING,
        SCANNING,
        FINISHED_SCAN,
        CLEANNING,
        FINISHED_CLEAN,
        UN_OPTIMIZEABLE
    }

    /**
     * Opens the list for manual use; the flag is a request only, because onCreate drops force stop
     * unless the needed accessibility services are enabled.
     */
    public static void start(Context context, boolean useForceStop) {
        Intent intent = new Intent(context, RunningAppsActivity.class);
        intent.putExtra("use_force_stop", useForceStop);
        context.startActivity(intent);
    }

    /**
     * Starts an unattended run: the window is made invisible, every app is selected and the
     * optimize click fires when the scan ends; a non-empty checkingPkg limits the scan to that one
     * package, and the toast text is shown when the run finishes. The new-task flag allows a
     * non-Activity context.
     */
    public static void startAutoOptimize(Context context, boolean useForceStop, String checkingPkg, String checkingFinishToast) {
        Intent intent = new Intent(context, RunningAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("use_force_stop", useForceStop);
        intent.putExtra("auto_optimize", true);
        intent.putExtra("checking_pkg", checkingPkg);
        intent.putExtra("checking_finished_toast", checkingFinishToast);
        context.startActivity(intent);
    }

    /**
     * Like startAutoOptimize but without a single package or finish toast; isFromShortcut becomes
     * the auto_optimize extra, so a shortcut launch cleans at once.
     */
    public static void startOptimize(Context context, boolean useForceStop, boolean isFromShortcut) {
        Intent intent = new Intent(context, RunningAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("use_force_stop", useForceStop);
        intent.putExtra("auto_optimize", isFromShortcut);
        context.startActivity(intent);
    }


    /**
     * Passed to the cleaning thread, which posts scan and cleaning messages to it; set to null in
     * onDestroy after its queue is cleared.
     */
    private MessageHandler handler;

    private MemoryState state = MemoryState.WAITING;
    private boolean useForceStop = false;
    private boolean autoOptimize = false;
    private Button optimizeButton;
    private View noAppsView;
    private ListView listView;
    private AppListAdapter adapter;
    private String checkingPkg = null;
    private String finishedToast = null;
    /**
     * Backing list shared with the adapter; the handler appends to it and startScan clears it,
     * each followed by notifyDataSetChanged.
     */
    private List<ProcessItem> processList = new ArrayList<ProcessItem>();
    /**
     * These counters are advanced by message 402; totalCount is set from the selection when
     * optimize is clicked.
     */
    private long releasedBytes = 0;
    private int cleanedCount = 0;
    private int totalCount = 0;
    private float progress = 0;
    /**
     * Blocks a second optimize click from starting another run; cleared only when a manual
     * force-stop run completes.
     */
    private boolean cleaning = false;
    /**
     * Last call state seen, so a repeated RINGING callback sends message 605 only once until
     * another state is reported.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Created in initViews; in force-stop mode it is also the overlay's listener, so a replacement
     * thread must be set on the overlay as well.
     */
    private KillProcessThread cleanThread = null;
    private BoastOverlay overlay = new BoastOverlay();

    private View.OnClickListener optimizeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!cleaning) {
                cleaning = true;
                // The click takes whatever is selected now; totalCount feeds the progress formula
                // in message 402.
                List<ProcessItem> apps = adapter.getSelectedApps();
                totalCount = apps.size();
                if (useForceStop) {
                    // A negative value shows the overlay instead of updating its progress.
                    setOverlay(true, -1, null);
                    // Set translucent only when force stop
                    if (!ActivityUtil.isTranslucentDisabled() && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtil.setTranslucent(RunningAppsActivity.this, false, R.color.black, false);
                            }
                        }, 200);
                    }

                    // The thread is created in initViews; a thread that has already run cannot be
                    // started again, so a later force-stop run gets a new one.
                    if (cleanThread.getState() != Thread.State.NEW) {
                        cleanThread = KillProcessThread.createFromActivity(RunningAppsActivity.this, null, handler);
                        overlay.setListener(cleanThread);
                        cleanThread.setReportResult(!autoOptimize);
                    }
                    cleanThread.setAppList(apps);
                    cleanThread.start();
                    AnalyticsTracker.getInstance(RunningAppsActivity.this).logAppFreezeClick();

                } else {
                    // Outside force-stop mode, cleaning happens in BoastActivity with the main
                    // entry's handler, and this screen closes.
                    BoastActivity.start(RunningAppsActivity.this, OptimizerMainEntry.getHandler(), apps);
                    AnalyticsTracker.getInstance(RunningAppsActivity.this).logOptimizeClick();
                    finish();
                }
            }
        }
    };

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            refresh();
        }
    };

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // app loading finished
                case 300: {
                    // Checkboxes become usable again; if the adapter has no rows the state becomes
                    // UN_OPTIMIZEABLE instead, which in auto mode closes the screen.
                    setState(MemoryState.FINISHED_SCAN);
                    adapter.setCheckboxesDisabled(false);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(0);
                    if (adapter.getCount() > 0) {
                        refreshView(MemoryState.FINISHED_SCAN);
                    } else {
                        setState(MemoryState.UN_OPTIMIZEABLE);
                        refreshView(MemoryState.UN_OPTIMIZEABLE);
                    }
                    // The empty view replaces the list only when no app was added at all.
                    if (processList.size() == 0) {
                        noAppsView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
                break;
                // one app loaded
                case 200: {
                    ProcessItem item = (ProcessItem) msg.obj;
                    // Rules apply in order, later ones overriding: optimize mode selects apps not
                    // whitelisted, force-stop mode starts unchecked, dev mode reapplies the
                    // whitelist rule and auto mode selects all; force stop with auto ends up
                    // selected.
                    if (!useForceStop) {
                        item.selected = !NetworkSwitcher.isWhitelisted(item.getPackageName());
                    } else {
                        item.selected = false;
                    }
                    if (Settings2.isDevMode()) {
                        item.selected = !NetworkSwitcher.isWhitelisted(item.getPackageName());
                    }
                    if (autoOptimize) {
                        item.selected = true;
                    }
                    // Excluded packages are dropped here, after their selection was set, so they
                    // never reach the list.
                    if (!PackageUtils.isExcluded(RunningAppsActivity.this, item.getPackageName())) {
                        processList.add(item);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                }
                // memory released by one app
                case 402: {
                    // The first totalCount reports each add their bytes and set progress to
                    // cleanedCount × 0.9 / totalCount, so the counted apps fill only 90%: 3 of 4
                    // gives 0.675. Later reports add 0.01 each and count no bytes.
                    long bytes = (Long) msg.obj;
                    if (cleanedCount < totalCount) {
                        cleanedCount++;
                        releasedBytes += bytes;
                        progress = ((float) cleanedCount) * 0.9f / totalCount;
                    } else {
                        progress += 0.01;
                    }
                    break;
                }
                // force stop complete
                case 500: {
                    // Auto runs hide the overlay, close and show the toast; manual runs show the
                    // count and bytes in the overlay and reset cleaning so another run can start.
                    if (autoOptimize) {
                        overlay.hide();
                        finish();
                        showFinishToast();
                    } else {
                        overlay.finishBoast(cleanedCount, releasedBytes);

                        setState(MemoryState.FINISHED_CLEAN);
                        refreshView(MemoryState.FINISHED_CLEAN);
                        cleaning = false;
                    }
                    break;
                }
                // force stopping one app
                case 401: {
                    // Puts the app's package and label text in the overlay with the progress from
                    // the last 402 report.
                    ProcessItem item = (ProcessItem) msg.obj;
                    Logger.debug("RunningAppsActivity", "cleaning " + item.getPackageName());
                    setOverlay(true, progress, item.toString());
                    break;
                }
                // accessibility service disabled
                case 600:
                    // Cancels the run and the accessibility watcher, then shows the warning toast
                    // five seconds later.
                    cleanThread.cancel();
                    ForceStopAccessibility.stopWatching();
                    try {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RunningAppsActivity.this, R.string.accessibility_abnormal, Toast.LENGTH_LONG).show();
                            }
                        }, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // incoming call
                case 605:
                    // Only a force-stop run is cancelled; two seconds later the screen closes and
                    // the overlay is hidden.
                    if (useForceStop) {
                        cleanThread.cancel();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                setOverlay(false, 100, null);
                            }
                        }, 2000);
                    }
                    break;
            }
        }

    }

    /**
     * Registered only in force-stop mode; screen off stops the watcher and hides the overlay, and
     * unlocking shows it again only while the watcher is still active.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                ForceStopAccessibility.stopWatching();
                setOverlay(false, 100, null);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (ForceStopAccessibility.isWatching()) {
                    setOverlay(true, -1, null);
                }
            }
        }
    };

    /**
     * Only a change into RINGING sends message 605; OFFHOOK and IDLE just record the state, which
     * lets the next ring be reported again.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String numberFromCall) {
            super.onCallStateChanged(state, numberFromCall);
            //NOTE: should stop operation after received call
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Logger.debug(RunningAppsActivity.class.getSimpleName(), "CALL_STATE_RINGING received");
                if (callState != TelephonyManager.CALL_STATE_RINGING) {
                    callState = TelephonyManager.CALL_STATE_RINGING;
                    handler.sendEmptyMessage(605);
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                Logger.debug(RunningAppsActivity.class.getSimpleName(), "CALL_STATE_OFFHOOK received");

                if (callState != TelephonyManager.CALL_STATE_OFFHOOK) {
                    callState = TelephonyManager.CALL_STATE_OFFHOOK;
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Logger.debug(RunningAppsActivity.class.getSimpleName(), "CALL_STATE_IDLE received");
                if (callState != TelephonyManager.CALL_STATE_IDLE) {
                    callState = TelephonyManager.CALL_STATE_IDLE;
                }
            } else {
                Logger.debug(RunningAppsActivity.class.getSimpleName(), "unknown call state");
            }
        }

    };

    /**
     * Uses its argument rather than the state field, so callers set both; WAITING and
     * FINISHED_CLEAN leave the views unchanged.
     */
    private void refreshView(MemoryState state) {
        Logger.debug("RunningAppsActivity", "Memory State:" + state.toString());

        switch (state) {
            case WAITING:
                break;
            case SCANNING: {
                // While scanning the button is disabled with scanning text; the list is attached
                // so rows show as they arrive.
                optimizeButton.setOnClickListener(refreshClickListener);
                optimizeButton.setEnabled(false);
                optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
                optimizeButton.setText(R.string.optimizer_scanning);
                listView.setAdapter(adapter);
                break;
            }

            case FINISHED_SCAN: {
                // The button is enabled only when at least one app is selected; in auto mode the
                // click listener is then called directly, starting cleaning with no tap.
                if (adapter.getSelectedApps().size() > 0) {
                    optimizeButton.setEnabled(true);
                    optimizeButton.setTextColor(getResources().getColor(R.color.charcoal));
                } else {
                    optimizeButton.setEnabled(false);
                    optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
                }
                optimizeButton.setText(useForceStop ? R.string.stop_apps : R.string.optimize);
                optimizeButton.setOnClickListener(optimizeClickListener);

                listView.setAdapter(adapter);
                if (autoOptimize) {
                    optimizeClickListener.onClick(optimizeButton);
                }
                break;
            }
            case FINISHED_CLEAN: {

                break;
            }
            case UN_OPTIMIZEABLE: {
                // In auto mode nothing can be cleaned, so the screen closes and the finish toast
                // appears.
                if (autoOptimize) {
                    finish();
                    showFinishToast();
                }
                optimizeButton.setEnabled(false);
                optimizeButton.setText(useForceStop ? R.string.stop_apps : R.string.optimize);
                optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
                break;
            }
        }
    }

    /**
     * With no checkingPkg the thread loads apps in the background and posts its own messages;
     * otherwise the single package is built on the calling thread and messages 100, 200 and 300
     * are queued in that order, so the item is added before the scan ends.
     */
    private void startScan() {

        processList.clear();
        adapter.setCheckboxesDisabled(true);
        adapter.notifyDataSetChanged();

        setState(MemoryState.SCANNING);
        refreshView(MemoryState.SCANNING);

        if (TextUtils.isEmpty(checkingPkg)) {
            cleanThread.loadAppsInBackground(true);
        } else {
            handler.obtainMessage(100, null).sendToTarget();
            ProcessItem item = cleanThread.buildAppInfo(checkingPkg, false);
            handler.obtainMessage(200, item).sendToTarget();
            handler.obtainMessage(300, item).sendToTarget();
        }
    }

    /**
     * Uses the application context, which stays valid after finish(), and both callers call
     * finish() first; an empty or missing text shows nothing.
     */
    private void showFinishToast() {
        if (!TextUtils.isEmpty(finishedToast)) {
            Toast.makeText(getApplicationContext(), finishedToast, Toast.LENGTH_LONG).show();
        }
    }

    public RunningAppsActivity.MemoryState getState() {
        return state;
    }

    public void setState(RunningAppsActivity.MemoryState state) {
        this.state = state;
    }

    public void setOverlay(final boolean visible, final float value, final String text) {
        if (Build.VERSION.SDK_INT > 100000) {
            return;
        }
        // Acts only in force-stop mode with WTPService supported and accessibility enabled. Work
        // runs on the UI thread, so cleaning callbacks may call it from any thread. visible false
        // hides, a negative value shows, any other value updates progress; the last argument is
        // true when all apps were scanned rather than one package.
        if (useForceStop && WTPService.isSupported() && WTPService.isAccessibilityEnabled()) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            if (value < 0) {
                                overlay.show(RunningAppsActivity.this);
                            } else {
                                overlay.updateProgress(value, text, TextUtils.isEmpty(checkingPkg));
                            }
                        } else {
                            overlay.hide();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Needs useForceStop, autoOptimize and the handler set first, since the title, description and
     * thread type depend on them; the thread is created but not started here.
     */
    public void initViews() {
        setContentView(R.layout.optimizer_memory_fragment);

        getSupportActionBar().setTitle(useForceStop ? R.string.hibernate : R.string.running_apps);

        TextView descView = (TextView) findViewById(R.id.tv_desc);
        descView.setText(useForceStop ? R.string.hibernate_desc : R.string.optimize_desc);
        if (!useForceStop) {
            descView.setVisibility(View.GONE);
        }

        optimizeButton = (Button) findViewById(R.id.button_memory_optimize);
        noAppsView = findViewById(R.id.tv_no_apps);

        listView = (ListView) findViewById(R.id.listview_running_process);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // After a finished clean, taps are ignored. A tap flips the row; in optimize mode
                // unchecking whitelists the package and checking removes it, so the choice becomes
                // the default selection on the next scan.
                if (RunningAppsActivity.this.getState() == MemoryState.FINISHED_CLEAN) {
                    return;
                }

                ProcessItem item = (ProcessItem) adapter.getItem(position);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.process_checkbox);
                if (!checkBox.isChecked()) {
                    adapter.setChecked(position, true);
                    if (!useForceStop) {
                        NetworkSwitcher.removeFromWhitelist(item.getPackageName());
                    }
                } else {
                    adapter.setChecked(position, false);
                    if (!useForceStop) {
                        NetworkSwitcher.addToWhitelist(item.getPackageName());
                    }
                }

                // Same rule as after a scan: the button is usable only while something is
                // selected.
                if (adapter.getSelectedApps().size() > 0) {
                    optimizeButton.setEnabled(true);
                    optimizeButton.setTextColor(getResources().getColor(R.color.charcoal));
                } else {
                    optimizeButton.setEnabled(false);
                    optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
                }
            }

        });

        // Force stop needs an Activity-based thread that also serves as the overlay's listener;
        // optimize mode uses a context-based one.
        if (useForceStop) {
            cleanThread = KillProcessThread.createFromActivity(this, null, handler);
            overlay.setListener(cleanThread);
        } else {
            cleanThread = KillProcessThread.createFromContext(this, null, handler);
        }
        // Results are reported only for manual runs.
        cleanThread.setReportResult(!autoOptimize);
    }

    public void refresh() {
        try {

            // startScan's exceptions end here, leaving the screen in whatever state was reached.
            startScan();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.RunningAppsActivity");
        super.onCreate(savedInstanceState);

        // The handler must exist before initViews, which passes it to the thread.
        handler = new MessageHandler();
        setState(MemoryState.WAITING);

        adapter = new AppListAdapter(this, processList);

        checkingPkg = getIntent().getStringExtra("checking_pkg");
        finishedToast = getIntent().getStringExtra("checking_finished_toast");
        autoOptimize = getIntent().getBooleanExtra("auto_optimize", false);
        useForceStop = getIntent().getBooleanExtra("use_force_stop", false);

        // Force stop survives only with WTPService accessibility enabled and, for manual runs
        // above Android M, the force-stop accessibility service enabled too.
        useForceStop = useForceStop && WTPService.isAccessibilityEnabled();
        if (!autoOptimize && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            useForceStop = useForceStop && ForceStopAccessibility.isEnabled();
        }
        // Screen events are watched only in force-stop mode; onDestroy unregisters under the same
        // condition.
        if (useForceStop) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenReceiver, intentFilter);
        }
        initViews();

        if (autoOptimize) {
            // Auto runs keep the window fully transparent, so the user sees only the overlay or
            // toast.
            getWindow().getDecorView().setAlpha(0);
        }

        instance = new WeakReference<>(this);
        TelephonyManager marshmallowTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening starts here and is turned off in onDestroy with LISTEN_NONE.
        marshmallowTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private static WeakReference<RunningAppsActivity> instance;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("RunningAppsActivity", "onDestroy");

        instance = null;
        if (useForceStop) {
            unregisterReceiver(screenReceiver);
        }
        if (handler != null) {
            // Clearing the queue drops pending delayed toasts, finishes and thread messages.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        TelephonyManager marshmallowTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        marshmallowTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //disable back key when hibernate start
        if (keyCode == KeyEvent.KEYCODE_BACK && useForceStop && cleanThread != null && cleanThread.isAlive()) {
            Logger.error("RunningAppsActivity", "Force Stopping, ignore the back key");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.RunningAppsActivity");
        super.onResume();
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.RunningAppsActivity");
        super.onStart();

        // Only the first start scans; later starts just reattach the adapter and keep the current
        // list and state.
        if (getState() == MemoryState.WAITING) {
            refresh();
        } else {
            listView.setAdapter(adapter);
        }
    }
}
