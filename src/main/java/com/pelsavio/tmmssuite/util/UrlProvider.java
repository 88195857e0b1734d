package com.pelsavio.tmmssuite.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.app.AppVersion;

/**
 * Links to the vendor's web pages: one redirect address (R.string.url_redirect) that takes the
 * edition ("Full" or "Trial"), the app version, the page's tag and the locale.
 */
public class UrlProvider {

    public static String getUrl(Context context, String edition, String target) {
        String version = AppVersion.getVersion();
        String locale = LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString());
        return context.getString(R.string.url_redirect, Uri.encode(edition), Uri.encode(version == null ? "" : version),
                Uri.encode(target), Uri.encode(locale));
    }

    public static String getEulaUrl(Context context) {
        return getUrl(context, "Full", "EULA");
    }

    public static String getPrivacyUrl(Context context) {
        return getUrl(context, "Full", "PRIVACY");
    }

    public static String getRegionalPrivacyUrl(Context context) {
        return getUrl(context, "Full", "PRIVACY_REGIONAL");
    }

    public static String getDataNoticeUrl(Context context) {
        return getUrl(context, "Full", "DATANOTICE");
    }

    public static String getUpgradeUrl(Context context) {
        return getUrl(context, "Full", "UPGRADE");
    }

    public static String getHelpImproveUrl(Context context) {
        return getUrl(context, "Full", "HELPIMPROVE");
    }

    public static String getCesspHelpImproveUrl(Context context) {
        return getUrl(context, "Full", "HELPIMPROVE_CESSP");
    }

    public static String getAdwareInfoUrl(Context context) {
        return getUrl(context, "Full", "ADWARE");
    }

    /** The renew page, signed in with the account and its auth key. */
    public static String buildRenewUrl(Context context, String account, String locale, String authKey) {
        return Uri.parse(getUrl(context, "Full", "RENEW")).buildUpon()
                .appendQueryParameter("Account", account == null ? "" : account)
                .appendQueryParameter("AK", authKey == null ? "" : authKey)
                .appendQueryParameter("Lang", locale == null ? "" : locale)
                .build().toString();
    }

    public static void openPage(Context context, String edition, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl(context, edition, target)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String target) {
        openPage(context, "Full", target);
    }
}
