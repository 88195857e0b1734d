package com.pelsavio.tmmssuite.wtp.filter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPatternParser {
    
    /**
     * Captures one regex metacharacter. * is left out because wildcardToRegex expands it
     * separately.
     */
    private static final Pattern specialCharsPattern = Pattern.compile("([+\\[\\](){}\\$.?\\^|])");

    public static class UrlPattern {
        public long primaryKey;
        public Pattern domainPattern;
        public Pattern pathPattern;
        
        public UrlPattern() {
            primaryKey = 0;
            domainPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
            pathPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
        }
        
        @Override
        public String toString() {
            return "URLPattern [pk=" + primaryKey + ", domain=" + domainPattern.pattern() + ", path=" + pathPattern.pattern() + "]";
        }
    }
    
    public static UrlPattern parse(String urlOrPattern) {
        UrlPattern pattern = new UrlPattern();
        
        if (urlOrPattern == null || urlOrPattern.length() == 0) {
            return pattern;
        }
        
        String urlWithoutScheme = stripScheme(urlOrPattern);
        String urlWithoutWildcard = wildcardToRegex(urlWithoutScheme);     
        String[] domainAndPath = splitDomainAndPath(urlWithoutWildcard);
        
        domainAndPath[0] = appendPathWildcard(domainAndPath[0]);

        pattern.domainPattern = Pattern.compile(domainAndPath[0], Pattern.CASE_INSENSITIVE);
        pattern.pathPattern = Pattern.compile(domainAndPath[1], Pattern.CASE_INSENSITIVE);
        
        return pattern;
    }
    
    static String wildcardToRegex(String pattern) {
        Matcher m = specialCharsPattern.matcher(pattern);
        // Each captured character gains a leading backslash, so "a.com?x" becomes "a\.com\?x".
        String withEscapedSpecialChars = m.replaceAll("\\\\$1");
        
        // Runs after escaping so that the inserted dot stays unescaped: "a*.com" becomes
        // "a.*\.com".
        String withRegexWildcard = withEscapedSpecialChars.replace("*", ".*");        
        return withRegexWildcard;
    }
    
    static String stripScheme(String urlOrPattern) {
        String[] schemes = {"http://", "https://"};
        String prefix = "";
        
        String urlOrPatternLowerCase = urlOrPattern.toLowerCase(Locale.ENGLISH);
        
        for (String ss : schemes) {
            if (urlOrPatternLowerCase.startsWith(ss)) {
                prefix = ss;
                break;
            }
        }
        
        return urlOrPattern.substring(prefix.length());
    }
    
    /**
     * Splits at the first slash, so "a.com/x/y" gives "a.com" and "x/y". With no slash, or with
     * only a final slash, the whole string is the host and the path is "": "a.com/" gives "a.com/"
     * and "".
     */
    public static String[] splitDomainAndPath(String urlOrPattern) {
        String splitter = "/";
        String[] result;

        int pathStart = urlOrPattern.indexOf(splitter);
        if (pathStart == -1 || pathStart == urlOrPattern.length() - 1) {
            result = new String[] {urlOrPattern, ""};
        } else {
            result = new String[] {urlOrPattern.substring(0, pathStart), urlOrPattern.substring(pathStart + 1)};
        }
        
        return result;
    }

    static String appendPathWildcard(String domainPattern) {
        String postfix = "";
        
        if (domainPattern.endsWith("/") || domainPattern.endsWith("\\")) {
            if (domainPattern.length() == 1) {
                domainPattern = "";
            } else {
                domainPattern = domainPattern.substring(0, domainPattern.length() - 1);
            }
        }
        
        postfix = "/*";
        return domainPattern + postfix;
    }

}
