/*
 * Builds the request string that UrlChecker.checkUrl passes to UrlChecker2.checkUrl; the flag is
 * checkUrl's generateLog.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

public interface RequestBuilder {
    String build(boolean bLogSend);
}
