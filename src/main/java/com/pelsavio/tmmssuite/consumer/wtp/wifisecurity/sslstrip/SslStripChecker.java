/*
 * Tests for SSL stripping by fetching a probe page and checking whether the first two links in it
 * still start with "https". checkSslStrip runs on a new thread on each call and uses fetchPage to
 * read the page. A plain link sets the Wi-Fi MITM flag in AppPrefs, unless isAllow is true. It
 * then always posts "ssl_strip_result", so the outcome has to be read from the preference.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.sslstrip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class SslStripChecker {

    public static String fetchPage(Context context) {
        String SSL_STRIP_URL=NetworkUtils.probeUrl(context.getResources().getString(R.string.mars_ssl_strip_url));
        StringBuilder page = new StringBuilder();
        BufferedReader rd = null;
        String input = null;

        try {
            // A plain HttpURLConnection is used, with no pinning, so the page arrives exactly as
            // the current network delivers it.
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(SSL_STRIP_URL).openConnection());
             rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            // readLine drops line breaks, so the page becomes one string and a link split across
            // lines is joined.
            while ((input = rd.readLine()) != null) {
                page.append(input);
            }
            rd.close();
        } catch (IOException e) {
            Log.e("CheckSslStrip", "Couldn't check internet connection", e);
        }

        return page.toString();
    }

    public static void checkSslStrip(final Context context,final boolean isAllow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page = fetchPage(context);
                String firstLink = "";
                String secondLink = "";

                // A link runs from an occurrence of "http" up to the next double quote. For a page
                // a="httpsX" b="httpY", firstLink is httpsX and secondLink is httpY, so the flag
                // is set.
                int startIndex = page.indexOf("http");
                if (startIndex != -1) {
                    int endIndex = page.indexOf("\"", startIndex);

                    if (startIndex == -1 || endIndex == -1 || endIndex >= page.length()) {
                        firstLink = "";
                    } else {
                        firstLink = page.substring(startIndex, endIndex);
                    }
                    Log.i("CheckSslStrip", "first link is:" + firstLink);

                    startIndex = page.indexOf("http", endIndex);
                    // When startIndex is -1, this search starts at 0 and may find a quote, which
                    // is why the check below tests startIndex first.
                    endIndex = page.indexOf("\"", startIndex);

                    if (startIndex == -1 || endIndex == -1 || endIndex >= page.length()) {
                        secondLink = "";
                    } else {
                        secondLink = page.substring(startIndex, endIndex);
                    }
                    Log.i("CheckSslStrip", "second link is:" + secondLink);
                }

                // With isAllow true nothing is flagged, empty links never count, and the flag is
                // only ever set to true here, never cleared.
                if (!isAllow && ((!TextUtils.isEmpty(firstLink) && !firstLink.startsWith("https"))
                 || (!TextUtils.isEmpty(secondLink) && !secondLink.startsWith("https")))) {
                    Log.d("CheckSslStrip", "ssl strip is found");
                    AppPrefs.setWifiCheckMitm(true);
                }
                // This is posted after every run, including a failed fetch, with payload 0
                // regardless of the outcome.
                EventBus.getDefault().post(new WtpEvent("ssl_strip_result",0));
            }
        }).start();
    }
}
