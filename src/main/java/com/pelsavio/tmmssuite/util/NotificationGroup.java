package com.pelsavio.tmmssuite.util;

/**
 * The notification group the app's notifications are bundled under.
 */
public class NotificationGroup {
    public static final String GROUP_KEY = "com.pelsavio.tmmssuite.NOTIFICATION_GROUP";
}
