package com.pelsavio.tmmssuite.ext.wtp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The alert shown over a messaging app for a blocked link: it lists the links, and "allow" lets the last one through. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeAlert4UrlTest {

    @Test
    public void messagingAlertListsBlockedLinksAndAllowsTheLast() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);

        Intent intent = new Intent(app, RealtimeAlert4Line.class).putExtra("ACTION_DATA_URL", "http://www.malware.test/a");
        ActivityController<RealtimeAlert4Line> controller = Robolectric.buildActivity(RealtimeAlert4Line.class, intent).setup();
        RealtimeAlert4Line alert = controller.get();
        assertEquals(app.getString(R.string.im_block_title), ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());

        controller.newIntent(new Intent(app, RealtimeAlert4Line.class).putExtra("ACTION_DATA_URL", "https://phishing.test/b"));
        ListView list = alert.findViewById(R.id.url_list);
        assertEquals(2, list.getAdapter().getCount());

        View allow = alert.findViewById(R.id.tv_allow_url);
        assertEquals(View.VISIBLE, allow.getVisibility());
        allow.performClick();
        assertTrue(WtpSettings.getInstance().isFlag("phishing.test/b"));
        assertFalse(WtpSettings.getInstance().isFlag("www.malware.test/a"));
        assertTrue(alert.isFinishing());
    }
}
