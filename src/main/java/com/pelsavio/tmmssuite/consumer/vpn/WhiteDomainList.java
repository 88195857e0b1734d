/*
 * Holds a static set of allow-listed domains read from a bundled asset and answers whether a host
 * falls under it. loadWhiteDomains, called directly or through reload, must run before
 * isWhiteDomain can return true, because a null or empty set makes every lookup false. A lookup
 * first tries a hard-coded domain and the exact host, then each parent suffix of the host.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashSet;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;

public class WhiteDomainList {
    /**
     * Null until the first load; later loads add into the same set, so entries are never removed.
     */
    private static HashSet<String> whiteDomains = null;

    public static synchronized void reload() {
        loadWhiteDomains();
    }

    public static synchronized boolean isWhiteDomain(String domain) {
        if (whiteDomains == null || whiteDomains.size() == 0)
            return false;

        if (TextUtils.isEmpty(domain))
            return false;

        // A hard-coded domain matches by suffix or as an embedded label sequence, whatever the
        // loaded set holds.
        if (domain.endsWith(".pelsavio.com")
                || domain.contains(".pelsavio.com.")
                || whiteDomains.contains(domain)) {
            return true;
        }

        // Strips one leading label per pass and tests each remaining suffix: "a.b.example.org"
        // tests "b.example.org", then "example.org", then "org". The loop ends once no dot remains
        // and indexOf returns -1.
        int index = 0;
        while (index >= 0) {
            index = domain.indexOf(".");
            if (index >= 0) {
                domain = domain.substring(index + 1);
                if (whiteDomains.contains(domain))
                    return true;
            }
        }
        return false;
    }

    public static synchronized void loadWhiteDomains() {
        if (whiteDomains == null) {
            whiteDomains = new HashSet<>();
        }

        try {
            Context context = ActionRunner.getValue(AppKeys.appContextKey);

            InputStream in = context.getAssets().open("white_domain.ptn");
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(in));
            String line = null;
            String domain = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped; every other trimmed line is
                // decrypted with UrlCipher before being added.
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                    domain = UrlCipher.decrypt("com.trend.tmms", line, true);
                    whiteDomains.add(domain);
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset or a null context, is printed and swallowed,
            // and entries added before the failure remain.
            e.printStackTrace();
        }
    }
}
