package com.pelsavio.optimizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The clean screen turned while it cleans still ends with the freed-memory result. */
@RunWith(RobolectricTestRunner.class)
public class BoastActivityTest {

    @Test
    public void rotatedWhileCleaningShowsTheResult() throws InterruptedException {
        BoastActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), null, new ArrayList<ProcessItem>());
        ActivityController<BoastActivity> controller = Robolectric.buildActivity(BoastActivity.class).setup();

        // an empty list still takes the clean about a second
        controller.recreate();
        View result = controller.get().findViewById(R.id.ly_result_body);
        for (int i = 0; i < 50 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, result.getVisibility());
    }
}
