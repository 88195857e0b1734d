/*
 * Shows a system-tuning screen with a used-memory circle, a temperature reading, the battery
 * level, a memory scan/optimize button and two feature-gated battery settings. Battery listeners
 * and a background refresh loop reach the UI by posting numbered messages to RefreshHandler, which
 * runs on the main thread and calls refreshData, updateBatteryStatus or the progress-dialog
 * helpers; AsyncLoader, BoastActivity and the memory circle are handed the same handler. The
 * scanning and optimized flags are shared by click handlers, the handler and updateOptimizeButton,
 * and they set the button's state on every refresh. onCreate must create the handler before it
 * registers listeners or builds views. The static weak instance it then publishes is what
 * getHandler and the refresh loop check to see whether the screen is still alive.
 */
package com.pelsavio.optimizer.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfo;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfo2;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager;
import com.pelsavio.optimizer.phoneonly.PhoneOnlyManager.StateListener;
import com.pelsavio.optimizer.network.AsyncLoader;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.facade.OptimizerFacade;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.optimizer.utils.PhoneOnlyStrings;
import com.pelsavio.optimizer.widget.CircleProgressMemory;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher.OnToggleListener;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TrackingMode;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.WeakReference;

/**
 * The static weak instance lets other code reach the live activity's handler through getHandler
 * without keeping a destroyed activity in memory.
 */
public class OptimizerMainEntry extends TrackedMenuActivity {

    private final static String TAG = "OptimizerMainEntry";

    /**
     * Intent extra set by launch; when true, handleIntent marks memory as already optimized and
     * onCreate skips the opening scan animation.
     */
    public static final String KEY_RESUME = "KEY_RESUME";

    /**
     * Milliseconds between refresh-loop ticks; each tick posts message 1009, which runs
     * refreshData, but only while isForeground returns true.
     */
    private static final int REFRESH_PERIOD = 5000;
    /**
     * Guarded by synchronizing on TAG; it is set at the end of onCreate and cleared in onDestroy,
     * so a null or emptied reference means there is no live screen.
     */
    private static WeakReference<OptimizerMainEntry> instance = null;

    private ModeManager optimizerManager;

    private Switcher smartPowerSaverSwitcher;
    private Switcher jafSwitcher;

    private CircleProgressMemory memoryCircle;
    private TextView batteryText;
    private TextView cpuText;
    private ImageView batteryIcon;
    private ImageView cpuIcon;
    private Button memoryOptimizeButton;
    private TextView memoryInfoText;
    private View jafLayout;
    private View smartPowerSaverLayout;
    private TextView jafExpiredText;
    private TextView smartPowerExpiredText;
    private ImageView horizontalShadow;
    private ImageView verticalShadow;
    private TextView justAPhoneText;
    private TextView autoJafText;
    private RelativeLayout permAlertBar;

    /**
     * Only one dialog is tracked: showProgressDialog overwrites the field, and
     * dismissProgressDialog sets it back to null only after a dismiss that succeeds.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created in onCreate on the main thread, so UI work triggered by its messages runs there; it
     * is set to null in onDestroy.
     */
    private RefreshHandler handler;
    /**
     * Available memory recorded just before the optimize button starts BoastActivity.
     */
    private long optimizedMemory = 0;
    /**
     * True after message 500, or when the screen was opened through launch; it decides whether the
     * button rescans or optimizes.
     */
    private boolean optimized = false;
    private boolean firstResume = true;
    private boolean resumeFromIntent = false;
    /**
     * True while the memory circle animation runs. It is set on a first launch and by a rescan,
     * and cleared by message 2101; while it is true, refreshData leaves the circle alone and the
     * button stays disabled.
     */
    private boolean scanning;
    /**
     * Counts taps on the battery area; the tenth tap toggles developer mode and resets the count
     * to zero.
     */
    private int devModeTapCount = 0;
    
    /**
     * Registered with the battery controller in onCreate and removed in onDestroy; it posts the
     * new state as message 11, so the switcher changes on the handler's thread whatever thread
     * calls onChanged.
     */
    private StateListener jafStateListener = new StateListener() {
        @Override
        public void onChanged(boolean state) {
            handler.sendMessage(handler.obtainMessage(11, state));
        }
    };
    
    /**
     * Only status changes are used; info and time updates are ignored. A status is posted as
     * message 10 so that updateBatteryStatus runs on the handler's thread.
     */
    public class BatteryCallback implements BatteryInfoManager.BatteryChangeListener {

        @Override
        public void onInfoChanged(BatteryInfo info) {
        }

        @Override
        public void onTimeChanged(long timeMs) {
        }

        @Override
        public void onStatusChanged(BatteryInfo2 status) {
            Message msg = Message.obtain(null, 10, status);
            handler.sendMessage(msg);
        }
    }

    private BatteryCallback batteryListener = new BatteryCallback();

    /**
     * Returns null both before onCreate has published the instance and after onDestroy has cleared
     * it under the same lock.
     */
    public static OptimizerMainEntry getInstance() {
        synchronized (TAG) {
            return (instance != null) ? instance.get() : null;
        }
    }

    /**
     * Builds a new indeterminate, cancelable dialog from the given string resource. Any exception
     * from show is swallowed, which leaves progressDialog set but not showing;
     * dismissProgressDialog then skips it.
     */
    private void showProgressDialog(int message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(message));
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        try {
            progressDialog.show();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * With SINGLE_TOP, an instance already on top receives the intent through onNewIntent instead
     * of a new instance being created; KEY_RESUME true makes the screen treat memory as already
     * optimized.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, OptimizerMainEntry.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KEY_RESUME, true);
        context.startActivity(intent);
    }

    /**
     * Passes the trigger value under OptimizerTriggerFrom, which handleIntent hands to
     * TrackingMode; without KEY_RESUME, the opening scan still runs on a fresh creation.
     */
    public static void launchFromTrigger(Context context, int trigger) {
        Intent intent = new Intent(context, OptimizerMainEntry.class);
        intent.putExtra("OptimizerTriggerFrom",trigger);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * A missing KEY_RESUME reads as false and leaves optimized unchanged, and a missing trigger
     * reads as 0. Because it runs from both onCreate and onNewIntent, a later intent can set
     * optimized but never clear it.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            resumeFromIntent = intent.getBooleanExtra(KEY_RESUME, false);
            if (resumeFromIntent)
                optimized = true;
            TrackingMode.setMode(intent.getIntExtra("OptimizerTriggerFrom", 0));
        }
    }

    /**
     * A null status is ignored. Charging takes priority over level; otherwise a level of 20% or
     * less shows the critical icon, so 20 is critical and 21 is normal.
     */
    private void updateBatteryStatus(BatteryInfo2 status) {
        if (status != null) {
            int level = status.getLevel();
            batteryText.setText(level + "%");
            batteryIcon.setImageResource(status.isCharging() ? R.drawable.ico_battery_charging
                    : ((level <= 20) ? R.drawable.ico_battery_critical : R.drawable.ico_battery_normal));
        }
    }
    
    /**
     * Picks one of three states in priority order: scanning forces the button off whatever enable
     * says; optimized offers a rescan; otherwise it offers optimize and the underlined
     * running-apps link. The link is clickable only in the last state and only when enable is
     * true, and enable also chooses coloured or grey styling.
     */
    private void updateOptimizeButton(boolean enable) {
        boolean state = false;
        if (scanning) {
            memoryOptimizeButton.setText(R.string.optimizer_scanning);
            state = false;
            enable = false;
        }
        else if (optimized) {
            memoryOptimizeButton.setText(R.string.optimizer_rescan);
            memoryInfoText.setText(R.string.already_optimized);
            memoryInfoText.setTextColor(getResources().getColor(R.color.charcoal));
            state = false;
        }
        else {
            memoryOptimizeButton.setText(R.string.optimize);
            memoryInfoText.setTextColor(getResources().getColor(R.color.uniform_link));
            memoryInfoText.setText(Html.fromHtml("<u>" + getString(R.string.running_apps)+ "</u>"));
            state = true;
        }
        memoryInfoText.setClickable(state && enable);
        memoryOptimizeButton.setClickable(enable);
        if (enable) {
            // Colour by used memory: 80% or more is red, 60% up to 80% is yellow, anything lower
            // is green; for example 65.0 gives yellow.
            float percent = MemoryUtils.getUsedMemoryPercent(this);
            if( percent >= 80.0f )
                memoryOptimizeButton.setBackgroundResource(R.drawable.btn_things_scan_red);
            else if( percent >= 60.0f )
                memoryOptimizeButton.setBackgroundResource(R.drawable.btn_things_scan_yellow);
            else
                memoryOptimizeButton.setBackgroundResource(R.drawable.btn_things_scan_green);
            memoryOptimizeButton.setTextColor(getResources().getColor(R.color.charcoal));
        } else {
            memoryInfoText.setTextColor(getResources().getColor(R.color.charcoal));
            memoryOptimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
            memoryOptimizeButton.setBackgroundResource(R.drawable.btn_things_scan_gray);
        }
    }

    /**
     * Yields null when no live activity exists, or after onDestroy has set the handler to null.
     */
    public static Handler getHandler() {
        final OptimizerMainEntry instance = getInstance();
        return instance != null ? instance.handler : null;
    }

    /**
     * Runs a plain background loop that sleeps mseconds and then posts message 1009. The loop
     * exits when getInstance no longer returns this activity or its handler is null; ticks while
     * not in the foreground send nothing but keep the loop running.
     */
    private void startRefreshThread(final int mseconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    ActivityUtil.sleep(mseconds);
                    OptimizerMainEntry owner = getInstance();
                    // Comparing against this activity also stops an old instance's loop once
                    // another instance has replaced instance, for example after the screen is
                    // recreated.
                    if (owner != OptimizerMainEntry.this)
                        break;
                    Handler handler = owner.handler;
                    if (handler == null)
                        break;
                    if (isForeground())
                        handler.sendEmptyMessage(1009);
                }
                Logger.debug(TAG, "Refresh thread exit.");
            }
        }).start();
    }

    /**
     * Must run after onCreate has set handler and optimizerManager, because it gives the handler
     * to the memory circle and reads the battery status straight away.
     */
    private void initViews() {
        permAlertBar = (RelativeLayout) findViewById(R.id.perm_alert_bar);
        memoryInfoText = ((TextView) findViewById(R.id.tv_memory_info_2));
        memoryInfoText.setText(Html.fromHtml("<u>" + getString(R.string.running_apps)+ "</u>"));
        memoryCircle = ((CircleProgressMemory) findViewById(R.id.imageview_memory_circle));
        batteryIcon = ((ImageView) findViewById(R.id.sinking_battery));
        cpuIcon = ((ImageView) findViewById(R.id.sinking_cpu));
        batteryText = ((TextView) findViewById(R.id.tv_battery));
        cpuText = ((TextView) findViewById(R.id.tv_cpu));
        memoryOptimizeButton = ((Button) findViewById(R.id.button_memory_optimize));

        memoryCircle.setTransHandler(handler);

        updateBatteryStatus(optimizerManager.getBatteryStatus());

        findViewById(R.id.ly_sinking_battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( ++devModeTapCount >= 10 ) {
                    devModeTapCount = 0;
                    // The toggled value is read back for both the log and the toast, so both
                    // report the new state.
                    Settings2.setDevMode( !Settings2.isDevMode() );
                    Logger.info(TAG, "Change dev mode to " + Settings2.isDevMode());
                    Toast.makeText(OptimizerMainEntry.this, "SystemTuner Dev Mode " +
                        (Settings2.isDevMode() ? "On" : "Off"), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.ly_sinking_cpu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In developer mode, opens the running-apps screen with true, but only while the
                // permission bar is hidden, which checkPermissions does when nothing is missing.
                if( Settings2.isDevMode() && permAlertBar != null &&
                    permAlertBar.getVisibility() == View.GONE )
                    RunningAppsActivity.start(OptimizerMainEntry.this, true);
            }
        });

        memoryOptimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After an optimization the button rescans. scanning is set before
                // updateOptimizeButton so the button shows as disabled, and the circle animates
                // from the current used percentage. Otherwise the click is logged, available
                // memory is recorded and control passes to BoastActivity along with the handler.
                if (optimized) {
                    scanning = true;
                    optimized = false;
                    updateOptimizeButton(false);
                    memoryCircle.start2(MemoryUtils.getUsedMemoryPercent(OptimizerMainEntry.this));
                } else {
                    AnalyticsTracker.getInstance(OptimizerMainEntry.this).logOptimizeClick();

                    optimizedMemory = MemoryUtils.getAvailableMemory(OptimizerMainEntry.this);
                    BoastActivity.start(OptimizerMainEntry.this, handler, null);
                }
            }
        });
        memoryInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RunningAppsActivity.start(OptimizerMainEntry.this, false);
            }
        });
    }

    /**
     * Runs on each 1009 tick, after messages 2101 and 500, and in onResume. It ends with
     * checkPermissions, which calls updateOptimizeButton, so every refresh re-evaluates the
     * button.
     */
    private void refreshData() {
        if (!scanning) {
            memoryCircle.setProgress(MemoryUtils.getUsedMemoryPercent(this));
        }

        double celcius = ActivityUtil.getCpuTemperature();
        // A reading of 0 or below means no CPU sensor value, so the battery temperature is
        // converted to Celsius instead; above 50 degrees the critical icon is shown.
        if( celcius <= 0.0f )
            celcius = ActivityUtil.toCelsius(optimizerManager.getBatteryStatus().getTemperature());
        cpuIcon.setImageResource(celcius > 50 ? R.drawable.ico_thermometer_critical
            : R.drawable.ico_thermometer_normal);
        // The cast truncates, but the icon check uses the unrounded value, so 50.4 shows as 50°C
        // with the critical icon.
        cpuText.setText((int) celcius + "\u00b0C");

        updateBatteryStatus(optimizerManager.getBatteryStatus());

        checkPermissions();
    }

    /**
     * Both switchers start from the manager's current state, and their toggle listeners change
     * that state; the jaf switcher is later kept in step through message 11.
     */
    private void initSwitches() {
        jafLayout = findViewById(R.id.layout_battery_jaf);
        jafSwitcher = (Switcher) findViewById(R.id.jaf_switcher);
        jafSwitcher.setChecked(optimizerManager.getBatteryController().isEnabled());
        smartPowerSaverLayout = findViewById(R.id.layout_battery_smart_power_saver);
        smartPowerSaverSwitcher = (Switcher) findViewById(R.id.smart_power_saver_switcher);
        smartPowerSaverSwitcher.setChecked(optimizerManager.getBatteryMonitor().isAutoAllowed());

        jafExpiredText = (TextView) findViewById(R.id.textivew_jaf_expired);
        smartPowerExpiredText = (TextView) findViewById(R.id.textivew_smart_power_expired);

        horizontalShadow = (ImageView) findViewById(R.id.horizontal_drop_shadow);
        verticalShadow = (ImageView) findViewById(R.id.vertical_drop_shadow);
        PhoneOnlyStrings.applyOrientationVisibility(getResources().getConfiguration(), horizontalShadow, verticalShadow);

        justAPhoneText = (TextView)findViewById(R.id.textview_just_a_phone);

        autoJafText = (TextView)findViewById(R.id.textview_auto_jaf);

        refreshJafText();
        jafSwitcher.setOnToggleListener(new OnToggleListener() {
            
            @Override
            public void onToggle(View v, boolean gettingOn) {
                // Turning on may first ask through showJafDialog, depending on a saved setting;
                // turning off goes straight to AsyncLoader. Both paths pass the handler along.
                if (gettingOn) {
                    if (Settings2.isShowTurnOnJafAlert()) {
                        showJafDialog();
                    } else {
                        AsyncLoader.requestState(OptimizerMainEntry.this, handler);
                    }
                } else {
                    AsyncLoader.requestSummary(OptimizerMainEntry.this, handler);
                }
            }
        });

        smartPowerSaverSwitcher.setOnToggleListener(new OnToggleListener() {

            @Override
            public void onToggle(View v, boolean gettingOn) {
                // resetPowerModes follows setPowerSaving only when the switch turns on.
                OptimizerFacade.getInstance(OptimizerMainEntry.this).setPowerSaving(gettingOn);
                if (gettingOn) {
                    OptimizerFacade.getInstance(OptimizerMainEntry.this).resetPowerModes();
                }
            }
        });

        jafLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A locked feature sends the user to openPremiumPage instead of its settings
                // screen; the smart power saver click below follows the same rule.
                if (FeatureGate.isFeatureEnabled(OptimizerMainEntry.this, FeatureType.OPTIMIZER_JUST_A_PHONE)) {
                    Intent intent = new Intent(OptimizerMainEntry.this,
                            AdvancedJAFActivity.class);
                    startActivity(intent);
                } else {
                    openPremiumPage();
                }
            }
        });
        smartPowerSaverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FeatureGate.isFeatureEnabled(OptimizerMainEntry.this,
                        FeatureType.OPTIMIZER_SMART_POWER_SAVER)) {
                    Intent intent = new Intent(OptimizerMainEntry.this, AutoSaverActivity.class);
                    startActivity(intent);
                } else {
                    openPremiumPage();
                }
            }
        });

        findViewById(R.id.ly_create_shortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.createShortcut(OptimizerMainEntry.this);
                // Below API 26 a success toast follows createShortcut; from API 26 on, no toast is
                // shown here.
                if( Build.VERSION.SDK_INT < 26 ) {
                    Toast.makeText(OptimizerMainEntry.this, R.string.create_shortcut_success,
                        Toast.LENGTH_LONG).show();
                }
            }
        });
    }

  

    /**
     * Runs on every resume, so expiry or purchase changes appear without recreating the screen. A
     * locked smart power saver is unchecked and then frozen; an unlocked one is unfrozen before
     * its state is re-read from the manager. The jaf switcher is never frozen here.
     */
    private void refreshExpiry() {
        if (FeatureGate.isFeatureEnabled(this, FeatureType.OPTIMIZER_JUST_A_PHONE)) {
            jafExpiredText.setVisibility(View.GONE);
        } else {
            jafExpiredText.setText(AntiSpamEnv.isCessp() ? R.string.premium_expired4cessp : AbTestConfig.getTrialTitleRes(this));
            jafExpiredText.setVisibility(View.VISIBLE);
        }

        if (FeatureGate.isFeatureEnabled(this, FeatureType.OPTIMIZER_SMART_POWER_SAVER)) {
            smartPowerExpiredText.setVisibility(View.GONE);
            smartPowerSaverSwitcher.setCanChange(true);
            smartPowerSaverSwitcher.setChecked(optimizerManager.getBatteryMonitor().isAutoAllowed());
        } else {
            smartPowerExpiredText.setText(AntiSpamEnv.isCessp() ? R.string.premium_expired4cessp : AbTestConfig.getTrialTitleRes(this));
            smartPowerExpiredText.setVisibility(View.VISIBLE);
            smartPowerSaverSwitcher.setChecked(false);
            smartPowerSaverSwitcher.setCanChange(false);
            
        }
    }

    /**
     * During a free trial the purchase screen opens; otherwise one of two activities, chosen by
     * AntiSpamEnv.isCessp, opens with intent_extra_from_premium_features set.
     */
    private void openPremiumPage() {
        Intent intent = null;
        if (AbTestConfig.isInFreeTrial(this)) {
            intent = new Intent(this, PremiumFeaturesPurchaseActivity.class);
        } else {
            intent = new Intent(this, AntiSpamEnv.isCessp() ? InputAKActivity.class:ExtendProtection.class);
            intent.putExtra("intent_extra_from_premium_features", true);
        }
        startActivity(intent);
    }
    
    private void refreshJafText(){
        justAPhoneText.setText(PhoneOnlyStrings.getInstance(this).getPhoneOnlyModeResId());
        autoJafText.setText(PhoneOnlyStrings.getInstance(this).getAutoJafResId());
    }

    /**
     * Both buttons save the checkbox inverted, so ticking it makes isShowTurnOnJafAlert false and
     * later toggles skip the dialog. Enable asks AsyncLoader to switch on. Cancel and a back-press
     * cancel both uncheck the switcher, but only Cancel saves the checkbox.
     */
    private void showJafDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View alertView = inflater.inflate(R.layout.optimizer_jaf_alert_layout, null );
        final CheckBox ignoreCheck = (CheckBox) alertView.findViewById(R.id.checkbox_ignore_jaf_alert);
        TextView msgView = (TextView) alertView.findViewById(R.id.tv_jaf_alrt_title);
        msgView.setText(PhoneOnlyStrings.getInstance(this).getJafAlertMessageResId());
        new AlertDialog2.AlertDialogBuilder(this).setView(alertView)
                .setTitle(PhoneOnlyStrings.getInstance(this).getJafAlertTitleResId())
                .setPositiveButton(R.string.enable, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncLoader.requestState(OptimizerMainEntry.this, handler);
                        dialog.dismiss();
                        Settings2.setShowTurnOnJafAlert(!ignoreCheck.isChecked());
                    }
                }).setNegativeButton(R.string.cancel, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jafSwitcher.setChecked(false);
                        dialog.dismiss();
                        Settings2.setShowTurnOnJafAlert(!ignoreCheck.isChecked());
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jafSwitcher.setChecked(false);
                    }
                }).create().show();
    }

    /**
     * Does nothing when no dialog is tracked or it is not showing. If dismiss fails, the error is
     * printed and the field stays set.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts missing grants: with telephony, CALL_PHONE and call control; above API 23, special
     * access and, with telephony, do-not-disturb access. For example, a phone on API 28 lacking
     * only do-not-disturb access gives 1, which shows the bar and disables the button.
     */
    private void checkPermissions() {
        int missingCount = 0;

        if (ActivityUtil.hasTelephony()) {
            if (!PermissionUtil.hasPermission(this, "android.permission.CALL_PHONE"))
                missingCount += 1; // additional telephone permission
            if (!PermissionUtil.isCallControlAllowed())
                missingCount += 1;
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (!PermissionUtil.hasSpecialAccess(this))
                missingCount += 1;
            if (ActivityUtil.hasTelephony() && !PermissionUtil.hasDoNotDisturbAccess(this))
                missingCount += 1;
        }

        if( missingCount > 0 )
            showPermissionAlert();
        else
            permAlertBar.setVisibility(View.GONE);

        updateOptimizeButton(missingCount == 0);
    }

    /**
     * Runs on every refresh while something is missing, so the click listener is replaced each
     * time; a click opens the permission screen tagged with is_source from_system_tuner.
     */
    private void showPermissionAlert() {
        permAlertBar.setVisibility(View.VISIBLE);
        TextView msgView = (TextView) permAlertBar.findViewById(R.id.alert_msg);
        msgView.setText(R.string.optimizer_permission);
        permAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OptimizerMainEntry.this, AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_system_tuner");
                startActivity(intent);
            }
        });
    }

    /**
     * handleIntent must run before the firstResume checks because they read resumeFromIntent.
     * scanning is set now so the first refreshData leaves the circle alone. The handler is created
     * before listeners and views because both post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.pelsavio.optimizer.ui.OptimizerMainEntry");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimizer_main_fragment);

        getSupportActionBar().setTitle(R.string.optimizer_title);

        handleIntent(getIntent());
        // A screen recreated after an orientation change, or one opened with KEY_RESUME, skips the
        // opening scan; for example, launch sets KEY_RESUME, so firstResume and scanning both end
        // up false.
        firstResume &= !isScreenOrientationChanged();
        firstResume &= !resumeFromIntent;
        scanning = firstResume;

        handler = new RefreshHandler(this);

        optimizerManager = ModeManager.getInstance(this);
        optimizerManager.getBatteryController().addListener(jafStateListener);
        optimizerManager.addBatteryChangeListener(batteryListener);

        initViews();
        initSwitches();

        synchronized (TAG) {
            instance = new WeakReference<OptimizerMainEntry>(this);
        }
        // The thread stops by itself once instance no longer points at this activity, as after
        // onDestroy clears it; it may still run up to one more period after that.
        startRefreshThread(REFRESH_PERIOD);
    }

    /**
     * Unregisters both listeners and clears instance, so getHandler returns null and the refresh
     * loop exits on its next tick. It then removes pending messages, including the delayed
     * opening-scan runnable, and stops the circle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        optimizerManager.getBatteryController().removeListener(jafStateListener);
        optimizerManager.removeBatteryChangeListener(batteryListener);

        dismissProgressDialog();

        synchronized (TAG) {
            if (instance != null) {
                instance.clear();
            }
            instance = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        memoryCircle.stop();
    }

    /**
     * Only updates the flags and the tracking mode; the views refresh in the onResume that
     * follows.
     */
    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * After the first refreshData, the opening scan is posted with a 200 ms delay; it disables the
     * button and starts the circle from the current used percentage.
     */
    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.pelsavio.optimizer.ui.OptimizerMainEntry");
        super.onResume();

        refreshData();
        refreshExpiry();

        if (firstResume) {
            firstResume = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateOptimizeButton(false);
                    memoryCircle.start2(MemoryUtils.getUsedMemoryPercent(OptimizerMainEntry.this));
                }
            }, 200);
        }
    }

    @Override
    protected void onStart() {
        // Records the start time for startup tracing before the normal start.
        AppStartTrace.setLauncherActivityOnStartTime(
                "com.pelsavio.optimizer.ui.OptimizerMainEntry");
        super.onStart();
    }

    /**
     * Static with a weak owner, so queued messages don't keep a destroyed activity alive; messages
     * that arrive after the owner is collected are dropped.
     */
    static class RefreshHandler extends Handler {

        private final WeakReference<OptimizerMainEntry> owner;

        public RefreshHandler(OptimizerMainEntry owner) {
            this.owner = new WeakReference<OptimizerMainEntry>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            OptimizerMainEntry thiz = owner.get();
            if (thiz != null) {
                switch (msg.what) {
                    case 1009: // periodic refresh
                        thiz.refreshData();
                        break;

                    case 2101: // scanning finished
                        thiz.scanning = false;
                        thiz.optimized = false;
                        // Clearing scanning before updateOptimizeButton(true) re-enables the
                        // button; refreshData then recomputes it against any missing permissions.
                        thiz.updateOptimizeButton(true);
                        thiz.refreshData();
                        break;
                        
                    case 500: // optimization finished
                        thiz.optimized = true;
                        thiz.updateOptimizeButton(true);
                        thiz.refreshData();
                        thiz.refreshData();
                        break;

                    case 10: // battery status changed
                        thiz.updateBatteryStatus((BatteryInfo2) msg.obj);
                        break;

                    case 11: // just-a-phone state changed
                        // A null state is ignored; otherwise the switcher mirrors the controller.
                        if (msg.obj != null) {
                            boolean jafEnabled = (Boolean) msg.obj;
                            thiz.jafSwitcher.setChecked(jafEnabled);
                        }
                        break;
                    // 1001 and 1003 show the start or stop progress dialog, and 1002 and 1004 both
                    // close it.
                    case 1001:
                        thiz.showProgressDialog(PhoneOnlyStrings.getInstance(thiz).getStartDialogResId());
                        break;
                    case 1002:
                        thiz.dismissProgressDialog();
                        break;
                    case 1003:
                        thiz.showProgressDialog(PhoneOnlyStrings.getInstance(thiz).getStopDialogResId());
                        break;
                    case 1004:
                        thiz.dismissProgressDialog();
                        break;
                }
            }
        }
    }
}
