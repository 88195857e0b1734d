/*
 * Runs a memory boost from a home-screen shortcut as a translucent overlay that plays a ring
 * animation over the tapped icon, then reports how much memory was freed and closes itself.
 * onCreate picks full or quick animation from static timestamps, snapshots available memory and
 * builds the views. onStart launches a KillProcessThread that reports back through ShortCutHandler
 * on the UI thread. Message 401 arrives per process item and may drop an app icon into the rings;
 * message 500 compares memory with the snapshot, shows a toast, fades out and finishes.
 */
package com.pelsavio.optimizer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.base.ui.helper.StatusBarHelper;

public class MemoryShortCutActivity extends Activity {
    private static final String TAG = "MemoryShortCutActivity";

    private RelativeLayout animationLayout = null;
    private View bodyLayout;
    private View outerImage;
    private View innerImage;
    private View outerBgImage;
    private View pointerImage;
    private View appsLayout;

    /**
     * Slot ids are ordered odd then even, so consecutive processes fill slots 1, 3, 5, 7 before 2,
     * 4, 6, 8; the image array must keep the same order so that index i refers to one slot in
     * both.
     */
    private int[] appLayoutIds = {
            R.id.ly_app_1, R.id.ly_app_3, R.id.ly_app_5, R.id.ly_app_7,
            R.id.ly_app_2, R.id.ly_app_4, R.id.ly_app_6, R.id.ly_app_8
    };

    private int[] appImageIds = {
            R.id.img_app_1, R.id.img_app_3, R.id.img_app_5, R.id.img_app_7,
            R.id.img_app_2, R.id.img_app_4, R.id.img_app_6, R.id.img_app_8,
    };

    private ImageView[] appImages = new ImageView[appImageIds.length];
    private View[] appLayouts = new View[appLayoutIds.length];
    
    private PackageManager packageManager;
    /**
     * Counts 401 messages for this launch; animateAppIcon wraps it onto the eight slots.
     */
    private int appIndex = 0;
    private KillProcessThread scanner = null;
    /**
     * Created during instance construction on the main thread, so the no-argument Handler binds to
     * the UI looper and handleMessage may touch views.
     */
    private Handler handler = new ShortCutHandler();
    /**
     * Available-memory snapshot from onCreate; the 500 message subtracts it from a fresh reading
     * to get the gain.
     */
    private long memoryBefore = 0;
    
    private boolean fullAnimation = false;
    private boolean quickAnimation = false;
    /**
     * Static, so these timestamps persist across launches for as long as the process lives, and a
     * fresh process starts them at zero, which makes its first launch a full animation.
     */
    private static long lastBoostTime = 0;
    private static long lastCleanTime = 0;
    /**
     * Thirty minutes in milliseconds; within this window of the last full run, launches get only
     * the quick animation.
     */
    private final static int FULL_ANIMATION_TIME = 30 * 60 * 1000;
    private final static int QUICK_ANIMATION_TIME = 0;

    private void initViews() {        
        bodyLayout = findViewById(R.id.ly_body);
        bodyLayout.setBackgroundColor(getResources().getColor(R.color.trans_optimizer_shortcut_black));
        animationLayout = (RelativeLayout) findViewById(R.id.ll_animation);
        
        outerImage = findViewById(R.id.img_outer);
        innerImage = findViewById(R.id.img_inner);
        outerBgImage = findViewById(R.id.img_outer_bg);
        pointerImage = findViewById(R.id.img_pointer);
        appsLayout = findViewById(R.id.ly_apps);

        for (int i = 0; i < appImageIds.length; i++) {
            appImages[i] = (ImageView) findViewById(appImageIds[i]);
            appLayouts[i] = findViewById(appLayoutIds[i]);
        }

        appsLayout.setVisibility(View.INVISIBLE);
        // The spinning rings stay hidden only when neither mode is on; the pointer animates either
        // way.
        if (!quickAnimation && !fullAnimation) {
            outerImage.setVisibility(View.GONE);
            innerImage.setVisibility(View.GONE);
        }

        final Animation entranceAnim = AnimationUtils.loadAnimation(this,
                R.anim.optimizer_scale_rotate_alpha);
        entranceAnim.setAnimationListener(new Animation.AnimationListener() {            
            @Override
            public void onAnimationStart(Animation animation) {
                // DO NOTHING
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                // DO NOTHING
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished entrance animation so the layout does not replay it on later
                // draws.
                animationLayout.setAnimation(null);
                if (quickAnimation || fullAnimation) {
                    outerBgImage.setVisibility(View.VISIBLE);
                    outerImage.startAnimation(AnimationUtils.loadAnimation(
                            MemoryShortCutActivity.this, R.anim.optimizer_boasting));
                    innerImage.startAnimation(AnimationUtils.loadAnimation(
                            MemoryShortCutActivity.this, R.anim.optimizer_boasting_reverse));
                }
                pointerImage.startAnimation(AnimationUtils.loadAnimation(
                        MemoryShortCutActivity.this, R.anim.optimizer_boasting));
            }
        });
        
        // Source bounds are the screen rectangle of the tapped launcher icon and may be null, for
        // instance when started without a shortcut.
        final Rect rect = getIntent().getSourceBounds();
        animationLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() { 
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so positioning runs once, on the first pass after
                        // measurement when getMeasuredWidth and getMeasuredHeight are valid.
                        animationLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        Logger.info(TAG, "OnPreDrawListener");
                        int statusbarHeight = 0;
                        // From KitKat, onCreate makes the status bar translucent so content starts
                        // at the screen top; earlier versions must lift the layout by the bar
                        // height.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            statusbarHeight =  StatusBarHelper.getStatusBarHeight(MemoryShortCutActivity.this);
                    
                        // Without source bounds, center the animation on the screen
                        Rect tmRect = rect;
                        // Example: on a 1080 by 1920 screen the fallback is (539, 959, 541, 961),
                        // whose centre is (540, 960).
                        if (tmRect == null)
                            tmRect = new Rect(getResources().getDisplayMetrics().widthPixels / 2 - 1,
                                            getResources().getDisplayMetrics().heightPixels / 2 - 1,
                                            getResources().getDisplayMetrics().widthPixels / 2 + 1,
                                            getResources().getDisplayMetrics().heightPixels / 2 + 1);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) 
                                animationLayout.getLayoutParams();
                        // Centres the layout horizontally on the icon: an icon centred at x=540
                        // with a 300 px wide layout gives a left margin of 390.
                        int ledft = tmRect.centerX() - animationLayout.getMeasuredWidth() / 2;
                        // Half the rect's width is added to its top, then the resource offset is
                        // subtracted, giving the y that the layout is centred on.
                        int tmRectTop = tmRect.width() / 2 + tmRect.top - getResources().getDimensionPixelSize(R.dimen.optimizer_shortcut_offset);
                        int letop = tmRectTop - animationLayout.getMeasuredHeight() / 2-
                        		statusbarHeight;
                        int leright = - ActivityUtil.dpToPx(MemoryShortCutActivity.this, 50.0F);
                        int lebottom = - ActivityUtil.dpToPx(MemoryShortCutActivity.this, 50.0F);
                        lp.setMargins(ledft, letop, leright, lebottom);
                        
                        animationLayout.setLayoutParams(lp);
                        // Set rather than started, so the entrance animation begins on the draw
                        // this listener lets proceed by returning true.
                        animationLayout.setAnimation(entranceAnim);
                        return true;
                    }
                }
         );
    }

    private void animateAppIcon(int appIndex, String packageName) {
        // Wraps past the eighth slot, so the ninth process reuses the first slot.
        appIndex = appIndex % appLayouts.length;
        final View appView = appLayouts[appIndex];
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // A package that cannot be resolved is ignored and the slot keeps whatever icon it
            // showed before.
            appImages[appIndex].setImageDrawable(info.loadIcon(packageManager));
        } catch (Exception e) {
        }

        // Animates only when ActivityUtil.setViewVisibility reports true for making the slot
        // visible.
        if (ActivityUtil.setViewVisibility(appView, View.VISIBLE)) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.optimizer_boasting_app_falling);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //DO NOTHING
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    //DO NOTHING
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the slot once it has fallen so a later process can reuse it.
                    appView.setVisibility(View.GONE);
                }
            });
            appView.startAnimation(animation);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        // Records lifecycle timestamps for Firebase performance start-up tracing before the
        // framework callback runs; onStart and onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.pelsavio.optimizer.ui.MemoryShortCutActivity");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        Logger.debug(TAG, "onCreate");
        setContentView(R.layout.optimizer_shortcut_layout);
        ActivityUtil.setupActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
            	WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            getWindow().setAttributes(layoutParams);
        }
        
        long current  = System.currentTimeMillis();
        // Example: a launch ten minutes after a full run has a gap of 600000 ms, below 1800000, so
        // fullAnimation stays false.
        if (current - lastBoostTime >= FULL_ANIMATION_TIME) {
            fullAnimation = true;
            lastBoostTime = current;
        }

        // With a zero threshold this holds on any launch unless the system clock has moved back
        // past lastCleanTime.
        if (current - lastCleanTime >= QUICK_ANIMATION_TIME) {
            quickAnimation = true;
            lastCleanTime = current;
        }
        
        packageManager = PackageUtils.getPackageManager();
        // Must follow the flag checks, because initViews reads both flags to decide which rings to
        // show.
        initViews();
        // Taken before onStart starts the killer thread, so the reading reflects memory before any
        // process is killed.
        memoryBefore = MemoryUtils.getAvailableMemory(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.pelsavio.optimizer.ui.MemoryShortCutActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {  
        AppStartTrace.setLauncherActivityOnStartTime(
                "com.pelsavio.optimizer.ui.MemoryShortCutActivity");
        super.onStart();
        Logger.debug(TAG, "onStart");
        // A new thread is created each time the activity starts, reporting only through handler.
        scanner = KillProcessThread.createFromContext(this, null, handler);
        // Memory is measured here instead, from memoryBefore and the reading taken on message 500.
        scanner.setMeasureMemory(false);
        scanner.start();
        AnalyticsTracker.getInstance(this).logShortCutOptClick();
    }
    
    @SuppressLint("HandlerLeak")
	private class ShortCutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Completion: stops every running animation, then reports the result and fades out.
            case 500:
                outerImage.setAnimation(null);
                innerImage.setAnimation(null);
                outerBgImage.setAnimation(null);
                pointerImage.setAnimation(null);
                for (int i = 0; i < appLayouts.length; i++) {
                    appLayouts[i].setAnimation(null);
                }
                
                appsLayout.setVisibility(View.GONE);
                long memoryAfter = MemoryUtils.getAvailableMemory(getApplicationContext());
                long gainSize = memoryAfter - memoryBefore;
                
                String toastText = getString(R.string.already_optimized);
                // A gain of zero or less, for example when memory fell while the thread ran, keeps
                // the already_optimized text.
                if (gainSize > 0) {
                    MemoryUtils.FormattedSize s = MemoryUtils.formatSizeDetail(
                            getApplicationContext(), gainSize);
                    String data = s.value + s.unit;
                    toastText = getString(R.string.memory_free_info, data);
                    // The formatted gain is saved in settings and sent as an analytics event.
                    Settings2.setOptimizerGainedMemory(s.toString());
                    EventTracker.reportMemoryGained(
                            MemoryShortCutActivity.this, s.toString());
                }

                // Uses the application context so the toast stays up after this activity finishes.
                Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
                final Animation exitAnim = AnimationUtils.loadAnimation(
                        MemoryShortCutActivity.this, R.anim.alpha_out);
                exitAnim.setDuration(300);
                exitAnim.setAnimationListener(new Animation.AnimationListener() {                
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //DO NOTHING
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        //DO NOTHING
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Finishing only after the fade ends keeps the overlay from vanishing
                        // abruptly.
                        finish();
                    }
                });
                // The same animation object drives both views; its single listener finishes the
                // activity when it ends.
                animationLayout.startAnimation(exitAnim);
                bodyLayout.startAnimation(exitAnim);
                break;
                
            case 401:
                ProcessItem pi = (ProcessItem) msg.obj;
                // Icons fall only in full mode; otherwise the process is only counted.
                if (fullAnimation) {
                    ActivityUtil.setViewVisibility(appsLayout, View.VISIBLE);
                    animateAppIcon(appIndex, pi.getPackageName());
                }
                // Advances even without full animation, so the next slot choice tracks how many
                // processes have been reported.
                appIndex++;
                break;

            default:
                break;
            }           
        }
    }
}
