/*
 * Holds process-wide anti-spam settings in static fields: the application Context, two labels for
 * unknown callers, and the scan and update provider authorities. init must run before getContext,
 * isCessp or isGlobalBuild are used, since those read appContext and would otherwise hand null to
 * NetworkJobManager. Most build checks return a constant false; only the CESSP checks ask
 * NetworkJobManager.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.content.Context;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antispam.AntiSpamStrings;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

public class AntiSpamEnv {
    protected static Context appContext;
    protected static String unknownNumberLabel = null;
    protected static String unknownContactLabel = null;
    protected static String scanAuthority = "com.pelsavio.tmmssuite.provider.scan";
    protected static String updateAuthority = "com.pelsavio.tmmssuite.provider.update";

    public static Context getContext() {
        return appContext;
    }

    /**
     * Each label is resolved only on the first call, while it is still null, so later calls keep
     * the first strings. Both labels are put into ActionRunner again on every call, so other code
     * can read them under the AntiSpamStrings keys.
     */
    public static void init(Context context) {
        appContext = context;
        if (unknownNumberLabel == null) {
            unknownNumberLabel = context.getString(R.string.unknow_number);
        }
        if (unknownContactLabel == null) {
            unknownContactLabel = context.getString(R.string.unknow_contact);
        }
        ActionRunner.putValue(AntiSpamStrings.unknownNumber, unknownNumberLabel);
        ActionRunner.putValue(AntiSpamStrings.unknownUser, unknownContactLabel);
    }

    /**
     * The assert is checked only when assertions are enabled; otherwise a null authority is stored
     * as given.
     */
    public static void setScanAuthority(String authority) {
        assert authority != null;
        scanAuthority = authority;
    }

    public static String getScanAuthority() {
        assert scanAuthority != null;
        return scanAuthority;
    }

    public static void setUpdateAuthority(String authority) {
        assert authority != null;
        updateAuthority = authority;
    }

    public static String getUpdateAuthority() {
        assert updateAuthority != null;
        return updateAuthority;
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static boolean isPremiumBuild() {
        return false;
    }

    public static boolean isTrialBuild() {
        return false;
    }

    public static boolean isCnBuild() {
        return false;
    }

    /**
     * Because isCnBuild returns false, this reduces to !isCessp().
     */
    public static boolean isGlobalBuild() {
        // If it is not CN Build and not CESSP, then it is Global.
        return (!isCnBuild() && !isCessp());
    }

    public static boolean isCessp() {
        return NetworkJobManager.getInstance(appContext).isCESSP();
    }

    /**
     * isCnBuild returns false, so && stops there: this returns false without touching
     * NetworkJobManager.
     */
    public static boolean isCesspCnBuild() {
        return isCnBuild() && NetworkJobManager.getInstance(appContext).isCESSP();
    }

    public static boolean isLegacyBuild() { return false; }
}
