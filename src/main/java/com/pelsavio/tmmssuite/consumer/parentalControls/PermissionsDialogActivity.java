/*
 * Shows a dialog-style screen that lists the permissions a calling feature needs and marks each
 * one as granted or not. The "is_source" intent extra decides which permissions are listed.
 * onCreate binds the views and builds the shared items list once. Every onResume re-checks each
 * item, switches the header between the pending and done layouts, and redraws the rows through
 * PermissionsAdapter, which reads the same list. Tapping a row that is not granted opens a
 * tutorial or settings screen, so coming back triggers onResume and a fresh check.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionsDialogActivity extends TrackedActivity {
    /**
     * Kinds of permission the screen can list. Each value has its own check in refreshStates, its
     * own text in getView and its own action in the row listener.
     */
    private enum PermissionType {
        ALTER_WINDOW, USAGE_ACCESS, APP_PERMISSIONS, ACCESSIBILITY,
        PHONE,
        NOTIFICATION_ACCESS
    }

    /**
     * NONE means not granted. initData creates every item as NONE, and only refreshStates can turn
     * it into GRANTED.
     */
    private enum PermissionState {
        NONE, GRANTED
    }

    /**
     * One list row. type is fixed when the row is created, while state is overwritten on every
     * refresh.
     */
    private class PermissionItem {
        PermissionType type;
        PermissionState state;

        public PermissionItem(PermissionType type, PermissionState state) {
            this.type = type;
            this.state = state;
        }
    }

    private TextView titleView = null;
    private TextView descriptionView = null;
    private View dividerView = null;
    private ListView permissionList = null;
    private View buttonDivider = null;
    private TextView okButton = null;

    private PermissionsAdapter adapter = null;
    /**
     * Shared by refreshStates, onResume and the adapter. It is built in initData, so onResume
     * relies on onCreate having run first.
     */
    private List<PermissionItem> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.PermissionsDialogActivity");
        // The no-title feature has to be requested before setContentView builds the window decor.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions_dialog);

        // initViews must run before initData, because initData attaches the adapter to
        // permissionList, which is null until it is found.
        initViews();

        initData();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.PermissionsDialogActivity");
        super.onResume();

        // States are re-read on every resume, so a permission granted in a settings screen shows
        // up when the user returns.
        refreshStates();
        // granted stays true only if no item is NONE. An empty list, as left by an unrecognized
        // source, keeps it true and shows the done layout straight away.
        boolean granted = true;
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).state == PermissionState.NONE) {
                granted = false;
                break;
            }
        }
        // The done layout hides the description and shows the OK button, and the pending layout
        // does the opposite. The list is visible in both.
        if (granted) {
            titleView.setText(R.string.permissions_dialog_title_done);
            descriptionView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            permissionList.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(R.string.health_check_activity_allow_permissions_title);
            descriptionView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            permissionList.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        // Redraws the rows so their icons and texts follow the states just refreshed.
        adapter.notifyDataSetChanged();
        // Clears the flag that the row listener sets before leaving for overlay, usage access or
        // notification settings, since reaching onResume means the user is back.
        AppPrefs.setApplockEnterSysSetting(false);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.PermissionsDialogActivity");
        super.onStart();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        dividerView = findViewById(R.id.view_line_description);
        permissionList = (ListView) findViewById(R.id.lv_permissions);
        buttonDivider = findViewById(R.id.view_line_Button);
        okButton = (TextView) findViewById(R.id.tv_OK);
        // OK only closes the screen. It is visible only when every item is granted.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Builds the list of required permissions depending on the feature that opened this dialog.
    private void initData() {
        items = new ArrayList<PermissionItem>();
        // The source extra picks the item set. For example, "from_system_tuner" on API 24 yields
        // ACCESSIBILITY, USAGE_ACCESS, ALTER_WINDOW and PHONE, while on API 23 it yields only
        // ACCESSIBILITY and PHONE. A value that matches no branch leaves the list empty.
        String type = getIntent().getStringExtra("is_source");
        if (type.equals("from_app_lock")) {
            // The overlay item is skipped when ActivityUtil reports that the device is exempt from
            // it.
            if (!ActivityUtil.isOverlayPermissionExempt()) {
                items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            }
            items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
        } else if (type.equals("from_pre_install")) {
            items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
            items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
        }
        else if (type.equals("from_ldp")) {
            if (!ActivityUtil.isOverlayPermissionExempt()) {
                items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            }
            // Notification access is listed only from KitKat (API 19) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                items.add(new PermissionItem(PermissionType.NOTIFICATION_ACCESS, PermissionState.NONE));
            }
            items.add(new PermissionItem(PermissionType.APP_PERMISSIONS, PermissionState.NONE));
            items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
        }
        else if (type.equals("from_system_tuner")) {
            items.add(new PermissionItem(PermissionType.ACCESSIBILITY, PermissionState.NONE));
            // The test is strictly above 23, so API 23 itself gets neither usage access nor
            // overlay from this branch.
            if (Build.VERSION.SDK_INT > 23) {
                items.add(new PermissionItem(PermissionType.USAGE_ACCESS, PermissionState.NONE));
                items.add(new PermissionItem(PermissionType.ALTER_WINDOW, PermissionState.NONE));
            }
            items.add(new PermissionItem(PermissionType.PHONE, PermissionState.NONE));
        }
        // The adapter reads items directly, so any later change to the states needs
        // notifyDataSetChanged to show.
        adapter = new PermissionsAdapter();
        permissionList.setAdapter(adapter);

        // Row taps are handled by the listener that getView sets on each row view.
        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        permissionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Overwrites every item's state with a live check for its type. Each enum value has a case, so
     * temp is set for the current item before it is stored.
     */
    private void refreshStates() {
        PermissionState temp = PermissionState.NONE;
        for (int index = 0; index < items.size(); index++) {
            switch (items.get(index).type) {
                case ALTER_WINDOW:
                    temp = PermissionUtil.canDrawOverlays(this) ? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
                case USAGE_ACCESS:
                    temp = PermissionUtil.hasUsageAccess(this) ? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
                case NOTIFICATION_ACCESS:
                    temp = PermissionUtil.hasNotificationAccess(this) ? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
                case ACCESSIBILITY:
                    // Accessibility is read through a static WTPService check rather than through
                    // PermissionUtil.
                    temp = WTPService.isAccessibilityEnabled()? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
                case PHONE:
                    // The phone item counts as granted when CALL_PHONE is held.
                    temp=PermissionUtil.hasPermission(this,Manifest.permission.CALL_PHONE) ? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
                case APP_PERMISSIONS:
                    temp = PermissionUtil.hasRuntimePermissions(this) ? PermissionState.GRANTED
                            : PermissionState.NONE;
                    break;
            }
            items.get(index).state = temp;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ImageView icon;
        TextView description;
        TextView stateText;
    }

    private class PermissionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item is final so the click listener created below captures the item bound at
            // this moment.
            final PermissionItem item = items.get(position);
            ViewHolder holder;

            // A null convertView means there is no recycled row, so a new one is inflated and
            // tagged. Otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(PermissionsDialogActivity.this).inflate(
                        R.layout.permissions_dialog_list_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.description = (TextView) convertView.findViewById(R.id.tv_description);
                holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The state picks the icon, the label and the color: red for NONE, green for GRANTED.
            if (item.state == PermissionState.NONE) {
                holder.icon.setImageResource(R.drawable.img_not_granted);
                holder.stateText.setText(R.string.permission_state_not_granted);
                holder.stateText.setTextColor(ContextCompat.getColor(PermissionsDialogActivity.this, R.color.red));
            } else {
                holder.icon.setImageResource(R.drawable.img_granted);
                holder.stateText.setText(R.string.permission_state_granted);
                holder.stateText.setTextColor(ContextCompat.getColor(PermissionsDialogActivity.this, R.color.green));
            }
            // The description text is chosen by type, and every type has a branch.
            if (item.type == PermissionType.ALTER_WINDOW) {
                holder.description.setText(R.string.permission_description_all_window);
            } else if (item.type == PermissionType.USAGE_ACCESS) {
                holder.description.setText(R.string.permission_description_usage_access);
            } else if (item.type == PermissionType.NOTIFICATION_ACCESS) {
                holder.description.setText(R.string.permission_description_notification);
            }
            else if (item.type == PermissionType.ACCESSIBILITY) {
                holder.description.setText(R.string.key_the_accessibility);
            }
            else if (item.type==PermissionType.PHONE) {
                holder.description.setText(R.string.key_the_phone);
            }
            else if (item.type == PermissionType.APP_PERMISSIONS) {
                holder.description.setText(R.string.key_the_app_permissions);
            }

            // Each bind sets a new listener, replacing the old one, so a recycled view acts on its
            // current item. Taps on granted rows do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.state == PermissionState.NONE) {
                        if (item.type == PermissionType.ALTER_WINDOW) {
                            // Overlay, usage access and notification taps set the app-lock
                            // settings flag before leaving, and onResume clears it. Accessibility,
                            // phone and app permission taps leave the flag unchanged.
                            AppPrefs.setApplockEnterSysSetting(true);
                            PermissionTutorialActivity.startOverlayTutorial(PermissionsDialogActivity.this);
                        } else if (item.type == PermissionType.USAGE_ACCESS) {
                            AppPrefs.setApplockEnterSysSetting(true);
                            PermissionTutorialActivity.startUsageAccessTutorial(PermissionsDialogActivity.this);
                        } else if (item.type == PermissionType.NOTIFICATION_ACCESS) {
                            AppPrefs.setApplockEnterSysSetting(true);
                            PermissionUtil.openNotificationAccessSettings(PermissionsDialogActivity.this);
                            // The notification branch opens the settings screen directly and shows
                            // a long toast with instructions, instead of starting a tutorial.
                            Toast.makeText(
                                    PermissionsDialogActivity.this,
                                    R.string.app_man_access_usage_step_2,
                                    Toast.LENGTH_LONG).show();
                        }
                        else if (item.type==PermissionType.ACCESSIBILITY) {
                            PermissionTutorialActivity.startDefaultTutorial(PermissionsDialogActivity.this);
                        }
                        else if (item.type==PermissionType.PHONE) {
                            // Phone and app permissions use the generic tutorial entry with the
                            // numeric ids 1 and 7, passed through unchanged.
                            PermissionTutorialActivity.startTutorial(PermissionsDialogActivity.this,1);
                        }
                        else if (item.type== PermissionType.APP_PERMISSIONS) {
                            PermissionTutorialActivity.startTutorial(PermissionsDialogActivity.this,7);
                        }
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * This handler is tied to the looper of the thread that creates the activity. On message 100
     * it opens HintLockSettingActivity with hint_extra_type 2, adding the CLEAR_TOP and NEW_TASK
     * flags.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Intent intent = new Intent(PermissionsDialogActivity.this, HintLockSettingActivity.class);
                    intent.putExtra("hint_extra_type", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
            // Message codes other than 100 go straight to the base handleMessage.
            super.handleMessage(msg);
        }
    };
}
