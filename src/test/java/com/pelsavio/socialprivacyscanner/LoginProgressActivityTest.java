package com.pelsavio.socialprivacyscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The login progress screen follows the app's own status broadcasts, and only the app's. */
@RunWith(RobolectricTestRunner.class)
public class LoginProgressActivityTest {

    @Test
    public void onlyTheAppsOwnStatusReachesTheScreen() {
        LoginProgressActivity activity = Robolectric.buildActivity(LoginProgressActivity.class).setup().get();
        int flags = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_MAIN)) {
                flags = receiver.flags;
            }
        }
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);

        activity.sendBroadcast(new Intent(Intent.ACTION_MAIN).putExtra("message", "privacy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.login_privacy_now),
                ((TextView) activity.findViewById(R.id.status_title)).getText().toString());
    }
}
