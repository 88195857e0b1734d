package com.pelsavio.tmmssuite.uninstallprotection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * Dialog screen shown before uninstall protection is switched on: it tells what turning it on
 * asks for (sign-in and device administrator) and answers RESULT_OK when the user goes on,
 * RESULT_CANCELED otherwise.
 */
public class EnableAlertDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_alert_dialog);
        setFinishOnTouchOutside(false);
        findViewById(R.id.btn_enable_alert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_enable_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
