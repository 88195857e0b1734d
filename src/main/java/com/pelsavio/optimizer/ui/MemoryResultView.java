/*
 * Turns a cleaning screen into an animated result screen showing freed memory and a figure taken
 * from battery data. It binds either to an Activity's views, with close and freeze buttons, or to
 * an inflated overlay view, with a fake action bar and close button. show() records the result,
 * reveals the result body and starts a thread that shrinks the boast body's layout weight step by
 * step through the handler; a second thread then counts the figures up in ten parts before the
 * final screen and an optional rate prompt. release() drops the handler and the Activity so
 * threads stop posting and queued messages are ignored.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class MemoryResultView {

    private Activity activity;
    private View boastBody;
    private View resultBody;
    private View cleaningMargin;
    private Button freezeButton;
    private TextView resultTitle;
    private TextView extendBatteryText;
    private TextView releaseText;
    private TextView unitText;
    private View releaseResultLayout;
    private View hibernateLayout;
    private View fakeActionBar;
    private Button closeButton;
    /**
     * Final result set in show(); messages 125 and MSG_END_MEMORY_RELEASE read it, so show() must
     * run before they are handled.
     */
    private CleanResult cleanResult;
    /**
     * Set by the freeze button and read through isFrozen.
     */
    private boolean freezeClicked;

    /**
     * Created on the constructing thread, which must have a Looper; all view changes happen here
     * while worker threads only post. volatile so those threads see release() setting it to null.
     */
    private volatile Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After release() the Activity is null and any message still queued is ignored.
            if(activity == null)
                return;

            switch (msg.what) {
                // MSG_BOOST_BODY_SHRINKING: applies the decremented weight sent by show()'s
                // thread, so the boast body gives way step by step.
                case 123: {
                    int weight = (Integer)msg.obj;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight);
                    boastBody.setLayoutParams(lp);
                    break;
                }
                // Sent once shrinking ends, or straight away when cleaningMargin is absent: hides
                // the margin, reveals the release layout, picks the title by isMemoryOptimized and
                // starts the count-up thread.
                case 125:{
                    cleaningMargin.setVisibility(View.GONE);
                    ActivityUtil.setViewVisibility(releaseResultLayout, View.VISIBLE);
                    if (cleanResult.isMemoryOptimized)
                        resultTitle.setText(R.string.memory_optimized_result);
                    else
                        resultTitle.setText(R.string.hibernate_result);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int partTimes = 10;
                            int sleepTime = 50;
                            // Ten steps 50 ms apart, each posting cumulative values; 1005 bytes
                            // freed gives 100, 200 … 1000, and the final message then shows the
                            // exact 1005.
                            long memoryPer = cleanResult.memoryFreed / partTimes;
                            long batteryPer = cleanResult.totalMemory / partTimes;
                            for (int i = 0; i < partTimes; i++) {
                                CleanResult partResult = new CleanResult(memoryPer*(i+1), batteryPer*(i+1),cleanResult.isMemoryOptimized);
                                // Read into a local once, so a release() between the null check
                                // and the send can't leave a null to call.
                                Handler h = handler;
                                if(h != null)
                                    h.obtainMessage(MSG_RELEASE_MEMORY, partResult).sendToTarget();
                                ActivityUtil.sleep(sleepTime);
                            }
                            Handler h = handler;
                            if(h != null)
                                h.sendEmptyMessage(MSG_END_MEMORY_RELEASE);
                        }
                    }).start();
                    break;
                }
                case MSG_RELEASE_MEMORY: {
                    CleanResult status = (CleanResult)msg.obj;
                    setResultText(status.memoryFreed, status.totalMemory);
                    break;
                }
                // Shows the exact final values, then offers hibernation for memory-optimized
                // results (API 16+, hibernate supported, BoastOverlay.canShowOverlay true) or
                // otherwise shows the close button.
                case MSG_END_MEMORY_RELEASE: {
                    setResultText(cleanResult.memoryFreed, cleanResult.totalMemory);

                    if (cleanResult.isMemoryOptimized) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityUtil.isHibernateSupported()) {
                            if (BoastOverlay.canShowOverlay(activity)){
                                ActivityUtil.setViewVisibility(hibernateLayout, View.VISIBLE);
                                hibernateLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.optimizer_boast_push_up));
                            }
                        }
                    }else {
                        closeButton.setVisibility(View.VISIBLE);
                    }

                    // Freed memory as a truncated percentage of MemoryUtils.getTotalMemory(); e.g.
                    // 600 freed of 2000 total gives 30, which passes the > 20 check for the rate
                    // prompt in premium or beta builds unless the user opted out.
                    int percent = (int)((float)(cleanResult.memoryFreed) / MemoryUtils.getTotalMemory() * 100);
                    Logger.info("clean memory:" + cleanResult.memoryFreed + ";total memory:" + MemoryUtils.getTotalMemory() + ";percent:" + percent);
                    if(!AppPrefs.getNeverShowRateRecommend() && (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild()) && percent > 20) {
                        final Intent rate = new Intent(activity,RateDialogActivity.class);
                        rate.putExtra("rate_extra_from", "fromSystemTuner");
                        final MemoryUtils.FormattedSize formattedSize = MemoryUtils.formatSizeDetail(activity,cleanResult.memoryFreed);
                        // Value and unit are joined with no space into the extra.
                        rate.putExtra("rate_battery_gain_memory", formattedSize.value + formattedSize.unit);
                        activity.startActivity(rate);
                    }
                    break;
                }
            }
        }
    };

    /**
     * One snapshot of the figures: memoryFreed as bytes passed to show(), and totalMemory, which
     * show() fills with the battery-duration gain rather than a memory size.
     */
    private class CleanResult {
        long memoryFreed;
        long totalMemory;
        boolean isMemoryOptimized;

        CleanResult(long memory, long total, boolean isMemoryOptimized)  {
            this.memoryFreed = memory;
            this.totalMemory = total;
            this.isMemoryOptimized = isMemoryOptimized;
        }
    }

    /**
     * The second figure is totalMemory divided by 60 with integer division; e.g. 150 shows 2.
     */
    private void setResultText(long memoryFreed, long totalMemory) {
        MemoryUtils.FormattedSize formattedSize = MemoryUtils.formatSizeDetail(activity, memoryFreed);
        releaseText.setText(formattedSize.value);
        unitText.setText(formattedSize.unit);
        extendBatteryText.setText(String.valueOf(totalMemory / 60));
    }

    /**
     * Activity-bound variant: views and button listeners come from the Activity's own layout.
     */
    public MemoryResultView(Activity activity) {
        this.activity = activity;
        bindViews();
    }

    /**
     * Overlay variant: no freeze button is bound, so freezeClicked is never set and isFrozen stays
     * false.
     */
    public MemoryResultView(Activity activity , View view) {
        this.activity = activity;
        boastBody = view.findViewById(R.id.ly_boast_body);
        resultBody = view.findViewById(R.id.ly_result_body);
        cleaningMargin = view.findViewById(R.id.ly_cleaning_margin);
        resultTitle = (TextView) view.findViewById(R.id.tv_result_title);
        extendBatteryText = (TextView) view.findViewById(R.id.textview_memory_extend_battery);
        releaseText = (TextView) view.findViewById(R.id.textview_memory_release);
        unitText =  (TextView) view.findViewById(R.id.textview_memory_unit);
        releaseResultLayout = view.findViewById(R.id.layout_memory_release_result);
        hibernateLayout = view.findViewById(R.id.ly_hibernate);
        fakeActionBar = view.findViewById(R.id.fake_action_bar);
        closeButton = (Button) view.findViewById(R.id.btn_close);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for non-optimized results on a RunningAppsActivity: opens the
                // optimizer main entry, shows the shortcut tip once by setting its preference
                // first, then has the activity drop its overlay.
                if (null != cleanResult && !cleanResult.isMemoryOptimized && MemoryResultView.this.activity instanceof RunningAppsActivity) {
                    RunningAppsActivity runningAppsActivity = (RunningAppsActivity)MemoryResultView.this.activity;
                    OptimizerMainEntry.launch(runningAppsActivity);
                    if(!AppPrefs.isSystemTunerShortcutTipAutoShown()) {
                        AppPrefs.setSystemTunerShortcutTipAutoShown(true);
                        ShortcutTipActivity.start(MemoryResultView.this.activity);
                    }
                    runningAppsActivity.setOverlay(false, 100f, null);
                }
            }
        };
        fakeActionBar.setOnClickListener(l);
        closeButton.setOnClickListener(l);
    }

    /**
     * Every view used here must exist in the Activity's layout, since btn_close and btn_app_freeze
     * get listeners at once.
     */
    private void bindViews() {
        boastBody = activity.findViewById(R.id.ly_boast_body);
        resultBody = activity.findViewById(R.id.ly_result_body);
        cleaningMargin = activity.findViewById(R.id.ly_cleaning_margin);
        resultTitle = (TextView) activity.findViewById(R.id.tv_result_title);
        extendBatteryText = (TextView) activity.findViewById(R.id.textview_memory_extend_battery);
        releaseText = (TextView) activity.findViewById(R.id.textview_memory_release);
        unitText =  (TextView) activity.findViewById(R.id.textview_memory_unit);
        releaseResultLayout = activity.findViewById(R.id.layout_memory_release_result);
        hibernateLayout = activity.findViewById(R.id.ly_hibernate);
        freezeButton = (Button) activity.findViewById(R.id.btn_app_freeze);
        activity.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        freezeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity is finished first. An expired license leads to key entry, purchase
                // or extension depending on build and trial state; otherwise RunningAppsActivity
                // starts only when the permissions this API level needs are all granted, else the
                // permission screen opens.
                freezeClicked = true;
                activity.finish();
                if (LicenseManager.isExpired(activity)) {
                    LicenseTracker.recordLicenseEvent(activity.getApplicationContext(), "fromSystemTuner");
                    Intent intent;
                    if (AntiSpamEnv.isCessp()) {
                        intent = new Intent(activity,InputAKActivity.class);
                    } else if (AbTestConfig.isInFreeTrial(activity)) {
                        intent = new Intent(activity, PremiumFeaturesPurchaseActivity.class);
                    } else {
                        intent = new Intent(activity, ExtendProtection.class);
                    }
                    intent.putExtra("intent_extra_from_premium_features", true);
                    activity.startActivity(intent);
                } else if (Build.VERSION.SDK_INT > 23) {
                    // Above API 23 usage access and overlay permission are needed on top of
                    // accessibility and CALL_PHONE.
                    if (WTPService.isAccessibilityEnabled() && PermissionUtil.hasPermission(activity, Manifest.permission.CALL_PHONE) && PermissionUtil.hasUsageAccess(activity) && PermissionUtil.canDrawOverlays(activity)) {
                        RunningAppsActivity.start(activity,true);
                    } else {
                        Intent intent = new Intent(activity, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_system_tuner");
                        activity.startActivity(intent);
                    }
                } else {
                    if(WTPService.isAccessibilityEnabled() && PermissionUtil.hasPermission(activity, Manifest.permission.CALL_PHONE)){
                        RunningAppsActivity.start(activity,true);
                    }else{
                        Intent intent = new Intent(activity, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_system_tuner");
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Message codes for the handler; 125, which starts the count-up, has no named constant.
     */
    private static final int MSG_END_MEMORY_RELEASE = 129;
    private static final int MSG_RELEASE_MEMORY = 127;
    private static final int MSG_BOOST_BODY_SHRINKING = 123;

    /**
     * Does nothing after release(). Battery estimate, stored memory gain and tracking events are
     * all handled before any view changes; an exception anywhere in setup is printed and the
     * animation does not start.
     */
    public void show(long byteFreed, int killedNumber,boolean isMemoryOptimized) {
        if (activity != null) {
            try {
                float memoryRatio = NetworkSwitcher.computeRatio(killedNumber, isMemoryOptimized);

                ModeManager.getInstance(activity).estimateBatteryInfo(memoryRatio);
                long batteryGained = Settings2.getBatteryDurationImproved();

                MemoryUtils.FormattedSize formattedSize = MemoryUtils.formatSizeDetail(activity, byteFreed);
                Settings2.setOptimizerGainedMemory(formattedSize.toString());
                EventTracker.reportBatteryGained(activity, String.valueOf(batteryGained));
                EventTracker.reportMemoryGained(activity, formattedSize.toString());

                cleanResult = new CleanResult(byteFreed, batteryGained, isMemoryOptimized);

                // fakeActionBar is found only by the view-based constructor, so this path expects
                // that variant.
                if (!isMemoryOptimized) {
                    activity.finish();
                    fakeActionBar.setVisibility(View.VISIBLE);
                }

                resultBody.setVisibility(View.VISIBLE);

                // Both layouts start hidden; INVISIBLE keeps the release layout's space so nothing
                // shifts when message 125 reveals it.
                ActivityUtil.setViewVisibility(hibernateLayout, View.GONE);
                ActivityUtil.setViewVisibility(releaseResultLayout, View.INVISIBLE);

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (cleaningMargin != null) {
                            Activity a = activity;
                            if (a == null)
                                return;
                            // Weight drops by 1 every 20 ms from the integer resource down to 0; a
                            // starting weight of 50 takes about one second, each value posted to
                            // the handler.
                            int initWeight = a.getResources().getInteger(R.integer.optimizer_boast_body_weight);
                            int currentWeight = initWeight;
                            while (currentWeight > 0) {
                                ActivityUtil.sleep(20);
                                currentWeight--;
                                Handler h = handler;
                                if (h != null)
                                    h.obtainMessage(MSG_BOOST_BODY_SHRINKING, currentWeight).sendToTarget();
                            }
                        }
                        // Posted even when cleaningMargin is null, so the count-up still runs.
                        Handler h = handler;
                        if (h != null)
                            h.sendEmptyMessage(125);
                    }
                })).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFrozen() {
        return freezeClicked;
    }

    /**
     * Clears pending messages before nulling the handler, so worker threads stop posting and
     * handleMessage returns early once activity is null; BoastOverlay.hide calls it before
     * removing the window.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
    }
}
