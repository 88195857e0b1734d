package com.pelsavio.tmmssuite.consumer.parentalControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Waits for the ring: AppLockScreenView reaches NetworkJobManager, LicenseManager and MainService. */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenViewTest {
    private Application app;
    private WindowManager windowManager;
    private final boolean[] unlocked = new boolean[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, (Context) app);
        ActionRunner.name = app.getPackageName();
        AppPrefs.init(app);
        AppPrefs.setAppLockPasswordType(2);
        AppPrefs.setAppLockPasswordValue("2580");
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    private java.util.List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private EditText showLock() {
        AppLockScreenView view = new AppLockScreenView();
        view.init("com.example.locked", new AppLockScreenView.LockEventListener() {
            @Override
            public void onLockEvent(String packageName, int event) {
            }

            @Override
            public void onUnlockResult(String packageName, boolean result) {
                unlocked[0] = true;
            }
        });
        view.lock();
        View root = views().get(0);
        return (EditText) root.findViewById(R.id.et_password);
    }

    @Test
    public void lockedAppOpensWithRightPinOnly() {
        EditText pin = showLock();
        pin.setText("1111");
        assertFalse(unlocked[0]);
        assertEquals(1, views().size());
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        pin.setText("2580");
        assertTrue(unlocked[0]);
        assertEquals(0, views().size());
    }

    @Test
    public void monitorShowsNoLockWhileTheLicenceServerRefuses() {
        app.getSharedPreferences("SHAREDPREFS_APP_LOCKED", 0).edit().putBoolean("com.example.locked", true).commit();
        AppPrefs.setAppLockSwitchEnableState(true);
        AppLockMonitor.getInstance().register(null);
        AppLockMonitor.getInstance().onForegroundPackageChanged("com.example.locked", null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, views().size());
    }
}
