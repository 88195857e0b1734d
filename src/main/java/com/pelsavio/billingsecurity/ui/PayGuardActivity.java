/*
 * Hosts the PayGuard screen: a three-tab pager (launcher, settings, history) and two prompt bars
 * that create a home-screen shortcut. A check runs as a chain driven by EventBus events.
 * startCheck, or a result for request code 1, calls startScan, which sets waitingForScan, shows
 * progress and starts the Wi-Fi check. Each finish event then starts the next check (SafetyNet,
 * then the app check), and the app-check finish calls finishChecks to refresh state and dismiss
 * progress. The public fields scanStarted, wifiStatus and payGuardDisabled hold the latest
 * results, and PayGuardPresenter is refreshed after each update.
 */
package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.billingsecurity.common.SecurityCheckManager;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.pagerindicator.PagerIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGuardActivity extends TrackedMenuActivity {
    private static final String logTag = LogTags.makeTag(PayGuardActivity.class);

    /**
     * Position-to-fragment map filled by both getItem and instantiateItem, so it also holds
     * fragments the FragmentManager restores without calling getItem; it is cleared in onDestroy.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private PagerIndicator tabIndicator = null;
    private ViewPager viewPager = null;
    private PayGuardPresenter presenter;

    /**
     * True from startCheck until finishChecks calls resetState.
     */
    public boolean scanStarted = false;
    /**
     * Risk level from WifiSecurityStatus, reloaded on each refreshState; it stays 0 until the
     * first refresh.
     */
    public int wifiStatus = 0;
    /**
     * Set on each refresh to the inverse of DeviceSecurityChecker.isDeviceSecure.
     */
    public boolean payGuardDisabled = false;
    /**
     * Gates onMessageEvent: finish events are ignored unless startScan has set this and the
     * app-check finish has not yet cleared it.
     */
    private boolean waitingForScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardActivity");
        Logger.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payguard_main);

        getSupportActionBar().setTitle(R.string.mainui_payguard_feature);

        // Binding must follow setContentView so that the prompt bars exist in the layout when they
        // are found and bound.
        ButterKnife.bind(this);

        presenter = new PayGuardPresenter(this, false);

        initViewPager();
        // The progress dialog is shown if the billing helper has not finished loading, or if no
        // Wi-Fi warning is to be shown; otherwise it is skipped. startScan uses the same test.
        if (BillingAppHelper.getInstance().loadState != BillingAppHelper.STATE_LOADED
                || !CommonUtils.shouldShowWifiWarning(this)) {
            ProgressUtil.show(this, true);
        }

        // Registered last, once the presenter and pager exist, so events delivered on the main
        // thread find them ready; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private Activity getActivity() {
        return this;
    }

    private void initViewPager() {
        // The pager, adapter and indicator are built only once, but the page listener below is set
        // again on every call.
        if (viewPager == null) {
            viewPager = findViewById(R.id.payguard_pager);
            // With a limit of 3 and only 3 pages, every tab stays attached once it has been
            // created.
            viewPager.setOffscreenPageLimit(3);
            PayGuardPagerAdapter pagerAdapter = new PayGuardPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            tabIndicator = (TabPageIndicator) findViewById(R.id.payguard_indicator);
            tabIndicator.setViewPager(viewPager);
        }
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so both tab dividers show only while the
            // user drags and are hidden while settling or idle.
            @Override
            public void onPageScrollStateChanged(int state) {
                ActivityUtil.setViewVisibility(PayGuardActivity.this.getActivity(),
                    R.id.ly_tab_divider, state == 1);
                ActivityUtil.setViewVisibility(PayGuardActivity.this.getActivity(),
                    R.id.ly_tab_divider_hs, state == 1);

            }
        });
    }

    /**
     * Supplies the three fixed tabs and records each fragment in fragments as it is made or
     * restored.
     */
    public class PayGuardPagerAdapter extends FragmentPagerAdapter {
        public PayGuardPagerAdapter(FragmentManager fManager) {
            super(fManager);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int pos) {
            Logger.debug(logTag, "MyPageAdapter, getItem: " + pos);
            Fragment fragment = null;
            // getCount returns 3, so pos is 0 to 2 and the modulo leaves it unchanged; for
            // example, pos 2 yields the history fragment.
            switch (pos % 3) {
                case 0: {
                    fragment = new PayGuardLauncherFragment();
                    break;
                }
                case 1: {
                    fragment = PayGuardSettingsFragment.newInstance(false);
                    break;
                }
                case 2: {
                    fragment = PayGuardHistoryFragment.newInstance(false);
                    break;
                }
            }
            fragments.put(pos, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            String pageTitle = "";
            switch (pos % 3) {
                case 0: {
                    pageTitle = getString(R.string.payguard_activity_frag_launcher);
                    break;
                }
                case 1: {
                    pageTitle = getString(R.string.payguard_activity_frag_settings);
                    break;
                }
                case 2: {
                    pageTitle = getString(R.string.payguard_activity_frag_history);
                    break;
                }
                default:
                    pageTitle = "Error";
                    break;
            }

            return pageTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(logTag, "MyPageAdapter, instantiateItem: " + position);
            // The superclass reuses a fragment already held by the FragmentManager, for example
            // after recreation, without calling getItem, so the map is updated here too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                fragments.put(position, fragment);
            }
            return fragment;
        }
    }

    private void resetState() {
        scanStarted = false;
    }

    private void loadWifiStatus() {
        wifiStatus = WifiSecurityStatus.getWifiRiskLevel(this);
    }

    private void updatePayGuardState() {
        if (DeviceSecurityChecker.isDeviceSecure()) {
            payGuardDisabled = false;
        } else {
            payGuardDisabled = true;
        }
    }

    /**
     * Marks the activity as waiting before the first check starts, so that the finish events from
     * this chain are handled.
     */
    private void startScan() {
        waitingForScan = true;
        if (BillingAppHelper.getInstance().loadState != BillingAppHelper.STATE_LOADED
                || !CommonUtils.shouldShowWifiWarning(this)) {
            ProgressUtil.show(this, true);
        }
        registerCallbacks();
    }

    /**
     * First step of the chain; its finish arrives as the event action_payguard_wifi_check_finish.
     */
    private void registerCallbacks() {
        SecurityCheckManager.getInstance().startWifiCheck(this);
    }

    /**
     * Called when the Wi-Fi check finishes; it starts the SafetyNet check, the second step.
     */
    private void unregisterWifiCallback() {
        SecurityCheckManager.getInstance().startSafetyNetCheck(this);
    }

    /**
     * Called when SafetyNet finishes; it starts the app check, the last step.
     */
    private void unregisterSafetyCallback() {
        SecurityCheckManager.getInstance().startAppCheck(this);
    }

    /**
     * Order matters: the scan is marked over, then state is refreshed and the presenter updated
     * before the progress dialog is removed.
     */
    public void finishChecks() {
        resetState();
        refreshState();
        ProgressUtil.dismiss();
    }

    /**
     * Reloads the Wi-Fi level and the PayGuard flag before the presenter refresh, so the presenter
     * reads current values.
     */
    public void refreshState() {
        loadWifiStatus();
        updatePayGuardState();
        presenter.refresh();
    }

    /**
     * scanStarted is set even when scanning is not allowed; in that case finishChecks runs at once
     * and resets it to false, refreshing state without running any check.
     */
    public void startCheck() {
        scanStarted = true;

        if (CommonUtils.isScanAllowed(this)) {
            startScan();
        } else {
            finishChecks();
        }
    }

    @OnClick({R.id.payguard_prompt_bar, R.id.payguard_prompt2_bar})
    public void onViewClicked(View view) {
        // Creates the shortcut and shows a success toast only below Android 8.0 (API 26). It then
        // records the prompt time and hides both prompt bars.
        ActivityUtil.createShortcut(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(this, R.string.create_shortcut_success, Toast.LENGTH_LONG).show();
        }
        AppPrefs.setPayguardPromptTime(4);
        payguardPromptBar.setVisibility(View.GONE);
        payguardPrompt2Bar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1 starts the scan if scanning is now allowed; the result code is
        // not checked.
        if (requestCode == 1 && CommonUtils.isScanAllowed(this)) {
            startScan();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardActivity");
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(logTag, "onDestroy");
        super.onDestroy();
        // Unregistering stops EventBus from delivering finish events to a destroyed activity; the
        // presenter and the fragment map are then released.
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        fragments.clear();
    }

    /**
     * Delivered on the main thread. The Wi-Fi finish starts SafetyNet, the SafetyNet finish starts
     * the app check, and the app-check finish ends the scan. Any other name is ignored, and so is
     * every event that arrives while nothing is waiting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageEntry packageEntry) {
        if (waitingForScan) {
            String action = packageEntry.getName();
            Logger.info(logTag, "onMessageEvent: " + action);

            if (action.equals("action_payguard_wifi_check_finish")) {
                unregisterWifiCallback();
            } else if (action.equals("action_safetynet_finish")) {
                unregisterSafetyCallback();
            } else if (action.equals("action_appcheck_finish")) {
                finishChecks();
                // Cleared after finishChecks, so later finish events are ignored until startScan
                // runs again.
                waitingForScan = false;
            }
        }
    }

    /**
     * Filled in by PayGuardActivity_ViewBinding; both bars share onViewClicked.
     */
    @BindView(R.id.payguard_prompt_bar)
    RelativeLayout payguardPromptBar;
    @BindView(R.id.payguard_prompt2_bar)
    RelativeLayout payguardPrompt2Bar;
}
