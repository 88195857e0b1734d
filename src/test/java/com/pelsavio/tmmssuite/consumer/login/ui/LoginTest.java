package com.pelsavio.tmmssuite.consumer.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sign-in form: the entry router while the EULA is not accepted, the checks it makes before
 * asking the back end, and how it shows the back end's refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    @After
    public void forgetTheAccount() { // the app's singletons outlive a test's Application
        for (Class<?> c : new Class<?>[] {NetworkJobManager.class, JobStore.class, PreferenceHelper.class, LocalBroadcastManager.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
    }

    private static Login openForm() {
        return Robolectric.buildActivity(Login.class, new Intent().putExtra("from_page", 105)).setup().get();
    }

    private static String tapSignIn(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_sign_in).performClick();
        return ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString();
    }

    @Test
    public void withoutAcceptedEulaTheAppStartGoesToTheWelcomePages() {
        Login login = Robolectric.buildActivity(Login.class, new Intent()).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingPage.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_show_eula", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
        Login login = openForm();

        assertEquals(login.getString(R.string.text_required), tapSignIn(login, "", ""));
        assertEquals(login.getString(R.string.invalid_account), tapSignIn(login, "someone", "secret1"));
        assertEquals(login.getString(R.string.incorrect), tapSignIn(login, "someone@example.com", "abc"));
    }

    @Test
    public void aRefusedSignInIsShownOnTheForm() {
        Login login = openForm();
        tapSignIn(login, "someone@example.com", "secret1");

        JobResult<Integer> refusal = new JobResult<Integer>();
        refusal.result = 95000505;
        Intent erro = new Intent("com.pelsavio.GetAuthKeyByCredentialRequest.erro")
                .addCategory(login.getPackageName()).putExtra("job_result", refusal);
        LocalBroadcastManager.getInstance(login).sendBroadcast(erro);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.address_or_password_wrong),
                ((TextView) login.findViewById(R.id.tv_login_error)).getText().toString());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aSignInThatTheFormDidNotStartOpensNothing() {
        Login login = openForm();

        JobResult<NetworkJobManager.LicenseInformation> granted = new JobResult<NetworkJobManager.LicenseInformation>();
        granted.result = new NetworkJobManager.LicenseInformation("0", "", "", "");
        NetworkCommunicationService.sendBroadCastJobResult(granted, "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", login);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aGrantedSignInClosesTheFormAndKeepsTheAccount() {
        Login login = openForm();
        tapSignIn(login, "someone@example.com", "secret1");

        JobResult<NetworkJobManager.LicenseInformation> granted = new JobResult<NetworkJobManager.LicenseInformation>();
        granted.result = new NetworkJobManager.LicenseInformation("0", "", "", "");
        NetworkCommunicationService.sendBroadCastJobResult(granted, "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ", login);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertEquals("someone@example.com", AppPrefs.getAccount());
    }
}
