/*
 * Shows a two-button confirm dialog, driven by two extras: where the prompt came from and which
 * action to confirm. The type "google_play" makes "yes" open the store rating flow; any other type
 * makes it open FeedbackActivity. "Not now" just closes. Every button closes the dialog, and the
 * window is narrowed to 80% of the screen width.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class RateConfirmDialogActivity extends BaseActivity {
    /**
     * Set true in onCreate, then cleared by each button just before it finishes the activity.
     */
    private boolean actionPending;
    private String fromSource = "";
    private String confirmType = "";

    private void setupButtons() {
        // A missing or empty extra (TextUtils.isEmpty treats null as empty) returns early. The
        // buttons then get no listeners and the window width is left unchanged.
        if (TextUtils.isEmpty(fromSource) || TextUtils.isEmpty(confirmType)) {
            return;
        }

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        final Button notNowBtn = (Button) findViewById(R.id.tv_not_now);
        final Button yesBtn = (Button) findViewById(R.id.tv_yes);

        notNowBtn.setClickable(true);
        yesBtn.setClickable(true);

        // Only the exact text "google_play" selects the store branch; "feedback" or any other
        // value gets the feedback branch.
        if (confirmType.equals("google_play")) {
            titleView.setText(R.string.rate_confirm_rate);

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    yesBtn.setBackgroundResource(R.drawable.btn_bg_left_pressed);

                    new MenuCommonOperation(RateConfirmDialogActivity.this).rateOnStore();

                    actionPending = false;
                    RateConfirmDialogActivity.this.finish();
                }
            });
        } else {
            titleView.setText(R.string.rate_confirm_feedback);

            yesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    yesBtn.setBackgroundResource(R.drawable.btn_bg_left_pressed);

                    startActivity(new Intent(
                            RateConfirmDialogActivity.this,
                            FeedbackActivity.class));

                    actionPending = false;
                    RateConfirmDialogActivity.this.finish();
                }
            });
        }

        notNowBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notNowBtn.setBackgroundResource(R.drawable.btn_bg_right_pressed);

                actionPending = false;
                RateConfirmDialogActivity.this.finish();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog width is 80% of the display width, cut to an int; for example, 1080 px gives
        // 864.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateConfirmDialogActivity" );
        // The no-title feature must be requested before content is added, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rate_confirm_dialog);
        ActivityUtil.setupWindow(this);

        actionPending = true;

        // Both extras must be read before setupButtons, which returns early when either is empty.
        fromSource = getIntent().getStringExtra("rate_extra_from");
        confirmType = getIntent().getStringExtra("confirm_extra_type");

        setupButtons();
    }
    
    @Override  
    protected void onResume() {  
        AppStartTrace.setLauncherActivityOnResumeTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateConfirmDialogActivity" );  
        super.onResume();  
    } 
      
    @Override  
    protected void onStart() {  
        AppStartTrace.setLauncherActivityOnStartTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.RateConfirmDialogActivity" );  
        super.onStart();  
    } 
}
