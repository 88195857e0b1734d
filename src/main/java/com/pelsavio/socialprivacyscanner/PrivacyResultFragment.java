/*
 * Shows the privacy-settings scan result for one social network, Facebook or Twitter, chosen by
 * the page-type argument. It animates a checking state while a scan controller built on a WebView
 * runs, then lists the risky settings, which the user can improve one at a time or all at once.
 * Results arrive as messages on MyHandler: what 3 carries scan JSON, which parseJson,
 * resetDataModel and reloadView turn into mRiskList, and what 2 reports applied changes to
 * updateFinish. A watchdog armed by readyForNotResponding forces the finish animation when no
 * result comes in time. Results go to a content provider and preferences, and logout resets
 * cookies and login state.
 */
package com.pelsavio.socialprivacyscanner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelsavio.socialprivacyscanner.adapter.PrivacyItemAdapter;
import com.pelsavio.socialprivacyscanner.base.BaseFragment;
import com.pelsavio.socialprivacyscanner.base.FragmentCacheHelper;
import com.pelsavio.socialprivacyscanner.base.WebViewControl;
import com.pelsavio.socialprivacyscanner.data.FBScanData;
import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.data.PrivacyItemData;
import com.pelsavio.socialprivacyscanner.facebook.business.FBJScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.facebook.business.FacebookScanController;
import com.pelsavio.socialprivacyscanner.twitter.business.TWJScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.twitter.business.TwitterScanController;
import com.pelsavio.socialprivacyscanner.util.JSONHelper;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.socialprivacyscanner.widget.CustomAlertDialog;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanhistory.ScanPrivacyConsumer;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's lifecycle order matters: onCreate builds mHandler before onCreateView runs,
 * because initView hands that handler to the notify handler. All view work is guarded by
 * isRunning, which is true from initData until onDestroyView.
 */
public class PrivacyResultFragment extends BaseFragment {
    private static final String TAG = "PrivacyResultFragment";

    /**
     * Page-type values read from the arguments. Some branches test for TYPE_TWITTER and treat
     * everything else as Facebook, while others test for TYPE_FACEBOOK and treat everything else
     * as Twitter. Only these two exact values take matching paths everywhere, and the title is set
     * only for them.
     */
    public static final int TYPE_FACEBOOK = 0;
    public static final int TYPE_TWITTER = 1;

    /**
     * Argument bundle keys. newInstance writes PAGE_TYPE, JSON_SCAN and JUMP2RESULT, and JSON_SCAN
     * also keys the scan JSON inside the data of handler message what 3.
     */
    public static String SIGNOUT = "signout_facebook";
    public static String JUMP2RESULT = "jump_to_result";
    public static String PAGE_TYPE = "page_type";
    public static String JSON_SCAN = "scan";

    /**
     * States passed to setupUI. Each one picks the dots image, the state-circle background, the
     * state label text and the label's size and line count.
     */
    public static final int STATE_CHECKING = 2;
    public static final int STATE_COULD_IMPROVE = 3;
    public static final int STATE_IMPROVING = 4;
    public static final int STATE_PRIVACY_CLEAR = 5;
    public static final int STATE_NOT_CHECKED = 6;


    /**
     * Watchdog delay in milliseconds (20 s) before a silent check is forced to finish. The
     * Facebook logout fallback uses the same value.
     */
    private static final int ANIM_MAX_TIME = 20000;

    /**
     * Longer watchdog delay (100 s), chosen only for Twitter on devices below KitKat.
     */
    private static final int ANIM_MAX_TIME_LONG = 100000;

    /**
     * Message codes handled by MyHandler beside 2 and 3. For 6 and 7, MyHandler reads itemId,
     * itemValue and password from the message data, and 5 only recomputes the slide distance.
     */
    public static final int MSG_CALCULATE_HEIGHT = 5;
    public static final int MSG_IMPROVE_TWITTER_ONE = 6;
    public static final int MSG_IMPROVE_FACEBOOK_ONE = 7;
    /**
     * Views bound by ButterKnife in onCreateView. They are valid only between bind there and
     * unbind in onDestroyView, so posted work that touches them checks isRunning first.
     */
    @BindView(R.id.scan_rl_root)
    RelativeLayout mRlRoot;
    @BindView(R.id.scan_rl_scan)
    RelativeLayout mRlScan;
    @BindView(R.id.scan_iv_logout)
    ImageView mImgSignOut;
    @BindView(R.id.scan_iv_state)
    ImageView mImgState;
    @BindView((R.id.scan_iv_check_dots))
    ImageView mImgCheckDots;
    @BindView(R.id.scan_check_bg)
    View mChkBg;
    @BindView(R.id.scan_privacy)
    RelativeLayout mRlPrivacy;
    @BindView(R.id.scan_tv_sns_title)
    TextView mTvScanTitle;
    @BindView(R.id.scan_tv_state)
    AppCompatTextView mTvScanState;
    @BindView((R.id.scan_tv_privacy_count))
    TextView mTvPrivacyCount;
    @BindView(R.id.scan_rl_results_bg)
    RelativeLayout mRlResultsBg;
    @BindView(R.id.scan_rv_privacy_concerns)
    RecyclerView mPrivacyList;
    @BindView(R.id.scan_iv_noissue)
    ImageView mImgNoIssue;
    @BindView(R.id.scan_tv_noissue)
    TextView mTvNoIssue;
    @BindView(R.id.scan_ll_hint)
    LinearLayout mLlHint;
    @BindView(R.id.scan_tv_hint1)
    TextView mTvHintFirst;
    @BindView(R.id.scan_tv_hint2)
    TextView mTvHintSecond;
    @BindView(R.id.scan_iv_up_arrow)
    ImageView mImgUpArrow;
    @BindView(R.id.scan_iv_down_arrow)
    ImageView mImgDownArrow;
    @BindView(R.id.scan_iv_tip_close)
    ImageView mImgTipClose;
    @BindView((R.id.scan_rl_result_list))
    RelativeLayout mRlResultList;

    private Unbinder mUnbinder;
    private LinearLayoutManager mLayoutManager;

    /**
     * Only one controller is created, in initData, according to the page type. The other stays
     * null, and every use branches on mPageType first.
     */
    private FacebookScanController fbScanController;
    private TwitterScanController twScanController;
    private PrivacyItemAdapter mAdapter;

    private MyHandler mHandler;
    /**
     * mRiskList is the same list object given to the adapter's constructor. It is always cleared
     * and refilled in place, never replaced, so notifyDataSetChanged shows the change.
     * mPrivacyConcernList is rebuilt by generateConcernFixList and then read by fixAll.
     */
    private List<FBScanItemData> mRiskList;
    private List<PrivacyItemData> mPrivacyConcernList;
    /**
     * The sign-out progress dialog is created on first use by showUpdatedDialog and reused
     * afterwards.
     */
    private ProgressDialog mUpdatedDialog;

    private LayoutAnimationController mRecyclerShow;
    private LayoutAnimationController mRecyclerHide;

    /**
     * Animator templates. Apart from mRotateAnim, none is started directly: each use clones one
     * and sets its own target, so one template can drive several views at once. mTransUpAnim and
     * mTransDownAnim stay null until calculateFragHeight builds them from the measured layout.
     */
    private ObjectAnimator mAlphaInAnim;
    private ObjectAnimator mAlphaOutAnim;
    private ObjectAnimator mPushUpAnim;
    private ObjectAnimator mRotateAnim;
    private ObjectAnimator mTransUpAnim;
    private ObjectAnimator mTransDownAnim;
    private ObjectAnimator mXScaleOutToNormalAnim;
    private ObjectAnimator mYScaleOutToNormalAnim;
    private ObjectAnimator mXScaleInToNormalAnim;
    private ObjectAnimator mYScaleInToNormalAnim;
    private ObjectAnimator mXScaleCrossNormalAnim;
    private ObjectAnimator mYScaleCrossNormalAnim;
    private ObjectAnimator mXScaleFromAndBackNormalAnim;
    private ObjectAnimator mYScaleFromAndBackNormalAnim;
    private ObjectAnimator mXScaleInFromNormalAnim;
    private ObjectAnimator mYScaleInFromNormalAnim;
    private ObjectAnimator mXScaleOutFromNormalAnim;
    private ObjectAnimator mYScaleOutFromNormalAnim;

    private int mPageType;
    /**
     * Display labels for a boolean setting. generateConcernFixList uses them when a possible
     * value's text contains "null".
     */
    private String mSwitchOff;
    private String mSwitchOn;
    /**
     * -1 means no result has been counted for the current scan. getParsedPrivacySetting and
     * reloadView set a real count, and animCheckFinish and the watchdog test for < 0 to show the
     * not-checked state or an error.
     */
    private int mPrivacyConcernCount = -1;
    /**
     * Number of settings fixed since the last history record. addFixedRecords writes it and sets
     * it back to 0.
     */
    private int mFixCount = 0;
    /**
     * Retries used by animReloadViewFinish while waiting for the slide distance, capped at 10.
     */
    private int mRestartCount = 0;
    /**
     * Time of the latest watchdog arming. An older watchdog compares against it and does nothing,
     * so only the newest can fire. Example: armed at 0 s and again at 15 s; the first fires at 20
     * s, sees 5 s elapsed, under 20 s, and skips; the second fires at 35 s and acts.
     */
    private long mLastTimeReadyForOutdate = -1;
    /**
     * Latest raw scan JSON. updateParsedPrivacySetting replaces it when a setting change succeeds,
     * and it is the source for every provider write.
     */
    private String mScanJson;
    private List<FBScanData> mScanDataList;

    /**
     * isRunning gates all UI work after teardown. mCancel is set when the user backs out of
     * sign-out, so a pending logout completion skips. mIsAnim blocks dot taps during an animation.
     * mIsAnimStoping marks that the finish animation has begun, so the watchdog and dialog buttons
     * do not start it twice.
     */
    private boolean isRunning = false;
    private Activity mActivity;
    private boolean mCancel = false;
    private boolean mIsAnim = false;
    private boolean mIsAnimStoping = false;
    /**
     * mIsCalHeight stays true until the first post-layout pass has tried to build the slide
     * animators. mIsAnimForceStop is set when the watchdog forces a finish; later what 2 and 3
     * results are ignored until a new rescan or fix clears it. errorDialogVisible keeps at most
     * one error dialog on screen.
     */
    private boolean mIsCalHeight = true;
    private boolean mIsAnimForceStop = false;
    private boolean errorDialogVisible = false;
    /**
     * Set when the scan JSON is missing or cannot be parsed. reloadView checks it and keeps the
     * previous list when it is set.
     */
    private boolean parsePrivacyFail = false;

    /**
     * Distance in pixels that the scan block slides up after a check, computed by
     * calculateFragHeight.
     */
    private int mTransDis = -1;

    /**
     * Stores the page type, the cached scan JSON (or empty) and whether to show that cached result
     * instead of scanning. All three are read back in initView and initData.
     */
    public static PrivacyResultFragment newInstance(int type, String json, boolean jump2result) {
        PrivacyResultFragment fragment = new PrivacyResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAGE_TYPE, type);
        bundle.putString(JSON_SCAN, json);
        bundle.putBoolean(JUMP2RESULT, jump2result);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order of the init calls matters. initView reads the page type that initData and the
     * adapter use, and initAnimation loads mRecyclerShow before initData assigns it to the list.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.frag_snp_scan, container, false);
        mUnbinder = ButterKnife.bind(this, viewRoot);

        initView();
        initAnimation();
        initData();
        initListener();

        return viewRoot;
    }

    /**
     * The handler must exist before onCreateView, because initView registers it and initData
     * passes it to the adapter and the controllers. It holds the fragment only weakly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
        mActivity = getActivity();
    }

    /**
     * Clearing isRunning stops posted runnables and animator callbacks from touching views that
     * are about to be unbound. removeCallbacksAndMessages drops the pending watchdog, delayed
     * finish, logout and animation runnables.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        // Only the notify handler chosen for this page type is detached, so script callbacks no
        // longer reach this fragment.
        if (mPageType == TYPE_TWITTER) {
            TWJScriptNotifyHandler.setCallbackHandler(null);
        } else {
            FBJScriptNotifyHandler.setCallbackHandler(null);
        }
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no arguments, mPageType keeps its default 0, which is TYPE_FACEBOOK.
     */
    private void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPageType = bundle.getInt(PAGE_TYPE);
        }

        if (mPageType == TYPE_TWITTER) {
            TWJScriptNotifyHandler.setCallbackHandler(mHandler);
        } else {
            FBJScriptNotifyHandler.setCallbackHandler(mHandler);
        }
        // The title text and color are set only for the two exact type values; any other value
        // leaves the layout's default title.
        if (mPageType == TYPE_FACEBOOK) {
            mTvScanTitle.setText(R.string.facebook_scan_title);
            mTvScanTitle.setTextColor(getResources().getColor(R.color.color_facebook_title));
        } else if (mPageType == TYPE_TWITTER) {
            mTvScanTitle.setText(R.string.twitter_scan_title);
            mTvScanTitle.setTextColor(getResources().getColor(R.color.color_twitter_title));
        }

        // The switch labels are read here, before initData, because generateConcernFixList needs
        // them to build fix items for boolean settings.
        initHint();
        mSwitchOff = mActivity.getString(R.string.privacy_setting_turn_off);
        mSwitchOn = mActivity.getString(R.string.privacy_setting_turn_on);
    }

    private void initAnimation() {
        // One full counter-clockwise turn (360 to 0 degrees) every 15 s, repeated until
        // animCheckFinish cancels it. It is shared rather than cloned, so that cancel reaches the
        // running instance, and animRescan starts it again.
        mRotateAnim = new ObjectAnimator();
        mRotateAnim.setPropertyName("rotation");
        mRotateAnim.setFloatValues(360f, 0f);
        mRotateAnim.setDuration(15000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mRotateAnim.setRepeatMode(ObjectAnimator.RESTART);

        // Scale templates, all 300 ms. OutToNormal grows 0.8 to 1.0, InToNormal settles 1.1 to
        // 1.0, InFromNormal shrinks 1.0 to 0.8, and OutFromNormal grows 1.0 to 1.1. Cross goes 0.8
        // to 1.1 to 1.0, and FromAndBack pulses 1.0 to 1.1 to 1.0.
        mXScaleOutToNormalAnim = new ObjectAnimator();
        mXScaleOutToNormalAnim.setPropertyName("scaleX");
        mXScaleOutToNormalAnim.setFloatValues(0.8f, 1.0f);
        mXScaleOutToNormalAnim.setDuration(300);

        mYScaleOutToNormalAnim = new ObjectAnimator();
        mYScaleOutToNormalAnim.setPropertyName("scaleY");
        mYScaleOutToNormalAnim.setFloatValues(0.8f, 1.0f);
        mYScaleOutToNormalAnim.setDuration(300);

        mXScaleInToNormalAnim = new ObjectAnimator();
        mXScaleInToNormalAnim.setPropertyName("scaleX");
        mXScaleInToNormalAnim.setFloatValues(1.1f, 1.0f);
        mXScaleInToNormalAnim.setDuration(300);

        mYScaleInToNormalAnim = new ObjectAnimator();
        mYScaleInToNormalAnim.setPropertyName("scaleY");
        mYScaleInToNormalAnim.setFloatValues(1.1f, 1.0f);
        mYScaleInToNormalAnim.setDuration(300);

        mXScaleInFromNormalAnim = new ObjectAnimator();
        mXScaleInFromNormalAnim.setPropertyName("scaleX");
        mXScaleInFromNormalAnim.setFloatValues(1.0f, 0.8f);
        mXScaleInFromNormalAnim.setDuration(300);

        mYScaleInFromNormalAnim = new ObjectAnimator();
        mYScaleInFromNormalAnim.setPropertyName("scaleY");
        mYScaleInFromNormalAnim.setFloatValues(1.0f, 0.8f);
        mYScaleInFromNormalAnim.setDuration(300);

        mXScaleOutFromNormalAnim = new ObjectAnimator();
        mXScaleOutFromNormalAnim.setPropertyName("scaleX");
        mXScaleOutFromNormalAnim.setFloatValues(1.0f, 1.1f);
        mXScaleOutFromNormalAnim.setDuration(300);

        mYScaleOutFromNormalAnim = new ObjectAnimator();
        mYScaleOutFromNormalAnim.setPropertyName("scaleY");
        mYScaleOutFromNormalAnim.setFloatValues(1.0f, 1.1f);
        mYScaleOutFromNormalAnim.setDuration(300);

        mXScaleCrossNormalAnim = new ObjectAnimator();
        mXScaleCrossNormalAnim.setPropertyName("scaleX");
        mXScaleCrossNormalAnim.setFloatValues(0.8f, 1.1f, 1.0f);
        mXScaleCrossNormalAnim.setDuration(300);

        mYScaleCrossNormalAnim = new ObjectAnimator();
        mYScaleCrossNormalAnim.setPropertyName("scaleY");
        mYScaleCrossNormalAnim.setFloatValues(0.8f, 1.1f, 1.0f);
        mYScaleCrossNormalAnim.setDuration(300);

        mXScaleFromAndBackNormalAnim = new ObjectAnimator();
        mXScaleFromAndBackNormalAnim.setPropertyName("scaleX");
        mXScaleFromAndBackNormalAnim.setFloatValues(1.0f, 1.1f, 1.0f);
        mXScaleFromAndBackNormalAnim.setDuration(300);

        mYScaleFromAndBackNormalAnim = new ObjectAnimator();
        mYScaleFromAndBackNormalAnim.setPropertyName("scaleY");
        mYScaleFromAndBackNormalAnim.setFloatValues(1.0f, 1.1f, 1.0f);
        mYScaleFromAndBackNormalAnim.setDuration(300);

        // Despite the names, mAlphaInAnim fades a view out (1 to 0) and mAlphaOutAnim fades it in
        // (0 to 1). Callers pick by these values, so changing them reverses every fade.
        mAlphaInAnim = new ObjectAnimator();
        mAlphaInAnim.setPropertyName("alpha");
        mAlphaInAnim.setFloatValues(1.f, 0.f);
        mAlphaInAnim.setDuration(300);

        mAlphaOutAnim = new ObjectAnimator();
        mAlphaOutAnim.setPropertyName("alpha");
        mAlphaOutAnim.setFloatValues(0.f, 1.f);
        mAlphaOutAnim.setDuration(300);

        // Slides a view from 20 dp below its place up to its resting position. It is paired with a
        // fade-in when text appears.
        mPushUpAnim = new ObjectAnimator();
        mPushUpAnim.setPropertyName("translationY");
        mPushUpAnim.setFloatValues(ActivityUtil.dpToPx(getContext(), 20), 0f);
        mPushUpAnim.setDuration(300);

        // Layout animations for the risk list: show plays when items appear, hide when they are
        // cleared for a rescan.
        mRecyclerShow = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.snp_privacy_recycler_show);
        mRecyclerHide = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.snp_privacy_recycler_hide);
    }

    /**
     * The hint stays hidden until a finished check with risks shows it, and only if the user has
     * not closed it before. Only the first hint line is used.
     */
    private void initHint() {
        mLlHint.setVisibility(View.GONE);
        mImgUpArrow.setVisibility(View.GONE);
        mImgDownArrow.setVisibility(View.GONE);
        mTvHintSecond.setVisibility(View.GONE);
        mTvHintFirst.setText(R.string.improve_hint);
    }

    /**
     * Posting to mRlScan defers the work until after layout, when getTop returns the real offset
     * that calculateFragHeight needs. mIsCalHeight is cleared only then, so animReloadViewFinish
     * waits for this step before sliding the block.
     */
    private void initData() {
        isRunning = true;
        mRlScan.post(new Runnable() {
            @Override
            public void run() {
                calculateFragHeight();
                mIsCalHeight = false;
                animStartChecking();
            }
        });

        // The adapter receives mRiskList itself; later in-place edits to that list are what the
        // RecyclerView shows.
        mRiskList = new ArrayList<>();
        mPrivacyConcernList = new ArrayList<>();
        mAdapter = new PrivacyItemAdapter(getActivity(), mHandler, mRiskList, mPageType);
        // Marks the user as logged in for this network, then builds the controller on the
        // network's shared WebView with mHandler, so its results reach MyHandler.
        if (mPageType == TYPE_FACEBOOK) {
            SharedPreferenceControl.putBoolean("everlogin", true);
            SharedPreferenceControl.putBoolean("loggedIn", true);
            fbScanController = new FacebookScanController(getContext(),
                    WebViewControl.getFbWebView(getContext()), mHandler);
            mAdapter.setFbScanController(fbScanController);
        } else {
            SharedPreferenceControl.putBoolean("twitterEverlogin", true);
            SharedPreferenceControl.putBoolean("twitterloggedIn", true);
            twScanController = new TwitterScanController(getContext(),
                    WebViewControl.getTwWebView(getContext()), mHandler);
            mAdapter.setTwScanController(twScanController);
        }
        mPrivacyList.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPrivacyList.setLayoutManager(mLayoutManager);
        mPrivacyList.setLayoutAnimation(mRecyclerShow);

        // With JUMP2RESULT set, the cached JSON is fed through the same what 3 path as a live
        // result. The exception is the first Facebook entry after app start, which forces one
        // fresh scan and clears the flag. Missing arguments or no jump also start a scan.
        Bundle bundle = getArguments();

        if (bundle != null) {
            boolean jump = bundle.getBoolean(JUMP2RESULT);
            String jsonString = bundle.getString(JSON_SCAN, "");
            if (jump) {
                if (mPageType == TYPE_FACEBOOK && PrivacyScannerMainEntry.firstEntryAfterStart) {
                    Logger.debug(TAG, "rescan once for facebook after application restart");
                    PrivacyScannerMainEntry.firstEntryAfterStart = false;
                    initScan();
                } else {
                    Logger.debug(TAG, "use the privacy cache");
                    Message msg = Message.obtain();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putString(JSON_SCAN, jsonString);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            } else {
                initScan();
            }
        } else {
            initScan();
        }
    }

    /**
     * Tapping the dots does nothing while an animation runs. With no risks it starts a rescan,
     * clearing the forced-stop flag so the new result is accepted; with risks it offers to improve
     * them all.
     */
    private void initListener() {
        mImgCheckDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsAnim) {
                    if (mRiskList == null || mRiskList.isEmpty()) {
                        mIsAnimForceStop = false;
                        animRescan(0);
                        initScan();
                    } else {
                        showImproveAllDialog();
                    }
                }
            }
        });

        mImgSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Closing the tip hides it now and stores the choice, so animCheckFinish no longer shows
        // it after later checks.
        mImgTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlHint.setVisibility(View.GONE);
                AppPrefs.setSocialPrivacyHint(false);
            }
        });
    }

    /**
     * Static with a weak reference, so pending messages and delayed runnables do not keep a
     * destroyed fragment alive. Messages that arrive after the fragment has been collected are
     * dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PrivacyResultFragment> reference;

        private MyHandler(PrivacyResultFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PrivacyResultFragment fragment = reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    // A scan result, live or cached. The order is required: parseJson stores the
                    // JSON, resetDataModel parses and persists it, reloadView derives the risk
                    // list off the main thread, and resetWebViewUrl releases the page. It is
                    // skipped after a forced stop so a late result cannot redraw a finished
                    // screen.
                    case 3: {
                        if (!fragment.mIsAnimForceStop) {
                            if (fragment.mPageType == TYPE_FACEBOOK) {
                                PrivacyScannerMainEntry.firstEntryAfterStart = false;
                            }
                            fragment.parseJson(msg.getData());
                            fragment.resetDataModel();
                            fragment.reloadView();
                            fragment.resetWebViewUrl();
                        }
                        break;
                    }
                    // A report of applied setting changes; it is also ignored after a forced stop.
                    case 2: {
                        if (!fragment.mIsAnimForceStop) {
                            fragment.updateFinish(msg.getData());
                        }
                        break;
                    }
                    case MSG_CALCULATE_HEIGHT: {
                        fragment.calculateFragHeight();
                        break;
                    }
                    // A single-setting fix. The forced-stop flag is cleared so the coming result
                    // is accepted. animRescan(1) shows the improving state before the change is
                    // launched with the message's itemId, itemValue and password.
                    case MSG_IMPROVE_TWITTER_ONE:
                    case MSG_IMPROVE_FACEBOOK_ONE: {
                        FBJScriptNotifyHandler.setFixConcernsCount(1);
                        fragment.mIsAnimForceStop = false;
                        fragment.animRescan(1);
                        fragment.updatePrivacySetting(msg.getData());
                        break;
                    }
                }
            }
        }
    }

    /**
     * The tab dot lives on the host activity, so nothing happens when the fragment is hosted
     * elsewhere or is detached.
     */
    private void updateTabDot(boolean isShow) {
        FragmentActivity act = getActivity();
        if (act != null && (act instanceof PrivacyScannerMainEntry)) {
            ((PrivacyScannerMainEntry) act).showTabDot(mPageType, isShow);
        }
    }

    /**
     * The count is reset to -1 so that, unless a new result arrives, the finish animation shows
     * the not-checked state. On a load error, the network dialog is shown when there is no active
     * connection, otherwise the generic error dialog.
     */
    private void initScan() {
        mPrivacyConcernCount = -1;
        if (mPageType == TYPE_TWITTER) {
            twScanController.getBuilder()
            .setState(twScanController.new TwitterPrivacy())
            .addPageFinishedListener(new TwitterScanController.PageFinishedListener() {
                @Override
                public void onPageFinished(String url) {

                }
            }).addReceivedErrorListener(new TwitterScanController.ReceivedErrorListener() {
                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    Logger.info("twitter init scan onReceivedError...");
                    if (!checkNetworkStatus()) {
                        showNetworkErrorDialog();
                    } else {
                        showErrorDialog();
                    }
                }
            }).launch();
        } else {
            fbScanController.getBuilder()
            .setState(fbScanController.new Privacy())
            .addPageStartedListener(new FacebookScanController.PageStartedListener() {
                @Override
                public void onPageStarted() {
                }
            }).addReceivedErrorListener(new FacebookScanController.ReceivedErrorListener() {
                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    Logger.info("facebook init scan onReceivedError...");
                    if (!checkNetworkStatus()) {
                        showNetworkErrorDialog();
                    } else {
                        showErrorDialog();
                    }
                }
            }).launch();
        }
    }

    /**
     * Starts the checking visuals and arms the watchdog, so a scan that never answers is still
     * finished. The check background and dots grow from 0.8 to 1.0 while the dots start spinning.
     * The title and state text slide up and fade in 100 ms later.
     */
    private void animStartChecking() {
        if (isRunning) {
            mIsAnimStoping = false;
            Logger.debug(TAG, "anim start checking");
            readyForNotResponding();
            mIsAnim = true;
            setupUI(STATE_CHECKING, 0);

            AnimatorSet animatorSetScale = new AnimatorSet();
            animatorSetScale.addListener(new MyAnimListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isRunning) {
                        mChkBg.setVisibility(View.VISIBLE);
                        mImgCheckDots.setVisibility(View.VISIBLE);
                    }
                }

            });
            ObjectAnimator xScaleCheckBg = mXScaleOutToNormalAnim.clone();
            ObjectAnimator yScaleCheckBg = mYScaleOutToNormalAnim.clone();
            ObjectAnimator xScaleCheckDots = mXScaleOutToNormalAnim.clone();
            ObjectAnimator yScaleCheckDots = mYScaleOutToNormalAnim.clone();
            xScaleCheckBg.setTarget(mChkBg);
            yScaleCheckBg.setTarget(mChkBg);
            xScaleCheckDots.setTarget(mImgCheckDots);
            yScaleCheckDots.setTarget(mImgCheckDots);
            // The shared rotation instance is targeted, not a clone, so animCheckFinish can cancel
            // the spin directly.
            mRotateAnim.setTarget(mImgCheckDots);
            animatorSetScale.playTogether(xScaleCheckBg, yScaleCheckBg, xScaleCheckDots, yScaleCheckDots, mRotateAnim);
            animatorSetScale.start();

            ObjectAnimator pushUpCheckingTitle = mPushUpAnim.clone();
            ObjectAnimator pushUpCheckingStateText = mPushUpAnim.clone();
            ObjectAnimator alphaOutCheckingTitle = mAlphaOutAnim.clone();
            ObjectAnimator alphaOutCheckingStateText = mAlphaOutAnim.clone();
            pushUpCheckingTitle.setTarget(mTvScanTitle);
            pushUpCheckingStateText.setTarget(mTvScanState);
            alphaOutCheckingTitle.setTarget(mTvScanTitle);
            alphaOutCheckingStateText.setTarget(mTvScanState);
            final AnimatorSet animatorSetPushUp = new AnimatorSet();
            animatorSetPushUp.addListener(new MyAnimListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (isRunning) {
                        mTvScanTitle.setVisibility(View.VISIBLE);
                        mTvScanState.setVisibility(View.VISIBLE);
                    }
                }

            });

            animatorSetPushUp.playTogether(pushUpCheckingTitle,
                    pushUpCheckingStateText, alphaOutCheckingTitle, alphaOutCheckingStateText);

            // Posted through mHandler so that onDestroyView's removeCallbacksAndMessages drops it
            // if the view goes away within the 100 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatorSetPushUp.start();
                }
            }, 100);
        }
    }

    /**
     * Plays five stages in order: the scan block pulses, it slides up by mTransDis, the state text
     * fades out, the dots, background and title shrink and fade, then the title and dots regrow
     * while the result appears. mTransUpAnim must already exist, which calculateFragHeight
     * ensures. mIsAnimStoping is set first so the watchdog and error dialogs do not start this a
     * second time.
     */
    private void animCheckFinish(final int riskCount) {
        if (isRunning) {
            mIsAnimStoping = true;
            Logger.debug(TAG, "anim check finish");
            AnimatorSet animatorSetRoot = new AnimatorSet();
            animatorSetRoot.addListener(new MyAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isRunning) {
                        mIsAnim = false;
                        if (mRiskList != null && !mRiskList.isEmpty() && AppPrefs.isSocialPrivacyHint()) {
                            mLlHint.setVisibility(View.VISIBLE);
                        } else {
                            mLlHint.setVisibility(View.GONE);
                        }
                    }
                }
            });
            ObjectAnimator xScaleScanBlock = mXScaleFromAndBackNormalAnim.clone();
            ObjectAnimator yScaleScanBlock = mYScaleFromAndBackNormalAnim.clone();
            xScaleScanBlock.setTarget(mRlScan);
            yScaleScanBlock.setTarget(mRlScan);
            final AnimatorSet animatorSetFromAndBackNormal = new AnimatorSet();
            animatorSetFromAndBackNormal.playTogether(
                    xScaleScanBlock, yScaleScanBlock);

            final ObjectAnimator yTransToUp = mTransUpAnim.clone();
            yTransToUp.setTarget(mRlScan);

            final ObjectAnimator resultStateText = mAlphaInAnim.clone();
            resultStateText.setTarget(mTvScanState);

            final ObjectAnimator xScaleCheckBgText = mXScaleInFromNormalAnim.clone();
            final ObjectAnimator yScaleCheckBgText = mYScaleInFromNormalAnim.clone();
            xScaleCheckBgText.setTarget(mChkBg);
            yScaleCheckBgText.setTarget(mChkBg);

            final ObjectAnimator xScaleCheckDotsText = mXScaleInFromNormalAnim.clone();
            final ObjectAnimator yScaleCheckDotsText = mYScaleInFromNormalAnim.clone();
            xScaleCheckDotsText.setTarget(mImgCheckDots);
            yScaleCheckDotsText.setTarget(mImgCheckDots);
            final ObjectAnimator xScaleTitle = mXScaleInFromNormalAnim.clone();
            final ObjectAnimator yScaleTitle = mYScaleInFromNormalAnim.clone();
            xScaleTitle.setTarget(mTvScanTitle);
            yScaleTitle.setTarget(mTvScanTitle);
            final ObjectAnimator alphaInCheckBg = mAlphaInAnim.clone();
            alphaInCheckBg.setTarget(mChkBg);
            final ObjectAnimator alphaInCheckDots = mAlphaInAnim.clone();
            alphaInCheckDots.setTarget(mImgCheckDots);
            final AnimatorSet animatorSetScale = new AnimatorSet();
            animatorSetScale.playTogether(
                    xScaleCheckBgText, yScaleCheckBgText,
                    xScaleCheckDotsText, yScaleCheckDotsText, xScaleTitle, yScaleTitle, alphaInCheckBg, alphaInCheckDots);
            animatorSetScale.addListener(new MyAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRotateAnim.cancel();
                    // With no result counted (no pattern script, or the page never answered) nothing
                    // was checked: no clear state.
                    if (mPrivacyConcernCount < 0) {
                        setupUI(STATE_NOT_CHECKED, 0);
                    } else if (riskCount == 0) {
                        setupUI(STATE_PRIVACY_CLEAR, 0);
                    } else {
                        setupUI(STATE_COULD_IMPROVE, riskCount);
                    }
                }
            });

            ObjectAnimator xScaleStartCheckingTitle = mXScaleOutToNormalAnim.clone();
            ObjectAnimator yScaleStartCheckingTitle = mYScaleOutToNormalAnim.clone();
            xScaleStartCheckingTitle.setTarget(mTvScanTitle);
            yScaleStartCheckingTitle.setTarget(mTvScanTitle);
            // The dots overshoot from 0.8 to 1.1 and settle at 1.0 over 400 ms, a little longer
            // than the other 300 ms stage animators.
            ObjectAnimator xScaleCheckDots = mXScaleCrossNormalAnim.clone();
            ObjectAnimator yScaleCheckDots = mYScaleCrossNormalAnim.clone();
            xScaleCheckDots.setTarget(mImgCheckDots);
            yScaleCheckDots.setTarget(mImgCheckDots);
            xScaleCheckDots.setDuration(400);
            yScaleCheckDots.setDuration(400);
            ObjectAnimator alphaOutCheckDots = mAlphaOutAnim.clone();
            alphaOutCheckDots.setTarget(mImgCheckDots);
            ObjectAnimator pushUpStateText = mPushUpAnim.clone();
            pushUpStateText.setTarget(mTvScanState);
            ObjectAnimator alphaOutStateText = mAlphaOutAnim.clone();
            alphaOutStateText.setTarget(mTvScanState);
            ObjectAnimator alphaOutScanBg = mAlphaOutAnim.clone();
            alphaOutScanBg.setTarget(mRlResultsBg);
            AnimatorSet animatorSetStartChecking = new AnimatorSet();
            animatorSetStartChecking.addListener(new MyAnimListener() {

                // With risks the list animates in. Otherwise the privacy block is shown without
                // the list, and the no-issue image and text appear only when a count exists.
                // Example: count -1 with riskCount 0 leaves both hidden, matching the not-checked
                // state.
                @Override
                public void onAnimationStart(Animator animation) {
                    if (riskCount != 0) {
                        animShowRecycler();
                    } else {
                        if (isRunning) {
                            mRlPrivacy.setAlpha(1.f);
                            mRlPrivacy.setVisibility(View.VISIBLE);
                            mPrivacyList.setVisibility(View.GONE);
                            int noIssue = mPrivacyConcernCount < 0 ? View.GONE : View.VISIBLE;
                            mTvNoIssue.setVisibility(noIssue);
                            mImgNoIssue.setVisibility(noIssue);
                        }
                    }
                }
            });
            // Only the no-issue path animates the no-issue image and text, sliding them up and
            // fading them in with the rest of the stage.
            if (riskCount == 0) {
                ObjectAnimator alphaOutNoIssueText = mAlphaOutAnim.clone();
                ObjectAnimator pushUpNoIssueText = mPushUpAnim.clone();
                alphaOutNoIssueText.setTarget(mTvNoIssue);
                pushUpNoIssueText.setTarget(mTvNoIssue);
                ObjectAnimator alphaOutNoIssueImg = mAlphaOutAnim.clone();
                ObjectAnimator pushUpNoIssueImg = mPushUpAnim.clone();
                alphaOutNoIssueImg.setTarget(mImgNoIssue);
                pushUpNoIssueImg.setTarget(mImgNoIssue);
                animatorSetStartChecking.playTogether(
                        xScaleStartCheckingTitle, yScaleStartCheckingTitle, xScaleCheckDots, yScaleCheckDots, alphaOutCheckDots,
                        pushUpStateText, alphaOutStateText, alphaOutScanBg,
                        alphaOutNoIssueText, pushUpNoIssueText, alphaOutNoIssueImg, pushUpNoIssueImg);
            } else {
                animatorSetStartChecking.playTogether(
                        xScaleStartCheckingTitle, yScaleStartCheckingTitle, xScaleCheckDots, yScaleCheckDots, alphaOutCheckDots,
                        pushUpStateText, alphaOutStateText, alphaOutScanBg);
            }

            animatorSetRoot.playSequentially(
                    animatorSetFromAndBackNormal, yTransToUp, resultStateText, animatorSetScale, animatorSetStartChecking);

            animatorSetRoot.start();
        }
    }

    /**
     * riskCount 0 means a plain rescan and shows the checking label. A positive count shows the
     * improving label; the tap, single-fix and improve-all paths pass 0, 1 and the full count. The
     * stages hide the result, restart the spin and bring back the dots and background, then slide
     * the block down to where the check started.
     */
    private void animRescan(final int riskCount) {
        if (isRunning) {
            mIsAnimStoping = false;
            readyForNotResponding();
            Logger.debug(TAG, "anim rescan");
            mLlHint.setVisibility(View.GONE);
            mIsAnim = true;

            ObjectAnimator xScaleCheckDots = mXScaleOutFromNormalAnim.clone();
            ObjectAnimator yScaleCheckDots = mYScaleOutFromNormalAnim.clone();
            ObjectAnimator alphaInCheckDots = mAlphaInAnim.clone();
            xScaleCheckDots.setTarget(mImgCheckDots);
            yScaleCheckDots.setTarget(mImgCheckDots);
            alphaInCheckDots.setTarget(mImgCheckDots);
            ObjectAnimator xScaleTitle = mXScaleFromAndBackNormalAnim.clone();
            ObjectAnimator yScaleTitle = mYScaleFromAndBackNormalAnim.clone();
            xScaleTitle.setTarget(mTvScanTitle);
            yScaleTitle.setTarget(mTvScanTitle);
            ObjectAnimator alphaInStateText = mAlphaInAnim.clone();
            alphaInStateText.setTarget(mTvScanState);
            ObjectAnimator alphaInPrivacyRl = mAlphaInAnim.clone();
            alphaInPrivacyRl.setTarget(mRlPrivacy);
            AnimatorSet animatorSetAlphaIn = new AnimatorSet();
            animatorSetAlphaIn.playTogether(xScaleCheckDots, yScaleCheckDots, alphaInCheckDots,
                    xScaleTitle, yScaleTitle, alphaInStateText, alphaInPrivacyRl);
            animatorSetAlphaIn.addListener(new MyAnimListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Only a visible list needs its hide layout animation; with no risks the block
                    // simply fades.
                    if (riskCount != 0) {
                        animRemoveRecycler();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (riskCount == 0) {
                        setupUI(STATE_CHECKING, 0);
                    } else {
                        setupUI(STATE_IMPROVING, riskCount);
                    }
                }
            });

            ObjectAnimator xScaleCheckingDots = mXScaleOutToNormalAnim.clone();
            ObjectAnimator yScaleCheckingDots = mYScaleOutToNormalAnim.clone();
            xScaleCheckingDots.setTarget(mImgCheckDots);
            yScaleCheckingDots.setTarget(mImgCheckDots);
            ObjectAnimator alphaOutCheckingDots = mAlphaOutAnim.clone();
            alphaOutCheckingDots.setTarget(mImgCheckDots);
            ObjectAnimator alphaOutCheckBg = mAlphaOutAnim.clone();
            alphaOutCheckBg.setTarget(mChkBg);

            // The rotation was canceled at the end of the last check, so it is retargeted here and
            // started again when the rescan stage begins.
            mRotateAnim.setTarget(mImgCheckDots);
            ObjectAnimator xScaleCheckBg = mXScaleOutToNormalAnim.clone();
            ObjectAnimator yScaleCheckBg = mYScaleOutToNormalAnim.clone();
            xScaleCheckBg.setTarget(mChkBg);
            yScaleCheckBg.setTarget(mChkBg);
            ObjectAnimator alphaOutStateText = mAlphaOutAnim.clone();
            ObjectAnimator pushUpStateText = mPushUpAnim.clone();
            alphaOutStateText.setTarget(mTvScanState);
            pushUpStateText.setTarget(mTvScanState);
            AnimatorSet animatorSetRescan = new AnimatorSet();
            animatorSetRescan.playTogether(
                    xScaleCheckingDots, yScaleCheckingDots, alphaOutCheckingDots, alphaOutCheckBg,
                    xScaleCheckBg, yScaleCheckBg, alphaOutStateText, pushUpStateText);
            animatorSetRescan.addListener(new MyAnimListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (isRunning) {
                        mRotateAnim.start();
                        mRlPrivacy.setVisibility(View.GONE);
                    }
                }

            });

            // The reverse of the slide in animCheckFinish, cloned from mTransDownAnim, which
            // calculateFragHeight must already have built.
            ObjectAnimator yTransToDown = mTransDownAnim.clone();
            yTransToDown.setTarget(mRlScan);

            AnimatorSet animatorSetRoot = new AnimatorSet();
            animatorSetRoot.playSequentially(
                    animatorSetAlphaIn, animatorSetRescan, yTransToDown);
            animatorSetRoot.start();
        }
    }


    /**
     * Plays the hide layout animation on the current items. mRecyclerHide stays set until
     * animShowRecycler restores mRecyclerShow.
     */
    private void animRemoveRecycler() {
        if (isRunning) {
            mPrivacyList.setVisibility(View.VISIBLE);
            mPrivacyList.setLayoutAnimation(mRecyclerHide);
            mPrivacyList.startLayoutAnimation();
        }
    }

    /**
     * The animation is started from the risk list size as it stands when the wait ends. Example:
     * if the layout pass already ran, the finish starts after one 100 ms delay; if it never runs,
     * it starts after about 1.1 s (ten retries plus the last check).
     */
    private void animReloadViewFinish() {
        if (isRunning) {
            // Wait (up to 10 retries) until the layout height has been calculated
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsCalHeight && mRestartCount < 10) {
                        mRestartCount++;
                        animReloadViewFinish();
                    } else {
                        animCheckFinish(mRiskList.size());
                    }
                }
            }, 100);
        }
    }

    /**
     * Full alpha is restored first because animRescan faded mRlPrivacy to 0; the no-issue views
     * are hidden because the list replaces them.
     */
    private void animShowRecycler() {
        if (isRunning) {
            mRlPrivacy.setAlpha(1.f);
            mRlPrivacy.setVisibility(View.VISIBLE);
            mTvNoIssue.setVisibility(View.GONE);
            mImgNoIssue.setVisibility(View.GONE);
            mPrivacyList.setVisibility(View.VISIBLE);
            mPrivacyList.setLayoutAnimation(mRecyclerShow);
            mPrivacyList.startLayoutAnimation();
        }
    }

    /**
     * The checking and improving states use a one-line label 30 dp high, the result states a
     * two-line label 60 dp high. The rotation is reset to 0 in result states because the spin was
     * canceled partway through a turn. The not-checked state clears the status background and puts
     * the error message in the count line.
     */
    private void setupUI(int state, int riskCount) {
        if (isRunning) {
            switch (state) {
                case STATE_CHECKING:
                    mImgCheckDots.setImageResource(R.drawable.btn_loading_blue_dots);
                    mTvScanState.setText(R.string.sns_checking);
                    adjustTvStateSize(1, 30);
                    mImgSignOut.setVisibility(View.GONE);
                    break;
                case STATE_COULD_IMPROVE:
                    mImgCheckDots.setRotation(0);
                    mImgCheckDots.setImageResource(R.drawable.btn_status_yellow);
                    mImgState.setImageResource(R.drawable.bg_status_yellow);
                    mTvScanState.setText(R.string.sns_could_improve);
                    adjustTvStateSize(2, 60);
                    mTvPrivacyCount.setTextColor(getResources().getColor(R.color.color_privacy_yellow));
                    generatePrivacyNumText(riskCount);
                    mImgSignOut.setVisibility(View.VISIBLE);
                    break;
                case STATE_PRIVACY_CLEAR:
                    mImgCheckDots.setRotation(0);
                    mImgCheckDots.setImageResource(R.drawable.btn_status_green);
                    mImgState.setImageResource(R.drawable.bg_status_green);
                    mTvPrivacyCount.setTextColor(getResources().getColor(R.color.color_privacy_green));
                    mTvScanState.setText(R.string.sns_check_again);
                    adjustTvStateSize(2, 60);
                    generatePrivacyNumText(riskCount);
                    mImgSignOut.setVisibility(View.VISIBLE);
                    break;
                case STATE_NOT_CHECKED:
                    mImgCheckDots.setRotation(0);
                    mImgState.setImageDrawable(null);
                    mTvPrivacyCount.setText(R.string.errorMsgDialogMsg);
                    mTvScanState.setText(R.string.sns_check_again);
                    adjustTvStateSize(2, 60);
                    mImgSignOut.setVisibility(View.VISIBLE);
                    break;
                case STATE_IMPROVING:
                    mImgCheckDots.setImageResource(R.drawable.btn_loading_blue_dots);
                    mTvScanState.setText(R.string.sns_improving);
                    adjustTvStateSize(1, 30);
                    mImgSignOut.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The resource string is a format pattern with one string slot, filled with the count
     * formatted for the default locale and then rendered as HTML. Example: 1234 in a US locale
     * becomes "1,234".
     */
    private void generatePrivacyNumText(int riskCount) {
        String privacyNumText = getResources().getString(R.string.privacy_concerns_num);
        mTvPrivacyCount.setText(Html.fromHtml(String.format(privacyNumText,
                NumberFormat.getNumberInstance().format(riskCount))));
    }

    // Forces the check animation to finish when no result arrives in time
    private void readyForNotResponding() {
        Logger.debug(TAG, "ready for not responding");
        mLastTimeReadyForOutdate = System.currentTimeMillis();
        // The delay is 20 s except for Twitter below KitKat, which gets 100 s.
        int delayTime = ANIM_MAX_TIME;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mPageType == TYPE_TWITTER) {
            delayTime = ANIM_MAX_TIME_LONG;
        }
        if (mHandler != null) {
            final int timeout = delayTime;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger.debug(TAG, "not responding for too long");
                    // Acts only when this is still the newest arming, as mLastTimeReadyForOutdate
                    // records.
                    if (System.currentTimeMillis() - mLastTimeReadyForOutdate >= timeout) {
                        Logger.debug(TAG, "not responding time is enough");
                        // Skipped when the finish animation has already begun. Otherwise it
                        // refreshes the list, forces the finish with whatever risks exist, and
                        // marks a forced stop so late results are ignored. The error dialog
                        // appears only when no count was ever obtained.
                        if (!mIsAnimStoping) {
                            Logger.debug(TAG, "finish anim");
                            mAdapter.notifyDataSetChanged();
                            animCheckFinish(mRiskList.size());
                            mIsAnimForceStop = true;
                            if (mPrivacyConcernCount < 0) {
                                showErrorDialog();
                            }
                        }
                    }
                }

            }, delayTime);
        }
    }

    private void adjustTvStateSize(int line, int marHeight) {
        if (mActivity != null && isRunning) {
            int height = ActivityUtil.dpToPx(mActivity, marHeight);
            int width1 = ActivityUtil.dpToPx(mActivity, 120);
            int width2 = ActivityUtil.dpToPx(mActivity, 100);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvScanState.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                if (line == 1) {
                    layoutParams.width = width1;
                } else if (line == 2) {
                    layoutParams.width = width2;
                }
                mTvScanState.setLayoutParams(layoutParams);
            }
            mTvScanState.setMaxLines(line);
            mTvScanState.setLines(line);
        }
    }

    /**
     * A missing or empty JSON string sets parsePrivacyFail and shows the error dialog; reloadView
     * then keeps the old list. mScanJson is left unchanged on failure.
     */
    private void parseJson(Bundle bundle) {
        parsePrivacyFail = false;
        Logger.debug("parseJson... ");
        if (bundle != null) {
            try {
                if (bundle.getString(JSON_SCAN) != null && !bundle.getString(JSON_SCAN).equals("")) {
                    mScanJson = bundle.getString(JSON_SCAN);
                } else {
                    parsePrivacyFail = true;
                    showErrorDialog();
                }
            } catch (Exception e) {
                parsePrivacyFail = true;
                e.printStackTrace();
                showErrorDialog();
            }
        }
    }

    /**
     * Reports false without an activity; otherwise true only when the active network exists and is
     * connected.
     */
    private boolean checkNetworkStatus() {
        if (mActivity == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A non-cancelable dialog; OK is the only way out. Pressing it runs the finish animation
     * unless it is already running, so a failed load still leaves the checking state.
     * errorDialogVisible is shared with showErrorDialog, so at most one of the two shows; a
     * failure to show resets the flag.
     */
    private void showNetworkErrorDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (isRunning && !errorDialogVisible) {
                errorDialogVisible = true;
                try {
                    new AlertDialog2.AlertDialogBuilder(mActivity)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_network_title))
                    .setMessage(getString(R.string.no_network_content))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!mIsAnimStoping) {
                                        mAdapter.notifyDataSetChanged();
                                        animCheckFinish(mRiskList.size());
                                    }
                                    dialog.dismiss();
                                    errorDialogVisible = false;
                                }
                            })
                    .show();
                } catch (Exception e) {
                    errorDialogVisible = false;
                    Logger.debug(TAG, "show network dialog exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like the network dialog, except that it dismisses and clears the flag before the
     * finish animation starts.
     */
    private void showErrorDialog() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (isRunning && !errorDialogVisible) {
                errorDialogVisible = true;
                try {
                    new AlertDialog2.AlertDialogBuilder(mActivity)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.errorMsgDialogTitle))
                    .setMessage(getString(R.string.errorMsgDialogMsg))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    errorDialogVisible = false;
                                    if (!mIsAnimStoping) {
                                        mAdapter.notifyDataSetChanged();
                                        animCheckFinish(mRiskList.size());
                                    }
                                }
                            })
                    .show();
                } catch (Exception e) {
                    errorDialogVisible = false;
                    Logger.debug(TAG, "show error dialog exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skipped when parsing failed, so the old list stays. The background step flattens every
     * section's items and keeps those whose isRisk is true. onPostExecute, on the main thread,
     * sets the count from that list, refills mRiskList in place, stores the count, starts the
     * finish animation and updates the tab dot.
     */
    private void reloadView() {
        if (!parsePrivacyFail) {
            Logger.debug("reloadView...");
            new AsyncTask() {

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Object doInBackground(Object... params) {
                    List<FBScanItemData> riskItemList = new ArrayList<>();
                    try {
                        FBScanItemData tempData;
                        // mScanDataList is read on the background thread; an exception here yields
                        // whatever risk items were gathered so far.
                        for (FBScanData scanData : mScanDataList) {
                            for (int i = 0; i < scanData.getItemList().size(); i++) {
                                tempData = scanData.getItemList().get(i);
                                if (tempData.isRisk()) {
                                    riskItemList.add(tempData);
                                }
                            }
                        }
                        Logger.info("risk number is " + riskItemList.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return riskItemList;
                }

                @Override
                protected void onPostExecute(Object data) {
                    try {
                        List<FBScanItemData> riskList = (ArrayList<FBScanItemData>) data;
                        Logger.info("risk list size " + riskList.size());
                        mPrivacyConcernCount = riskList.size();
                        if (mPageType == TYPE_TWITTER) {
                            // Twitter fixes are derived from how far the list shrank between
                            // scans. Example: 5 risks before and 3 now gives mFixCount 2, which is
                            // recorded; if the count grew or stayed the same, 0 is recorded.
                            mFixCount = mRiskList.size() > mPrivacyConcernCount ? mRiskList.size() - mPrivacyConcernCount : 0;
                            addFixedRecords();
                        }
                        // Cleared and refilled rather than replaced, because the adapter holds
                        // this exact list.
                        mRiskList.clear();
                        mRiskList.addAll(riskList);
                        mAdapter.notifyDataSetChanged();

                        updateConcernsRecords(mPrivacyConcernCount);
                        animReloadViewFinish();
                        updateTabDot(mRiskList != null && !mRiskList.isEmpty());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.execute();
        }
    }

    /**
     * After a result, Facebook's shared WebView is sent to a blank page and Twitter's current
     * controller state is canceled.
     */
    private void resetWebViewUrl() {
        if (mPageType == TYPE_FACEBOOK) {
            WebView fbWebView = WebViewControl.getFbWebView(getContext());
            fbWebView.loadUrl("about:blank");
        } else {
            if (twScanController != null && twScanController.getState() != null) {
                twScanController.getState().cancel();
            }
        }
    }

    /**
     * Re-parses mScanJson into mScanDataList, clearing and refilling the existing list, which
     * reloadView later reads. It then stores a record that wraps the raw JSON under "FBPSE" with
     * the account and the total count; both networks use these same keys. Any failure flags a
     * parse failure and shows the error dialog.
     */
    private void resetDataModel() {
        Logger.debug("resetDataModel...");
        try {
            List<FBScanData> parsedData = getParsedPrivacySetting(mScanJson);
            if (mScanDataList == null) {
                mScanDataList = new ArrayList();
            } else {
                mScanDataList.clear();
            }
            if (parsedData != null) {
                mScanDataList.addAll(parsedData);
            }

            JSONObject json = new JSONObject();
            if (mScanJson != null && !mScanJson.isEmpty()) {
                json.put("FBPSE", new JSONObject(mScanJson));
                json.put("fb_account", getAccount());
                json.put("total", mPrivacyConcernCount);
                Logger.debug("reset JSON");
                Logger.debug(json.toString());
                updatePrivateResultMetaData(json.toString());
            }
        } catch (Exception e) {
            parsePrivacyFail = true;
            showErrorDialog();
            e.printStackTrace();
        }
    }

    /**
     * Uses the Twitter or Facebook parser by page type. An empty result is replaced by a new empty
     * list and leaves the count unchanged. Otherwise the count is the sum of each section's
     * privacy count, for example sections with 2 and 1 give 3, and a history record is added. If
     * parsing throws, null is returned, which resetDataModel accepts.
     */
    private List<FBScanData> getParsedPrivacySetting(String jsonString) {
        Logger.debug("getParsedPrivacySetting...");
        List<FBScanData> dataObjectList = null;
        try {
            JSONHelper jsonHelper = new JSONHelper();
            if (mPageType == TYPE_TWITTER) {
                dataObjectList = jsonHelper.parseTwitterJson(jsonString);
            } else {
                dataObjectList = jsonHelper.parseScanJSONStrng2DataObject(jsonString);
            }
            Logger.info("scan data size  is " + dataObjectList.size());

            if (dataObjectList.size() <= 0) {
                Logger.warn("prase json object fail");
                dataObjectList = new ArrayList<FBScanData>();
            } else {
                mPrivacyConcernCount = 0;
                for (FBScanData data : dataObjectList) {
                    mPrivacyConcernCount += data.getPrivacyCount();
                }

                addPrivacyConcerns();
                Logger.info("PrivacyConcernCount: " + mPrivacyConcernCount);
            }
        } catch (Exception e) {
            parsePrivacyFail = true;
            showErrorDialog();
            e.printStackTrace();
        }
        return dataObjectList;
    }

    /**
     * Returns to the login page with a per-network page index: 4 for Twitter and 0 for Facebook,
     * the same values logout and the back-key handler use.
     */
    private void goBackWelcomePage() {
        if (mPageType == TYPE_TWITTER) {
            FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_TWITTER, 4);
        } else {
            FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_FACEBOOK, 0);
        }
    }

    /**
     * Returns the saved login account for this network, or an empty string when none is stored.
     */
    private String getAccount() {
        if (mPageType == TYPE_FACEBOOK) {
            return SharedPreferenceControl.getString("logingAcc", "");
        } else {
            return SharedPreferenceControl.getString("twitterlogingAcc", "");
        }
    }

    /**
     * Keeps one row with _id "1" per network. When the query finds no rows it inserts; otherwise
     * it updates with no selection, overwriting every row. managedQuery lets the activity manage
     * the cursor's lifecycle.
     */
    private void updatePrivateResultMetaData(String json) {
        if (mActivity != null) {
            Logger.info("updated PrivateResultMetaData");
            if (mPageType == TYPE_FACEBOOK) {
                Cursor cursor = mActivity.managedQuery(
                        Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private"),
                        null, null, null, null);
                ContentValues values = new ContentValues();
                values.put("_id", "1");
                values.put("content", json);
                if (cursor.getCount() == 0) {
                    mActivity.getContentResolver().insert(
                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private"),
                            values);
                } else {
                    mActivity.getContentResolver().update(
                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private"),
                            values, null, null);
                }
            } else {
                Cursor cursor = mActivity.managedQuery(
                        Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private"),
                        null, null, null, null);
                ContentValues values = new ContentValues();
                values.put("_id", "1");
                values.put("content", json);
                if (cursor.getCount() == 0) {
                    mActivity.getContentResolver().insert(
                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private"),
                            values);
                } else {
                    mActivity.getContentResolver().update(
                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private"),
                            values, null, null);
                }
            }
        }
    }

    /**
     * Builds the two slide animators once; later calls return at once. The distance is the scan
     * block's top offset plus 6 dp. Example: top 300 px on a density-2 screen gives 312 px, so the
     * block moves from 0 to -312 and back, each over 500 ms. Without a context the animators stay
     * null and a later call retries.
     */
    private void calculateFragHeight() {
        if (mTransUpAnim == null || mTransDownAnim == null) {
            Context context = getContext();
            if (context == null || getContext().getResources() == null) {
                return;
            }
            int maxHeight = mRlScan.getTop();
            mTransDis = maxHeight + ActivityUtil.dpToPx(context, 6);
            mTransUpAnim = new ObjectAnimator();
            mTransUpAnim.setPropertyName("translationY");
            mTransUpAnim.setFloatValues(0f, -mTransDis);
            mTransUpAnim.setDuration(500);

            mTransDownAnim = new ObjectAnimator();
            mTransDownAnim.setPropertyName("translationY");
            mTransDownAnim.setFloatValues(-mTransDis, 0f);
            mTransDownAnim.setDuration(500);
        }
    }

    /**
     * Sends every pending fix in one request, as a JSON array of {"id", "value"} objects whose
     * value is the target key chosen by generateConcernFixList. It does nothing when that list is
     * empty. The forced-stop flag is cleared so the result is accepted. Twitter also sends the
     * password from its confirm dialog.
     */
    private void fixAll(String password) {
        if (mPrivacyConcernList == null || mPrivacyConcernList.isEmpty()) {
            return;
        }
        mIsAnimForceStop = false;
        PrivacyItemData tempData;
        JSONObject jobj;
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < mPrivacyConcernList.size(); i++) {
                tempData = mPrivacyConcernList.get(i);
                jobj = new JSONObject();
                jobj.put("id", tempData.getItemId());
                jobj.put("value", tempData.getPropertyKey());
                array.put(jobj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mPageType == TYPE_FACEBOOK) {
            FacebookScanController.ConfigSetting state = fbScanController.new ConfigSetting(true);
            fbScanController.getBuilder()
            .setState(state)
            .putParameter("json_data", array.toString())
            .addPageFinishedListener(new FacebookScanController.PageFinishedListener() {
                @Override
                public void onPageFinished(String url) {
                    Logger.error(url);
                }
            }).addReceivedErrorListener(new FacebookScanController.ReceivedErrorListener() {
                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    Logger.info("facebook fix all onReceivedError...");
                    if (!checkNetworkStatus()) {
                        showNetworkErrorDialog();
                    } else {
                        showErrorDialog();
                    }
                }
            }).launch();
        } else {
            TwitterScanController.TwitterConfigSetting state = twScanController.new TwitterConfigSetting(true);
            twScanController.getBuilder()
            .setState(state)
            .putParameter("json_data", array.toString())
            .putParameter("password", password)
            .addPageFinishedListener(new TwitterScanController.PageFinishedListener() {
                @Override
                public void onPageFinished(String url) {
                    Logger.error(url);
                }
            }).addReceivedErrorListener(new TwitterScanController.ReceivedErrorListener() {
                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    Logger.info("twitter fix all onReceivedError...");
                    if (!checkNetworkStatus()) {
                        showNetworkErrorDialog();
                    } else {
                        showErrorDialog();
                    }
                }
            }).launch();
        }
    }

    /**
     * Builds the fix list and asks for confirmation; with no fixes nothing is shown. Facebook
     * confirms in one dialog (type 0), then sets the fix count, starts the improving animation and
     * sends everything with an empty password. Twitter confirms in a dialog of type 2 and then
     * asks for the password in a dialog of type 4 before doing the same.
     */
    private void showImproveAllDialog() {
        if (getContext() == null) {
            return;
        }
        final List<PrivacyItemData> dataList = generateConcernFixList();
        if (dataList != null && !dataList.isEmpty()) {
            if (mPageType == TYPE_FACEBOOK) {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity, 0, dataList);
                customAlertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        FBJScriptNotifyHandler.setFixConcernsCount(mPrivacyConcernCount);
                        animRescan(mPrivacyConcernCount);
                        fixAll("");
                    }
                });
                customAlertDialog.showCustom();
            } else {
                CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity, 2, dataList);
                if (dataList != null && !dataList.isEmpty()) {
                    dataList.get(0).getCurrentValue();
                    customAlertDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            final CustomAlertDialog passwordDialog = new CustomAlertDialog(mActivity, 4, dataList);
                            passwordDialog.setOnDialogClickListener(new CustomAlertDialog.OnDialogClickListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    animRescan(mPrivacyConcernCount);
                                    fixAll(passwordDialog.getEditTextContent());
                                }
                            });
                            passwordDialog.showCustom();
                        }
                    });
                    customAlertDialog.showCustom();
                }
            }
        }
    }

    /**
     * Applies one setting: itemId names it and itemValue is sent as the "current" parameter, and
     * Twitter adds the password. A null controller does nothing, and exceptions while launching
     * are only printed.
     */
    private void updatePrivacySetting(Bundle bundle) {
        if (bundle != null) {
            String itemId = bundle.getString("itemId");
            String itemValue = bundle.getString("itemValue");
            String password = bundle.getString("password");
            try {
                if (mPageType == TYPE_FACEBOOK) {
                    if (fbScanController != null) {
                        FacebookScanController.ConfigSetting state = fbScanController.new ConfigSetting(false);
                        fbScanController.getBuilder()
                        .setState(state)
                        .putParameter("itemId", itemId)
                        .putParameter("current", itemValue)
                        .addPageFinishedListener(new FacebookScanController.PageFinishedListener() {
                            @Override
                            public void onPageFinished(String url) {
                                Logger.error(url);
                            }
                        }).addReceivedErrorListener(new FacebookScanController.ReceivedErrorListener() {
                            @Override
                            public void onReceivedError(int errorCode, String description, String failingUrl) {
                                Logger.info("facebook fix single onReceivedError...");
                                if (!checkNetworkStatus()) {
                                    showNetworkErrorDialog();
                                } else {
                                    showErrorDialog();
                                }
                            }
                        }).launch();
                    }
                } else {
                    if (twScanController != null) {
                        TwitterScanController.TwitterConfigSetting state = twScanController.new TwitterConfigSetting(false);
                        twScanController.getBuilder()
                        .setState(state)
                        .putParameter("itemId", itemId)
                        .putParameter("current", itemValue)
                        .putParameter("password", password)
                        .addPageFinishedListener(new TwitterScanController.PageFinishedListener() {
                            @Override
                            public void onPageFinished(String url) {
                                Logger.error(url);
                            }
                        }).addReceivedErrorListener(new TwitterScanController.ReceivedErrorListener() {
                            @Override
                            public void onReceivedError(int errorCode, String description, String failingUrl) {
                                Logger.info("twitter fix single onReceivedError...");
                                if (!checkNetworkStatus()) {
                                    showNetworkErrorDialog();
                                } else {
                                    showErrorDialog();
                                }
                            }
                        }).launch();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there are no risks; otherwise it returns the shared mPrivacyConcernList,
     * rebuilt with one entry per risk item in list order. For each item, the first possible value
     * that is not itself risky becomes the target, in the map's iteration order. If no value
     * qualifies, the entry has only an id and title.
     */
    private List<PrivacyItemData> generateConcernFixList() {
        if (mRiskList == null || mRiskList.isEmpty()) {
            return null;
        }
        FBScanItemData data;
        PrivacyItemData item;
        if (mPrivacyConcernList == null) {
            mPrivacyConcernList = new ArrayList<>();
        }
        mPrivacyConcernList.clear();
        for (int i = 0; i < mRiskList.size(); i++) {
            data = mRiskList.get(i);
            item = new PrivacyItemData();
            item.setItemId(data.getItemId());
            item.setPrivacyTitle(data.getTitle());
            for (Map.Entry<Integer, String> entry : data.getPossibleValueMap().entrySet()) {
                if (data.isRisk(entry.getKey() + "")) {
                    continue;
                }
                // A value text containing "null" marks an on/off setting: current "0" proposes
                // turning it on with key "1", anything else proposes off with key "0". Otherwise
                // the current label is looked up by the integer current key, and the target label
                // and key come from the chosen entry.
                if (entry.getValue().contains("null")) {
                    if (data.getCurrent().equals("0")) {
                        item.setCurrentValue(mSwitchOff);
                        item.setPropertyValue(mSwitchOn);
                        item.setPropertyKey("1");
                    } else {
                        item.setCurrentValue(mSwitchOn);
                        item.setPropertyValue(mSwitchOff);
                        item.setPropertyKey("0");
                    }
                } else {
                    item.setCurrentValue(data.getPossibleValueMap().
                            get(Integer.parseInt(data.getCurrent())));
                    item.setPropertyValue(entry.getValue());
                    item.setPropertyKey(entry.getKey() + "");
                }
                break;
            }
            mPrivacyConcernList.add(item);
        }
        return mPrivacyConcernList;
    }

    /**
     * Facebook applies the reported changes locally, then after 500 ms records the fixes, stores
     * the count, updates the tab dot and finishes the animation. Twitter re-arms the watchdog
     * after 1 s, cancels the current state and starts a full rescan, whose result flows back
     * through reloadView, where the Twitter fix count is derived.
     */
    private void updateFinish(Bundle bundle) {
        if (mPageType != TYPE_TWITTER) {
            updateLocalConcerns(bundle);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFixedRecords();
                    updateConcernsRecords(mRiskList.size());
                    updateTabDot(mRiskList != null && !mRiskList.isEmpty());
                    animCheckFinish(mRiskList.size());
                }
            }, 500);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (twScanController != null) {
                        readyForNotResponding();
                        if (twScanController != null && twScanController.getState() != null) {
                            twScanController.getState().cancel();
                        }
                    }
                    initScan();
                }
            }, 1000);
        }
    }

    /**
     * Reads the "listBundle" list from the message data. Each entry whose "updatesetting" string
     * contains "success" is parsed for id and value, and the first risk item with that id is
     * updated: it stays, with the new current value, if that value is still risky, or it is
     * removed, lowering the count and raising the fix count. An exception stops processing of the
     * remaining entries.
     */
    private synchronized void updateLocalConcerns(Bundle data) {
        if (data == null) {
            return;
        }

        ArrayList<Bundle> listBundle = data.getParcelableArrayList("listBundle");
        if (listBundle == null || listBundle.isEmpty()) {
            return;
        }
        Bundle mBundle;
        JSONObject jobj;
        String id;
        String value;
        FBScanItemData mData;

        try {
            for (int i = 0; i < listBundle.size(); i++) {
                mBundle = listBundle.get(i);
                if (mBundle != null) {
                    String string = mBundle.getString("updatesetting");
                    if (string != null && string.contains("success")) {
                        jobj = new JSONObject(string);
                        id = jobj.getString("id");
                        value = jobj.getString("value");

                        if (id != null && !id.isEmpty() && value != null && !value.isEmpty()) {
                            for (int j = 0; j < mRiskList.size(); j++) {
                                mData = mRiskList.get(j);
                                if (mData.getItemId() != null && mData.getItemId().equals(id)) {
                                    updateParsedPrivacySetting(id, value);

                                    if (mData.isRisk(value)) {
                                        mData.setCurrent(value);
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else { // improved and update UI
                                        // Removing during the index loop is fine only because the
                                        // loop breaks right after.
                                        mRiskList.remove(mData);
                                        mPrivacyConcernCount--;
                                        mFixCount++;
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored JSON is replaced only when the helper returns non-blank text, and the provider
     * record is rewritten in the same shape resetDataModel uses. It is called before
     * updateLocalConcerns lowers the count, so the stored total is the count before this change.
     * Example: with 3 concerns and one fixed, total 3 is written and the count then becomes 2.
     */
    private void updateParsedPrivacySetting(String id, String value) {
        if (id == null || value == null ||
                id.isEmpty() || value.isEmpty()) {
            return;
        }
        try {
            JSONHelper jsonHelper = new JSONHelper();
            String updateJson = "";
            if (mPageType == TYPE_FACEBOOK) {
                updateJson = jsonHelper.updateScanJSON(mScanJson, id, value);
            } else {
                updateJson = jsonHelper.updateTwitterScanJSON(mScanJson, id, value);
            }
            if (StringUtil.isNotBlank(updateJson)) {
                mScanJson = updateJson;
                JSONObject json = new JSONObject();
                json.put("FBPSE", new JSONObject(mScanJson));
                json.put("fb_account", getAccount());
                json.put("total", mPrivacyConcernCount);
                Logger.debug("update JSON");
                Logger.debug(json.toString());
                updatePrivateResultMetaData(json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Facebook launches the logout page and finishes on whichever comes first, page finished
     * (which removes the fallback) or the fallback after ANIM_MAX_TIME. Both paths skip when the
     * user backed out, and both act only while loggedIn is still true, so the second to run does
     * nothing. Twitter just waits 5 s. Each path clears the login state, returns to login and
     * deletes the stored result.
     */
    private void logout() {
        if (mActivity != null) {
            if (mPageType == TYPE_FACEBOOK) {
                syncCookieAfterLogout();
                updateTabDot(false);
                showUpdatedDialog(getString(R.string.signing_out));
                final Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        Logger.info("force close logout progress dialog");
                        Logger.debug("mCancel = " + mCancel);
                        if (!mCancel) {
                            dismissUpdatedDialog();
                            if (SharedPreferenceControl.getBoolean("loggedIn")) {
                                SharedPreferenceControl.putBoolean("loggedIn", false);
                                SharedPreferenceControl.putString("logingAcc", "");
                                try {
                                    FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_FACEBOOK, 0);
                                    mActivity.getContentResolver().delete(
                                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private"), null, null);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                };
                fbScanController.getBuilder()
                .setState(fbScanController.new Logout())
                .addPageFinishedListener(new FacebookScanController.PageFinishedListener() {

                    @Override
                    public void onPageFinished(String url) {
                        Logger.debug("mCancel = " + mCancel);
                        if (!mCancel) {
                            mHandler.removeCallbacks(run);
                            dismissUpdatedDialog();
                            if (SharedPreferenceControl.getBoolean("loggedIn")) {
                                SharedPreferenceControl.putBoolean("loggedIn", false);
                                SharedPreferenceControl.putString("logingAcc", "");
                                try {
                                    FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_FACEBOOK, 0);
                                    mActivity.getContentResolver().delete(
                                            Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/facebook/private"), null, null);
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                })
                .launch();

                mHandler.postDelayed(run, ANIM_MAX_TIME);
            } else {
                syncCookieAfterLogout();
                updateTabDot(false);
                showUpdatedDialog(getString(R.string.signing_out));
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissUpdatedDialog();
                        if (SharedPreferenceControl.getBoolean("twitterloggedIn")) {
                            SharedPreferenceControl.putBoolean("twitterloggedIn", false);
                            SharedPreferenceControl.putString("twitterlogingAcc", "");
                            try {
                                FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_TWITTER, 4);
                                mActivity.getContentResolver().delete(
                                        Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private"), null, null);
                            } catch (Exception e) {
                            }
                        }
                    }

                }, 5000);
            }
        }
    }

    /**
     * Created once as non-cancelable, yet the Back key still dismisses it, sets mCancel, clears
     * login info and returns to login. mCancel is reset to false after each show, so only a Back
     * press during this sign-out cancels its completion. A later call reuses the dialog with a new
     * message.
     */
    private void showUpdatedDialog(String message) {
        if (mActivity != null) {
            try {
                if (mUpdatedDialog == null) {
                    mUpdatedDialog = new ProgressDialog(mActivity) {
                        @Override
                        public boolean onKeyDown(int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                Logger.debug("mUpdatedDialog onKeyDown KEYCODE_BACK");
                                dismiss();
                                mCancel = true;
                                clearLoginInfo();
                                if (mPageType == TYPE_FACEBOOK) {
                                    FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_FACEBOOK, 0);
                                } else {
                                    FragmentCacheHelper.getInstance().backToLogin(getFragmentManager(), TYPE_TWITTER, 4);
                                }
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                    };
                    mUpdatedDialog.setTitle("");
                    mUpdatedDialog.setMessage(message);
                    mUpdatedDialog.setIndeterminate(true);
                    mUpdatedDialog.setCancelable(false);
                    mUpdatedDialog.show();
                } else {
                    mUpdatedDialog.setMessage(message);
                    mUpdatedDialog.show();
                }
                mCancel = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so it is safe to call from both the
     * page-finished and fallback paths.
     */
    private void dismissUpdatedDialog() {
        if (mUpdatedDialog != null && mUpdatedDialog.isShowing()) {
            mUpdatedDialog.dismiss();
        }
    }

    /**
     * Clears the login flag and the saved account for the current network, which stops a pending
     * logout completion from running again.
     */
    private void clearLoginInfo() {
        if (mPageType == TYPE_FACEBOOK) {
            SharedPreferenceControl.putBoolean("loggedIn", false);
            SharedPreferenceControl.putString("logingAcc", "");
        } else {
            SharedPreferenceControl.putBoolean("twitterloggedIn", false);
            SharedPreferenceControl.putString("twitterlogingAcc", "");
        }
    }

    // Clears all cookies, then restores the saved cookies of the other network
    private void syncCookieAfterLogout() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing all cookies also drops the other network's session, so its saved cookie string
        // is replayed afterwards, while this network's saved cookie is cleared.
        cookieManager.removeAllCookie();
        if (mPageType == TYPE_FACEBOOK) {
            AppPrefs.setFacebookCookie("");
            String twitterCookie = AppPrefs.getTwitterCookie();
            if (!twitterCookie.isEmpty()) {
                // The saved string is split on ';', and each part is split at its first '=' and
                // set for the other network's domain. Example: "a=b=c" keeps name "a" and value
                // "b=c".
                String[] cookies = twitterCookie.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    int firstIndex = cookies[i].indexOf("=");
                    String mCookie = cookies[i].substring(0, firstIndex) + "=" + cookies[i].substring(firstIndex + 1);
                    Logger.info("cookie", cookies[i].substring(0, firstIndex));
                    cookieManager.setCookie("twitter.com", mCookie);
                }
            }
            // sync pushes the rebuilt cookie store to storage so the other network's WebView sees
            // the restored session.
            CookieSyncManager.createInstance(mActivity).sync();
        } else {
            AppPrefs.setTwitterCookie("");
            String facebookCookie = AppPrefs.getFacebookCookie();
            if (!facebookCookie.isEmpty()) {
                String[] cookies = facebookCookie.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    int firstIndex = cookies[i].indexOf("=");
                    String mCookie = cookies[i].substring(0, firstIndex) + "=" + cookies[i].substring(firstIndex + 1);
                    Logger.info("cookie", cookies[i].substring(0, firstIndex));
                    cookieManager.setCookie("m.facebook.com", mCookie);
                }
            }
            CookieSyncManager.createInstance(mActivity).sync();
        }
    }

    /**
     * Runs on a new thread: it records the current time through AppPrefs and stores the count as a
     * string in this network's count preference.
     */
    private void updateConcernsRecords(final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPageType == TYPE_FACEBOOK) {
                    AppPrefs.init(getContext());
                    AppPrefs.setLastFacebookScanTime(System.currentTimeMillis());
                    AppPrefs.setFbPrivacyCnt(String.valueOf(count));
                } else {
                    AppPrefs.init(getContext());
                    AppPrefs.setLastFacebookScanTime(System.currentTimeMillis());
                    AppPrefs.setTwPrivacyCnt(String.valueOf(count));
                }
            }
        }).start();
    }

    /**
     * Adds a scan record to the history store on a new thread. mPrivacyConcernCount is read when
     * the thread runs, not when it is started.
     */
    private void addPrivacyConcerns() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanPrivacyConsumer history = ScanPrivacyConsumer.getWindowStartSeconds();
                if (history != null) {
                    history.insertRecord(System.currentTimeMillis(),
                            1, mPrivacyConcernCount, 0, 0);
                }
            }
        }).start();
    }

    /**
     * Adds a fix record carrying mFixCount on a new thread, and resets the counter only after a
     * record is inserted.
     */
    private void addFixedRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanPrivacyConsumer history = ScanPrivacyConsumer.getWindowStartSeconds();
                if (history != null) {
                    history.insertRecord(System.currentTimeMillis(),
                            0, 0, 0, mFixCount);
                    mFixCount = 0;
                }
            }
        }).start();
    }

    /**
     * No-op base for Animator.AnimatorListener, so the anonymous listeners above override only the
     * callbacks they need.
     */
    private abstract class MyAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
