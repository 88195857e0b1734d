/*
 * Hosts a three-page tab pager (scan, update, history) inside the activity layout, ties a tab
 * indicator to it, and restores the selected tab after recreation through the "tab_index" bundle
 * key. onCreate retains the instance, so the fragments list outlives configuration changes.
 * setupViewPager runs from onActivityCreated because it looks up the pager and indicator in the
 * activity's views. TabPagerAdapter reads that shared list, and instantiateItem writes back
 * whichever instance the fragment manager attaches, so the public accessors below reach the page
 * actually on screen.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.pagerindicator.PagerIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.ArrayList;

public class SettingFragment extends Fragment {
	private static final String logTag = LogTags.makeTag(SettingFragment.class);
	PagerIndicator tabIndicator = null;
	private ViewPager viewPager = null;
	private TabPagerAdapter pagerAdapter = null;

	//Fragments
	private ArrayList<Fragment> fragments = null;

	/**
	 * Tab to select when the pager is set up; reset to 0 on every onActivityCreated and replaced
	 * only by a saved value.
	 */
	private int currentItem = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug(logTag, "onActivityCreated"); //$NON-NLS-1$
		super.onActivityCreated(savedInstanceState);

		currentItem = 0;

		if (savedInstanceState != null) {
			// Reading with a default of -1 tells a missing key apart from a saved tab 0.
			int tabIndex = savedInstanceState.getInt("tab_index", -1);
			if (tabIndex != -1) {
				currentItem = savedInstanceState.getInt("tab_index");
				Logger.debug(logTag, "currentItem = " + currentItem);
			}
		}

		setupViewPager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreate"); //$NON-NLS-1$
		super.onCreate(savedInstanceState);

		// Keeps fields, including the fragments list, across configuration changes, so
		// setupViewPager reuses the list instead of rebuilding it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreateView"); //$NON-NLS-1$
		return inflater.inflate(R.layout.threat_setting_fragment, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "call onDestroy"); //$NON-NLS-1$
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.debug(logTag, "call onDetach"); //$NON-NLS-1$
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Logger.debug(logTag, "mPager.getCurrentItem() = " + viewPager.getCurrentItem());
		// Read back by onActivityCreated; this needs viewPager, so setupViewPager must already
		// have run.
		outState.putInt("tab_index", viewPager.getCurrentItem());
	}

	private void setupViewPager() {
		// Built only once per retained instance. The add order fixes the positions (0 scan, 1
		// update, 2 history), which showUpdateTab, startScan, startUpdate and getScanFragment
		// depend on.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();

			Fragment fg = new ScanFragment();
			fragments.add(fg);

			fg = new UpdateFragment();
			fragments.add(fg);

			fg = new HistoryFragment();
			fragments.add(fg);
		}

		viewPager = (ViewPager) getActivity().findViewById(R.id.antimalware_vPager);
		// A new adapter is created on each setup with this fragment's FragmentManager.
		pagerAdapter = new TabPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabIndicator = (TabPageIndicator) getActivity().findViewById(R.id.antimalware_indicator);
		tabIndicator.setViewPager(viewPager);
		Logger.debug(logTag, "setCurrentItem = " + currentItem);
		// Selection happens after the indicator is bound, so the indicator shows the restored tab
		// too.
		viewPager.setCurrentItem(currentItem);

		// The listener goes on the indicator, which receives the pager's page changes;
		// onPageSelected takes no action for any position.
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Tab dividers follow the dragging state
				ActivityUtil.setViewVisibility(
						getActivity(), R.id.ly_tab_divider,
						state == ViewPager.SCROLL_STATE_DRAGGING);
				ActivityUtil.setViewVisibility(
						getActivity(), R.id.ly_tab_divider_hs,
						state == ViewPager.SCROLL_STATE_DRAGGING);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}

		});
	}

	public class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Keep the list pointing at the instance the pager actually shows, including the
			// ones the fragment manager restores after the activity is recreated.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Replacing the list entry keeps the casts in startScan and getScanFragment pointing
			// at the attached instance rather than the one first created.
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = "Error";
			// Titles follow the fixed page order; position 1, for example, gives 1 % 3 = 1, the
			// update-log title.
			switch (position % 3) {
			case 0:
				result = getActivity().getString(R.string.anti_mal);
				break;
			case 1:
				result = getActivity().getString(R.string.updatelog);
				break;
			case 2:
				result = getActivity().getString(R.string.log);
				break;
			}

			return result;
		}
	}

	/**
	 * want to roll to some specified tab
	 */
	public void showUpdateTab() {
		Logger.debug(logTag, "doUpdate");
		// Index 1 is the UpdateFragment in the order set by setupViewPager.
		viewPager.setCurrentItem(1);

	}

	public void startScan(){

		// Position 0 is always the ScanFragment; instantiateItem keeps this entry current.
		ScanFragment SFG = (ScanFragment) fragments.get(0);
		if (SFG != null){
			SFG.updateSdcardOptionDesc();
		}

	}

	public void startUpdate(){

		UpdateFragment UFG = (UpdateFragment) fragments.get(1);
		if (UFG != null){
			UFG.refreshUpdateInterval();
		}

	}

	public ScanFragment getScanFragment(){

		ScanFragment SFG = (ScanFragment) fragments.get(0);
		return SFG;

	}
}
