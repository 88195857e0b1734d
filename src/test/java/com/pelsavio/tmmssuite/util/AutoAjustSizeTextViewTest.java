package com.pelsavio.tmmssuite.util;

import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The view sizes its text by measuring it, so the text is measured as a phone does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoAjustSizeTextViewTest {

    @Test
    public void aOneLineViewShrinksTextTooWideForIt() {
        AutoAjustSizeTextView view = new AutoAjustSizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("Exceptions and History");

        view.layout(0, 0, 200, 50); // one line of 40 px text tall

        assertTrue(view.getPaint().measureText("Exceptions and History") < 200);
    }

    @Test(timeout = 20000)
    public void aViewWithNoTextIsLaidOut() {
        AutoAjustSizeTextView view = new AutoAjustSizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);

        view.layout(0, 0, 200, 50);

        assertTrue(view.getTextSize() <= 40);
    }
}
