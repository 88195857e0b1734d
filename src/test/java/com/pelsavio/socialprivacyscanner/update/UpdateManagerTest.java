package com.pelsavio.socialprivacyscanner.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The privacy pattern's update from the stand-in server: a newer build is installed, the same one only checked. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void aNewerPatternIsInstalledAndThenUpToDate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        StandInBackEnd backEnd = StandInBackEnd.startAll(0);
        try {
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, 0).edit().putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            UpdateManager manager = UpdateManager.getInstance(app);
            manager.initPreference();

            assertEquals(0, manager.update());
            assertEquals(2200, manager.getLocalPatternVersion().getInt(UpdateManager.BUILDNUMBER));
            assertTrue(new String(Files.readAllBytes(Paths.get(UpdateManager.getMFBScannerPath())), "UTF-8").contains("function TriggerMFBScan()"));
            assertTrue(Files.size(Paths.get(UpdateManager.getJQueryPath())) > 80000);

            assertEquals(7, manager.update());
            assertEquals(2, backEnd.recorded("PrivacyPatternVersion").size());
            assertEquals(1, backEnd.recorded("PrivacyPatternPackage").size());
        } finally {
            backEnd.stop();
        }
    }
}
