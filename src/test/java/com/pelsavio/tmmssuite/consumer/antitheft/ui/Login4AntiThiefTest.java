package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmspersonal.tm.HostShadows;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Login4AntiThiefTest {

    @Before
    @After
    public void forgetTheAccount() { // the app's singletons outlive a test's Application
        for (Class<?> c : new Class<?>[] {NetworkJobManager.class, JobStore.class, PreferenceHelper.class, LocalBroadcastManager.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
    }

    @Test
    public void aSignInFromItsFormClosesTheSignInPrompt() {
        Login4AntiThief prompt = Robolectric.buildActivity(Login4AntiThief.class,
                new Intent().putExtra("is_source", "from_ldp")).setup().get();

        // sent on the context, as the sign-in form does on success
        prompt.sendBroadcast(new Intent("com.tmmssuite.consumer.login.success").putExtra("from_page", 102));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prompt.isFinishing());
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void signIn(Login form, String password) {
        ((EditText) form.findViewById(R.id.et_login_email)).setText("user@example.com");
        ((EditText) form.findViewById(R.id.et_login_password)).setText(password);
        form.findViewById(R.id.btn_login_sign_in).performClick();
    }

    @Test
    @Config(shadows = {HostShadows.Services.class, HostShadows.Jobs.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs fit their text as on a phone
    public void aRefusedPasswordStaysOnTheOneFormAndTheRightOneBringsBackTheScreenWithoutItsWait() throws Exception {
        StandInBackEnd backEnd = StandInBackEnd.startAll(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                    .putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            ServiceConfig.initString(app);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
            LostDeviceProtectionActivity screen = Robolectric.buildActivity(LostDeviceProtectionActivity.class).setup().get();
            Login4AntiThief prompt = Robolectric.buildActivity(Login4AntiThief.class,
                    new Intent().putExtra("is_source", "from_ldp")).setup().get();
            View setUp = prompt.findViewById(R.id.ly_setup_account);
            ArrayList<View> label = new ArrayList<View>();
            setUp.findViewsWithText(label, prompt.getString(R.string.setup_account), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, label.size());
            setUp.performClick();
            Login form = Robolectric.buildActivity(Login.class, shadowOf(app).getNextStartedActivity()).setup().get();

            signIn(form, "wrong12");
            final TextView error = (TextView) form.findViewById(R.id.tv_login_error);
            runUntil(() -> error.getText().toString().equals(form.getString(R.string.address_or_password_wrong)));
            assertEquals(form.getString(R.string.address_or_password_wrong), error.getText().toString());
            assertNull(shadowOf(app).getNextStartedActivity()); // no second form

            signIn(form, "secret");
            runUntil(() -> screen.isFinishing());
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(LostDeviceProtectionActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(form.isFinishing() && prompt.isFinishing() && screen.isFinishing());
            Robolectric.buildActivity(LostDeviceProtectionActivity.class, back).setup();
            final List<Dialog> waits = new ArrayList<Dialog>(); // "Please wait..." until the push registration is done
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    waits.add(dialog);
                }
            }
            assertEquals(1, waits.size());
            runUntil(() -> !backEnd.recorded("RegisterDestinationID").isEmpty() && !waits.get(0).isShowing());
            assertFalse(waits.get(0).isShowing());
        } finally {
            backEnd.stop();
        }
    }
}
