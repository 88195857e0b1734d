/*
 * Holds one PMAC notification message and can show it in the status bar. The message is built
 * either from a JSON object or from an HTML page that carries that JSON in an annotation comment.
 * Instances are immutable: the parse methods return the shared EMPTY instance on null or
 * unparsable input, and setContentTitle returns a changed copy. setNotification gets a
 * PendingIntent from handleAction that opens TrackedLauncher with the action and encrypted URLs.
 * It then posts the notification, logs the receipt and, when a view-feedback URL exists and the
 * network is up, starts a feedback job.
 */
package com.pelsavio.tmmssuite.service.pmac;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PmacMessage {

    /**
     * Names here must match the NOTIFICATION_ACTION text exactly, because getAction maps that text
     * with Action.valueOf; any other text becomes NONE.
     */
    public enum Action {
        NONE,
        INAPPBUY,
        GOTOURL,
        APPUPD,
        RENEW,
        SURVEY;
    }

    private static final String LOG_TAG = "PmacMessage";

    /**
     * Shared failure result; its null fields make getAction return NONE.
     */
    public static final PmacMessage EMPTY = new PmacMessage(null, null, null, null, null, null, null, null);

    /**
     * Passed as the first argument to UrlCipher.encrypt for both URL extras.
     */
    public static final String PACKAGE_NAME = "com.trend.tmms"; /*Package Name*/

    public static final String NOTIFICATION_BAR_TXT = "NOTIFICATION_BAR_TXT";

    public static final String NOTIFICATION_EXPAND_TITLE = "NOTIFICATION_EXPAND_TITLE";

    public static final String NOTIFICATION_EXPAND_MSG = "NOTIFICATION_EXPAND_MSG";

    public static final String NOTIFICATION_ACTION = "NOTIFICATION_ACTION";

    public static final String URL = "URL";

    public static final String FEEDBACK_URL_CLICK = "FEEDBACK_URL_CLICK";

    private static final String FEEDBACK_URL_VIEW = "FEEDBACK_URL_VIEW";

    public static final int NOTIFICATION_ID = 34952;

    public static final int NOTIFICATION_ID_SURVEY = 34953;

    /**
     * Group 1 is the JSON object between the comment markers and group 2 is the text after them.
     * The dot does not match line breaks, so both must lie on one line.
     */
    private static final String HTML_ANNOTATION_REGEXP = "<!--\\s*(\\{.*\\})\\s*//-->(.*)";

    /**
     * Fields filled by optString hold an empty string for a missing key, not null; only EMPTY's
     * fields and mMessage from parseJson are null.
     */
    public final String mTickerText;

    public final String mContentTitle;

    public final String mContentText;

    public final String mAction;

    public final String mUrl;

    public final String mMessage;

    public final String mFbUrlView;

    public final String mFbUrlClick;

    private PmacMessage(final String tickerText, final String contentTitle, final String contentText, final String action, final String url, final String message, final String fbUrlView, final String fbUrlClick) {
        this.mTickerText = tickerText;
        this.mContentTitle = contentTitle;
        this.mContentText = contentText;
        this.mAction = action;
        this.mUrl = url;
        this.mMessage = message;
        this.mFbUrlView = fbUrlView;
        this.mFbUrlClick = fbUrlClick;
        // Every instance is logged when created, including EMPTY when the class loads.
        Logger.debug(LOG_TAG, this.toString());
    }

    /**
     * Parse the HTML page content, if the string persents as HTML with annotation.
     *
     * @param page HTML page with annotation.
     * @return <code>PmacMessage</code> or EMPTY on fail to parse.
     */
    public static final PmacMessage parseHTML(String page) {
        if (page != null) {
            Pattern p = Pattern.compile(HTML_ANNOTATION_REGEXP);
            Matcher m = p.matcher(page);
            // find searches the whole page, so text before the annotation is ignored; for example
            // <!-- {"URL":"u"} //-->Hi gives URL u and message Hi.
            if (m.find()) {
                try {
                    String annotation = m.group(1);
                    String message = m.group(2);
                    JSONObject jo = new JSONObject(annotation);
                    return new PmacMessage(jo.optString(NOTIFICATION_BAR_TXT), jo.optString(NOTIFICATION_EXPAND_TITLE), jo.optString(NOTIFICATION_EXPAND_MSG), jo.optString(NOTIFICATION_ACTION), jo.optString(URL), message, jo.optString(FEEDBACK_URL_VIEW), jo.optString(FEEDBACK_URL_CLICK));
                } catch (JSONException e) {
                    // Invalid annotation JSON falls through to EMPTY.
                    e.printStackTrace();
                }
            }
        }
        return EMPTY;
    }

    /**
     * Parse the JSON content.
     *
     * @param jsonText json content.
     * @return <code>PmacMessage</code> or EMPTY on fail to parse.
     */
    public static final PmacMessage parseJson(String jsonText) {
        if (jsonText != null) {
            try {
                JSONObject jo = new JSONObject(jsonText);
                // JSON input carries no body text, so the message is null.
                return new PmacMessage(jo.optString(NOTIFICATION_BAR_TXT), jo.optString(NOTIFICATION_EXPAND_TITLE), jo.optString(NOTIFICATION_EXPAND_MSG), jo.optString(NOTIFICATION_ACTION), jo.optString(URL), null, jo.optString(FEEDBACK_URL_VIEW), jo.optString(FEEDBACK_URL_CLICK));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return EMPTY;
    }

    public static Action getAction(String name) {
        Action action = Action.NONE;
        try {
            // valueOf is case-sensitive; it throws IllegalArgumentException for unknown names and
            // NullPointerException for null, both caught below, so renew or an empty string yields
            // NONE.
            action = Action.valueOf(name);
        } catch (IllegalArgumentException e) {
            action = Action.NONE;
        } catch (Exception e) {
            action = Action.NONE;
        }
        return action;
    }

    public static String getActionString(Action action) {
        String actionTxt = "";
        // Produces the label sent to the analytics tracker; NONE yields an empty string.
        switch (action) {
            case SURVEY:
                actionTxt = "Survey";
                break;
            case RENEW:
                actionTxt = "Renew";
                break;
            case INAPPBUY:
                actionTxt = "InAppPurchase";
                break;
            case GOTOURL:
                actionTxt = "GotoURL";
                break;
            case APPUPD:
                actionTxt = "AppUpdate";
                break;
            default:
                break;
        }
        return actionTxt;
    }

    public Action getAction() {
        return getAction(mAction);
    }

    public final PmacMessage setContentTitle(String contentTitle) {
        return new PmacMessage(mTickerText, contentTitle, mContentText, mAction, mUrl, mMessage, mFbUrlView, mFbUrlClick);
    }

    public void setNotification(Context context) {
        setNotification(context, NOTIFICATION_ID);
    }

    public void setNotification(Context context, int id) {
        PendingIntent pending = handleAction(context);

        // Without an intent to open, nothing is posted and no feedback job starts.
        if (pending == null) {
            Logger.warn(LOG_TAG, "no handler to pending on notification");
        } else {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL").setTicker(mTickerText);
                // App-update messages use the caution style; every other action uses the normal
                // style.
                NotificationCompat.Builder styled = ActivityUtil.applyNotificationStyle(getAction() == Action.APPUPD ? ActivityUtil.NotificationStyle.CAUTION : ActivityUtil.NotificationStyle.NOTIFICATION, builder, context);
                styled.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
                // An empty title falls back to the ticker text.
                Notification no = ActivityUtil.setNotificationContent(styled, TextUtils.isEmpty(mContentTitle) ? mTickerText : mContentTitle, mContentText, pending).build();
                no.flags = Notification.FLAG_AUTO_CANCEL;
                mgr.notify(id, no);
                AnalyticsTracker.getInstance(context).logPmacReceive(getActionString(getAction()));
            }

            // The view-feedback job runs even when no notification manager was found, but only
            // with a network connection and a non-empty feedback URL.
            if (ActivityUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(mFbUrlView)) {
                NetworkJobManager.getInstance(context.getApplicationContext()).startPmacFeedback(mFbUrlView);
            }
        }
    }

    private PendingIntent handleAction(Context context) {
        PendingIntent pi = null;
        try {
            Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
            intent.putExtra("Trigger", 20);
            intent.putExtra(NOTIFICATION_ACTION, mAction);

            String urlTmp = mUrl;
            if (getAction() == Action.RENEW) {
                // Renew links get the value from getLatestAK appended as an SN parameter joined
                // with an ampersand; for example x?a=1 becomes x?a=1&SN= followed by that value.
                urlTmp += ("&SN=" + NetworkJobManager.getInstance(context).getLatestAK());
            }
            Logger.debug(LOG_TAG, "urlTmp: " + urlTmp);

            // URLs are encrypted with UrlCipher before going into the intent; empty ones are left
            // out.
            if (!TextUtils.isEmpty(urlTmp)) {
                intent.putExtra(URL, UrlCipher.encrypt(PACKAGE_NAME, urlTmp, true));
            }

            if (!TextUtils.isEmpty(mFbUrlClick)) {
                intent.putExtra(FEEDBACK_URL_CLICK, UrlCipher.encrypt(PACKAGE_NAME, mFbUrlClick, true));
            }

            // Request code 107 with FLAG_UPDATE_CURRENT means every message reuses one
            // PendingIntent, so the latest message's extras replace earlier ones, whatever
            // notification ID is used.
            pi = PendingIntent.getActivity(context, 107, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            // Any failure yields null, which setNotification treats as no handler.
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public String toString() {
        return String.format("PmacMessage [ tickerText: %s, contentTitle: %s, contentText:%s, action: %s,url: %s, message: %s, fb_url_view: %s, fb_url_click: %s ]", mTickerText, mContentTitle, mContentText, mAction, mUrl, mMessage, mFbUrlView, mFbUrlClick);
    }

}
