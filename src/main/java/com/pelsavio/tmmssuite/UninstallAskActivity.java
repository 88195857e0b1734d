/*
 * Confirmation screen for removing the app. The Back key is swallowed, so the user must press one
 * of the two buttons. Remove calls UninstallHelper.uninstallPackage and closes the screen. Cancel
 * sends a "cancel_uninstall" broadcast with the package name as its category, then closes. The
 * screen also points a support link at an IKB URL built for "SignIn" and "SI4", and records
 * Firebase Performance start-trace times.
 */
package com.pelsavio.tmmssuite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.UninstallHelper;

public class UninstallAskActivity extends Activity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both key-down and key-up, so the activity never reacts to it. Other
        // keys and actions go to the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.UninstallAskActivity");
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uninstall_ask);
        com.pelsavio.tmmssuite.util.ActivityUtil.setupActivity(this);

        Button btnRemove = (Button) this.findViewById(R.id.btn_remove);
        Button btnCancel = (Button) this.findViewById(R.id.btn_cancel);

        com.pelsavio.tmmssuite.ikb.SupportDetailLink ikb_support_link = (com.pelsavio.tmmssuite.ikb.SupportDetailLink) this.findViewById(R.id.ikb_support_link);
        String url = com.pelsavio.tmmssuite.ikb.IkbUrlBuilder.buildIkbUrl(this, "SignIn", "SI4");
        ikb_support_link.setSupportURL(url);

        btnRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UninstallHelper
                        .uninstallPackage(UninstallAskActivity.this);
                // The screen closes right after asking for the uninstall, whatever that call does.
                UninstallAskActivity.this.finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cancel_uninstall");
                // Only receivers whose intent filter lists this package's name as a category will
                // match this broadcast.
                intent.addCategory(getPackageName());
                sendBroadcast(intent);
                UninstallAskActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.UninstallAskActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.UninstallAskActivity");
        super.onStart();
    }
}
