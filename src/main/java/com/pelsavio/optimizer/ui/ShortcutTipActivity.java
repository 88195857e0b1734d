/*
 * Shows a title-less window offering to add a home-screen shortcut: the OK button creates it
 * through ActivityUtil and closes, and the not-now button just closes.
 */
package com.pelsavio.optimizer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class ShortcutTipActivity extends Activity {

    /**
     * Uses FLAG_ACTIVITY_BROUGHT_TO_FRONT instead of a new-task flag.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShortcutTipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceSate) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.optimizer.ui.ShortcutTipActivity");
        // The window feature is requested before super.onCreate and setContentView, since Android
        // requires features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.optimizer_shortcut_added);
        // Window setup runs after the layout is set, so it applies to the shortcut prompt.
        ActivityUtil.setupWindow(this);
        findViewById(R.id.btn_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.createShortcut(ShortcutTipActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.optimizer.ui.ShortcutTipActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.optimizer.ui.ShortcutTipActivity");
        super.onStart();

    }
}
