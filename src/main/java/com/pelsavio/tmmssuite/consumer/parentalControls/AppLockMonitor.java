/*
 * Watches foreground-app changes from a ForegroundAppMonitor and locks any package stored in the
 * SHAREDPREFS_APP_LOCKED preferences when it comes to the front. Depending on the device, the lock
 * is an AppLockScreenView overlay session or an APPLockScreenActivity. getInstance builds the
 * singleton and captures the context. startMonitorIfNeeded checks preferences, license and
 * permissions before calling register, and appStates exists only after register, so setAppState,
 * addAppState and removeAppState do nothing before then. Each locked package has a small map whose
 * app_lock_state value decides whether a foreground event locks it. Static helpers count unlocks
 * and offer a password-reset dialog.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppLockMonitor implements ForegroundAppMonitor.ForegroundListener {
    private static AppLockMonitor instance = null;
    private static Context appContext = null;
    private static String packageName = null;

    private ForegroundAppMonitor listener = null;
    /**
     * A package counts as locked just by being a key here. Its value is a HashMap whose only entry
     * written in this class is app_lock_state.
     */
    private Map<String, Object> appStates = null; // packageName, state map
    /**
     * Holds the last package that got past the dialer check, whether or not that package is
     * locked; isDialerLock compares the next package against it.
     */
    private String previousLockedApp = null;
    private String dialerPackage = null;
    /**
     * Overlay sessions currently shown, keyed by package. Entries are removed by the session's own
     * unlock or lock-event callbacks, and resetAllStates asks each one to dismiss.
     */
    private Map<String, AppLockScreenView> unlockSessions = null;
    /**
     * Set by setUnlockByScreenOn and cleared by the next lock screen or overlay session that
     * consumes it.
     */
    private boolean unlockByScreenOn = false;

    @SuppressLint("HandlerLeak")
    private Handler lockHandler = new Handler() {
        public void handleMessage(Message msg) {
            String pkgName = (String) msg.obj;
            onLockRequest(pkgName);
        }
    };

    private AppLockMonitor() { }

    /**
     * The first call reads the context from ActionRunner and caches its application's package
     * name, which onForegroundPackageChanged uses to ignore this app's own windows.
     */
    public static synchronized AppLockMonitor getInstance() {
        if (instance == null) {
            instance = new AppLockMonitor();
            appContext = ActionRunner.getValue(AppKeys.appContextKey);
            SoftReference<Context> reference = new SoftReference<Context>(appContext.getApplicationContext());
            packageName = reference.get().getPackageName();
        }
        return instance;
    }

    /**
     * Registers with the billing helper's monitor only when at least one app is stored as locked,
     * the lock switch is on, the license is valid, runtime permissions are granted, and overlays
     * can be drawn or are exempt. Returns true whether or not registration happened.
     */
    public static synchronized boolean startMonitorIfNeeded(Context context) {
        if (context.getSharedPreferences("SHAREDPREFS_APP_LOCKED", 0).getAll().size() > 0
                && AppPrefs.isAppLockSwitchEnableState() && !LicenseManager.isExpired(context)
                && PermissionUtil.hasRuntimePermissions(context)
                && (PermissionUtil.canDrawOverlays(context) || ActivityUtil.isOverlayPermissionExempt())) {
            getInstance().register(MainService.getBillingHelper());
        }
        return true;
    }

    public synchronized void register(ForegroundAppMonitor listener) {
        // The dialer is looked up on every call; when no preferred dialer is found, a fixed
        // package name is used.
        dialerPackage = getDialerPackage(appContext);
        if (TextUtils.isEmpty(dialerPackage)) {
            dialerPackage = "com.google.android.dialer";
        }

        // Only the first non-null monitor is attached; later calls keep it until
        // unregisterListener clears the field.
        if (this.listener == null && listener != null) {
            this.listener = listener;
            this.listener.addListener(this);
            this.listener.setCallback(this);
        }

        if (unlockSessions == null) {
            unlockSessions = new HashMap<String, AppLockScreenView>();
        }

        // Seeding happens once, with every stored locked package starting at state 0. Later
        // preference changes reach this map only through addAppState and removeAppState.
        if (appStates == null) {
            appStates = new HashMap<String, Object>();

            SharedPreferences prefs = appContext.getSharedPreferences("SHAREDPREFS_APP_LOCKED", Activity.MODE_PRIVATE);
            Map<String, ?> locked_apps = prefs.getAll();
            for (Map.Entry<String, ?> entry : locked_apps.entrySet()) {
                String key = entry.getKey();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("app_lock_state", 0);
                appStates.put(key, map);
            }
        }
    }

    /**
     * Queries every ACTION_DIAL handler and, for each one, asks for its preferred-activity
     * filters; the first filter declaring ACTION_DIAL supplies the result. Returns null when no
     * handler has such an entry.
     */
    private String getDialerPackage(Context context) {
        String dialerPackage = null;

        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> activities = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> allDialers = packageManager.queryIntentActivities(new Intent(Intent.ACTION_DIAL), PackageManager.MATCH_DEFAULT_ONLY);
        if (allDialers != null) {
            for (int i = 0; i < allDialers.size(); i ++) {
                String dialerPkg = allDialers.get(i).activityInfo.packageName;
                if (!TextUtils.isEmpty(dialerPkg)) {
                    // filters and activities are filled in parallel, so index j pairs a filter
                    // with its activity.
                    packageManager.getPreferredActivities(filters, activities, dialerPkg);
                    int len = activities.size();
                    Logger.info("AppLockMonitor", "ACTION_DIAL launcher pkgname:" + dialerPkg + ";len:" +len);
                    for(int j = 0 ; j < len ; j++) {
                        if (filters.get(j).hasAction(Intent.ACTION_DIAL)) {
                            Logger.info("AppLockMonitor", "ACTION_DIAL launcher pkgname:" + activities.get(j).getPackageName());
                            return activities.get(j).getPackageName();
                        }
                    }
                }
            }
        }
        return dialerPackage;
    }

    public void removeAppState(String pkgName) {
        if (appStates != null) {
            appStates.remove(pkgName);
        }
    }

    /**
     * Ignores packages not in appStates and any call made before register.
     */
    public void setAppState(String pkgName, int statecode) {
        if (appStates != null) {
            Map<String, Object> map = (Map<String, Object>) appStates.get(pkgName);
            if(map != null) {
                map.put("app_lock_state", statecode);
            }
        }
    }

    @Override
    public void onForegroundPackageChanged(String pkgName, String className) {
        Logger.info("AppLockMonitor onTaskChanged pkgName=" + pkgName + ", mStringPreLockApp=" + previousLockedApp);
        if (TextUtils.isEmpty(pkgName) || pkgName.equals(packageName) || !AppPrefs.isAppLockSwitchEnableState()) {
            return;
        }

        String lockChecking = mapSettingsPackage(pkgName);

        if(!isDialerLock(lockChecking)){
            return;
        }


        // Recorded before the locked check, so the next dialer comparison sees every foreground
        // package.
        previousLockedApp = lockChecking;
        // Moving to any app other than this one or settings clears the flag that exempts settings
        // opened from this app.
        if(!lockChecking.equals(packageName)&&!lockChecking.equals("com.android.settings")){
            AppPrefs.setTmmsEnterSysSetting(false);
        }

        // Do not lock system settings while they were entered from this app.
        if (lockChecking.equals("com.android.settings") && AppPrefs.isApplockEnterSysSetting()) {
            return;
        }

        if (!isAppLocked(lockChecking)) {
            return;
        }

        Map<String, Object> map = (Map<String, Object>) appStates.get(lockChecking);
        if(map == null){
            return;
        }

        // Values written in this class: 0 after register, addAppState or resetAllStates; 1 once a
        // lock is requested; 2 after an unlock result; 3 after a session lock event.
        int lockState = (int) map.get("app_lock_state");
        Logger.info("AppLockMonitor onTaskChanged lock app pkgName= " + lockChecking + ", state="
                + (int) map.get("app_lock_state"));
        // State 2 keeps an unlocked app open until resetAllStates puts it back to 0.
        if (2 == lockState) {
            return;
        }

        // State 1 means a lock was already requested; it is requested again only on overlay-exempt
        // devices.
        if ((1 == lockState)&& !ActivityUtil.isOverlayPermissionExempt()) {
            return;
        }

        // Marking state 1 before posting makes a second foreground event for the same app,
        // arriving before the lock shows, stop at the check above.
        map.put("app_lock_state", 1);

        Message msg = new Message();
        msg.obj = lockChecking;

        // On the listed manufacturers the lock is posted 700 ms later instead of at once.
        if (isDelayedLockDevice()) {
            lockHandler.sendMessageDelayed(msg, 700);
        } else {
            lockHandler.sendMessage(msg);
        }
    }

    // Returns false when the phone app hands over to the default dialer, which is not locked again.
    private Boolean isDialerLock(String lockChecking) {
        if (TextUtils.isEmpty(previousLockedApp) || TextUtils.isEmpty(lockChecking)) {
            return true;
        }
        if((previousLockedApp.equals("com.android.phone")&&lockChecking.equals(dialerPackage))){
            return false;
        }
        return true;
    }

    private String mapSettingsPackage(String pkgName){
        // Treat the LG easy settings app as the standard settings app
        if (!TextUtils.isEmpty(pkgName) && pkgName.equals("com.lge.settings.easy")) {
            pkgName = "com.android.settings";
        }
        return pkgName;
    }
    /**
     * Reads the name under package_name and never adds this app's own package. An existing entry
     * is replaced, which resets its state to 0.
     */
    public void addAppState(Map<String, Object> packageData) {
        if (appStates != null) {
            String pkgName = (String) packageData.get("package_name");
            if (!pkgName.equals("com.pelsavio.tmmspersonal.tm")) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("app_lock_state", 0);
                appStates.put(pkgName, map);
            }
        }
    }

    /**
     * Only membership is checked here; the state value is not consulted.
     */
    private Boolean isAppLocked(String pkgName) {

        Boolean isLocked = false;

        if (appStates.containsKey(pkgName)) {
            isLocked = true;
        }

        return isLocked;
    }


    /**
     * After this, no foreground events arrive until register is called again with a monitor.
     */
    public synchronized void unregisterListener() {
        if (listener != null) {
            listener.removeListener(this);
            this.listener = null;
        }
    }
    /**
     * Returns every package to state 0 so its next foreground appearance locks again. It also asks
     * each open session to dismiss after a delay, but does not remove sessions from
     * unlockSessions.
     */
    public void resetAllStates() {
        if (appStates != null) {
            for (String key : appStates.keySet()) {
                Map<String, Object> stateMap = (Map<String, Object>) appStates.get(key);
                stateMap.put("app_lock_state", 0);
            }
        }

        if (unlockSessions != null && unlockSessions.isEmpty() == false) {
            for (AppLockScreenView session : unlockSessions.values()) {
                session.dismissDelayed();
            }
        }
    }

    /**
     * Counts stored locked packages that also appear in the launcher list, with this app's package
     * added to that list. Example: three stored packages, two of them launchable, give 2.
     */
    public int countLockedApps() {
        int numbers = 0;
        List<String> launcherList = PackageUtils.getLauncherPackages(appContext, true);
        launcherList.add("com.pelsavio.tmmspersonal.tm");
        SharedPreferences prefs = appContext.getSharedPreferences("SHAREDPREFS_APP_LOCKED", Activity.MODE_PRIVATE);
        Map<String, ?> locked_apps = prefs.getAll();
        Iterator<String> ite = locked_apps.keySet().iterator();
        while (ite.hasNext()) {
            String next = ite.next();
            if (launcherList.contains(next)) {
                numbers ++ ;
            }
        }

        return numbers;
    }

    /**
     * Runs on lockHandler. An expired license stops monitoring instead of showing a lock.
     */
    private void onLockRequest(String pkgName) {
        if (LicenseManager.isExpired(appContext)) {
            // Stop monitoring once the license has expired
            this.unregisterListener();
            return;
        }

        if (useUnlockSession()) {
            startUnlockSession(pkgName);
        } else {
            startLockScreen(pkgName);
        }
    }

    /**
     * Without overlay permission nothing is shown, and the package stays at state 1.
     */
    private void startUnlockSession(String pkgName) {
        if (PermissionUtil.canDrawOverlays(appContext)) {
            AppLockScreenView view = new AppLockScreenView();
            view.init(pkgName, new AppLockScreenView.LockEventListener() {
                @Override
                public void onUnlockResult(String pkgName, boolean result) {
                    // Any unlock result sets state 2, so the app is not locked again until
                    // resetAllStates.
                    AppLockMonitor.getInstance().setAppState(pkgName, new Integer(2).intValue());

                    Logger.info("AppLockMonitor","checkPinPatternHint: onUnlockSuccess");
                    // When no app lock password value is stored, this raises the shared counter,
                    // and on reaching 5 it shows the reset dialog.
                    AppLockMonitor.countUnlockFailure(AppLockMonitor.appContext,false);
                    // A true result shows the reset notice, whose dismissal shows the same toast
                    // as the false branch.
                    if(result){
                        showPasswordResetDialog();
                    }else{
                        Toast.makeText(appContext, R.string.app_lock_unlock_by_correct_password,
                                Toast.LENGTH_LONG).show();
                    }

                    // Clean up the mapping in # unlockSessions
                    unlockSessions.remove(pkgName);
                }

                @Override
                public void onLockEvent(String pkgName, int code) {
                    unlockSessions.remove(pkgName);

                    // State 3 is skipped by neither the state-2 nor the state-1 check, so the next
                    // foreground event locks again.
                    AppLockMonitor.getInstance().setAppState(pkgName, new Integer(3).intValue());
                }
            });

            // Reset the lockout timer when unlocking after the screen was turned on
            if (unlockByScreenOn) {
                view.resetLockoutTimer();
                unlockByScreenOn = false;
            }

            // The session is stored so resetAllStates can dismiss it later and the callbacks above
            // can remove it.
            view.lock();
            unlockSessions.put(pkgName, view);
        }
    }

    /**
     * Passes the package under PKG_NAME, and passes the screen-on flag only once before clearing
     * it.
     */
    private void startLockScreen(String pkgName) {
        Intent intent = new Intent();
        intent.setClass(appContext, APPLockScreenActivity.class);
        intent.setFlags(1346371584);
        intent.putExtra("PKG_NAME", pkgName);
        if (unlockByScreenOn) {
            unlockByScreenOn = false;
            intent.putExtra("fingerprint_unlock_by_screen_on", true);
        }
        appContext.startActivity(intent);
    }

    /**
     * Lowercases the manufacturer and compares it against three fixed names.
     */
    private boolean isDelayedLockDevice() {
        String phoneManufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(phoneManufacturer)  && (TextUtils.equals(phoneManufacturer.toLowerCase(),"asus".toLowerCase())
                || TextUtils.equals(phoneManufacturer.toLowerCase(), "HUAWEI".toLowerCase()) || TextUtils.equals(phoneManufacturer.toLowerCase(), "OPPO".toLowerCase()));
    }

    /**
     * Overlay sessions are used everywhere except on one exact manufacturer-and-model device, two
     * more specific models and overlay-exempt devices; those get the lock activity.
     */
    private boolean useUnlockSession() {

        return isFujitsuDevice() == false
                && ActivityUtil.isDeviceModel("HUAWEI", "U8860") == false
                && ActivityUtil.isDeviceModel("OPPO", "CPH1607") == false
                && ActivityUtil.isOverlayPermissionExempt() == false;
    }

    /**
     * Requires both the exact manufacturer string and the exact model; the comparison is
     * case-sensitive.
     */
    public static boolean isFujitsuDevice() {
        String phoneManufacturer = Build.MANUFACTURER;
        String phoneModel = Build.MODEL;
        return !TextUtils.isEmpty(phoneManufacturer) && phoneManufacturer.equals("FUJITSU TOSHIBA MOBILE COMMUNICATIONS LIMITED")
                && !TextUtils.isEmpty(phoneModel) && phoneModel.equals("IS12F");
    }

    public void setUnlockByScreenOn() {
        unlockByScreenOn = true;
    }


    /**
     * Reloads the context when it is null. The overlay window type lets the dialog appear above
     * other apps, and dismissing it shows the unlocked toast.
     */
    private void showPasswordResetDialog() {
        if (null == appContext) {
            appContext = ActionRunner.getValue(AppKeys.appContextKey);
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(appContext, R.style.Theme_Transparent_Dialog);
        builder.setMessage(appContext.getString(R.string.app_lock_reset_password_dialog_reset)
                + "\n\n" + appContext.getString(R.string.app_lock_reset_password_dialog_new_password))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog2 dialog = builder.create();
        setOverlayType(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Toast.makeText(appContext, R.string.app_lock_unlock_by_correct_password, Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    public static void setOverlayType(Dialog dialog) {
        // From API 26 on, TYPE_SYSTEM_ALERT is not allowed for app windows, so the dialog uses
        // TYPE_APPLICATION_OVERLAY there when overlays may be drawn.
        if (Build.VERSION.SDK_INT >= 26) {
            Window window = dialog.getWindow();
            if (window != null && PermissionUtil.canDrawOverlays(dialog.getContext())) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else {
            // Any exception from changing the window type is only printed, so the dialog still
            // shows with its default type.
            try {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Counts only when no app lock password value is stored. Example: a stored 3 becomes 4 and the
     * method returns false; a stored 4 gives 5, resets to 0, shows the dialog and returns true.
     */
    public static boolean countUnlockFailure(final Context context, final boolean isFinish){
        Logger.info("AppLockMonitor","checkPinPatternHint:"+AppPrefs.getAppLockPasswordValue());
        if(AppPrefs.getAppLockPasswordValue()==null){
            int hintCount=AppPrefs.getAppLockUnlockCount() + 1;
            Logger.info("AppLockMonitor","unlockCount: "+hintCount);
            if(hintCount==5){
                Logger.info("AppLockMonitor","showResetPasswordDialog");
                AppPrefs.setAppLockUnlockCount(0);

                Logger.info("AppLockMonitor","unlockCount num: "+AppPrefs.getAppLockUnlockCount());
                showResetPasswordDialog(context,isFinish);
                return true;
            }else if(hintCount>5){
                // Pinning at 6 keeps the count above 5, so every later call computes 7 and never
                // hits 5. The checkbox in the reset dialog relies on this to stop the dialog from
                // returning.
                AppPrefs.setAppLockUnlockCount(6);
            }else{
                AppPrefs.setAppLockUnlockCount(hintCount);
                Logger.info("AppLockMonitor","setAppLockUnlockCount");
            }

        }
        return false;
    }

    /**
     * Returns the singleton without creating it, so this is null before the first getInstance.
     */
    public static synchronized AppLockMonitor getExistingInstance() {
        return instance;
    }

    /**
     * The pattern and PIN options each start their setup activity. The close button, cancel and
     * both options also dismiss the dialog and, when isFinish is set and context is an Activity,
     * finish that Activity.
     */
    private static void showResetPasswordDialog(final Context context,final boolean isFinish){
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.app_lock_forget_password_reset_password, null);
        builder.setView(view);

        final AlertDialog2 dialog = builder.create();

        setOverlayType(dialog);

        final RelativeLayout layoutPattern= (RelativeLayout) view.findViewById(R.id.layout_pattern);
        layoutPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutPattern.setBackgroundColor(context.getResources().getColor(R.color.app_lock_layout_click));
                Intent intent =new Intent();
                // FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context,APPLockPatternActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
                if (isFinish && context instanceof Activity){
                    ((Activity)context).finish();
                }
            }
        });
        final RelativeLayout layoutPin= (RelativeLayout) view.findViewById(R.id.layout_pin);
        layoutPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutPin.setBackgroundColor(context.getResources().getColor(R.color.app_lock_layout_click));
                Intent intent =new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context,APPLockPincodeActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
                if (isFinish && context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });

        final ImageView checkImage= (ImageView) view.findViewById(R.id.img_check);
        RelativeLayout layoutCheck= (RelativeLayout) view.findViewById(R.id.layout_check);
        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // The toggle keeps its state in the unlock counter itself: above 5 means checked,
                // and the value 6 stops countUnlockFailure from reaching 5. Unchecking resets the
                // counter to 0 so counting restarts.
                int unlockCount=AppPrefs.getAppLockUnlockCount();
                Logger.info("AppLockMonitor","checkPinPatternHint layoutCheck:"+unlockCount);
                if(unlockCount>5) {
                    checkImage.setImageResource(R.drawable.btn_checkbox_uncheck);
                    AppPrefs.setAppLockUnlockCount(0);
                }else {
                    checkImage.setImageResource(R.drawable.btn_checkbox_checked);
                    AppPrefs.setAppLockUnlockCount(6);
                }
            }
        });

        final TextView closeView= (TextView) view.findViewById(R.id.tv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeView.setBackgroundColor(context.getResources().getColor(R.color.app_lock_layout_click));
                dialog.dismiss();
                if (isFinish && context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface p1){
                dialog.dismiss();
                if (isFinish && context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });

        dialog.show();
    }

}
