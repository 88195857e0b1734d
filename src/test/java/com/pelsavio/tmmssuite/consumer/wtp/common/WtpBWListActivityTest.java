package com.pelsavio.tmmssuite.consumer.wtp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.wtp.dao.PcBlackTable;
import com.pelsavio.tmmssuite.wtp.filter.UrlMatcher;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Waits for the ring: a URL added on the blocked-list screen shows in its list and joins the black list rules. */
@RunWith(RobolectricTestRunner.class)
public class WtpBWListActivityTest {

    @Test
    public void addedUrlShowsInTheListAndIsMatched() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");

        Intent intent = new Intent(app, WtpBWListActivity.class).putExtra("wtp_list_type", 1).putExtra("wtp_func_type", 1);
        WtpBWListActivity activity = Robolectric.buildActivity(WtpBWListActivity.class, intent).setup().get();
        activity.findViewById(R.id.rl_wtp_add_item).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alitem_name)).setText("casino");
        ((EditText) dialog.findViewById(R.id.alitem_url)).setText("http://casino.example.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount()); // the site and its wildcard form
        assertTrue(UrlMatcher.getInstance().matchesPattern(2, "casino.example.test/any/page"));
    }

    @Test
    public void tappingARowOnAPasswordProtectedListAsksForThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");
        new PcBlackTable(app).insertEntry("http://casino.example.test", "casino");

        WtpBWListActivity activity = Robolectric.buildActivity(WtpBWListActivity.class, new Intent(app, WtpBWListActivity.class)
                .putExtra("wtp_list_type", 1).putExtra("wtp_func_type", 2)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasswordCheckActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
