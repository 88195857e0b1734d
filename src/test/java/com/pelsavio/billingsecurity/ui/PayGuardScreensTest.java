package com.pelsavio.billingsecurity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
}
