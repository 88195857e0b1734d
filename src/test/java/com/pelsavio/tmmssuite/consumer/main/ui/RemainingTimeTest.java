package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The "in the last ..." period the main screen and the purchase pages show next to a count: the
 * time since a reported moment, in its largest whole unit (a month counted as 30 days).
 */
@RunWith(RobolectricTestRunner.class)
public class RemainingTimeTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static RemainingTime since(String count, long reportedMillis) {
        return RemainingTime.fromMap(Collections.singletonMap(count, String.valueOf(reportedMillis)), false);
    }

    @Test
    public void periodIsTheLargestWholeUnitSinceTheReportedTime() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();

        RemainingTime month = since("3", now - 31 * DAY - 60000);
        assertEquals(3, month.getValue());
        assertEquals(context.getString(R.string.month_singular, 1), month.getDisplayText(context));
        assertEquals(context.getString(R.string.day_plural, 5), since("1", now - 5 * DAY - 60000).getDisplayText(context));
        assertEquals(context.getString(R.string.minute_singular, 1), since("1", now).getDisplayText(context));
        // a reported time of 0 stands for the default year
        assertEquals(context.getString(R.string.month_plural, 12), since("2", 0).getDisplayText(context));
    }

    @Test
    public void negativeOrUnreadableValuesGiveNoPeriod() {
        assertNull(since("-1", System.currentTimeMillis()));
        assertNull(since("1", -5));
        assertNull(RemainingTime.fromMap(Collections.singletonMap("x", "1"), false));
        assertNull(RemainingTime.fromMap(Collections.singletonMap("4", "-2"), true));
    }
}
