/*
 * Walks the user through granting a set of permissions chosen from the "is_source" extra, showing
 * them in a list with a circular progress view. setupPermissionList builds the ordered items list
 * once. The allow button calls requestPermission, which sends the user to the system settings
 * screen, runtime dialog or document picker for the item at currentIndex. While the user is away,
 * a background thread polls checkPermissions once a second and relaunches this activity when that
 * item is granted. onResume then refreshes every item's state, finds the first missing one and,
 * after a settings round trip, chains straight to the next request; once nothing is missing it
 * plays a completion animation or opens the login screen. The fields currentIndex, pendingIndex,
 * returnFromSettings, screenOn and threadStarted carry this flow between the UI thread, the
 * polling thread and the screen receiver.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permission;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.appmanager.ui.AppAPKFragment;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.CirclePermission;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.consumer.tutorial.BackgroundView;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

public class AllowPermissionsActivity extends TrackedActivity {

    private final static String TAG = LogTags.makeTag(AllowPermissionsActivity.class);

    /**
     * Kinds of access a list entry can stand for; each has its own grant check in
     * refreshPermissionStates and its own route in requestPermission, and setupPermissionList
     * never adds CAMERA, which requestPermission treats like STORAGE.
     */
    private enum PermissionType{ALTER_WINDOW, USAGE_ACCESS, APP_PERMISSIONS, ACCESSIBILITY, CAMERA, PHONE, STORAGE,
        LOCATION, DEVICE_ADMIN, SDCARD, DO_NOT_DISTURB_ACCESS};

    /**
     * NONE marks an item still missing; it drives the grey or green row icon and the progress
     * count.
     */
    private enum PermissionState{NONE, GRANTED};
    private TextView descView;
    private ListView listView;
    private PermissionAdapter adapter;
    private CirclePermission circlePermission;
    private Button allowButton;
    LottieAnimationView animationView;
    private LinearLayout hintLayout;
    private BackgroundView backgroundView;
    private List<String> pendingPermissionNames = new ArrayList<String>();

    private Handler handler;
    /**
     * Index of the first missing item found by the last refreshPermissionStates pass; it keeps its
     * old value when a pass finds nothing missing.
     */
    private int pendingIndex;
    private boolean allGranted;
    /**
     * Index into items of the entry that requestPermission acts on and that checkPermissions
     * polls; starts at 0 and is moved to pendingIndex in onResume.
     */
    private int currentIndex;
    /**
     * Ordered entries for this launch; null until setupPermissionList runs, and empty when the
     * source is missing or not recognised.
     */
    private List<PermissionItem> items = null;

    /**
     * Loop condition of the polling thread: cleared on screen off, home, recents, full grant or
     * destroy, which ends the loop; set again by onResume while items remain missing.
     */
    private boolean screenOn = true;
    /**
     * True when onResume should treat this resume as the return from a grant attempt and move on;
     * set by backToActivity, a granted runtime request, a confirmed device admin grant or a stored
     * card selection, and cleared each time requestPermission runs.
     */
    private boolean returnFromSettings = false;
    /**
     * Guards startPolling so only one polling thread is started; the screen receiver clears it so
     * the next onResume can start a fresh thread after the old loop ends.
     */
    private boolean threadStarted = false;
    /**
     * The "is_source" extra; it picks the items, the icon, the description texts, the toast
     * wording and where the result goes.
     */
    private String source;
    /**
     * Shared by the LOCATION and APP_PERMISSIONS polling cases to split them in two stages: first
     * the runtime permission, then the device location switch.
     */
    private boolean locationGranted = false;

    /**
     * Stops polling when the user leaves via home or recents or turns the screen off, so the
     * thread does not keep relaunching this screen in the background.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";
        final String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Logger.debug(TAG, "system dialog:" + reason);
                if (reason != null) {
                    // Only these two close reasons count as leaving; other reasons for closing
                    // system dialogs leave polling running.
                    if (reason.equals(homeKey) || reason.equals(recentAppsKey)) {
                        threadStarted = false;
                        screenOn = false;
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Clearing both flags ends the current loop and lets startPolling start a new
                // thread on the next onResume.
                threadStarted = false;
                screenOn = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Only re-enables the flag; no thread is started here, so polling resumes only
                // when onResume calls startPolling.
                screenOn = true;
            }
        }
    };

    /**
     * One list entry: a permission kind plus its last checked state, which refreshPermissionStates
     * overwrites on every resume.
     */
    private class PermissionItem {
        PermissionType type;
        PermissionState state;

        public PermissionItem(PermissionType type, PermissionState state) {
            this.type = type;
            this.state = state;
        }
    }

    private boolean pendingIndexSet = false;
    /**
     * Keeps only the first index passed in during one refreshPermissionStates pass, so
     * pendingIndex ends up on the earliest missing item in list order; refreshPermissionStates
     * clears pendingIndexSet at the end of each pass.
     */
    private void recordPendingIndex(int pos) {
        if (!pendingIndexSet) {
            pendingIndex = pos;
            pendingIndexSet = true;
        }
    }

    /**
     * Set when the device admin request is launched, so the next resume that finds admin active
     * can count as a return from settings; device admin is not polled by checkPermissions.
     */
    private boolean deviceAdminPending = false;

    /**
     * Feature icon drawn in the circle view; replaced per source in setupPermissionList and shown
     * at 0.5 there and at 1.0 once all items are granted.
     */
    private int iconRes = R.drawable.icon_feature_permissions_attension;

    /**
     * Opens the system usage access list; any failure to start the screen is caught and logged
     * instead of propagating to the caller.
     */
    public static void openUsageAccessSettings(final Context context) {
        try {
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("go to setting exception: " + Settings.ACTION_USAGE_ACCESS_SETTINGS);
            e.printStackTrace();
        }
    }

    /**
     * Opens the draw-over-other-apps screen with a package URI so the settings page targets this
     * app; failures are caught and logged.
     */
    public static void openOverlaySettings(final Context context) {
        try {
            final Intent intent = new Intent();
            intent.setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("go to setting exception: " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's details page in system settings, the route used for runtime permissions
     * once the in-app dialog is not used; failures are caught and logged.
     */
    public static void openAppDetailsSettings(final Context context) {
        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("go to setting exception: " + Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            e.printStackTrace();
        }
    }

    /**
     * Opens the system accessibility settings list; failures are caught and logged.
     */
    public static void openAccessibilitySettings(final Context context) {
        try {
            final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("go to setting exception: " + Settings.ACTION_ACCESSIBILITY_SETTINGS);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the polling thread; marks the round trip as finished so onResume advances, then
     * starts this activity class again to bring it to the front over the settings screen.
     */
    private void backToActivity() {
        Logger.debug(TAG, "BackToActivity");
        returnFromSettings = true;
        Intent i;
        i=new Intent(this,AllowPermissionsActivity.class);
        startActivity(i);
    }

    // Polled from a background thread; brings this screen back once the current permission is granted
    private void checkPermissions() {

        // The poller can start before items hold anything; an empty list leaves nothing to check.
        if (items == null || items.size() <= 0) {
            return;
        }

        // Only the current item is checked; DEVICE_ADMIN, SDCARD and CAMERA fall through to
        // default, so their return is detected by onActivityResult or refreshPermissionStates
        // instead.
        switch (items.get(currentIndex).type) {

            case ALTER_WINDOW:
                if (PermissionUtil.canDrawOverlays(this)) {
                    backToActivity();
                }
                break;

            case USAGE_ACCESS:
                if (PermissionUtil.hasUsageAccess(this)) {
                    backToActivity();
                }

                break;

            case ACCESSIBILITY:
                if (WTPService.isAccessibilityEnabled()) {
                    backToActivity();
                }
                break;

            // Two stages: the first poll that sees fine location granted sets locationGranted and
            // relaunches; later polls wait for the device location switch, matching
            // requestPermission, which opens location settings once the permission is held.
            case LOCATION:
                if (!locationGranted) {
                    if (PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        locationGranted = true;
                        backToActivity();
                        break;
                    }
                } else {
                    if (GpsLocationChecker.isLocationEnabled()) {
                        backToActivity();
                    }
                }
                break;

            case PHONE:
                if (PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                    backToActivity();
                }
                break;

            case DO_NOT_DISTURB_ACCESS:
                if (PermissionUtil.hasDoNotDisturbAccess(this)) {
                    backToActivity();
                }
                break;

            case STORAGE:
                if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    backToActivity();
                }
                break;

            // Same two-stage pattern as LOCATION but keyed on the runtime permission set from
            // PermissionUtil.hasRuntimePermissions, sharing the locationGranted flag.
            case APP_PERMISSIONS:

                if (!locationGranted) {
                    if (PermissionUtil.hasRuntimePermissions(this)) {
                        locationGranted = true;
                        backToActivity();
                    }
                } else {
                    if (GpsLocationChecker.isLocationEnabled()) {
                        backToActivity();
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Maps the number of items still missing onto 0 to 360 degrees for the circle; for example 3
     * items with 2 missing gives 2 * 360 / 3 = 240, and integer division truncates. An empty list
     * leaves the circle unchanged to avoid dividing by zero.
     */
    private void updateProgress() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).state == PermissionState.NONE) {
                count++;
            }
        }

        if (items.size() > 0) {
            circlePermission.setProgress(count * 360 / items.size());
        }
    }

    /**
     * Hint dialog about the memory card with a single OK button that only dismisses it; shown from
     * onActivityResult.
     */
    private void showSdcardDialog() {
        AlertDialog2 alertDialog2 = new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.key_the_sdcard)
                .setMessage(R.string.permission_sdcard_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog2.show();
    }

    /**
     * Shows the overlay and plays the completion animation; the listener set in initViews finishes
     * the activity when the animation ends.
     */
    private void startCompleteAnimation() {
        backgroundView.setVisibility(View.VISIBLE);
        animationView.setImageAssetsFolder("anim/permission/");
        animationView.setAnimation("permission_complete.json");
        animationView.loop(false);
        animationView.playAnimation();
        // A separate 4000 ms animator drives the Lottie progress from 0 to 1 on each frame.
        ValueAnimator v = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(4000);
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                animationView.setProgress(progress);
                // Past a quarter of the run the hint layout is made visible once and faded in over
                // 1500 ms; isShown keeps this from restarting on later frames.
                if (progress > 0.25 && !hintLayout.isShown()) {
                    hintLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation aa = new AlphaAnimation(0.01f, 1.0f);
                    aa.setDuration(1500);
                    hintLayout.setAnimation(aa);
                }
                // From 90% onward the hint is hidden again before the animation ends.
                if (progress >= 0.9) {
                    hintLayout.setVisibility(View.GONE);
                }
            }
        });
        v.start();
    }

    /**
     * Binds the views from allow_permission_layout; must run after setContentView and before
     * setupPermissionList, which writes to descView, circlePermission and listView.
     */
    private void initViews() {
        descView = (TextView)findViewById(R.id.tv_permission_desc);
        listView = (ListView) findViewById(R.id.listview_result_item);
        circlePermission = (CirclePermission)findViewById(R.id.circleview_feature);
        allowButton = (Button)findViewById(R.id.btn_allow);
        hintLayout = (LinearLayout)findViewById(R.id.ll_animation_hint);
        animationView = (LottieAnimationView)findViewById(R.id.animation_view);
        backgroundView = (BackgroundView)findViewById(R.id.v_background);
        // Mask colour and alpha are set through static calls on BackgroundView, not on the
        // backgroundView instance; 242 of 255 gives a nearly opaque white.
        BackgroundView.setMaskColor(Color.WHITE);
        BackgroundView.setMaskAlpha(242);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.error("Animation:", "start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending the completion animation is what closes this screen on the non-login
                // path.
                Logger.error("Animation:", "end");
                AllowPermissionsActivity.this.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.error("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Logger.error("Animation:", "repeat");
            }
        });
    }

    /**
     * Builds items for the given source in the order they will be requested, sets the icon and
     * description, then wires the list adapter and the allow button.
     */
    private void setupPermissionList() {
        items = new ArrayList<PermissionItem>();
        // A missing extra or a value matching no branch leaves items empty, which onResume treats
        // as everything granted and goes straight to completion.
        source = getIntent().getStringExtra("is_source");
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("from_parental_control")) {  //parental control
                if (!ActivityUtil.isOverlayPermissionExempt()) {
                    items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
                }
                items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
                items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_parental_control;
                descView.setText(R.string.permission_parental_control_desc);
            } else if (source.equals("from_pre_install")) {  //pre install
                items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
                // ALTER_WINDOW is added here only above API 24 (N), while other branches use other
                // API levels or ActivityUtil checks for the same item.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
                }
                iconRes = R.drawable.icon_feature_pre_install;
                descView.setText(R.string.permission_pre_install_desc);
            } else if (source.equals("from_app_manager_apk") || source.equals("from_memory_card")) {  //appmanager  media_card
                items.add(new PermissionItem(PermissionType.STORAGE, PermissionState.NONE));
                if (source.equals("from_app_manager_apk")) {
                    iconRes = R.drawable.ico_feature_app_manager;
                    descView.setText(R.string.permission_app_manager_desc);
                } else {  //media card
                    iconRes = R.drawable.icon_feature_security_scan_grey;
                    descView.setText(R.string.permission_memory_card_desc);
                }

            } else if (source.equals("from_app_manager_freq")) {  //appmanager frequency app
                items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_app_manager;
                descView.setText(R.string.permission_app_manager_desc);
            } else if (source.equals("from_content_shield")) { //surf parental control
                items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_surf_parental_control;
                descView.setText(R.string.permission_content_shield_desc);
            } else if (source.equals("from_wifi_checker")) { // wifi checker control
                // On API levels below 23 (M) the wifi checker list stays empty and the screen
                // completes at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    items.add(new PermissionItem(PermissionType.LOCATION, PermissionState.NONE));
                }
                iconRes = R.drawable.icon_feature_wifi_checker_control;
                descView.setText(R.string.permission_wifi_checker_desc);
            } else if (source.equals("from_call_blocking")) { //call and text blocking
                items.add(new PermissionItem(PermissionType.PHONE, PermissionState.NONE));
                if (ActivityUtil.isDndAccessRequired(this)) {
                    items.add(new PermissionItem(PermissionType.DO_NOT_DISTURB_ACCESS, PermissionState.NONE));
                    descView.setText(R.string.permission_call_blocking_disturb_desc);
                } else {
                    descView.setText(R.string.permission_call_blocking_desc);
                }
                iconRes = R.drawable.ico_feature_call_text_protection;
            } else if (source.equals("from_ldp")) {  // LDP
                if (!ActivityUtil.isOverlayPermissionExempt()) {
                    items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
                }
                items.add(new PermissionItem(PermissionType.DEVICE_ADMIN, PermissionState.NONE));
                items.add(new PermissionItem(PermissionType.APP_PERMISSIONS, PermissionState.NONE));
                items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_threat_ldp;
                descView.setText(R.string.permission_LDP_desc);
            } else if (source.equals("from_collect_log")) { //collect log
                items.add(new PermissionItem(PermissionType.STORAGE, PermissionState.NONE));
                iconRes = R.drawable.icon_feature_collect_log;
                descView.setText(R.string.permission_collect_log_desc);
            } else if (source.equals("from_remote_wipe")) {  // remote wipe
                items.add(new PermissionItem(PermissionType.DEVICE_ADMIN, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_threat_ldp;
                descView.setText(R.string.permission_LDP_desc);
            } else if (source.equals("from_system_tuner")) { //system tuner
                items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                    items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
                    items.add(new PermissionItem(PermissionType.DO_NOT_DISTURB_ACCESS, PermissionState.NONE));
                }
                items.add(new PermissionItem(PermissionType.PHONE, PermissionState.NONE));
                iconRes = R.drawable.ico_feature_sys_tuner;
                descView.setText(R.string.permission_system_tuner_desc);
            } else if (source.equals("from_pay_guard")) { //payguard
                items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
                }
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    items.add(new PermissionItem(PermissionType.LOCATION, PermissionState.NONE));
                }
                iconRes = R.drawable.icon_payguard;
                descView.setText(R.string.permission_payguard_desc);
            } else if (source.equals("from_scan_result") || source.equals("from_scan_advice") || source.equals("from_scan_detail") || source.equals("from_apk_manager")) {  //security scan
                items.add(new PermissionItem(PermissionType.STORAGE, PermissionState.NONE));
                // SDCARD is appended after STORAGE only when ActivityUtil reports card support and
                // the document tree picker exists (API 21 and up).
                if (ActivityUtil.isSdcardSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //check sdcard access
                    items.add(new PermissionItem(PermissionType.SDCARD, PermissionState.NONE));
                }
                iconRes = R.drawable.icon_feature_security_scan_grey;
                descView.setText(R.string.permission_security_scan_desc);
            }
        }

        // Draws the feature icon at 0.5 while items are pending; onResume redraws it at 1.0 on
        // full grant.
        circlePermission.setEmotionIcon(this, iconRes, (float) 0.5);
        adapter = new PermissionAdapter();
        listView.setAdapter(adapter);

        // Both list listeners are empty, so tapping or selecting a row does nothing; only the
        // allow button acts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The button always acts on items[currentIndex], which onResume sets before the button is
        // made visible.
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
    }

    /**
     * Starts at most one background thread that checks the current item once per second until
     * screenOn is cleared.
     */
    private void startPolling() {
        if (!threadStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // screenOn is read without synchronisation from this thread; once it turns
                    // false the loop exits after its current sleep.
                    while (screenOn) {
                        checkPermissions();
                        try {
                            ActivityUtil.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
            // Set on the UI thread after start, so a second call before the screen receiver resets
            // it is ignored.
            threadStarted = true;
        }
    }

    /**
     * Routes the item at currentIndex to its grant screen and shows a toast telling the user what
     * to enable there; the return is picked up by the poller, onRequestPermissionsResult or
     * onActivityResult.
     */
    private void requestPermission() {
        // Cleared first so that a resume before the grant is confirmed is not mistaken for a
        // finished round trip.
        returnFromSettings = false;
        if (items.get(currentIndex).type == PermissionType.ALTER_WINDOW) {
            openOverlaySettings(this);
            Toast.makeText(this, getResources().getString(R.string.permission_toast_1), Toast.LENGTH_LONG).show();
        } else if (items.get(currentIndex).type == PermissionType.USAGE_ACCESS) {
            openUsageAccessSettings(this);
            Toast.makeText(this, getResources().getString(R.string.permission_toast_2), Toast.LENGTH_LONG).show();
        } else if (items.get(currentIndex).type == PermissionType.ACCESSIBILITY) {
            openAccessibilitySettings(this);
            Toast.makeText(this, getResources().getString(R.string.permission_toast_2), Toast.LENGTH_LONG).show();
        } else if (items.get(currentIndex).type == PermissionType.PHONE) {
            // The first attempt, tracked in AppPrefs by the CALL_PHONE key, uses the runtime
            // dialog with request code 1; every later attempt sends the user to the app details
            // page instead.
            if (!AppPrefs.isPermissionEnabled(Manifest.permission.CALL_PHONE)) {
                PermissionUtil.requestPermissions(this, new String[]{
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ANSWER_PHONE_CALLS,
                }, 1);
                AppPrefs.setPermissionEnabled(Manifest.permission.CALL_PHONE);
            } else {
                openAppDetailsSettings(this);
                Toast.makeText(this, getResources().getString(R.string.permission_toast_phone), Toast.LENGTH_LONG).show();
            }
        } else if (items.get(currentIndex).type == PermissionType.LOCATION) {
            // Without the fine location permission the user is sent to app details; once it is
            // held, the device location switch is what remains, so location settings open.
            if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                openAppDetailsSettings(this);
                Toast.makeText(this, getResources().getString(R.string.permission_toast_location), Toast.LENGTH_LONG).show();
            } else {
                GpsLocationChecker.openLocationSettings();
                Toast.makeText(this, getResources().getString(R.string.enable_location_title), Toast.LENGTH_LONG).show();
            }
        } else if (items.get(currentIndex).type == PermissionType.CAMERA
                || items.get(currentIndex).type == PermissionType.STORAGE) {
            openAppDetailsSettings(this);
            if (!TextUtils.isEmpty(source) && (source.equals("from_app_manager_apk") ||
                    source.equals("from_memory_card") || source.equals("from_collect_log"))) {
                Toast.makeText(this, getResources().getString(R.string.permission_toast_storage), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_toast_3), Toast.LENGTH_LONG).show();
            }
        } else if (items.get(currentIndex).type == PermissionType.APP_PERMISSIONS) {
            // Mirrors the LOCATION case: missing runtime permissions go to app details, otherwise
            // location settings.
            if (!PermissionUtil.hasRuntimePermissions(this)) {
                openAppDetailsSettings(this);
                Toast.makeText(this, getResources().getString(R.string.permission_toast_3), Toast.LENGTH_LONG).show();
            } else {
                GpsLocationChecker.openLocationSettings();
                Toast.makeText(this, getResources().getString(R.string.enable_location_title), Toast.LENGTH_LONG).show();
            }
        } else if (items.get(currentIndex).type == PermissionType.DEVICE_ADMIN) {
            DeviceAdminHelper.requestAdmin(this);
            // Device admin is detected on the next resume through this flag rather than by
            // polling.
            deviceAdminPending = true;
            Toast.makeText(this, getResources().getString(R.string.permission_toast_device_admin), Toast.LENGTH_LONG).show();
        } else if (items.get(currentIndex).type == PermissionType.SDCARD) {
            // Request code 20 is the one onActivityResult handles; the picker result carries the
            // chosen tree URI.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 20);
            Toast.makeText(this, getResources().getString(R.string.sdcard_hint), Toast.LENGTH_LONG).show();
        } else if (items.get(currentIndex).type == PermissionType.DO_NOT_DISTURB_ACCESS) {
            // Opens the system screen listing apps that may change Do Not Disturb; this call is
            // not wrapped in try like the helper methods above.
            Intent i = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(i);
            Toast.makeText(this, getResources().getString(R.string.permission_toast_2), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rechecks every item in list order, stores GRANTED or NONE in it and records the first
     * missing index in pendingIndex for onResume.
     */
    private void refreshPermissionStates() {

        // Declared outside the loop, so a type with no case keeps the state computed for the
        // previous item.
        PermissionState state = PermissionState.NONE;

        for (int i = 0; i < items.size(); i++) {

            switch (items.get(i).type) {

                case ALTER_WINDOW:
                    if (PermissionUtil.canDrawOverlays(this)) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case USAGE_ACCESS:
                    if (PermissionUtil.hasUsageAccess(this)) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case DEVICE_ADMIN:
                    if (DeviceAdminHelper.isAdminActive(this)) {
                        state = PermissionState.GRANTED;
                        // A grant seen right after the admin request counts as a completed round
                        // trip, letting onResume move on to the next item; the flag is cleared so
                        // this happens only once per request.
                        if (deviceAdminPending) {
                            returnFromSettings = true;
                            deviceAdminPending = false;
                        }
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case ACCESSIBILITY:
                    if (WTPService.isAccessibilityEnabled()) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case LOCATION:
                    // Granted only when both the fine location permission and the device location
                    // switch are on, so the item stays pending until the second stage of
                    // checkPermissions is also done.
                    if (PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            GpsLocationChecker.isLocationEnabled()) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case PHONE:
                    if (PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }

                    break;

                case DO_NOT_DISTURB_ACCESS:
                    if (PermissionUtil.hasDoNotDisturbAccess(this)) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case STORAGE:
                    if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case APP_PERMISSIONS:
                    // Like LOCATION, this needs both the runtime permissions and location services
                    // enabled.
                    if (PermissionUtil.hasRuntimePermissions(this) && GpsLocationChecker.isLocationEnabled()) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;

                case SDCARD:
                    // The card counts as granted only after onActivityResult has stored the
                    // persisted tree grant in AppPrefs.
                    if (AppPrefs.hasGrantPermissionForExternalStorage()) {
                        state = PermissionState.GRANTED;
                    } else {
                        state = PermissionState.NONE;
                        recordPendingIndex(i);
                    }
                    break;
                default:
                    break;
            }

            items.get(i).state = state;
        }
        // Reset so the next pass can record a fresh pendingIndex.
        pendingIndexSet = false;
    }

    /**
     * Handles only the document tree picker (code 20). For the four scan sources the chosen URI
     * string is sent back to the caller as the "uri" extra and the screen finishes; for other
     * sources a chosen card root is persisted and recorded in AppPrefs.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        Uri treeUri = null;
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                // source is compared directly here; the SDCARD item and this picker are only added
                // for the scan sources in setupPermissionList.
                if (source.equals("from_scan_advice")) {
                    Intent i = new Intent(AllowPermissionsActivity.this, AdviceUninstallResult.class);
                    treeUri = resultData.getData();
                    i.putExtra("uri", treeUri.toString());
                    setResult(Activity.RESULT_OK, i);
                    this.finish();
                } else if (source.equals("from_scan_detail")) {
                    Intent i = new Intent(AllowPermissionsActivity.this, ScanDetailActivity.class);
                    treeUri = resultData.getData();
                    i.putExtra("uri", treeUri.toString());
                    setResult(Activity.RESULT_OK, i);
                    this.finish();
                } else if (source.equals("from_scan_result")) {
                    Intent i = new Intent(AllowPermissionsActivity.this, ScanningResultActivity.class);
                    treeUri = resultData.getData();
                    i.putExtra("uri", treeUri.toString());
                    setResult(Activity.RESULT_OK, i);
                    this.finish();
                } else if (source.equals("from_apk_manager")) {
                    Logger.debug(TAG, "apk manager treeUri:" + resultData.getData().toString());
                    Intent i = new Intent(AllowPermissionsActivity.this, AppAPKFragment.class);
                    treeUri = resultData.getData();
                    i.putExtra("uri", treeUri.toString());
                    setResult(Activity.RESULT_OK, i);
                    this.finish();
                } else {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        String path = uri.getPath();
                        // For a tree path such as "/tree/ABCD-1234:", split gives one segment
                        // because trailing empty strings are dropped; a path with a folder after
                        // the colon gives two segments and is ignored.
                        String segments[] = path.split(":");
                        if (segments != null && segments.length <= 1) {
                            // The text after the last slash names the volume; "primary" is
                            // internal storage, so only another volume is accepted, e.g.
                            // "/tree/ABCD-1234" yields "ABCD-1234".
                            if (!segments[0].substring(segments[0].lastIndexOf('/') + 1).equals("primary")) { // external sdcard is selected
                                int takeFlags = resultData.getFlags();
                                // Keeps only the read and write grant bits of the result flags,
                                // the form takePersistableUriPermission accepts, so the access
                                // survives restarts.
                                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                                AppPrefs.setHasGrantPermissionForExternalStorage(true);
                                AppPrefs.setExternalStorageUri(uri.toString());
                                // Lets the following onResume treat the SDCARD item as done and
                                // skips the hint dialog below.
                                returnFromSettings = true;
                            }
                        }
                    }
                }
            }
        }
        // The hint dialog appears whenever returnFromSettings is still false at this point;
        // requestPermission cleared it before the picker opened, and within this method only the
        // volume branch sets it.
        if (!returnFromSettings) {
            showSdcardDialog();
        }
    }

    /**
     * Sets up the layout and action bar, binds views, builds the permission list and registers the
     * screen receiver; permission checks and polling start later in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity");
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.allow_permission_layout);
        getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);
        handler = new Handler();
        // Order matters: views must exist before setupPermissionList writes the description and
        // installs the adapter.
        initViews();
        setupPermissionList();
        // Registered here and unregistered in onDestroy so the receiver lives exactly as long as
        // this instance.
        registerScreenReceiver(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity");
        super.onStart();

    }

    /**
     * Clearing screenOn ends the polling loop so the thread stops calling backToActivity after
     * this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        screenOn = false;
        unregisterScreenReceiver(this);
    }

    /**
     * Only logs; the intent sent by backToActivity is not read, and the state refresh happens in
     * onResume that follows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Success is judged only on CALL_PHONE, the first permission requested. On success
                // the following onResume treats it as a settings round trip and moves on to the
                // next missing item or completes; otherwise the button is offered again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    returnFromSettings = true;
                } else {
                   allowButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Central step of the flow: refresh states, update progress, decide which item is current and
     * whether to chain the next request, then finish or keep polling.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity");
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Starts true and is cleared by the first missing item; with an empty list it stays true.
        allGranted = true;
        refreshPermissionStates();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).state == PermissionState.NONE) {
                allGranted = false;
                break;
            }
        }

        updateProgress();

        // Example: items [ACCESSIBILITY, USAGE_ACCESS]; the user enables accessibility, the poller
        // relaunches with returnFromSettings set, refresh marks item 0 granted and pendingIndex 1,
        // so currentIndex becomes 1 and usage access settings open after one second.
        if (returnFromSettings) {
            if (items.get(currentIndex).state == PermissionState.GRANTED) {
                allowButton.setVisibility(View.GONE);
                if (!allGranted) {
                    // pendingIndex comes from the refresh above, so it points at the first item
                    // still missing.
                    currentIndex = pendingIndex;
                    // The one-second delay lets this screen show the updated list and progress
                    // before the next settings screen opens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPermission();
                            Logger.debug(TAG, "gotoSystemSetting");
                        }
                    }, 1000);
                }
            } else {
                allowButton.setVisibility(View.VISIBLE);
            }
        } else {
            // On a normal resume, such as first launch or a return without a grant, the first
            // missing item becomes current and the user must press the button.
            currentIndex = pendingIndex;
            allowButton.setVisibility(View.VISIBLE);
        }

        if (allGranted) {
            // all permissions granted
            screenOn = false;
            // Not reached when items remain missing; screenOn = false above also ends the polling
            // loop.
            allowButton.setVisibility(View.GONE);
            circlePermission.setEmotionIcon(this, iconRes, (float) 1.0);

            // LDP and parental control sources open the login screen, passing the source on, when
            // the network job manager reports no login; this screen then finishes without the
            // animation.
            if (!TextUtils.isEmpty(source) && (source.equals("from_ldp") || source.equals("from_parental_control"))
                    && !NetworkJobManager.getInstance(this).isLogin()) {
                Intent intent = new Intent(this, Login4AntiThief.class);
                intent.putExtra("is_source", source);
                startActivity(intent);
                finish();
            } else {
                // Otherwise the completion animation plays and its end listener finishes the
                // activity.
                startCompleteAnimation();
            }
        } else {
            // Re-enables the polling loop, which the screen receiver may have stopped while the
            // user was away.
            screenOn = true;
        }

        // Redraws rows so their icons match the states just refreshed.
        adapter.notifyDataSetChanged();
        // Does nothing if a thread is already marked as running.
        startPolling();

    }

    /**
     * Row view references stored in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView title;
        TextView desc;
        ImageView icon;
    }

    /**
     * Exposes items directly to the list, one row per entry in list order; the activity calls
     * notifyDataSetChanged after each refresh.
     */
    private class PermissionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and fills the row: grey icon for a missing item, green for
         * a granted one, a title per type and a description chosen by source.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            PermissionItem item = items.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AllowPermissionsActivity.this).inflate(R.layout.allow_permission_list, null);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_feature_icon);
                holder.desc = (TextView)convertView.findViewById(R.id.tv_desc);
                holder.title = (TextView)convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (item.state == PermissionState.NONE) {
                holder.icon.setImageResource(R.drawable.icon_feature_permissions_attension_grey);
            } else {
                holder.icon.setImageResource(R.drawable.icon_feature_permissions_attension_green);
            }

            // Descriptions are set only for the sources that can list this type; for any other
            // source the desc view keeps its layout or recycled text.
            if (item.type == PermissionType.ALTER_WINDOW) {
                holder.title.setText(R.string.permission_description_all_window);
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals("from_parental_control")) {
                        holder.desc.setText(R.string.permission_parental_control_alert_window);
                    } else if (source.equals("from_pre_install")) {
                        holder.desc.setText(R.string.permission_pre_install_alert_window);
                    } else if (source.equals("from_ldp")) {
                        holder.desc.setText(R.string.permission_LDP_alert_window);
                    } else if (source.equals("from_system_tuner")) {
                        holder.desc.setText(R.string.permission_system_tuner_alert_window);
                    } else if (source.equals("from_pay_guard")) {
                        holder.desc.setText(R.string.permission_payguard_alert_window);
                    }
                }
            } else if (item.type == PermissionType.USAGE_ACCESS) {
                holder.title.setText(R.string.permission_description_usage_access);
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals("from_parental_control")) {
                        holder.desc.setText(R.string.permission_parental_control_usage_access);
                    } else if (source.equals("from_app_manager_freq")) {
                        holder.desc.setText(R.string.permission_app_manager_usage_access);
                    } else if (source.equals("from_ldp")) {
                        holder.desc.setText(R.string.permission_LDP_usage_access);
                    } else if (source.equals("from_system_tuner")) {
                        holder.desc.setText(R.string.permission_system_tuner_usage_access);
                    } else if (source.equals("from_pay_guard")) {
                        holder.desc.setText(R.string.permission_payguard_usage_access);
                    }
                }
            } else if (item.type == PermissionType.ACCESSIBILITY) {
                holder.title.setText(R.string.key_the_accessibility);
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals("from_parental_control")) {
                        holder.desc.setText(R.string.permission_parental_control_accessibility);
                    } else if (source.equals("from_pre_install")) {
                        holder.desc.setText(R.string.permission_pre_install_accessibility);
                    } else if (source.equals("from_content_shield")) {
                        holder.desc.setText(R.string.permission_messenger_protection_accessibility);
                    } else if (source.equals("from_system_tuner")) {
                        holder.desc.setText(R.string.permission_system_tuner_accessibility);
                    } else if (source.equals("from_pay_guard")) {
                        holder.desc.setText(R.string.permission_payguard_accessibility);
                    }
                }
            } else if (item.type == PermissionType.PHONE) {
                holder.title.setText(R.string.key_the_phone);
                if (source.equals("from_call_blocking")) {
                    holder.desc.setText(R.string.permission_call_blocking_phone);
                } else if (source.equals("from_system_tuner")) {
                    holder.desc.setText(R.string.permission_system_tuner_phone);
                }
            } else if (item.type == PermissionType.LOCATION) {
                // Location uses one description text for every source.
                holder.title.setText(R.string.key_the_location);
                holder.desc.setText(R.string.permission_network_protection_location);
            }else if (item.type == PermissionType.STORAGE) {
                holder.title.setText(R.string.key_the_storage);
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals("from_app_manager_apk")) {
                        holder.desc.setText(R.string.permission_app_manager_storage);
                    } else if (source.equals("from_memory_card")) {
                        holder.desc.setText(R.string.permission_memory_card_storage);
                    } else if (source.equals("from_collect_log")) {
                        holder.desc.setText(R.string.permission_collect_log_storage);
                    }
                }

            } else if (item.type == PermissionType.APP_PERMISSIONS) {
                holder.title.setText(R.string.key_the_app_permissions);
                holder.desc.setText(R.string.permission_LDP_permissions);

            } else if (item.type == PermissionType.DEVICE_ADMIN) {
                holder.title.setText(R.string.key_the_device_admin);
                holder.desc.setText(R.string.permission_LDP_device_admin);

            }  else if (item.type == PermissionType.SDCARD) {
                // The remote wipe text here is never reached through setupPermissionList, which
                // lists SDCARD only for the scan sources.
                holder.title.setText(R.string.key_the_sdcard);
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals("from_scan_result") || source.equals("from_scan_advice")
                            || source.equals("from_scan_detail") || source.equals("from_apk_manager")) {
                        holder.desc.setText(R.string.permission_security_scan_sdcard);
                    } else if (source.equals("from_remote_wipe")) {
                        holder.desc.setText(R.string.permission_LDP_sdcard);
                    }
                }
            } else if (item.type == PermissionType.DO_NOT_DISTURB_ACCESS) {
                holder.title.setText(R.string.permission_call_blocking_donot_disturb);
                holder.desc.setText(R.string.permission_call_blocking__donot_disturb_desc);
            }

            return convertView;
        }
    }

    /**
     * Listens for screen on and off and for system dialog closes, the last of which reports home
     * and recents presses through the "reason" extra.
     */
    private void registerScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Must pair with registerScreenReceiver from onCreate; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void unregisterScreenReceiver(Context context) {
        context.unregisterReceiver(screenReceiver);
    }
}
