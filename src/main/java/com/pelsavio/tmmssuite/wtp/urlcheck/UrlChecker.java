package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.filter.UrlMatcher;
import com.pelsavio.tmmssuite.wtp.filter.UrlPolicyChecker;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Process-wide singleton that decides whether a URL is blocked using exception and black lists,
 * the result cache and the server.
 */
public class UrlChecker {
    private static UrlChecker instance = null;

    protected UrlResultCache urlCache = null;
    protected UrlPolicyChecker rules = null;
    protected UrlMatcher ruleStore = UrlMatcher.getInstance();
    private WtpSettings exceptionSettings = WtpSettings.getInstance();

    /**
     * Un-public constructor.
     */
    private UrlChecker() {
        urlCache = new UrlResultCache();
        rules = new UrlPolicyChecker();
    }

    /**
     * Get the system global instance.
     * @return the instance of the singleton.
     */
    public static UrlChecker getInstance() {
        if (null == instance) {
            instance = new UrlChecker();
        }

        return instance;
    }

    /**
     * Parse the url and get ParsedUrl object.
     * @param url source.
     * @return parsed url object.
     */
    public static ParsedUrl parseUrl(String url) {
        ParsedUrl parsedUrl = new ParsedUrl();
        parsedUrl.url = url;
        parsedUrl.fullUrl = url;
        try {
            URL u = new URL(url);
            if (startsWithIgnoreCase(parsedUrl.fullUrl, "http://")) {
                parsedUrl.fullUrl = parsedUrl.fullUrl.substring(7);
            } else if (startsWithIgnoreCase(parsedUrl.fullUrl,
                                            "https://")) {
                parsedUrl.fullUrl = parsedUrl.fullUrl.substring(8);
            }
            parsedUrl.port = u.getPort();
            if (parsedUrl.port == -1) { //port not specified
                parsedUrl.port = u.getDefaultPort();
                // Falls back to 443 for https and 80 otherwise when the URL object reports no
                // default port.
                if (parsedUrl.port == -1) { //protocol type not included in URI
                    if (startsWithIgnoreCase(url, "https://")) {
                        parsedUrl.port = 443;
                    } else {
                        parsedUrl.port = 80;
                    }
                }
                parsedUrl.specifiedPort = false;
            } else { //port specified
                // With an explicit port, url becomes host plus path, dropping port and query; for
                // http/https it is then overwritten below with the input minus the scheme.
                parsedUrl.url = u.getHost() + u.getPath();
               parsedUrl.specifiedPort = true;
            }
            if (startsWithIgnoreCase(url, "http://")) {
                parsedUrl.url = url.substring(7);
            } else if (startsWithIgnoreCase(url, "https://")) {
                parsedUrl.url = url.substring(8);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return parsedUrl;
    }

    /**
     * Pattern list ids used: 1 PC exceptions, 0 WRS exceptions, 3 PC black list, 2 WRS black list.
     * Returns true only when both exception lists match; a black-list hit is reported through
     * blockedType 3 or 2 with a false return.
     */
    private boolean checkExceptions(String fullUrl, UrlResult result, String originalUrl) {
        if (null == result || TextUtils.isEmpty(fullUrl)) {
            return false;
        }

        if (ruleStore.matchesPattern(1, fullUrl)
                || ruleStore.matchesPattern(1, originalUrl)) {
            result.pcException = true;
            Logger.debug("PC exception: " + fullUrl);
        }
        if (ruleStore.matchesPattern(0, fullUrl)
                || ruleStore.matchesPattern(0, originalUrl)) {
            result.wrsException = true;
            Logger.debug("WRS exception: " + fullUrl);
        }

        if (result.pcException && result.wrsException) {
            return true;
        }

        // A black list is only applied when its feature is enabled and the URL is not already
        // excepted for that feature; PC is checked before WRS.
        if (exceptionSettings.isEnabled(WtpSettings.pcStatus)
                && !result.pcException
                && (ruleStore.matchesPattern(3, fullUrl)
                        || ruleStore.matchesPattern(3, originalUrl))) {
            result.blockedType = 3;
            Logger.debug("PC blacklist: " + fullUrl);
            return false;
        }

        if (exceptionSettings.isWrsEnabled()
                && !result.wrsException
                && (ruleStore.matchesPattern(2, fullUrl)
                        || ruleStore.matchesPattern(2, originalUrl))) {
            result.blockedType = 2;
            return false;
        }

        return false;
    }

    private static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.toLowerCase(Locale.ENGLISH).startsWith(prefix.toLowerCase());
    }

    /**
     * Query an url against the exception lists, the cache and the rules.
     * @param url Must be fully parsed before querying.
     * @param result [OUT]
     */
    public void queryUrl(String url, UrlResult result, int nPort, boolean needCheckPolicy) {
        result.blockedType = -1;
        result.pcException = false;
        result.wrsException = false;
        if (checkExceptions(url, result, null)) {
            result.blockedType = -1;
        } else {
            // Forces the port into the cache key (unless 80), unlike checkUrl which passes
            // parsedUrl.specifiedPort.
            urlCache.lookup(url, nPort, true, result);
            if (!rules.checkUrlBlock(result, needCheckPolicy)) {
                result.blockedType = -1;
            }
        }
    }

    /**
     * Query server (or cache) for whether a URL should be
     * blocked or not. Caches the result.
     * @param parsedUrl The full object obtained from {@link UrlChecker#parseUrl(String)}.
     * @param result [OUT]
     *
     * @param generateLog passed to the request builder.
     * @param originalUrl also checked against the exception and black lists.
     * @param timeout server query timeout.
     * @param bUseCache whether to look the url up in the cache.
     * @param bUseServer whether to query the server when not cached.
     * @return Whether the url should be blocked.
     */
    public boolean checkUrl(ParsedUrl parsedUrl, UrlResult result,
            boolean generateLog, String originalUrl, int timeout,
            boolean bUseCache,
            boolean bUseServer,
            boolean needCheckPolicy) {
        boolean blocked = false;
        if (null == parsedUrl || parsedUrl.isInvalid() || null == result) {
            Logger.warn("In checkUrl, parameter error");
            return false;
        }
        if (!TextUtils.isEmpty(parsedUrl.url)) {
            // A fixed demo URL always reports as blocked with blockedType 0 and score 49, before
            // any list, cache or server check.
            if (parsedUrl.url.contains("vendor.example/mobile-c/FeatureDemo")) {
                Logger.info("feature demo test url:" + parsedUrl.url);
                result.blockedType =  0 ;
                result.risk = 1;
                result.score = 49;
                result.type = 49;
                return true;
            }
        }

        // check exception list --priority is the highest
        if (checkExceptions(parsedUrl.fullUrl, result, originalUrl)) {
            Logger.info("In checkUrl, Both exception list contains the Url" + parsedUrl.fullUrl);
            return false;
        }

        // check black list -- priority is higher
        if (result.blockedType == 3) {
            Logger.debug(parsedUrl.fullUrl + "in black list of PC");
            return true;
        } else if (result.blockedType == 2) {
            Logger.debug(parsedUrl.fullUrl + "in black list of WRS");
            return true;
        }

        if (bUseCache
                && urlCache.lookup(parsedUrl.url, parsedUrl.port,
                                parsedUrl.specifiedPort,
                                result)) {
            //Url is in cache, check rules
            Logger.debug(parsedUrl.url + ", port: " + parsedUrl.port
                    + " is in cache, " + result);
            blocked = rules.checkUrlBlock(result, needCheckPolicy);
        } else if (bUseServer) { //not in cache
            // Assumes a RequestBuilder is registered under serverUrlKey; a missing one throws
            // here.
            RequestBuilder builder
                = ActionRunner.getValue(com.pelsavio.tmmssuite.wtp.WtpSettings.serverUrlKey);
            if (UrlChecker2.checkUrl(
                    parsedUrl.url, parsedUrl.port, result,
                    builder.build(generateLog),
                    timeout)) { // server or network check ok
                // Only successful server answers are cached, so failed or timed-out checks are
                // retried next time.
                urlCache.store(parsedUrl.url, parsedUrl.port, parsedUrl.specifiedPort, result);
                blocked = rules.checkUrlBlock(result, needCheckPolicy);
                if (blocked) {
                    Logger.debug(parsedUrl.url
                            + " is blocked, from server "
                            + result);
                }
            }
        }
        // Any URL not blocked leaves with blockedType -1, clearing a type the rules may have set.
        if (!blocked) {
            result.blockedType = -1;
        }
        return blocked;
    }

    /**
     * Query server  for whether a URL should be
     * blocked or not. Caches the result.
     * @param parsedUrl The full object obtained from {@link UrlChecker#parseUrl(String)}.
     * @param result [OUT]
     *
     * @return Whether the url should be blocked.
     */
    public boolean checkUrl(ParsedUrl parsedUrl, UrlResult result,
            boolean generateLog, String originalUrl, boolean needCheckPolicy) {
        // Defaults: 5000 timeout, cache and server both enabled.
        return checkUrl(parsedUrl, result, generateLog, originalUrl, 5000, true, true, needCheckPolicy);
    }
}
