package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreamActivityTest {
    @Test
    public void screamPlaysUntilTapped() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ActivityController<ScreamActivity> controller = Robolectric.buildActivity(ScreamActivity.class).setup();
        ScreamActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ll_scream).performClick();
        assertTrue(activity.isFinishing());
    }
}
