package com.pelsavio.optimizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waits for the ring: the main screen shows the battery level the device reports. */
@RunWith(RobolectricTestRunner.class)
public class OptimizerMainEntryTest {

    @Test
    public void mainScreenShowsBatteryLevel() {
        BatteryManager battery = (BatteryManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 63);

        OptimizerMainEntry activity = Robolectric.buildActivity(OptimizerMainEntry.class).setup().get();

        assertEquals("63%", ((TextView) activity.findViewById(R.id.tv_battery)).getText().toString());
    }
}
