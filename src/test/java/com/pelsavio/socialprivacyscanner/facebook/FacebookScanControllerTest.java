package com.pelsavio.socialprivacyscanner.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsavio.socialprivacyscanner.facebook.business.FBWebViewManager;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Facebook states drive the one shared WebView through the site's settings pages. */
@RunWith(RobolectricTestRunner.class)
public class FacebookScanControllerTest {

    @After
    public void forgetTheSharedPage() {
        ReflectionHelpers.setStaticField(FBWebViewManager.class, "WEB_VIEW", null);
        FacebookScanController.CURRENT_URL = "";
    }

    @Test
    public void aSettingWithNoPageShownOpensTheSettingsOfTheSiteLastShown() {
        Context app = RuntimeEnvironment.getApplication();
        UpdateManager.getInstance(app); // the pattern's folder, where the states read their scripts
        ReflectionHelpers.setStaticField(FBWebViewManager.class, "WEB_VIEW", null); // the states take this test's view
        WebView web = new WebView(app);
        FacebookScanController controller = new FacebookScanController(app, web, null);
        FacebookScanController.CURRENT_URL = "https://m.facebook.com/home.php";

        controller.getBuilder().setState(new FacebookScanController.ConfigSetting(controller)).launch();

        assertEquals("https://m.facebook.com/settings/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("Mobile"));
    }

    @Test
    public void theSharedPageFollowsNoLinkOffTheSiteItsBridgeServes() {
        Context app = RuntimeEnvironment.getApplication();
        UpdateManager.getInstance(app);
        ReflectionHelpers.setStaticField(FBWebViewManager.class, "WEB_VIEW", null);
        WebView web = new WebView(app);
        FacebookScanController controller = new FacebookScanController(app, web, null);
        controller.getBuilder().setState(new FacebookScanController.Privacy(controller));
        ReflectionHelpers.setStaticField(FBWebViewManager.class, "WEB_VIEW", null);
        WebView shared = new WebView(app);
        com.pelsavio.socialprivacyscanner.facebook.business.FacebookScanController scan =
                new com.pelsavio.socialprivacyscanner.facebook.business.FacebookScanController(app, shared, null);
        scan.getBuilder().setState(scan.new FacebookCheckLogin());

        for (WebView view : new WebView[] {web, shared}) {
            WebViewClient client = shadowOf(view).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.com/"));
            assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/settings/"));
        }
    }
}
