package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Login4AntiThiefTest {

    @After
    public void forgetTheLocalReceivers() { // the singleton outlives a test's Application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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
}
