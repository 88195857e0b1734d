/*
 * Carries an update's outcome code, an optional network error message and pattern info. A message
 * equal to "No space left on device", compared ignoring case, forces the code to
 * UPDATE_NOMORE_SPACE. The getter reapplies this rule, so it wins whether setResultCode is called
 * before or after setNetworkErrorMsg.
 */
package com.pelsavio.mars.marssdk.update;

/**
 * Contains information about update result.
 */
public class UpdateResult {
    public static final int UPDATE_FATALERROR = 0;
    public static final int UPDATE_SUCCESS = 1;
    public static final int UPDATE_WRONG_MD5 = 2;
    public static final int UPDATE_UPDATING = 3;
    public static final int UPDATE_ALREADY_LATEST = 4;
    public static final int UPDATE_NETWORK_ERROR = 5; // Http failed
    public static final int UPDATE_NOMORE_SPACE = 6;
    public static final int UPDATE_LOAD_PATTERN_ERROR = 7;
    public static final int UPDATE_CONVERT_PATTERN_ERROR = 8;
    public static final int UPDATE_NOPATTERNFOUND = 9;
    public static final int UPDATE_ENGINESTOPPED = 10;
    /**
     * Codes are not contiguous: cancellation is 100 and signal stop is 20, so callers must compare
     * values rather than use them as indexes.
     */
    public static final int UPDATE_CANCELLED = 100;
    public static final int UPDATE_SIGNALSTOPPED = 20;

    /**
     * A fresh result reports success until a code is set.
     */
    private int resultCode = UpdateResult.UPDATE_SUCCESS;
    private String networkErrorMsg = null;
    private String patternInfo = null;

    public String getNetworkErrorMsg() {
        return networkErrorMsg;
    }

    public String getPatternInfo() {
        // Never returns null; a fixed placeholder string stands in for missing info.
        if (patternInfo == null)
            return "patern info not available";
        return patternInfo;
    }

    public int getResultCode() {
        if (networkErrorMsg != null && networkErrorMsg.equalsIgnoreCase("No space left on device"))
            resultCode = UpdateResult.UPDATE_NOMORE_SPACE;
        return resultCode;
    }

    public void setNetworkErrorMsg(String errorMsg) {
        networkErrorMsg = errorMsg;
        if (networkErrorMsg != null && networkErrorMsg.equalsIgnoreCase("No space left on device"))
            resultCode = UpdateResult.UPDATE_NOMORE_SPACE;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
