package com.pelsavio.tmmssuite.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v4.provider.DocumentFile;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers the screens, services and receivers share: sizes, versions and devices, settings
 * of the phone, receivers, notifications, cursors and text.
 */
public class ActivityUtil {

    private static Context appContext;

    public enum NotificationStyle {
        NOTIFICATION, CAUTION
    }

    /** One running package from the process list, with the ids of its processes. */
    public static class ProcessEntry {
        public String name;
        public String packageName;
        public int[] pids;

        ProcessEntry(String name, int[] pids) {
            this.name = name;
            this.packageName = name;
            this.pids = pids;
        }
    }

    /** Keeps the application context for the helpers that are called without one. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Context getContext() {
        return appContext != null ? appContext : ActionRunner.getValue(AppKeys.appContextKey);
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width and height the ImageView shows its drawable at. */
    public static Pair<Integer, Integer> getDisplayedImageSize(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return new Pair<Integer, Integer>(0, 0);
        }
        float[] values = new float[9];
        Matrix matrix = imageView.getImageMatrix();
        matrix.getValues(values);
        return new Pair<Integer, Integer>(Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]),
                Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]));
    }

    /** Height and width (in that order) the ImageView shows its drawable at. */
    public static Pair<Integer, Integer> getDrawableDisplaySize(ImageView imageView) {
        Pair<Integer, Integer> size = getDisplayedImageSize(imageView);
        return new Pair<Integer, Integer>(size.second, size.first);
    }

    /** Makes a ListView inside a scrolling parent as tall as all its rows. */
    public static void adjustListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // ---- views and activities ----

    /** Returns true when the visibility changed. */
    public static boolean setViewVisibility(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }

    public static void setViewVisibility(Activity activity, int viewId, boolean visible) {
        setViewVisibility(activity.findViewById(viewId), visible ? View.VISIBLE : View.GONE);
    }

    /** Phones show the app's screens in portrait only; tablets turn freely. */
    public static void setupActivity(Activity activity) {
        if (!isTabletDevice(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Dialog-styled activities: portrait on phones, and 90% of the screen wide. */
    public static void setupWindow(Activity activity) {
        setupActivity(activity);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = (int) (getScreenWidth(activity) * 0.9);
        activity.getWindow().setAttributes(params);
    }

    public static void setupActivityStyle(Activity activity, boolean translucent, int colorRes) {
        setTranslucent(activity, translucent, colorRes, false);
    }

    /** A translucent status bar, or one coloured with colorRes (0 keeps the theme's). */
    public static void setTranslucent(Activity activity, boolean translucent, int colorRes, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (colorRes != 0) {
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
            }
        }
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static int getScreenOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }

    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(shown);
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    public static void showKeyboardDelayed(final EditText editText, int delayMillis) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMillis);
    }

    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /** A toast with an icon before its text. */
    public static void showToast(Context context, int iconRes, int textRes, int duration) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dpToPx(context, 8);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    public static ProgressDialog showProgress(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissProgress(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // window already gone
            }
        }
    }

    public static void showText(Context context, String html, TextView textView) {
        textView.setText(Html.fromHtml(html));
    }

    public static void setUnderlinedText(TextView textView, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        textView.setText(content);
    }

    /** The singular text for one, else the plural, each formatted with the count. */
    public static String getQuantityString(Context context, int singularRes, int pluralRes, int count) {
        return context.getString(count == 1 ? singularRes : pluralRes, count);
    }

    /** The zero, singular or plural text by count, formatted with the count and then args. */
    public static String getQuantityString(Context context, int zeroRes, int singularRes, int pluralRes,
                                           int count, Object... args) {
        int res = count == 0 ? zeroRes : (count == 1 ? singularRes : pluralRes);
        Object[] all = new Object[args.length + 1];
        all[0] = count;
        System.arraycopy(args, 0, all, 1, args.length);
        return context.getString(res, all);
    }

    /** Adds a launcher shortcut to the one-tap screen of the feature the activity belongs to. */
    public static void createShortcut(Activity activity) {
        String target = activity.getClass().getName().startsWith("com.pelsavio.billingsecurity")
                ? "com.pelsavio.billingsecurity.ui.PayGuardShortCutActivity"
                : "com.pelsavio.optimizer.ui.MemoryShortCutActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(activity.getPackageName(), target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CharSequence label = activity.getTitle();
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, target)
                .setShortLabel(TextUtils.isEmpty(label) ? activity.getString(R.string.app_name) : label)
                .setIcon(IconCompat.createWithResource(activity, activity.getApplicationInfo().icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    // ---- versions and devices ----

    public static boolean isAndroidOOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTabletDevice() {
        return isTabletDevice(getContext());
    }

    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Manufacturer (or brand) and, when model is not null, the model. */
    public static boolean isDeviceModel(String manufacturer, String model) {
        boolean maker = manufacturer.equalsIgnoreCase(Build.MANUFACTURER) || manufacturer.equalsIgnoreCase(Build.BRAND);
        return maker && (model == null || model.equalsIgnoreCase(Build.MODEL));
    }

    public static boolean isSonyDevice() {
        return isDeviceModel("Sony", null);
    }

    public static boolean isShortPreviewDelayDevice() {
        return isDeviceModel("samsung", null);
    }

    public static boolean isLongPreviewDelayDevice() {
        return isDeviceModel("HUAWEI", null);
    }

    /** Before Marshmallow drawing over other apps needs no grant. */
    public static boolean isOverlayPermissionExempt() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** Before Marshmallow permissions are granted at install, with no runtime request. */
    public static boolean isSupportedDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** From Oreo on the lock screen is an activity; overlays of the system-error type are gone. */
    public static boolean isLockActivityDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /** Coloured system bars came with Lollipop. */
    public static boolean needsBlackSystemBars() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean needsExtraNavigationBarHeight() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean useApplicationOverlay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Translucent windows came with KitKat. */
    public static boolean isTranslucentDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /** Hibernating apps goes through the accessibility service's window events (API 18 on). */
    public static boolean isHibernateSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isKarmaDetectSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /** Nougat and later post RemoteServiceException for a bad notification on the main thread. */
    public static boolean shouldHandleRemoteViewsError() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Running processes of other apps can be listed only before Lollipop MR1. */
    public static boolean canUseProcessList(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasTelephony() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isSdcardSupported() {
        File[] dirs = getContext().getExternalFilesDirs(null);
        return dirs != null && dirs.length > 1 && dirs[1] != null;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        return iso == null ? "" : iso;
    }

    public static String getLocaleCountryIso(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static boolean isFingerprintSupported() {
        FingerprintManager fm = getFingerprintManager();
        return fm != null && fm.isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints() {
        FingerprintManager fm = getFingerprintManager();
        return fm != null && fm.hasEnrolledFingerprints();
    }

    private static FingerprintManager getFingerprintManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static double getCpuTemperature() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"));
            return Double.parseDouble(reader.readLine().trim()) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            closeQuietly(reader);
        }
    }

    /** Battery temperatures come in tenths of a degree. */
    public static double toCelsius(int tenths) {
        return tenths / 10.0;
    }

    public static long getStorageId(String path) {
        try {
            return android.system.Os.stat(path).st_dev;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- settings of the phone ----

    public static boolean isKeyguardActive(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static boolean isKeyguardActive() {
        return isKeyguardActive(getContext());
    }

    public static boolean isScreenLockSet(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    public static boolean isScreenLockSet() {
        return isScreenLockSet(getContext());
    }

    public static boolean isInCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** The screen is on and the user can use the phone. */
    public static boolean isActive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    /** Battery optimisation (Marshmallow on) does not hold the app back. */
    public static boolean isBatteryMonitorAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isDataEncrypted(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) {
            return false;
        }
        int status = dpm.getStorageEncryptionStatus();
        return status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER
                || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;
    }

    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourceEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    public static boolean isUsbDebuggingEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** No settings screen for usage access on this phone. */
    public static boolean isUsageAccessUnavailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        return intent.resolveActivity(context.getPackageManager()) == null;
    }

    /** From Marshmallow on silencing the ringer needs Do Not Disturb access. */
    public static boolean isDndAccessRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Animations are switched off in the developer settings. */
    public static boolean shouldSkipSplashAnimation(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    private static Boolean accessibilityReady;

    /** Reads again whether any accessibility service is on; isAccessibilityReady answers from it. */
    public static void refreshAccessibilityState(Context context) {
        accessibilityReady = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    /** The state last read (read now when it has not been read in this process yet). */
    public static boolean isAccessibilityReady() {
        if (accessibilityReady == null) {
            refreshAccessibilityState(getContext());
        }
        return accessibilityReady;
    }

    public static void openLockScreenSettings(Context context) {
        startSettings(context, Settings.ACTION_SECURITY_SETTINGS);
    }

    public static void openUnknownSourceSettings(Context context) {
        startSettings(context, Settings.ACTION_SECURITY_SETTINGS);
    }

    public static void openDeveloperSettings(Context context) {
        startSettings(context, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }

    public static void openEncryptionSettings(Context context) {
        startSettings(context, Settings.ACTION_SECURITY_SETTINGS);
    }

    private static void startSettings(Context context, String action) {
        Intent intent = new Intent(action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        return new ConnectivityChecker(context).isConnected();
    }

    /** The user has allowed the app's VPN. */
    public static boolean isVpnPrepared(Context context) {
        try {
            return VpnService.prepare(context) == null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Personal Wi-Fi Protection, the companion VPN app, is installed and a VPN is up. */
    public static boolean isPwpRunning(Context context) {
        if (!isPackageInstalled("com.pelsavio.wifiprotection", context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static String resolveHost(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** HMAC-SHA1 of data with key, Base64 without line breaks. */
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Whether an expire date (seconds since 1970, as the licence server sends it) has passed. */
    public static boolean isExpired(Context context, String expireDate) {
        try {
            return System.currentTimeMillis() / 1000 > Long.parseLong(expireDate.trim());
        } catch (Exception e) {
            return true;
        }
    }

    // ---- packages and processes ----

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPackageDisabled(String packageName, Context context) {
        try {
            return !context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /** The package's activities that open web links. */
    public static List<ResolveInfo> queryResolvers(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /** Installed from Google Play. */
    public static boolean isGooglePlayVersion(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Chat support is given in English. */
    public static boolean isChatSupportAvailable(Context context) {
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static void openAppInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isOptimizerRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().endsWith(".OptimizerService")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Names of the installed packages, into both lists. */
    public static void collectRunningPackages(Context context, ArrayList<String> packages, ArrayList<String> names) {
        for (android.content.pm.ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (!packages.contains(info.packageName)) {
                packages.add(info.packageName);
            }
            if (!names.contains(info.packageName)) {
                names.add(info.packageName);
            }
        }
    }

    /** Package names of the given processes, or of every installed package when there are none. */
    public static void collectPackageNames(Context context, List<ActivityManager.RunningAppProcessInfo> processes,
                                           ArrayList<String> names) {
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                for (String pkg : info.pkgList) {
                    if (!names.contains(pkg)) {
                        names.add(pkg);
                    }
                }
            }
        } else {
            collectRunningPackages(context, names, names);
        }
    }

    /** The packages among the output of "ps" (PID in column 2, name last), with their PIDs. */
    public static List<ProcessEntry> parseProcessList(ArrayList<String> packages, BufferedReader reader) throws IOException {
        Map<String, List<Integer>> pids = new LinkedHashMap<String, List<Integer>>();
        String line;
        while ((line = reader.readLine()) != null) {
            String[] columns = line.trim().split("\\s+");
            if (columns.length < 3) {
                continue;
            }
            String name = columns[columns.length - 1];
            int colon = name.indexOf(':');
            if (colon > 0) {
                name = name.substring(0, colon);
            }
            if (!packages.contains(name)) {
                continue;
            }
            try {
                int pid = Integer.parseInt(columns[1]);
                if (!pids.containsKey(name)) {
                    pids.put(name, new ArrayList<Integer>());
                }
                pids.get(name).add(pid);
            } catch (NumberFormatException e) {
                // header line
            }
        }
        List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
        for (Map.Entry<String, List<Integer>> entry : pids.entrySet()) {
            int[] ids = new int[entry.getValue().size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = entry.getValue().get(i);
            }
            entries.add(new ProcessEntry(entry.getKey(), ids));
        }
        return entries;
    }

    /** The packages among the recently used ones; usage stats carry no PIDs. */
    public static List<ProcessEntry> parseProcessList(ArrayList<String> packages, List<UsageStats> stats) {
        List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
        List<String> seen = new ArrayList<String>();
        if (stats != null) {
            for (UsageStats usage : stats) {
                String name = usage.getPackageName();
                if (packages.contains(name) && !seen.contains(name)) {
                    seen.add(name);
                    entries.add(new ProcessEntry(name, new int[0]));
                }
            }
        }
        return entries;
    }

    /** Deletes a file on a removable volume through the volume's tree Uri the user granted. */
    public static boolean deleteFileByTreeUri(Context context, Uri treeUri, String filePath) {
        DocumentFile file = DocumentFile.fromTreeUri(context, treeUri);
        String[] parts = filePath.split("/");
        // "/storage/<volume>/dir/file": the path below the volume's root
        for (int i = 3; i < parts.length && file != null; i++) {
            if (!parts[i].isEmpty()) {
                file = file.findFile(parts[i]);
            }
        }
        return file != null && file.delete();
    }

    // ---- receivers ----

    /** Job results and other app broadcasts are sent on the local broadcast manager. */
    public static boolean useLocalBroadcast() {
        return true;
    }

    /** Job results are sent on the local broadcast manager: the callers that also want system broadcasts register on the context themselves. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    // ---- notifications ----

    public static NotificationCompat.Builder applyNotificationStyle(NotificationStyle style,
                                                                   NotificationCompat.Builder builder, Context context) {
        builder.setSmallIcon(style == NotificationStyle.CAUTION ? R.drawable.ico_notification_caution
                : R.drawable.icon_notification);
        builder.setWhen(System.currentTimeMillis());
        if (style == NotificationStyle.CAUTION) {
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    public static NotificationCompat.Builder setNotificationContent(NotificationCompat.Builder builder,
                                                                   String title, String text, PendingIntent intent) {
        if (title != null) {
            builder.setContentTitle(title);
        }
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentIntent(intent);
        return builder;
    }

    public static void createNotificationChannel(Context context, String channelId) {
        if (!isAndroidOOrLater()) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean ongoing = "TMMS_ONGOING_NOTIFICATION_CHANNEL".equals(channelId);
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(ongoing ? R.string.notification_channel_ongoing : R.string.notification_channel_alerts),
                ongoing ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
        nm.createNotificationChannel(channel);
    }

    /** From Oreo on MainService runs in the foreground, since the app targets Oreo or later. */
    public static boolean isForegroundServiceNeeded(Context context) {
        return isAndroidOOrLater() && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    // ---- cursors, text and numbers ----

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean matchesPattern(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }

    /** The name part of an e-mail address. */
    public static String formatAccountName(String account) {
        if (account == null) {
            return "";
        }
        int at = account.indexOf('@');
        return at > 0 ? account.substring(0, at) : account;
    }

    /** Keeps the first two characters of the name and the domain: "jo****@example.com". */
    public static String maskAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return account;
        }
        int at = account.indexOf('@');
        int end = at > 0 ? at : account.length();
        int keep = Math.min(2, end);
        StringBuilder masked = new StringBuilder(account.substring(0, keep));
        for (int i = keep; i < end; i++) {
            masked.append('*');
        }
        return masked.append(account.substring(end)).toString();
    }

    /** The web filter category's name; the rating service sends only its number. */
    public static String getCategoryName(int category, Context context) {
        return context.getString(R.string.wtp_category_name, category);
    }

    public static String getTypeCode(int type) {
        return String.valueOf(type);
    }

    public static Uri getVulnerabilityDetailUri(Context context, String name, String list) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return Uri.parse(context.getString(R.string.vulnerability_detail_url)).buildUpon()
                .appendQueryParameter("LOCALE", Locale.getDefault().toString())
                .appendQueryParameter("Name", name)
                .appendQueryParameter("List", list == null ? "" : list)
                .build();
    }

    public static String getAppDataPath(Context context) {
        return context.getFilesDir().getParent() + File.separator;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
