/*
 * Drives the MpaController singleton, which sends feedback on a weekly schedule. It is gated by
 * the user's help-improve opt-in, a started flag kept in AppPrefs and the static mpaEnabled
 * switch. startMpa builds the request data in buildFeedbackInfo and the server settings in
 * createMpaConfig, hands both to the controller and starts it. It then records the started flag,
 * so later calls do nothing until stopMpa clears it. sendFeedback only refreshes the request data
 * on the controller and also requires the EULA to be accepted, while initMpaOnce resumes the
 * controller at most once per process through a static flag.
 */
package com.pelsavio.tmmssuite.consumer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelsavio.mpa.MpaController;
import com.pelsavio.mpa.feedback.FeedbackApi.AppConfig;
import com.pelsavio.mpa.feedback.FeedbackApi.ClientInfo;
import com.pelsavio.mpa.feedback.FeedbackApi.Endpoint;
import com.pelsavio.mpa.feedback.FeedbackApi.RequestOptions;
import com.pelsavio.mpa.feedback.FeedbackApi.ServiceConfig2;
import com.pelsavio.mpa.feedback.FeedbackApi.SyncInterval;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.LicenseDigest;

import java.util.Locale;

public class MpaFeedbackManager {

    /**
     * Switch read by startMpa and sendFeedback; stopMpa ignores it, so clearing it does not stop a
     * controller that is already running.
     */
    public static boolean mpaEnabled = true;
    /**
     * Set by initMpaOnce and never reset here, so resume is called once for the life of the loaded
     * class.
     */
    private static boolean initialized = false;
    // when true, the feedback info is logged and MPA logging is enabled
    private static boolean logFeedbackInfo = false;
    /**
     * Builds the server settings: a fixed certificate file name, then either one host taken from
     * the shared base-URL setting, or a default host plus a table of per-locale hosts.
     */
    private static ServiceConfig2 createMpaConfig(Context context) {
        ServiceConfig2 serviceConfig = new ServiceConfig2();
        serviceConfig.setCertPath("tmms900.cert");
        // The setting that points every server at one place (ServiceConfig's base URL) names the host.
        Uri base = Uri.parse(context.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE)
                .getString(ServiceConfig.BASE_URL_KEY, ""));
        if (base.getScheme() != null) {
            serviceConfig.setDefaultUrl(base.getEncodedAuthority());
            return serviceConfig;
        }
        // Fallback host for locales with no entry; each entry below pairs a language-country
        // locale with a host, and several countries of one language share that language's host.
        serviceConfig.setDefaultUrl("feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "AU"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "BZ"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "CA"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "CB"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "IE"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "JM"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "NZ"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "PH"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "ZA"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "TT"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "GB"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "US"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("en", "ZW"), "feedback-en.example");
        serviceConfig.putLocalizedName(new Locale("ja", "JP"), "feedback-jp.example");
        serviceConfig.putLocalizedName(new Locale("zh", "HK"), "feedback-tc.example");
        serviceConfig.putLocalizedName(new Locale("zh", "TW"), "feedback-tc.example");
        serviceConfig.putLocalizedName(new Locale("zh", "MO"), "feedback-tc.example");
        serviceConfig.putLocalizedName(new Locale("zh", "CN"), "feedback-sc.example");
        serviceConfig.putLocalizedName(new Locale("zh", "SG"), "feedback-sc.example");
        serviceConfig.putLocalizedName(new Locale("ko", "KR"), "feedback-kr.example");
        serviceConfig.putLocalizedName(new Locale("it", "IT"), "feedback-it.example");
        serviceConfig.putLocalizedName(new Locale("it", "CH"), "feedback-it.example");
        serviceConfig.putLocalizedName(new Locale("de", "DE"), "feedback-de.example");
        serviceConfig.putLocalizedName(new Locale("de", "AT"), "feedback-de.example");
        serviceConfig.putLocalizedName(new Locale("de", "LI"), "feedback-de.example");
        serviceConfig.putLocalizedName(new Locale("de", "LU"), "feedback-de.example");
        serviceConfig.putLocalizedName(new Locale("de", "CH"), "feedback-de.example");
        serviceConfig.putLocalizedName(new Locale("fr", "FR"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("fr", "BE"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("fr", "LU"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("fr", "CH"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("fr", "MC"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("fr", "CA"), "feedback-fr.example");
        serviceConfig.putLocalizedName(new Locale("es", "ES"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "AR"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "BO"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "CL"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "CO"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "CR"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "DO"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "EC"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "GT"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "HN"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "MX"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "NI"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "PA"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "PE"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "PR"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "PY"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "SV"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "UY"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("es", "VE"), "feedback-sp.example");
        serviceConfig.putLocalizedName(new Locale("pt", "PT"), "feedback-pt.example");
        serviceConfig.putLocalizedName(new Locale("pt", "BR"), "feedback-pt.example");
        serviceConfig.putLocalizedName(new Locale("nl", "NL"), "feedback-nl.example");
        serviceConfig.putLocalizedName(new Locale("nl", "BE"), "feedback-nl.example");
        serviceConfig.putLocalizedName(new Locale("ru", "RU"), "feedback-ru.example");
        serviceConfig.putLocalizedName(new Locale("ru", "MO"), "feedback-ru.example");
        serviceConfig.putLocalizedName(new Locale("tr", "TR"), "feedback-tr.example");
        serviceConfig.putLocalizedName(new Locale("th", "TH"), "feedback-th.example");
        // Thai is also registered by language alone, with no country.
        serviceConfig.putLocalizedName(new Locale("th"), "feedback-th.example");
        serviceConfig.putLocalizedName(new Locale("vi", "VN"), "feedback-vi.example");
        serviceConfig.putLocalizedName(new Locale("id", "ID"), "feedback-id.example");
        // Indonesian is registered under both the current "id" code and the legacy "in" code, and
        // "in" is also registered without a country.
        serviceConfig.putLocalizedName(new Locale("in", "ID"), "feedback-id.example");
        serviceConfig.putLocalizedName(new Locale("in"), "feedback-id.example");
        return serviceConfig;
    }

    /**
     * Joins the first two parts split on a literal dot (the split argument is a regex, hence the
     * escape), e.g. "9.5.1012" gives "9.5". A null or empty version, one with no dot such as "10",
     * or "9." (split drops trailing empty parts) all give null.
     */
    public static String getVersionPrefix(String version) {
        String prefix = null;
        if (!TextUtils.isEmpty(version)) {
            String[] strings = version.split("\\.");
            if (strings.length >= 2) {
                prefix = strings[0] + "." + strings[1];
            }
        }
        return prefix;
    }

    /**
     * Starts the controller only when the user has opted in, it is not already marked started, and
     * mpaEnabled is true.
     */
    public static void startMpa(Context context) {
        // AppPrefs is initialised before its flags are read, here and in stopMpa.
        AppPrefs.init(context);
        boolean isHelpImproveTmms = AppPrefs.isHelpImproveTmms();
        boolean isMpaStarted = AppPrefs.isMpaStarted();
        if (isHelpImproveTmms && !isMpaStarted && MpaFeedbackManager.mpaEnabled) {
            Logger.error("Mpa starting ...");
            MpaController mpaController = MpaController.getInstance(context.getApplicationContext());
            RequestOptions options = buildFeedbackInfo(context);
            // Request data, server settings, log setting and weekly frequency are all set on the
            // controller before start is called.
            mpaController.setFeedbackInfo(options);
            if (logFeedbackInfo) {
                logFeedbackDetails(options);
            }
            ServiceConfig2 spnConfig = createMpaConfig(context);
            mpaController.setSpnSetting(spnConfig);
            mpaController.setLogEnabled(logFeedbackInfo);
            mpaController.setFeedbackFrequency(SyncInterval.Weekly);
            mpaController.start();
            // Recording the flag after start makes repeated calls no-ops until stopMpa clears it.
            AppPrefs.setMpaStarted(true);
        }
    }

    /**
     * Appends each config and client field after a fixed label and ": ", writing the text null for
     * an empty value, and sends the result to the debug log; it is reached only when
     * logFeedbackInfo is true.
     */
    private static void logFeedbackDetails(RequestOptions options) {
        if (options != null) {
            StringBuffer buffer = new StringBuffer();
            final String separator = "\n";
            final String tab = ": ";
            final String NULL = "null";
            buffer.append("mpa feedback info\n");
            if (options.clientInfo != null) {
                buffer.append("productCode").append(tab)
                        .append(TextUtils.isEmpty(options.config.appId) ? (NULL + separator) : options.config.appId + separator);
                buffer.append("productVersion").append(tab)
                        .append(TextUtils.isEmpty(options.config.appKey) ? (separator + NULL) : options.config.appKey + separator);
                buffer.append("spnPid").append(tab)
                        .append(TextUtils.isEmpty(options.config.region) ? (NULL + separator) : options.config.region + separator);
                buffer.append("licensePid").append(tab)
                        .append(TextUtils.isEmpty(options.config.endpointUrl) ? (NULL + separator) : options.config.endpointUrl + separator);
                buffer.append("vid").append(tab)
                        .append(TextUtils.isEmpty(options.config.version) ? (NULL + separator) : options.config.version + separator);
            }

            if (options.clientInfo != null) {
                buffer.append("licenseGuid").append(tab)
                        .append(TextUtils.isEmpty(options.clientInfo.clientId) ? (NULL + separator) : options.clientInfo.clientId + separator);
                buffer.append("hashedAccountID").append(tab)
                        .append(TextUtils.isEmpty(options.clientInfo.clientName) ? (NULL + separator) : options.clientInfo.clientName + separator);
                buffer.append("hashedPK").append(tab)
                        .append(TextUtils.isEmpty(options.clientInfo.clientSecret) ? (NULL + separator) : options.clientInfo.clientSecret + separator);
                buffer.append("hashedSN").append(tab)
                        .append(TextUtils.isEmpty(options.clientInfo.clientKey) ? (NULL + separator) : options.clientInfo.clientKey + separator);
            }


            Logger.debug(buffer.toString());
        }

    }

    /**
     * Pushes freshly built request data to the controller without starting it, and also requires
     * the EULA to be accepted. Unlike startMpa, it ignores the started flag and does not call
     * AppPrefs.init first.
     */
    public static void sendFeedback(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        boolean isEulaAccepted = helper.getEulaAccepted();
        boolean isHelpImproveTmms = AppPrefs.isHelpImproveTmms();
        if (isEulaAccepted && isHelpImproveTmms && MpaFeedbackManager.mpaEnabled) {
            MpaController mpaController = MpaController.getInstance(context);
            RequestOptions options = buildFeedbackInfo(context);
            mpaController.setFeedbackInfo(options);
            if (logFeedbackInfo) {
                logFeedbackDetails(options);
            }
        }
    }

    /**
     * Assembles the request from the app config, the client identity and a fixed endpoint. Each
     * call rereads the product ID, app version, vid, license digest and account ID, so the result
     * reflects state at call time.
     */
    public static RequestOptions buildFeedbackInfo(Context context) {
        RequestOptions options = new RequestOptions();

        String productCode = NetworkJobManager.getInstance(context).pid();
        // A null or empty product ID from NetworkJobManager falls back to "MS21".
        if (TextUtils.isEmpty(productCode)) {
            productCode = "MS21";
        }

        String versionPrefix = getVersionPrefix(AppVersion.getVersion());
        // Falls back to "9.0" whenever getVersionPrefix returns null, e.g. for an app version of
        // "9" with no minor part.
        if (TextUtils.isEmpty(versionPrefix)) {
            versionPrefix = "9.0";
        }

        AppConfig appConfig = new AppConfig();
        appConfig.appId = "TMMS";
        // The major.minor prefix goes into appKey and the product code into endpointUrl;
        // logFeedbackDetails prints these under the labels productVersion and licensePid.
        appConfig.appKey = versionPrefix;
        appConfig.version = ReferralParams.getVid(context);
        appConfig.region = "588";
        appConfig.endpointUrl = productCode;
        appConfig.environment = AppConfig.Environment2.PRODUCTION;
        options.config = appConfig;

        // Only clientId and clientName are assigned here; the clientSecret and clientKey fields
        // that logFeedbackDetails prints are left unset by this method.
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.clientId = LicenseDigest.getLicenseDigest(context);
        clientInfo.clientName = PreferenceHelper.getInstance(context).consumerAccountId();
        options.clientInfo = clientInfo;

        // Host and path are fixed literals, set separately from the host settings built in
        // createMpaConfig.
        Endpoint endpoint = new Endpoint();

        endpoint.host = "platinum_004";
        endpoint.path = "platinum_003";
        options.endpoint = endpoint;


        return options;
    }

    /**
     * Stops the controller only when the started flag is set, whatever the opt-in or mpaEnabled.
     * The flag is cleared before stop is called, so a later startMpa can start it again.
     */
    public static void stopMpa(Context context) {
        AppPrefs.init(context);
        boolean isMpaStarted = AppPrefs.isMpaStarted();
        if (isMpaStarted) {
            Logger.error("Mpa stopping ...");
            AppPrefs.setMpaStarted(false);
            MpaController mpaController = MpaController.getInstance(context.getApplicationContext());
            mpaController.stop();
        }
    }

    /**
     * Calls resume at most once per process and checks neither the opt-in nor mpaEnabled, so
     * resume is called even when feedback is turned off.
     */
    public static void initMpaOnce(Context context) {
        if(!initialized) {
            MpaController mpaController = MpaController.getInstance(context.getApplicationContext());
            mpaController.resume();
            initialized = true;
        }
    }
}
