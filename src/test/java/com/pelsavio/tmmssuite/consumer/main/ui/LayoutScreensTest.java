package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPatternActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPincodeActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens whose layouts must hold the views, of the types and nesting, that their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {

    @Test
    public void screensShowTheirWordsInTheViewsTheirCodeLooksUp() {
        Object[][] screens = {{PermissionTutorialActivity.class, R.id.go_to_enable, "Turn on now"},
                {SwitchAccountActivity.class, R.id.sign_in, "Sign in"},
                {AppLockSettingActivity.class, R.id.tv_item, "account password"},
                {APPLockPincodeActivity.class, R.id.tv_description, "Enter a 4-digit PIN"},
                {APPLockPatternActivity.class, R.id.tv_description, "Draw an unlock pattern (at least 4 dots)"}};
        for (Object[] screen : screens) {
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class)).setup().get();
            assertEquals(screen[2], ((TextView) activity.findViewById((Integer) screen[1])).getText().toString());
        }
    }

    @Test
    public void rateAnswersReadAndActAsTheyLead() {
        Intent intent = new Intent().putExtra("rate_extra_from", "fromManual");
        RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class, intent).setup().get();
        assertEquals("Not really", ((TextView) rate.findViewById(R.id.rate_2)).getText().toString());
        rate.findViewById(R.id.rate_2).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
    }
}
