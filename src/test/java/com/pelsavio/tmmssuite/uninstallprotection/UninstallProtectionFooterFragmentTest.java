package com.pelsavio.tmmssuite.uninstallprotection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Parental controls carry the uninstall protection footer: it opens the protection screen, and once closed stays away. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UninstallProtectionFooterFragmentTest {

    @Test
    public void footerOpensUninstallProtectionUntilClosed() {
        ParentalControlsActivity screen = Robolectric.buildActivity(ParentalControlsActivity.class).setup().get();
        View footer = screen.getSupportFragmentManager().findFragmentById(R.id.up_footer).getView();
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.findViewById(R.id.up_alert_bar).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!UninstallProtectionActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(0, next.getIntExtra("from_feature", -1));

        footer.findViewById(R.id.closeButton).performClick();
        screen = Robolectric.buildActivity(ParentalControlsActivity.class).setup().get();
        assertEquals(View.GONE, screen.getSupportFragmentManager().findFragmentById(R.id.up_footer).getView().getVisibility());
    }
}
