/*
 * Shows a list of the special and runtime permissions the app asks for, and four feature rings
 * that show how many of those permissions each feature still lacks. initViews builds
 * permissionList, which holds the row keys shared by the adapter and the click listener. It also
 * sets the ring denominators totalCount, sysTunerTotal and parentalTotal from the SDK level,
 * usage-access availability and telephony. Tapping a row stores its key in currentPermission and
 * opens the matching settings page or runtime request. A background thread started in onResume
 * calls checkCurrentPermission once a second and relaunches this screen when that permission turns
 * granted. updateProgress recounts the missing steps on each resume and decides whether polling
 * goes on; screenReceiver stops polling on screen off, home or recent apps.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanhistory.PermissionNotifier;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllowPermissionActivity extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(AllowPermissionActivity.class);

    private CirclePermission ldpCircle;
    private CirclePermission sysTunerCircle;
    private CirclePermission parentalCircle;
    private CirclePermission scanCircle;
    private ListView listView;
    private TextView descView;
    private PermissionAdapter adapter;

    /**
     * Denominator for the LDP ring. It starts at 2, gains one for notification access on SDK 19+,
     * loses one on O+ and gains one when usage access is available. On SDK 26 with usage access
     * that is 2+1-1+1 = 3, which matches the three LDP steps updateProgress can count there:
     * notification, usage and runtime.
     */
    private int totalCount = 2;
    /**
     * Denominator for the system tuner ring: 4 above M, else 2, lowered in initViews. Above M with
     * telephony, updateProgress can count four steps: accessibility, usage, overlay and
     * CALL_PHONE.
     */
    private int sysTunerTotal = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? 4 : 2;
    /**
     * Denominator for the parental ring. It loses one on O+ (where the overlay is not counted) and
     * one when usage access is unavailable, so its lowest value is 3-1-1 = 1 and the division in
     * updateProgress never hits zero.
     */
    private int parentalTotal = 3;
    private List<String> permissionList = new ArrayList<>();
    /**
     * Key of the last tapped row. The polling thread reads it, and it is cleared once that
     * permission is granted or when the runtime dialog path is taken.
     */
    private String currentPermission;
    /**
     * Loop condition of the polling thread. onDestroy, screenReceiver and updateProgress (when
     * nothing is missing) clear it; updateProgress and screen-on set it again.
     */
    private boolean polling = true;
    /**
     * Keeps startPermissionPolling from starting a second thread. screenReceiver resets it so the
     * next onResume can start a fresh one.
     */
    private boolean pollingStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.device_scan_permission);
        getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);
        // Paired with the unregister in onDestroy.
        registerScreenReceiver(this);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread sees this after its current one-second sleep and then leaves its loop.
        polling = false;
        unregisterScreenReceiver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Every request code falls through to return, so runtime results are not read here; the
        // rings and rows catch up in updateProgress when the screen resumes.
        switch (requestCode) {
        default:
            return;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionActivity");
        super.onResume();
        // Runs before startPermissionPolling so that polling is already false when everything is
        // granted; a thread started then leaves its loop at once.
        updateProgress();
        startPermissionPolling();
        Logger.debug(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionActivity");
        super.onStart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code openNotificationSettings uses. Coming back from that settings page
        // clears the flag set before it was opened.
        if (100 == requestCode) {
            AppPrefs.setTmmsEnterSysSetting(false);
        }
    }

    private void initViews() {
        descView = (TextView) findViewById(R.id.tv_permission_desc);
        ldpCircle = (CirclePermission) findViewById(R.id.circleview_ldp_protection);
        sysTunerCircle = (CirclePermission) findViewById(R.id.circleview_sys_tuner);
        parentalCircle = (CirclePermission) findViewById(R.id.circleview_parental_control);
        scanCircle = (CirclePermission) findViewById(R.id.circleview_security_scan);

        ldpCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_threat_ldp, 0.5f);
        sysTunerCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_sys_tuner, 0.5f);
        parentalCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_parental_control, 0.5f);
        scanCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.icon_feature_security_scan_control, 0.5f);

        listView = (ListView) findViewById(R.id.listview_result_item);
        // 19 is KitKat. Adding this row first makes the row order NOTIFICATIONACCESS,
        // ACCESSIBILITY, USAGEACCESS, ALERTWINDOW, PERMISSION, and that order is what the click
        // listener's position indexes.
        if (Build.VERSION.SDK_INT >= 19) {
            permissionList.add("NOTIFICATIONACCESS");
            totalCount++;
        }

        // On O and later updateProgress counts the overlay for neither LDP nor parental control,
        // so both denominators drop by one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            totalCount--;
            parentalTotal--;
        }

        permissionList.add("ACCESSIBILITY");
        // The usage access row and its share of the totals exist only when usage access is
        // available. Otherwise the system tuner total (above M) and the parental total each lose
        // the usage step.
        if (!ActivityUtil.isUsageAccessUnavailable(this)) {
            permissionList.add("USAGEACCESS");
            totalCount++;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                sysTunerTotal--;
            }
            parentalTotal--;
        }
        // Without telephony the system tuner loses the accessibility and CALL_PHONE steps, and
        // above M also the overlay step. Above M that gives 4-2-1 = 1, or 0 if usage access is
        // also unavailable, which is why updateProgress guards that division.
        if (!ActivityUtil.hasTelephony()) {
            sysTunerTotal = sysTunerTotal - 2;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                sysTunerTotal--;
            }
        }
        permissionList.add("ALERTWINDOW");
        permissionList.add("PERMISSION");
        // With an expired license only the system tuner ring stays visible. The LDP ring also
        // needs the lost-device feature to be on.
        if (!LicenseManager.isExpired(AllowPermissionActivity.this)) {
            if (LostDeviceUtils.isLostDeviceFeatureOn()) {
                ldpCircle.setVisibility(View.VISIBLE);
            } else {
                ldpCircle.setVisibility(View.GONE);
            }
            parentalCircle.setVisibility(View.VISIBLE);
            scanCircle.setVisibility(View.VISIBLE);
        } else {
            ldpCircle.setVisibility(View.GONE);
            parentalCircle.setVisibility(View.GONE);
            scanCircle.setVisibility(View.GONE);
        }

        adapter = new PermissionAdapter(AllowPermissionActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The position indexes permissionList directly, since the adapter draws its rows
                // from the same list in the same order.
                String permission = permissionList.get(position);
                currentPermission = permission;
                AllowPermissionActivity activity = AllowPermissionActivity.this;
                // Each branch acts only while its permission is still missing; a tap on a granted
                // row records currentPermission and opens nothing.
                if (permission.equals("ACCESSIBILITY") && !WTPService.isAccessibilityEnabled()) {
                    AllowPermissionsActivity.openAccessibilitySettings(activity);
                    Toast.makeText(AllowPermissionActivity.this, getResources().getString(R.string.permission_toast_2), Toast.LENGTH_LONG).show();
                } else if (permission.equals("USAGEACCESS") && !PermissionUtil.hasUsageAccess(activity)) {
                    AllowPermissionsActivity.openUsageAccessSettings(activity);
                    Toast.makeText(AllowPermissionActivity.this, getResources().getString(R.string.permission_toast_2), Toast.LENGTH_LONG).show();
                } else if (permission.equals("ALERTWINDOW") && !PermissionUtil.canDrawOverlays(activity)) {
                    AllowPermissionsActivity.openOverlaySettings(activity);
                    Toast.makeText(AllowPermissionActivity.this, getResources().getString(R.string.permission_toast_1), Toast.LENGTH_LONG).show();
                } else if (permission.equals("PERMISSION") && !PermissionUtil.hasRuntimePermissions(activity)) {
                    // This path shows no toast; requestPermissions shows its own toast when it
                    // opens app details.
                    requestPermissions();
                } else if (permission.equals("NOTIFICATIONACCESS") && !PermissionUtil.hasNotificationAccess(activity)) {
                    // This flag is set before leaving for the notification listener settings and
                    // cleared in onActivityResult when request code 100 returns.
                    AppPrefs.setTmmsEnterSysSetting(true);
                    openNotificationSettings(AllowPermissionActivity.this);
                    Toast.makeText(AllowPermissionActivity.this, getResources().getString(R.string.permission_toast_1), Toast.LENGTH_LONG).show();
                }
            }
        });
        setupLinkText();
    }

    /**
     * Stops polling when the user leaves through home or recent apps or the screen turns off. It
     * also resets pollingStarted so the next onResume starts a new thread. Screen on only sets
     * polling back to true and starts no thread itself.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        final String reasonExtra = "reason";
        final String homeKey = "homekey";
        final String recentApps = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                Logger.debug(TAG, "system dialog:" + reason);
                // The reason extra may be absent, so it is checked for null before comparing.
                if (reason != null) {
                    if (reason.equals(homeKey)
                            || reason.equals(recentApps)) {
                        pollingStarted = false;
                        polling = false;
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                pollingStarted = false;
                polling = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                polling = true;
            }

        }

    };

    private void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver(Context context) {
        context.unregisterReceiver(screenReceiver);
    }

    private void requestPermissions() {
        // When AppPrefs reports any of these four as enabled, the system dialog is skipped and the
        // app details settings page opens instead. currentPermission then stays "PERMISSION", so
        // the poller relaunches this screen once hasRuntimePermissions turns true.
        if (AppPrefs.isPermissionEnabled(Manifest.permission.CAMERA) ||
                AppPrefs.isPermissionEnabled(Manifest.permission.CALL_PHONE) ||
                AppPrefs.isPermissionEnabled(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                AppPrefs.isPermissionEnabled(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AllowPermissionsActivity.openAppDetailsSettings(AllowPermissionActivity.this);
            Toast.makeText(AllowPermissionActivity.this, getResources().getString(R.string.permission_toast_3), Toast.LENGTH_LONG).show();
        } else {
            // Cleared on the dialog path so checkCurrentPermission leaves this row alone; the
            // result shows up through onResume instead.
            currentPermission = null;
            ArrayList list = new ArrayList();
            list.add(Manifest.permission.CAMERA);
            list.add(Manifest.permission.CALL_PHONE);
            list.add(Manifest.permission.READ_PHONE_STATE);
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            // Arrays.copyOf turns the raw list's Object array into the String array the request
            // needs.
            PermissionUtil.requestPermissions(AllowPermissionActivity.this, Arrays.copyOf(list.toArray(), list.size(), String[].class), 100);
        }
    }

    private void openNotificationSettings(Context lContext) {
        // startActivityForResult with code 100 routes the return through onActivityResult. A
        // context that is not an Activity, or a device without this settings screen, throws; that
        // is caught and logged.
        try {
            Intent intent;
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            ((Activity) lContext).startActivityForResult(intent, 100);
        } catch (Exception e) {
            Logger.error("go to setting exception: android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            e.printStackTrace();
        }
    }

    /**
     * The description text is followed by a space and a link whose span covers the whole link
     * string and opens AllowPermissionDetailActivity. setMovementMethod is what lets that span
     * receive taps.
     */
    private void setupLinkText() {
        String ldpLinkText = getResources().getString(R.string.ldp_link);
        descView.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_allow_permissions));
        SpannableString ldpLink = new SpannableString(ldpLinkText);
        ClickableSpan ldpClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AllowPermissionActivity.this, AllowPermissionDetailActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.scan_percent_blue));
                ds.setUnderlineText(true);
            }
        };
        ldpLink.setSpan(ldpClickSpan, 0, ldpLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.append(" ");
        descView.append(ldpLink);
        descView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void startPermissionPolling() {
        // pollingStarted is set after start() on the calling thread, so each cycle has at most one
        // thread until screenReceiver resets the flag.
        if (!pollingStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (polling) {
                        // This runs on the background thread, so checkCurrentPermission's
                        // startActivity is also called from it.
                        checkCurrentPermission();
                        try {
                            ActivityUtil.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();
            pollingStarted = true;
        }
    }

    private void checkCurrentPermission() {
        Logger.debug(TAG, "checkCurrentPermission");
        if (!TextUtils.isEmpty(currentPermission)) {
            // && binds tighter than ||, so each line pairs one key with its own grant check.
            if (currentPermission.equals("ACCESSIBILITY") && WTPService.isAccessibilityEnabled() ||
                    currentPermission.equals("USAGEACCESS") && PermissionUtil.hasUsageAccess(this) ||
                    currentPermission.equals("ALERTWINDOW") && PermissionUtil.canDrawOverlays(this) ||
                    currentPermission.equals("NOTIFICATIONACCESS") && PermissionUtil.hasNotificationAccess(this) ||
                    currentPermission.equals("PERMISSION") && PermissionUtil.hasRuntimePermissions(this)) {
                Logger.debug(TAG, "BackToActivity");
                // Cleared before relaunching so the next poll, a second later, does not launch
                // again.
                currentPermission = null;
                Intent setIntent = new Intent(this, AllowPermissionActivity.class);
                startActivity(setIntent);
            }
        }
    }

    private void updateProgress() {
        // Each counter is the number of missing permissions that feature needs; 0 means the
        // feature is fully enabled. For example, on SDK 26 with telephony, with accessibility off
        // and everything else granted, parental and system tuner get 1 each and the other two get
        // 0.
        int ldpSteps = 0;
        int systemTunerSteps = 0;
        int parentalControlSteps = 0;
        int securityCheckSteps = 0;

        //ACCESSIBILITY
        if (!WTPService.isAccessibilityEnabled()) {
            parentalControlSteps++;
            if (ActivityUtil.hasTelephony()) {
                systemTunerSteps++;
            }
        }
        //NOTIFICATIONACCESS
        if (!PermissionUtil.hasNotificationAccess(this)) {
            ldpSteps++;
            securityCheckSteps++;
        }
        //USAGEACCESS
        if (!PermissionUtil.hasUsageAccess(this)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                systemTunerSteps++;
            parentalControlSteps++;
            ldpSteps++;
        }
        //OVERLAY
        if (!PermissionUtil.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && ActivityUtil.hasTelephony())
                systemTunerSteps++;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ldpSteps++;
                parentalControlSteps++;
            }
        }
        //PHONE_CALL request
        if (ActivityUtil.hasTelephony() && !(PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE))) {
            systemTunerSteps++;
        }
        //Other PERMISSIONS
        if (!PermissionUtil.hasRuntimePermissions(this)) {
            ldpSteps++;
        }

        // Icons switch to full alpha only when a count reaches zero. Within this instance, only
        // initViews sets them to 0.5.
        if (ldpSteps == 0)
            ldpCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_threat_ldp, 1);
        if (systemTunerSteps == 0)
            sysTunerCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_sys_tuner, 1);
        if (parentalControlSteps == 0)
            parentalCircle.setEmotionIcon(AllowPermissionActivity.this, R.drawable.ico_feature_parental_control, 1);
        if (securityCheckSteps == 0)
            scanCircle.setEmotionIcon(this, R.drawable.icon_feature_security_scan_control, 1);

        // When nothing is missing, the permission notification is cancelled and polling stops;
        // otherwise polling is switched back on.
        if (ldpSteps <= 0 && systemTunerSteps <= 0 && parentalControlSteps <= 0 && securityCheckSteps <= 0) {
            PermissionNotifier.cancel2(this);
            polling = false;
        } else {
            polling = true;
        }

        // Integer degrees of remaining work, which CirclePermission inverts. In the earlier SDK 26
        // example the parental ring gets 1*360/2 = 180 and the system tuner ring gets 1*360/4 =
        // 90.
        ldpCircle.setProgress(ldpSteps * 360 / totalCount);
        // Guarded because sysTunerTotal reaches 0 on devices without telephony.
        sysTunerCircle.setProgress(this.sysTunerTotal > 0 ? systemTunerSteps * 360 / this.sysTunerTotal : 0);
        parentalCircle.setProgress(parentalControlSteps * 360 / parentalTotal);
        // The security scan counts only notification access, so its value is either 0 or 360.
        scanCircle.setProgress(securityCheckSteps * 360 / 1);
        // Redraws the rows, which re-read each grant state to pick the check or exclamation icon.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds each permissionList key to a row and re-reads that key's grant state on every bind.
     */
    private class PermissionAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public PermissionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return permissionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the key; the click listener reads permissionList
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            String securityCheck = permissionList.get(position);
            // A recycled row keeps its ViewHolder in the tag, so its child views are not looked up
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_scan_permission_list, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_feature_icon);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_permission_desc);
                holder.status = (ImageView) convertView.findViewById(R.id.iv_permission_status);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (!TextUtils.isEmpty(securityCheck) && securityCheck.equals("ACCESSIBILITY")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_accessibility);
                if (WTPService.isAccessibilityEnabled()) {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(securityCheck) && securityCheck.equals("USAGEACCESS")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_usage_access);
                if (PermissionUtil.hasUsageAccess(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(securityCheck) && securityCheck.equals("NOTIFICATIONACCESS")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_notification_access);
                if (PermissionUtil.hasNotificationAccess(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(securityCheck) && securityCheck.equals("ALERTWINDOW")) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_allow_draw_over);
                if (PermissionUtil.canDrawOverlays(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            } else if (!TextUtils.isEmpty(securityCheck) && securityCheck.equals("PERMISSION")) {
                // The PERMISSION row uses the LDP icon only while the lost-device feature is on.
                holder.icon.setImageDrawable(getResources().getDrawable(
                        LostDeviceUtils.isLostDeviceFeatureOn() ? R.drawable.ico_feature_threat_ldp : R.drawable.icon_feature_permissions_attension));
                holder.desc.setText(R.string.health_check_activity_allow_permissions_text_mobile_security_needs_permissions);
                if (PermissionUtil.hasRuntimePermissions(AllowPermissionActivity.this)) {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                } else {
                    holder.status.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                }
            }
            return convertView;
        }
    }

    /**
     * Child views of one list row, cached in the row's tag by getView.
     */
    class ViewHolder {
        ImageView icon;
        TextView desc;
        ImageView status;
    }
}
