/*
 * Keeps the main screen's license footer in step with the license state reported by LicenseManager
 * and NetworkJobManager. The footer shows an expiry text, an activate/renew link and an optional
 * popup counting the days left. The constructor looks up the views, wires the click handlers and
 * restores the popup flag from a saved Bundle. refreshViews is the recurring entry point: it
 * either hides the footer or fills it through one of two binding paths, then decides on the popup,
 * then reapplies the A/B footer colors. The abTestFooter flag, owned by updateABTest, stops both
 * binding paths from overwriting the A/B text colors. lastShownTime is static, so the popup
 * interval is shared by every footer instance in the process.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.consumer.main.ui.MainLicenseHelper.LicenseExpiry;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Date;

public class ExpireTipFooter {
    private final static String logTag = LogTags.makeTag(ExpireTipFooter.class);

    private MainActivity activity = null;
    private Resources resources = null;
    /**
     * Application context, assigned in initViews rather than the constructor; release sets it and
     * activity to null, so no other method should run after release.
     */
    private Context context = null;

    private View footerView;
    private TextView expireDateView = null;
    private ImageView optOutView = null;
    private TextView extendButton = null;
    /**
     * The popup shown above the footer; its visibility is driven by refreshViews, showExpireTip
     * and its own tap handler.
     */
    private View expireTipView;

    private NetworkJobManager jobManager = null;

    /**
     * Zero means the popup has not been shown in this process, so the first isPopupDue check
     * passes, because the current time minus zero exceeds ten days.
     */
    private static long lastShownTime = 0;

    /**
     * Set when the popup appears and cleared only by tapping it; while true, isPopupDue stays
     * true, so a popup restored after recreation is shown again.
     */
    private boolean popupShowing = false;

    /**
     * True while the A/B colors are applied; every setTextColor call in the binding methods is
     * skipped while it is set.
     */
    private boolean abTestFooter = false;

    /**
     * The activity must be a MainActivity whose content view already holds the footer views,
     * because initViews finds and uses them at once.
     */
    public ExpireTipFooter(Activity activity, Bundle savedInstanceState) {
        this.activity = (MainActivity) activity;
        resources = this.activity.getResources();

        initViews();

        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * The underline spans the whole string, from index 0 to its length, with no span flags.
     */
    private SpannableString underlinedText(int id) {
        String text = resources.getString(id);
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return spanText;
    }

    /**
     * True only when A/B colors are configured and the license has already expired; context must
     * be set first, which initViews does before calling updateABTest.
     */
    private boolean needsAbTestFooter (AbTestConfig.FooterColors colors) {
        return colors != null && LicenseManager.isExpired(context);
    }

    /**
     * Re-checks the running state and the interval under the lock. Example: 1 day picks the
     * singular string and 5 days the plural one, with the count passed as the format argument.
     */
    private synchronized void showExpireTip(int daysBeforeExpired) {
        if (activity.isRunning() && isPopupDue()) {
            View arrow = this.expireTipView.findViewById(R.id.img_arrow_up);
            arrow.setVisibility(View.GONE);
            TextView expireText = (TextView) this.expireTipView.findViewById(R.id.tv_expire_in_days);
            View desc =this.expireTipView.findViewById(R.id.tv_desc);
            desc.setVisibility(View.GONE);

            String tip = resources.getString(daysBeforeExpired == 1 ? R.string.expire_in_day : R.string.expire_in_days, daysBeforeExpired);
            expireText.setText(tip);
            this.expireTipView.setVisibility(View.VISIBLE);
            // Stamped on every display, including re-shows while popupShowing is true, so the
            // ten-day window counts from the latest display.
            lastShownTime = System.currentTimeMillis();

            popupShowing = true;

            this.expireTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag leaves later isPopupDue results to depend on elapsed time
                    // alone.
                    popupShowing = false;
                    expireTipView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initViews() {
        // The context must come first, because both the job manager lookup and the closing
        // updateABTest call use it.
        this.context = this.activity.getApplicationContext();
        jobManager = NetworkJobManager.getInstance(this.context);

        footerView = activity.findViewById(R.id.ly_footer);
        this.expireTipView = activity.findViewById(R.id.expire_tip);
        extendButton = (TextView) activity.findViewById(R.id.tv_extend_license);
        expireDateView = (TextView) activity.findViewById(R.id.tv_expire_date);
        optOutView = (ImageView) activity.findViewById(R.id.iv_opt_out_trial);
        // Default label; the binding methods replace it once license data is known.
        extendButton.setText(underlinedText(R.string.activate));
        extendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LicenseTracker.recordLicenseEvent(context, "fromMainUI");
                new MainClickListener(activity,
                        11).onClick(view);
            }
        });

        // The opt-out icon records the same event and opens the same MainClickListener target (11)
        // as the extend link.
        optOutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LicenseTracker.recordLicenseEvent(context, "fromMainUI");
                new MainClickListener(activity,
                        11).onClick(view);
            }
        });

        updateABTest("initViews");
    }

    /**
     * The binding path for the isCessp case. It treats missing server data as unavailable.
     * Otherwise it writes an expired or expiring date only when the license is not auto-renewing.
     * For auto-renewing licenses it only makes the link visible and leaves the text as it was.
     */
    private void bindLicenseInfo() {
        java.util.Date expire_date = LicenseManager.getExpireDate(context, jobManager);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        // The date uses the user's locale short date format.
        String date = dateFormat.format(expire_date);

        NetworkJobManager.LicenseInformation licenseStatus = (NetworkJobManager.LicenseInformation) LicenseManager.queryLicenseInfo(context);
        Logger.debug(logTag, "licenseStatus.bizType: " + (licenseStatus != null ? licenseStatus.bizType : null));
        // Whitespace-only bizType counts as blank here, which differs from the plain empty-string
        // check in updateLicenseViews.
        if (licenseStatus == null || null == licenseStatus.bizType || licenseStatus.bizType.trim().length() == 0) {
            if (!abTestFooter) {
                expireDateView.setTextColor(resources.getColor(R.color.expire_date_gray));
            }
            expireDateView.setText(resources.getString(R.string.server_unavailable_title));
            extendButton.setVisibility(View.GONE);
        } else {
            extendButton.setVisibility(View.VISIBLE);
            if (!jobManager.isAutoRenew() == true) {
                if (!abTestFooter) {
                    expireDateView.setTextColor(resources.getColor(R.color.expire_date_red));
                }
                extendButton.setText(underlinedText(R.string.activate));
                if (LicenseManager.isExpired(context)) {
                    expireDateView.setText(String.format(resources.getString(R.string.expired_date), date));
                } else {
                    expireDateView.setText(String.format(resources.getString(R.string.expire_date), date));
                }
            }
        }
    }

    /**
     * The binding path for the non-Cessp case. It first colors the date red when expiry is within
     * 90 days, otherwise gray, then may overwrite color, text and visibility according to server
     * data, trial, auto-renew and expiry.
     */
    private void updateLicenseViews() {
        boolean expiring = LicenseExpiry.isExpiringWithin90Days(this.context);
        if (!AbTestConfig.isInFreeTrial(context)) {
            optOutView.setVisibility(View.INVISIBLE);
        }
        if (expiring) {
            if (!abTestFooter) {
                expireDateView.setTextColor(resources.getColor(R.color.expire_date_red));
            }

            // Rebinds the link with the same action that initViews installed.
            extendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LicenseTracker.recordLicenseEvent(context, "fromMainUI");
                    new MainClickListener(activity,
                            11).onClick(view);
                }
            });
        } else {
            if (!abTestFooter) {
                expireDateView.setTextColor(resources.getColor(R.color.expire_date_gray));
            }
        }

        NetworkJobManager.LicenseInformation licenseStatus = (NetworkJobManager.LicenseInformation) LicenseManager.queryLicenseInfo(context);
        Logger.debug(logTag, "licenseStatus.bizType: " + (licenseStatus != null ? licenseStatus.bizType : null));
        // Only an exactly empty bizType counts as blank here, so a whitespace-only value takes the
        // populated branch.
        if (licenseStatus == null || null == licenseStatus.bizType || "".equals(licenseStatus.bizType)) {
            if (!abTestFooter) {
                expireDateView.setTextColor(resources.getColor(R.color.expire_date_gray));
            }
            expireDateView.setText(resources.getString(R.string.server_unavailable_title));
            extendButton.setVisibility(View.GONE);
        } else {
            extendButton.setVisibility(View.VISIBLE);
            if (jobManager.isTrial()) {
                Logger.debug(logTag, "isTrial, btnEntend.setText(buy_activite)");
                // Trial licenses get an activate label during the free trial and a buy label
                // otherwise; paid ones get the renew label.
                int id = AbTestConfig.isInFreeTrial(activity) ?
                        R.string.activity_premium_purchase_button_activate : R.string.buy_activite;
                extendButton.setText(underlinedText(id));
            } else {
                Logger.debug(logTag, "is not Trial, btnEntend.setText(renew_activite)");
                extendButton.setText(underlinedText(R.string.renew_activite));
            }

            // Auto-renewing or full licenses that are neither expired nor within 90 days of expiry
            // hide both the link and the opt-out icon.
            if (jobManager.isAutoRenew() || LicenseManager.isFullLicense(jobManager)) {
                Logger.debug(logTag, "isAutoRenew || isFullLicense");
                if (!LicenseManager.isExpired(context) && !expiring) {
                    extendButton.setVisibility(View.GONE);
                    optOutView.setVisibility(View.GONE);
                }
            }

            if (LicenseManager.isExpired(context)) {
                Logger.debug(logTag, "is Expired, show Expired");
                if (AbTestConfig.isInFreeTrial(activity)) {
                    // INVISIBLE keeps the date's space in the layout while the opt-out icon takes
                    // its turn.
                    expireDateView.setVisibility(View.INVISIBLE);
                    optOutView.setVisibility(View.VISIBLE);
                } else {
                    expireDateView.setVisibility(View.VISIBLE);
                    expireDateView.setText(R.string.premium_features_expired_dashboard);
                    optOutView.setVisibility(View.INVISIBLE);
                }
                if (!abTestFooter) {
                    expireDateView.setTextColor(resources.getColor(R.color.expire_date_red));
                }
            } else if (jobManager.isAutoRenew()) {
                Logger.debug(logTag, "is not Expired && isAutoRenew, show Activated");
                // Auto-renew hides the link here even when expiry is within 90 days.
                extendButton.setVisibility(View.GONE);
                expireDateView.setVisibility(View.VISIBLE);
                expireDateView.setText(R.string.activated);
                if (!abTestFooter) {
                    expireDateView.setTextColor(resources.getColor(R.color.expire_date_gray));
                }
            } else {
                // The red or gray color picked at the top of the method, by the 90-day check,
                // still applies here.
                Logger.debug(logTag, "is not Expired && is not AutoRenew, show Expire_date:xx-xx-xxxx");
                Date expire_date = LicenseManager.getExpireDate(context, jobManager);
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                String date = dateFormat.format(expire_date);
                expireDateView.setVisibility(View.VISIBLE);
                expireDateView.setText(String.format(resources.getString(R.string.expire_date), date));
            }
        }
    }

    private synchronized boolean isPopupDue() {
        // Ten days is 864,000,000 ms, which fits in an int. Example: shown at time T, a check at T
        // plus 9 days is false unless the popup is still showing; at T plus 11 days it is true.
        return popupShowing || (System.currentTimeMillis() - lastShownTime > 10 * 24 * 60 * 60 * 1000);
    }
    
    /**
     * The Cessp auto-renew case hides the footer and returns without touching the popup or the A/B
     * colors. Example: 12 days left, not auto-renew, last shown 11 days ago, so the popup appears;
     * last shown 3 days ago, so it does not.
     */
    protected synchronized void refreshViews() {
        if (AntiSpamEnv.isCessp() && NetworkJobManager.getInstance(context).isAutoRenew()) {
            footerView.setVisibility(View.INVISIBLE);
            optOutView.setVisibility(View.INVISIBLE);
            Logger.debug(logTag, "remove the footer fragment");
        } else {
            if (AntiSpamEnv.isCessp()) {
                bindLicenseInfo();
            } else {
                updateLicenseViews();
            }
            // days left until the license expires
            int daysBeforeExpired = LicenseExpiry.daysUntilExpiry(this.activity);
            // Show popup if: not expired && has at most 30 days left && not auto-renew
            if (!LicenseManager.isExpired(context) && daysBeforeExpired > 0 && daysBeforeExpired <= 30 && !NetworkJobManager.getInstance(context).isAutoRenew()) {
                Logger.verbose(logTag, "mPopupShowingBeforeRotate: " + popupShowing);
                // Show expire tip in fixed interval
                if (isPopupDue()) {
                    showExpireTip(daysBeforeExpired);
                }
            } else {
                this.expireTipView.setVisibility(View.GONE);
            }

            updateABTest("refreshViews");
        }
    }
    
    public void saveState(Bundle outState) {
        // The key must match the one read in restoreState.
        outState.putBoolean("KEY_POPUP_SHOWING_BEFORE_ROTATE", popupShowing);
    }
    
    public void restoreState(Bundle savedInstanceState) {
        // Without a saved value, the flag defaults to false.
        popupShowing = savedInstanceState.getBoolean("KEY_POPUP_SHOWING_BEFORE_ROTATE", false);
    }

    /**
     * Repaints only when the decision from needsAbTestFooter differs from the current flag, so
     * repeated calls with the same result change nothing.
     */
    public void updateABTest(String from) {
        View footerInner = activity.findViewById(R.id.ly_footer_body);
        AbTestConfig.FooterColors colors = AbTestConfig.getFooterColors();
        boolean bNeedChangeToTestFooter = needsAbTestFooter(colors);
        Logger.warn("updateABTest for " + from + ", bNeedChangeToTestFooter: " + bNeedChangeToTestFooter + ", mABTestFooter: " + abTestFooter);
        if (bNeedChangeToTestFooter != abTestFooter) {
            if (bNeedChangeToTestFooter) {
                abTestFooter = true;
                footerInner.setBackground(new ColorDrawable(colors.primaryColor));
                extendButton.setTextColor(colors.secondaryColor);
                expireDateView.setTextColor(colors.secondaryColor);
                if (expireTipView.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expireTipView.getLayoutParams();
                    // The popup's bottom margin is adjusted only if it is visible at the moment of
                    // the switch: -6 dp for the A/B footer and -10 dp for the default one.
                    layoutParams.bottomMargin = ActivityUtil.dpToPx(context, -6.0F);
                    expireTipView.setLayoutParams(layoutParams);
                }

                footerInner.setPadding(ActivityUtil.dpToPx(context, 16.0F), ActivityUtil.dpToPx(context, 13.0F), ActivityUtil.dpToPx(context, 16.0F), ActivityUtil.dpToPx(context, 13.0F));
            } else {
                abTestFooter = false;
                footerInner.setBackgroundResource(R.drawable.img_bg_footer);
                extendButton.setTextColor(resources.getColor(R.color.report_item_title));
                // Switching back forces the date red; the next binding pass sets its own color
                // again.
                expireDateView.setTextColor(resources.getColor(R.color.expire_date_red));
                if (expireTipView.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expireTipView.getLayoutParams();
                    layoutParams.bottomMargin = ActivityUtil.dpToPx(context, -10.0F);
                    expireTipView.setLayoutParams(layoutParams);
                }

                // The default padding is 16/18/16/9 dp, against 16/13/16/13 dp for the A/B footer.
                footerInner.setPadding(ActivityUtil.dpToPx(context, 16.0F), ActivityUtil.dpToPx(context, 18.0F), ActivityUtil.dpToPx(context, 16.0F), ActivityUtil.dpToPx(context, 9.0F));
            }

            Logger.error("updateABTest for " + from + ", mABTestFooter changed to " + abTestFooter);
        }
    }

    /**
     * Views and the job manager stay referenced; only the activity, the context and the A/B flag
     * are reset.
     */
    protected void release() {
        this.activity = null;
        this.context = null;
        this.abTestFooter = false;
    }

}
