/*
 * Shows a three-tab summary of PayGuard issue counts for Wi-Fi, device and apps: a ViewPager of
 * result fragments sits under a TabLayout whose tabs carry custom views with a count, a singular
 * or plural label and an icon. m_issueNum holds the counts shared by tab creation and two refresh
 * paths. updateTabs, run from onResume, recomputes all three counts, while onPayGuardEvent,
 * delivered by EventBus on the main thread, recomputes only the app count. setupTabs runs in
 * onCreate before either refresh, because both read each tab's custom view.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.LogTags;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGuardResultActivity extends TrackedMenuActivity {

    private static final String TAG = LogTags.makeTag(PayGuardResultActivity.class);

    @BindView(R.id.payguard_tablayout)
    TabLayout payguard_tab;

    @BindView(R.id.payguard_viewpager)
    ViewPager payguard_viewpager;

    /**
     * Fragments by page position. Entries are written both when getItem creates a fragment and
     * when instantiateItem attaches one.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * Issue counts per tab: index 0 is Wi-Fi, 1 is device and 2 is apps, matching int_items and
     * the getItem cases. The zeros show until the first onResume.
     */
    private int[] m_issueNum = new int[] { 0, 0, 0 };

    private String getIssueLabel(int count) {
        // Only exactly 1 takes the singular string. 0, 2 and every other value take the plural.
        if (count == 1) {
            return getResources().getString(R.string.payguard_result_issue_singular);
        } else {
            return getResources().getString(R.string.payguard_result_issue_plural);
        }
    }

    private void setCountText(int count, TextView textView) {
        textView.setText(String.valueOf(count));
        // Zero is shown in black and any other value, negatives included, in orange. For example,
        // a count of 2 shows "2" in orange.
        if (count == 0) {
            textView.setTextColor(getResources().getColor(R.color.black));
        } else {
            textView.setTextColor(getResources().getColor(R.color.status_orange));
        }
    }

    /**
     * Adapter for the three result pages. It also builds the tab views, reading the outer
     * activity's m_issueNum.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        /**
         * Its length sets getCount, and createTabView indexes m_issueNum by the same position, so
         * both arrays must keep the same size.
         */
        private int[] int_items = { R.drawable.icon_payguard_detail_wifi, R.drawable.icon_payguard_detail_device, R.drawable.icon_payguard_detail_app };

        public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no titles, setupWithViewPager leaves the tabs without text, and the custom
            // views set later supply their content.
            return null;
        }

        @Override
        public int getCount() {
            return int_items.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(TAG, "MyPageAdapter, instantiateItem: " + position);
            // When the FragmentManager already holds a fragment for this position, super returns
            // it without calling getItem, so recording it here keeps the map filled in that case
            // too.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (f != null) {
                fragments.put(position, f);
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug(TAG, "MyPageAdapter, getItem: " + position);
            Fragment f = null;
            // With getCount at 3, positions run 0 to 2 and the modulo maps each one to itself (2
            // gives the app fragment). f is non-null for any non-negative position.
            switch (position % 3) {
                case 0:
                    f = new PayGuardWifiResultFragment();
                    break;
                case 1:
                    f = new PayGuardDeviceResultFragment();
                    break;
                case 2:
                    f = new PayGuardAppResultFragment();
                    break;
            }
            fragments.put(position, f);
            return f;
        }

        public View createTabView(final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.payguard_result_tab, null);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_payguard_tab);
            ImageView img_line = (ImageView) view.findViewById(R.id.img_payguard_line);

            // Tab 0 keeps its selected look. Every other tab starts dimmed to 0.7 with its
            // underline INVISIBLE, so the underline still takes space, matching what the selection
            // listener applies later.
            if (position != 0) {
                view.setAlpha(0.7f);
                img_line.setVisibility(View.INVISIBLE);
                ll.setBackground(null);
            }

            TextView tv_num = (TextView) view.findViewById(R.id.tv_payguard_num);
            setCountText(m_issueNum[position], tv_num);

            TextView tv_issue = (TextView) view.findViewById(R.id.tv_payguard_issue);
            tv_issue.setText(getIssueLabel(m_issueNum[position]));

            ImageView img_icon = (ImageView) view.findViewById(R.id.img_payguard_icon);
            img_icon.setImageResource(int_items[position]);

            return view;
        }
    }

    private void updateTabs() {
        m_issueNum[0] = WifiSecurityStatus.getPromptCode(this);
        // The device tab counts 1 when the checker reports the device as not secure and 0
        // otherwise. The Wi-Fi value is whatever getPromptCode returns.
        m_issueNum[1] = !(DeviceSecurityChecker.isDeviceSecure()) ? 1 : 0;
        m_issueNum[2] = BillingAppHelper.getInstance().getVirusAppCount();
        // Each tab needs the custom view set in setupTabs, and there can be at most three tabs,
        // because m_issueNum is indexed by tab position.
        for (int i = 0; i < payguard_tab.getTabCount(); ++i) {
            View tabView = payguard_tab.getTabAt(i).getCustomView();
            TextView tv_num = (TextView) tabView.findViewById(R.id.tv_payguard_num);
            setCountText(m_issueNum[i], tv_num);

            TextView tv_issue = (TextView) tabView.findViewById(R.id.tv_payguard_issue);
            tv_issue.setText(getIssueLabel(m_issueNum[i]));
        }
    }

    private void setupTabs() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);

        payguard_viewpager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so custom views can only be
        // attached after this call.
        payguard_tab.setupWithViewPager(payguard_viewpager);
        for (int i = 0; i < payguard_tab.getTabCount(); ++i) {
            View tabView = pagerAdapter.createTabView(i);
            payguard_tab.getTabAt(i).setCustomView(tabView);
        }

        payguard_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_payguard_tab);
                ImageView img_line = (ImageView) view.findViewById(R.id.img_payguard_line);
                img_line.setVisibility(View.VISIBLE);
                view.setAlpha(1);
                // Selection restores the look createTabView gives tab 0: full opacity, a visible
                // underline and the tab background. Unselection below reverts to the dimmed look.
                ll.setBackground(getResources().getDrawable(R.drawable.btn_risk_detail_tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_payguard_tab);
                ImageView img_line = (ImageView) view.findViewById(R.id.img_payguard_line);
                img_line.setVisibility(View.INVISIBLE);
                view.setAlpha(0.7f);
                ll.setBackground(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayGuardEvent(UpdateUiMessage updateUiMessage) {
        Logger.debug(TAG, "onPayGuardEvent");
        // Only the app count is re-read. The Wi-Fi and device values stay as the last updateTabs
        // left them, yet every tab is redrawn.
        m_issueNum[2] = BillingAppHelper.getInstance().getVirusAppCount();
        for (int i = 0; i < payguard_tab.getTabCount(); ++i) {
            View tabView = payguard_tab.getTabAt(i).getCustomView();
            TextView tv_num = (TextView) tabView.findViewById(R.id.tv_payguard_num);
            setCountText(m_issueNum[i], tv_num);

            TextView tv_issue = (TextView) tabView.findViewById(R.id.tv_payguard_issue);
            tv_issue.setText(getIssueLabel(m_issueNum[i]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardResultActivity");
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payguard_result);
        getSupportActionBar().setTitle(R.string.payguard_result_title);
        // Binding follows setContentView, and setupTabs follows binding because it uses the bound
        // tab layout and pager.
        ButterKnife.bind(this);
        setupTabs();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from holding this activity and delivering events to its
        // destroyed views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardResultActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardResultActivity");
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Runs each time the screen returns to the foreground, so the counts reflect changes made
        // in the meantime.
        updateTabs();
    }
}
