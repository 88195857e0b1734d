/*
 * Holds the compiled patterns of the four URL lists in memory, indexed by type 0 to 3 as WTP
 * white, PC white, WTP black and PC black, the same numbers the table classes use. One lazily
 * created instance is shared, and every public method is synchronized on it. Each pattern is
 * parsed from URL text and tagged with its table row's primary key, which is how updates and
 * removals find it.
 */
package com.pelsavio.tmmssuite.wtp.filter;

import com.pelsavio.tmmssuite.wtp.filter.UrlPatternParser.UrlPattern;

import java.util.ArrayList;
import java.util.List;

public class UrlRuleStore {
    
    private static UrlRuleStore instance = null;
    
    private List<UrlPattern> wtpWhiteUrls;
    private List<UrlPattern> pcWhiteUrls;
    private List<UrlPattern> wtpBlackUrls;
    private List<UrlPattern> pcBlackUrls;
    
    /**
     * A list's position here is its type number, so the constructor's add order fixes the mapping.
     * A type outside 0 to 3 makes get throw IndexOutOfBoundsException.
     */
    private List<List<UrlPattern>> urlListsByType;
    
    private UrlRuleStore() {
        wtpWhiteUrls = new ArrayList<UrlPattern>();
        pcWhiteUrls = new ArrayList<UrlPattern>();
        wtpBlackUrls = new ArrayList<UrlPattern>();
        pcBlackUrls = new ArrayList<UrlPattern>();
        
        urlListsByType = new ArrayList<List<UrlPattern>>();
        
        urlListsByType.add(wtpWhiteUrls);
        urlListsByType.add(pcWhiteUrls);
        urlListsByType.add(wtpBlackUrls);
        urlListsByType.add(pcBlackUrls);
    }
    
    public static synchronized UrlRuleStore getInstance() {
        if (instance == null) {
            instance = new UrlRuleStore();
        }
        
        return instance;
    }

    private UrlPattern createPattern(String url, long pk) {
        UrlPattern pattern = UrlPatternParser.parse(url);
        pattern.primaryKey = pk;
        
        return pattern;
    }

    public synchronized void clearType(int type) {
        List<UrlPattern> patterns = urlListsByType.get(type);
        patterns.clear();
    }
    
    /**
     * Removes only the first pattern with this key and then breaks at once, because continuing the
     * for-each loop after a removal would throw ConcurrentModificationException.
     */
    public synchronized void removeByPrimaryKey(int type, int pk) {
        List<UrlPattern> patterns = urlListsByType.get(type);
        int index = 0;
        for (UrlPattern p : patterns) {
            if (p.primaryKey == pk) {
                patterns.remove(index);
                break;
            }
            index++;
        }
    }

    /**
     * Replaces the first pattern with this key by a freshly parsed one, and set keeps the list
     * size so the iteration stays valid. Any exception, including one from compiling the new
     * pattern, is printed and the old pattern is kept.
     */
    public synchronized void updatePattern(int type, long pk, String newUrl) {
        try {
            List<UrlPattern> patterns = urlListsByType.get(type);
            int index = 0;
            for (UrlPattern p : patterns) {
                if (p.primaryKey == pk) {
                    patterns.set(index, createPattern(newUrl, pk));
                    break;
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void addPattern(int type, String url, long pk) {
        List<UrlPattern> patterns = urlListsByType.get(type);
        patterns.add(createPattern(url, pk));
    }
    
    /**
     * Pairs urls with pks by position after clearing, so pks must be at least as long as urls.
     */
    public synchronized void replaceAllPatterns(int type, List<String> urls, List<Integer> pks) {
        List<UrlPattern> patterns = urlListsByType.get(type);
        patterns.clear();
        
        int idx = 0;
        for (String url : urls) {
            patterns.add(createPattern(url, pks.get(idx)));
            idx++;
        }
    }
    
    /**
     * Returns the internal list itself rather than a copy, so later changes made through this
     * store show up in it.
     */
    public synchronized List<UrlPattern> getPatterns(int type) {
        return urlListsByType.get(type);
    }
    
}
