/*
 * Extends UrlScore with the outcome of a URL check. blockedType is -1 when the URL is not blocked
 * and 0 to 3 for a block kind. The exception flags are filled in by UrlChecker's exception check,
 * and cacheHit is set when UrlResultCache copies a cached entry into this object.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

public class UrlResult extends UrlScore {
    // block type
    public int blockedType = -1;

    public boolean pcException = false;
    public boolean wrsException = false;

    // cache hit or not
    public boolean cacheHit = false;

    public UrlResult() {
        super();
    }

    public UrlResult(UrlScore score) {
        super(score);
    }

    /**
     * Query the url result.
     * @param url url to query.
     * @param nPort port of the url.
     */
    public void query(String url, int nPort, boolean needCheckPolicy) {
        // Delegates to the UrlChecker singleton, which first resets blockedType and both exception
        // flags on this object before checking.
        UrlChecker.getInstance().queryUrl(url, this, nPort, needCheckPolicy);
    }

    public boolean isBlocked() {
        // Any code from 0 upward counts as blocked, so only -1 or another negative value means
        // allowed.
        return blockedType >= 0;
    }

    public String getBlockedTypeName() {
        String name = "UNKNOWN";
        // Codes 0 to 3 map to WRS, PC, WRS_BLACK and PC_BLACK. Any other value, including the
        // unblocked -1, yields "UNKNOWN".
        switch (blockedType) {
            case 0:
                name = "WRS";
                break;
            case 1:
                name = "PC";
                break;
            case 2:
                name = "WRS_BLACK";
                break;
            case 3:
                name = "PC_BLACK";
                break;
            default:
        }

        return name;
    }

    public boolean isPcBlock() {
        return ((1 == blockedType) || (3 == blockedType));
    }

    public boolean isWrsBlock() {
        return ((0 == blockedType) || (2 == blockedType));
    }

    public boolean isBlackList() {
        // Codes 2 and 3 are the values UrlChecker assigns when a URL matches the WRS or PC
        // black-list patterns.
        return ((3 == blockedType) || (2 == blockedType));
    }

    @Override
    public String toString() {
        return super.toString() +
                ", nBlockedType: " + getBlockedTypeName() +
                ", bPCException: " + pcException +
                ", bWRSException: " + wrsException +
                ", bCacheHit: " + cacheHit;
    }

}
