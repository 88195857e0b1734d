package com.pelsavio.tmmssuite.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The permission checks the feature screens and reminders rest on follow the grants.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void runtimePermissionFollowsTheGrant() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PermissionUtil.hasPermission(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.CAMERA));
        assertFalse(PermissionUtil.isStorageAccessGranted(app));
    }

    @Test
    public void specialAccessesFollowTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionUtil.canDrawOverlays(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtil.canDrawOverlays(app));

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionUtil.hasUsageAccess(app));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionUtil.hasUsageAccess(app));
    }
}
