/*
 * Shows the Content Shield screen as a two-tab ViewPager: a protection tab backed by AppFragment
 * and an exceptions tab backed by OptionFragment. Tab changes and scroll offsets are broadcast as
 * WtpEvent objects on the default EventBus for the fragments to react to. A help overflow menu
 * opens the introduction or runs checkChromeProtection. That method picks a dialog by checking
 * accessibility, Content Shield state and Chrome protection in that order. When the activity was
 * started from the feature demo, the same check runs once on the first onResume.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.pagerindicator.PagerIndicator;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.AlertDialog2;
import com.pelsavio.uicomponent.NestedScrollLinearLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Content Shield main screen with protection and exceptions tabs.
 */
public class ContentShieldActivity extends TrackedMenuActivity {

	private static final String logTag = LogTags.makeTag(ContentShieldActivity.class);
	/**
	 * Created in onCreate; its onResume and onDestroy are driven from the matching activity
	 * callbacks.
	 */
	private ContentShieldPanel contentShieldManager;
    /**
     * Created in onCreate, but replaced in instantiateItem by the fragment the pager actually
     * shows.
     */
    private AppFragment appFragment;
	/**
	 * One reused event whose value is overwritten on every scroll before it is posted.
	 */
	private WtpEvent visibleHeightEvent = new WtpEvent("EV_TOP_VISIBLE_HEIGHT");
    /**
     * Maps page position to fragment, filled by getItem and instantiateItem and cleared in
     * onDestroy.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
	private PagerIndicator tabIndicator = null;
	private ViewPager viewPager = null;
	/**
	 * Set from the launch intent and consumed by the next onResume.
	 */
	private boolean openedFromFeatureDemo = false;

	/**
	 * Get activity.
	 */
	private Activity getHostActivity(){
		return this;
	}
	
    /**
     * Show chrome protection demo dialog
     */
    private void showChromeDemoDialog()
    {
		new AlertDialog2.AlertDialogBuilder(
				ContentShieldActivity.this)
				.setTitle(R.string.feature_demo_chrome_title)
				.setMessage(R.string.feature_demo_chrome_desc).
						setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ContentShieldActivity.this.appFragment.enableChromeProtection(ContentShieldActivity.this);
								dialog.dismiss();
							}
						}).show();
    }

	/**
	 * Show permission demo warning dialog.
     */
	private void showPermissionDialog()
	{
		new AlertDialog2.AlertDialogBuilder(
				ContentShieldActivity.this)
				.setTitle(R.string.feature_demo_permission_popup_title)
				.setMessage(R.string.feature_demo_permission_popup_desc).
						setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getHostActivity(),
										AllowPermissionsActivity.class);
								intent.putExtra("is_source", "from_content_shield");
								startActivity(intent);
							}
						}).show();
	}

	/**
	 * Show feature demo warning dialog.
     */
	private void showFeatureDialog()
	{
		new AlertDialog2.AlertDialogBuilder(
				ContentShieldActivity.this)
				.setTitle(R.string.feature_demo_feature_popup_title)
				.setMessage(R.string.feature_demo_feature_popup_desc).
						setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).
						setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                contentShieldManager.setProtection(true);
                                appFragment.refreshAdapter();
							}
						}).show();
	}

	/**
	 * Initialize the view page
     */
	private void setupViewPager(){
		// Builds the adapter and indicator only once; the page listener below is reinstalled on
		// each call.
		if(viewPager == null) {
			viewPager = (ViewPager) getHostActivity().findViewById(R.id.wtp_pager);
			TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					getString(R.string.protection), getString(R.string.exceptions_and_history));
			viewPager.setAdapter(pagerAdapter);

			tabIndicator = (TabPageIndicator) getHostActivity().findViewById(R.id.wtp_indicator);
			tabIndicator.setViewPager(viewPager);
		}
		// The listener is set on the indicator, which is bound to the pager above.
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}
			@Override
			public void onPageSelected(int i) {
				// With only a default branch, every selection posts EV_TAB_CHANGED carrying the
				// page index.
				switch (i){
					default:
						EventBus.getDefault().post(new WtpEvent("EV_TAB_CHANGED", i));
				}
			}
			@Override
			public void onPageScrollStateChanged(int i) {
				// Both dividers are shown only while the user is dragging and are hidden in the
				// idle and settling states.
				ActivityUtil.setViewVisibility(getHostActivity(), R.id.ly_tab_divider, i == ViewPager.SCROLL_STATE_DRAGGING);
				ActivityUtil.setViewVisibility(getHostActivity(), R.id.ly_tab_divider_hs, i == ViewPager.SCROLL_STATE_DRAGGING);
			}
		});
	}

	/**
	 * Checks the Chrome protection prerequisites and shows the matching dialog.
     */
	public void checkChromeProtection(){
		// Returns silently without Chrome, matching onCreateOptionsMenu, which adds the test item
		// only when Chrome is installed.
		if(!ActivityUtil.isPackageInstalled("com.android.chrome", this)){
			return ;
		}

		// The first failing prerequisite decides the dialog: missing accessibility leads to the
		// permission screen, an inactive Content Shield offers to turn protection on, and disabled
		// Chrome protection offers to enable it. Only when all three hold does the fragment run
		// its feature demo.
		if (!WTPService.isAccessibilityEnabled()) {
			showPermissionDialog();
		} else if(!ContentShield.isContentShieldActive() && WTPService.isAccessibilityEnabled()) {
			showFeatureDialog();
		} else if(!WtpSettings.getInstance().isEnabled("com.android.chrome")) {
			showChromeDemoDialog();
		} else if(ContentShield.isContentShieldActive()){
			appFragment.showFeatureDemo(this);
		}
	}

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		Logger.debug(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // VpnUtil decides whether this result belongs to a VPN request; other results are only
        // passed to super.
        if (VpnUtil.handleVpnResult(this, requestCode, resultCode)) {
            Logger.info(logTag, "onVpnDataCallback");
        }
    }
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity");
		Logger.debug(logTag, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wtp_main);
		
		contentShieldManager = new ContentShieldPanel(this);
		appFragment = new AppFragment();

		setupViewPager();

		final  NestedScrollLinearLayout scrollLayout = (NestedScrollLinearLayout) findViewById(R.id.sv_wtp_main);
		scrollLayout.setOnScrollChangedListener(new NestedScrollLinearLayout.NestedScrollListener() {
			@Override
			public void onNestedScrollStart(View target, View nestedScrollAxes, int type) {}

			@Override
			public void onNestedScrollUpdate(View target, int dx, int dy, int consumedX, int consumedY) {}

			@Override
			public void onScrolled(int l, int t, int oldt) {
				// oldt - t is the scroll delta; scrolling from t=100 to t=140 posts -40.
				EventBus.getDefault().post(visibleHeightEvent.setValue(oldt - t));
			}

			@Override
			public void onScrollEnd(View target) {}
		});

		Intent intent = getIntent();
		if (intent != null){
			String source = intent.getStringExtra("is_source");
			// Only the exact extra "from_feature_demo" sets the flag; a missing extra leaves it
			// false.
			if (!TextUtils.isEmpty(source) && source.equals("from_feature_demo")){
				openedFromFeatureDemo = true;
			}
		}

		ContentShield.cancelPermissionNotification(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the values onOptionsItemSelected switches on.
		SubMenu goMenu = menu.addSubMenu(R.string.delete_all);
		goMenu.add(Menu.NONE, 1, 0, R.string.safe_surfing_menu_intro);
		if (ActivityUtil.isPackageInstalled("com.android.chrome", this))
			goMenu.add(Menu.NONE, 2, 0, R.string.safe_surfing_menu_test);
		// The submenu's own item becomes an always-visible help icon, and the two entries open
		// beneath it.
		MenuItem actionMenu = goMenu.getItem();
		actionMenu.setIcon(R.drawable.ico_overflow_help);
		actionMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Logger.debug(logTag, "onDestroy");

		// super
		super.onDestroy();
		
		// contentShieldPanel
		contentShieldManager.onDestroy();
		
		// data
        fragmentCache.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		
		// menu actions
		switch (item.getItemId()) {
			case 1:
				// Id 1 opens the introduction through PromotionActivity.
				PromotionActivity.startWithMigrate(this, false);
				break;
			case 2:
				// Id 2 runs the same prerequisite check as the feature-demo launch.
				checkChromeProtection();
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		
		return bRet;
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity");
		super.onResume();
		Logger.debug(logTag, "onResume");

		// contentShieldPanel
		contentShieldManager.onResume();
		
		// The flag is cleared after one check, so later resumes, such as returning from the
		// permission screen, do not show the dialogs again.
		if (openedFromFeatureDemo){
			checkChromeProtection();
			openedFromFeatureDemo = false;
		}
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.debug(logTag, "onStop");
		super.onStop();
	}
		
	////////////////////////////////////////////////////////////
	// ViewPager

	public class TabPagerAdapter extends FragmentPagerAdapter {

		private String pageTitle = null;
		private String exceptionsTitle = null;

		public TabPagerAdapter(FragmentManager fm, String title1, String title2) {
			super(fm);
			pageTitle = title1;
			exceptionsTitle = title2;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, which keeps both i % 2 switches within cases 0 and 1.
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			Logger.debug(logTag, "MyPageAdapter, getItem: " + i);
			Fragment f = null;
			switch (i % 2) {
                case 0:
                    // Position 0 returns the AppFragment created in onCreate rather than a new
                    // one.
                    f = appFragment;
                    break;
                case 1:
                    f = new OptionFragment();
                    break;
			}
		    fragmentCache.put(i, f);
			return f;
			
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Used only if position % 2 is neither 0 nor 1, which happens for a negative position.
			String s = "Error";
			switch (position % 2) {
				case 0:
					s = this.pageTitle;
					break;
				case 1:
					s = this.exceptionsTitle;
					break;
			}
			return s;
		}

		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			Logger.debug(logTag, "MyPageAdapter, instantiateItem: " + position);
            // FragmentPagerAdapter reuses a fragment already in the FragmentManager, for example
            // after recreation, and calls getItem only when none exists. Reassigning appFragment
            // makes the dialogs act on the fragment that is actually displayed.
            Fragment fg = (Fragment) super.instantiateItem(container, position);
            if(fg != null){
                fragmentCache.put(position, fg);
                if (fg instanceof AppFragment) {
                    appFragment = (AppFragment) fg;
                }
            }
            return fg;
        }
	}
}
