/*
 * Answers whether a URL matches any stored pattern of one list type. It splits the URL into host
 * and path and fully matches each part against each pattern's two regexes, and the first hit is
 * logged and wins. A single lazily created instance reads its lists from the shared UrlRuleStore.
 */
package com.pelsavio.tmmssuite.wtp.filter;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.filter.UrlPatternParser.UrlPattern;

import java.util.List;

public class UrlMatcher {
    
    private static UrlMatcher instance = null;
    
    private UrlRuleStore ruleStore;
    
    private UrlMatcher() {
        ruleStore = UrlRuleStore.getInstance();
    }
    
    public static synchronized UrlMatcher getInstance() {
        if (instance == null) {
            instance = new UrlMatcher();
        }
        
        return instance;
    }
    
    public synchronized boolean matchesPattern(int type, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        
        String[] domainAndPath = UrlPatternParser.splitDomainAndPath(url);

        List<UrlPattern> patterns = ruleStore.getPatterns(type);
        
        for (UrlPattern p : patterns) {
            if (p.domainPattern.matcher(domainAndPath[0]).matches() &&
                p.pathPattern.matcher(domainAndPath[1]).matches()) {
                Logger.debug("match type " + type + " for pattern " + p);
                return true;
            }
        }
        
        return false;
    }
}
