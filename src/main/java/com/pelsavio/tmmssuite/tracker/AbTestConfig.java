package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * Stand-in for the A/B-test remote configuration (not rebuilt): every answer is the default group's.
 */
public class AbTestConfig {

    /**
     * Footer colours of a test group; the default group has none.
     */
    public static class FooterColors {
        public int primaryColor;
        public int secondaryColor;
    }

    public static void fetchConfig(Context context) {
    }

    public static boolean isInFreeTrial(Context context) {
        return false;
    }

    public static boolean isOptOutTrial() {
        return false;
    }

    public static boolean isPwpPromotionEnabled() {
        return false;
    }

    public static boolean isWifiCheckerEnabled() {
        return true;
    }

    public static boolean isChatSupportEnabled() {
        return true;
    }

    public static int getTrialTitleRes(Context context) {
        return R.string.premium_expired;
    }

    public static int getRenewTextRes(Context context) {
        return R.string.renew_activite;
    }

    /**
     * The product id the purchase screens offer; the default group names none.
     */
    public static String getPurchaseItem() {
        return "";
    }

    public static FooterColors getFooterColors() {
        return null;
    }

    /**
     * The retention notification is shown only to a test group.
     */
    public static void showRetentionNotification(Context context) {
    }
}
