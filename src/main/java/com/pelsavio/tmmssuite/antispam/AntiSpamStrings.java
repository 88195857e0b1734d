/*
 * Declares typed lookup keys for the antispam module: three string keys and one Boolean key
 * defaulting to true, all resolved elsewhere through ActionRunner.getValue.
 */
package com.pelsavio.tmmssuite.antispam;

import com.pelsavio.tmmssuite.core.base.Key;

public class AntiSpamStrings {
    public static final Key<String> unknownUser = new Key<String>("AntiSpam_UnknownUser");
    public static final Key<String> unknownNumber = new Key<String>("AntiSpam_UnknownNumber");
    public static final Key<String> autoReplyString = new Key<String>("AntiSpam_AutoReplyString");
    public static final Key<Boolean> longSmsSupport = new Key<Boolean>("KeyLongSmsSupport", true);
}
