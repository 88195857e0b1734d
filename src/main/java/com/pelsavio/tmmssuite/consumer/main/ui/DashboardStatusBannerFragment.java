/*
 * Drives the dashboard status banner. It collects pending user actions (extend the license, clear
 * threats or privacy items, enable real-time scans) into a DropDownView, then sets the banner
 * icon, text, colour and total count from the result. initViews runs once the activity exists, in
 * a fixed order: animations, action rows, banner, then a repeating timer whose task calls refresh
 * to rebuild the rows and the banner. showDropDown and hideDropDown slide the count label and fade
 * a half-opaque mask while the drop-down animates. actionShown is kept in saved state so a
 * recreated screen reopens the drop-down, and onDetach stops the timer, cancels animations and
 * drops all view and activity references.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.privacy.ScanManager;
import com.pelsavio.tmmssuite.antimalware.scan.ThreatScanManager;
import com.pelsavio.tmmssuite.antimalware.config.AntimalwareSettings;
import com.pelsavio.tmmssuite.antitheft.AntiTheftPrefs;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamChecker;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.license.LicenseStatus;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Timer;

public class DashboardStatusBannerFragment extends SherlockFragment {

    private static final String logTag = LogTags.makeTag(DashboardStatusBannerFragment.class);

    /**
     * Both are null before onActivityCreated and after releaseResources, so the methods that read
     * views only work in between.
     */
    TmmsSuiteComMainEntry activity = null;
    Context context = null;

    // required action label, its visibility decides whether the refresh timer starts
    RelativeLayout requiredActionLabel = null;
    /**
     * Container of the count and plus-sign texts; this is the view that slides down and up when
     * the drop-down opens or closes.
     */
    private LinearLayout requiredActionAllLabel = null;

    // holds the required action items
    DropDownView dropDownView = null;
    // mask view for fade in/out
    View maskView = null;

    /**
     * Created in startRefreshTimer and cancelled and nulled in cancelAnimations; the null checks
     * there keep one TimerTask from being scheduled twice, which Timer rejects with an exception.
     */
    private Timer refreshTimer = null;
    private RefreshTask refreshTask = null;

    // slide animations for the required action label and fade animations for the mask
    private TranslateAnimation slideDownAnimation = null;
    private TranslateAnimation slideUpAnimation = null;
    private TranslateAnimation slideResetAnimation = null;
    private AlphaAnimation fadeInAnimation = null;
    private AlphaAnimation fadeOutAnimation = null;
    private AlphaAnimation fadeOutInstantAnimation = null;

    /**
     * Sum of the counts behind all rows, not the number of rows: 3 threats, 2 privacy items and
     * one disabled real-time scan give 6, while the drop-down holds 3 rows.
     */
    private int actionCount = 0;

     // Indicate whether the drop down menu should show up
    private boolean actionShown = false;

    /**
     * False right after initViews, so the first onResume skips the refresh that initViews just
     * did; onResume then sets it true, so each later resume refreshes.
     */
    private boolean firstResume = true;

    /**
     * Set true when showDropDown or hideDropDown starts an animation; while it is true, both
     * methods return without doing anything.
     */
    boolean animating = false;

    /**
     * Caps the number shown on a row: 42 gives "42", and 1234 gives "999+".
     */
    private String formatCount(int count) {
        return count > 999 ? Integer.toString(999) + "+" : Integer.toString(count);
    }

    /**
     * Add action item into drop down
     *
     * @param type
     *            : action type
     * @param count
     *            : for display
     */
    private void addActionItem(ActionType type, int count) {
        // Each call inflates a fresh row; addActionView replaces any row already stored under the
        // same type, so calling this twice for one type leaves one row.
        LayoutInflater inflater = activity.getLayoutInflater();
        View actionRequiredView = inflater.inflate(R.layout.action_required_list, null);

        TextView tvActionDes = (TextView) actionRequiredView.findViewById(R.id.tv_action_des);
        TextView tvActionNum = (TextView) actionRequiredView.findViewById(R.id.tv_action_num);
        ImageView ivActionIcon = (ImageView) actionRequiredView.findViewById(R.id.iv_action_icon);

        tvActionDes.setTypeface(StringUtil.getRobotoLightFont(context));
        tvActionNum.setTypeface(StringUtil.getRobotoLightFont(context));

        // Types without a count hide the number text, while CLEAR_THREAT and CLEAR_PRIVACY show
        // their count through formatCount. Each case stores the row before setting its listener,
        // because setActionClickListener looks the row up by type and does nothing if it is
        // missing.
        switch (type) {
        case EXTEND_PROTECTION:
            // The license text depends on whether AntiSpamChecker reports enabled.
            tvActionDes.setText(AntiSpamChecker.isEnabled() ? R.string.license_action4cessp : R.string.license_action);
            tvActionNum.setVisibility(View.GONE);
            ivActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_feature_premium_attention));
            dropDownView.addActionView(ActionType.EXTEND_PROTECTION, actionRequiredView);
            dropDownView.setActionClickListener(ActionType.EXTEND_PROTECTION, new ExtendProtectionClickListener(this));
            break;
        case CLEAR_THREAT:
            tvActionDes.setText(R.string.main_action_remove_threat);
            tvActionNum.setText(formatCount(count));
            ivActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_feature_threat_scanner_attention));
            dropDownView.addActionView(ActionType.CLEAR_THREAT, actionRequiredView);
            dropDownView.setActionClickListener(ActionType.CLEAR_THREAT, new ClearThreatClickListener(this));
            break;
        case CLEAR_PRIVACY:
            tvActionDes.setText(R.string.main_action_remove_privacy);
            tvActionNum.setText(formatCount(count));
            ivActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_feature_privacy_scanner_attention));
            dropDownView.addActionView(ActionType.CLEAR_PRIVACY, actionRequiredView);
            dropDownView.setActionClickListener(ActionType.CLEAR_PRIVACY, new ClearPrivacyClickListener(this));
            break;
        case ENABLE_THREAT_RTSCAN:
            tvActionDes.setText(R.string.main_action_enable_threat_rtscan);
            tvActionNum.setVisibility(View.GONE);
            ivActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_feature_threat_scanner_attention));
            dropDownView.addActionView(ActionType.ENABLE_THREAT_RTSCAN, actionRequiredView);
            dropDownView.setActionClickListener(ActionType.ENABLE_THREAT_RTSCAN, new EnableThreatRtscanClickListener(
                    this));
            break;
        case ENABLE_PRIVACY_RTSCAN:
            tvActionDes.setText(R.string.main_action_enable_privacy_rtscan);
            tvActionNum.setVisibility(View.GONE);
            ivActionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_feature_privacy_scanner_attention));
            dropDownView.addActionView(ActionType.ENABLE_PRIVACY_RTSCAN, actionRequiredView);
            dropDownView.setActionClickListener(ActionType.ENABLE_PRIVACY_RTSCAN, new EnablePrivacyRtscanClickListener(
                    this));
            break;
        default:
            break;
        }
    }

    /**
     * Init views with their text, image src and listener here
     */
    private void initViews() {
        // Mask and drop-down are looked up in the activity's layout, not in this fragment's view,
        // so the host activity must contain them.
        maskView = activity.findViewById(R.id.view_mask);
        maskView.setOnClickListener(new MaskClickListener(this));

        dropDownView = (DropDownView) activity.findViewById(R.id.dropdown_menu);
        // Order matters: the animations must exist before updateStatusBanner may open or silently
        // close the drop-down, and updateStatusBanner must run before startRefreshTimer because it
        // sets requiredActionLabel, whose visibility the timer check reads.
        initAnimations();
        updateActions();
        updateStatusBanner();
        startRefreshTimer();

        firstResume = false;
    }

    /**
     * Update action items in drop down view
     */
    private synchronized void updateActions() {

        // Rebuilds every row from scratch on each call and resets actionCount. The checks below
        // run in a fixed order, which is also the row order from top to bottom. Synchronized, like
        // updateStatusBanner, so two callers cannot interleave a rebuild with a banner update.
        dropDownView.removeAllActionViews();
        actionCount = 0;

        // record the last action, its view gets the bottom background
        ActionType lastAction = null;

        // AntiTheftPrefs is initialised before its getters are read below and in
        // updateStatusBanner.
        AntiTheftPrefs.init(context);

        // license is expiring and the extend action applies
        if ((LicenseStatus.isExpiring(context) || ExpirationHelper.isExpiring(context))
                && (!AntiTheftPrefs.isAntiSpamSet() || AntiSpamChecker.isEnabled())) {
            // Adds one to the total because the extend row carries no count. The row applies when
            // either expiry source reports expiring and the anti-spam flag is unset or
            // AntiSpamChecker is enabled.
            actionCount += 1;
            addActionItem(ActionType.EXTEND_PROTECTION, 0);
            lastAction = ActionType.EXTEND_PROTECTION;
        }

        // Manual scan status comes from a private preferences file, with "N/A" when the key is
        // absent; while it equals "Running", the clear-threat and clear-privacy rows are left out.
        SharedPreferences sp = context.getSharedPreferences("SCAN_AU_SHARED", Context.MODE_PRIVATE);
        String status = sp.getString("KEY_MANUAL_SCAN_STATUS", "N/A");

        // threat info.
        int threatCount = ThreatScanManager.getInstance(context).getCount();
        Log.d(logTag, "threatCount: " + threatCount);

        // Every found threat adds to actionCount, so 5 threats add 5 to the total but only one
        // row.
        if (FeatureGate.isFeatureEnabled(context, FeatureType.THREAT_SCAN) && threatCount > 0 && !status.equals("Running")) {
            actionCount += threatCount;
            addActionItem(ActionType.CLEAR_THREAT, threatCount);
            lastAction = ActionType.CLEAR_THREAT;
        }

        int privacyCount = ScanManager.getInstance(context).getCount();
        Log.d(logTag, "privacyCount: " + privacyCount);

        if (FeatureGate.isFeatureEnabled(context, FeatureType.PRIVACY_SCAN) && privacyCount > 0 && !status.equals("Running")) {
            actionCount += privacyCount;
            addActionItem(ActionType.CLEAR_PRIVACY, privacyCount);
            lastAction = ActionType.CLEAR_PRIVACY;
        }

        // The stored setting is cast to Boolean and unboxed, so it must be a non-null Boolean.
        boolean threatRtscanEnabled = (Boolean) AntimalwareSettings.getInstance().get(
                AntimalwareSettings.KEY_THREAT_RTS);
        if (FeatureGate.isFeatureEnabled(context, FeatureType.THREAT_SCAN) && !threatRtscanEnabled) {
            actionCount += 1;
            addActionItem(ActionType.ENABLE_THREAT_RTSCAN, 0);
            lastAction = ActionType.ENABLE_THREAT_RTSCAN;
        }
        // check if privacy real-time scan is enabled
        boolean privacyRtscanEnabled = (Boolean) AntimalwareSettings.getInstance().get(
                AntimalwareSettings.KEY_PRIVACY_RTS);
        if (FeatureGate.isFeatureEnabled(context, FeatureType.PRIVACY_SCAN) && !privacyRtscanEnabled) {
            actionCount += 1;
            addActionItem(ActionType.ENABLE_PRIVACY_RTSCAN, 0);
            lastAction = ActionType.ENABLE_PRIVACY_RTSCAN;
        }

        // The last row added gets the bottom-edge background; with threats and privacy items
        // present but both real-time scans on, that is the CLEAR_PRIVACY row. The lookup cannot
        // miss, since each type assigned to lastAction was just added.
        if (lastAction != null) {
            View lastActionView = dropDownView.getActionView(lastAction).findViewById(R.id.ll_action_item);
            lastActionView.setBackgroundResource(R.xml.btn_action_required_list_bottom);
        }
    }

    /**
     * Picks one of three banner states from the drop-down's row count and the account flag. No
     * rows and no account gives the safe icon with the ready text, and any rows give the attention
     * state with the total count. No rows with an account set gives the safe icon with the OK
     * text, and the expiry reminder is updated in every case.
     */
    private synchronized void updateStatusBanner() {

        // set displayed icons and texts
        ImageView ivStatusIcon = (ImageView) activity.findViewById(R.id.iv_status_icon);
        TextView tvStatusDes = (TextView) activity.findViewById(R.id.tv_status_desc);
        tvStatusDes.setTypeface(StringUtil.getRobotoRegularFont(context));
        LinearLayout llRequiredActionArea = (LinearLayout) activity.findViewById(R.id.ll_required_action_area);

        // required action label area
        requiredActionLabel = (RelativeLayout) activity.findViewById(R.id.rl_required_action_label);
        // Both label fields are re-read on each call; startRefreshTimer depends on
        // requiredActionLabel being set here.
        requiredActionAllLabel = (LinearLayout) activity.findViewById(R.id.ll_required_action_all_label);

        if (dropDownView.getChildCount() == 0 && !AntiTheftPrefs.isAccountSet()) {
            ivStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_status_safe));
            tvStatusDes.setText(activity.getString(R.string.status_action_ready));
            tvStatusDes.setTextColor(getResources().getColor(R.color.dashboard_txt_safe_green));
            llRequiredActionArea.setVisibility(View.GONE);
            // Closes an open drop-down without animation once no rows remain.
            if (actionShown) {
                hideDropDownSilently();
            }
        } else if (dropDownView.getChildCount() > 0) {
            // status
            llRequiredActionArea.setVisibility(View.VISIBLE);
            ivStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_status_attention));
            tvStatusDes.setText(activity.getString(R.string.status_action_required));
            tvStatusDes.setTextColor(getResources().getColor(R.color.dashboard_txt_ar_orange));
            TextView tvRequiredActionNum = (TextView) requiredActionAllLabel
                    .findViewById(R.id.tv_required_action_num);

            tvRequiredActionNum.setTypeface(StringUtil.getRobotoLightFont(context));
            TextView tvRequiredActionPlus = (TextView) requiredActionAllLabel
                    .findViewById(R.id.tv_required_action_plus);
            tvRequiredActionPlus.setTypeface(StringUtil.getRobotoLightFont(context));
            // The total shows at most two digits: 150 shows "99" plus a visible "+", while 42
            // shows "42" with the plus hidden.
            if (actionCount > 99) {
                tvRequiredActionPlus.setVisibility(View.VISIBLE);
                tvRequiredActionNum.setText("99");

                // On one device model the "99" text gets a smaller size of 14, in scaled pixels as
                // setTextSize(float) uses.
                if ("HTC One S".equals(Build.MODEL)) {
                    Log.d(logTag, "this device is" + Build.MODEL
                            + "set 99+'s text size to be smaller");
                    tvRequiredActionNum.setTextSize(14);
                }

            } else {
                tvRequiredActionPlus.setVisibility(View.GONE);
                tvRequiredActionNum.setText(Integer.toString(actionCount));
            }

            // A new listener is set on every refresh, replacing the previous one.
            requiredActionLabel.setOnClickListener(new RequiredActionClickListener(this));
            // Reopens the drop-down if it was open before, for example after actionShown is
            // restored from saved state, unless the alert flag is set; showDropDown itself does
            // nothing if the drop-down is already shown or animating.
            if (actionShown && !AntiTheftPrefs.isAlertShown()) {
                showDropDown();
            }
        } else {
            if (actionShown) {
                hideDropDownSilently();
            }
            ivStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_status_safe));
            tvStatusDes.setText(activity.getString(R.string.status_action_ok));
            tvStatusDes.setTextColor(getResources().getColor(R.color.dashboard_txt_safe_green));
            llRequiredActionArea.setVisibility(View.GONE);
        }

        updateExpiredReminder();
    }

    /**
     * Does nothing when the layout has no reminder text view. In MUP mode the reminder is hidden;
     * otherwise it shows only while ExpirationHelper says to remind.
     */
    private void updateExpiredReminder() {
        TextView tv = (TextView) activity.findViewById(R.id.tv_expired_reminder);
        if (tv != null) {
            tv.setTypeface(StringUtil.getRobotoRegularFont(context));
            if (MUPPreferenceHelper.getInstance(context).isMupMode()) {
                tv.setVisibility(View.GONE);
            } else if (ExpirationHelper.shouldRemind(context)) {
                int remainingDays = ExpirationHelper.getRemainingDays(context);
                // The singular form is used only for exactly 1 day: 1 takes the singular string, 0
                // or 5 the plural one, and the result is then placed into the expire_date_in
                // template.
                String remaining = (remainingDays == 1) ? String.format(getResources().getString(R.string.day_singular), remainingDays)
                        : String.format(getResources().getString(R.string.day_plural), remainingDays);
                String msg = String.format(getResources().getString(R.string.expire_date_in), remaining);
                tv.setVisibility(View.VISIBLE);
                tv.setText(msg);
            }
            else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    private void initAnimations() {
        initTranslateAnimations();
        initAlphaAnimations();
    }

    /**
     * Init slide up and slide down animations for the required action label
     */
    private void initTranslateAnimations() {
        // fromXDelta, toXDelta, fromYDelta, toYDelta
        slideDownAnimation = new TranslateAnimation(0f, 0f, 0f, ActivityUtil.dpToPx(context, 18));
        // Slides down 18 dp over 400 ms and, because of fill-after, stays there until another
        // animation on the label replaces it.
        slideDownAnimation.setDuration(400);
        slideDownAnimation.setFillAfter(true);
        // Slides back from 18 dp to the resting position in 400 ms.
        slideUpAnimation = new TranslateAnimation(0f, 0f, ActivityUtil.dpToPx(context, 18), 0f);
        slideUpAnimation.setDuration(400);
        // Same path with zero duration, snapping the label straight back for a silent hide.
        slideResetAnimation = new TranslateAnimation(0f, 0f, ActivityUtil.dpToPx(context, 18), 0f);
        slideResetAnimation.setDuration(0);
    }

    private void initAlphaAnimations() {
        // The mask fades to half opacity in 400 ms and holds it there; fadeOut reverses this in
        // 400 ms and fadeOutInstant at once, each reporting to its own listener.
        fadeInAnimation = new AlphaAnimation(0f, 0.5f);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new FadeInListener(this));
        fadeOutAnimation = new AlphaAnimation(0.5f, 0f);
        fadeOutAnimation.setDuration(400);
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
        fadeOutInstantAnimation = new AlphaAnimation(0.5f, 0f);
        fadeOutInstantAnimation.setDuration(0);
        fadeOutInstantAnimation.setAnimationListener(new FadeOutInstantListener(this));
    }

    /**
     * Starts only while the label is visible, so a screen with no pending actions gets no timer.
     * Timer(true) runs a daemon thread, and the task first fires after 3500 ms and then every 3500
     * ms.
     */
    private void startRefreshTimer() {

        // start a timer while the required_action_label is visible
        if (requiredActionLabel != null && requiredActionLabel.getVisibility() == View.VISIBLE) {
            if (refreshTask == null) {
                refreshTask = new RefreshTask(this);
            }
            if (refreshTimer == null) {
                refreshTimer = new Timer(true);
                refreshTimer.schedule(refreshTask, 3500, 3500);
            }
        }
    }

    /**
     * Start animation to show/hide required action items
     */
    final void showDropDown() {
        // Runs only from the hidden state and only when no show or hide animation is in progress,
        // so a tap during an animation cannot start another one.
        if (dropDownView != null && dropDownView.getCurrentDropDownStatus() == DropDownStatus.HIDE && !animating) {
            // mark the animation as running
            animating = true;
            // show mask
            fadeInMask();
            if (requiredActionAllLabel != null) {
                // Recorded so that onSaveInstanceState can keep the open state across recreation;
                // it is set only when the label exists.
                actionShown = true;

                requiredActionAllLabel.startAnimation(slideDownAnimation);
                dropDownView.show();

            }

        }
    }

    final void hideDropDown() {
        // Mirror of showDropDown: it acts only from SHOW and when not animating, fading the mask
        // out and sliding the label back up.
        if (dropDownView != null && dropDownView.getCurrentDropDownStatus() == DropDownStatus.SHOW && !animating) {
            // mark the animation as running
            animating = true;
            // hide mask
            fadeOutMask();
            if (requiredActionAllLabel != null) {
                requiredActionAllLabel.startAnimation(slideUpAnimation);
                dropDownView.hide();
                actionShown = false;
            }
        }

    }

    /**
     * Hide the drop down view, resetting the label and mask without delay
     */
    private void hideDropDownSilently() {
        // Unlike hideDropDown, it ignores the animating flag and the current status, and uses
        // zero-duration animations so the mask and label reset at once; the drop-down still plays
        // its own hide animation.
        if (dropDownView != null) {
            fadeOutMaskInstantly();
            if (requiredActionAllLabel != null) {
                requiredActionAllLabel.startAnimation(slideResetAnimation);
                dropDownView.hide();
                actionShown = false;
            }
        }
    }

    private void fadeInMask() {
        if (maskView != null) {
            maskView.startAnimation(fadeInAnimation);
        }
    }

    private void fadeOutMask() {
        if (maskView != null) {
            maskView.startAnimation(fadeOutAnimation);
        }
    }

    private void fadeOutMaskInstantly() {
        if (maskView != null) {
            maskView.startAnimation(fadeOutInstantAnimation);
        }
    }

    /**
     * Stops the timer first so that no further refresh is scheduled, then clears the views, and
     * only then drops the activity and context.
     */
    private void releaseResources() {

        cancelAnimations();

        clearViews();

        activity = null;
        context = null;

    }

    /**
     * Clear animations on views and release them
     */
    private void clearViews() {
        // Expects all four views to be non-null, which holds once initViews has run from
        // onActivityCreated.
        requiredActionLabel.clearAnimation();
        requiredActionLabel = null;

        requiredActionAllLabel.clearAnimation();
        requiredActionAllLabel = null;

        dropDownView.clearAnimation();
        dropDownView = null;

        maskView.clearAnimation();
        maskView = null;
    }

    private void cancelAnimations() {
        // cancel timer
        if (refreshTimer != null) {
            if (refreshTask != null) {
                // Cancels the task and the timer's thread; both are nulled so that a later
                // startRefreshTimer creates fresh ones.
                refreshTask.cancel();
                refreshTask = null;
            }
            refreshTimer.cancel();
            refreshTimer = null;
        }

        // cancel animations
        if (slideDownAnimation != null) {
            // Each animation is cancelled and nulled, so the show and hide methods need
            // initAnimations to run again before further use.
            slideDownAnimation.cancel();
            slideDownAnimation = null;
        }
        if (slideUpAnimation != null) {
            slideUpAnimation.cancel();
            slideUpAnimation = null;
        }
        if (slideResetAnimation != null) {
            slideResetAnimation.cancel();
            slideResetAnimation = null;
        }
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
            fadeInAnimation = null;
        }
        if (fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
            fadeOutAnimation = null;
        }
        if (fadeOutInstantAnimation != null) {
            fadeOutInstantAnimation.cancel();
            fadeOutInstantAnimation = null;
        }
    }

    /**
     * Rebuilds the rows before the banner because the banner reads the drop-down's row count; it
     * is skipped when the fragment is not added or is detached.
     */
    void refresh() {
        if (isAdded() && !isDetached()) {
            updateActions();
            updateStatusBanner();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated()");

        // The cast requires the host to be TmmsSuiteComMainEntry; the application context is kept
        // for preferences and managers.
        activity = (TmmsSuiteComMainEntry) getActivity();
        context = activity.getApplicationContext();

        if (savedInstanceState != null) {
            // Restores whether the drop-down was open; updateStatusBanner uses this to reopen it.
            actionShown = savedInstanceState.getBoolean("is_show_action");
        }

        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it fields such as firstResume and actionShown, across
        // configuration changes; onDetach still runs, so releaseResources tears down the views and
        // timer, and onActivityCreated rebuilds them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView()");
        return inflater.inflate(R.layout.dashboard_status_banner, container, false);
    }

    @Override
    public void onDetach() {
        Log.d(logTag, "onDetach()");
        // Teardown runs before super.onDetach while the activity reference is still set.
        releaseResources();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(logTag, "onResume()");
        // True here means a refresh is due; it is false only for the resume straight after
        // initViews.
        if (firstResume) {
            refresh();
        }
        firstResume = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "onSaveInstanceState()");
        // Saved under the same key that onActivityCreated reads back.
        outState.putBoolean("is_show_action", actionShown);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clipping is turned off on the root so children animated outside their parent's bounds,
        // such as the label sliding 18 dp down, still draw.
        Log.d(logTag, "onViewCreated()");

        ((ViewGroup) view).setClipChildren(false);
        ((ViewGroup) view).setClipToPadding(false);
    }

}
