package com.pelsavio.vpn.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.service.TmVpnCommService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModuleTestActivityTest {

    @Test
    public void qaScreenSwitchesTheProductThroughTheVpnService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        IBinder binder = Robolectric.buildService(TmVpnCommService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".SHARE_COMMON_SERVICE").setPackage(pkg),
                new ComponentName(app, TmVpnCommService.class), binder);
        IRemoteTmVPNService remote = IRemoteTmVPNService.Stub.asInterface(binder);

        ActivityController<ModuleTestActivity> controller = Robolectric.buildActivity(ModuleTestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ModuleTestActivity activity = controller.get();
        assertFalse(remote.isProductVPNEnable(pkg));

        activity.findViewById(R.id.btn_test_product).performClick();
        assertTrue(remote.isProductVPNEnable(pkg));
        assertEquals("Test Product Enabled", ((TextView) activity.findViewById(R.id.view_test_product)).getText().toString());

        activity.findViewById(R.id.btn_test_product).performClick();
        assertFalse(remote.isProductVPNEnable(pkg));
    }
}
