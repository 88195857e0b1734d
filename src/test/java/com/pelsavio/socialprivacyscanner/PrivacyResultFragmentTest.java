package com.pelsavio.socialprivacyscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.facebook.business.FBJScriptNotifyHandler;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The result page lists what the pattern's scanner reports through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyResultFragmentTest {

    @Test
    public void theReportedRiskIsListed() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        UpdateManager.getInstance(activity); // as PrivacyScannerMainEntry does first: the pattern's folder
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PrivacyResultFragment.newInstance(PrivacyResultFragment.TYPE_FACEBOOK, "", false)).commitNow();
        new FBJScriptNotifyHandler().notifyScanResult("{\"MFacebook\":{\"ID\":\"1\",\"Items\":["
                + "{\"ID\":\"1\",\"Title\":\"Who can see your posts\",\"Desc\":\"\",\"PossibleValue\":{\"0\":\"Public\",\"1\":\"Friends\"},\"Risk\":[0],\"Current\":\"0\"},"
                + "{\"ID\":\"2\",\"Title\":\"Who can look you up\",\"Desc\":\"\",\"PossibleValue\":{\"0\":\"Everyone\",\"1\":\"Friends\"},\"Risk\":[0],\"Current\":\"1\"}]}}");
        TextView count = activity.findViewById(R.id.scan_tv_privacy_count);
        for (int i = 0; i < 100 && count.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("1 privacy concerns", count.getText().toString());
        assertEquals("Your privacy could improve", ((TextView) activity.findViewById(R.id.scan_tv_state)).getText().toString());
        assertEquals("Who can see your posts", ((TextView) activity.findViewById(R.id.tv_privacy_title)).getText().toString());
        assertEquals("Public", ((TextView) activity.findViewById(R.id.tv_privacy_selection)).getText().toString());
    }
}
