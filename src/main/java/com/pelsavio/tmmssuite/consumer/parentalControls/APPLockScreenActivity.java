package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Full-screen host of the app lock on the devices where the monitor does not cover the locked app
 * with a bare overlay (AppLockMonitor.useUnlockSession): this screen comes to the front over the
 * app, shows the lock view and closes once the app is unlocked or left.
 */
public class APPLockScreenActivity extends Activity {
    private String lockedPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        lockedPackage = getIntent().getStringExtra("PKG_NAME");
        if (lockedPackage == null) {
            finish();
            return;
        }
        AppLockScreenView view = new AppLockScreenView();
        view.init(lockedPackage, new AppLockScreenView.LockEventListener() {
            @Override
            public void onUnlockResult(String pkgName, boolean result) {
                AppLockMonitor.getInstance().setAppState(pkgName, 2);
                finish();
            }

            @Override
            public void onLockEvent(String pkgName, int event) {
                AppLockMonitor.getInstance().setAppState(pkgName, 3);
                finish();
            }
        });
        if (getIntent().getBooleanExtra("fingerprint_unlock_by_screen_on", false)) {
            view.resetLockoutTimer();
        }
        view.lock();
    }
}
