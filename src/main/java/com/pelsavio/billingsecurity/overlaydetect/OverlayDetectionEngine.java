package com.pelsavio.billingsecurity.overlaydetect;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.common.Status;
import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.billingsecurity.scan.PkgInfoRecord;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * OverlayDetectionEngine
 *
 * Watches accessibility events from unknown or unsafe packages while a watched process is in
 * the foreground. When such a package draws over the current process, a message is posted on
 * the EventBus and a warning window is shown to the user.
 */
public class OverlayDetectionEngine implements PayGuardDataLayer.TrustedAppListener  {

    // Class name for logging
    private static final String TAG = OverlayDetectionEngine.class.getSimpleName();
    // These static sets are reloaded through the load methods below.
    // Packages that are used to compare the occurrence of Accessibility event
    public static Set<String> watchedProcesses = new HashSet<String>();
    // These are potentially unsafe packages from the billing security scan.
    public static Set<String> unsafePackages = new HashSet<String>();
    /**
     * These sets are replaced whole, not changed in place, by the load methods; readers on other
     * threads may see the old or the new set.
     */
    public static Set<String> unknownPackages = new HashSet<String>();

    // Holds the state of the current overlay detection
    private final OverlayDetectionState overlayState = new OverlayDetectionState();

    // Executor for pool of threads to put work on
    private ExecutorService executor = null;
    // Process that was in the foreground when the last event was checked
    private String currentProcess = "";
    private Context context;
    /**
     * Replaced by onTrustedAppsChanged, possibly from another thread, while shouldHandlePackage
     * reads it.
     */
    private HashSet<String> ignoredPackages = new HashSet<String>();

    /**
     * When one of these packages is the current process, queued events are dropped without an
     * overlay check.
     */
    private List<String> launcherPackages = new ArrayList<>(Arrays.asList(
            "com.google.android.googlequicksearchbox",
            "com.sec.android.app.launcher",
            "com.google.android.apps.nexuslauncher"));

    /**
     * Constructor
     *
     * @param context
     */
    public OverlayDetectionEngine(Context context) {
        this.context = context;

        // Register as a subscriber so that this object can receive and post messages
        // on the EventBus.
        EventBus.getDefault().register(this);

        // Retrieve watched processes
        this.loadWatchedProcesses();

		// Retrieve unsafe packages
        this.loadUnsafePackages();

		// Retrieve unknown packages
        this.loadUnknownPackages();

        // Start worker pool of 5 threads
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Execute the given Runnable task on the executor, if it is still running.
     *
     * @param task
     */
    private void postTask(Runnable task) {
        // After release() the executor is null and tasks are dropped without being run.
        if (task != null && executor != null && !executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * Using the source we got from the window style event, check if its from a known legitimate activity
     *
     * @param process Main process text
     * @param clazz   Class string i.e. "com.example.MainActivity"
     * @param pkg     Package the event came from
     */
    private synchronized void checkForOverlay(String process, String clazz, String pkg) {
        // Both checks return early, so an empty process or package never counts as an overlay.
        if (process == null || process.isEmpty()) {
            Log.d(TAG, "checkForOverlay: Process is empty");
            return;
        }
        // Compare the source current package and compared to the process detected earlier
        if (pkg == null || pkg.isEmpty()) {
            Log.d(TAG, "checkForOverlay: Process is empty");
            return;
        }
        Log.d(TAG, String.format("Comparing %s with process %s", pkg, process));
        // A package that differs from the process indicates a possibly malicious overlay
        if (!pkg.startsWith(process)) {

            Log.i(TAG, String.format("Overlay found by package %s over %s", pkg, process));
            overlayState.setOverlayPackage(pkg);
            overlayState.setOverlayAppName(CommonUtils.getAppLabel(context, pkg));
            overlayState.setBasePackage(process);
            // The overlay fields above are written even while an alert is showing, so a later
            // detection can change what a visible alert's buttons act on.
            if (!overlayState.isAlertShowing() && !overlayState.isOverlayDetected()) {
                overlayState.setOverlayDetected(true);
                Log.d(TAG,"UNKNOWN_PKG:"+unknownPackages.toString());
                Log.d(TAG,"UNSAFE_PKG:"+unsafePackages.toString());
                // Unknown takes priority: a package in both sets is posted as TYPE_APP.
                if (unknownPackages.contains(pkg)) {
                    //trigger alert dialog
                    EventBus.getDefault().post(new Status(Status.TYPE_APP, pkg));
                } else if (unsafePackages.contains(pkg)) {
                    //trigger alert dialog
                    EventBus.getDefault().post(new Status(Status.TYPE_WIFI, pkg));
                }
            }
        }

    }

    /**
     * Retrieve the set of installed packages to be compared with the current process
     */
    public static void loadWatchedProcesses() {
        // Fetch new list of installed packages
        watchedProcesses = BillingAppHelper.getInstance().getInstalledPackageNames();
    }


    /**
     * Retrieve list of malicious packages and refresh the service registration.
     */
    public static void loadUnsafePackages() {
        // Each load refreshes registration, so the constructor refreshes twice; both sets must be
        // assigned before the last refresh.
        unsafePackages = BillingAppHelper.getInstance().getVirusPackageNames();
        refreshServiceRegistration();
    }

    /**
     * Retrieve list of unknown packages and refresh the service registration.
     */
    public static void loadUnknownPackages() {
        unknownPackages = BillingAppHelper.getInstance().getUnknownPackageNames();
        refreshServiceRegistration();
    }

    // Unregister and re-register the Payguard Accessibility's service packages to make sure we
    // are detecting for associative Accessibility events
    private static void refreshServiceRegistration() {
        // Unregister first so packages dropped from the sets stop sending events.
        try {
            PayguardAccessibility accessibility = PayguardAccessibility.getInstance();
            if (accessibility != null) {
                accessibility.unregisterPackage(32);
                accessibility.registerPackage(OverlayDetectionEngine.unsafePackages,
                        32);
                accessibility.registerPackage(OverlayDetectionEngine.unknownPackages,
                        32);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Initialize overlay detection engine
     */
    public void register() {
        PayGuardDataLayer dataLayer = PayGuardDataLayer.getInstance();

        // Retrieve new set of trusted packages as they are modified
        dataLayer.setTrustedListener(this);
    }

    /**
     * Thread safe handling of accessibility event chain sequence detection
     *
     * @param event
     */
    public void handleAccessibilityEvent(final AccessibilityEvent event) {
        // Checked before the detected flag, so skipping leaves overlay state untouched.
        if (ActivityUtil.isKeyguardActive(this.context)) {
            return;
        }

        // One detection at a time; the flag clears only through overlayState.reset() from the
        // alert buttons.
        if (overlayState.isOverlayDetected()) {
            Log.d(TAG, "checkForOverlay: Overlay already detected, skipping check");
            return;
        }

        // An event may come without a package name; window events have a source
        String pkg = (event.getPackageName() == null) ? null : event.getPackageName().toString();
        final int eventType = event.getEventType();
        // Only handle events from unknown or unsafe packages that are not trusted
        if (shouldHandlePackage(pkg)) {
            // Fall-back if no valid source information is obtained
            final String sourceInfo = event.toString();
            // getSource() may return null; the class name then stays "".
            AccessibilityNodeInfo node = event.getSource();
            String src = "";

            // Window change events have source views
            if (node != null) {
                src = node.getClassName().toString();
            }

            final String tempSource = src;
            final String tempPkg = (pkg == null) ? "" : pkg;
            Log.d(TAG, String.format("event %d from %s, %s",
                    eventType, tempSource, sourceInfo));

            // Queue the event processing on the worker pool
            postTask(new Runnable() {
                @Override
                public void run() {
                    // Only continue processing if this event triggered from a
                    // specific process (i.e. com.example)
                        if ( launcherPackages.contains(currentProcess)) {
                            Log.d(TAG, String.format("Event %s processing aborted since its base process %s since its a base process", eventType, currentProcess));
                        } else if (watchedProcesses.contains(currentProcess)) {
                            if (eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                                Log.d(TAG, "*** WINDOW CHANGED! ***");
                                Log.i(TAG, String.format("Checking %s for overlay: %s, %s",
                                        currentProcess, tempSource, tempPkg));
                                checkForOverlay(currentProcess, tempSource, tempPkg);
                            } else if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                                // Another check for overlay (PopupWindow, Menu or Dialog)
                                Log.d(TAG, "***PopupWindow, Menu or Dialog opened***");
                                checkForOverlay(currentProcess, tempSource, tempPkg);
                            } else {
                                Log.d(TAG, String.format("***Unknown event %d***", eventType));
                            }
                            Log.i(TAG, String.format("Event %d, %s", eventType, sourceInfo));
                            Log.i(TAG, String.format("Finished processing event %d", eventType));
                        }
                }
            });
        }
    }

    /**
     * Called by the data layer when the set of trusted packages changes
     *
     * @param packageSet
     */
    @Override
    public void onTrustedAppsChanged(HashSet<String> packageSet) {
        if (packageSet == null || packageSet.isEmpty()) {
            ignoredPackages.clear();
        } else {
            ignoredPackages = new HashSet<String>(packageSet);
        }
    }

    /**
     * Only handle events from untrusted unknown or unsafe packages while a watched
     * process (or none) is in the foreground
     * @param packageName
     */
    public boolean shouldHandlePackage(String packageName) {
        // Also updates currentProcess as a side effect, so calling this changes what queued tasks
        // compare against.
        boolean shouldChecking = false;

        // Verify minimum information can be found (that we need)
        if (!TextUtils.isEmpty(packageName) && !ignoredPackages.contains(packageName)) {
            currentProcess = BillingMonitor.currentPackage;
            Log.d("Overlay Detect Engin ","current process:"+currentProcess);
            // An empty current process still allows handling, but the queued task then finds it in
            // neither list and does nothing.
            if (TextUtils.isEmpty(currentProcess) || watchedProcesses.contains(currentProcess)) {
                if (unknownPackages.contains(packageName) || unsafePackages.contains(packageName)) {
                    shouldChecking = true;
                }
            }
        }

        return shouldChecking;
    }

    public void release() {
        PayGuardDataLayer.getInstance().clearTrustedListener();

        // Unregister, no longer listening for messages
        EventBus.getDefault().unregister(this);

        // Clean up thread pool to reduce background resource usage
        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts running ones.
            try {executor.shutdownNow();} catch (Exception e) {e.printStackTrace();};
            executor = null;
        }
    }

    /**
     * Runs on the main thread, since WindowManager.addView and view inflation need the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Status status) {
        final int statusCode = status.getCode();
        Log.i(TAG, "onMessageEvent: " + statusCode);

        // Create Window parameters settings
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (ActivityUtil.isAndroidOOrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // 90% of screen width: a 1080-pixel-wide display gives a 972-pixel window.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Create Window and set parameters
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Show Window View
        final View overlayView = View.inflate(context, R.layout.overlay_alert, null);
        final TextView trustLinkView = (TextView) overlayView.findViewById(R.id.tv_trust_link);
        final TextView overlayDescView = (TextView) overlayView.findViewById(R.id.tv_overlay_desc);
        final TextView detailDescView = (TextView) overlayView.findViewById(R.id.tv_detail_desc);
        final TextView adwareLinkView = (TextView) overlayView.findViewById(R.id.tv_adware_link);

        final Button removeButton = (Button) overlayView.findViewById(R.id.btn_realtime_remove);
        final Button closeButton = (Button) overlayView.findViewById(R.id.btn_close);
        final ImageView iconView = (ImageView) overlayView.findViewById(R.id.img_icon);

        // Read once here; the buttons act on this package even if the state changes later.
        final String overlayPackage = overlayState.getOverlayPackage();
        final String appName = overlayState.getOverlayAppName();

        trustLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trust this package
                PayGuardDataLayer.getInstance().addApprovedApp(new PkgInfoRecord(appName, overlayPackage));
                AnalyticsTracker.getInstance(context).logPayGuardOverlayTrust(appName, overlayPackage);
                try {
                    windowManager.removeView(overlayView); // Minimize
                } catch (Exception e) {
                    Log.d("Overlay Detect Engin","exception to remove view."+e.getMessage());
                }

                // Toast success
                String success = String.format(context.getResources().getString(
                        R.string.payguard_overlay_toast_trust), appName);
                Toast.makeText(context, success, Toast.LENGTH_LONG).show();
                // Overlay view no longer showing, reset state
                overlayState.reset();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusCode == Status.TYPE_WIFI) {
                    // Uninstall this package
                    Uri packageUri = Uri.parse("package:" + overlayPackage);
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageUri);
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(uninstallIntent);
                } else if (statusCode == Status.TYPE_APP) {
                    // Stop this app
                    String success = String.format(context.getResources().getString(
                            R.string.payguard_overlay_toast_stopped), appName);
                    RunningAppsActivity.startAutoOptimize(context, true, overlayPackage, success);
                }
                try {
                    windowManager.removeView(overlayView); // Minimize
                } catch (Exception e) {
                    Log.d("Overlay Detect Engin","exception to remove view."+e.getMessage());
                }
                overlayState.reset();
            }
        });

        adwareLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Learn more about Adware
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UrlProvider.getAdwareInfoUrl(context)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close this Window
                try {
                    windowManager.removeView(overlayView); // Minimize
                } catch (Exception e) {
                    Log.d("Overlay Detect Engin","exception to remove view."+e.getMessage());
                }
                // Reset the detection state after a delay
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overlayState.reset();
                    }
                }, 10000);
            }
        });

        AlertRecord reportData = new AlertRecord(appName);
        if (statusCode == Status.TYPE_WIFI) {
            // Hide trust link for unsafe packages
            trustLinkView.setVisibility(View.GONE);
            // 2 marks an unsafe package and 1 an unknown one in the stored history record.
            reportData.setExtraStatus(2);
        } else {
            iconView.setImageResource(R.drawable.ico_preinstall_result_yellow);
            overlayDescView.setText(R.string.payguard_overlay_unknown);
            detailDescView.setText(R.string.payguard_overlay_unknown_desc);
            removeButton.setText(R.string.payguard_overlay_button_forcestop);
            reportData.setExtraStatus(1);
        }

        if (overlayView != null) {
            TextView nameTextView = (TextView) overlayView.findViewById(R.id.tv_app_name);
            nameTextView.setText(String.format(context.getResources().getString(R.string.payguard_overlay_app),
                    appName));
        }

        Log.i(TAG, "!!!  OVERLAY WARNING VIEW ADDED !!!");
        // Alert showing is set only after addView succeeds; if addView throws, the detected flag
        // stays set and blocks further checks.
        windowManager.addView(overlayView, layoutParams);
        overlayState.setAlertShowing(true);

        PayGuardDataLayer.getInstance().addHistory(reportData);
        AnalyticsTracker.getInstance(context).logPayGuardOverlayDetect(appName, overlayPackage,
                CommonUtils.getVersionCodeString(context, overlayPackage));
    }

}
