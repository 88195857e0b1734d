package com.pelsavio.tmmssuite.wtp.urlcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import backend.WrsRatingServer;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.ext.wtp.action.InitWtpAction;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpWhiteTable;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The URL check as WtpStartup sets it up: lists, demo URL, rating server (stand-in on loopback), cache and policy. */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckerTest {
    private WtpSettings settings;

    /** One rating server for the whole run: UrlChecker2 keeps its client, and so the address, once made. */
    static String ratingServer() throws Exception {
        String base = System.getProperty("wtp.rating.server");
        if (base == null) {
            base = new WrsRatingServer(new FileInputStream("stubs/backend/wrs-ratings.txt")).start(0);
            System.setProperty("wtp.rating.server", base);
        }
        return base;
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActionRunner.name = context.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, context);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");
        context.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit().putString("BaseUrl", ratingServer()).commit();
        ActionRunner.runAction(new InitWtpAction());
        settings = WtpSettings.getInstance();
        settings.setWrsEnabled(true);
        settings.put(WtpSettings.wrsLevel, 1);
        settings.put(WtpSettings.pcStatus, false);
    }

    private boolean blocked;

    private UrlResult check(String url) {
        UrlResult result = new UrlResult();
        blocked = UrlChecker.getInstance().checkUrl(UrlChecker.parseUrl(url), result, true, url, false);
        return result;
    }

    private boolean isBlocked(String url) {
        check(url);
        return blocked;
    }

    @Test
    public void listsDecideBeforeTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new WtpBlackTable(context).insertEntry("blocked.good.test/*", "mine"));
        assertTrue(new WtpWhiteTable(context).insertEntry("approved.malware.test/*", "mine"));

        UrlResult black = check("http://blocked.good.test/index.html");
        assertTrue(blocked);
        assertEquals(2, black.blockedType);

        UrlResult white = check("https://approved.malware.test/");
        assertFalse(blocked);
        assertTrue(white.wrsException);
        assertEquals(-1, white.blockedType);
    }

    @Test
    public void listRowsStayReadableWhileTheOtherListChanges() {
        Context context = RuntimeEnvironment.getApplication();
        WtpBlackTable black = new WtpBlackTable(context);
        assertTrue(black.insertEntry("blocked.good.test/*", "mine"));
        Cursor rows = black.queryAll();
        assertTrue(new WtpWhiteTable(context).insertEntry("approved.malware.test/*", "mine"));

        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void demoUrlIsAlwaysBlocked() {
        assertTrue(isBlocked("https://www.vendor.example/mobile-c/FeatureDemo"));
    }

    @Test
    public void serverRatingBlocksBadAndPassesGoodThenCacheAnswers() {
        UrlResult bad = check("http://www.malware.test/payload");
        assertTrue(blocked);
        assertEquals(0, bad.blockedType);
        assertEquals(20, bad.score);
        assertEquals(3, bad.risk);

        UrlResult good = check("https://good.test/");
        assertFalse(blocked);
        assertEquals(95, good.score);

        UrlResult again = check("http://www.malware.test/payload");
        assertTrue(blocked);
        assertTrue(again.cacheHit);
    }

    @Test
    public void levelAndParentalCategoriesSetTheThreshold() {
        assertTrue(isBlocked("http://shady.test/a"));   // score 60 <= 65 at level 1
        settings.put(WtpSettings.wrsLevel, 0);
        assertFalse(isBlocked("http://shady.test/b"));  // 60 > 50 at level 0
        assertFalse(isBlocked("http://gambling.test/"));
        settings.put(WtpSettings.pcStatus, true);
        UrlResult pc = check("http://gambling.test/");  // now from the cache, category 14
        assertTrue(blocked);
        assertEquals(1, pc.blockedType);
        assertFalse(isBlocked("http://unknown-site.test/")); // untested (71) passes at level 0
        settings.put(WtpSettings.wrsLevel, 2);
        assertTrue(isBlocked("http://unknown-site2.test/")); // 71 <= 80 when 71 is not set apart
    }
}
