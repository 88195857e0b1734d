/*
 * Drives a URL check for testing. runTest normalises the URL with convertIdn, parses it,
 * optionally forces the port, then runs the full checkUrl on the UrlChecker singleton with caching
 * and server use chosen by the caller. When bTestUrl is set, each result is also appended as a
 * line to a CSV file on external storage. openCsv sets the shared checker and writer lazily, and
 * both stay static for later calls.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.os.Environment;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class WtpTester {
    private static String[] urls = {};
    private static UrlChecker checker = null;
    private static BufferedOutputStream csvWriter = null;

    public static UrlResult runTest(
                String url,
                boolean bTestUrl,
                int nTimeout,
                boolean bUseCache,
                boolean bUseServer,
                int nPort,
                boolean needCheckPolicy) {
        // This must run before checkUrl, because it is what sets checker; without it checker is
        // null.
        openCsv(bTestUrl);
        ParsedUrl parsedUrl = UrlChecker.parseUrl(
                com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker.convertIdn(url));
        // A positive nPort overrides the parsed port and marks it explicit, so the cache key gets
        // ":nPort" unless nPort is 80.
        if (nPort > 0) {
            parsedUrl.port = nPort;
            parsedUrl.specifiedPort = true;
        }

        UrlResult result = new UrlResult();
        // generateLog is always true, and originalUrl is null, so only the parsed fullUrl is
        // checked against the exception and black lists.
        boolean bBlocked = checker.checkUrl(parsedUrl, result, true, null,
                                            nTimeout,
                                            bUseCache,
                                            bUseServer,
                                            needCheckPolicy);
        Logger.info("WtpTester", url + ", port: "
                        + parsedUrl.port + ", blocked: "
                        + bBlocked + ", " + result);

        if (null != csvWriter && bTestUrl) {
            try {
                // Each row holds the input URL (before IDN conversion), type, score and risk,
                // ending with CRLF.
                String s = String.format(Locale.ENGLISH,
                                         "%s, %d, %d, %d\r\n",
                                         url,
                                         result.type,
                                         result.score, result.risk);
                csvWriter.write(s.getBytes());
                // Each row is flushed right away, so the file holds every written row even though
                // the writer is never closed here.
                csvWriter.flush();
            } catch (Exception openErr) {
                openErr.printStackTrace();
            }
        }

        return result;
    }

    private static void openCsv(boolean bTestUrl) {
        if (null == checker) {
            checker = UrlChecker.getInstance();
        }

        // The file is opened once per process while csvWriter stays set, and its name includes the
        // current time in milliseconds. If opening fails, csvWriter stays null, rows are skipped,
        // and the next call tries again.
        if (bTestUrl && null == csvWriter) {
            try {
                FileOutputStream out = new FileOutputStream(
                        new File(Environment.getExternalStorageDirectory(),
                                "wtp_test_" + System.currentTimeMillis()
                                + " .csv"));
                csvWriter = new BufferedOutputStream(out);
            } catch (Exception openErr) {
                openErr.printStackTrace();
            }
        }
    }

}
