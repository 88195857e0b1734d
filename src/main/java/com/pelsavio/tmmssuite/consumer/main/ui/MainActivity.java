/*
 * Runs the app's home screen: a status header with a scan button, a progress circle and a fix
 * count, shown above a grid of feature cards. Lifecycle callbacks build the views, then
 * updateWorkMode picks one of four WorkMode states from the pattern updater and the scan agent and
 * shows or hides header views to match, while updateStatusView colours the header from the counted
 * security issues. Card text comes from one builder method per card id, each reading settings,
 * permissions and stored scan summaries, and rebuilt cards are replaced, inserted or removed by id
 * in featureCardInfoList. Scan callbacks are handed to the UI thread with runOnUiThread, and
 * delayed animation and refresh work is posted on one Handler so onDestroy can cancel all of it
 * with a single call.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.battery.BatteryInfo;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.socialprivacyscanner.facebook.ui.FacebookLoginFragment;
import com.pelsavio.socialprivacyscanner.twitter.ui.TwitterLoginFragment;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.consumer.scanhistory.ScanSummaryRegistry;
import com.pelsavio.tmmssuite.consumer.scanner.CircleProgress;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanResultActivity;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.HealthCheckHelper;
import com.pelsavio.tmmssuite.consumer.tutorial.SecurityIssueCounter;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShield;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.FeatureDemoActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.core.util.SizeFormatter;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends TrackedMenuActivity implements ScanListener {
    private static final String TAG = "MainActivity";
    /**
     * Static, so it outlives one activity instance: onDestroy copies scanPercent here and
     * restoreScanState copies it back into a new instance that has no progress yet, as long as the
     * saved value is below 100.
     */
    private static int savedScanPercent = 0;
    private static int unusedCounter = 2;
    /**
     * Every postDelayed in this class goes through this handler, via getUiHandler, and onDestroy
     * clears it with removeCallbacksAndMessages(null), which stops the ripple loop, the entry
     * animation steps and any pending refresh together.
     */
    protected Handler uiHandler;
    /**
     * Whether the feature cards play their entry animation. It is handed to FeatureCardAdapter at
     * construction, cleared by restoreScanState when an update or scan is already running, and
     * cleared for good once startFeatureCardAnimation has run.
     */
    protected boolean shouldAnimateEntry;
    private ImageView blurredOverlay;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Starts at -1 so the first updateStatusView never matches a real issue count (0 or more) and
     * so always repaints. Afterwards 0 means nothing to fix and a positive value is the count
     * shown in the fix view.
     */
    private int pendingFixCount;
    private Animation scanAnimation;
    private Animation statusAnimation;
    private FrameLayout statusView;
    private Button scanButton;
    private ImageView curveImageView;
    private View statusOkView;
    private View statusFixView;
    private TextView riskCountText;
    private TextView statusOkText;
    private TextView statusFixText;
    private ImageView statusImage;
    private ImageView statusBackground;
    private TextView learnMoreText;
    private RelativeLayout callBlockBar;
    private ImageView callBlockCloseIcon;
    private View scanningCircleView;
    private View scanningEffectView;
    private CircleProgress scanningProgress=null;
    private TextView percentageText;
    private Button stopButton;
    /**
     * Header circle progress. It is -1 during a pattern update, 20 to 100 while a health check
     * runs (see mapScanPercent), 101 after a scan finishes or stops with an error, and 0 after the
     * scan or stop button is pressed.
     */
    private int scanPercent=0;
    /**
     * True while the page is scrolled no more than 24dp from the top; the scroll listener animates
     * the overlay only when this value flips.
     */
    private boolean isAtTop;
    /**
     * The first showFixStatus call uses the padded strings from padStatusTexts; later calls set
     * the string resource directly, so the padding applies to the first display only.
     */
    private boolean isFirstStatusText;
    private ImageView rippleImage1;
    private ImageView rippleImage2;
    private ImageView rippleImage3;
    private ImageView statusArrowImage;
    private View statusScanningView;
    private View statusUpdatingView;
    /**
     * Plural and singular fix texts, each with a trailing space and padded by padStatusTexts to
     * equal length.
     */
    private String thingsToFixText;
    private String thingToFixText;
    /**
     * Guards startRippleAnim against posting a second set of ripple runnables. RippleRunnable
     * clears it when it stops its loop, and updateStatusView clears it when nothing is left to
     * fix, so the ripples can be started again.
     */
    private boolean rippleStarted;
    /**
     * Whether the header entry animation is still pending. Cleared by showScanButton at the end of
     * the animation, and also when the screen was rotated, an update or scan is running, or the
     * intent extra KEY_START_ANIM is false. While set, the scan button stays invisible.
     */
    private boolean showStartAnimation;
    /**
     * Current header state as last chosen by updateWorkMode; updateStatusView compares it before
     * and after that call to detect a mode change.
     */
    private WorkMode workMode;
    private UpdatePatternAgent patternUpdater;
    protected ScanAgent scanManager;
    private NestedScrollView scrollView;
    /**
     * Set by the stop button after a media scan is stopped. In NORMAL mode it makes updateWorkMode
     * show the cancelled popup; it is cleared when the popup times out, when the scan button is
     * pressed, and on entering UPDATE_PATTERN or SECURITY_SCAN.
     */
    private boolean scanInterrupted;
    private RecyclerView featureRecycler;
    private LinearLayout featureDemoCard;
    protected ExpireTipFooter mainUiHelper;
    private AtomicBoolean pendingFlag;
    /**
     * True while a requestViewRefresh runnable is pending; later requests within that window only
     * OR their bits into refreshReasonMask, so several requests cost one refresh pass.
     */
    private boolean refreshScheduled;
    // Bit mask: 1 = scanner card, 2 = system tuner card, 4 = status view, 255 = everything.
    private int refreshReasonMask;
    private FeatureCardAdapter featureCardAdapter;
    private HeaderAdapter headerAdapter;
    /**
     * Cards currently shown, in display order, and the list handed to FeatureCardAdapter.
     * updateFeatureCard edits it in place by card id; callers then notify the adapter with
     * notifyCardsChanged or notifyCardChanged.
     */
    private List<FeatureCard> featureCardInfoList;
    /**
     * Read from a resource integer so it can differ by configuration, and given both to the
     * adapter and to the grid layout manager so the two agree on the column count.
     */
    private int featureColumnCount;
    private View featureFragmentView;
    /**
     * Battery and memory source read by buildSystemTunerCard each time the system tuner card is
     * rebuilt.
     */
    private BatteryInfo systemTunerInfo;
    private NetworkJobManager networkJobManager;
    /**
     * Set to 1 by buildAppManagerCard when the APK count or size passes its threshold, and reset
     * to 0 on every rebuild while the feature is enabled.
     */
    int appManagerState;

    public MainActivity() {
        // Field defaults are set here rather than in onCreate, so restoreScanState and the
        // lifecycle methods see them before any view exists.
        uiHandler= new UiRefreshHandler();
        shouldAnimateEntry=true;
        pendingFixCount=-1;
        isAtTop=true;
        isFirstStatusText=true;
        rippleStarted=false;
        showStartAnimation=true;
        workMode=WorkMode.NORMAL;
        patternUpdater=UpdatePatternAgent.getInstance();
        scanInterrupted=false;
        pendingFlag=new AtomicBoolean(false);
        refreshScheduled=false;
        refreshReasonMask=0;
        featureCardAdapter=null;
        headerAdapter=null;
        featureCardInfoList=null;
        featureColumnCount=1;
        systemTunerInfo=null;
        networkJobManager=null;
        appManagerState=0;
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.MainActivity");
        // The status bar colour is set before super.onCreate; API 23 and newer get the white
        // resource, older releases the gray one.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            setStatusBarResource(true, R.color.trans_white);
        } else {
            setStatusBarResource(true, R.color.trans_gray);
        }
        super.onCreate(bundle);
        Logger.info(TAG, "onCreate");
        setContentView(R.layout.main_layout);
        blurredOverlay = (ImageView) findViewById(R.id.blurredOverlay);
        ViewGroup.LayoutParams layoutparams = blurredOverlay.getLayoutParams();

        // The overlay's layout height is extended by the system status bar height before it is
        // applied.
        layoutparams.height = layoutparams.height + getSysStatusBarHeight();
        blurredOverlay.setLayoutParams(layoutparams);
        // 4 is View.INVISIBLE; animateOverlay shows the overlay once the page scrolls away from
        // the top.
        blurredOverlay.setVisibility(4);
        blurredOverlay.setBackgroundColor(getResources().getColor(R.color.trans_half_white));
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        fadeInAnimation.setDuration(300L);
        fadeOutAnimation.setDuration(300L);
        boolean animFlag = showStartAnimation;
        boolean configChanged = isScreenOrientationChanged();
        // The entry animation plays only if it is still wanted and the screen was not just
        // rotated; XOR with true negates, so a rotation (configChanged true) turns it off.
        showStartAnimation = animFlag & (configChanged ^ true);
        shouldAnimateEntry = showStartAnimation;
        networkJobManager = NetworkJobManager.getInstance(this);
        // restoreScanState has to run before initFeatureCards and initStatusView: the adapter is
        // built with shouldAnimateEntry, and the status view seeds the circle from scanPercent and
        // the scan button visibility from showStartAnimation.
        restoreScanState();
        initActionBar();
        // initFeatureCards inflates statusView as the recycler header and sets scrollView, and
        // initStatusView looks up its children in statusView and adds a listener to scrollView, so
        // the two calls must keep this order.
        initFeatureCards(bundle);
        initStatusView();
        mainUiHelper = new ExpireTipFooter(this, bundle);
        refreshStatusView();
        // Loads the scan summaries on a background task and refreshes the cards 5 seconds later,
        // after the entry animation has had time to run.
        prepareFeatureUsageData(5000);
        startRunningCheck();
        // A null bundle means a fresh start rather than a restore after recreation, so the survey
        // check runs once per real launch.
        if (bundle == null) {
            PmacSurvey.checkMatchedLaunchApp();
        }
        AbTestConfig.fetchConfig(this);
        createDynamicShortcuts();
    }

    /**
     * Saves the circle progress for the next instance, then releases in a try block so that a
     * failure in one step is printed instead of thrown out of onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        savedScanPercent = scanPercent;
        try {
            // Drops every runnable and message still queued, including the self-reposting ripple
            // runnables and the delayed card refresh, so none runs against a destroyed activity.
            uiHandler.removeCallbacksAndMessages(null);
            mainUiHelper.release();
            releaseResources();
            unregisterScanUi();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.MainActivity");
        super.onResume();
        Logger.info(TAG, "onResume");
        // Reattaches this listener if a scan is running, since onDestroy of an earlier instance
        // removed it.
        registerScanUi();
        updateHelperView();
        refreshStatusView();
        startRippleAnim();
        // With the entry animation pending, cards refresh after the status animation; otherwise
        // the summaries are reloaded and the cards refreshed after 50 ms.
        if (showStartAnimation) {
            startEntryAnimations();
        } else {
            prepareFeatureUsageData(50);
        }
        // On a first launch that is not an upgrade, and only when one of the two AntiSpamEnv build
        // checks passes, the remote test config decides the default wifi checker setting, which is
        // stored and logged.
        if (!AppPrefs.isTrackUpgrade() && AppPrefs.isFirstLaunch() && (AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCessp())) {
            AbTestConfig.fetchConfig(this);
            WtpSettings.getInstance().put(WtpSettings.wifiCheckerStatus, Boolean.valueOf(AbTestConfig.isWifiCheckerEnabled()));
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("wifi checker default status:");
            boolean wifiFlag = AbTestConfig.isWifiCheckerEnabled();
            stringbuilder.append(wifiFlag);
            String message = stringbuilder.toString();
            Logger.info(message);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logger.info(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(bundle);
        // The helper writes its own state into the bundle that its constructor receives again in
        // onCreate after a recreation.
        mainUiHelper.saveState(bundle);
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.MainActivity");
        Logger.info(TAG, "onStart");
        super.onStart();
    }

    private void releaseResources() {
    }

    /**
     * Entry sequence: both status views are hidden, at 100 ms the curve slides up and the scan
     * button scales in, and at 400 ms the matching status view and the cards appear and the status
     * view scales in; when that ends, finishStatusAnimation starts the card animations. Each
     * delayed step checks isRunning because the activity may be gone by then.
     */
    private void startEntryAnimations() {
        Logger.debug(TAG, "startAnimation");
        statusOkView.setVisibility(4);
        statusFixView.setVisibility(4);
        // AnimationEndListener has a case only for RIPPLE_1_ANIM, so this end is ignored; the scan
        // button is made visible by the timed runnable below instead.
        scanAnimation.setAnimationListener(new AnimationEndListener(AnimType.SCAN_ANIM));
        getUiHandler().postDelayed(new Runnable() {
            public void run() {
                if (isRunning()) {
                    Logger.debug(TAG, "startAnimation: curve and scan");
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.curve_push_up);
                    animation.setAnimationListener(new AnimationEndListener(AnimType.CURVE_ANIM));
                    curveImageView.startAnimation(animation);
                    scanButton.startAnimation(scanAnimation);
                    // Fires after the scan animation's duration and clears showStartAnimation
                    // through showScanButton.
                    getUiHandler().postDelayed(new Runnable() {
                        public void run() {
                            MainActivity.this.showScanButton();
                        }
                    }, scanAnimation.getDuration());
                }
            }
        }, 100L);
        statusAnimation.setAnimationListener(new AnimationEndListener(AnimType.STATUS_ANIM));
        // Picks the status view at run time, 400 ms later, so a fix count updated in between is
        // reflected.
        getUiHandler().postDelayed(new Runnable() {
            public void run() {
                if (isRunning()) {
                    Logger.debug(TAG, "startAnimation: device status");
                    currentStatusView().setVisibility(0);
                    featureFragmentView.setVisibility(0);
                    currentStatusView().startAnimation(statusAnimation);
                    // Waits for the status animation's duration before the card animations start.
                    getUiHandler().postDelayed(new Runnable() {
                        public void run() {
                            finishStatusAnimation();
                        }
                    }, statusAnimation.getDuration());
                }
            }
        }, 400L);
    }

    private void finishStatusAnimation() {
        scheduleRefresh(1000, "status anim finished");
        startFeatureCardAnimation();
    }

    /**
     * Ends the entry animation: the scan button becomes visible and, with showStartAnimation
     * false, later updateWorkMode calls in NORMAL mode keep it visible.
     */
    private void showScanButton() {
        ActivityUtil.setViewVisibility((View) scanButton, 0);
        showStartAnimation = false;
    }

    /**
     * Returns the fix view only when the first-scan alert flag is set and the count is not 0; with
     * the initial -1 count that means the fix view, and without the flag it is the OK view.
     */
    private View currentStatusView() {
        View view;
        if (AppPrefs.isFirstScanAlert()) {
            if (pendingFixCount == 0) {
                view = statusOkView;
            } else {
                view = statusFixView;
            }
        } else {
            view = statusOkView;
        }
        return view;
    }

    /**
     * Runs once: clearing shouldAnimateEntry first stops a second call from animating again and
     * tells the adapter to stop animating newly bound cards.
     */
    private void startFeatureCardAnimation() {
        boolean animateEnabled = isRunning();
        if (animateEnabled && shouldAnimateEntry) {
            shouldAnimateEntry = false;
            featureCardAdapter.setAnimationEnabled(shouldAnimateEntry);
            Logger.info(TAG, "startFeatureCardAnimation");
            List<FeatureCardAdapter.PendingCardAnimation> pendingCardAnimationList =
                    getCardItems();
            if (pendingCardAnimationList != null
                    && pendingCardAnimationList.size() > 0) {
                int i = pendingCardAnimationList.size();
                for (int j = 0; j < i; j++) {
                    FeatureCardAdapter.PendingCardAnimation pendingCardAnimation =
                            pendingCardAnimationList.get(j);
                    // Each pending card animation is scheduled in list order, and only the last
                    // one gets true.
                    pendingCardAnimation.schedule(j == i - 1);
                }
            }
        }
    }

    /**
     * Counts above 99 show as "99+" at text size 12 so the text fits; smaller counts use size 19.
     * For example 150 shows "99+", and 1 shows the singular text.
     */
    private void showFixStatus() {
        statusFixView.setVisibility(0);
        String s;
        if (pendingFixCount > 99) {
            riskCountText.setText("99+");
            riskCountText.setTextSize(12f);
        } else {
            riskCountText.setText((new StringBuilder()).append("" + pendingFixCount).toString());
            riskCountText.setTextSize(19f);
        }
        if (isFirstStatusText) {
            TextView textView = statusFixText;
            if (pendingFixCount == 1) {
                s = thingToFixText;
            } else {
                s = thingsToFixText;
            }
            textView.setText(s);
            isFirstStatusText = false;
            return;
        }
        TextView textView1 = statusFixText;
        int i;
        if (pendingFixCount == 1) {
            i = R.string.status_thing_to_fix;
        } else {
            i = R.string.status_things_to_fix;
        }
        textView1.setText(i);
    }

    // Pads both status texts with spaces to the same length.
    private void padStatusTexts() {
        thingsToFixText = (new StringBuilder()).append(getString(R.string.status_things_to_fix)).append(" ").toString();
        thingToFixText = (new StringBuilder()).append(getString(R.string.status_thing_to_fix)).append(" ").toString();
        int i = thingsToFixText.length();
        int j = thingToFixText.length();
        for (int k = 0; k < i - j; k++) {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(thingToFixText);
            String s = " ";
            stringbuilder.append(s);
            thingToFixText = stringbuilder.toString();
        }

        for (int l = 0; l < j - i; l++) {
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append(thingsToFixText);
            String s1 = " ";
            stringbuilder1.append(s1);
            thingsToFixText = stringbuilder1.toString();
        }

    }

    private void startRunningCheck() {
        (new Thread(new Runnable() {
            public void run() {
                if (!isRunning()) {
                }
            }
        })).start();
    }

    /**
     * Starts only when the fix view is visible (0 is View.VISIBLE) and no ripple set is running.
     * The three ripples start 10 s later at 100 ms steps; each runnable reposts itself every 10 s,
     * and only the first carries an end listener.
     */
    private void startRippleAnim() {
        if (!rippleStarted && statusFixView.getVisibility() == 0) {
            rippleStarted = true;
            Logger.debug(TAG, "startRippleAnim");
            getUiHandler().postDelayed(new RippleRunnable(rippleImage1, true), 10000L);
            getUiHandler().postDelayed(new RippleRunnable(rippleImage2, false), 10100L);
            getUiHandler().postDelayed(new RippleRunnable(rippleImage3, false), 10200L);
        }
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public void recordEvent(String eventCategory) {
        // Forwards the event category to the footer helper's test bookkeeping.
        mainUiHelper.updateABTest(eventCategory);
    }

    public void updateHelperView() {
        mainUiHelper.refreshViews();
    }

    protected void refreshActionBar() {
        initActionBar();
    }

    /**
     * Builds the card list first, then the adapter over it, then wraps the adapter in
     * HeaderAdapter so the inflated status view becomes the grid's first item above the cards.
     */
    private void initFeatureCards(Bundle bundle) {
        Logger.debug(TAG, "initFeatureCards");
        systemTunerInfo = BatteryInfo.getInstance(this);
        featureCardInfoList = buildFeatureCardList();
        featureFragmentView = findViewById(R.id.fragment_feature_card);
        featureCardAdapter = new FeatureCardAdapter(this, featureCardInfoList,
                shouldAnimateEntry);
        featureColumnCount = getResources().getInteger(R.integer.dashboard_fc_column_num);
        featureCardAdapter.setColumns(featureColumnCount);
        featureDemoCard = (LinearLayout) findViewById(R.id.ll_feature_demo_card);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        featureRecycler = (RecyclerView) findViewById(R.id.recycler);
        // A grid layout manager that catches IndexOutOfBoundsException during layout (see
        // SafeGridLayoutManager).
        SafeGridLayoutManager sa = new SafeGridLayoutManager(this, featureColumnCount);
        featureRecycler.setLayoutManager(sa);
        // With nested scrolling off, the enclosing NestedScrollView scrolls the header and the
        // cards as one page.
        featureRecycler.setNestedScrollingEnabled(false);
        headerAdapter = new HeaderAdapter(featureCardAdapter);
        statusView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.mainui_status, null);
        headerAdapter.setHeader(statusView);
        featureRecycler.setAdapter(headerAdapter);
        featureDemoCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Before the license has expired, the tap opens the content shield setup screen
                // while any one of the shield, device admin or Chrome protection is off; once all
                // three are on, or the license has expired, it opens the feature demo. Both
                // screens get the same source extra.
                if (!LicenseManager.isExpired(MainActivity.this)
                        && (!ContentShield.isContentShieldActive() || !DeviceAdminHelper.isAdminActive(MainActivity.this)
                        || !WtpSettings.getInstance().isEnabled("com.android.chrome"))) {
                    Intent intent = new Intent(MainActivity.this, ContentShieldActivity.class);
                    intent.putExtra("is_source", "from_feature_demo");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, FeatureDemoActivity.class);
                    intent.putExtra("is_source", "from_feature_demo");
                    startActivity(intent);
                }
            }
        });
        // The demo card is hidden (8 is View.GONE) when the Chrome package is not installed.
        if (!ActivityUtil.isPackageInstalled("com.android.chrome", this))
            featureDemoCard.setVisibility(8);
        else
            featureDemoCard.setVisibility(0);
    }

    /**
     * Maps each card id to its FeatureGate type. Id 11 is shown regardless, because
     * buildParentalCard checks the license itself, and an unknown id is logged and hidden; that
     * keeps buildFeatureCardList from adding null cards, since createFeatureCard covers the same
     * ids.
     */
    private boolean shouldShowFeatureCard(int fid) {
        boolean flag;
        switch (fid) {
            case 0:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.THREAT_SCAN);
                break;
            case 4:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION);
                break;
            case 6:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.FPSA);
                break;
            case 11:
                flag = true;
                break;
            case 2:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.WIFI_CHECKER);
                break;
            case 7:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.OPTIMIZER);
                break;
            case 8:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.APP_MANAGER);
                break;
            case 10:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.CONTENT_SHIELD);
                break;
            case 12:
                flag = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.PAY_GUARD);
                break;
            default:
                String s = (new StringBuilder()).append("isShowFeatureCard() : invalid fid(")
                        .append(fid).append(")").toString();
                Logger.debug(TAG, s);
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * API 25 added launcher shortcuts. setDynamicShortcuts replaces the whole dynamic set, so
     * repeated calls leave exactly one scan shortcut, which opens DeviceScanActivity with the VIEW
     * action.
     */
    private void createDynamicShortcuts() {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            Intent intent = new Intent(this, DeviceScanActivity.class);
            intent.setAction("android.intent.action.VIEW");
            int icon = R.drawable.icon_feature_security_scan_control_attention;
            ShortcutInfo dynamicShortcut = (new ShortcutInfo.Builder(this, "Scan"))
                    .setShortLabel(getResources().getString(R.string.scan_device_button)).setLongLabel(getResources().getString(R.string.scan_device_button)).setIcon(Icon.createWithResource(this, icon)).setIntent(intent).build();

            shortcutManager.setDynamicShortcuts(Arrays.asList(new ShortcutInfo[]{dynamicShortcut}));
        }
    }

    /**
     * Restores progress from the static copy unless it is 100 or more, so a finished scan is not
     * shown again; for example a saved 60 with no current progress becomes 60, while a saved 101
     * is ignored.
     */
    private void restoreScanState() {
        if (scanPercent <= 0 && savedScanPercent < 100) {
            scanPercent = savedScanPercent;
        }
        if (patternUpdater.isUpdateOngoing()) {
            showStartAnimation = false;
            shouldAnimateEntry = false;
        }
        // The extra can only switch animations off, because it is ANDed with the current flags; a
        // missing extra defaults to true.
        boolean animFlag = getIntent().getBooleanExtra("KEY_START_ANIM", true);
        showStartAnimation = showStartAnimation & animFlag;
        shouldAnimateEntry = animFlag & shouldAnimateEntry;
        scanManager = ScanAgent.getInstance();
        // With a scan already running, animations are skipped and the circle is seeded from the
        // agent's progress, for example 50 maps to 60.
        if (scanManager != null && scanManager.isRunning()) {
            shouldAnimateEntry = false;
            showStartAnimation = false;
            if (scanPercent <= 0) {
                scanPercent = mapScanPercent(scanManager.getProgress());
            }
        }
    }

    /**
     * Rebuilds only card id 0 and notifies only its position, so the other cards are not rebound.
     */
    void refreshScannerCards() {
        if (isRunning()) {
            Logger.debug(TAG, "refreshScannerCards()");
            List<Integer> arraylist = new ArrayList<Integer>();
            arraylist.add(Integer.valueOf(0));
            refreshFeatureCards(arraylist);
            notifyCardChanged(0);
        }
    }

    /**
     * Same as refreshScannerCards but for card id 7, the card built by buildSystemTunerCard.
     */
    void refreshSystemTunerCard() {
        if (isRunning()) {
            Logger.debug(TAG, "refreshSystemTunerCard()");
            List<Integer> arraylist = new ArrayList<Integer>();
            arraylist.add(Integer.valueOf(7));
            refreshFeatureCards(arraylist);
            notifyCardChanged(7);
        }
    }

    /**
     * Chooses the header mode in priority order: a pattern update at 100% or less, then a health
     * check (a running media scan with progress at most 100, or HealthCheckHelper running), then a
     * plain security scan, and otherwise NORMAL. flag ORs the booleans returned by each visibility
     * change and popup call, and the method returns that value.
     */
    protected boolean updateWorkMode() {
        boolean result;
        boolean flag;
        scanManager = ScanAgent.getInstance();
        boolean updateOngoing = patternUpdater.isUpdateOngoing();
        flag = false;
        if (updateOngoing && patternUpdater.getProgress() <= 100) {
            workMode = WorkMode.UPDATE_PATTERN;
            // -1 tells the later checks that no scan progress is being shown during the update.
            scanPercent = -1;
            scanInterrupted = false;
            flag |= ActivityUtil.setViewVisibility(scanButton, 4);
            flag |= ActivityUtil.setViewVisibility(statusOkView, 4);
            flag |= ActivityUtil.setViewVisibility(statusFixView, 4);
            flag |= ActivityUtil.setViewVisibility(statusScanningView, 4);
            flag |= ActivityUtil.setViewVisibility(statusBackground, 4);
            flag |= ActivityUtil.setViewVisibility(statusUpdatingView, 0);
            flag |= ActivityUtil.setViewVisibility(scanningCircleView, 0);
            flag |= ActivityUtil.setViewVisibility(featureFragmentView, 0);
            // A user-started update leaves the stop button unclickable and dimmed; other updates
            // can be stopped.
            if (patternUpdater.isFromUser()) {
                stopButton.setClickable(false);
                stopButton.setTextColor(getResources().getColor(R.color.trans_charcoal));
            } else {
                stopButton.setClickable(true);
                stopButton.setTextColor(getResources().getColor(R.color.charcoal));
            }
            flag |= showScanCancelledPopup(false, false, null);
        } else if (scanManager != null
                && scanManager.isRunning() && scanManager.isMediaScanEnabled() && scanPercent <= 100

                || HealthCheckHelper.isRunning()) {
            workMode = WorkMode.HEALTH_CHECK;
            flag |= ActivityUtil.setViewVisibility(scanButton, 4);
            flag |= ActivityUtil.setViewVisibility(statusOkView, 4);
            flag |= ActivityUtil.setViewVisibility(statusFixView, 4);
            flag |= ActivityUtil.setViewVisibility(statusUpdatingView, 4);
            flag |= ActivityUtil.setViewVisibility(statusBackground, 4);
            flag |= ActivityUtil.setViewVisibility(scanningCircleView, 0);
            flag |= ActivityUtil.setViewVisibility(statusScanningView, 0);
            flag |= ActivityUtil.setViewVisibility(featureFragmentView, 0);
            stopButton.setClickable(true);
            stopButton.setTextColor(getResources().getColor(R.color.charcoal));
            flag |= showScanCancelledPopup(false, false, null);
            // Progress out of the 1 to 100 range is reseeded: from the agent's progress, or from
            // 20 if there is no agent, then mapped, so no agent gives mapScanPercent(20) = 36.
            if (scanPercent <= 0 || scanPercent > 100) {
                int scanFinalPercent;
                if (scanManager == null) {
                    scanFinalPercent = 20;
                } else {
                    scanFinalPercent = scanManager.getProgress();
                }
                scanFinalPercent = mapScanPercent(scanFinalPercent);
                scanPercent = scanFinalPercent;
                updateScanningCircle(scanPercent);
            }
            // The header switched views, so every card is rebuilt, not just the scan card.
            if (flag) {
                refreshAllCards();
            }
        } else if (scanManager != null
                && scanManager.isRunning() && !scanManager.isMediaScanEnabled()) {
            workMode = WorkMode.SECURITY_SCAN;
            scanInterrupted = false;
            flag |= ActivityUtil.setViewVisibility(scanButton, 0);
            flag |= ActivityUtil.setViewVisibility(statusOkView, 4);
            flag |= ActivityUtil.setViewVisibility(statusFixView, 4);
            flag |= ActivityUtil.setViewVisibility(statusBackground, 4);
            flag |= ActivityUtil.setViewVisibility(scanningCircleView, 4);
            flag |= ActivityUtil.setViewVisibility(statusScanningView, 4);
            flag |= ActivityUtil.setViewVisibility(statusUpdatingView, 4);
            statusOkView.setClickable(false);
            statusFixView.setClickable(false);
            // During a security scan the scan button stays visible but disabled, gray and on its
            // disabled background, and neither status view responds to taps.
            scanButton.setEnabled(false);
            scanButton.setClickable(false);
            scanButton.setTextColor(getResources().getColor(R.color.fleet_gray));
            scanButton.setBackgroundResource(R.drawable.btn_ss_scan_blue_disabled);
            flag |= showScanCancelledPopup(false, false, null);
            if (flag) {
                refreshScannerCards();
            }
        } else {
            workMode = WorkMode.NORMAL;
            // In NORMAL mode the OK view shows for a count of 0 and the fix view for a positive
            // count; with the initial -1 both stay hidden until updateStatusView counts the
            // issues.
            flag |= ActivityUtil.setViewVisibility(scanButton, showStartAnimation ? 4 : 0);
            int visibility;
            if (pendingFixCount == 0) {
                visibility = 0;
            } else {
                visibility = 4;
            }
            flag |= ActivityUtil.setViewVisibility(statusOkView, visibility);
            int i;
            if (pendingFixCount > 0) {
                i = 0;
            } else {
                i = 4;
            }
            flag |= ActivityUtil.setViewVisibility(statusFixView, i);
            flag |= ActivityUtil.setViewVisibility(statusBackground, 0);
            flag |= ActivityUtil.setViewVisibility(scanningCircleView, 4);
            flag |= ActivityUtil.setViewVisibility(statusScanningView, 4);
            flag |= ActivityUtil.setViewVisibility(statusUpdatingView, 4);
            statusOkView.setClickable(true);
            statusFixView.setClickable(true);
            scanButton.setEnabled(true);
            scanButton.setClickable(true);
            scanButton.setTextColor(getResources().getColor(R.color.charcoal));
            // A stopped health check is reported through the popup once the header is back in
            // NORMAL mode.
            if (scanInterrupted) {
                String s = getString(R.string.health_check_activity_device_scanned_interrupt, getString(R.string.scan_device_button));
                flag |= showScanCancelledPopup(true, true, s);
            } else {
                flag |= showScanCancelledPopup(false, false, null);
            }
        }
        result = flag;
        // When something changed, the listener is registered again because a scan may have started
        // since onResume.
        if (result) {
            registerScanUi();
            scheduleRefresh(100, "ViewVisibility changed");
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("updateWorkMode, workmode: ");
            stringbuilder.append(workMode);
            stringbuilder.append(", return: ");

            stringbuilder.append(result);
            String s1 = stringbuilder.toString();
            Logger.info(TAG, s1);
        } else {
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append("updateWorkMode, workmode: ");

            stringbuilder1.append(workMode);
            stringbuilder1.append(", return: ");

            stringbuilder1.append(result);
            String s2 = stringbuilder1.toString();
            Logger.info(TAG, s2);
        }
        return result;
    }

    /**
     * Bits from calls made within 2 s are merged: type 1 then type 4 give a mask of 5, and one
     * pass then rebuilds the scanner card and the status view. A mask of exactly 255 runs
     * refreshWorkView(false) instead of the separate steps.
     */
    protected synchronized void requestViewRefresh(String reason, int type) {
        String s = (new StringBuilder()).append("refreshView reason: ").append(reason).toString();
        Logger.verbose(TAG, s);
        refreshReasonMask = refreshReasonMask | type;
        if (!refreshScheduled) {
            refreshScheduled = true;
            getUiHandler().postDelayed(new Runnable() {
                public void run() {
                    if (isRunning()) {
                        Object aobj[] = new Object[1];
                        String s1 = Integer.toHexString(refreshReasonMask);
                        aobj[0] = s1;
                        String s = String.format("refreshView type: %s", aobj);
                        Logger.debug(TAG, s);
                        if (refreshReasonMask == 255) {
                            refreshWorkView(false);
                        } else {
                            if ((refreshReasonMask & 2) > 0) {
                                refreshSystemTunerCard();
                            }
                            if ((refreshReasonMask & 1) > 0) {
                                refreshScannerCards();
                            }
                            if ((refreshReasonMask & 4) > 0) {
                                refreshStatusView();
                            }
                        }
                        // Reset together after the pass, so the next request posts a fresh
                        // runnable.
                        refreshReasonMask = 0;
                        refreshScheduled = false;
                    }
                }
            }, 2000L);
        }
    }

    /**
     * 255 sets every bit and takes the full refreshWorkView branch in requestViewRefresh.
     */
    protected synchronized void requestRefreshAll(String reason) {
        requestViewRefresh(reason, 255);
    }

    /**
     * Updates the header and the footer helper at once, then reloads the summaries in the
     * background and refreshes the cards with no extra delay.
     */
    protected void refreshWorkView(boolean autoFixStatus) {
        updateStatusView(autoFixStatus);
        updateHelperView();
        prepareFeatureUsageData(0);
    }

    protected boolean refreshStatusView() {
        return updateStatusView(false);
    }

    /**
     * Updates the list for each id in order and does not notify the adapter; callers send
     * notifyCardsChanged or notifyCardChanged afterwards.
     */
    private void refreshFeatureCards(List<Integer> list) {
        String s = (new StringBuilder()).append("refreshFeatureCards: ").append(Arrays.toString(list.toArray())).toString();
        Logger.debug(TAG, s);
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }
            int i = ((Integer) iterator.next()).intValue();
            updateFeatureCard(i);
        } while (true);
    }

    /**
     * A card that should show is replaced where it stands or, if new, inserted before the first
     * card with a higher id; a card that should not show is removed. For example ids [0, 2, 7]
     * with card 4 becoming visible give [0, 2, 4, 7]. An id without a builder is logged and leaves
     * the list unchanged.
     */
    private synchronized void updateFeatureCard(int type) {
        if (featureCardInfoList == null) {
            Logger.debug(TAG, "updateFeatureCardInfoList() : mFeatureCardInfoList is null.");
        } else {
            int i = indexOfCard(featureCardInfoList, type);
            if (shouldShowFeatureCard(type)) {
                FeatureCard card = createFeatureCard(type);
                if (card == null) {
                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append("updateFeatureCardInfoList() : invalid fid(");
                    stringbuilder.append(type);
                    stringbuilder.append(")");
                    String s = stringbuilder.toString();
                    Logger.debug(TAG, s);
                } else if (i != -1) {
                    featureCardInfoList.set(i, card);
                } else {
                    i = findInsertIndex(featureCardInfoList, type);
                    featureCardInfoList.add(i, card);
                }
            } else if (i != -1) {
                featureCardInfoList.remove(i);
            }
        }
    }

    protected void refreshCardsForUpdate(String reason) {
        if (isRunning()) {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("updateFeatureCards: ");

            stringbuilder.append(reason);
            String s = stringbuilder.toString();
            Logger.verbose(TAG, s);
            refreshAllCards();
        }
    }

    /**
     * Used while a scan runs, so the threat card with id 0 keeps its current content.
     */
    protected void refreshCardsExceptScan(String reason) {
        if (isRunning()) {
            String s = (new StringBuilder()).append("updateFeatureCards: ").append(reason).toString();
            Logger.debug(TAG, s);
            refreshCardsExceptSecurity();
        }
    }

    protected void refreshAllCards() {
        Logger.debug(TAG, "refresh all feature cards");
        refreshFeatureCards(FeatureCard.featureOrder);
        notifyCardsChanged();
    }

    /**
     * Integer.valueOf(0) selects List.remove(Object), which drops the id 0 entry rather than the
     * element at index 0; the copy leaves FeatureCard.featureOrder itself unchanged.
     */
    protected void refreshCardsExceptSecurity() {
        Logger.debug(TAG, "refresh all feature cards except security scan");
        ArrayList<Integer> arraylist = new ArrayList<Integer>();
        arraylist.addAll(FeatureCard.featureOrder);
        arraylist.remove(Integer.valueOf(0));
        refreshFeatureCards(arraylist);
        notifyCardsChanged();
    }

    /**
     * One builder per card id; an unknown id is logged and yields null, which updateFeatureCard
     * checks for.
     */
    private FeatureCard createFeatureCard(int fid) {
        FeatureCard featurecard;
        switch (fid) {
            case 0:
                featurecard = buildThreatCard();
                break;

            case 2:
                featurecard = buildWifiCard();
                break;

            case 4:
                featurecard = buildLostDeviceCard();
                break;

            case 6:
                featurecard = buildPrivacyCard();
                break;

            case 7:
                featurecard = buildSystemTunerCard();
                break;

            case 8:
                featurecard = buildAppManagerCard();
                break;

            case 10:
                featurecard = buildContentShieldCard();
                break;

            case 11:
                featurecard = buildParentalCard();
                break;

            case 12:
                featurecard = buildPayGuardCard();
                break;

            default:
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("createFeatureCardInfo() : invalid fid(");
                stringbuilder.append(fid);
                stringbuilder.append(")");
                String s = stringbuilder.toString();
                Logger.debug(TAG, s);
                featurecard = null;
                break;
        }
        return featurecard;
    }

    /**
     * Text is chosen in priority order: feature gated off, then scan in progress, then threats
     * found by the last scan (the value is their count), then real-time scan off, then threats
     * fixed, then items scanned, then the plain description. A missing summary is null and its
     * branch is skipped.
     */
    private FeatureCard buildThreatCard() {
        RemainingTime lastScanSummary = ScanSummaryRegistry.get("threat_last_scan_summary");
        RemainingTime fixSummary = ScanSummaryRegistry.get("threat_fix_summary");
        RemainingTime countSummary = ScanSummaryRegistry.get("threat_count_summary");
        String s = getString(R.string.main_threat_scanner_desc);
        MainClickListener mainclicklistener = new MainClickListener(this, 1);
        int i;
        if (!FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.THREAT_SCAN)) {
            if (AntiSpamEnv.isCessp()) {
                s = getResources().getString(R.string.premium_expired4cessp);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            // A gated-off card also swaps to listener 11, as every card builder does in this case.
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        } else if (ScanAgent.isScanInProgress()) {
            s = getResources().getString(R.string.scanning_now);
            i = -20;
        } else if (lastScanSummary != null && lastScanSummary.getValue() > 0) {
            s = formatCountStringWithArgs(R.string.main_threat_found_zero, R.string.main_threat_found_singular, R.string.main_threat_found_plural, lastScanSummary.getValue(), new Object[]{lastScanSummary.getDisplayText(this)});
            i = lastScanSummary.getValue();
        } else if (!ScanSettings.getInstance().get(ScanSettings.realTimeScanStatus).booleanValue()) {
            s = getResources().getString(R.string.enable_real_time_scan);
            i = -10;
        } else if (fixSummary != null && fixSummary.getValue() > 0) {
            s = formatCountStringWithArgs(R.string.main_threat_fixed_zero, R.string.main_threat_fixed_singular, R.string.main_threat_fixed_plural, fixSummary.getValue(), new Object[]{fixSummary.getDisplayText(this)});
            i = 0;
        } else if (countSummary != null && countSummary.getValue() > 0) {
            s = formatCountStringWithArgs(R.string.main_threat_scanned_zero, R.string.main_threat_scanned_singular, R.string.main_threat_scanned_plural, countSummary.getValue(), new Object[]{countSummary.getDisplayText(this)});
            i = 0;
        } else {
            i = 0;
        }
        return new FeatureCard(0, s, i, false, mainclicklistener);
    }

    /**
     * j is the battery level, flag the charging state and k the getSavedPercent value. Branches
     * are tried in order: level 10 or below and not charging, low memory, level 1 to 20 and not
     * charging, level 1 to 80, k at least 40, fully charged, charging, and otherwise remaining
     * time. For example level 50 while charging gives the charging-time text with value 0, and
     * level 15 unplugged with enough memory gives the low-battery text with value -10.
     */
    private FeatureCard buildSystemTunerCard() {
        int i = -10;
        int j = systemTunerInfo.getLevel();
        boolean flag = systemTunerInfo.isCharging();
        int k = systemTunerInfo.getSavedPercent();
        long l1 = systemTunerInfo.getTotalTime() - systemTunerInfo.getSavedPercent();
        boolean flag1 = systemTunerInfo.isUsbConnected();
        MainClickListener mainclicklistener = new MainClickListener(this, 14);
        String s;
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.OPTIMIZER)) {

            // Level 0 unplugged lands here, because the later battery branches require a level
            // above 0.
            if (j <= 10 && !flag) {
                Resources resources2 = getResources();
                int k2 = R.string.main_systemtuner_lowbattery;
                String s5 = resources2.getString(k2);
                Object aobj2[] = new Object[1];
                Integer integer2 = Integer.valueOf(j);
                aobj2[0] = integer2;
                s = String.format(s5, aobj2);
            } else if (MemoryUtils.isLowMemory(this)) {
                Resources resources3 = getResources();
                int l2 = R.string.main_systemtuner_littlememory;
                String s6 = resources3.getString(l2);
                Object aobj3[] = new Object[1];
                Integer integer3 = Integer.valueOf(k);
                aobj3[0] = integer3;
                s = String.format(s6, aobj3);
            } else if (j > 0 && j <= 20 && !flag) {
                Resources resources4 = getResources();
                int i3 = R.string.main_systemtuner_lowbattery;
                String s7 = resources4.getString(i3);
                Object aobj4[] = new Object[1];
                Integer integer4 = Integer.valueOf(j);
                aobj4[0] = integer4;
                s = String.format(s7, aobj4);
            } else if (j > 0 && j <= 80) {
                if (flag) {
                    Resources resources5 = getResources();
                    int j3 = R.string.main_systemtuner_chargingbattery;
                    String s8 = resources5.getString(j3);
                    Object aobj5[] = new Object[1];
                    String s16 = formatDuration(systemTunerInfo.getDuration());
                    aobj5[0] = s16;
                    s = String.format(s8, aobj5);
                    i = 0;
                } else {
                    Resources resources6 = getResources();
                    int k3 = R.string.main_systemtuner_battery;
                    String s9 = resources6.getString(k3);
                    Object aobj6[] = new Object[1];
                    String s17 = formatDuration(systemTunerInfo.getRemainingTime());
                    aobj6[0] = s17;
                    s = String.format(s9, aobj6);
                    i = 0;
                }
            } else if (k >= 40) {
                Resources resources7 = getResources();
                int l3 = R.string.main_systemtuner_memory;
                String s10 = resources7.getString(l3);
                Object aobj7[] = new Object[2];
                long l6 = systemTunerInfo.getTotalTime() - systemTunerInfo.getElapsedTime();
                String s18 = formatBytes(l6);
                aobj7[0] = s18;
                String s19 = formatBytes(systemTunerInfo.getTotalTime());
                aobj7[1] = s19;
                s = String.format(s10, aobj7);
                i = 0;
            } else if (systemTunerInfo.isFullyCharged()) {
                Resources resources8 = getResources();
                int i4 = R.string.main_systemtuner_chargedbattery;
                String s11 = resources8.getString(i4);
                Object aobj8[] = new Object[1];
                String s20 = formatDuration(systemTunerInfo.getRemainingTime());
                aobj8[0] = s20;
                s = String.format(s11, aobj8);
                i = 0;
            } else if (flag) {
                Resources resources9 = getResources();
                int j4 = R.string.main_systemtuner_chargingbattery;
                String s12 = resources9.getString(j4);
                Object aobj9[] = new Object[1];
                String s21 = formatDuration(systemTunerInfo.getDuration());
                aobj9[0] = s21;
                s = String.format(s12, aobj9);
                i = 0;
            } else {
                Resources resources10 = getResources();
                int k4 = R.string.main_systemtuner_battery;
                String s13 = resources10.getString(k4);
                Object aobj10[] = new Object[1];
                String s22 = formatDuration(systemTunerInfo.getRemainingTime());
                aobj10[0] = s22;
                s = String.format(s13, aobj10);
                i = 0;
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources = getResources();
                int j1 = R.string.premium_expired4cessp;
                s = resources.getString(j1);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        // The USB connection state read above is the fourth FeatureCard argument.
        return new FeatureCard(7, s, i, flag1, mainclicklistener);
    }

    /**
     * Negative counts in both prefs give the plain description. Otherwise more than 10 APKs or
     * over 100 MiB (104,857,600 bytes) of them set appManagerState to 1 and show the APK size with
     * the value left at -10; for example 12 APKs take this path. Anything else shows the
     * downloaded apps with their size, or "apps N" when the size is 0.
     */
    private FeatureCard buildAppManagerCard() {
        int i = -10;
        MainClickListener mainclicklistener;
        String s1;
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.APP_MANAGER)) {
            appManagerState = 0;
            int j = AppPrefs.getAppManDownAppNum();
            int k = AppPrefs.getAppManApkNum();
            if (j < 0 && k < 0) {
                Resources resources3 = getResources();
                int i1 = R.string.app_manager_description;
                s1 = resources3.getString(i1);
                i = 0;
            } else {
                long l = AppPrefs.getAppManApkSize();
                if (k > 10 || l > 100 * 1024 * 1024) {
                    appManagerState = 1;
                    s1 = getResources().getString(R.string.apks_occupied_desc, SizeFormatter.format(l));
                } else {
                    long l2 = AppPrefs.getAppManDownAppSize();
                    if (l2 > 0L) {
                        s1 = getResources().getString(R.string.apps_occupied_desc, Integer.valueOf(j),
                                SizeFormatter.format(l2));
                    } else {

                        String s7 = getResources().getString(R.string.apps);
                        s1 = (new StringBuilder()).append(s7).append(" ").append(j).toString();
                    }
                    i = 0;
                }
            }
            mainclicklistener = new MainClickListener(this, 17);
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources1 = getResources();
                int j1 = R.string.premium_expired4cessp;
                s1 = resources1.getString(j1);
            } else {
                s1 = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        return new FeatureCard(8, s1, i, false, mainclicklistener);
    }

    /**
     * The summary text needs overlay, usage access and device admin, plus fine location on API 26
     * and newer; without them the card asks for permissions with the value left at -10.
     */
    private FeatureCard buildPayGuardCard() {
        String s;
        int i = -10;
        RemainingTime scansummaryregistry = ScanSummaryRegistry.get("pay_guard_issue_summary");
        MainClickListener mainclicklistener = new MainClickListener(this, 24);
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.PAY_GUARD)) {
            if (PermissionUtil.canDrawOverlays(this) && PermissionUtil.hasUsageAccess(this) && DeviceAdminHelper.isAdminActive(this) && (Build.VERSION.SDK_INT < 26 || PermissionUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION"))) {

                if (scansummaryregistry != null && scansummaryregistry.getValue() > 0) {
                    s = formatCountStringWithArgs(R.string.main_payguard_issue_zero, R.string.main_payguard_issue_singular, R.string.main_payguard_issue_plural, scansummaryregistry.getValue(), new Object[]{
                                    scansummaryregistry.getDisplayText(this)
                            }
                    );
                    i = 0;
                } else {
                    // With no issues on record, a one-month period text is built and passed with a
                    // count of 0, so the zero-issue string is chosen.
                    String s1 = String.format(getResources().getString(R.string.month_singular), new Object[]{
                            Integer.valueOf(1)
                    });
                    s = formatCountStringWithArgs(R.string.main_payguard_issue_zero, R.string.main_payguard_issue_singular, R.string.main_payguard_issue_plural, 0, new Object[]{s1});
                    i = 0;
                }
            } else {
                Resources resources3 = getResources();
                int i1 = R.string.mainui_payguard_desc_permission;
                s = resources3.getString(i1);
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources = getResources();
                int j = R.string.premium_expired4cessp;
                s = resources.getString(j);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        return new FeatureCard(12, s, i, false, mainclicklistener);
    }

    /**
     * Checks in order: license expired, signed in, permissions (overlay, device admin and, below
     * API 26, usage access), then app lock and web filter together, app lock alone, web filter
     * alone, and none. Signed-out users and users with neither feature on see the not-set-up text,
     * with the value left at -10.
     */
    private FeatureCard buildParentalCard() {
        String s;
        int i = -10;
        MainClickListener mainclicklistener = new MainClickListener(this, 23);
        if (LicenseManager.isExpired(this)) {
            if (AntiSpamEnv.isCessp()) {
                Resources resources = getResources();
                int j = R.string.premium_expired4cessp;
                s = resources.getString(j);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        } else if (networkJobManager.isLogin()) {
            if (PermissionUtil.canDrawOverlays(this) && (Build.VERSION.SDK_INT >= 26 || PermissionUtil.hasUsageAccess(this)) && DeviceAdminHelper.isAdminActive(this)) {
                if (AppPrefs.isAppLockSwitchEnableState() && WtpSettings.getInstance().get(WtpSettings.pcStatus).booleanValue()) {
                    int j2 = AppLockMonitor.getInstance().countLockedApps();
                    // A count of 0 or 1 takes the singular string; only 2 or more take the plural.
                    if (j2 > 1) {
                        Resources resources2 = getResources();
                        int k2 = R.string.PC_dash_card_desc_enable_all_plural;
                        String s5 = resources2.getString(k2);
                        Object aobj1[] = new Object[1];
                        Integer integer2 = Integer.valueOf(j2);
                        aobj1[0] = integer2;
                        s = String.format(s5, aobj1);
                    } else {
                        Resources resources3 = getResources();
                        int l2 = R.string.PC_dash_card_desc_enable_all_singular;
                        String s6 = resources3.getString(l2);
                        Object aobj2[] = new Object[1];
                        Integer integer3 = Integer.valueOf(j2);
                        aobj2[0] = integer3;
                        s = String.format(s6, aobj2);
                    }
                    // Levels 0, 1 and 2 add their level text to the end; any other level leaves
                    // the text unchanged.
                    switch (WtpSettings.getInstance().get(WtpSettings.pcLevel).intValue()) {
                        case 0:
                            Resources resources4 = getResources();
                            int i3 = R.string.pc_level_0;
                            String s7 = resources4.getString(i3);
                            s = (new StringBuilder()).append(s).append(s7).toString();
                            break;

                        case 1:
                            Resources resources5 = getResources();
                            int j3 = R.string.pc_level_1;
                            String s8 = resources5.getString(j3);
                            s = (new StringBuilder()).append(s).append(s8).toString();
                            break;

                        case 2:
                            Resources resources6 = getResources();
                            int k3 = R.string.pc_level_2;
                            String s9 = resources6.getString(k3);
                            s = (new StringBuilder()).append(s).append(s9).toString();
                            break;

                        default:
                            break;
                    }
                    i = 0;
                } else if (AppPrefs.isAppLockSwitchEnableState()) {
                    int k = AppLockMonitor.getInstance().countLockedApps();
                    if (k > 1) {
                        Resources resources7 = getResources();
                        int l3 = R.string.PC_dash_card_desc_enable_app_lock_plural;
                        String s10 = resources7.getString(l3);
                        Object aobj3[] = new Object[1];
                        Integer integer4 = Integer.valueOf(k);
                        aobj3[0] = integer4;
                        s = String.format(s10, aobj3);
                    } else {
                        Resources resources8 = getResources();
                        int i1 = R.string.PC_dash_card_desc_enable_app_lock_singular;
                        String s11 = resources8.getString(i1);
                        Object aobj4[] = new Object[1];
                        Integer integer5 = Integer.valueOf(k);
                        aobj4[0] = integer5;
                        s = String.format(s11, aobj4);
                    }
                    i = 0;
                } else if (WtpSettings.getInstance().get(WtpSettings.pcStatus).booleanValue()) {
                    int l = WtpSettings.getInstance().get(WtpSettings.pcLevel).intValue();
                    Resources resources9 = getResources();
                    int j1 = R.string.PC_dash_card_desc_enable_website_filtering;
                    String s12 = resources9.getString(j1);
                    s = s12;
                    switch (l) {
                        case 0:
                            Resources resources10 = getResources();
                            int k1 = R.string.pc_level_0;
                            String s13 = resources10.getString(k1);
                            s = (new StringBuilder()).append(s).append(s13).toString();
                            break;

                        case 1:
                            Resources resources11 = getResources();
                            int l1 = R.string.pc_level_1;
                            String s14 = resources11.getString(l1);
                            s = (new StringBuilder()).append(s).append(s14).toString();
                            break;

                        case 2:
                            Resources resources12 = getResources();
                            int i2 = R.string.pc_level_2;
                            String s15 = resources12.getString(i2);
                            s = (new StringBuilder()).append(s).append(s15).toString();
                            break;

                        default:
                            break;
                    }
                    i = 0;
                } else {
                    Resources resources13 = getResources();
                    int j2 = R.string.PC_dash_card_desc_has_not_set_up;
                    s = resources13.getString(j2);
                }
            } else {
                Resources resources1 = getResources();
                int k2 = R.string.PC_dash_card_desc_without_permissions;
                s = resources1.getString(k2);
            }
        } else {
            Resources resources = getResources();
            int j = R.string.PC_dash_card_desc_has_not_set_up;
            s = resources.getString(j);
        }
        return new FeatureCard(11, s, i, false, mainclicklistener);
    }

    /**
     * j is 1 when the wifi checker setting is on and, on API 26 and newer, a fine or coarse
     * location permission is granted. With the feature enabled the branches run in order:
     * checking, issues found, no issues, disconnected, insecure network while the other protection
     * is running, and otherwise disabled.
     */
    private FeatureCard buildWifiCard() {
        String s;
        int i;
        int j;
        boolean flag1;
        i = -10;
        MainClickListener mainclicklistener = new MainClickListener(this, 3);

        flag1 = (new ConnectivityChecker(this)).isConnected();
        if (Build.VERSION.SDK_INT >= 26 && (PermissionUtil.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") || PermissionUtil.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) && WtpSettings.getInstance().get(WtpSettings.wifiCheckerStatus).booleanValue() || Build.VERSION.SDK_INT < 26 && WtpSettings.getInstance().get(WtpSettings.wifiCheckerStatus).booleanValue()) {

            j = 1;
        } else {
            j = 0;
        }
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.WIFI_CHECKER)) {
            if (j !=0 && flag1 && WifiSecurityStatus.isTurnedOn()) {
                Resources resources5 = getResources();
                int k = R.string.wifi_main_ui_checking;
                s = resources5.getString(k);
                i = 0;
            } else if (j !=0 && flag1 && (AppPrefs.isWifiCheckMitm() || !AppPrefs.isWifiCheckEncrypt())) {

                String s3 = NetworkUtils.getConnectedWifiSsid(this);
                // Whether the current BSSID is stored in the wifi database chooses the approve
                // variant of the issues text; both variants name the SSID.
                boolean flag2 = WtpDbHelper.hasWifi(this, NetworkUtils.getConnectedWifiBssid(this));
                if (flag2) {
                    Resources resources6 = getResources();
                    int l = R.string.wifi_main_ui_has_issues_approve;
                    String s4 = resources6.getString(l);
                    Object aobj1[] = new Object[1];
                    aobj1[0] = s3;
                    s = String.format(s4, aobj1);
                } else {
                    Resources resources7 = getResources();
                    int i1 = R.string.wifi_main_ui_has_issues;
                    String s5 = resources7.getString(i1);
                    Object aobj2[] = new Object[1];
                    aobj2[0] = s3;
                    s = String.format(s5, aobj2);
                }
            } else if (j !=0 && flag1 && !AppPrefs.isWifiCheckMitm() && AppPrefs.isWifiCheckEncrypt()) {
                Resources resources8 = getResources();
                int j1 = R.string.wifi_main_ui_no_issues;
                s = resources8.getString(j1);
                i = 0;
            } else if (flag1 ^ true) {
                Resources resources9 = getResources();
                int k1 = R.string.wifi_status_disconnected;
                s = resources9.getString(k1);
                i = 0;
            } else if (j !=0 && (AppPrefs.isWifiCheckMitm() || !AppPrefs.isWifiCheckEncrypt()) && ActivityUtil.isPwpRunning(this)) {

                Resources resources10 = getResources();
                int l1 = R.string.wifi_status_insecure_PWP_on;
                String s6 = resources10.getString(l1);
                Object aobj3[] = new Object[1];
                String s7 = NetworkUtils.getConnectedWifiSsid(this);
                aobj3[0] = s7;
                s = String.format(s6, aobj3);
                i = 0;
            } else {
                Resources resources11 = getResources();
                int i2 = R.string.main_safesurfing_disabled;
                s = resources11.getString(i2);
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources3 = getResources();
                int k2 = R.string.premium_expired4cessp;
                s = resources3.getString(k2);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        return new FeatureCard(2, s, i, false, mainclicklistener);
    }

    /**
     * Order: web reputation off, accessibility service supported but not running, blocked count,
     * filtered count, and otherwise a zero count over one month.
     */
    private FeatureCard buildContentShieldCard() {
        String s;
        int i = -10;
        RemainingTime scansummaryregistry = ScanSummaryRegistry.get("safe_surf_concern_summary");
        RemainingTime scansummaryregistry1 = ScanSummaryRegistry.get("safe_surf_count_summary");
        MainClickListener mainclicklistener = new MainClickListener(this, 22);
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.CONTENT_SHIELD)) {
            if (!WtpSettings.getInstance().isWrsEnabled()) {
                Resources resources3 = getResources();
                int k = R.string.main_contentshield_disabled;
                s = resources3.getString(k);
            } else if (WTPService.isSupported() && !WTPService.isServiceRunning()) {
                Resources resources4 = getResources();
                int l = R.string.main_action_accessibility;
                s = resources4.getString(l);
            } else if (scansummaryregistry != null && scansummaryregistry.getValue() > 0) {
                s = formatCountStringWithArgs(R.string.main_safesurfing_blocked_zero, R.string.main_safesurfing_blocked_singular, R.string.main_safesurfing_blocked_plural, scansummaryregistry.getValue(), new Object[]{
                                scansummaryregistry.getDisplayText(this)
                        }
                );
                i = 0;
            } else if (scansummaryregistry1 != null && scansummaryregistry1.getValue() > 0) {
                s = formatCountStringWithArgs(R.string.main_safesurfing_filtered_zero, R.string.main_safesurfing_filtered_singular, R.string.main_safesurfing_filtered_plural, scansummaryregistry1.getValue(), new Object[]{
                                scansummaryregistry1.getDisplayText(this)
                        }
                );
                i = 0;
            } else {
                String s1 = String.format(getResources().getString(R.string.month_singular), new Object[]{
                        Integer.valueOf(1)
                });
                // The count is 0, so the zero resource is chosen and the plural resource passed
                // here is never read.
                s = formatCountStringWithArgs(R.string.main_safesurfing_filtered_zero, R.string.main_safesurfing_filtered_singular, R.string.main_im_filtered_plural, 0, new Object[]{s1});
                i = 0;
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources = getResources();
                int j = R.string.premium_expired4cessp;
                s = resources.getString(j);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        return new FeatureCard(10, s, i, false, mainclicklistener);

    }

    /**
     * Needs a Facebook or Twitter sign-in. The fixed count wins; with one network signed in its
     * concern count is shown; with both, the combined text is used when both counts are positive,
     * else whichever count is positive, else the no-concern text.
     */
    private FeatureCard buildPrivacyCard() {
        String s;
        int i = -10;
        RemainingTime scansummaryregistry = ScanSummaryRegistry.get("fpsa_last_scan_summary");
        RemainingTime scansummaryregistry1 = ScanSummaryRegistry.get("twsa_last_scan_summary");
        RemainingTime scansummaryregistry2 = ScanSummaryRegistry.get("fpsa_fix_summary");
        MainClickListener mainclicklistener = new MainClickListener(this, 7);
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.FPSA)) {
            if (FacebookLoginFragment.isFbUserLoginIn() || TwitterLoginFragment.isTwUserLoginIn()) {
                if (scansummaryregistry2 != null && scansummaryregistry2.getValue() > 0) {
                    // The zero and plural resources are the same here, so only a count of exactly
                    // 1 reads differently.
                    s = formatCountStringWithArgs(R.string.twitter_main_privacy_fixed_non_singular, R.string.twitter_main_privacy_fixed_singular, R.string.twitter_main_privacy_fixed_non_singular, scansummaryregistry2.getValue(), new Object[]{scansummaryregistry2.getDisplayText(this)});
                    i = 0;
                } else if (!FacebookLoginFragment.isFbUserLoginIn()) {
                    if (scansummaryregistry1 != null && scansummaryregistry1.getValue() > 0) {
                        s = formatCountString(R.string.twitter_privacy_concerns_found_non_singular, R.string.twitter_privacy_concerns_found_singular, R.string.twitter_privacy_concerns_found_non_singular, scansummaryregistry1.getValue());
                        i = 0;
                    } else {
                        Resources resources3 = getResources();
                        int k = R.string.twitter_main_no_privacy;
                        s = resources3.getString(k);
                        i = 0;
                    }
                } else if (!TwitterLoginFragment.isTwUserLoginIn()) {
                    if (scansummaryregistry != null && scansummaryregistry.getValue() > 0) {
                        s = formatCountString(R.string.facebook_privacy_concerns_found_non_singular, R.string.facebook_privacy_concerns_found_singular, R.string.facebook_privacy_concerns_found_non_singular, scansummaryregistry.getValue());
                        i = 0;
                    } else {
                        Resources resources4 = getResources();
                        int l = R.string.twitter_main_no_privacy;
                        s = resources4.getString(l);
                        i = 0;
                    }
                } else if (scansummaryregistry != null && scansummaryregistry.getValue() > 0 && scansummaryregistry1 != null && scansummaryregistry1.getValue() > 0) {

                    Resources resources5 = getResources();
                    int i1 = R.string.both_privacy_concerns_found;
                    String s1 = resources5.getString(i1);
                    Object aobj[] = new Object[2];
                    // Both counts are passed as plain strings, without the locale grouping that
                    // formatCountString adds.
                    String s2 = (new StringBuilder()).append("").append(scansummaryregistry.getValue()).toString();
                    aobj[0] = s2;
                    String s3 = (new StringBuilder()).append("").append(scansummaryregistry1.getValue()).toString();
                    aobj[1] = s3;
                    s = String.format(s1, aobj);
                    i = 0;
                } else if (scansummaryregistry1 != null && scansummaryregistry1.getValue() > 0) {
                    s = formatCountString(R.string.twitter_privacy_concerns_found_non_singular, R.string.twitter_privacy_concerns_found_singular, R.string.twitter_privacy_concerns_found_non_singular, scansummaryregistry1.getValue());
                    i = 0;
                } else if (scansummaryregistry != null && scansummaryregistry.getValue() > 0) {
                    s = formatCountString(R.string.facebook_privacy_concerns_found_non_singular, R.string.facebook_privacy_concerns_found_singular, R.string.facebook_privacy_concerns_found_non_singular, scansummaryregistry.getValue());
                    i = 0;
                } else {
                    Resources resources6 = getResources();
                    int j1 = R.string.twitter_main_no_privacy;
                    s = resources6.getString(j1);
                    i = 0;
                }
            } else {
                Resources resources2 = getResources();
                int j = R.string.twitter_main_not_sign_in;
                s = resources2.getString(j);
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources = getResources();
                int k1 = R.string.premium_expired4cessp;
                s = resources.getString(k1);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        return new FeatureCard(6, s, i, false, mainclicklistener);
    }

    private FeatureCard buildLostDeviceCard() {
        String s;
        int i = -10;
        long l = networkJobManager.getLastRemoteLocateTime();
        long l1 = AppPrefs.getLastPhotoTakenTime();
        MainClickListener mainclicklistener = new MainClickListener(this, 5);
        // The card also stays active when isUnlicensed is true, not only when the feature gate
        // allows it.
        if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION) || isUnlicensed()) {
            if (networkJobManager.isLogin()) {
                // The no-push text appears only when both registration checks report they are
                // still needed.
                if (networkJobManager.isNeedToRegisterGCM() && networkJobManager.isNeedToRegisterC2DM()) {
                    Resources resources5 = getResources();
                    int k1 = R.string.main_ldp_nogcm;
                    s = resources5.getString(k1);
                } else if (AppPrefs.isLocate() && AppPrefs.isRemoteLocateReady()
                        || AppPrefs.getSnoopCameraSwitchStatus()) {
                    if (AppPrefs.isLocate() && AppPrefs.isRemoteLocateReady()
                            || !AppPrefs.getSnoopCameraSwitchStatus()) {
                        if (AppPrefs.isLocate() && AppPrefs.isRemoteLocateReady()
                                && !AppPrefs.getSnoopCameraSwitchStatus()) {
                            Resources resources7 = getResources();
                            int j2 = R.string.main_ldp_secret_camera_disabled;
                            s = resources7.getString(j2);
                        } else if (l1 > 0L) {
                            Resources resources8 = getResources();
                            int i2 = R.string.main_ldp_photo_taken;
                            String s4 = resources8.getString(i2);
                            Object aobj1[] = new Object[1];
                            // Dates use the device's short date format.
                            String s5 = DateFormat.getDateFormat(this).format(Long.valueOf(l1));
                            aobj1[0] = s5;
                            s = String.format(s4, aobj1);
                            i = 0;
                        } else if (l > 0L) {
                            Resources resources9 = getResources();
                            int j3 = R.string.main_ldp_located;
                            String s6 = resources9.getString(j3);
                            Object aobj2[] = new Object[1];
                            String s7 = DateFormat.getDateFormat(this).format(Long.valueOf(l));
                            aobj2[0] = s7;
                            s = String.format(s6, aobj2);
                            i = 0;
                        } else {
                            Resources resources10 = getResources();
                            int k2 = R.string.main_ldp_notlocated;
                            s = resources10.getString(k2);
                            i = 0;
                        }
                    } else {
                        Resources resources6 = getResources();
                        int l2 = R.string.main_ldp_find_my_android_disabled;
                        s = resources6.getString(l2);
                    }
                } else {
                    Resources resources11 = getResources();
                    int m2 = R.string.main_ldp_disabled;
                    s = resources11.getString(m2);
                }
            } else {
                Resources resources4 = getResources();
                int j1 = R.string.main_ldp_notsignin;
                s = resources4.getString(j1);
            }
        } else {
            if (AntiSpamEnv.isCessp()) {
                Resources resources2 = getResources();
                int k = R.string.premium_expired4cessp;
                s = resources2.getString(k);
            } else {
                s = getResources().getString(AbTestConfig.getTrialTitleRes(this));
            }
            i = -11;
            mainclicklistener = new MainClickListener(this, 11);
        }
        String s1;
        // For the two AntiSpamEnv build checks, an HTML line break and the device admin permission
        // text are appended to the description.
        if (!AntiSpamEnv.isCessp() && !AntiSpamEnv.isCnBuild()) {
            s1 = s;
        } else {
            StringBuilder ldpDesc = new StringBuilder();
            ldpDesc.append(s);
            ldpDesc.append("<br />");
            ldpDesc.append(getResources().getString(R.string.permission_device_admin));
            s1 = ldpDesc.toString();
        }
        return new FeatureCard(4, s1, i, false, mainclicklistener);
    }

    private boolean isUnlicensed() {
        // True when the license status has an empty bizType and LicenseManager reports the license
        // expired.
        return networkJobManager.getLicenseStatus().bizType.equals("") && LicenseManager.isExpired(this);
    }

    private void initStatusView() {
        Logger.debug(TAG, "initStatusView");
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            public void onScrollChange(NestedScrollView nestedscrollview, int i, int j, int k, int l) {
                boolean atTop;
                // Scroll positions within 24dp of the top count as at the top; the overlay is
                // animated only when this state flips, not on every scroll event.
                if (j <= ActivityUtil.dpToPx(MainActivity.this, 24F)) {
                    atTop = true;
                } else {
                    atTop = false;
                }
                if (atTop != isAtTop) {
                    isAtTop = atTop;
                    animateOverlay(isAtTop);
                }
            }
        });
        statusBackground = (ImageView) statusView.findViewById(R.id.status_background);
        scanButton = (Button) statusView.findViewById(R.id.btn_scan);
        curveImageView = (ImageView) statusView.findViewById(R.id.img_curve);
        statusOkView = statusView.findViewById(R.id.ly_status_ok);
        statusFixView = statusView.findViewById(R.id.ly_status_fix);
        riskCountText = (TextView) statusView.findViewById(R.id.tv_risk_num);
        statusFixText = (TextView) statusView.findViewById(R.id.tv_status_fix);
        rippleImage1 = (ImageView) statusView.findViewById(R.id.img_ripple_1);
        rippleImage2 = (ImageView) statusView.findViewById(R.id.img_ripple_2);
        rippleImage3 = (ImageView) statusView.findViewById(R.id.img_ripple_3);
        statusArrowImage = (ImageView) statusView.findViewById(R.id.img_status_arrow);
        statusScanningView = statusView.findViewById(R.id.ly_status_scanning);
        statusUpdatingView = statusView.findViewById(R.id.ly_status_updating);
        percentageText = (TextView) statusView.findViewById(R.id.tv_percentage);
        statusOkText = (TextView) statusView.findViewById(R.id.tv_status_ok);
        statusImage = (ImageView) statusView.findViewById(R.id.img_status);
        callBlockBar = (RelativeLayout) statusView.findViewById(R.id.rl_callblock_bar);
        callBlockCloseIcon = (ImageView) callBlockBar.findViewById(R.id.tip_close);
        learnMoreText = (TextView) callBlockBar.findViewById(R.id.tv_learn_more);

        callBlockCloseIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing the bar records the confirmation in prefs and cancels the notification
                // posted under id 20002.
                callBlockBar.setVisibility(8);
                AppPrefs.setConfirmCallBlockChange(true);
                ((NotificationManager) getSystemService("notification")).cancel(20002);
            }
        });
        learnMoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(UrlProvider.getUpgradeUrl(MainActivity.this)));
                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(0x10000000);
                startActivity(intent);
            }
        });

        int i;
        if (showStartAnimation) {
            i = 4;
        } else {
            i = 0;
        }
        // Invisible (4) while the entry animation is pending; showScanButton reveals it.
        ActivityUtil.setViewVisibility(scanButton, i);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new scan clears the interrupted flag and the old progress before
                // MainClickListener handles the tap.
                scanInterrupted = false;
                scanPercent = 0;
                (new MainClickListener(MainActivity.this, 8)).onClick(view);
            }
        });
        // With nothing to fix, the status opens the summaries of the past threat scans.
        statusOkView.setOnClickListener(new MainClickListener(this, 9));
        // Tapping the fix view opens the scan result screen.
        statusFixView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, DeviceScanResultActivity.class);
                startActivity(intent);
            }
        });
        statusScanningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanning view is visible only in HEALTH_CHECK mode, and the check also
                // ignores taps in any other mode.
                if ((MainActivity.this.workMode) == WorkMode.HEALTH_CHECK) {
                    Intent intent = new Intent(MainActivity.this, DeviceScanActivity.class);
                    intent.putExtra("is_source", "main_ui");
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        // Must run before the first showFixStatus, which reads the padded texts.
        padStatusTexts();
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_small_big_normal);
        statusAnimation = AnimationUtils.loadAnimation(this, R.anim.status_small_big_normal);
        scanningEffectView = statusView.findViewById(R.id.iv_scanning_effect);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.scanning_inside_anim);
        // The scanning effect animation is started once here; its view is hidden or shown by
        // updateWorkMode.
        scanningEffectView.startAnimation(animation1);
        scanningCircleView = statusView.findViewById(R.id.scanning_circle);
        scanningProgress = (CircleProgress) statusView.findViewById(R.id.scanning_progress);
        // Seeds the circle and the label from the progress restored in restoreScanState.
        scanningProgress.setMainProgress(scanPercent);
        percentageText.setText(scanPercent + "%");

        stopButton = (Button) statusView.findViewById(R.id.tv_stop);
        // Cancels an ongoing pattern update and, if a media scan is running, stops it, sets
        // scanInterrupted so NORMAL mode shows the cancelled popup, resets progress and records
        // the cancel in prefs.
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logger.info(TAG, "click stop");
                if (patternUpdater.isUpdateOngoing()) {
                    patternUpdater.cancelUpdate();
                }
                scanManager = ScanAgent.getInstance();
                if (scanManager != null && scanManager.isMediaScanEnabled() && scanManager.isRunning()) {
                    scanManager.stopScan();
                    scanInterrupted = true;
                    scanPercent = 0;
                    AppPrefs.setHealthCheckCancel(true);
                }
            }
        });

    }

    protected void initActionBar() {
        Logger.info(TAG, "initActionBar");
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        // Alpha 00 in #AARRGGBB makes the action bar and split bar fully transparent.
        ColorDrawable colordrawable = new ColorDrawable(Color.parseColor("#00ffffff"));
        actionbar.setBackgroundDrawable(colordrawable);
        actionbar.setSplitBackgroundDrawable(colordrawable);
    }

    /**
     * Recomputes the mode first, then in NORMAL mode paints the header. Without the first-scan
     * alert flag it shows the ready-to-scan look; with it, the issue count is compared and the
     * method returns false, its only false return, when nothing changed and forced is false. A
     * positive count picks red for issue flags of 4 or more, yellow for 2 or more, and green
     * otherwise, so flags of 3 give yellow.
     */
    protected boolean updateStatusView(boolean forced) {
        boolean result = false;
        WorkMode workmode = workMode;
        updateWorkMode();
        if (workmode != workMode) {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Workmode changed from ");
            stringbuilder.append(workmode);
            stringbuilder.append(" to ");

            stringbuilder.append(workMode);
            String s = stringbuilder.toString();
            scheduleRefresh(100, s);
        }
        if (workMode == WorkMode.NORMAL) {
            if (!AppPrefs.isFirstScanAlert()) {
                Logger.info(TAG, "change to ready to scan");
                rippleStarted = false;
                scanButton.setBackgroundResource(R.drawable.ready_to_scan_bg);
                ActivityUtil.setViewVisibility(statusBackground, 4);
                statusFixView.setVisibility(4);
                ActivityUtil.setViewVisibility(statusImage, 8);
                statusOkView.setVisibility(0);
                statusOkText.setText(R.string.status_action_ready);
                statusOkText.setTextColor(getResources().getColor(R.color.charcoal));
            } else {
                int status = SecurityIssueCounter.countIssues(this);
                if (!forced && workmode == workMode && status == pendingFixCount) {
                    return result;
                }

                Logger.debug(TAG, "updateStatusView");
                // Stored before the views change so currentStatusView, the ripple check and
                // updateWorkMode see the new count.
                pendingFixCount = status;
                if (pendingFixCount == 0) {
                    rippleStarted = false;
                    scanButton.setBackgroundResource(R.drawable.btn_scan_green);
                    statusBackground.setImageResource(R.drawable.bg_scan_status_green);
                    statusFixView.setVisibility(4);
                    statusImage.setImageResource(R.drawable.ico_green);
                    statusImage.setVisibility(0);
                    statusOkView.setVisibility(0);
                    statusOkText.setText(R.string.status_protected);
                    statusOkText.setTextColor(getResources().getColor(R.color.status_green));
                } else {

                    int flags = SecurityIssueCounter.currentIssueFlags();
                    if (flags >= 4) {
                        scanButton.setBackgroundResource(R.drawable.btn_scan_red);
                        statusBackground.setImageResource(R.drawable.bg_scan_status_red);
                        rippleImage1.setImageResource(R.drawable.ico_red_ripple_1);
                        rippleImage2.setImageResource(R.drawable.ico_red_ripple_2);
                        rippleImage3.setImageResource(R.drawable.ico_red_ripple_3);
                        statusArrowImage.setImageResource(R.drawable.ico_things_arrow_red);
                        statusFixText.setTextColor(getResources().getColor(R.color.status_red));
                    } else {

                        if (flags >= 2) {
                            scanButton.setBackgroundResource(R.drawable.btn_scan_yellow);
                            statusBackground.setImageResource(R.drawable.bg_scan_status_yellow);
                            rippleImage1.setImageResource(R.drawable.ico_yellow_ripple_1);
                            rippleImage2.setImageResource(R.drawable.ico_yellow_ripple_2);
                            rippleImage3.setImageResource(R.drawable.ico_yellow_ripple_3);
                            statusArrowImage.setImageResource(R.drawable.ico_things_arrow_yellow);
                            statusFixText.setTextColor(getResources().getColor(R.color.status_orange));
                        } else {

                            scanButton.setBackgroundResource(R.drawable.btn_scan_green);
                            statusBackground.setImageResource(R.drawable.bg_scan_status_green);
                            rippleImage1.setImageResource(R.drawable.ico_good_ripple_1);
                            rippleImage2.setImageResource(R.drawable.ico_good_ripple_2);
                            rippleImage3.setImageResource(R.drawable.ico_good_ripple_3);
                            statusFixText.setTextColor(getResources().getColor(R.color.health_check_good));
                            statusArrowImage.setImageResource(R.drawable.ico_things_arrow_good);
                        }
                    }
                    statusOkView.setVisibility(4);
                    // The fix view is filled in first so that startRippleAnim finds it visible.
                    showFixStatus();
                    startRippleAnim();
                }
            }
            if (!showStartAnimation) {
                scheduleRefresh(100, "things to fix changed");
            }
        }
        return true;
    }

    private synchronized void scheduleRefresh(int delay, String s) {
    }

    /**
     * In SECURITY_SCAN mode cur is used as is; in other modes it is mapped, so 50 becomes 60. UI
     * work is posted only when the value changed, and runOnUiThread moves it to the UI thread when
     * the callback comes from another thread.
     */
    @Override
    public void onScanFinished(int cur, String s, int i, int j, int k, int l, int i1, String s1, String s2) {
        int scanTmpPercent = scanPercent;
        if (workMode == WorkMode.SECURITY_SCAN) {
            scanPercent = cur;
        } else {
            scanPercent = mapScanPercent(cur);
        }
        if (scanTmpPercent != scanPercent) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isRunning()) {
                        updateWorkMode();
                        notifyCardsChanged();
                        if (workMode == WorkMode.HEALTH_CHECK) {
                            updateScanningCircle(scanPercent);
                            scheduleRefresh(100, "ScanUiInterface.refreshProgress");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScanStateChanged(ScanState stage, int i, int j, int k, int l) {
        // INIT sets 20, the bottom of the mapped range; FINISHED and ERROR_STOPPED set 101, above
        // the 100 limit that keeps HEALTH_CHECK mode, so the header can leave that mode unless
        // HealthCheckHelper is still running.
        if (stage == ScanState.INIT) {
            scanPercent = 20;
        }
        if (stage == ScanState.FINISHED || stage == ScanState.ERROR_STOPPED) {
            scanPercent = 101;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                refreshAllCards();
                // true forces updateStatusView to repaint even if the issue count did not change.
                refreshWorkView(true);
                scheduleRefresh(100, "ScanUiInterface.refreshUI");
            }
        });
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("refreshUI mPercent: ");
        logMsg.append(scanPercent);
        Logger.info(TAG, logMsg.toString());
    }

    // Maps scan progress into the 20..100 range of the health-check circle.
    private int mapScanPercent(int i) {
        return (int) ((float) i * 0.8F) + 20;
    }

    /**
     * Adds the listener only while a scan runs; updateWorkMode calls this again when the header
     * changes, so a scan that starts later is still picked up.
     */
    protected void registerScanUi() {
        scanManager = ScanAgent.getInstance();
        if (scanManager != null && scanManager.isRunning()) {
            Logger.info(TAG, "regScanUiInterface");
            scanManager.addListener(this);
        }
    }

    /**
     * Removes the listener whether or not a scan is running.
     */
    protected void unregisterScanUi() {
        scanManager = ScanAgent.getInstance();
        if (scanManager != null) {
            Logger.info(TAG, "unregScanUiInterface");
            scanManager.removeListener(this);
        }
    }

    /**
     * Progress up to 100 keeps the header in UPDATE_PATTERN mode and moves the circle. A value
     * above 100 marks the update finished: scanPercent becomes -1 and a forced refresh runs, which
     * lets updateWorkMode move on because its update branch needs progress of 100 or less.
     */
    private void updateUpdatingCircle(int percent) {
        if (percent <= 100) {
            updateWorkMode();
            scanningProgress.setMainProgress(percent);
        } else {
            Logger.info(TAG, "Pattern update finished.");
            scanPercent = -1;
            refreshWorkView(true);
        }
        scheduleRefresh(100, "updateUpdatingCircle");
    }

    private void updateScanningCircle(final int percent) {
        scanManager = ScanAgent.getInstance();
        runOnUiThread(new Runnable() {
            public void run() {
                // Draws only while the agent is running and progress is below 100; the state after
                // a finished scan comes from the mode change instead.
                if (scanManager != null && scanManager.isRunning() && percent < 100) {
                    scanningProgress.setMainProgress(percent);
                    percentageText.setText(percent + "%");
                    scheduleRefresh(100, "updateScanningCircle");
                }
            }
        });
    }

    /**
     * x is read as seconds and split into days, hours and minutes, dropping the remaining seconds;
     * the parts that are non-zero are joined with spaces. For example 90061 gives 1 day, 1 hour
     * and 1 minute, and anything under 60 gives an empty string that becomes "1 minute".
     */
    private String formatDuration(long x) {
        int i = (int) (x / 86400L);
        int j = (int) (x % 86400L / 3600L);
        int k = (int) (x % 3600L / 60L);
        String s = "";
        if (i != 0) {
            Resources resources = getResources();
            int l = R.string.day_simple;
            String s1 = resources.getString(l);
            Object aobj[] = new Object[1];
            Integer integer = Integer.valueOf(i);
            aobj[0] = integer;
            s = String.format(s1, aobj);
        }
        String s2 = "";
        if (j != 0) {
            Resources resources1 = getResources();
            int i1 = R.string.hour_simple;
            String s3 = resources1.getString(i1);
            Object aobj1[] = new Object[1];
            Integer integer1 = Integer.valueOf(j);
            aobj1[0] = integer1;
            s2 = String.format(s3, aobj1);
        }
        String s4 = "";
        if (k != 0) {
            Resources resources2 = getResources();
            int j1 = R.string.minute_simple;
            String s5 = resources2.getString(j1);
            Object aobj2[] = new Object[1];
            Integer integer2 = Integer.valueOf(k);
            aobj2[0] = integer2;
            s4 = String.format(s5, aobj2);
        }

        String s6 = s;
        if (s6.length() > 0 && s2.length() > 0) {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(s);
            String s7 = " ";
            stringbuilder.append(s7);
            s6 = stringbuilder.toString();
        }
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append(s6);
        stringbuilder1.append(s2);
        String s8 = stringbuilder1.toString();
        if (s8.length() > 0 && s4.length() > 0) {
            StringBuilder stringbuilder2 = new StringBuilder();
            stringbuilder2.append(s8);
            String s12 = " ";
            stringbuilder2.append(s12);
            s8 = stringbuilder2.toString();
        }
        StringBuilder stringbuilder3 = new StringBuilder();
        stringbuilder3.append(s8);
        stringbuilder3.append(s4);
        String s9 = stringbuilder3.toString();
        String s10 = s9;
        if (s10.length() == 0) {
            Resources resources3 = getResources();
            int k1 = R.string.minute_simple;
            String s11 = resources3.getString(k1);
            Object aobj3[] = new Object[1];
            Integer integer3 = Integer.valueOf(1);
            aobj3[0] = integer3;
            s10 = String.format(s11, aobj3);
        }
        return s10;
    }

    /**
     * Binary units: 1 GiB or more gives two decimals in GB, 1 MiB or more gives whole MB
     * truncated, 1 KiB or more gives whole KB, and anything smaller, including 0 and negative
     * values, gives "1KB". For example 1,572,864 gives "1MB".
     */
    private String formatBytes(long x) {
        long x1 = 1024L;
        long x2 = x1 * 1024L;
        long x3 = x2 * 1024L;
        String s;
        if (x / x3 > 0L) {
            String s1 = "%.2fGB";
            Object aobj[] = new Object[1];
            Double double1 = Double.valueOf((double) x / 1073741824D);
            aobj[0] = double1;
            s = String.format(s1, aobj);
        } else if (x / x2 > 0L) {
            s = (new StringBuilder()).append(x / x2).append("MB").toString();
        } else if (x / x1 > 0L) {
            s = (new StringBuilder()).append(x / x1).append("KB").toString();
        } else {

            s = "1KB";
        }
        return s;
    }

    /**
     * At the top the overlay fades out and becomes invisible; away from the top it fades in and
     * becomes visible.
     */
    protected void animateOverlay(boolean shouldShow) {
        View view = blurredOverlay;
        if (shouldShow) {
            view.startAnimation(fadeOutAnimation);
            view.setVisibility(android.view.View.INVISIBLE);
        } else {
            view.startAnimation(fadeInAnimation);
            view.setVisibility(android.view.View.VISIBLE);
        }
        return;
    }

    public List<FeatureCardAdapter.PendingCardAnimation> getCardItems() {
        return featureCardAdapter.getAnimators();
    }

    /**
     * Summaries are loaded off the UI thread, then the cards refresh after delay milliseconds.
     * During a health check or security scan the threat card is left out so its progress text is
     * not replaced. isRunning is checked both when posting and when running, since the activity
     * may close in between.
     */
    protected void prepareFeatureUsageData(final int delay) {
        (new AsyncTask<Object, Object, Object>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Object doInBackground(Object aobj[]) {
                ScanSummaryRegistry.populate(MainActivity.this);
                return null;
            }

            protected void onPostExecute(Object obj) {
                if (isRunning()) {
                    getUiHandler().postDelayed(new Runnable() {
                        public void run() {
                            if (isRunning()) {
                                if (workMode != WorkMode.HEALTH_CHECK && workMode != WorkMode.SECURITY_SCAN) {
                                    refreshCardsForUpdate("FeatureUsage.prepareData");
                                } else {
                                    refreshCardsExceptScan("FeatureUsage.prepareData except security scan");
                                }
                                AppPrefs.setResetPwdCalled(false);
                            }
                        }
                    }, delay);
                    super.onPostExecute(obj);
                }
            }
        }).execute(null, null, null);
    }

    /**
     * Returns the index of the first card whose id is greater than fid, or the list size if there
     * is none, and 0 for a null list. For ids [0, 2, 7] and fid 4 it returns 2.
     */
    private int findInsertIndex(List<FeatureCard> list, int fid) {
        int i = 0;
        if (list != null) {
            i = list.size();
            int j = 0;
            do {

                if (j >= list.size()) {
                    break;
                }
                if (fid < ((FeatureCard) list.get(j)).getId()) {
                    i = j;
                    break;
                }
                j++;
            } while (true);
        }
        return i;
    }

    /**
     * Linear search by card id; returns -1 when the id is absent or the list is null.
     */
    private int indexOfCard(List<FeatureCard> list, int fid) {
        int i;
        for (i = 0; list != null && i < list.size(); i++) {
            if (((FeatureCard) list.get(i)).getId() == fid) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    /**
     * Follows FeatureCard.featureOrder and adds a card for each id that shouldShowFeatureCard
     * allows; those ids all have builders, so no null card is added.
     */
    private List<FeatureCard> buildFeatureCardList() {
        Logger.debug(TAG, "setFeatureCardInfoList()");
        List<FeatureCard> featureCardInfoList = new ArrayList<>();
        int i = 0;
        Iterator iterator = FeatureCard.featureOrder.iterator();
        do {

            if (!iterator.hasNext()) {
                break;
            }
            Integer integer = (Integer) iterator.next();
            i = integer.intValue();
            if (shouldShowFeatureCard(i)) {
                FeatureCard fc = createFeatureCard(i);
                featureCardInfoList.add(fc);
            }
        } while (true);
        return featureCardInfoList;
    }

    /**
     * Showing hides the arrow, close button and counter, shows the icon only if showIcon is set,
     * brings the popup above its siblings with elevation 10 and posts its removal 5 s later, which
     * also clears scanInterrupted. The return value is the ORed result of setViewVisibility and
     * feeds updateWorkMode's change flag.
     */
    private boolean showScanCancelledPopup(boolean show, boolean showIcon, String message) {
        View scanCancelled = statusView.findViewById(R.id.scan_cancelled);
        View popupIcon = scanCancelled.findViewById(R.id.img_exclamation);
        View popupArrow = scanCancelled.findViewById(R.id.img_arrow_down);
        View popupCloseButton = scanCancelled.findViewById(R.id.tip_close);
        View popupCounterText = scanCancelled.findViewById(R.id.tv_expire_in_days);
        TextView popupText = (TextView) scanCancelled.findViewById(R.id.tv_desc);
        boolean flag = false;

        if (show) {
            popupArrow.setVisibility(View.GONE);
            int exclamationmark = showIcon ? View.VISIBLE : View.GONE;
            popupIcon.setVisibility(exclamationmark);

            popupCloseButton.setVisibility(View.GONE);
            popupCounterText.setVisibility(View.GONE);
            popupText.setText(message);
            flag |= ActivityUtil.setViewVisibility(scanCancelled, View.VISIBLE);
            scanCancelled.bringToFront();
            ViewCompat.setElevation(scanCancelled, 10f);
            ((View) scanCancelled.getParent()).requestLayout();
            ((View) scanCancelled.getParent()).invalidate();

            getUiHandler().postDelayed(new Runnable() {
                public void run() {
                    scanInterrupted = false;
                    View popup = findViewById(R.id.scan_cancelled);
                    ActivityUtil.setViewVisibility(popup, View.GONE);
                    scheduleRefresh(100, "dismiss popup");
                }
            }, 5000);
        } else {
            flag |= ActivityUtil.setViewVisibility(scanCancelled, View.GONE);
        }
        return flag;
    }

    /**
     * The count is formatted with locale grouping and becomes the first format argument, followed
     * by args; for example 1234 gives "1,234" in a US locale. Exactly 0 picks the zero string,
     * exactly 1 the singular, and every other value, negatives included, the plural.
     */
    private String formatCountStringWithArgs(int zeroResId, int singularResId, int pluralResId, int number, Object... args) {
        Object allArgs[];
        String formattedNumber = NumberFormat.getNumberInstance().format(number);
        if (args != null) {
            allArgs = new Object[args.length + 1];
            allArgs[0] = formattedNumber;
            System.arraycopy(args, 0, allArgs, 1, args.length);
        } else {
            allArgs = new Object[]{formattedNumber};
        }
        String result;
        switch (number) {
            case 0:
                result = String.format(getResources().getString(zeroResId), allArgs);
                break;
            case 1:
                result = String.format(getResources().getString(singularResId), allArgs);
                break;
            default:
                result = String.format(getResources().getString(pluralResId), allArgs);
                break;
        }
        return result;
    }

    /**
     * Same choice as formatCountStringWithArgs, with the formatted count as the only format
     * argument.
     */
    private String formatCountString(int zeroResId, int singularResId, int pluralResId, int number) {
        String formattedNumber = NumberFormat.getNumberInstance().format(number);

        String result;
        switch (number) {
            case 0:
                result = String.format(getResources().getString(zeroResId), formattedNumber);
                break;
            case 1:
                result = String.format(getResources().getString(singularResId), formattedNumber);
                break;
            default:
                result = String.format(getResources().getString(pluralResId), formattedNumber);
                break;
        }
        return result;
    }

    public void notifyCardsChanged() {
        // The null check covers calls made before initFeatureCards has created the adapter.
        if (featureCardAdapter!=null) {
            featureCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the card's position in the current list and notifies only that item.
     */
    public void notifyCardChanged(int id) {
        if (featureCardInfoList == null) {
            Logger.debug(TAG, "updateFeatureCardInfoList() : mFeatureCardInfoList is null.");
        } else {
            int i = indexOfCard(featureCardInfoList, id);
            if (featureCardAdapter != null) {
                featureCardAdapter.notifyItemChanged(i);
            }
        }
    }

    protected void showCallBlockBar() {
        // Posted with runOnUiThread so the bar can be shown from a non-UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.callBlockBar.setVisibility(View.VISIBLE);
            }
        });

    }

    private enum AnimType {
        SCAN_ANIM,      STATUS_ANIM,      CURVE_ANIM,      RIPPLE_1_ANIM,      RIPPLE_2_ANIM,      RIPPLE_3_ANIM

    }

    /**
     * Only RIPPLE_1_ANIM has a case of its own; every other type returns at once, and nothing runs
     * after the activity has stopped running.
     */
    private class AnimationEndListener implements android.view.animation.Animation.AnimationListener {
        private AnimType animType;

        public void onAnimationEnd(Animation animation) {
            if (!isRunning()) {
                return;
            }
            switch (animType) {
                case RIPPLE_1_ANIM:
                    scheduleRefresh(250, "ripple anim finished");
                    return;
                default:
                    return;
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

        public AnimationEndListener(AnimType animtype) {
            super();
            animType = animtype;
        }
    }

    /**
     * Each run checks whether the ripple should go on: it stops, and clears rippleStarted so
     * startRippleAnim can begin again, when the activity is not running, not in the foreground,
     * has nothing to fix or is not in NORMAL mode. Otherwise it replays the view's current
     * animation, or alpha_in if there is none, and reposts itself every 10 s.
     */
    private class RippleRunnable implements Runnable {
        View rippleView;
        boolean repeating;

        public void run() {
            if (!isRunning() || !isForeground() || pendingFixCount == 0 || workMode != WorkMode.NORMAL) {
                rippleStarted = false;
                return;
            }
            Animation animation = rippleView.getAnimation();
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha_in);
            }
            if (repeating) {
                animation.setAnimationListener(new AnimationEndListener(AnimType.RIPPLE_1_ANIM));
            }
            rippleView.startAnimation(animation);
            getUiHandler().postDelayed(this, 10000L);
        }

        public RippleRunnable(View view1, boolean flag) {
            super();
            repeating = false;
            rippleView = view1;
            repeating = flag;
        }

    }

    private class UiRefreshHandler extends Handler {
        /**
         * what 911 is the only message handled: it reads the pattern updater's progress and passes
         * it to updateUpdatingCircle; every other message is ignored.
         */
        public void handleMessage(Message message) {
            switch (message.what) {
                case 911:
                    UpdatePatternAgent patternUpdater = UpdatePatternAgent.getInstance();
                    int i = patternUpdater.getProgress();
                    updateUpdatingCircle(i);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The four header states chosen by updateWorkMode, each with its own set of visible header
     * views.
     */
    enum WorkMode {
        NORMAL,      UPDATE_PATTERN,      HEALTH_CHECK,      SECURITY_SCAN
    }

    private class SafeGridLayoutManager extends GridLayoutManager {
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is printed and swallowed, so that
            // layout pass ends without taking down the activity.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        public SafeGridLayoutManager(Context context, int col) {
            super(context, col);
        }
    }

}
