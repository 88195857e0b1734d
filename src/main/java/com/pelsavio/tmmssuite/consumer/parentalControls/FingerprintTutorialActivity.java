/*
 * Offers fingerprint unlock for the app named by the source Intent extra and shows that app's name
 * in the title and tip. Choosing to use it saves the preference, locks both choices, swaps in the
 * activated icon with a fade and finishes a second later. Choosing not now finishes at once and
 * leaves the preference unchanged.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class FingerprintTutorialActivity extends TrackedActivity {

    private ImageView iconView;
    private Button useButton;
    private TextView titleView;
    private TextView tipView;
    private TextView notNowView;
    private String source = "";
    private String sourceName = "";
    /**
     * Created in the constructor without a Looper argument, so it posts to the thread that builds
     * the activity; it only carries the delayed finish.
     */
    private Handler handler;

    public FingerprintTutorialActivity() {
        handler = new Handler();
    }

    private void initViews() {
        source = getIntent().getStringExtra("source");
        sourceName = PackageUtils.getAppLabel(source);
        // A null or empty source leaves real_source null, which String.format renders as the text
        // null; three of the app's own package names map to fixed strings and any other source
        // uses its label.
        String real_source = null;
        if (source == null || source.isEmpty()) {
            real_source = null;
        } else {
            if (source.equals("com.pelsavio.tmms.self")) {
                real_source = getString(com.pelsavio.trendvpn.R.string.app_name);
            } else if (source.equals("com.pelsavio.tmms.pc")) {
                real_source = getString(R.string.parental_controls);
            } else if (source.equals("com.pelsavio.tmms.ldp")) {
                real_source = getString(R.string.antitheft_title);
            } else {
                real_source = sourceName;
            }
        }

        titleView = (TextView) findViewById(R.id.tv_fingerprint_tutorial_title);
        titleView.setText(String.format(getString(R.string.fingerprint_tutorial_title), real_source));

        tipView = (TextView) findViewById(R.id.tv_fingerprint_tutorial_tip_one);
        tipView.setText(String.format(getString(R.string.fingerprint_unlock_hint), real_source));

        iconView = (ImageView) findViewById(R.id.img_fingerprint_icon);
        useButton = (Button) findViewById(R.id.btn_use_fingerprint);
        notNowView = (TextView) findViewById(R.id.tv_not_now);
    }

    private void bindClickListeners() {
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPrefs.setUseFingerprintForUnlock(true);

                // Disabling both controls keeps a second tap from posting another finish or
                // reaching not now during the one-second wait.
                useButton.setEnabled(false);
                notNowView.setEnabled(false);
                notNowView.setTextColor(getResources().
                        getColor(R.color.scan_percent_blue_transparent));

                iconView.setImageResource(R.drawable.img_fingerprint_activated);

                Animation anim = AnimationUtils.loadAnimation(FingerprintTutorialActivity.this, R.anim.alpha_in);
                iconView.startAnimation(anim);

                // Finishes 1000 ms later so the fade-in of the activated icon can be seen;
                // onDestroy removes this runnable if the activity ends first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FingerprintTutorialActivity.this.finish();
                    }
                }, 1000);
            }
        });

        notNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FingerprintTutorialActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the time of this lifecycle step for Firebase Performance's app start trace
        // before the super call; onStart and onResume do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.FingerprintTutorialActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_tutorial);

        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every pending callback and message, including the delayed finish.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.FingerprintTutorialActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.FingerprintTutorialActivity");
        super.onStart();
    }
}
