/*
 * Shows a two-button dialog: cancel just closes it, and buy opens one of three license or purchase
 * screens and then closes it. The buttons are found with findViewById after setContentView and
 * given anonymous click listeners.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class BillingExpiredAlertActivity extends BaseActivity {

    Button btnCancel;
    Button btnBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.BillingExpiredAlertActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billingsecurity_expired_dialog);
        ActivityUtil.setupWindow(this);
        // findViewById returns null if the layout lacks the id, and setting the listener below
        // would then fail.
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnBuy = (Button) findViewById(R.id.btn_buy);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The order decides ties: when isCessp holds, InputAKActivity opens even during a
                // free trial. Otherwise a free trial leads to PremiumFeaturesPurchaseActivity, and
                // every other case leads to ExtendProtection.
                if (AntiSpamEnv.isCessp()) {
                    intent = new Intent(BillingExpiredAlertActivity.this, InputAKActivity.class);
                } else if (AbTestConfig.isInFreeTrial(BillingExpiredAlertActivity.this)) {
                    intent = new Intent(BillingExpiredAlertActivity.this, PremiumFeaturesPurchaseActivity.class);
                } else {
                    intent = new Intent(BillingExpiredAlertActivity.this, ExtendProtection.class);
                }
                startActivity(intent);
                // Finishing after the start keeps the dialog from staying behind the chosen
                // screen.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.BillingExpiredAlertActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.BillingExpiredAlertActivity");
        super.onStart();
    }

}
