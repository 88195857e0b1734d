/*
 * Keeps one in-memory survey, backed by a private SharedPreferences file, and decides when to
 * offer it to the user. save stores a newly received message and its receipt time, and load
 * rebuilds the survey from those preferences. Both read the display type, delay, count and
 * duration rules from the survey URL's query string. Event hooks such as checkMatchedLaunchApp
 * count events of the survey's display type and mark the survey matched once enough arrive inside
 * the duration window. checkToShow then posts the notification once the delay after matching has
 * passed, or schedules an alarm for it, and reset wipes the survey and every stored key.
 */
package com.pelsavio.tmmssuite.service.pmac;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelsavio.tmmssuite.ProgressWaiter;
import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.Base64Codec;
import com.pelsavio.tmmssuite.core.util.Base64DecoderException;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LicenseDigest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class PmacSurvey {

    public static final boolean TEST = false;

    private static final String LOG_TAG = "PmacSurvey";

    private static final String TYPE_NULL = "NULL";
    private static final String TYPE_LaunchApp = "LaunchApp";
    private static final String TYPE_LicenseExpire = "LicenseExpire";
    private static final String TYPE_PurchaseIAP = "PurchaseIAP";

    private static final String NAME_DelayHours = "DelayHours";
    private static final String NAME_Time = "Time";
    private static final String NAME_Duration = "Duration";
    private static final String NAME_SurveyDisplayType = "SurveyDisplayType";

    /**
     * Created by init and read through getPref, which also initialises it on demand when init has
     * not run yet.
     */
    private static SharedPreferences sPref = null;
    private static String PREF_SURVEY = "pmac_survey_pref";
    private static String PREF_ENCODED_RAW = "ENCODED_RAW";
    private static String PREF_RECEIVED_TICK = "RECEIVED_TICK";
    private static String PREF_ESCTIMES = "ESC_TIMES";
    private static String PREF_MATCHED_TICK = "MATCHED_TICK";
    private static String PREF_SHOWN_ACTIVITY = "SHOWN_ACTIVITY";

    private static Context sContext = null;
    /**
     * The single active survey. Null means none is stored, and every static check then returns
     * false, null or does nothing.
     */
    private static PmacSurvey sPmacSurvey = null;

    public static synchronized boolean checkMatchedExpired() {
        return checkMatchedType(TYPE_LicenseExpire);
    }

    public static synchronized boolean checkMatchedLaunchApp() {
        return checkMatchedType(TYPE_LaunchApp);
    }

    /**
     * A survey whose display type is the default NULL needs no triggering event: it is marked
     * matched as soon as this runs, and load runs it on every restore.
     */
    public static synchronized boolean checkMatchedNull() {
        boolean matched = false;
        if (sPmacSurvey != null) {
            if (sPmacSurvey.isType(TYPE_NULL)) {
                sPmacSurvey.setMatched();
                matched = true;
            }
        }
        return matched;
    }

    public static synchronized boolean checkMatchedPurchase() {
        return checkMatchedType(TYPE_PurchaseIAP);
    }

    /**
     * Each call whose type equals the survey's display type counts one more event and persists the
     * count before testing it. For example, with Time=3 the third LaunchApp event within the
     * window returns true. Other types leave the count untouched. This method takes no lock of its
     * own; the wrappers above are synchronized.
     */
    public static boolean checkMatchedType(String type) {
        boolean matched = false;
        if (sPmacSurvey != null) {
            if (sPmacSurvey.isType(type)) {
                sPmacSurvey.increaseEscTimes();
                matched = sPmacSurvey.isMatched();
            }
        }
        return matched;
    }

    public static boolean checkToShow(Context c) {
        return checkToShow(c, true);
    }

    // Once the delay after matching has passed, posts the notification; otherwise schedules an alarm for that time.
    public static boolean checkToShow(Context c, boolean isActivity) {
        boolean show = false;
        // Nothing happens until a match has been recorded, because mMatchedTick stays 0 until
        // then.
        if (sPmacSurvey != null && sPmacSurvey.mMatchedTick > 0) {
            if (sPmacSurvey.isTimeToShow()) {
                Logger.debug(LOG_TAG, "time to show: " + sPmacSurvey.mMsg);
                if (isActivity) {
                    if (!sPmacSurvey.mShownNotification) {
                        setNotification(c.getApplicationContext());
                        show = true;
                    } else {
                        show = false;
                    }
                } else {
                    // For a non-activity caller, true is returned at once while the survey
                    // activity has not been shown yet, and no notification is posted. Once the
                    // activity has been shown, the result is false and only a still-pending
                    // notification is posted.
                    if (sPmacSurvey.hasShownActivity()) {
                        show = false;
                    } else {
                        return true;
                    }

                    if (!sPmacSurvey.mShownNotification) {
                        setNotification(c.getApplicationContext());
                    }
                }
            } else {
                // mAlarmSet lives only in memory, so repeated calls in one process schedule the
                // alarm once, while a new process after load may schedule it again.
                if (!sPmacSurvey.mAlarmSet) {
                    // Delay hours are converted to milliseconds after the match time; DelayHours=2
                    // gives the matched tick + 7,200,000.
                    long trigger = sPmacSurvey.mMatchedTick + (sPmacSurvey.mDelayHours * 60 * 60 * 1000);
                    Logger.debug(LOG_TAG, "setAlarm for: " + sPmacSurvey.mMsg);
                    AlarmScheduler.schedulePmacSurveyAt(c.getApplicationContext(), trigger);
                    sPmacSurvey.mAlarmSet = true;
                }
            }
        }
        return show;
    }

    public static synchronized void clearNotification(Context c) {
        NotificationManager nm = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Uses the same notification id that setNotification passes to the message, so this
            // removes the survey notification.
            nm.cancel(34953);
        }
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    private static synchronized SharedPreferences getPref() {
        if (sPref == null) {
            // Falls back to the application context held by ActionRunner when no caller has run
            // init yet.
            init(ActionRunner.getValue(AppKeys.appContextKey));
        }
        return sPref;
    }

    public static synchronized PmacSurvey getSurvey() {
        return sPmacSurvey;
    }

    public static synchronized String getUrl(Context c) {
        String url = null;
        if (sPmacSurvey != null && sPmacSurvey.mMsg != null) {
            NetworkJobManager manager = NetworkJobManager.getInstance(c.getApplicationContext());
            String id = LicenseDigest.getLicenseDigest(c.getApplicationContext());
            String base = sPmacSurvey.mMsg.mUrl;
            // Parameters are appended with '&' when the survey URL already has a query, otherwise
            // with '?'. So "base?a=1" becomes "base?a=1&sguid=..." and "base" becomes
            // "base?sguid=...".
            url = base.contains("?") ? (base + "&") : (base + "?");
            if (AntiSpamEnv.isCnBuild()) {
                String accountId = PreferenceHelper.getInstance(c).consumerAccountId();
                // An empty consumer account is sent as the literal "Trail" after the comma.
                if (TextUtils.isEmpty(accountId))
                    accountId = "Trail";
                url += "id=" + id + "," + accountId;
            } else {
                url += "sguid=" + id;
                // The device account is appended only for a logged-in user.
                if (manager.isLogin()) {
                    url = url + "&deviceAccount=" + manager.getAccount();
                }
            }
        }
        return url;
    }

    public static synchronized boolean hasSurvey() {
        return sPmacSurvey != null && sPmacSurvey.mMsg != null;
    }

    private void increaseEscTimes() {
        mEscTimes++;
        getPref().edit().putLong(PREF_ESCTIMES, mEscTimes).apply();
    }

    public static synchronized void init(Context c) {
        sContext = c.getApplicationContext();
        // The preferences object is kept from the first call; later calls only refresh the stored
        // application context.
        if (sPref == null) {
            sPref = sContext.getSharedPreferences(PREF_SURVEY, Context.MODE_PRIVATE);
        }
    }

    public static synchronized void load(Context c) {
        init(c);
        // Only the raw encoded message is stored, so parsing runs again here and the counters and
        // ticks are read back separately. mShownNotification and mAlarmSet are not stored and
        // start false.
        String encoded = getPref().getString(PREF_ENCODED_RAW, null);
        if (!TextUtils.isEmpty(encoded)) {
            try {
                // A decoding failure is caught below and leaves any previous survey in place.
                String json = new String(Base64Codec.decode(encoded));
                sPmacSurvey = new PmacSurvey();
                sPmacSurvey.mReceivedTick = getPref().getLong(PREF_RECEIVED_TICK, 0);
                sPmacSurvey.mMatchedTick = getPref().getLong(PREF_MATCHED_TICK, 0);
                sPmacSurvey.mShownActivity = getPref().getBoolean(PREF_SHOWN_ACTIVITY, false);
                sPmacSurvey.mEscTimes = getPref().getLong(PREF_ESCTIMES, 0);
                sPmacSurvey.mMsg = PmacMessage.parseJson(json);
                // The display rules come from the URL query string, so they are derived again here
                // instead of being saved.
                sPmacSurvey.parseParams(sPmacSurvey.mMsg.mUrl);
                Logger.debug(LOG_TAG, "load: " + sPmacSurvey.mMsg.toString());
                // Restoring also applies the immediate match for NULL-type surveys, then the
                // show-or-schedule step.
                checkMatchedNull();
                checkToShow(c);
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the first non-blank line of survey.txt on external storage that is not a '#' comment.
    private static String loadUrlFromSd() {
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path, "survey.txt");
        String rt = null;
        LineNumberReader reader = null;
        try {
            // Any failure, including a missing file, is caught and yields null.
            reader = new LineNumberReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                    rt = line;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
        return rt;
    }

    /**
     * Parameter names are compared without case and unknown names are ignored. A URL that fails to
     * parse leaves the field defaults in place.
     */
    private void parseParams(String url) {
        try {
            URI uri = new URI(url);
            List<NameValuePair> nvp = URLEncodedUtils.parse(uri, "UTF-8");

            if (nvp != null && nvp.size() > 0) {
                for (NameValuePair it : nvp) {
                    if (it.getName().equalsIgnoreCase(NAME_SurveyDisplayType)) {
                        if (!TextUtils.isEmpty(it.getValue())) {
                            // An empty SurveyDisplayType value keeps the current type, which is
                            // NULL for a new survey.
                            mDisplayType = it.getValue();
                        }
                    } else if (it.getName().equalsIgnoreCase(NAME_DelayHours)) {
                        // DelayHours, Time and Duration pass 0, 1 and 1 as the second argument to
                        // parseLongOrDefault. A parameter that is absent keeps its field default,
                        // so a missing Duration stays at 30 days.
                        mDelayHours = ActivityUtil.parseLongOrDefault(it.getValue(), 0);
                    } else if (it.getName().equalsIgnoreCase(NAME_Time)) {
                        mTime = ActivityUtil.parseLongOrDefault(it.getValue(), 1);
                    } else if (it.getName().equalsIgnoreCase(NAME_Duration)) {
                        mDuration = ActivityUtil.parseLongOrDefault(it.getValue(), 1);
                    }
                }
            } else {
                Logger.error(LOG_TAG, "NameValuePair is empty for " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the in-memory survey and removes every stored key, then calls
     * AlarmScheduler.schedulePmacSurvey with the application context.
     */
    public static synchronized void reset(Context c) {
        init(c);
        sPmacSurvey = null;
        SharedPreferences.Editor editor = getPref().edit();
        editor.remove(PREF_ENCODED_RAW);
        editor.remove(PREF_RECEIVED_TICK);
        editor.remove(PREF_ESCTIMES);
        editor.remove(PREF_MATCHED_TICK);
        editor.remove(PREF_SHOWN_ACTIVITY);
        editor.apply();
        AlarmScheduler.schedulePmacSurvey(c.getApplicationContext());
        Logger.debug(LOG_TAG, "Survey reset");
    }

    public static synchronized void save(Context c, String encodedRaw, PmacMessage msg) {
        init(c);
        // save always starts from a clean state, so the counts, match time and shown flag of an
        // earlier survey are not carried over.
        reset(c);
        sPmacSurvey = new PmacSurvey();
        // The receipt time anchors the Duration window that isMatched checks.
        sPmacSurvey.mReceivedTick = System.currentTimeMillis();
        sPmacSurvey.mMsg = msg;
        sPmacSurvey.parseParams(msg.mUrl);
        SharedPreferences.Editor editor = getPref().edit();
        // The caller's encoded form is stored as given, so that load can decode it back into a
        // PmacMessage later.
        editor.putString(PREF_ENCODED_RAW, encodedRaw);
        editor.putLong(PREF_RECEIVED_TICK, sPmacSurvey.mReceivedTick);
        editor.putBoolean(PREF_SHOWN_ACTIVITY, sPmacSurvey.mShownActivity);
        editor.apply();
        Logger.debug(LOG_TAG, "save: " + sPmacSurvey.mMsg.toString());
    }

    public static synchronized void setActivityShown() {
        if (sPmacSurvey != null) {
            if (!sPmacSurvey.mShownActivity) {
                sPmacSurvey.mShownActivity = true;
                getPref()
                        .edit()
                        .putBoolean(PREF_SHOWN_ACTIVITY, sPmacSurvey.mShownActivity)
                        .apply();
            }
        }
    }

    /**
     * Records only the first match time; later calls leave it unchanged, so the delay is measured
     * from that first match.
     */
    private void setMatched() {
        if (mMatchedTick <= 0) {
            mMatchedTick = System.currentTimeMillis();
            getPref().edit().putLong(PREF_MATCHED_TICK, mMatchedTick).apply();
        }
    }

    private boolean isMatched() {
        boolean res = false;
        long current = System.currentTimeMillis();
        // Both conditions must hold: the event arrives within mDuration days of receipt (30 days
        // is 2,592,000,000 ms), and the event count has reached mTime. After the window passes no
        // new match is recorded, but an earlier match stays.
        if ((current - mReceivedTick) <= mDuration * 24 * 60 * 60 * 1000 && mEscTimes >= mTime) {
            setMatched();
            Logger.debug(LOG_TAG, "Survey condition matched");
            res = true;
        }
        return res;
    }

    public static boolean isSurvey(String content) {
        // Recognises survey content only by the presence of the SurveyDisplayType parameter name,
        // compared with case.
        return !TextUtils.isEmpty(content) && content.contains(NAME_SurveyDisplayType);
    }

    private boolean isType(String type) {
        // An empty display type never matches any type.
        return !TextUtils.isEmpty(mDisplayType) && mDisplayType.equalsIgnoreCase(type);
    }

    public static synchronized void setNotification(Context c) {
        if (sPmacSurvey != null && sPmacSurvey.mMsg != null) {
            Logger.debug(LOG_TAG, "setNotification for :" + sPmacSurvey.mMsg);
            sPmacSurvey.mMsg.setNotification(c, 34953);
            // Set after the message is posted, which keeps checkToShow from posting again in this
            // process.
            sPmacSurvey.mShownNotification = true;
        }
    }

    public static PmacSurveyWebViewClient setWebViewClient(Activity parent, WebView webView, ProgressWaiter webViewUtil) {
        PmacSurveyWebViewClient webViewClient = new PmacSurveyWebViewClient(parent, webViewUtil);
        webView.setWebViewClient(webViewClient);
        // The same object handles page events and is exposed to page script under JS_CALLBACK, so
        // the page's calls to print reach PmacSurveyWebViewClient.print.
        webView.addJavascriptInterface(webViewClient, PmacSurveyWebViewClient.JS_CALLBACK);
        return webViewClient;
    }

    public static PmacSurveyWebViewClient setWebViewClient(WebView webView, ProgressWaiter webViewUtil) {
        return PmacSurvey.setWebViewClient(null, webView, webViewUtil);
    }

    public boolean hasShownActivity() {
        return mShownActivity;
    }

    public boolean hasShownNotification() {
        return mShownNotification;
    }

    public boolean isTimeToShow() {
        // True only after a match, once mDelayHours have passed since it; with the default delay
        // of 0 that is immediately.
        return mMsg != null
                && mMatchedTick > 0
                && (System.currentTimeMillis() - mMatchedTick >= (mDelayHours * 60 * 60 * 1000));
    }

    @Override
    public String toString() {
        return "mReceivedTick: " + mReceivedTick
                + ", mMatchedTick: " + mMatchedTick
                + ", type: " + mDisplayType
                + ", mDuration: " + mDuration
                + ", mTime: " + mTime
                + ", mEscTimes: " + mEscTimes
                + ", mDelayHours: " + mDelayHours
                + ", mShownNotification: " + mShownNotification
                + ", mAlarmSet: " + mAlarmSet
                + ", : " + mMsg;
    }

    /**
     * The event type that counts toward a match, taken from SurveyDisplayType; NULL matches
     * without any events.
     */
    private String mDisplayType = TYPE_NULL;
    private long mDelayHours = 0;
    /**
     * Number of events needed for a match.
     */
    private long mTime = 1;
    /**
     * Length in days of the match window after receipt.
     */
    private long mDuration = 30;
    private long mReceivedTick = 0;
    /**
     * Persisted count of events of the display type.
     */
    private long mEscTimes = 0;
    /**
     * First match time in ms; 0 means not matched yet.
     */
    private long mMatchedTick = 0;
    /**
     * This flag and mAlarmSet are not persisted, unlike mShownActivity.
     */
    private boolean mShownNotification = false;
    private boolean mShownActivity = false;
    private boolean mAlarmSet = false;

    private PmacMessage mMsg;

    private PmacSurvey() {
    }
}
