/*
 * Shows a swipeable carousel of premium features, one page per feature, with a dot indicator and a
 * button that leads to buying, renewing or entering an activation key. onCreate runs initFeatures,
 * which builds the ordered list of feature names, drops the ones that are unsupported or already
 * enabled, and picks the starting page, before initViews, which attaches the pager, button and
 * dots. Each page's icon, title and usage summary are built lazily by getFeatureItem when the
 * pager first shows that page, then cached by position. The page-change listener and onResume keep
 * currentPage, the highlighted dot and the pager's item in step.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.socialprivacyscanner.facebook.ui.FacebookLoginFragment;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.consumer.scanhistory.ScanSummaryRegistry;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PremiumFeaturesActivity extends TrackedActivity {

    /**
     * Created in initViews; onResume and onDestroy use it, so they rely on initViews having run
     * during onCreate.
     */
    private ViewPager featuresPager = null;
    private ViewPager.OnPageChangeListener pageChangeListener = null;
    private Button buyButton = null;

    private NetworkJobManager jobManager = null;
    /**
     * Index into featureNames, pageViews and indicatorViews alike. It is set first from the
     * caller's extra and then tracked by the page listener, so onResume can restore the last page
     * shown.
     */
    private int currentPage = 0;
    /**
     * Holds one inflated page per feature name, at the same index. The adapter reuses these views
     * instead of inflating new ones.
     */
    private ArrayList<View> pageViews = null;
    /**
     * Maps a page position to its built FeatureItem, so each summary is computed once per activity
     * instance rather than on every page instantiation.
     */
    private Map<Integer, FeatureItem> itemCache = null;

    private SharedPreferences prefs = null;
    /**
     * Ordered titles of the features to show. A title's index is its page position, and
     * getFeatureItem uses the title to choose which fill method runs.
     */
    private ArrayList<String> featureNames = null;

    private ArrayList<ImageView> indicatorViews = null;

    /**
     * Holds what one page shows. The fill methods set every field; a title that matches no fill
     * method leaves iconRes at 0 and description at null.
     */
    private class FeatureItem {
        @DrawableRes
        int iconRes;

        String title;
        String description;
        boolean used;
    }

    /**
     * Maps the calling screen's feature name to a page index, falling back to page 0 when the name
     * is empty or filtered out. The virus scanner name is folded into the security scanner entry
     * because only the latter appears in featureNames. The result always indexes a real page,
     * because parental controls and PayGuard are never removed.
     */
    private int getFeaturePosition(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.equals(getString(R.string.premium_virus_scanner))) {
                name = getString(R.string.premium_security_scanner);
            }

            int page = featureNames.indexOf(name);
            if (page >= 0) {
                return page;
            }
        }
        return 0;
    }

    /**
     * Builds a page's FeatureItem on first request by matching the title string against each
     * feature's resource string, then caches it. An empty title yields an item that is neither
     * filled nor cached.
     */
    private FeatureItem getFeatureItem(int position) {
        FeatureItem item = itemCache.get(position);

        if (item == null) {
            item = new FeatureItem();
            String title = featureNames.get(position);

            if (!TextUtils.isEmpty(title)) {
                item.title = title;
                if (title.equals(getString(R.string.app_manager))) {
                    fillAppManagerItem(item);
                } else if (title.equals(getString(R.string.wifi_checker))) {
                    fillWifiCheckerItem(item);
                } else if (title.equals(getString(R.string.parental_controls))) {
                    fillParentalControlItem(item);
                } else if (title.equals(getString(R.string.antitheft_title))) {
                    fillAntiTheftItem(item);
                } else if (title.equals(getString(R.string.content_shield))) {
                    fillNetworkProtectionItem(item);
                } else if (title.equals(getString(R.string.premium_security_scanner))) {
                    fillVirusScanItem(item);
                } else if (title.equals(getString(R.string.feature_fpsa))) {
                    fillFacebookItem(item);
                } else if (title.equals(getString(R.string.optimizer_title))) {
                    fillSystemTunerItem(item);
                } else if (title.equals(getString(R.string.mainui_payguard_feature))) {
                    fillPayGuardItem(item);
                }
                itemCache.put(position, item);
            }
        }

        return item;
    }

    /**
     * Chooses the singular resource only when quantity is exactly 1; every other count, including
     * 0, uses the plural resource. formatArgs is passed to the format string unchanged.
     */
    private String formatPluralString(int singular, int plurals, int quantity, Object ... formatArgs) {
        return (quantity == 1) ? String.format(getString(singular), formatArgs)
                : String.format(getString(plurals), formatArgs);
    }

    /**
     * Must run before initViews, which reads featureNames, currentPage, jobManager and
     * pageChangeListener. The null checks keep existing lists, so calling this a second time would
     * append the names again.
     */
    private void initFeatures() {
        jobManager = NetworkJobManager.getInstance(this);
        prefs = getSharedPreferences("premium_sharedprefs_summary", Context.MODE_PRIVATE);

        if (pageViews == null) {
            pageViews = new ArrayList<>();
        }
        if (itemCache == null) {
            itemCache = new HashMap<>();
        }

        if (featureNames == null) {
            featureNames = new ArrayList<>();
        }

        // The two builds list the same features in different orders, which changes each feature's
        // page position and the default page.
        if (AntiSpamEnv.isCnBuild()) {
            addDefaultFeatures();
        } else {
            addAlternateFeatures();
        }
        // Filtering has to happen before the starting page is resolved and pages are inflated;
        // otherwise indexes would point at features that get removed.
        removeUnavailableFeatures();
        // Start on the page of the feature the caller came from.
        currentPage = getFeaturePosition(getIntent().getStringExtra("intent_extra_from"));

        int numFeatures = featureNames.size();
        // Inflates exactly one page per surviving name, so the adapter count always equals
        // featureNames.size().
        for (int i = 0; i < numFeatures; i++) {
            pageViews.add(LayoutInflater.from(this).inflate(R.layout.permium_features_items, null));
        }
        // Initialize page change listener
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // The old dot is reset using currentPage before it is overwritten, so currentPage
                // must still hold the previous position at this point. indicatorViews is filled in
                // initViews, after this listener is created and before it is attached.
                @Override
                public void onPageSelected(int position) {
                    indicatorViews.get(currentPage).setImageResource(R.drawable.img_dot);
                    indicatorViews.get(position).setImageResource(R.drawable.img_dot_choose);
                    currentPage = position;
                }
            };
        }
    }

    private void fillAppManagerItem(FeatureItem item) {
        item.iconRes = R.drawable.permium_ico_feature_app_manager;

        // A zero stored time means the feature was never used. Otherwise the description combines
        // the download count with the elapsed time.
        long lastUseTime = prefs.getLong("key_app_manager", 0);
        if (lastUseTime > 0) {
            int downloads = 0;
            // Negative counts are clamped to 0. The plural string is chosen only above 1, so 0 and
            // 1 both use the singular form here.
            if (AppPrefs.getAppManDownAppNum() > 0) {
                downloads = AppPrefs.getAppManDownAppNum();
            }
            item.used = true;
            item.description = getString(downloads > 1 ?
                    R.string.premium_feature_had_used_app_manager_s :
                    R.string.premium_feature_had_used_app_manager,
                    downloads, formatElapsedTime(lastUseTime));

        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_app_manager);
        }
    }

    /**
     * Formats the time since timestamp using its largest non-zero unit. For example, 45 days and 3
     * hours ago gives diffMonths 1, which formats as one month; 2 hours 30 minutes ago gives 2
     * hours. Anything under a minute, or a timestamp in the future (negative diff), falls through
     * to "1 minute". A negative timestamp returns null.
     */
    private String formatElapsedTime(long timestamp) {
        String formatStr = null;

        if (timestamp >= 0) {
            long diff = (new Date()).getTime() - timestamp;

            // Assume 1 month is 30-days long, for presentation purpose.
            int diffMonths = (int)(diff / (86400000L * 30));
            // Each remainder removes the larger units first, so days fall in 0..29, hours in 0..23
            // and minutes in 0..59.
            int diffDays = (int)(diff % (86400000L * 30) / 86400000L);
            int diffHours = (int)(diff % 86400000L / 3600000L);
            int diffMinutes = (int)(diff % 3600000L / 60000L);

            if (diffMonths > 0) {
                formatStr = formatPluralString(R.string.month_singular, R.string.month_plural, diffMonths, diffMonths);
            } else if (diffDays > 0) {
                formatStr = formatPluralString(R.string.day_singular, R.string.day_plural, diffDays, diffDays);
            } else if (diffHours > 0) {
                formatStr = formatPluralString(R.string.hour_singular, R.string.hour_plural, diffHours, diffHours);
            } else if (diffMinutes > 0) {
                formatStr = formatPluralString(R.string.minute_singular, R.string.minute_plural, diffMinutes, diffMinutes);
            } else {
                formatStr = formatPluralString(R.string.minute_singular, R.string.minute_plural, 1, 1);
            }
        }

        return formatStr;
    }

    /**
     * Expects setContentView and initFeatures to have run already, since it looks up layout views
     * and reads the feature list, the listener and currentPage.
     */
    private void initViews() {
        // ViewPager
        featuresPager = (ViewPager)findViewById(R.id.viewPager_features);
        // The listener is added before the adapter is set, so page selections made through the
        // adapter are reported to it.
        featuresPager.addOnPageChangeListener(pageChangeListener);
        featuresPager.setAdapter(new FeaturePagerAdapter());

        // Button
        buyButton = (Button)findViewById(R.id.btn_buy_activate);
        buyButton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The target screen is picked in order: an
                                             // activation-key entry screen for the isCessp build,
                                             // then the purchase screen during a free trial, and
                                             // otherwise the protection-extension screen.
                                             Intent intent = new Intent(PremiumFeaturesActivity.this,
                                                     AntiSpamEnv.isCessp() ? InputAKActivity.class :
                                                             AbTestConfig.isInFreeTrial(PremiumFeaturesActivity.this) ?
                                                                     PremiumFeaturesPurchaseActivity.class : ExtendProtection.class);
                                             intent.putExtra("intent_extra_from_premium_features", true);
                                             startActivity(intent);
                                         }
                                     });

        // Offers renewal only to a logged-in user with a full license; everyone else, including
        // users who are not logged in, sees the buy label.
        if (jobManager.isLogin() && LicenseManager.isFullLicense(jobManager)) {
            buyButton.setText(R.string.renew_activite);
        } else {
            buyButton.setText(R.string.buy_activite);
        }

        TextView remindLaterText = (TextView)findViewById(R.id.textView_remind_later);
        remindLaterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sliding navigation dots.
        if (indicatorViews == null) {
            indicatorViews = new ArrayList<>();
        }
        // 5 dp serves as both the dot's width and height and its left margin. One LayoutParams
        // object is shared by every dot.
        int dotMargin = ActivityUtil.dpToPx(this, 5.0F);
        int numFeatures = featureNames.size();
        LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(dotMargin, dotMargin);
        lpDot.leftMargin = dotMargin;

        ImageView dotImageView = null;
        LinearLayout indicatorLayout = (LinearLayout)findViewById(R.id.layout_item_indicator);
        for (int i = 0; i < numFeatures; i++) {
            dotImageView = new ImageView(this);
            dotImageView.setImageResource(R.drawable.img_dot);
            indicatorLayout.addView(dotImageView, lpDot);
            indicatorViews.add(dotImageView);
        }
        // Highlights the dot for the starting page. currentPage is always a valid index, since
        // each feature name gets one dot.
        indicatorViews.get(currentPage).setImageResource(R.drawable.img_dot_choose);
    }

    /**
     * Serves the pre-inflated pages and fills their content from getFeatureItem when each page is
     * instantiated. A page is its own key object, which is why isViewFromObject compares by
     * identity.
     */
    private class FeaturePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in pageViews and is attached again, unchanged, when
            // the pager re-instantiates that position.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The base PagerAdapter reports POSITION_UNCHANGED, so pages are never moved or
            // recreated when notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Served from itemCache after the first time a position is shown, so the usage text
            // reflects the moment the page was first built.
            FeatureItem item = getFeatureItem(position);

            View view = pageViews.get(position);
            container.addView(view);

            ((ImageView)view.findViewById(R.id.img_feature_item_icon)).setImageResource(item.iconRes);
            ((TextView)view.findViewById(R.id.feature_name)).setText(item.title);
            ((TextView)view.findViewById(R.id.tv_item_des)).setText(item.description);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void fillNetworkProtectionItem(FeatureItem item) {
        item.iconRes = R.drawable.ico_feature_surf_control_large;

        // A summary value above 0 counts as used. The value picks the singular or plural text and
        // appears in it along with the summary's own display text.
        RemainingTime info = ScanSummaryRegistry.get("safe_surf_concern_summary");
        if (info != null && info.getValue() > 0) {
            item.used = true;
            item.description = getString(info.getValue() > 1 ?
                    R.string.premium_feature_had_used_network_protection_s :
                    R.string.premium_feature_had_used_network_protection,
                    info.getValue(), info.getDisplayText(this));

        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_network_protection);
        }

    }

    /**
     * Ordering used when isCnBuild is true. PayGuard and parental controls appear in both lists
     * and are never filtered out.
     */
    private void addDefaultFeatures() {
        featureNames.add(getString(R.string.premium_security_scanner));
        featureNames.add(getString(R.string.content_shield));
        featureNames.add(getString(R.string.wifi_checker));
        featureNames.add(getString(R.string.feature_fpsa));
        featureNames.add(getString(R.string.parental_controls));
        featureNames.add(getString(R.string.optimizer_title));
        featureNames.add(getString(R.string.app_manager));
        featureNames.add(getString(R.string.antitheft_title));
        featureNames.add(getString(R.string.mainui_payguard_feature));
    }

    private void fillParentalControlItem(FeatureItem item) {
        item.iconRes = R.drawable.permium_img_parental_controls;

        // Uses the stored last-use time for the elapsed part and the current number of locked apps
        // for the count. More than one app selects the plural text.
        long lastUseTime = prefs.getLong("key_pc", 0);
        if (lastUseTime > 0) {
            item.used = true;
            int numLocked = AppLockMonitor.getInstance().countLockedApps();
            item.description = getString(numLocked > 1 ?
                    R.string.premium_feature_had_used_PC_s :
                    R.string.premium_feature_had_used_PC,
                    numLocked, formatElapsedTime(lastUseTime));
        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_PC);
        }
    }

    /**
     * Ordering used for all other builds; the same nine features as addDefaultFeatures, in a
     * different order.
     */
    private void addAlternateFeatures() {
        featureNames.add(getString(R.string.premium_security_scanner));
        featureNames.add(getString(R.string.content_shield));
        featureNames.add(getString(R.string.optimizer_title));
        featureNames.add(getString(R.string.app_manager));
        featureNames.add(getString(R.string.wifi_checker));
        featureNames.add(getString(R.string.parental_controls));
        featureNames.add(getString(R.string.antitheft_title));
        featureNames.add(getString(R.string.feature_fpsa));
        featureNames.add(getString(R.string.mainui_payguard_feature));
    }

    private void fillAntiTheftItem(FeatureItem item) {
        item.iconRes = R.drawable.ico_feature_threat_ldp_large;

        // A time above zero counts as used and is shown as a calendar date in the device's locale
        // format, not as elapsed time.
        long lastReqTime = jobManager.getLastRemoteLocateTime();
        if (lastReqTime > 0) {
            item.used = true;
            item.description = getString(R.string.premium_feature_had_used_LDP,
                    DateFormat.getDateFormat(this).format(lastReqTime));
        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_LDP);
        }
    }

    /**
     * A feature is removed when the device can't support it, or when it is already enabled, so
     * that only features the user could still gain stay in the carousel. Removing a name that
     * isn't in the list leaves the list unchanged.
     */
    private void removeUnavailableFeatures() {
        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.THREAT_SCAN) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.THREAT_SCAN)) {
            featureNames.remove(getString(R.string.premium_security_scanner));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.WIFI_CHECKER) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.WIFI_CHECKER)) {
            featureNames.remove(getString(R.string.wifi_checker));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.CONTENT_SHIELD) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.CONTENT_SHIELD)) {
            featureNames.remove(getString(R.string.content_shield));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.CALL_TEXT_SECURITY) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.CALL_TEXT_SECURITY)) {
            if (FeatureGate.isCallTextRestricted()) {
                featureNames.remove(getString(R.string.feature_call_text));
            } else {
                featureNames.remove(getString(R.string.feature_call_text_kitkat));
            }
        }

        // Lost-device protection is also removed when isLicenseInactive reports the license as
        // inactive.
        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION) ||
                isLicenseInactive()) {
            featureNames.remove(getString(R.string.antitheft_title));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.FPSA) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.FPSA)) {
            featureNames.remove(getString(R.string.feature_fpsa));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.OPTIMIZER) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.OPTIMIZER)) {
            featureNames.remove(getString(R.string.optimizer_title));
        }

        if (!FeatureGate.isFeatureSupported(this, FeatureGate.FeatureType.APP_MANAGER) ||
                FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.APP_MANAGER)) {
            featureNames.remove(getString(R.string.app_manager));
        }
    }

    /**
     * Has no usage check: the item is always marked used with a fixed description.
     */
    private void fillWifiCheckerItem(FeatureItem item) {
        item.iconRes = R.drawable.icon_feature_wifi_checker_control;
        item.used = true;
        item.description = getString(R.string.wifi_checker_scan);
    }

    /**
     * Like the Wi-Fi checker, always marked used with a fixed prompt, whatever the user's history.
     */
    private void fillPayGuardItem(FeatureItem item) {
        item.iconRes = R.drawable.icon_payguard;
        item.used = true;
        item.description = getString(R.string.payguard_expired_prompt);
    }

    /**
     * True only when the license status has an empty bizType and LicenseManager reports the
     * license as expired; either condition alone is not enough.
     */
    private boolean isLicenseInactive() {
        return (jobManager.getLicenseStatus().bizType.length() == 0 && (LicenseManager.isExpired((Context) this)));
    }

    private void fillVirusScanItem(FeatureItem item) {
        item.iconRes = R.drawable.permium_icon_feature_security_scan_buy_activate;

        // Counts as used when the last-scan summary exists and its value is positive. A value of
        // exactly 1 selects the singular text.
        RemainingTime info = ScanSummaryRegistry.get("threat_last_scan_summary");
        if (info != null && info.getValue() > 0) {
            item.used = true;
            item.description = getString(info.getValue() > 1 ?
                    R.string.premium_feature_had_used_virus_scan_s :
                    R.string.premium_feature_had_used_virus_scan,
                    info.getValue(), info.getDisplayText(this));

        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_virus_scan);
        }
    }

    private void fillFacebookItem(FeatureItem item) {
        item.iconRes = R.drawable.permium_ico_feature_fb;

        RemainingTime info = ScanSummaryRegistry.get("fpsa_last_scan_summary");
        // Also requires an active Facebook login, so a stored summary is ignored once the user
        // logs out.
        if (FacebookLoginFragment.isFbUserLoginIn() &&
                info != null && info.getValue() > 0) {
            item.used = true;
            item.description = getString(info.getValue() > 1 ?
                    R.string.premium_feature_had_used_facebook_s :
                    R.string.premium_feature_had_used_facebook,
                    info.getValue(), info.getDisplayText(this));

        } else {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_facebook);
        }
    }

    private void fillSystemTunerItem(FeatureItem item) {
        item.iconRes = R.drawable.permium_ico_feature_sys_tuner;

        // The amount of memory regained is the only signal: zero means never used, and any other
        // value is formatted as a size.
        long summaryStorage = AppPrefs.getSystemTunerMemoryRegained();
        if (summaryStorage == 0) {
            item.used = false;
            item.description = getString(R.string.premium_feature_never_use_system_tuner);
        } else {
            item.used = true;
            item.description = formatStorageSize(summaryStorage);
        }
    }

    /**
     * Picks the largest binary unit that bytes reaches and truncates the value to one decimal
     * without rounding. For example, 1,610,612,736 bytes gives 1.5f, "1.5" has its dot at index 1,
     * and "1.5000".substring(0, 3) is "1.5"; 1,572,864 bytes likewise gives "1.5" MB. Values under
     * 1024 are shown as a whole count in bytes.
     */
    public String formatStorageSize(long bytes) {
        float displaySize = 0;
        String displaySuffix = "";

        if (bytes >= 1073741824) { // 1 GB
            displaySize = (float)bytes / 1073741824;
            int dotPosition = String.valueOf(displaySize).indexOf(".");
            displaySuffix = getString(R.string.gigabyte);
            return getString(R.string.premium_feature_had_used_system_tuner,
                    (displaySize + "000").substring(0, dotPosition + 2), displaySuffix);

        } else if (bytes >= 1048576) { // 1MB = 1024 * 1024
            displaySize = (float)bytes / 1048576;
            int dotPosition = String.valueOf(displaySize).indexOf(".");
            displaySuffix = getString(R.string.megabyte);
            return getString(R.string.premium_feature_had_used_system_tuner,
                    (displaySize + "000").substring(0, dotPosition + 2), displaySuffix);

        } else if (bytes >= 1024) {
            displaySize = (float)bytes / 1024;
            int dotPosition = String.valueOf(displaySize).indexOf(".");
            displaySuffix = getString(R.string.kikobyte);
            return getString(R.string.premium_feature_had_used_system_tuner,
                    (displaySize + "000").substring(0, dotPosition + 2), displaySuffix);

        } else {
            displaySuffix = getString(R.string.bytes);
            return getString(R.string.premium_feature_had_used_system_tuner, Long.toString(bytes), displaySuffix);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create, start and resume times with the app-start trace before
        // each lifecycle call is passed on to the superclass.
        AppStartTrace.setLauncherActivityOnCreateTime(PremiumFeaturesActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_features);
        setTitle(R.string.premium_features);

        ActivityUtil.setupActivity(this);
        // Order matters: initViews depends on the state that initFeatures sets up.
        initFeatures();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (featuresPager != null && pageChangeListener != null) {
            // Detaches the listener added in initViews, so page events stop reaching this activity
            // as it is destroyed.
            featuresPager.removeOnPageChangeListener(pageChangeListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(PremiumFeaturesActivity.class.getName());
        // Moves to the first requested page on the first resume, and back to the last selected
        // page after each later pause.
        featuresPager.setCurrentItem(currentPage);
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(PremiumFeaturesActivity.class.getName());
        super.onStart();
    }
}
