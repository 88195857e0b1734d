package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The result screen lists what the scan stored; a row opens the detail, Resolve the advice screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanningResultActivityTest {

    @Test
    public void listsStoredThreatsAndOpensDetailAndAdvice() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bad";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info); // a scan stores installed apps' threats
        MalwareScanDatabase db = MalwareScanDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insert("com.example.bad", "Bad App", MalwareScanDatabase.TYPE_APP, "TROJ:Test.Bad");

        ActivityController<ScanningResultActivity> controller = Robolectric.buildActivity(ScanningResultActivity.class,
                new Intent()).setup();
        ScanningResultActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_scan_result);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ScanningResultActivity.getVirusApps().size());
        assertEquals("TROJ", ScanningResultActivity.getVirusApps().get(0).getVirusType());
        assertEquals(activity.getString(R.string.scan_result_threats_found, 1),
                ((TextView) activity.findViewById(R.id.tv_scan_result_summary)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.bad", detail.getStringExtra("KEY_PACKAGE_NAME"));
        assertEquals("FROM ScanningResultActivity", detail.getStringExtra("KEY_FLAG"));

        activity.findViewById(R.id.btn_scan_result_resolve).performClick();
        assertEquals(AdviceUninstallResult.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A threat the next scan clears leaves the list when the screen comes back.
        db.removeRecord("com.example.bad");
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.scan_result_no_threat),
                ((TextView) activity.findViewById(R.id.tv_scan_result_summary)).getText().toString());
    }
}
