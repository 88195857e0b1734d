package com.pelsavio.billingsecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.billingsecurity.common.AppInfo;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The Pay Guard screens open with their layouts: the main screen's three tabs, the unsafe Wi-Fi alert. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' AutoAjustSizeTextView sizes its text by measuring it
public class PayGuardScreensTest {

    @Test
    public void mainScreenAndWifiAlertOpen() {
        PayGuardActivity main = Robolectric.buildActivity(PayGuardActivity.class).setup().get();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.payguard_pager)).getAdapter().getCount());
        assertFalse(main.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingAlertActivity.class)
                .setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_net_unsafe")
                .putExtra("key_connection_name", "HomeWifi");
        BillingAlertActivity alert = Robolectric.buildActivity(BillingAlertActivity.class, intent).setup().get();
        assertEquals(alert.getString(R.string.payguard_wifi_issue_popup_desc, "HomeWifi"),
                ((TextView) alert.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void theHeaderLeavesCheckingWhenTheChecksEnd() {
        PayGuardActivity main = Robolectric.buildActivity(PayGuardActivity.class).setup().get();
        main.startCheck();
        assertEquals(main.getString(R.string.payguard_status_protected),
                ((TextView) main.findViewById(R.id.payguard_status)).getText().toString());
        main.wifiStatus = 4; // no network: no Wi-Fi risk, as the launch check has it
        new PayGuardPresenter(main, false).refresh();
        assertEquals(main.getString(R.string.payguard_status_protected),
                ((TextView) main.findViewById(R.id.payguard_status)).getText().toString());
    }

    /** With the licence expired, Pay Guard still opens from the main screen's card, and the shortcut shows its apps. */
    @Test
    public void theShortcutIsOnWhenTheMainScreenIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance(app).setEulaAccepted(true);
        MainActivity main = Robolectric.buildActivity(TmmsSuiteComMainEntry.class).setup().get();
        ViewGroup cards = main.findViewById(R.id.recycler);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 8000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.tv_feature_name);
            if (name != null && name.getText().toString().equals("Pay Guard")) {
                cards.getChildAt(i).findViewById(R.id.ll_feature_card).performClick();
            }
        }
        assertEquals(PayGuardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PayGuardShortCutActivity shortcut = Robolectric.buildActivity(PayGuardShortCutActivity.class).setup().get();
        assertEquals("", ((TextView) shortcut.findViewById(R.id.textView_expired_desc)).getText().toString());
        assertTrue(shortcut.findViewById(R.id.frag_launcher).findViewById(R.id.add_app).isShown());
    }

    /** A banking app added to Pay Guard shows its name on its tile and opens from it after the safe-launch checks. */
    @Test
    public void anAddedAppOpensFromItsTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.getInstance(app).setEulaAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the Wi-Fi checker on and no check running (an earlier test's may still be marked in this process)
        WtpSettings.getInstance().put(WtpSettings.wifiCheckerStatus, true);
        WifiSecurityStatus.setTurnedOn(false);
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.example.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        bank.applicationInfo.nonLocalizedLabel = "My Bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        ComponentName launcher = new ComponentName(bank.packageName, "com.example.bank.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        AppInfo chosen = new AppInfo();
        chosen.packageName = "My Bank";
        chosen.appName = bank.packageName;
        HashMap<String, AppInfo> map = new HashMap<>();
        map.put(chosen.appName, chosen);
        BillingAppHelper.getInstance().addAppsFromMap(app, map);

        PayGuardActivity main = Robolectric.buildActivity(PayGuardActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.id_others_launcher_card).findViewById(R.id.id_payguard_app_launcher);
        for (int i = 0; i < 100 && tiles.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 600);
        View tile = tiles.getChildAt(0);
        assertEquals("My Bank", ((TextView) tile.findViewById(R.id.tv_app_name)).getText().toString());
        tile.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !PayGuardLaunchingActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity(); // past Pay Guard's first-use prompt, which may come first
        }
        PayGuardLaunchingActivity launching = Robolectric.buildActivity(PayGuardLaunchingActivity.class, next).setup().get();
        Intent opened = null;
        for (int i = 0; i < 100 && (opened == null || !launcher.equals(opened.getComponent())); i++) { // past the prompt too
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            opened = shadowOf(launching).getNextStartedActivity();
        }
        assertEquals(launcher, opened.getComponent());
    }

    /** A Wi-Fi alert shown in the window of an earlier device alert offers its button again. */
    @Test
    public void aWifiAlertAfterTheDeviceAlertHasItsButton() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BillingAlertActivity> alert = Robolectric.buildActivity(BillingAlertActivity.class,
                new Intent(app, BillingAlertActivity.class).setAction("com.pelsavio.tmmssuite.action.BillingSecurity_device_unsafe")).setup();
        alert.newIntent(new Intent(app, BillingAlertActivity.class)
                .setAction("com.pelsavio.tmmssuite.action.BillingSecurity_scan_net_unsafe").putExtra("key_connection_name", "HomeWifi"));
        assertEquals(View.VISIBLE, alert.get().findViewById(R.id.btn_open).getVisibility());
    }
}
