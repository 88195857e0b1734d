package com.pelsavio.socialprivacyscanner.facebook.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.pelsavio.socialprivacyscanner.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Facebook sign-in page lets go of its receivers when its view goes. */
@RunWith(RobolectricTestRunner.class)
public class FacebookWebViewFragmentTest {

    @Test
    public void aPageOpenedWithNoNetworkHearsNoCancelOnceItsViewIsGone() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UpdateManager.getInstance(activity); // the pattern's folder, as PrivacyScannerMainEntry sets it first
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FacebookWebViewFragment page = FacebookWebViewFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();

        assertFalse(LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(FacebookWebViewFragment.ACTION_CANCEL_SCAN)));
    }
}
