package com.pelsavio.tmmssuite.consumer.scanner.threat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The scanner's protection level: the icon above a level's name selects that level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' AutoAjustSizeTextView sizes its text by measuring it
public class ScanProtectLevelTest {

    @Test
    public void tappingTheIconAboveHighSelectsHigh() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();
        TextView high = (TextView) screen.findViewById(R.id.safe_surf_level_0);

        ((ViewGroup) high.getParent()).getChildAt(0).performClick();

        assertEquals(screen.getString(R.string.level_2), high.getText().toString());
        assertTrue(high.getTypeface().isBold());
        AppPrefs.setScanProtectLevel(2);
    }
}
