package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockPhoneThread;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waits for the ring: AntitheftReceiver reaches NetworkJobManager, LicenseManager and MainService. */
@RunWith(RobolectricTestRunner.class)
public class AntitheftReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, (Context) app);
        ActionRunner.name = app.getPackageName();
        AppPrefs.init(app);
    }

    private void send(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        new AntitheftReceiver().onReceive(app, intent);
    }

    @Test
    public void unlockClearsTheLockEvenWithoutLicence() {
        AppPrefs.setLock(true);
        LockPhoneThread.canLeave = false;
        send("com.pelsavio.tmmssuite.UNLOCK");
        assertFalse(AppPrefs.isLocked());
        assertTrue(LockPhoneThread.canLeave);
    }

    @Test
    public void lockIsRefusedWhileTheLicenceServerRefuses() {
        AppPrefs.setLock(false);
        LockPhoneThread.canLeave = true;
        send("com.pelsavio.tmmssuite.LOCK");
        assertFalse(AppPrefs.isLocked());
        assertTrue(LockPhoneThread.canLeave);
    }
}
