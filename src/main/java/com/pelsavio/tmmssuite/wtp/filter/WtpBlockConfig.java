/*
 * Fixed tables read by UrlPolicyChecker. wrsLevelScores gives the score threshold for reputation
 * levels 0 to 2, and the three check-type arrays list the category codes tested at
 * checkParentControl levels 0, 1 and 2.
 */
package com.pelsavio.tmmssuite.wtp.filter;

public class WtpBlockConfig {

    public static final int wrsLevelScores[] = { 50, 65, 80 };

    public static final int wtpCheckTypes[] = { 1, 3, 6, 8, 9, 11, 25, 26, 14, 73, 76, 82 };

    public static final int pcCheckTypes[] = { 1, 3, 4, 5, 6, 8, 9, 11, 14, 15, 16, 22, 25, 26, 35, 47, 59, 63, 73, 76, 82 };

    public static final int otherCheckTypes[] = { 1, 3, 4, 5, 6, 8, 9, 10, 11, 14, 15, 16, 22, 25, 26, 33, 35, 42, 47, 43, 50,
            51, 52, 53, 55, 56, 57, 58, 59, 63, 69, 70, 71, 73, 76, 82, 88 };

}
