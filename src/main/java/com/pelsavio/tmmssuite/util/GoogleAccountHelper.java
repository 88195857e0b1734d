package com.pelsavio.tmmssuite.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The Google accounts on the phone.
 */
public class GoogleAccountHelper {

    public static Account[] getGoogleAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google");
    }

    public static boolean hasGoogleAccount(Context context) {
        return getGoogleAccounts(context).length > 0;
    }
}
