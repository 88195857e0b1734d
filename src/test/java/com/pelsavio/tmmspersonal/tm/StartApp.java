package com.pelsavio.tmmspersonal.tm;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.consumer.scanhistory.UsageCounterDbHelper;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.trendvpn.core.ShadowTunBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start the app"): runs the app under Robolectric as a phone would. The Application
 * comes from the manifest, the manifest's launcher activity opens, then the steps in the system property "steps"
 * run, separated by ";" (README lists them). After each step it prints what a person would see and writes a
 * screenshot to target/start/step-N.png. The app's services run (HostShadows), its servers are the stand-in back
 * end (stubs/), on this machine, set through the "ServiceConfig" setting. Not run by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {HostShadows.Services.class, HostShadows.Dialogs.class, HostShadows.Jobs.class,
        HostShadows.WifiAddress.class, HostShadows.ProcessMemory.class, HostShadows.WebPages.class, ShadowTunBuilder.class}, instrumentedPackages = HostShadows.WifiAddress.INFO_PACKAGE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private int step;
    private Intent systemScreen; // the last system screen the app opened without asking for a result
    private final Set<Notification> notificationsSeen = new HashSet<>();
    private int locationListeners;
    private AccessibilityService accessibility;
    private StandInBackEnd backEnd;
    private String pmacPopup; // the next push's PMAC popup
    private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    @After
    public void stopBackEnd() {
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    @Test
    public void start() throws Exception {
        backEnd = StandInBackEnd.startAll(0);
        System.out.println("back end: " + backEnd.baseUrl());
        // The phone as it is before the app starts (the Application is made lazily): the setting that points
        // the app's servers at the back end, telephony
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(getClass().getPackage().getName() + "-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("ServiceConfig.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>"
                + "<string name=\"BaseUrl\">" + backEnd.baseUrl() + "</string></map>").getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_TELEPHONY, true);
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 75)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 75);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo(); // 4 GB of memory, 1.5 GB of it available
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("310260");
        shadowOf(phone).setNetworkOperatorName("Stand-in Mobile");
        shadowOf(phone).setLine1Number("+15555550100");
        shadowOf(phone).setImei("358240051111110");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0)); // any sound plays, 30 s long
        // Android answers true here since 4.0; Robolectric starts it false
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String[] steps = System.getProperty("steps", "").split(";");
        int first = 0;
        // leading steps that set up the phone run before the launcher opens
        for (; first < steps.length && steps[first].trim().matches("(install|grant|wifi|allow|licensed)\\b.*"); first++) {
            run(steps[first].trim());
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (!launchers.isEmpty()) {
            main.setClassName(app, launchers.get(0).activityInfo.name);
            open(main);
        }
        report("launch");
        for (String raw : Arrays.asList(steps).subList(first, steps.length)) {
            String line = raw.trim();
            if (!line.isEmpty()) {
                run(line);
                report(line);
            }
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "open":
                open(extras(new Intent().setClassName(app, arg), line));
                break;
            case "tap":
            case "longpress":
                View view = find(arg, line.substring(words[0].length()).trim());
                if (view != null && show(view)) { // the screen may redraw while it scrolls: look again
                    view = find(arg, line.substring(words[0].length()).trim());
                }
                if (view == null) {
                    System.out.println("!! no view " + line.substring(words[0].length()).trim());
                } else if (!touch(view, words[0].equals("tap") ? 50 : ViewConfiguration.getLongPressTimeout() + 100)) {
                    System.out.println("!! " + arg + " takes no touch");
                }
                break;
            case "type":
                View field = find(arg, arg);
                if (field instanceof EditText) {
                    ((EditText) field).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("!! no field " + arg);
                }
                break;
            case "back":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                } else if (!stack.isEmpty()) {
                    stack.peek().get().onBackPressed();
                }
                break;
            case "menu":
                if (!stack.isEmpty()) {
                    int id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                    shadowOf(stack.peek().get()).clickMenuItem(id);
                }
                break;
            case "broadcast":
                app.sendBroadcast(extras(new Intent(arg), line));
                break;
            case "accessibility": // the user turns the app's accessibility service on in Settings and comes back
                ServiceInfo a11y = app.getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE)
                        .setPackage(app.getPackageName()), 0).get(0).serviceInfo;
                Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        app.getPackageName() + "/" + a11y.name);
                shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
                accessibility = (AccessibilityService) HostShadows.create(a11y.name,
                        new Intent(AccessibilityService.SERVICE_INTERFACE).setClassName(app, a11y.name)).controller.get();
                ReflectionHelpers.callInstanceMethod(AccessibilityService.class, accessibility, "onServiceConnected");
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop().restart().resume();
                }
                break;
            case "browse": // browse PACKAGE URL: the URL typed into the browser's address bar
            case "message": // message PACKAGE TEXT: a messaging app shows this text
                if (accessibility == null) {
                    System.out.println("!! the accessibility service is off");
                    break;
                }
                boolean browse = words[0].equals("browse");
                AccessibilityNodeInfo window = node(arg, "android.widget.FrameLayout", null, new Rect(0, 0, 1080, 1920));
                AccessibilityNodeInfo text = node(arg, browse ? "android.widget.EditText" : "android.widget.TextView",
                        words.length > 2 ? words[2] : "", browse ? new Rect(60, 60, 900, 180) : new Rect(30, 900, 1050, 1000));
                text.setViewIdResourceName(arg + (browse ? ":id/url_bar" : ":id/message_text"));
                shadowOf(window).addChild(text);
                for (AccessibilityNodeInfo sealed : new AccessibilityNodeInfo[] {window, text}) { // as the system hands them over
                    ReflectionHelpers.callInstanceMethod(sealed, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
                }
                shadowOf(accessibility).setRootInActiveWindow(window);
                for (int type : new int[] {AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                        browse ? AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED : AccessibilityEvent.TYPE_VIEW_SCROLLED}) {
                    AccessibilityEvent event = AccessibilityEvent.obtain(type);
                    AccessibilityNodeInfo source = type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || !browse ? window : text;
                    event.setPackageName(arg);
                    event.setClassName(source.getClassName());
                    ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
                    accessibility.onAccessibilityEvent(event);
                }
                break;
            case "install": // install PACKAGE LABEL: an app with a launcher activity, as the package installer leaves it
                Path apk = RuntimeEnvironment.getTempDirectory().createIfNotExists(arg).resolve("base.apk");
                Files.write(apk, arg.getBytes(StandardCharsets.UTF_8));
                PackageInfo info = new PackageInfo();
                info.packageName = arg;
                info.versionName = "1.0";
                info.setLongVersionCode(1);
                info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = arg;
                info.applicationInfo.nonLocalizedLabel = words.length > 2 ? words[2] : arg;
                info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.toString();
                info.applicationInfo.uid = 10100 + step;
                shadowOf(app.getPackageManager()).installPackage(info);
                ComponentName launcher = new ComponentName(arg, arg + ".MainActivity");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
                app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", arg, null))
                        .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
                break;
            case "grant": // grant PERMISSION: as the user allows it, also answering the app's request for it
                String permission = arg.contains(".") ? arg : "android.permission." + arg;
                shadowOf(app).grantPermissions(permission);
                if (permission.endsWith(".SYSTEM_ALERT_WINDOW")) {
                    ShadowSettings.setCanDrawOverlays(true);
                } else if (permission.endsWith(".IGNORE_BATTERY_OPTIMIZATIONS")) { // the app exempted in Settings' battery optimization
                    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
                } else if (permission.endsWith(".ACCESS_NOTIFICATION_POLICY")) { // Do Not Disturb access, as its Settings switch
                    shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
                } else if (permission.endsWith(".PACKAGE_USAGE_STATS")) {
                    shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
                }
                ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(stack.peek().get()).getLastRequestedPermission();
                if (asked != null && Arrays.asList(asked.requestedPermissions).contains(permission)) {
                    int[] results = new int[asked.requestedPermissions.length];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
                    }
                    stack.peek().get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                }
                break;
            case "wifi": // wifi SSID [CAPABILITIES]: connected to this network (WPA2 unless told)
                WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
                WifiInfo connection = ShadowWifiInfo.newInstance();
                shadowOf(connection).setSSID(arg);
                shadowOf(connection).setBSSID("02:00:00:00:00:01");
                shadowOf(connection).setInetAddress(InetAddress.getByName("127.0.0.2")); // the phone's network is on loopback
                shadowOf(wifi).setConnectionInfo(connection);
                DhcpInfo lease = new DhcpInfo(); // its address, router and DNS server (ints in network byte order)
                lease.ipAddress = connection.getIpAddress();
                lease.gateway = lease.dns1 = 0x0100007f; // 127.0.0.1
                shadowOf(wifi).setDhcpInfo(lease);
                ScanResult seen = ReflectionHelpers.callConstructor(ScanResult.class);
                seen.SSID = arg;
                seen.BSSID = "02:00:00:00:00:01";
                seen.capabilities = words.length > 2 ? words[2] : "[WPA2-PSK-CCMP][ESS]";
                shadowOf(wifi).setScanResults(Collections.singletonList(seen));
                ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED);
                shadowOf(net).setActiveNetworkInfo(connected);
                NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
                shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED); // the system reached the internet on it
                shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), capabilities);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
                break;
            case "allow": // the user says yes on the system screen the app opened: its VPN (kept), a CA certificate's install, device admin
                if (systemScreen != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(systemScreen.getAction())) {
                    ComponentName admin = systemScreen.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
                    shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
                    app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
                    systemScreen = null;
                    if (!stack.isEmpty()) { // the system screen closes over the app's
                        stack.peek().pause().resume();
                    }
                    break;
                }
                if (systemScreen != null && Intent.ACTION_DELETE.equals(systemScreen.getAction())) { // the uninstall prompt: OK
                    String removed = systemScreen.getData().getSchemeSpecificPart();
                    int uid = app.getPackageManager().getApplicationInfo(removed, 0).uid;
                    shadowOf(app.getPackageManager()).deletePackage(removed);
                    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", removed, null))
                            .putExtra(Intent.EXTRA_UID, uid));
                    systemScreen = null;
                    if (!stack.isEmpty()) {
                        stack.peek().pause().resume();
                    }
                    break;
                }
                ShadowVpnService.setPrepareResult(null);
                ShadowActivity.IntentForResult screen = stack.isEmpty() ? null : shadowOf(stack.peek().get()).getNextStartedActivityForResult();
                if (screen != null) {
                    if ("android.credentials.INSTALL".equals(screen.intent.getAction())) {
                        HostShadows.CaStore.install(screen.intent.getByteArrayExtra("CERT"));
                    }
                    shadowOf(stack.peek().get()).receiveResult(screen.intent, Activity.RESULT_OK, null);
                }
                break;
            case "licensed": // a try's own call, as the tests' own: what a granted sign-in and a full licence store
                NetworkJobManager jobs = NetworkJobManager.getInstance(app);
                String account = "user@example.com", password = HashUtil.hash("secret" + account, "SHA-256"); // its password: secret
                jobs.setLoginInfo("stand-in-auth-key", account, password);
                jobs.setAccount(account);
                backEnd.setPassword(account, password); // the account the back end knows
                jobs.setFinishRegister(true);
                jobs.setLicenseInfo(new NetworkJobManager.LicenseInformation("0", "F",
                        String.valueOf(System.currentTimeMillis() / 1000 + 365L * 86400), "Y"));
                PreferenceHelper.getInstance(app).setEulaAccepted(true);
                break;
            case "service":
                app.startService(new Intent().setClassName(app, arg));
                break;
            case "bind": // bind CLASS: another app binds to the app's service and calls its interface's first method
                IBinder[] bound = new IBinder[1];
                app.bindService(new Intent().setClassName(app, arg), new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        bound[0] = binder;
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
                shadowOf(Looper.getMainLooper()).idle();
                if (bound[0] == null) {
                    System.out.println("!! no binder from " + arg);
                    break;
                }
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                data.writeInterfaceToken(bound[0].getInterfaceDescriptor());
                bound[0].transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException(); // a method without arguments answering text, e.g. IMupProductService.getProductInitInfo
                System.out.println("bound " + bound[0].getInterfaceDescriptor() + ", first call answers: " + reply.readString());
                break;
            case "alarm": // alarm ACTION: the time of the app's alarm for this action comes
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm due : alarms.getScheduledAlarms()) {
                    if (due.operation != null && arg.equals(shadowOf(due.operation).getSavedIntent().getAction())) {
                        alarms.fireAlarm(due);
                    }
                }
                break;
            case "offer": // offer VERSION: the stand-in update server offers this product version from now on
                backEnd.offerProduct(arg);
                break;
            case "recorded": // recorded NAME ...: the calls of these names the stand-in back end recorded
                for (String name : line.substring(8).trim().split("\\s+")) {
                    System.out.println("recorded " + name + ": " + backEnd.recorded(name));
                }
                break;
            case "crash": // an uncaught exception on one of the app's threads, as its crash handler gets it
                Thread crashing = new Thread(() -> {
                    throw new IllegalStateException("crash");
                });
                crashing.start();
                crashing.join();
                break;
            case "notification": // notification TITLE: the user taps the notification with this title
                String title = line.substring(12).trim();
                Notification tapped = null;
                for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    tapped = title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))) ? n : tapped;
                }
                if (tapped == null || tapped.contentIntent == null) {
                    System.out.println("!! no notification " + title);
                } else {
                    tapped.contentIntent.send();
                }
                break;
            case "request": // request URL [URL ...]: an app's requests through the running Content Shield tunnel
                if (!HostShadows.runningServices().contains("com.pelsavio.trendvpn.core.ContentShieldService")) {
                    System.out.println("!! the Content Shield VPN is off");
                    break;
                }
                String[] urls = line.substring(8).trim().split("\\s+");
                String[] answers = ShadowTunBuilder.request(5000, urls);
                for (int i = 0; i < urls.length; i++) {
                    System.out.println("request " + urls[i] + ": " + (answers[i] == null ? "passed" : answers[i].equals("reset")
                            ? "refused" : "answered " + answers[i].split("\r?\n")[0]));
                }
                break;
            case "launch": // launch PACKAGE: the user goes home and opens the app (its process runs); Android counts both in its usage stats
                HostShadows.ProcessMemory.running.add(arg);
                for (String front : new String[] {"com.android.launcher3", arg}) {
                    long now = System.currentTimeMillis();
                    android.app.usage.UsageStats used = org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(front).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build();
                    ReflectionHelpers.setField(used, "mLaunchCount", step + 1);
                    shadowOf((android.app.usage.UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                            .addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST, used);
                    for (int i = 0; i < 12; i++) { // the app's monitors poll on their own threads
                        Thread.sleep(50);
                        settle();
                    }
                }
                break;
            case "popup": // popup ACTION URL TITLE|TEXT: the popup the PMAC server answers the next push's query with
                String[] popupWords = line.split("\\s+", 4), texts = (popupWords.length > 3 ? popupWords[3] : "").split("\\|", 2);
                String feedback = backEnd.baseUrl() + "/PMAC/feedback?popup-" + step + "=";
                pmacPopup = new JSONObject().put("NOTIFICATION_ACTION", arg).put("URL", popupWords.length > 2 ? popupWords[2] : "")
                        .put("NOTIFICATION_BAR_TXT", texts[0]).put("NOTIFICATION_EXPAND_TITLE", texts[0])
                        .put("NOTIFICATION_EXPAND_MSG", texts.length > 1 ? texts[1] : "").put("FEEDBACK_URL_VIEW", feedback + "view")
                        .put("FEEDBACK_URL_CLICK", feedback + "click").toString();
                break;
            case "push": // push COMMAND [CONTENT]: the back end queues a command and its push reaches the app's push service
                backEnd.queueCommand("tx-" + step, arg, words.length > 2 ? words[2] : "");
                if (pmacPopup != null) {
                    backEnd.queuePopup("tx-" + step, "popup-" + step, Base64.getEncoder().encodeToString(pmacPopup.getBytes(StandardCharsets.UTF_8)));
                    pmacPopup = null;
                }
                app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                        .setClassName(app, "com.pelsavio.tmmssuite.service.fcm.FcmService").putExtra("transactionid", "tx-" + step));
                for (int i = 0; i < 60; i++) { // the command is fetched and carried out on the app's network threads
                    Thread.sleep(50);
                    settle();
                }
                break;
            case "age": // age DAYS: the app has been set up that long: its first-start times and what it counted since, dated back
                long back = Long.parseLong(arg) * 86400000L;
                for (String[] kept : new String[][] {{"share_preference", "KeyFirstStartUpTimestamp"}, {"mpa_data_collect_preference", "fist_start_time_stamp"}}) {
                    SharedPreferences stored = app.getSharedPreferences(kept[0], Context.MODE_PRIVATE);
                    if (stored.contains(kept[1])) {
                        stored.edit().putLong(kept[1], stored.getLong(kept[1], 0) - back).commit();
                    }
                }
                SQLiteDatabase counted = UsageCounterDbHelper.getInstance().getWritableDatabase(); // times in seconds
                for (String[] table : new String[][] {{"block_call", "timestamp"}, {"block_text", "timestamp"}, {"checked_call", "timestamp"},
                        {"checked_text", "timestamp"}, {"scan_count", "ScanTime"}, {"virus_scan", "ScanTime"}, {"privacy_scan", "ScanTime"},
                        {"facebook_scan", "ScanTime"}, {"wrs_block", "BlockTime"}, {"im_security", "BlockTime"}}) {
                    counted.execSQL("UPDATE " + table[0] + " SET " + table[1] + " = " + table[1] + " - ?", new Object[] {back / 1000});
                }
                break;
            case "wait":
                // as a phone's display does, the screen is drawn every frame (animations advance in onDraw), at the
                // frame's time (a view's own Animation, e.g. a list's layout animation, reads it); the app's own
                // threads get that time too
                long began = System.currentTimeMillis();
                for (long passed = 0; passed < Long.parseLong(arg); passed += 16) {
                    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                    Thread.sleep(Math.max(0, began + passed - System.currentTimeMillis()));
                    if (!stack.isEmpty()) {
                        View decor = stack.peek().get().getWindow().getDecorView();
                        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                        decor.draw(new Canvas(frame));
                    }
                    settle();
                }
                break;
            default:
                System.out.println("!! unknown step " + line);
        }
        settle();
    }

    /** Scrolls the view fully onto the screen, as a finger does; true when anything was scrolled. */
    private static boolean show(View view) {
        Rect shown = new Rect();
        if (view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()) {
            return false;
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // a list laid out whole inside a scrolling view keeps the request: the finger scrolls that view itself
        for (Object parent = view.getParent(); parent instanceof View && !(view.getGlobalVisibleRect(shown)
                && shown.height() == view.getHeight()); parent = ((View) parent).getParent()) {
            View scroller = (View) parent;
            if (scroller.canScrollVertically(1) || scroller.canScrollVertically(-1)) {
                int[] of = new int[2], in = new int[2];
                view.getLocationInWindow(of);
                scroller.getLocationInWindow(in);
                scroller.scrollBy(0, of[1] - in[1] - (scroller.getHeight() - view.getHeight()) / 2);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** A finger on the view's centre: down, held for the given time, up; false when nothing took the touch. */
    private static boolean touch(View view, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        boolean taken = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lists click once the pressed state has shown
        return taken;
    }

    /** The intent with the step's "key=value" words (from the third on) as extras: numbers, true/false, else text. */
    private static Intent extras(Intent intent, String line) {
        String[] extras = line.split("\\s+");
        for (int i = 2; i < extras.length; i++) {
            String[] pair = extras[i].split("=", 2);
            if (pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair[1].equals("true") || pair[1].equals("false")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        return intent;
    }

    /** A node of another app's window, as the accessibility framework hands it over. */
    private static AccessibilityNodeInfo node(String packageName, String className, String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(packageName);
        node.setClassName(className);
        node.setText(text);
        node.setBoundsInScreen(bounds);
        node.setVisibleToUser(true);
        return node;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> shown : stack) { // a closing screen is not the top
            if (!shown.get().isFinishing()) {
                top = shown;
                break;
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null && type.isInstance(top.get())) {
            top.newIntent(intent); // as Android does, the activity on top gets the intent
            return;
        }
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> shown : stack) { // a singleTask one: the screens above it close, it gets the intent
                if (type.isInstance(shown.get()) && !shown.get().isFinishing()) {
                    boolean resumed = shown == stack.peek();
                    while (stack.peek() != shown) {
                        stack.pop().close();
                    }
                    shown.newIntent(intent);
                    if (!resumed) {
                        shown.restart().resume();
                    }
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        HostShadows.top = stack.peek();
        settle();
    }

    /** Runs the main looper, follows the activities the app started and drops those that finished. */
    private void settle() throws Exception {
        topTask();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent() != null ? next.getComponent() : next.resolveActivity(app.getPackageManager());
            System.out.println("started activity: " + (component != null ? component.getClassName()
                    + (next.getData() != null ? " " + next.getDataString() : "") : next));
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                next.setComponent(component);
                open(next);
            } else {
                systemScreen = next;
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service: " + (service.getComponent() != null ? service.getComponent().getClassName() : service)
                    + (service.getExtras() != null ? " " + service.getExtras() : ""));
        }
        if (HostShadows.stopped()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a location fix for each app that asks for one
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (shadowOf(location).getLocationUpdateListeners().size() > locationListeners) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(25.0330);
                fix.setLongitude(121.5654);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(location).simulateLocation(fix);
            }
        }
        locationListeners = shadowOf(location).getLocationUpdateListeners().size();
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) { // closed under it: not shown again
                stack.pop().destroy();
            }
            if (!stack.isEmpty()) {
                stack.peek().restart();
                try { // an activity started for a result hands it back, as on Android
                    shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                stack.peek().resume();
            }
        }
        HostShadows.top = stack.peek();
        topTask();
    }

    /** getRunningTasks answers the app's own task, its screen in front on top, as a phone answers an app. */
    private void topTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = stack.isEmpty() ? null : stack.peek().get().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                stack.isEmpty() ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
    }

    private View find(String idName, String text) {
        if (stack.isEmpty()) {
            return null;
        }
        Activity activity = stack.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        root = overlay() != null ? overlay() : root;
        root = popup() != null ? popup() : root;
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View found = id != 0 ? root.findViewById(id) : null;
        // as a finger does, a list is scrolled down until the row shows
        for (View list = list(root); found == null && (found = findText(root, text)) == null && list != null
                && list.canScrollVertically(1); shadowOf(Looper.getMainLooper()).idle()) {
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            } else {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        return found;
    }

    /** The window the app shows over other apps (the app lock's), or null. */
    private View overlay() {
        return window(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /** The popup (a menu's, a list's) shown over the screen, or null; a text field's cursor handle takes no focus and is none. */
    private View popup() {
        View popup = window(WindowManager.LayoutParams.FIRST_SUB_WINDOW, WindowManager.LayoutParams.LAST_SUB_WINDOW);
        return popup != null && (((WindowManager.LayoutParams) popup.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? popup : null;
    }

    /** The last window shown of a type in this range, or null. */
    private View window(int first, int last) {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        View found = null;
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) window.getLayoutParams()).type >= first
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).type <= last) {
                found = window;
            }
        }
        return found;
    }

    /** The first list (ListView, RecyclerView ...) shown under view, or null. */
    private static View list(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())
                || view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString()) // an icon's label
                || view instanceof ImageView && text.equals(picture((ImageView) view))) { // an unlabelled icon, by its picture
            View clickable = view;
            // up to what takes the tap: a clickable view, or a list's row
            while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView)) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() || clickable.getParent() instanceof AdapterView ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The name of the image resource an icon shows, or null. */
    private String picture(ImageView icon) {
        int id = icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
        return id > 0 ? app.getResources().getResourceEntryName(id) : null;
    }

    /** The addresses of the web views shown (the host's WebView loads no page and runs no script). */
    private static void pages(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.add(((WebView) view).getUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            pages(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void report(String what) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + what);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (!stack.isEmpty()) {
            Activity activity = stack.peek().get();
            List<String> visible = new ArrayList<>();
            View decor = activity.getWindow().getDecorView();
            texts(decor, visible);
            System.out.println("activity: " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
            System.out.println("texts: " + visible);
            List<String> pages = new ArrayList<>();
            pages(decor, pages);
            if (!pages.isEmpty()) {
                System.out.println("web views: " + pages);
            }
            screenshot(decor, shown, new File("target/start/step-" + step + ".png"));
        }
        System.out.println("services running: " + HostShadows.runningServices());
        if (overlay() != null) {
            List<String> over = new ArrayList<>();
            texts(overlay(), over);
            System.out.println("over other apps: " + over);
        }
        if (popup() != null) {
            List<String> popup = new ArrayList<>();
            texts(popup(), popup);
            System.out.println("popup: " + popup);
        }
        if (shown != null) {
            List<String> visible = new ArrayList<>();
            texts(shown, visible);
            System.out.println("dialog: " + visible);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (notificationsSeen.add(n)) { // posted since the last step (also one posted again, or under a freed id)
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        if (shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getWipeCalledTimes() > 0) {
            System.out.println("the phone was wiped");
        }
    }

    /** The screen: the activity's window, and the dialog shown over it, dimmed behind, in the middle. */
    private static void screenshot(View view, View dialog, File file) throws Exception {
        int width = 1080, height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
