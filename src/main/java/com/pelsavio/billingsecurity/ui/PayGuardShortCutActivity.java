/*
 * Runs a compact Pay Guard window opened from a shortcut. When the feature gate allows Pay Guard,
 * it hosts a launcher fragment, and settings and history fragments that are attached on first use;
 * otherwise it shows only a renew panel whose button picks a purchase or activation screen. A
 * protection check runs as a chain driven by EventBus: startCheck or an activity result begins a
 * Wi-Fi check, and each PackageEntry finish event starts the next stage (SafetyNet, then app
 * check). The last event refreshes state and dismisses the progress dialog. The checkInProgress
 * flag gates that chain, and onCreate also shrinks the window to a fraction of the screen.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.SecurityCheckManager;
import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PayGuard shortcut activity
 */

public class PayGuardShortCutActivity extends FragmentActivity {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String tag = LogTags.makeTag(PayGuardShortCutActivity.class);

    /**
     * Created in initFragments only on the enabled path; kept so openFragmentPage reuses the same
     * instances and onDestroy can reach them.
     */
    private Fragment launcherFragment;
    private Fragment settingsFragment;
    private Fragment historyFragment;
    /**
     * True from beginProtectionCheck until the app-check finish event; onMessageEvent drops every
     * event while it is false.
     */
    private boolean checkInProgress = false;
    @BindView(R.id.fl_settings_frag)
    FrameLayout mSettingsContainer;
    @BindView(R.id.tip_menu)
    ImageView tipMenu;
    @BindView(R.id.img_exclamation)
    ImageView homeIcon;
    @BindView(R.id.tv_shortcut_title)
    TextView mTitle;
    @BindView(R.id.btn_buy_activate)
    Button btnBuyActivate;
    @BindView(R.id.textView_remind_later)
    TextView textViewRemindLater;
    @BindView(R.id.ll_shortcut_expired)
    RelativeLayout llShortcutExpired;
    @BindView(R.id.ll_status_view)
    LinearLayout llStatusView;
    @BindView(R.id.textView_expired_desc)
    TextView textViewExpiredDesc;

    /**
     * Set to true by startCheck whether or not the scan is then allowed.
     */
    public boolean checkStarted = false;
    /**
     * Holds the result of WifiSecurityStatus.getWifiRiskLevel, recomputed by refreshState.
     */
    public int wifiSecurityStatus = 0;
    /**
     * True when NetworkJobManager reports no full licence; recomputed by refreshState.
     */
    public boolean needsUpgrade = false;

    /**
     * Created with the shortcut flag set; refreshed by refreshState and driven through resume and
     * destroy by the lifecycle methods.
     */
    private PayGuardPresenter payGuardHelper;

    /**
     * Switches the panel above the launcher to settings or history. The container is shown, the
     * logo becomes a back arrow that calls resetToLauncher, and both tagged fragments are hidden
     * before the requested one is shown. A fragment is added under its tag the first time its
     * lookup returns null and only shown afterwards, so each page keeps its state between visits.
     * Any other fragment type leaves the container visible with both pages hidden.
     */
    private void openFragmentPage(Fragment fragment) {
        mSettingsContainer.setVisibility(View.VISIBLE);
        homeIcon.setImageResource(R.drawable.btn_back_arrow);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToLauncher();
            }
        });

        Fragment sfrag = getSupportFragmentManager().findFragmentByTag(("settings_fragment_tag"));
        Fragment hfrag = getSupportFragmentManager().findFragmentByTag(("history_fragment_tag"));

        hideFragment(sfrag);
        hideFragment(hfrag);

        if (fragment instanceof PayGuardHistoryFragment) {
            mTitle.setText(R.string.payguard_shortcut_menu_history);
            if (hfrag == null) {
                addFragment(fragment, ("history_fragment_tag"));
            } else {
                showFragment(fragment);
            }
        }

        if (fragment instanceof PayGuardSettingsFragment) {
            mTitle.setText(R.string.payguard_shortcut_menu_settings);
            if (sfrag == null) {
                addFragment(fragment, ("settings_fragment_tag"));
            } else {
                showFragment(fragment);
            }
        }
    }

    /**
     * Each call commits its own transaction into the settings container, tagging the fragment so
     * openFragmentPage can look it up later.
     */
    private void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_settings_frag, fragment, tag).commit();
    }

    /**
     * Inflates the shortcut menu into a popup that uses the translucent action bar theme and is
     * anchored at the end edge of the given view. The settings and history items route to
     * openFragmentPage, and every click returns true to mark it handled.
     */
    private void showPopupMenu(View anchor) {
        Context taw = new ContextThemeWrapper(this, R.style.GABTheme_TranslucentActionBar);
        PopupMenu popup = new PopupMenu(taw, anchor, Gravity.END);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.payguard_shortcut_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.payguard_settings:
                        openFragmentPage(settingsFragment);
                        break;
                    case R.id.payguard_history:
                        openFragmentPage(historyFragment);
                        break;
                }
                return true;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {

            }
        });
    }

    /**
     * Null-tolerant helper; each call commits a separate transaction.
     */
    private void hideFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * The launcher is put in place at once with an open transition and gets EXTRA_IS_SHORTCUT set
     * to true; settings and history are only constructed here and are attached on first use by
     * openFragmentPage.
     */
    private void initFragments() {
        launcherFragment = new PayGuardLauncherFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_SHORTCUT", true);
        launcherFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.frag_launcher, launcherFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        settingsFragment = PayGuardSettingsFragment.newInstance(true);
        historyFragment = PayGuardHistoryFragment.newInstance(true);
    }

    /**
     * Undoes openFragmentPage's header changes and makes the container invisible; the fragments
     * inside keep their hidden or shown state, and the logo gets no click listener.
     */
    private void resetToLauncher() {
        mTitle.setText(R.string.payguard_shortcut);
        mSettingsContainer.setVisibility(View.INVISIBLE);
        homeIcon.setImageResource(R.drawable.img_payguard_logo);
        homeIcon.setOnClickListener(null);
    }

    private void cleanup() {
    }

    private void initWifiState() {
        wifiSecurityStatus = WifiSecurityStatus.getWifiRiskLevel(this);
    }

    /**
     * needsUpgrade ends up as the negation of isFullLicense.
     */
    private void updatePremiumState() {
        if (NetworkJobManager.getInstance(this).isFullLicense()) {
            needsUpgrade = false;
        } else {
            needsUpgrade = true;
        }
    }

    /**
     * Marks the chain as running, shows a progress dialog unless billing data is loaded and a
     * Wi-Fi warning is due, then starts the first stage; onMessageEvent advances the rest.
     */
    private void beginProtectionCheck() {
        checkInProgress = true;
        // Either failing condition is enough: for example, loadState can be STATE_LOADED, but if
        // shouldShowWifiWarning returns false the dialog is still shown.
        if (BillingAppHelper.getInstance().loadState != BillingAppHelper.STATE_LOADED || !CommonUtils.shouldShowWifiWarning(this)) {
            ProgressUtil.show(this, true);
        }
        registerCheckListener();
    }

    private void registerCheckListener() {
        SecurityCheckManager.getInstance().startWifiCheck(this);
    }

    /**
     * Second stage, reached from the Wi-Fi finish event.
     */
    private void onWifiCheckFinished() {
        SecurityCheckManager.getInstance().startSafetyNetCheck(this);
    }

    /**
     * Third stage, reached from the SafetyNet finish event; its own finish event ends the chain.
     */
    private void onSafetyNetFinished() {
        SecurityCheckManager.getInstance().startAppCheck(this);
    }

    /**
     * Final step of a finished check or of a refused scan: it refreshes the state fields and
     * presenter, then dismisses any progress dialog shown by onCreate or beginProtectionCheck.
     */
    public void resetSession() {
        refreshState();
        cleanup();
        ProgressUtil.dismiss();
    }

    /**
     * Wi-Fi risk and licence state are recomputed before the presenter refreshes.
     */
    public void refreshState() {
        initWifiState();
        updatePremiumState();
        payGuardHelper.refresh();
    }

    /**
     * When scanning is not allowed, the chain never starts and checkInProgress is left unchanged;
     * the screen is only refreshed.
     */
    public void startCheck() {
        checkStarted = true;

        if (CommonUtils.isScanAllowed(this)) {
            beginProtectionCheck();
        } else {
            resetSession();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is acted on. It restarts the chain only if scanning is now allowed;
        // otherwise nothing is refreshed or dismissed.
        if (requestCode == 1) {
            if (CommonUtils.isScanAllowed(this)) {
                beginProtectionCheck();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records launch timing for performance tracing before any other work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardShortCutActivity");
        Logger.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.proguard_shorcut_main);

        // Fills the annotated view fields through the generated binding class; they are null
        // before this call.
        ButterKnife.bind(this);

        ActivityUtil.init(this);
        // Pairs with the unregister in onDestroy; events reach onMessageEvent on the main thread,
        // as its annotation requests.
        EventBus.getDefault().register(this);
        // A licence that no longer opens Pay Guard (the main screen's rule) shows only the renew
        // panel; helper and fragments are never created, so later code must null-check them.
        if(!FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.PAY_GUARD)) {
            llShortcutExpired.setVisibility(View.VISIBLE);
            tipMenu.setVisibility(View.GONE);
            llStatusView.setVisibility(View.GONE);

            NetworkJobManager mNetworkJobManager = NetworkJobManager.getInstance(this);

            //render the desc
            String strDesc = "";
            if(!mNetworkJobManager.isLogin()) {
                strDesc = getResources().getString(R.string.renew_activite);
                btnBuyActivate.setText(R.string.renew_activite);

            } else {
                if(mNetworkJobManager.isAutoRenew()) {
                    strDesc = getResources().getString(R.string.renew_activite);
                    btnBuyActivate.setText(R.string.renew_activite);
                } else {
                    strDesc = getResources().getString(R.string.renew_activite);
                    btnBuyActivate.setText(R.string.renew_activite);
                }
            }
            // The chosen wording is substituted into the expired-description format string.
            String strExpiredDesc = String.format(getResources().getString(R.string.payguard_shortcut_expired_desc), strDesc);
            textViewExpiredDesc.setText(strExpiredDesc);

        } else {
            payGuardHelper = new PayGuardPresenter(this, true);
            initFragments();

            // Same progress-dialog rule as beginProtectionCheck, so the dialog can appear before
            // any check has started.
            if (BillingAppHelper.getInstance().loadState != BillingAppHelper.STATE_LOADED || !CommonUtils.shouldShowWifiWarning(this)) {
                ProgressUtil.show(this, true);
            }
        }

        // settings the layout
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes the window to 67% of the screen height and 80% of its width, truncating to whole
        // pixels; on a 1080 by 1920 display that gives 864 wide by 1286 high (1920 × 0.67 =
        // 1286.4).
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        double heightD = 0.67;
        double widthD = 0.8;
        layoutParams.height = (int)(dm.heightPixels * heightD);
        layoutParams.width = (int)(dm.widthPixels * widthD);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onDestroy() {
        Logger.info(tag, "onDestroy");
        super.onDestroy();
        // Unregistering stops check events from reaching this activity after it is destroyed; the
        // null checks cover the expired path, where nothing was created.
        EventBus.getDefault().unregister(this);
        if (payGuardHelper != null) {
            payGuardHelper.destroy();
        }
        if (launcherFragment != null) {
            launcherFragment.onDestroy();
        }
        if (settingsFragment != null) {
            settingsFragment.onDestroy();
        }
        if (historyFragment != null) {
            historyFragment.onDestroy();
        }
    }

    /**
     * Each stage's finish event starts the next stage. Names are compared exactly and unknown
     * names are ignored. Ending the chain resets state before clearing the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageEntry event) { //The messages that the PayGuard that need notice.
        if (checkInProgress) {
            String eventName = event.getName();
            Logger.debug(tag, "onMessageEvent: " + eventName);
            if (eventName.equals("action_payguard_wifi_check_finish")) {
                onWifiCheckFinished();
            } else if (eventName.equals("action_safetynet_finish")) {
                onSafetyNetFinished();
            } else if (eventName.equals("action_appcheck_finish")) {
                resetSession();
                checkInProgress = false;
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardShortCutActivity");
        super.onResume();
        // Null on the expired path, so resume is skipped there.
        if (payGuardHelper != null) {
            payGuardHelper.resume();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardShortCutActivity");

        super.onStart();
    }


    /**
     * Bound to the menu icon by the generated binding class.
     */
    @OnClick(R.id.tip_menu)
    public void onViewClicked() {
        showPopupMenu(tipMenu);
    }

    /**
     * Shared handler for the renew panel. The buy button opens InputAKActivity when
     * AntiSpamEnv.isCessp is true; otherwise it opens the premium purchase screen during a free
     * trial, or ExtendProtection. Remind-later only closes the window.
     */
    @OnClick({R.id.btn_buy_activate, R.id.textView_remind_later})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_buy_activate:
                Intent intent;
                if(AntiSpamEnv.isCessp()) {
                    intent = new Intent(this, InputAKActivity.class);
                } else {
                    if (AbTestConfig.isInFreeTrial(this)) {
                        intent = new Intent(this, PremiumFeaturesPurchaseActivity.class);
                    } else {
                        intent = new Intent(this, ExtendProtection.class);
                    }
                }
                startActivity(intent);

                break;
            case R.id.textView_remind_later:
                finish();
                break;

            default:
                break;
        }
    }
}
