package com.pelsavio.optimizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void theBarsPageOffersDoNotDisturbAccessAndGivingWhatItListsClearsTheBar() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<OptimizerMainEntry> optimizer = Robolectric.buildActivity(OptimizerMainEntry.class).setup();
        View bar = optimizer.get().findViewById(R.id.perm_alert_bar);
        assertEquals(View.VISIBLE, bar.getVisibility()); // no Do Not Disturb access yet

        bar.performClick();
        Intent opened = shadowOf(optimizer.get()).getNextStartedActivity();
        AllowPermissionsActivity page = Robolectric.buildActivity(AllowPermissionsActivity.class, opened).setup().get();
        ListView list = page.findViewById(R.id.listview_result_item);
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            offered.add(((TextView) row.findViewById(R.id.tv_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_desc)).getText());
        }
        assertTrue(offered.toString(), offered.contains(
                "Do Not Disturb access: Change the ringer and Do Not Disturb settings when needed."));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        optimizer.pause().resume();
        assertEquals(View.GONE, bar.getVisibility()); // nothing missing: Optimize is no longer held back
    }

    /**
     * Drops the singleton (it keeps the binding of the test that made it); a dropped one clears the
     * singleton again when it is finalized, so that is let happen first.
     */
    private static void resetModeManager() throws Exception {
        Field instance = ModeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.gc();
        System.runFinalization();
        instance.set(null, null);
    }

    @Test
    public void withoutCpuReadingTheScreenShowsTheBatteryTemperature() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        resetModeManager();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The service's start makes the ModeManager, which binds it.
        ServiceController<OptimizerService> controller = Robolectric.buildService(OptimizerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OptimizerService.class),
                controller.get().onBind(null));
        OptimizerService service = controller.create().get();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            OptimizerMainEntry activity = Robolectric.buildActivity(OptimizerMainEntry.class).setup().get();

            // A host with a thermal sensor of its own answers that reading, which comes first.
            double cpu = ActivityUtil.getCpuTemperature();
            assertEquals((cpu > 0 ? (int) cpu : 31) + "\u00b0C",
                    ((TextView) activity.findViewById(R.id.tv_cpu)).getText().toString());
        } finally {
            service.onDestroy();
            for (Thread thread : Thread.getAllStackTraces().keySet()) { // the service's handler thread
                if (thread instanceof HandlerThread && "sync job dispatch Thread".equals(thread.getName())) {
                    ((HandlerThread) thread).quit();
                }
            }
            resetModeManager();
        }
    }
}
