package com.pelsavio.androidmup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelsavio.androidmup.aidl.IMupAgentService;
import com.pelsavio.androidmup.aidl.IMupProductService;
import com.pelsavio.androidmup.aidl.IProductCallback;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MupAgentTest {
    private static final String AGENT = "com.example.mupagent";

    private final HashMap<String, HashMap> synced = new HashMap<String, HashMap>();
    private final MupInterface app = new MupInterface() {
        public void handleCommand(String command) { }
        public boolean syncAccountInfo(HashMap infoMap) { synced.put("account", infoMap); return true; }
        public void syncAuthkey(HashMap infoMap) { synced.put("authkey", infoMap); }
        public void syncHashedPassowrd(HashMap infoMap) { }
        public void syncOmegaError(HashMap infoMap) { }
    };

    private Application init(boolean agentInstalled) {
        Application context = RuntimeEnvironment.getApplication();
        if (agentInstalled) {
            PackageInfo info = new PackageInfo();
            info.packageName = AGENT;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        HashMap<String, String> initInfo = new HashMap<String, String>();
        initInfo.put(MupConsts.AGENT_PKG_NAME, AGENT);
        initInfo.put(MupConsts.APP_VERSION, "10.3.0");
        MupAgent.init(context, initInfo, app);
        return context;
    }

    @Test
    public void getLicenseAsksTheAgentAppAndHandsItsAnswerToTheListener() throws Exception {
        Application context = init(true);
        final String[] askedFor = new String[1];
        IMupAgentService.Stub agent = new IMupAgentService.Stub() {
            public String getMupAccountType() { return null; }
            public String getAccountInfo(String packageName) { return null; }
            public String getJBDeviceInfo() { return null; }
            public void sendAccountTypeInfo(String accountInfo) { }
            public void sendChangedPasswordInfo(String passwordInfo) { }
            public void notifyMupServerError(String errorInfo) { }
            public void startActivation(String appInfo, IProductCallback callback) { }
            public void startGetLicense(String packageName, IProductCallback callback) throws android.os.RemoteException {
                askedFor[0] = packageName;
                callback.onResult("{\"ReturnCode\":\"0\",\"LicenseStatus\":\"F\"}");
            }
            public void syncProductDeviceInfo(String deviceInfo) { }
        };
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("pelsavio.intent.action.MUP_AGENT_REMOTE_SERVICE").setPackage(AGENT),
                new ComponentName(AGENT, AGENT + ".AgentService"), agent);

        final HashMap[] result = new HashMap[1];
        MupAgent.getLicense(map -> result[0] = map);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getPackageName(), askedFor[0]);
        assertEquals("F", result[0].get("LicenseStatus"));
    }

    @Test
    public void withoutTheAgentAppEveryCallIsRefused() {
        init(false);
        try {
            MupAgent.getLicense(map -> fail("no answer expected"));
            fail("MupNotInstalledException expected");
        } catch (MupNotInstalledException expected) {
        }
    }

    @Test
    public void productServiceHandsTheAgentsSyncToTheApp() throws Exception {
        Application context = init(true);
        MupProductRemoteService service = Robolectric.buildService(MupProductRemoteService.class).create().get();
        IMupProductService remote = IMupProductService.Stub.asInterface(service.onBind(new Intent()));

        remote.syncAuthkey("{\"AuthKey\":\"key-1\"}");

        assertEquals("key-1", synced.get("authkey").get("AuthKey"));
        assertTrue(remote.getProductInitInfo().contains(context.getPackageName()));
    }

    @Test
    public void theAppsStartReadiesTheProductServiceForTheAgent() throws Exception {
        MupProductRemoteService service = Robolectric.buildService(MupProductRemoteService.class).create().get();
        IMupProductService remote = IMupProductService.Stub.asInterface(service.onBind(new Intent()));

        assertTrue(remote.getProductInitInfo().contains("\"AppVersion\":\"10.3.0\""));
        assertFalse(remote.syncAccountInfo("{\"AccountID\":\"a-1\"}"));
    }

    /** When the agent app's service cannot be bound, the account-info listener still gets an answer: the remote error. */
    @Test
    public void aRefusedBindStillAnswersTheAccountInfoListener() throws Exception {
        Application context = init(true);
        GetMupRemoteInfoAgent.sService = null; // not bound, whatever an earlier test bound
        shadowOf(context).declareActionUnbindable("pelsavio.intent.action.MUP_AGENT_REMOTE_SERVICE");

        final HashMap[] result = new HashMap[1];
        MupAgent.getAccountInfo(map -> result[0] = map);

        assertEquals(String.valueOf(MupConsts.ERROR_MUP_REMOTE_EXCEPTION), result[0].get("ReturnCode"));
    }
}
