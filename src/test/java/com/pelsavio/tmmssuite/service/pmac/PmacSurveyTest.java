package com.pelsavio.tmmssuite.service.pmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.service.JobResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PmacSurveyTest {

    private static Application ready() {
        Application context = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, (Context) context);
        Settings2.init(context);
        return context;
    }

    /** The PMAC server's popup query answers with this popup. */
    private static void receivePopup(Context context, String popup) throws Exception {
        JobResult<String> result = new JobResult<String>();
        result.result = Base64.encodeToString(popup.getBytes("UTF-8"), Base64.NO_WRAP);
        new PmacMessageReceiver().onReceive(context, new Intent("com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ").putExtra("job_result", result));
    }

    @Test
    public void surveyPopupWaitsAsANotificationAndItsScreenCanDropIt() throws Exception {
        Application context = ready();
        String popup = new JSONObject().put("NOTIFICATION_BAR_TXT", "Tell us what you think")
                .put("NOTIFICATION_ACTION", "SURVEY")
                .put("URL", "http://survey.example/s?SurveyDisplayType=NULL&DelayHours=0").toString();
        receivePopup(context, popup);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID_SURVEY));
        assertTrue(PmacSurvey.hasSurvey());

        PmacSurveyActivity activity = Robolectric.buildActivity(PmacSurveyActivity.class).setup().get();
        activity.findViewById(R.id.btn_skip).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(PmacSurvey.hasSurvey());
    }

    @Test
    public void popupNotificationShowsItsExpandTitle() throws Exception {
        Application context = ready();
        String popup = new JSONObject().put("NOTIFICATION_BAR_TXT", "Your protection ends soon")
                .put("NOTIFICATION_EXPAND_TITLE", "Renew today").put("NOTIFICATION_EXPAND_MSG", "Keep your phone protected")
                .put("NOTIFICATION_ACTION", "GOTOURL").put("URL", "http://store.example/renew").toString();
        receivePopup(context, popup);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID);
        assertEquals("Renew today", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
