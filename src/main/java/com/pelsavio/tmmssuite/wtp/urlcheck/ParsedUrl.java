/*
 * Holds what UrlChecker.parseUrl produces: two forms of the URL with any http/https scheme
 * removed, the effective port, and whether that port was written explicitly.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.text.TextUtils;

public class ParsedUrl {
    public String url;
    public String fullUrl;
    public int port;
    public boolean specifiedPort = false;

    public boolean isInvalid() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(fullUrl);
    }

    @Override
    public String toString() {
        return "url: " + url + ", fullUrl: " + fullUrl + ", port: " + port + ", specifiedPort: " + specifiedPort;
    }
}
