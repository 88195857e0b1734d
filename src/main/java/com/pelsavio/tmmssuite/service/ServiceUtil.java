/*
 * Holds the sign-in session in public static fields and persists it to PreferenceHelper, alongside
 * helpers for generated accounts and passwords, service URLs, file download and free storage.
 * beforeSignIn resets every session field, the sign-in flow fills them, and afterSignIn copies
 * them into preferences and clears the per-action request counters. isRequestExceedMaxValue and
 * markRequestExecuteTimes share a per-action counter in preferences keyed by the hour since the
 * epoch, and clearRequestExecuteTimes zeroes it. The pid/vid helpers decide whether a sign-in
 * result changed the pid or vid, and onPidOrVidChange pushes the change to NetworkJobManager and
 * broadcasts it.
 */
package com.pelsavio.tmmssuite.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.config.product.ProductInfo;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

public class ServiceUtil {
    /**
     * Format suffixes appended to a name by genFakeAccount; %s receives the suffix id, so the
     * result reads name|id@domain.
     */
    private static final String ACCOUNT_SUFFIX = "|%s@tmms.com";
    private static final String ACCOUNT_SUFFIX_CESSP = "|%s@xsp.com";
    private static final String ACCOUNT_SUFFIX_JP = "|%s@vbm.com";
    /**
     * Matches word characters, a pipe, exactly four word characters, then @ one of the three
     * suffix domains with optional trailing letters or digits before .com; find() lets it match
     * anywhere in the string.
     */
    private static final Pattern FAKE_EMAIL_PATTERN = Pattern.compile("\\w+\\|\\w{4}@(tmms|vbm|xsp)[a-z0-9]*\\.com", Pattern.CASE_INSENSITIVE);
    public static boolean isFinishRegister = false;
    public static boolean isSelectPopup = true;
    public static boolean isTransferable = false;
    public static String accountId = "";
    public static String access_token = "";
    public static String account = "";
    public static String activateCodeType = "";
    public static String authKey = "";
    public static String availableTMMSLicense = "";
    public static String availableTiLicense = "";
    public static String displayName = "";
    public static String gracePeriodEndDate = "";
    public static boolean hasPremiumService = false;
    public static String inAppPurchase = "";
    public static NetworkJobManager.LicenseInformation ls = null;
    public static String lastAk = "";
    public static String lastSerial = "";
    public static String newPid = null;
    public static String newVid = null;
    public static String password = "";
    public static String subscriptionPlanID = "";
    public static String superKey = "";
    public static String token_secret_key = "";

    /**
     * Writes every static session field into preferences, so the statics must already hold the
     * sign-in result when this runs. The vid goes through ReferralParams rather than the helper,
     * the GCM registration id is cleared to an empty string, and the hourly request limits are
     * reset for the new account.
     */
    public static void afterSignIn(PreferenceHelper preferenceHelper, Context context) {
        preferenceHelper.setAuthKey(authKey);
        preferenceHelper.setHashedAccount(accountId);
        preferenceHelper.setAccount(account);
        preferenceHelper.setLicenseStatus(ls);
        preferenceHelper.setSuperKey(superKey);
        preferenceHelper.setIsTranserable(isTransferable);
        preferenceHelper.setAvailableTMMSLicense(availableTMMSLicense);
        preferenceHelper.setAvailableTiLicense(availableTiLicense);
        preferenceHelper.setLatestAK(lastAk);
        preferenceHelper.setLatestSerial(lastSerial);
        preferenceHelper.setInAppPurchase(inAppPurchase);
        preferenceHelper.setNoLicenseSelectPopup(isSelectPopup);
        preferenceHelper.setFinishRegister(isFinishRegister);
        preferenceHelper.setPID(newPid);
        ReferralParams.setVid(context, newVid);
        preferenceHelper.setGracePeriodEndDate(gracePeriodEndDate);
        preferenceHelper.setHaveLDPPremiumService(hasPremiumService);
        preferenceHelper.setSubscriptionPlanID(subscriptionPlanID);
        preferenceHelper.setActivateCodeType(activateCodeType);
        preferenceHelper.setDisplayName(displayName);
        preferenceHelper.setGcmRegistrationID("");
        clearRequestExecuteTimes(context);
    }

    /**
     * Resets the same static fields that afterSignIn persists, plus password. ls becomes an empty
     * LicenseInformation instead of null, while superKey, newPid and newVid become null.
     */
    public static void beforeSignIn() {
        authKey = "";
        accountId = "";
        account = "";
        password = "";
        ls = new NetworkJobManager.LicenseInformation("", "", "", "");
        superKey = null;
        isTransferable = false;
        availableTMMSLicense = "";
        availableTiLicense = "";
        lastAk = "";
        lastSerial = "";
        inAppPurchase = "";
        isSelectPopup = true;
        isFinishRegister = false;
        newPid = null;
        newVid = null;
        gracePeriodEndDate = "";
        hasPremiumService = false;
        subscriptionPlanID = "";
        activateCodeType = "";
        displayName = "";
    }

    /**
     * Finds every ServiceConfig field whose name ends in _REQUEST_INTENT, reads its static String
     * value as an action, and stores hour 0 with count 0 for that action's factory name. Hour 0
     * never equals the current hour, so isRequestExceedMaxValue returns false afterwards.
     */
    private static synchronized void clearRequestExecuteTimes(Context context) {
        PreferenceHelper instance = PreferenceHelper.getInstance(context);
        Field[] declaredFields = ServiceConfig.class.getDeclaredFields();
        int length = declaredFields.length;
        for (int i = 0; i < length; i++) {
            Field field = declaredFields[i];
            if (field.getName().endsWith("_REQUEST_INTENT")) {
                try {
                    instance.setLastJobCallInfo(JobFactory.extractFactoryNameFromAction((String) ((String) field.get(null))), 0, 0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static String combinePidAndVid(String pid, String vid) {
        return pid + "|" + vid;
    }

    /**
     * Streams the response body of a GET into a new zip under the app data Cobranding folder,
     * named by the current millisecond time. Returns the file path on success; on any exception it
     * deletes the partial file and returns null.
     */
    public static String downloadFile(String url, Context context) {
        String path = ActivityUtil.getAppDataPath(context) + "Cobranding/" + System.currentTimeMillis() + ".zip";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // The Cobranding folder may not exist on first use, and FileOutputStream fails if the
        // parent directory is missing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        HttpGet get = new HttpGet(url);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpEntity entity = null;
        try {
            entity = HttpJobExcuter.internalExecute(get, "-1").getEntity();
            outputStream = new FileOutputStream(file);
            inputStream = entity.getContent();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // Remove the partially written file on failure
            if (file.exists()) {
                file.delete();
            }
            return null;
        } finally {
            // The entity is released first, then both streams are closed; close failures are
            // ignored so the return value or null already chosen stands.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns free space on the data partition in whole MiB, rounded down. Example: 262144
     * available blocks of 4096 bytes gives 1073741824 / 1048576 = 1024. The cast to long before
     * multiplying keeps large partitions from overflowing int.
     */
    public static long freeMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (((long) statFs.getBlockSize()) * statFs.getAvailableBlocks()) / 1048576;
    }

    public static String genFakeAccount(String name, String suffixId) {
        String suffix;
        if (AntiSpamEnv.isCessp()) {
            suffix = ACCOUNT_SUFFIX_CESSP;
        } else if (AntiSpamEnv.isCnBuild()) {
            suffix = ACCOUNT_SUFFIX_JP;
        } else {
            suffix = ACCOUNT_SUFFIX;
        }
        return String.format("%s%s", new Object[]{name, String.format(suffix, new Object[]{suffixId})});
    }

    /**
     * Returns the SHA-256 hash of source in lower case, or null when HashUtil returns null. The
     * lint suppression covers toLowerCase using the default locale.
     */
    @SuppressLint({"DefaultLocale"})
    public static String genFakePassword(String source) {
        String hash = HashUtil.hash(source, "SHA-256");
        return hash != null ? hash.toLowerCase() : hash;
    }

    /**
     * Fills SP with the product, then PID, VID from ServiceConfig and the given locale; the OS and
     * FunID parameters are always sent empty.
     */
    public static String genFeatureSetControlURL(Context context, String locale, String pid) {
        return String.format("http://gr.service.example/GREntry/NonPayment?Target=FeatureSet&OS=&SP=%s&PID=%s&FunID=&VID=%s&Locale=%s", new Object[]{ProductInfo.getProduct(), pid, ServiceConfig.getVID(context), locale});
    }

    /**
     * The query string comes from a localized string resource, formatted with the mapped device
     * locale and then the given text.
     */
    public static String getForgetPwdUrl(Context context, CharSequence charSequence) {
        return "http://gr.service.example/GREntry/NonPayment?" + String.format(context.getResources().getString(R.string.forget_password_gr_path), new Object[]{LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString()), charSequence.toString()});
    }

    public static String getMyAccountUrl(Context context) {
        return "http://gr.service.example/GREntry/NonPayment?" + String.format(context.getResources().getString(R.string.myaccount_gr_path), new Object[]{LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString())});
    }

    public static boolean isFakeAccount(String account) {
        return FAKE_EMAIL_PATTERN.matcher(account).find();
    }

    // A request is limited to 10 calls within the same hour
    public static synchronized boolean isRequestExceedMaxValue(Context context, String action) {
        boolean exceeded = false;
        synchronized (ServiceUtil.class) {
            String extractFactoryNameFromAction = JobFactory.extractFactoryNameFromAction(action);
            long currentHour = System.currentTimeMillis() / 3600000;
            PreferenceHelper.LastJobCallInfo lastJobCallInfo = PreferenceHelper.getInstance(context).lastJobCallInfo(extractFactoryNameFromAction);
            // The limit counts within a fixed clock-hour bucket, not a rolling 60 minutes.
            // Example: after 10 marks in hour 480000 this returns true; once the clock reaches
            // hour 480001 it returns false, and the next mark restarts the count at 1.
            if (currentHour == lastJobCallInfo.lastJobCallTime && lastJobCallInfo.lastJobCallTimes >= 10) {
                exceeded = true;
            }
        }
        return exceeded;
    }

    public static synchronized void markRequestExecuteTimes(Context context, String action) {
        synchronized (ServiceUtil.class) {
            String extractFactoryNameFromAction = JobFactory.extractFactoryNameFromAction(action);
            long currentHour = System.currentTimeMillis() / 3600000;
            PreferenceHelper instance = PreferenceHelper.getInstance(context);
            PreferenceHelper.LastJobCallInfo lastJobCallInfo = instance.lastJobCallInfo(extractFactoryNameFromAction);
            // Same hour: increment the stored count. A new hour, or the hour 0 written by
            // clearRequestExecuteTimes, starts again at 1.
            if (currentHour == lastJobCallInfo.lastJobCallTime) {
                instance.setLastJobCallInfo(extractFactoryNameFromAction, currentHour, lastJobCallInfo.lastJobCallTimes + 1);
            } else {
                instance.setLastJobCallInfo(extractFactoryNameFromAction, currentHour, 1);
            }
        }
    }

    /**
     * Only a changed pid updates NetworkJobManager and re-registers GCM. The vid is always stored,
     * a license refresh is always forced, and a pid-changed broadcast is sent even when only the
     * vid changed.
     */
    public static void onPidOrVidChange(String pid, String vid, NetworkJobManager networkJobManager, Context context, boolean pidChanged) {
        if (pidChanged) {
            networkJobManager.updatePid(pid);
            networkJobManager.reRegisterGCM();
        }
        ReferralParams.setVid(context, vid);
        networkJobManager.startGetLicense(true);
        context.sendBroadcast(new Intent("com.tmmssuite.consumer.login.pidchanged"));
    }

    /**
     * Rebroadcasts the stored license status under the GetLicenseRequest success action, so
     * receivers of that action refresh without a network call.
     */
    public static void onPremiumServiceStatusChange(Context context) {
        NetworkJobManager instance = NetworkJobManager.getInstance(context);
        JobResult jobResult = new JobResult();
        jobResult.result = instance.getLicenseStatus();
        NetworkCommunicationService.sendBroadCastJobResult(jobResult, "com.pelsavio.tmmssuite.GetLicenseRequest.succ", context);
    }

    /**
     * Null, the text "null" in any case, or a pid equal to the old one (case-sensitive) all count
     * as no change. Example: old "100", new "NULL" gives false, while new "200" gives true.
     */
    public static boolean pidChange(String oldPid, String newPid) {
        return (newPid == null || newPid.equalsIgnoreCase("null") || newPid.equals(oldPid)) ? false : true;
    }

    /**
     * A non-null vid that differs from the old one is enough on its own; otherwise the result is
     * the pid check. Example: a null new vid with new pid "200" against old "100" gives true.
     */
    public static boolean pidOrVidChange(String oldPid, String oldVid, String newPid, String newVid) {
        boolean pidChange = pidChange(oldPid, newPid);
        return !(newVid == null || newVid.equals(oldVid)) ? true : pidChange;
    }
}
