/*
 * Drives the website-filter page of the parental controls: a switch that turns filtering on or
 * off, a three-step strictness selector, and rows that open the block list, approved list and
 * blocked-site history. Every change flows through WtpSettings: the switch and level taps write
 * pcStatus and pcLevel, and onResume reads them back to restore the switch and to mask or unmask
 * the controls. Controls stay masked unless the user is logged in, filtering is on and WTPService
 * reports accessibility enabled. Hint overlays are placed by one-shot global layout listeners,
 * which measure views after layout and then remove themselves. AppPrefs flags ensure each hint or
 * tip appears only once.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpBWListActivity;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.wtp.dao.PcBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.PcWhiteTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class WebsiteFilterPageFragment extends Fragment {

    private static final String TAG = LogTags.makeTag(WebsiteFilterPageFragment.class);

    /**
     * Nothing in this class assigns true to this flag.
     */
    private boolean mRestoreOnExit = false;
    private FrameLayout mContentLayout = null;
    private RelativeLayout mSwitcherLayout = null;
    private LinearLayout mPermTipBar = null;
    private ImageView mTipClose = null;
    private TextView mExpireDays = null;
    private ImageView mArrowUp = null;
    private RelativeLayout mBlackLayout = null;
    private RelativeLayout mWhiteLayout = null;
    private RelativeLayout mHistoryLayout = null;
    private TextView mHistoryDesc = null;
    private ScrollView mScrollContent = null;
    private TextView mPcDescription = null;

    /**
     * Shared settings store, fetched in onActivityCreated; every handler reads and writes pcStatus
     * and pcLevel through it.
     */
    WtpSettings mPcSettings;
    private Switcher mSwitcher = null;

    private RelativeLayout mBodyLayout = null;
    private RelativeLayout mPermAlertBar = null;
    private TextView mAlertMsg = null;
    private ImageView mDropdownIcon = null;

    /**
     * Index i stands for level 2 - i, so index 0 is level 2 and index 2 is level 0; the text array
     * uses the same order.
     */
    private ImageView[] mParentControlLevelImages;
    private TextView[] mParentControlLevelTexts;
    /**
     * Padded on-screen bounds of the level selector, passed to HintLockSettingActivity as a
     * Serializable extra; a width of 0 means it has not been measured yet.
     */
    private HintLockSettingActivity.HintHoleRect mHoleRect = null;
    /**
     * Padding in pixels added on each side of the hole, computed in onCreate from 16dp.
     */
    private int mHolePadding = 0;
    /**
     * Set once the first-enter tip is shown, so onDestroy can mark that tip as seen.
     */
    private boolean mHintShown = false;
    private TextView mBlackListDesc;
    private TextView mWhiteListDesc;

    /**
     * Runs after onCreateView, so the views that bindClickListeners wires up already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPcSettings = WtpSettings.getInstance();
        bindClickListeners();
    }

    /**
     * Opens the list editor; the list type is 1 for the block list and 2 for the approved list.
     */
    private void openWtpList(int type) {
        Bundle bundle = new Bundle();

        Intent intent = new Intent();
        intent.setClass(getActivity(), WtpBWListActivity.class);

        bundle.putInt("wtp_list_type", type);
        bundle.putInt("wtp_func_type", 2);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Controls are unmasked only when the switch is on and accessibility is enabled; otherwise
     * they stay masked, but the switch state is still persisted.
     */
    private void onPcStatusChanged(Boolean checked) {
        if (mPcSettings == null) {
            Logger.error(TAG, "onPcStatusChanged, mPcSettings is null");
            return;
        }
        if (checked) {
            if (WTPService.isAccessibilityEnabled()) {
                enableControls();
            } else {
                disableControls();
            }
        } else {
            disableControls();
        }
        // Stored before updateLevelUi, which reads pcStatus back, so the level row reflects the
        // new state.
        mPcSettings.put(WtpSettings.pcStatus, checked);

        updateLevelUi(mPcSettings.get(WtpSettings.pcStatus), mPcSettings.get(WtpSettings.pcLevel));

        EventTracker.reportPcSwitch(getContext(), checked ? "on" : "off");
    }

    /**
     * Highlights the selected level and stores it if it changed. With level 1, val is 1, so index
     * 1 becomes bold and the description shows pc_info_middle. With level -1 (no match in the
     * click handler), val is 3, no index matches, and all three are drawn unselected.
     */
    private void updateLevelUi(boolean enabled, int level) {

        int val = 2 - level;

        for (int i = 0; i < 3; i++) {

            if (val == i && enabled) {

                // Writes only on a real change, so redrawing the current level does not trigger
                // syncLevelSetting.
                if (mPcSettings.get(WtpSettings.pcLevel) != level) {
                    mPcSettings.put(WtpSettings.pcLevel, level);
                    syncLevelSetting();
                }

                mParentControlLevelImages[i].setBackgroundResource(R.drawable.btn_level_control_drag);
                mParentControlLevelTexts[i].setTypeface(null, Typeface.BOLD);

                setLevelText(level);
            } else {
                mParentControlLevelImages[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
                mParentControlLevelTexts[i].setTypeface(null, Typeface.NORMAL);
            }
        }

        // when disabled, the level description shows "off"
        if (!enabled) {
            setLevelText(-1);
        }
    }

    /**
     * Maps level 2, 1 and 0 to the high, middle and low descriptions; any other value, including
     * -1, shows the "off" text.
     */
    private void setLevelText(int level) {
        int resId;
        switch (level) {
            case 2:
                resId = R.string.pc_info_high;
                break;
            case 1:
                resId = R.string.pc_info_middle;
                break;
            case 0:
                resId = R.string.pc_info_low;
                break;
            default:
                resId = R.string.off;
                break;
        }

        mPcDescription.setText(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mHoleRect survive
        // while the views are rebuilt in onCreateView.
        this.setRetainInstance(true);

        mHolePadding = ActivityUtil.dpToPx(getActivity(), 16.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view reference the other methods rely on; they are null until this runs.
        View v = inflater.inflate(R.layout.parental_controls_website_fragment, container, false);

        mBodyLayout = (RelativeLayout) v.findViewById(R.id.layout_body);
        mContentLayout = (FrameLayout) v.findViewById(R.id.layout_content);
        mSwitcherLayout = (RelativeLayout) v.findViewById(R.id.layout_switcher);
        mPermTipBar = (LinearLayout) v.findViewById(R.id.perm_tip_bar);
        mTipClose = (ImageView) v.findViewById(R.id.tip_close);
        mExpireDays = (TextView) v.findViewById(R.id.tv_expire_in_days);

        mArrowUp = (ImageView) v.findViewById(R.id.img_arrow_up);

        View tvDesc = v.findViewById(R.id.tv_desc);
        tvDesc.setVisibility(View.GONE);
        View arrowDown = v.findViewById(R.id.img_arrow_down);
        arrowDown.setVisibility(View.GONE);

        mDropdownIcon = (ImageView) v.findViewById(R.id.icon_dropdown);

        //perm alert bar
        mPermAlertBar = (RelativeLayout) v.findViewById(R.id.perm_alert_bar);
        mAlertMsg = (TextView) v.findViewById(R.id.alert_msg);
        // The alert bar leads to the permission screen. onResume shows it only while accessibility
        // is disabled.
        mAlertMsg.setText(R.string.main_action_accessibility);
        mPermAlertBar.setVisibility(View.GONE);
        mPermAlertBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(),
                        AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_parental_control");
                startActivity(intent);
            }
        });
        ImageView alertTip = (ImageView) v.findViewById(R.id.alert_tip);
        alertTip.setImageResource(R.drawable.icon_status_attention_medium);

        mParentControlLevelImages = new ImageView[3];
        mParentControlLevelImages[0]  = (ImageView) v.findViewById(R.id.pc_image_low);
        mParentControlLevelImages[1] = (ImageView) v.findViewById(R.id.pc_image_middle);
        mParentControlLevelImages[2] = (ImageView) v.findViewById(R.id.pc_image_high);

        mParentControlLevelTexts = new TextView[3];
        // Texts are set in reverse so each label matches the level its index stands for (index 0
        // is level 2).
        mParentControlLevelTexts[0] = (TextView) v.findViewById(R.id.pc_level_0);
        mParentControlLevelTexts[0].setText(R.string.pc_level_2);
        mParentControlLevelTexts[1] = (TextView) v.findViewById(R.id.pc_level_1);
        mParentControlLevelTexts[1].setText(R.string.pc_level_1);
        mParentControlLevelTexts[2] = (TextView) v.findViewById(R.id.pc_level_2);
        mParentControlLevelTexts[2].setText(R.string.pc_level_0);

        mBlackLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_black_list);
        mWhiteLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_white_list);
        mHistoryLayout = (RelativeLayout) v.findViewById(R.id.rl_pc_history);
        mHistoryDesc = (TextView) v.findViewById(R.id.pc_history_desc);

        mPcDescription = (TextView) v.findViewById(R.id.pc_description);
        mPcDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                // Opens the URL that UrlProvider holds under this key.
                UrlProvider.openUrl(getActivity(), "WRS1");
            }
        });

        mBodyLayout.setVisibility(View.VISIBLE);

        mBlackListDesc = (TextView) v.findViewById(R.id.pc_black_list_desc);
        mWhiteListDesc = (TextView) v.findViewById(R.id.pc_white_list_desc);

        mSwitcher = (Switcher) v.findViewById(R.id.switcher_enable);
        // When the switch is turned on, the first unmet requirement is handled: missing
        // accessibility opens the permission screen, a missing login starts SSO on the host
        // activity, and otherwise the one-time hint is shown. onPcStatusChanged runs in every
        // case.
        mSwitcher.setOnToggleListener(new Switcher.OnToggleListener(){
            @Override
            public void onToggle(View switcher, boolean on) {
                if(on) {
                    mPermTipBar.setVisibility(View.GONE);
                    if (!WTPService.isAccessibilityEnabled()) {
                        Intent intent = new Intent(
                                getActivity(),
                                AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_parental_control");
                        startActivity(intent);
                    } else if (!NetworkJobManager.getInstance(getActivity()).isLogin()) {
                        TrackingIdHolder.startTracking(getActivity().getApplicationContext(), "fromParentalControl");
                        ((ParentalControlsActivity)getActivity()).checkSsoLogin();
                    } else if (!AppPrefs.isParentalHintShown()) {
                        showHintActivity();
                        // Marked right after the first launch, so the hint is not shown again from
                        // onResume or setUserVisibleHint.
                        AppPrefs.setParentalHintShown(true);
                    }
                }
                onPcStatusChanged(on);
            }
        });

        mScrollContent = (ScrollView) v.findViewById(R.id.scroll_content);
        // Returning true consumes the touch, so the page cannot scroll under the same three
        // conditions that mask the controls in onResume.
        mScrollContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(!NetworkJobManager.getInstance(getActivity()).isLogin() ||
                        !mPcSettings.get(WtpSettings.pcStatus) || !WTPService.isAccessibilityEnabled()) {
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        // Created only once, because the retained instance can be attached again after a
        // configuration change.
        if (mHoleRect == null) {
            mHoleRect = new HintLockSettingActivity.HintHoleRect();
        }
        updateHoleRect();
        super.onAttach(activity);
    }

    /**
     * Reads the level only while filtering is on.
     */
    private void syncLevelSetting() {
        if (mPcSettings.get(WtpSettings.pcStatus)) {
            switch (mPcSettings.get(WtpSettings.pcLevel)) {
                default:
                    break;
            }
        }
    }

    /**
     * Masks the content with a foreground drawable and makes every row and level button
     * unclickable. Level backgrounds are reset, but the text typefaces are not.
     */
    private void disableControls() {

        mContentLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        mContentLayout.setEnabled(false);
        mBlackLayout.setClickable(false);
        mWhiteLayout.setClickable(false);
        mHistoryLayout.setClickable(false);
        for (int i = 0; i < 3; i++) {
            mParentControlLevelImages[i].setClickable(false);
            mParentControlLevelImages[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
        }
    }

    private void enableControls() {
        if (WTPService.isAccessibilityEnabled()) {

            // The preference is set before the toast, so the VPN tip appears at most once.
            if (!mPcSettings.isVpnEnabled() && !AppPrefs.isVpnTurnOffTipShown()) {
                AppPrefs.setVpnTurnOffTipShown(true);
                ActivityUtil.showToast(getActivity(), R.drawable.ico_smart_surf_white, R.string.vpn_turn_on_tip_better, 0);
            }

            mContentLayout.setForeground(null);
            mContentLayout.setEnabled(true);

            mBlackLayout.setClickable(true);
            mWhiteLayout.setClickable(true);
            mHistoryLayout.setClickable(true);
            for (int i = 0; i < 3; i++) {
                mParentControlLevelImages[i].setClickable(true);
            }

            // Redraws the level row, because disableControls cleared every level background.
            updateLevelUi(mPcSettings.get(WtpSettings.pcStatus), mPcSettings.get(WtpSettings.pcLevel));
        }
    }

    /**
     * Skipped once the parental hint has been shown, since the rectangle is only needed for that
     * hint. Any exception while registering the listener is caught and printed.
     */
    private void updateHoleRect() {
        if (AppPrefs.isParentalHintShown()) {
            return;
        }

        try {
            Activity activity = getActivity();
            ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View holeView = getActivity().findViewById(R.id.layout_level);
                        View contentBody = getActivity().findViewById(R.id.layout_main);
                        int[] location = new int[2];
                        holeView.getLocationOnScreen(location);

                        // window relative to screen frame
                        Rect frame = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                        // x is taken relative to layout_main when the view lies to its right. y is
                        // taken relative to the visible frame, which excludes the status bar.
                        // Example: location (40, 300), layout_main left 0 and frame top 75 give x
                        // 40 and y 225. With padding 48 the hole starts at (-8, 177) and is 96
                        // pixels wider and taller.
                        int x = location[0] > contentBody.getLeft() ? location[0] - contentBody.getLeft() : location[0];
                        int y = location[1] - frame.top;

                        mHoleRect.left = x;
                        mHoleRect.top = y;
                        mHoleRect.width = holeView.getWidth();
                        mHoleRect.height = holeView.getHeight();
                        mHoleRect.left -= mHolePadding;
                        mHoleRect.top -= mHolePadding;
                        mHoleRect.width += mHolePadding * 2;
                        mHoleRect.height += mHolePadding * 2;

                        if (!WTPService.isAccessibilityEnabled()) {
                            Configuration config = getResources().getConfiguration();
                            // In portrait, or when either screen dimension is under 600dp, the
                            // visible alert bar shifts the hole: top is moved up by the bar's
                            // height and down by 9dp.
                            if (config.orientation == Configuration.ORIENTATION_PORTRAIT || config.screenWidthDp < 600 || config.screenHeightDp < 600) {
                                mHoleRect.top -= mPermAlertBar.getHeight();
                                mHoleRect.top += ActivityUtil.dpToPx(getActivity(), 9.0F);
                            }
                        }

                        Logger.info(TAG, "WebsiteFilterPageFragment getHoleRect mHoleRect=" + mHoleRect.left + ", " + mHoleRect.top + ", " + mHoleRect.width + ", " + mHoleRect.height + ", layoutMain.getLeft()="+ contentBody.getLeft());

                        // Removed after the first pass, so the rectangle reflects the first layout
                        // after registration.
                        if (vto.isAlive()) {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the rectangle measured in onAttach if it has a width. Otherwise it measures the
     * rectangle on the next layout pass and launches from there; that path applies no alert-bar
     * adjustment.
     */
    private void showHintActivity() {
        if (mHoleRect.width != 0) {
            Logger.info(TAG, "showHint oldHoleRect=" + mHoleRect);
            Bundle bundle = new Bundle();
            bundle.putSerializable("hint_extra_hole_rect", mHoleRect);
            Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
            // Hint type 3 and CLEAR_TOP are passed unchanged to HintLockSettingActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("hint_extra_type", 3);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            try {
                Activity activity = getActivity();
                ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            View holeView = getActivity().findViewById(R.id.layout_level);
                            View contentBody = getActivity().findViewById(R.id.layout_main);
                            int[] location = new int[2];
                            holeView.getLocationOnScreen(location);

                            // window relative to screen frame
                            Rect frame = new Rect();
                            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                            int x = location[0] > contentBody.getLeft() ? location[0] - contentBody.getLeft() : location[0];
                            int y = location[1] - frame.top;

                            mHoleRect.left = x;
                            mHoleRect.top = y;
                            mHoleRect.width = holeView.getWidth();
                            mHoleRect.height = holeView.getHeight();
                            mHoleRect.left -= mHolePadding;
                            mHoleRect.top -= mHolePadding;
                            mHoleRect.width += mHolePadding * 2;
                            mHoleRect.height += mHolePadding * 2;

                            Logger.info(TAG, "showHint mHoleRect=" + mHoleRect + ", layoutMain.getLeft()="+ contentBody.getLeft());

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("hint_extra_hole_rect", mHoleRect);
                            Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("hint_extra_type", 3);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);

                            if (vto.isAlive()) {
                                vto.removeGlobalOnLayoutListener(this);
                            }
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the first-enter tip under the switch. X is the centre of the switch's controller,
     * summed from the left offsets of the switcher layout and the switch. Example: layout left 20,
     * switch left 300 and controller width 80 give X 360, so a 24-pixel arrow is placed at 348.
     */
    private void showFirstEnterHint() {
        mExpireDays.setText(R.string.feature_first_enter_hint);

        try {
            Activity activity = getActivity();
            ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
            if (vto != null && vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int locationX = 0;
                        int locationY = 0;
                        // The alert bar, when visible, pushes the switch down, so its top is added
                        // to the tip's Y position.
                        if (mPermAlertBar.isShown()) {
                            locationY += mPermAlertBar.getTop();
                        }
                        if (mSwitcherLayout != null) {
                            locationX += mSwitcherLayout.getLeft();
                            locationY += mSwitcherLayout.getTop();
                        }

                        if (mSwitcher != null) {
                            locationX += mSwitcher.getLeft() + mSwitcher.getControllerWidth() / 2;
                            locationY += mSwitcher.getTop() + mSwitcher.getHeight();
                        }

                        if (mArrowUp != null) {
                            mArrowUp.setX(locationX - mArrowUp.getWidth() / 2);
                        }

                        if (mPermTipBar != null) {
                            mPermTipBar.setY(locationY);
                        }

                        if (vto.isAlive()) {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreateView, because it dereferences the view fields filled there.
     */
    public void bindClickListeners() {

        for (int i = 0; i < 3; i++) {
            mParentControlLevelImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds which level button was tapped by matching view ids; a button at index
                    // i selects level 2 - i. The current pcStatus is passed, so while filtering is
                    // off the row only shows "off".
                    int level = -1;
                    for (int i = 0; i < 3; i++) {
                        if (v.getId() == mParentControlLevelImages[i].getId()) {
                            level = 2 - i;
                        }
                    }

                    updateLevelUi(mPcSettings.get(WtpSettings.pcStatus), level);
                }
            });
        }

        mBlackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openWtpList(1);
            }
        });

        mWhiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openWtpList(2);
            }
        });

        mHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WtpHistoryActivity.class);
                intent.putExtra("WtpHistoryType", 1);
                startActivity(intent);
            }
        });

        mTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPermTipBar.setVisibility(View.GONE);
                // Marks the first-start tip as seen, so onResume no longer shows it.
                AppPrefs.setWebsiteFilterFirstStart(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRestoreOnExit) {
            if (AppPrefs.isRestorePending()) {
                AppPrefs.setRestorePending(false);
                if (AppPrefs.isNestedRestorePending()) {
                    AppPrefs.setNestedRestorePending(false);
                }
            }
        }
        // The first-enter tip counts as seen once the fragment that displayed it is destroyed.
        if (mHintShown) {
            AppPrefs.setWebsiteFilterFirstStart(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch first mirrors the stored status. It is then shown unchecked whenever controls
        // are masked; the stored pcStatus is not changed.
        mSwitcher.setChecked(mPcSettings.get(WtpSettings.pcStatus));

        if (!NetworkJobManager.getInstance(getActivity()).isLogin() || !mPcSettings.get(WtpSettings.pcStatus) || !WTPService.isAccessibilityEnabled()) {
            disableControls();
            mSwitcher.setChecked(false);
        } else {
            enableControls();
        }

        // Counts are re-read on every resume, so edits made in the list screens show up when the
        // user returns.
        int count = new PcBlackTable(getActivity()).countEntries();
        int na = new PcWhiteTable(getActivity()).countEntries();
        mBlackListDesc.setText(String.format(getString(R.string.wtp_block_list_count), count + ""));
        mWhiteListDesc.setText(String.format(getString(R.string.wtp_approved_list_count), na + ""));

        if (!WTPService.isAccessibilityEnabled()) {
            mPermAlertBar.setVisibility(View.VISIBLE);
            try {
                Activity activity = getActivity();
                ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    // Aligns the alert bar's dropdown icon with the horizontal centre of the
                    // switch, summing the left offsets of the body, the switcher layout and the
                    // switch.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int locationX = 0;
                            if (mBodyLayout != null) {
                                locationX += mBodyLayout.getLeft();
                            }
                            if (mSwitcherLayout != null) {
                                locationX += mSwitcherLayout.getLeft();
                            }

                            if (mSwitcher != null) {
                                locationX += mSwitcher.getLeft() + mSwitcher.getWidth() / 2;
                            }

                            if (mDropdownIcon != null) {
                                mDropdownIcon.setX(locationX - mDropdownIcon.getWidth() / 2);
                            }

                            if (vto.isAlive()) {
                                vto.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPermAlertBar.setVisibility(View.GONE);
        }

        // Log type 1, the same history type that the history row opens.
        int historyLog = WtpDbHelper.getLogCount(getActivity(), 1);
        mHistoryDesc.setText(String.format(getString(R.string.wtp_block_count), String.valueOf(historyLog)));

        // The hint is shown only on the page the user is looking at, and only if the switch stayed
        // checked after the checks above.
        if (getUserVisibleHint() && mSwitcher.isChecked() && !AppPrefs.isParentalHintShown()) {
            showHintActivity();
            AppPrefs.setParentalHintShown(true);
        }

        // Shown only when nothing blocks filtering except the switch being off, and only until the
        // first-start flag is set.
        if (WTPService.isAccessibilityEnabled() && NetworkJobManager.getInstance(getActivity()).isLogin() && !AppPrefs.isWebsiteFilterFirstStart() && !mSwitcher.isChecked()) {
            mPermTipBar.setVisibility(View.VISIBLE);
            showFirstEnterHint();
            mHintShown = true;
        } else {
            mPermTipBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mSwitcher != null && mSwitcher.isChecked() && WTPService.isAccessibilityEnabled() && !AppPrefs.isParentalHintShown()) {
            showHintActivity();
            AppPrefs.setParentalHintShown(true);
        }

        Logger.info(TAG, "WebsiteFilterPageFragment setUserVisibleHint isVisibleToUser="+isVisibleToUser);
    }

}
