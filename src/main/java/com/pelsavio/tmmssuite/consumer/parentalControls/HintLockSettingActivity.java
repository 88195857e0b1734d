/*
 * Shows one of four full-screen hints picked by the hint_extra_type Intent extra, and each one
 * closes by finishing the activity. Type 0 aligns an overflow icon and its caption with the x
 * position stored in ParentalControlsActivity.lockButtonLocation once layout is done. Type 1 shows
 * the system Settings app icon with an OK button, and type 2 closes on any tap. Type 3 cuts a hole
 * described by a serialized HintHoleRect and places its description below it. A missing extra
 * counts as type 0, and any other value sets no layout.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.tutorial.TutorialBackgroundView;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.Serializable;

public class HintLockSettingActivity extends BaseActivity
{
    private TextView menuAssistView = null;
    private ImageView overflowIcon = null;
    private Button doneButton = null;
    private TutorialBackgroundView backgroundView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.HintLockSettingActivity");
        super.onCreate(savedInstanceState);

        ActivityUtil.setupWindow(this);
        ActivityUtil.setupActivity(this);

        switch (getIntent().getIntExtra("hint_extra_type", 0))
        {
            case 0:
                setContentView(R.layout.app_lock_setting_hint);
                setupSettingHint();
                break;

            case 1:
                setContentView(R.layout.app_lock_fragment_hint);
                setupAppIconHint();
                break;

            case 2:
                setContentView(R.layout.app_lock_usage_access_hint);
                setupUsageAccessHint();
                break;

            case 3:
                setContentView(R.layout.app_lock_website_filter_hint);
                setupWebsiteFilterHint();
                break;

            default:
                break;
        }
    }

    private void setupAppIconHint()
    {
        // Loads the system Settings package only to show its icon; if the lookup throws, the stack
        // trace is printed and the icon keeps what the layout gave it.
        PackageManager manager = PackageUtils.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = manager.getPackageInfo("com.android.settings", PackageManager.GET_DISABLED_COMPONENTS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Button ok = (Button)findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HintLockSettingActivity.this.finish();
            }
        });

        int width = getWindowManager().getDefaultDisplay().getWidth();
        ImageView icon = (ImageView)findViewById(R.id.img_Icon);
        ViewGroup.LayoutParams param = icon.getLayoutParams();
        // The icon is resized only on portrait-only configurations narrower than dpToPx(640), to a
        // square of a sixth of the width plus dpToPx(4); a 720 px screen with dpToPx(4) of 8 gives
        // 128 px.
        if (getResources().getBoolean(R.bool.portrait_only) && width < ActivityUtil.dpToPx(this, 640.0f)) {
            param.width = width / 6 + ActivityUtil.dpToPx(this, 4.0f);
            param.height = width / 6 + ActivityUtil.dpToPx(this, 4.0f);
        }
        icon.setLayoutParams(param);

        if (packageInfo != null) {
            icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(manager));
        }
    }

    @SuppressLint("NewApi")
    private void setupSettingHint()
    {
        menuAssistView = (TextView)findViewById(R.id.tv_menu_assist);
        overflowIcon = (ImageView)findViewById(R.id.iv_bar_overflow);
        doneButton = (Button)findViewById(R.id.btn_tips_done);
        backgroundView = (TutorialBackgroundView)findViewById(R.id.v_background);

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                HintLockSettingActivity.this.finish();
            }
        });

        // The background hole is placed at the stored x at once; the icon and caption can only
        // move after layout, when their widths and left edges are known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backgroundView.setHoleX(ParentalControlsActivity.lockButtonLocation[0]);

            ViewTreeObserver vto;
            try {
                vto = getWindow().getDecorView().getViewTreeObserver();
                if (vto != null && vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int diff = 0;
                            int movingRange = 0;
                            int rawOverflowX = 0;

                            // Centres the icon on rawOverflowX and shifts the caption by the same
                            // distance the icon moved; with rawOverflowX 600, icon width 48 and
                            // left 500, the icon goes to x 576, diff is 76 and a caption with left
                            // 300 goes to x 376.
                            rawOverflowX = ParentalControlsActivity.lockButtonLocation[0];
                            diff = rawOverflowX - overflowIcon.getWidth() / 2 - overflowIcon.getLeft();
                            movingRange = rawOverflowX - overflowIcon.getWidth() / 2;
                            overflowIcon.setX(movingRange);
                            menuAssistView.setX(diff + menuAssistView.getLeft());

                            // Removing the listener after its first run sets the positions once;
                            // the check avoids calling an observer that is no longer alive, which
                            // would throw.
                            if (vto.isAlive())
                            {
                                vto.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            }catch (Exception e){
                // If the observer cannot be reached, the failure is logged and the icon and
                // caption keep their laid-out positions.
                Logger.error("Failed to create ViewTreeObserver");
                e.printStackTrace();
            }
        }
        else {
            ImageView overflowIcon = (ImageView)findViewById(R.id.iv_bar_overflow);
            TextView menuAssistMargin = (TextView)findViewById(R.id.tv_menu_assist_margin);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    ViewConfiguration.get(this).hasPermanentMenuKey()) {
                overflowIcon.setVisibility(View.VISIBLE);
                menuAssistMargin.setVisibility(View.GONE);
                backgroundView.setHoleMarginToMenu(1);
            }
            else {
                overflowIcon.setVisibility(View.INVISIBLE);
                menuAssistMargin.setVisibility(View.VISIBLE);
                backgroundView.setHoleMarginToMenu(60);
            }
        }
    }

    private void setupUsageAccessHint()
    {
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layout_main);
        // Any tap on the root layout closes the hint.
        relativeLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                HintLockSettingActivity.this.finish();
            }

        });
    }

    private void setupWebsiteFilterHint() {

        // Callers must put a HintHoleRect under hint_extra_hole_rect, since its fields are used
        // directly.
        HintHoleRect holeRect = (HintHoleRect)getIntent().getSerializableExtra("hint_extra_hole_rect");

        // The remainder keeps a non-negative left inside the screen width, so 1200 on a 1080 px
        // screen becomes 120; a negative left stays negative because Java's remainder keeps the
        // sign.
        holeRect.left %= getResources().getDisplayMetrics().widthPixels;
        BackgroundTransparencyView backgroundView = (BackgroundTransparencyView)findViewById(R.id.v_background);
        Logger.info("Hint hole: " + holeRect.toString());
        backgroundView.setHoleRect(holeRect);

        TextView tipDescription = (TextView)findViewById(R.id.tv_des);
        // The description sits dpToPx(20) below the hole's bottom edge: top 300, height 100 and a
        // dpToPx(20) of 40 give y 440.
        tipDescription.setY(holeRect.top + holeRect.height + ActivityUtil.dpToPx(this, 20.0f));

        Button doneButton = (Button)findViewById(R.id.btn_tips_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.HintLockSettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.HintLockSettingActivity");
        super.onStart();
    }

    /**
     * Carries the hole rectangle through an Intent extra, which needs it to be Serializable;
     * toString feeds the info log in setupWebsiteFilterHint.
     */
    public static class HintHoleRect implements Serializable {

        public int left, top, width, height;

        @Override
        public String toString() {
            return "Left: " + left + ", Top: " + top + ", Width: " + width + ", Height: " + height;
        }
    }
}
