package com.pelsavio.socialprivacyscanner.twitter.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Twitter states drive the one shared WebView, whose bridge serves the site's pages. */
@RunWith(RobolectricTestRunner.class)
public class TwitterScanControllerTest {

    @Test
    public void theSharedPageFollowsNoLinkOffTheSiteItsBridgeServes() {
        Context app = RuntimeEnvironment.getApplication();
        UpdateManager.getInstance(app);
        ReflectionHelpers.setStaticField(TWWebViewManager.class, "WEB_VIEW", null);
        WebView shared = new WebView(app);
        TwitterScanController scan = new TwitterScanController(app, shared, null);
        scan.getBuilder().setState(scan.new TwitterCheckLogin());

        WebViewClient client = shadowOf(shared).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(shared, "https://www.example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(shared, "https://mobile.twitter.com/settings/safety"));
        ReflectionHelpers.setStaticField(TWWebViewManager.class, "WEB_VIEW", null);
    }
}
