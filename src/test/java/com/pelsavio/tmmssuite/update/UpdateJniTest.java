package com.pelsavio.tmmssuite.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

/**
 * Product self-update: the update check goes through the ActiveUpdate engine (libupdatejni); with
 * no update server reachable it must end as a network failure and offer no new version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJniTest {

    @Test
    public void updateCheckWithoutServerOffersNoNewVersion() {
        DataMap appData = new DataMap();
        ActionRunner.setDataMap(appData);
        ActionRunner.putValue(AppKeys.appContextKey, (Context) RuntimeEnvironment.getApplication());
        Properties props = new Properties();
        props.setProperty("NewVersion", "stale");
        DataMap params = new DataMap();

        assertEquals(-8, UpdateJni.getUpdateInfo(params, props));
        assertNull(props.getProperty("NewVersion"));
        assertEquals("http://updates.example/updates", params.get(UpdateConfig.auAddress));
        assertEquals(-8, UpdateJni.resultVer);
    }
}
