/*
 * Hosts the social privacy scanner as a two-page ViewPager with a custom tab for each network. On
 * creation it binds views, builds the pager adapter and tabs, and prepares update files. It then
 * either blocks unsupported device models with a dialog or, unless launched with the no-network
 * extra, shows a progress dialog and runs an update task in the background. When that task ends it
 * marks the first-launch preference, asks cached login fragments to re-check their navigation, and
 * hides the progress dialog. Back presses go first to the fragment cache for the current page, and
 * onDestroy resets static handlers and that cache.
 */
package com.pelsavio.socialprivacyscanner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.socialprivacyscanner.adapter.PrivacyScannerAdapter;
import com.pelsavio.socialprivacyscanner.base.BaseFragment;
import com.pelsavio.socialprivacyscanner.base.FragmentCacheHelper;
import com.pelsavio.socialprivacyscanner.facebook.business.FBJScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.ui.FacebookLoginFragment;
import com.pelsavio.socialprivacyscanner.twitter.business.TWJScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.twitter.ui.TwitterLoginFragment;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.PrivacyLevel;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.io.IOException;

public class PrivacyScannerMainEntry extends TrackedMenuActivity {
    /**
     * Page indices in the pager; showTabDot accepts these values, and initTabView attaches custom
     * views to tabs 0 and 1.
     */
    public static final int TAB_FACEBOOK = 0;
    public static final int TAB_TWITTER = 1;
    /**
     * Intent extra key. When the boolean extra is true, initData skips the privacy level, the
     * progress dialog and the update task.
     */
    public static String extraNoNetwork = "extraNoNetwork";
    public static boolean firstEntryAfterStart = true;
    private PrivacyScannerAdapter mAdapter;
    /**
     * Dot indicators inside the custom tab views; they stay null on API 19, where the tab bar is
     * hidden and these views are never built.
     */
    private ImageView mImgFbTabDot;
    private ImageView mImgTwTabDot;
    @BindView(R.id.privacy_scanner_pager)
    ViewPager mPager;
    @BindView(R.id.privacy_tab)
    TabLayout mTabLayout;
    /**
     * Created by the first showProgressDialog call and reused on later calls.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * update() runs on a background thread, while onPostExecute runs on the main thread, so the
     * fragment and dialog calls there happen on the UI thread.
     */
    private void AUProcessHandler() throws IOException {
        Logger.info("Start AU Process");
        new AsyncTask<Void, Void, Void>() {
            // Starts at -1 and is overwritten by update()'s result before it is logged.
            int update = -1;

            @Override
            protected Void doInBackground(Void... params) {
                this.update = UpdateManager.getInstance(PrivacyScannerMainEntry.this.getApplicationContext()).update();
                Logger.info("update:" + this.update);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Written after every completed run. initData reads it before starting the task,
                // so an empty value there means no run has finished before.
                SharedPreferenceControl.putString("fpsaAUFirstLaunch", "true");
                // A cached fragment is told to re-check its jump only if it exists and is the
                // expected login fragment type; any other cached type is left alone.
                BaseFragment myFragment = FragmentCacheHelper.getInstance().getFragmentByType(0, 0);
                if (myFragment != null && (myFragment instanceof FacebookLoginFragment)) {
                    ((FacebookLoginFragment) myFragment).checkForJump();
                }
                BaseFragment myFragment2 = FragmentCacheHelper.getInstance().getFragmentByType(1, 4);
                if (myFragment2 != null && (myFragment2 instanceof TwitterLoginFragment)) {
                    ((TwitterLoginFragment) myFragment2).checkForJump();
                }
                // The progress dialog opened in initData is closed only here, so it stays up until
                // the update task completes.
                PrivacyScannerMainEntry.this.dismissProgressDialog();
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Returns true when Build.MODEL equals any entry of the unsupported_device array, ignoring
     * case; for example, model "ABC-1" matches entry "abc-1". An empty array, or any exception
     * while reading it, yields false.
     */
    private boolean chkIsUnsupportedDevice() {
        boolean support = false;
        try {
            String[] supportedDevices = getResources().getStringArray(R.array.unsupported_device);
            String myDeviceModel = Build.MODEL;
            for (String device : supportedDevices) {
                if (myDeviceModel.toLowerCase().equals(device.toLowerCase())) {
                    return true;
                }
            }
            return support;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return support;
    }

    /**
     * Dismisses only a dialog that exists and is showing; any exception from dismiss is ignored.
     */
    private void dismissProgressDialog() {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            try {
                this.mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Depends on the ButterKnife-bound pager and tab layout; if either is null, nothing at all is
     * initialised.
     */
    private void initData() {
        if (this.mPager != null && this.mTabLayout != null) {
            this.mAdapter = new PrivacyScannerAdapter(this, getSupportFragmentManager());
            this.mPager.setAdapter(this.mAdapter);
            initTabView();
            try {
                // Preferences and files are prepared on every start, before the device check. An
                // IOException here only prints a trace, and startup continues.
                UpdateManager.getInstance(getApplicationContext()).initPreference();
                UpdateManager.installFiles(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (chkIsUnsupportedDevice()) {
                showUnsupportedAlertDialog();
            } else {
                Intent intent = getIntent();
                // A missing extra counts as false, so a normal launch runs the update and only an
                // explicit true skips it. A null intent also skips it.
                if (intent != null && !intent.getBooleanExtra(extraNoNetwork, false)) {
                    // Falls back to level 0 when the launching intent carries no FBScanTriggerFrom
                    // extra.
                    PrivacyLevel.setLevel(intent.getIntExtra("FBScanTriggerFrom", 0));
                    showProgressDialog(getString(R.string.wv_loading));
                    // Read before the task starts, because the task's onPostExecute overwrites
                    // this value with "true".
                    String isFirstLaunch = SharedPreferenceControl.getString("fpsaAUFirstLaunch", "");
                    try {
                        AUProcessHandler();
                        // Only when no run has stored the value yet is the newer pattern version
                        // also updated. This call runs right after the task is started, not after
                        // it ends.
                        if ("".equals(isFirstLaunch)) {
                            UpdateManager.updateNewerAUPatternVersion();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    private void initTabView() {
        // On API 19 the tab bar is hidden (8 is View.GONE), and no custom tab views are created,
        // so both dot fields stay null.
        if (Build.VERSION.SDK_INT == 19) {
            this.mTabLayout.setVisibility(8);
            return;
        }
        // Creates one tab per adapter page. The tabs are then looked up by index and may be null
        // if the adapter supplies fewer pages.
        this.mTabLayout.setupWithViewPager(this.mPager);
        View fbTabView = LayoutInflater.from(this).inflate(R.layout.privacy_tab_item, null, false);
        ((ImageView) fbTabView.findViewById(R.id.img_tab_item_icon)).setImageResource(R.drawable.fb_tab_icon);
        this.mImgFbTabDot = (ImageView) fbTabView.findViewById(R.id.img_tab_item_dot);
        View twTabView = LayoutInflater.from(this).inflate(R.layout.privacy_tab_item, null, false);
        ((ImageView) twTabView.findViewById(R.id.img_tab_item_icon)).setImageResource(R.drawable.tw_tab_icon);
        this.mImgTwTabDot = (ImageView) twTabView.findViewById(R.id.img_tab_item_dot);
        TabLayout.Tab fbTab = this.mTabLayout.getTabAt(0);
        TabLayout.Tab twTab = this.mTabLayout.getTabAt(1);
        if (fbTab != null) {
            fbTab.setCustomView(fbTabView);
        }
        if (twTab != null) {
            twTab.setCustomView(twTabView);
        }
        // Takes child 0 of the TabLayout as its tab strip LinearLayout. Divider mode 2 is
        // SHOW_DIVIDER_MIDDLE, so the divider is drawn only between tabs.
        LinearLayout linearLayout = (LinearLayout) this.mTabLayout.getChildAt(0);
        linearLayout.setShowDividers(2);
        linearLayout.setDividerPadding(0);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.privacy_tab_vertical_divider));
    }

    private void initView() {
        this.mMenuComOperation = new MenuCommonOperation(this);
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog with an empty title. Later
     * calls re-show that same dialog with its original message and ignore the new one. Exceptions
     * while showing are swallowed.
     */
    private void showProgressDialog(String message) {
        try {
            if (this.mProgressDialog == null) {
                this.mProgressDialog = ProgressDialog.show(this, "", message, true, false);
            } else {
                this.mProgressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    private void showUnsupportedAlertDialog() {
        try {
            // Both branches show the same non-cancelable dialog, whose OK button closes it and
            // finishes the activity. On API 11 and later, the context is wrapped in an AppCompat
            // light dialog theme and the info icon is used.
            if (Build.VERSION.SDK_INT >= 11) {
                new AlertDialog2.AlertDialogBuilder(new ContextThemeWrapper(this, android.support.design.R.style.Theme_AppCompat_Light_Dialog)).setCancelable(false).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.unsupport_dialog_title).setMessage(R.string.unsupport_dialog_desc).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrivacyScannerMainEntry.this.finish();
                    }
                }).show();
            } else {
                new AlertDialog2.AlertDialogBuilder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.unsupport_dialog_title).setMessage(R.string.unsupport_dialog_desc).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PrivacyScannerMainEntry.this.finish();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment cache gets Back for the current page first; the activity falls back to the
        // default behaviour only when the cache returns false. With no pager bound, Back does
        // nothing.
        if (this.mPager != null && !FragmentCacheHelper.getInstance().onBackPressed(this.mPager.getCurrentItem())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.socialprivacyscanner.PrivacyScannerMainEntry");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_scanner_main);
        getSupportActionBar().setTitle(R.string.twitter_main_title);
        ActivityUtil.setupActivity(this);
        // Binding must come before initData, which reads mPager and mTabLayout.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The notify handlers are set through static methods and the fragment cache is a shared
        // instance. Resetting them here means a later instance of this screen starts with no
        // handlers and an empty cache.
        super.onDestroy();
        FBJScriptNotifyHandler.setCallbackHandler(null);
        TWJScriptNotifyHandler.setCallbackHandler(null);
        FragmentCacheHelper.getInstance().clear();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.socialprivacyscanner.PrivacyScannerMainEntry");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.socialprivacyscanner.PrivacyScannerMainEntry");
        super.onStart();
    }

    /**
     * Shows (0 is View.VISIBLE) or hides (8 is View.GONE) the dot on tab 0 or 1. Any other tabNum,
     * API 19, or a tab view not yet built leaves everything unchanged.
     */
    public void showTabDot(int tabNum, boolean isShow) {
        if (Build.VERSION.SDK_INT != 19) {
            if (tabNum == 0 && this.mImgFbTabDot != null) {
                if (isShow) {
                    this.mImgFbTabDot.setVisibility(0);
                } else {
                    this.mImgFbTabDot.setVisibility(8);
                }
            } else if (tabNum == 1 && this.mImgTwTabDot != null) {
                if (isShow) {
                    this.mImgTwTabDot.setVisibility(0);
                } else {
                    this.mImgTwTabDot.setVisibility(8);
                }
            }
        }
    }
}
