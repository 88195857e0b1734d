/*
 * Shows a ViewPager with two tabs, the option fragment and the approved list fragment, under a
 * TabPageIndicator. onActivityCreated reads the selected tab from the saved state under
 * "tab_index", defaulting to 0, and then builds the pager. onSaveInstanceState writes the pager's
 * current item back under the same key, so the tab survives recreation. The tab fragment list is
 * created once and reused on later setups.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.pagerindicator.PagerIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.ArrayList;

public class PrivacySettingFragment extends SherlockFragment {

    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    PagerIndicator tabIndicator = null;
    /**
     * Raw list of tab fragments, in order: index 0 is the options tab and index 1 is the approved
     * list.
     */
    ArrayList tabFragments = null;
    private static final String logTag = LogTags
            .makeTag(PrivacySettingFragment.class);

    private int currentTabIndex = 0;


    private void setUpViewPager() {
        // Built only when empty, so a repeated setup reuses the same fragment instances instead of
        // creating new ones.
        if (tabFragments == null) {
            tabFragments = new ArrayList();
            tabFragments.add(new PrivacyOptionFragment());
            tabFragments.add(new PrivacyApprovedListFragment());
        }

        viewPager = (ViewPager) getActivity().findViewById(R.id.privacy_vPager);
        pagerAdapter = new TabPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) getActivity().findViewById(R.id.privacy_indicator);
        tabIndicator.setViewPager(viewPager);

        // Page changes are observed through the indicator, which was bound to the pager just
        // above.
        tabIndicator.setOnPageChangeListener(new TabPageChangeListener(this));
        Log.d(logTag, "setCurrentItem = " + currentTabIndex);
        // Applies the restored index; for example, a saved value of 1 reopens the approved list
        // tab.
        viewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        Log.d(logTag, "onActivityCreated");
        super.onActivityCreated(state);

        currentTabIndex = 0;
        // -1 marks a missing key. For example, a saved 1 gives currentTabIndex 1, while no bundle
        // or no key keeps 0.
        if (state != null && state.getInt("tab_index", -1) != -1) {
            currentTabIndex = state.getInt("tab_index");
            Log.d(logTag, "currentItem = " + currentTabIndex);
        }
        setUpViewPager();
    }

    @Override
    public void onCreate(Bundle state) {
        Log.d(logTag, "onCreate");
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        View root = inflater.inflate(R.layout.privacy_setting_fragment, container, false);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
        // Requires viewPager, which is set only once onActivityCreated has run setUpViewPager.
        outState.putInt("tab_index", viewPager.getCurrentItem());
    }

    @Override
    public void onStart() {
        Log.d(logTag, "onStart");
        super.onStart();
    }
}
