/*
 * Shows a rating prompt whose title and options depend on the "rate_extra_from" source extra. It
 * offers rate, feedback and, for some sources, a later option. For the manual and automatic
 * sources, rate and feedback act at once; other sources route through RateConfirmDialogActivity
 * first. A close without a choice counts as a dismissal in AppPrefs, and sources other than
 * "fromManual" stop showing after three dismissals in a day. The stored show status is 1 while
 * open and reset to 0 on destroy; a status of 2 at that point also relaunches the main UI through
 * the launcher.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmssuite.service.PreferenceHelper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MpaFeedbackManager;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Calendar;

public class RateDialogActivity extends BaseActivity {
    static final private String logTag = LogTags.makeTag(RateDialogActivity.class);

    /**
     * True means the coming close counts as a dismissal. Any option tap or an early finish in
     * onCreate clears it, and a back press sets it.
     */
    private boolean shouldCountShown;
    private String source = "";

    private void startRotation() {
        ImageView imageView = (ImageView) findViewById(R.id.img_background);

        // Spins the background image about its centre, 0 to 359 degrees every 3000 ms at constant
        // speed, restarting forever.
        RotateAnimation ra = new RotateAnimation(
                0.0f,
                359.0f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(3000);
        ra.setRepeatCount(RotateAnimation.INFINITE);
        ra.setRepeatMode(RotateAnimation.RESTART);
        ra.setInterpolator(new LinearInterpolator());

        imageView.setAnimation(ra);
        ra.startNow();
    }

    private void goToMainUi(boolean findSeatEnabled, boolean startByLauncher) {
        Logger.debug(logTag, "rate goToMainUI");

        // A login-success broadcast goes out before the next screen is started.
        sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));

        Intent intent = null;
        // From the launcher path, TrackedLauncher is opened with Trigger 1; otherwise the main
        // entry screen opens directly. The only call shown passes false and true.
        if (startByLauncher) {
            intent = new Intent(this, TrackedLauncher.class);
            intent.putExtra("Trigger", 1);
        } else {
            intent = new Intent(this, TmmsSuiteComMainEntry.class);
        }

        intent.putExtra("FIND_SEAT_KEY", findSeatEnabled);
        startActivity(intent);
    }

    private void setupContent() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView giveFiveStarView = (TextView) findViewById(R.id.tv_give_five_start);
        TextView rate1View = (TextView) findViewById(R.id.rate_1);
        TextView rate2View = (TextView) findViewById(R.id.rate_2);
        TextView rate3View = (TextView) findViewById(R.id.rate_3);

        rate1View.setClickable(true);
        rate2View.setClickable(true);
        rate3View.setClickable(true);

        // "fromManual" hides the later option and falls through into "FromAuto", so both sources
        // share one title and texts. The scan, tuner and social cases change only the title,
        // keeping the layout's option texts. An unknown source keeps the layout as is.
        switch (source) {
        case "fromManual":
            rate3View.setVisibility(View.GONE);
        case "FromAuto":
            giveFiveStarView.setVisibility(View.GONE);
            titleView.setText(R.string.rate_dialog_title);
            rate1View.setText(R.string.rate_1);
            rate2View.setText(R.string.rate_2);
            break;
        case "FromScan":
            rate3View.setVisibility(View.GONE);
            titleView.setText(R.string.rate_confirm_no_risk);
            break;
        case "fromSystemTuner":
            rate3View.setVisibility(View.GONE);
            String memory = getIntent().getStringExtra("rate_battery_gain_memory");
            titleView.setText(getString(R.string.rate_confirm_memory, memory));
            break;
        case "FromFacebookScan":
            rate3View.setVisibility(View.GONE);
            titleView.setText(R.string.rate_confirm_no_social_privacy);
            break;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);

        startRotation();
    }

    // at most 3 dismissals a day
    private boolean canShowToday() {
        // Only the day of the month is stored. With stored day 14 and count 2 this returns true,
        // and with count 3 false; on day 15 the count resets to 0 and it returns true.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (AppPrefs.getRateCurrentDay() == currentDay) {
            int dismissCount = AppPrefs.getRateDismissCount();
            return dismissCount < 3;
        } else {
            AppPrefs.setRateCurrentDay(currentDay);
            AppPrefs.setRateDismissCount(0);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onDestroy, which runs after the back-press finish, reads this flag and counts the close.
        shouldCountShown = true;
    }

    public void onClick(View v) {
        // Cleared first, so any chosen option is never counted as a dismissal.
        shouldCountShown = false;

        switch (v.getId()) {
        case R.id.rate_1:
            // Both rate and feedback set the never-show flag whichever path they take. The later
            // option does not; it only marks clicked-later.
            if (source.equals("fromManual") || source.equals("FromAuto")) {
                new MenuCommonOperation(this).rateOnStore();
            } else {
                Intent intent = new Intent(this, RateConfirmDialogActivity.class);
                intent.putExtra("confirm_extra_type", "google_play");
                intent.putExtra("rate_extra_from", source);
                startActivity(intent);
            }

            AppPrefs.setNeverShowRateRecommend(true);
            finish();
            break;
        case R.id.rate_2:
            if (source.equals("fromManual") || source.equals("FromAuto")) {
                startActivity(new Intent(this, FeedbackActivity.class));
            } else {
                Intent intent = new Intent(this, RateConfirmDialogActivity.class);
                intent.putExtra("confirm_extra_type", "feedback");
                intent.putExtra("rate_extra_from", source);
                startActivity(intent);
            }

            AppPrefs.setNeverShowRateRecommend(true);
            finish();
            break;
        case R.id.rate_3:
            MainUIHelper.setClickedLater(true);

            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity" );
        AppPrefs.setRateShowStatus(1);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rate_dialog);
        ActivityUtil.setupWindow(this);

        AppPrefs.init(getApplicationContext());

        shouldCountShown = true;

        source = getIntent().getStringExtra("rate_extra_from");

        // A null or empty source closes at once without counting. Non-manual sources are closed
        // uncounted when today's limit is reached, while "fromManual" ignores the limit. Analytics
        // are logged only when the prompt is shown.
        if (TextUtils.isEmpty(source)) {
            shouldCountShown = false;
            finish();
        } else if (!source.equals("fromManual") && !canShowToday()) {
            shouldCountShown = false;
            finish();
        } else {
            setupContent();
            AnalyticsTracker.getInstance(getApplicationContext()).logRatingPopUp(source);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Status 2 starts MPA only if the EULA is accepted and help-improve is on, then always
        // opens the main UI through the launcher. The status is reset to 0 whether or not it was
        // 2.
        if (AppPrefs.getRateShowStatus() == 2) {
            if (PreferenceHelper.getInstance(getApplicationContext()).getEulaAccepted() && AppPrefs.isHelpImproveTmms()) {
                MpaFeedbackManager.startMpa(getApplicationContext());
                Logger.debug(logTag, "mpa start, eula has been accepted");
            }

            boolean findSeatEnabled = false;
            goToMainUi(findSeatEnabled, true);
        }
        AppPrefs.setRateShowStatus(0);

        if (shouldCountShown) {
            int dismissCount = AppPrefs.getRateDismissCount();
            // The count is capped at 3: 2 becomes 3, and 3 stays 3.
            if (dismissCount < 3) {
                AppPrefs.setRateDismissCount(dismissCount + 1);
            }
        }
    }
    
    @Override  
    protected void onResume() {  
        AppStartTrace.setLauncherActivityOnResumeTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity" );  
        super.onResume();  
    } 
      
    @Override  
    protected void onStart() {  
        AppStartTrace.setLauncherActivityOnStartTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity" );  
        super.onStart();  
    } 
}
