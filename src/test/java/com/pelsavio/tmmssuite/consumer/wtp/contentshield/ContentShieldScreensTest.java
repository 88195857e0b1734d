package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Waits for the ring: the Content Shield screen opens with its two tabs, the Wi-Fi checker counts the trusted networks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' AutoAjustSizeTextView sizes its text by measuring it; legacy Paint measures every text at one fixed size, so that loop never ends
public class ContentShieldScreensTest {

    @Test
    public void screensOpenWithTheirContent() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");

        ContentShieldActivity shield = Robolectric.buildActivity(ContentShieldActivity.class).setup().get();
        assertEquals(2, ((ViewPager) shield.findViewById(R.id.wtp_pager)).getAdapter().getCount());

        int trusted = WtpDbHelper.getWifiCount(app);
        WtpWifiCheckerActivity checker = Robolectric.buildActivity(WtpWifiCheckerActivity.class).setup().get();
        assertEquals(app.getString(R.string.wifi_trusted_desc, trusted),
                ((TextView) checker.findViewById(R.id.tv_trusted_desc)).getText().toString());
    }
}
