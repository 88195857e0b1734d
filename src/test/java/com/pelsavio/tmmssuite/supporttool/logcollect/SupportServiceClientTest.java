package com.pelsavio.tmmssuite.supporttool.logcollect;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CtisResult;
import com.pelsavio.tmmssuite.supporttool.util.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The support tool's SOAP calls reach the server the ServiceConfig setting points at. */
@RunWith(RobolectricTestRunner.class)
public class SupportServiceClientTest {

    @Test
    public void tokenAndStartCallsGoToTheSetServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        try {
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, 0).edit().putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            LogConfig.init(app);
            SupportServiceClient client = new SupportServiceClient();
            client.setContext(app);

            CtisResult token = client.requestSupportToken("guid-1", "Security", "10.3.0");
            assertEquals("guid-1", token.getLogFileName());
            assertEquals("1", client.startLog("guid-1", "log.zip", "42", "2026/01/01 00:00:00", "Android", "15", "Security", "10.3.0", ""));
            assertEquals("log.zip", backEnd.recorded("ProductLogToStartWithoutGuid").get(0).getString("P_LogFileName"));
        } finally {
            backEnd.stop();
        }
    }
}
