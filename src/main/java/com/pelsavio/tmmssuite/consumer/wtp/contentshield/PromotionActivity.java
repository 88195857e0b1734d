/*
 * Shows the Content Shield promotion screen in one of three forms chosen by intent extras: feature
 * demo, migration, or introduction without the take button. The static starters set those extras,
 * and onCreate reads them after binding the views. The take button turns the WRS setting on and
 * hands over to ContentShieldActivity, marking the launch when it came from the demo. Only the
 * non-demo forms clear the migrated and first-use preferences.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class PromotionActivity extends BaseActivity {
    /**
     * Read from EXTRA_FEATURE_DEMO in onCreate and used later by onClick to mark the
     * ContentShieldActivity launch.
     */
    private boolean isFeatureDemo = false;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.tv_learn_more)
    TextView mTvLearnMore;
    @BindView(R.id.btn_take)
    TextView mTvTake;
    @BindView(R.id.img_promotion)
    ImageView mImgPromotion;
    /**
     * Passes no extras, so onCreate uses its defaults: not a demo, and migrate true.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.survey_small_big_normal, -1);
    }

    /**
     * Passing false hides the take button, leaving the introduction text and learn more.
     */
    public static void startWithMigrate(Activity activity, boolean migrate) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("EXTRA_SHOW_MIGRATE", migrate);
        activity.startActivity(intent);
    }

    public static void startFeatureDemo(Activity activity) {
        Logger.debug("PromotionActivity", "showFeaturedDemo");
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("EXTRA_FEATURE_DEMO", true);
        activity.startActivity(intent);
    }

    /**
     * Take enables the WRS setting before starting ContentShieldActivity and then closes this
     * screen. Learn more leaves this screen open.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:
                finish();
                break;

            case R.id.btn_take:
                WtpSettings.getInstance().setWrsEnabled(true);
                Intent intent = new Intent(this, ContentShieldActivity.class);
                if (isFeatureDemo) {
                    intent.putExtra("is_source", "from_feature_demo");
                }
                startActivity(intent);
                finish();
                break;
            case R.id.tv_learn_more:
                UrlProvider.openPage(this, "Full", "CS");
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        // The start-trace call comes before super.onCreate, and requestWindowFeature has to run
        // before setContentView adds content.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity");
        requestWindowFeature(1);
        super.onCreate(bundle);
        Logger.debug("PromotionActivity", "onCreate");
        setContentView(R.layout.wtp_promotion);
        ActivityUtil.setupActivity(this);
        // Binding must follow setContentView, and the annotated fields stay null until this call.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing EXTRA_SHOW_MIGRATE counts as true. Example: start() sends no extras, so the
        // migration title and description appear and learn more is hidden.
        boolean migrate = intent.getBooleanExtra("EXTRA_SHOW_MIGRATE", true);
        isFeatureDemo = intent.getBooleanExtra("EXTRA_FEATURE_DEMO", false);
        Logger.debug("PromotionActivity", "onCreate" + isFeatureDemo);
        // The demo form takes precedence over the migrate flag and leaves the preferences
        // unchanged.
        if (isFeatureDemo) {
            mImgPromotion.setImageDrawable(getResources().getDrawable(R.drawable.img_ss__promotion));
            mTvTitle.setText(R.string.feature_demo_promotion_title);
            mTvDesc.setText(R.string.feature_demo_promotion_desc);
            mTvLearnMore.setVisibility(View.GONE);
        } else {
            if (migrate) {
                mTvTitle.setText(R.string.content_shield_introduction_title_for_migrate);
                mTvDesc.setText(R.string.content_shield_introduction_desc_for_migrate);
                mTvLearnMore.setVisibility(View.GONE);
            } else {
                mTvTake.setVisibility(View.GONE);
            }
            // Cleared every time a non-demo form opens, whichever text was shown.
            AppPrefs.setMigratedToCs(false);
            AppPrefs.setFirstUseCs(false);
        }
    }


    @Override protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity");
        super.onResume();
    }

    @Override protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity");
        super.onStart();
    }
}
