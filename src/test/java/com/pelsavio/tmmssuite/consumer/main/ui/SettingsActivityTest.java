package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.HostShadows;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.consumer.antispam.BWListActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen: its preference screen holds the three groups, and its entries open their
 * pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Dialogs.class) // showDialog as on a phone
public class SettingsActivityTest {

    @Test
    public void settingsShowTheirGroupsAndAboutOpensTheAboutPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertNotNull(settings.findPreference("category_account"));
        assertNotNull(settings.findPreference("category_application"));
        assertNotNull(settings.findPreference("category_help"));
        Preference about = settings.findPreference("about_preference");
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        assertEquals(AboutPageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits for the background read of the block list and the row change it posts. */
    private static Preference callBlockRow(SettingsActivity settings, boolean shown) throws InterruptedException {
        PreferenceCategory help = (PreferenceCategory) settings.findPreference("category_help");
        for (int i = 0; i < 100 && (help.findPreference("call_block_list_preference") != null) != shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return help.findPreference("call_block_list_preference");
    }

    @Test
    public void callBlockRowLeavesWhileTheListIsEmptyAndComesBackWithANumber() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(callBlockRow(controller.get(), false));

        ContentValues values = new ContentValues();
        values.put("UserName", "Caller");
        values.put("UserNumber", "5551234567");
        values.put("CheckNumber", "1234567");
        RuntimeEnvironment.getApplication().getContentResolver().insert(AntiSpamProvider.BLACKLIST_URI, values);
        controller.pause().resume();
        Preference row = callBlockRow(controller.get(), true);
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        Intent list = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BWListActivity.class.getName(), list.getComponent().getClassName());
        BWListActivity screen = Robolectric.buildActivity(BWListActivity.class, list).setup().get();
        ListView numbers = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, numbers.getCount());
    }

    @Test
    public void aRefusedSignInOpensNoSecondFormButARefusedCredentialQueryOpensTheForm() {
        SsoTokenStore.saveClientToken(RuntimeEnvironment.getApplication(), "token");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent refused = new Intent("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
                .addCategory(settings.getPackageName());

        LocalBroadcastManager.getInstance(settings).sendBroadcast(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(settings).getNextStartedActivity());

        Preference account = settings.findPreference("account_preference");
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        LocalBroadcastManager.getInstance(settings).sendBroadcast(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        SsoTokenStore.saveClientToken(RuntimeEnvironment.getApplication(), "");
    }

    @Test
    public void anAccountCreatedFromItsSignInFormClosesTheFormAndSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent fromSettings = new Intent().putExtra("from_page", 105);
        Login login = Robolectric.buildActivity(Login.class, fromSettings).setup().get();
        Robolectric.buildActivity(CreateAccountBaseInfoPageActivity.class, fromSettings).setup();

        settings.sendBroadcast(new Intent("com.pelsavio.tmmssuite.createaccount.success")); // as the password page
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSecondLogUploadShowsItsOwnToken() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // settings in front
        task.topActivity = new ComponentName(settings, SettingsActivity.class);
        shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        for (String token : new String[] {"first-token", "second-token"}) {
            Message uploaded = settings.callbackHandler.obtainMessage(36865);
            Bundle data = new Bundle();
            data.putString("CALLBACK_BUNDLE_TOKEN_KEY", token);
            uploaded.setData(data);
            uploaded.sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().dismiss();
        }

        TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.send_log_token);
        assertTrue(shown.getText().toString().endsWith("second-token"));
    }
}
