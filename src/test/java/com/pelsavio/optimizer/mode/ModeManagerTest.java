package com.pelsavio.optimizer.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelsavio.optimizer.phoneonly.PhoneOnlyManager;
import com.pelsavio.optimizer.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Waits for the ring: Just a Phone switches the features off and restores them. */
@RunWith(RobolectricTestRunner.class)
public class ModeManagerTest {

    @Test
    public void justAPhoneTurnsFeaturesOffAndBackOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton keeps the context of the process's first Application: drop the one an
        // earlier test built so it switches this test's Wi-Fi.
        Field instance = ModeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settings2.init(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();

        PhoneOnlyManager jaf = ModeManager.getInstance(app).getBatteryController();
        jaf.resetStore();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jaf.isEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());

        jaf.switchFeatures();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(jaf.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }
}
