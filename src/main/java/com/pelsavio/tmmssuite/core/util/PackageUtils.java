package com.pelsavio.tmmssuite.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages: lists, labels, icons, resources, system flags and installing.
 */
public class PackageUtils {

    private static String pendingInstallPath;

    private static Context getContext() {
        return ActionRunner.getValue(AppKeys.appContextKey);
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isUpdatedSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        try {
            return isSystemApp(context.getPackageManager().getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static List<PackageInfo> getInstalledPackages() {
        return getPackages(true, 0);
    }

    public static List<PackageInfo> getPackages(boolean includeSystem, int flags) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        for (PackageInfo info : getPackageManager().getInstalledPackages(flags)) {
            if (includeSystem || info.applicationInfo == null || !isSystemApp(info.applicationInfo)) {
                result.add(info);
            }
        }
        return result;
    }

    public static List<String> getInstalledPackageNames(Context context, boolean includeSystem) {
        List<String> names = new ArrayList<String>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (includeSystem || !isSystemApp(info)) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    public static List<String> getInstalledPackageNames(boolean includeSystem) {
        return getInstalledPackageNames(getContext(), includeSystem);
    }

    /** The other apps of this vendor that are installed. */
    public static List<String> getInstalledTmmsPackages(Context context, boolean includeSystem) {
        List<String> names = new ArrayList<String>();
        for (String name : getInstalledPackageNames(context, includeSystem)) {
            if (name.startsWith("com.pelsavio.") && !name.equals(context.getPackageName())) {
                names.add(name);
            }
        }
        return names;
    }

    private static List<String> resolvePackages(Context context, Intent intent, boolean includeSystem) {
        List<String> names = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String name = info.activityInfo.packageName;
            if (!names.contains(name) && (includeSystem || !isSystemApp(info.activityInfo.applicationInfo))) {
                names.add(name);
            }
        }
        return names;
    }

    /** Apps with an icon in the launcher. */
    public static List<String> getLaunchablePackageNames(Context context, boolean includeSystem) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return resolvePackages(context, intent, includeSystem);
    }

    /** Home screen apps. */
    public static List<String> getLauncherPackages(Context context, boolean includeSystem) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return resolvePackages(context, intent, includeSystem);
    }

    public static List<String> getBrowserPackages(boolean includeSystem) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return resolvePackages(getContext(), intent, includeSystem);
    }

    /** Apps that take shared text. */
    public static List<String> getShareablePackages(boolean includeSystem, boolean excludeSelf) {
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<String> names = resolvePackages(context, intent, includeSystem);
        if (excludeSelf) {
            names.remove(context.getPackageName());
        }
        return names;
    }

    public static List<String> getRunningPackages(boolean includeSystem) {
        Context context = getContext();
        List<String> names = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                for (String name : process.pkgList) {
                    if (!names.contains(name) && (includeSystem || !isSystemPackage(context, name))) {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    public static String getUidName(int uid) {
        return getPackageManager().getNameForUid(uid);
    }

    public static int getUidOf(String packageName) {
        try {
            return getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getAppLabel(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            return getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Resources getResourcesForPackage(String packageName) {
        try {
            return getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package's string resource of that name, in the current language. */
    public static String getStringByName(String packageName, Resources resources, String name) {
        if (resources == null) {
            return null;
        }
        int id = resources.getIdentifier(name, "string", packageName);
        return id == 0 ? null : resources.getString(id);
    }

    public static long getPackageSize(PackageInfo info) {
        return info.applicationInfo == null ? 0 : new File(info.applicationInfo.sourceDir).length();
    }

    public static boolean isMovable(PackageInfo info) {
        return info.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
                && info.applicationInfo != null && !isSystemApp(info.applicationInfo);
    }

    /** Packages the optimizer leaves alone: this app, home screens, keyboards, SMS and dialer. */
    public static List<String> getIgnoredPackages(Context context) {
        List<String> ignored = new ArrayList<String>();
        ignored.add(context.getPackageName());
        ignored.addAll(getLauncherPackages(context, true));
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                ignored.add(info.getPackageName());
            }
        }
        String sms = Telephony.Sms.getDefaultSmsPackage(context);
        if (sms != null) {
            ignored.add(sms);
        }
        ignored.addAll(resolvePackages(context, new Intent(Intent.ACTION_DIAL), true));
        return ignored;
    }

    public static boolean isExcluded(Context context, String packageName) {
        return getIgnoredPackages(context).contains(packageName);
    }

    public static boolean canForceStop(Context context, String packageName) {
        return !isExcluded(context, packageName) && !isSystemPackage(context, packageName);
    }

    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The system package installer is enabled. */
    public static boolean isPkgInstallerEnabled() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///test.apk"), "application/vnd.android.package-archive");
        return !getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Intent getInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(apkPath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /** Hands the APK to the system installer; it stays pending until clearPendingInstall. */
    public static void installPackage(Context context, String apkPath, boolean newTask) {
        pendingInstallPath = apkPath;
        Intent intent = getInstallIntent(context, apkPath);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean hasPendingInstall() {
        return pendingInstallPath != null;
    }

    public static void clearPendingInstall() {
        pendingInstallPath = null;
    }

    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /** The signing certificate of an APK or module file, as text. */
    public static String getFileSignature(String path) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        return info.signatures[0].toCharsString();
    }

    /** Runs a shell command and returns its exit code (-1 when it could not run). */
    public static int runCommand(String command) {
        try {
            return Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
