/*
 * Declares typed keys, each built from a string identifier, under which other code stores and
 * reads browser-protection values: a request builder, the browser package name, two text values
 * for a store pop-up, block and check URLs, block details as a string array, a URL lookup result
 * and several flags. Every Boolean key passes false as a second constructor argument, and the
 * other keys pass only their identifier.
 */
package com.pelsavio.tmmssuite.wtp;

import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.wtp.urlcheck.RequestBuilder;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class WtpSettings {

    /**
     * The value type is a RequestBuilder object, not a URL string.
     */
    public static final Key<RequestBuilder> serverUrlKey = new Key<RequestBuilder>("KeyWtpServerUrlFunction");

    public static final Key<String> browserPkgNameKey = new Key<String>("KeyWtpBrowserPkgName");

    public static final Key<Boolean> googlePlayShowPopUpKey = new Key<Boolean>("KeyWtpGooglePlayShowPopUp", false);

    public static final Key<String> googlePlayAppNameKey = new Key<String>("KeyWtpGooglePlayAppName");

    public static final Key<String> googlePlayAppDevKey = new Key<String>("KeyWtpGooglePlayAppDev");

    public static final Key<String> blockUrlKey = new Key<String>("KeyWtpBlockUrl");

    public static final Key<String> checkUrlKey = new Key<String>("KeyWtpCheckUrl");

    public static final Key<String[]> blockUrlInfoKey = new Key<String[]>("KeyWtpBlockUrlInfo");

    public static final Key<UrlResult> urlEntryKey = new Key<UrlResult>("KeyWtpUrlEntry");

    public static final Key<Boolean> isChromeKey = new Key<Boolean>("KeyWtpIsChrome", false);

    public static final Key<Boolean> isChromeBetaKey = new Key<Boolean>("KeyWtpIsChromeBeta", false);

    public static final Key<Boolean> isSamsungS4Key = new Key<Boolean>("KeyWtpIsSamsungS4", false);

    public static final Key<Boolean> untestedKey = new Key<Boolean>("KeyWtpUntested", false);

}
