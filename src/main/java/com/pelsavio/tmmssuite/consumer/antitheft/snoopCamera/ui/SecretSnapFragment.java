/*
 * Shows the on/off switch and settings rows for a feature that keeps photos in an image disk cache
 * and counts incorrect attempts, inside a host LostDeviceProtectionActivity. The host is cast and
 * stored in onAttach, views are bound in onCreateView, listeners are wired in onActivityCreated,
 * and onResume refreshes the text and calls updateStatus. The on/off state lives in AppPrefs and
 * is shared by the toggle listener, updateStatus and onResume. The rows are usable only when the
 * host's camera/storage flags pass, device admin is active and the stored switch is on. A one-time
 * tip bar is placed under the switch after layout.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.cache.ImageLoader;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;

import java.io.File;

/**
 * 
 * This class is SecretSnap UI's main class
 * 
 */
public class SecretSnapFragment extends Fragment {

    private static final String logTag = LogTags.makeTag(SecretSnapFragment.class);

    private Switcher snoopCameraSwitch;
    private TextView emailAddressView;
    private TextView incorrectAttemptsView;

    private LinearLayout protectPageLayout;
    private LinearLayout incorrectAttemptsLayout;
    private LinearLayout editEmailLayout;
    private LinearLayout photoLayout;
    private TextView photoNumView;
    /**
     * Set in onAttach; updateStatus does nothing while it is null.
     */
    private LostDeviceProtectionActivity activity = null;

    private RelativeLayout permAlertBar = null;
    /**
     * Set when turning the switch on fails for lack of camera or storage permission. The next
     * disabled pass of updateStatus clears this flag instead of writing the stored switch status
     * to false, so the stored "on" survives while the user grants permissions.
     */
    private boolean permissionDenied = false;
    private LinearLayout permTipBar = null;
    private ImageView tipCloseButton = null;
    private RelativeLayout statusLayout = null;

    private TextView expireDaysView = null;
    private ImageView arrowUpView = null;
    private ImageView cameraIconView = null;

    private TextView linkView = null;
    private FrameLayout contentLayout = null;

    private TextView detailView = null;

    /**
     * True once the first-enter tip has been shown in this fragment's life; onDestroy clears the
     * first-enter preference only then.
     */
    private boolean tipShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View content = inflater.inflate(R.layout.ldp_secret_snap, container, false);
        snoopCameraSwitch = (Switcher) content.findViewById(R.id.snoop_camera_switcher);
        expireDaysView = (TextView) content.findViewById(R.id.tv_expire_in_days);
        arrowUpView = (ImageView) content.findViewById(R.id.img_arrow_up);
        // The description and down arrow are always hidden on this screen; only the up arrow is
        // positioned later.
        content.findViewById(R.id.tv_desc).setVisibility(View.GONE);
        content.findViewById(R.id.img_arrow_down).setVisibility(View.GONE);
        linkView = (TextView) content.findViewById(R.id.snoop_camera_link);
        permAlertBar = (RelativeLayout) content.findViewById(R.id.perm_alert_bar);
        protectPageLayout = (LinearLayout) content.findViewById(R.id.protectPage);
        incorrectAttemptsLayout = (LinearLayout) content.findViewById(R.id.ll_incorrect_attempts);
        incorrectAttemptsView = (TextView) content.findViewById(R.id.tv_incorrect_attempts);
        editEmailLayout = (LinearLayout) content.findViewById(R.id.ll_edit_email_address);
        emailAddressView = (TextView) content.findViewById(R.id.tv_email_address);
        photoLayout = (LinearLayout) content.findViewById(R.id.ll_photo);
        photoNumView = (TextView) content.findViewById(R.id.tv_photo_num);
        permTipBar = (LinearLayout) content.findViewById(R.id.perm_tip_bar);
        tipCloseButton = (ImageView) content.findViewById(R.id.tip_close);
        statusLayout = (RelativeLayout) content.findViewById(R.id.rl_snoop_camera_status);
        cameraIconView = (ImageView) content.findViewById(R.id.iv_snoop_camera_icon);
        contentLayout = (FrameLayout) content.findViewById(R.id.flayout_content);
        detailView = (TextView) content.findViewById(R.id.snoop_camera_detail);
        return content;
    }

    /**
     * Sets the hint text, then waits for the next layout pass so view positions are known. The
     * arrow is centred under the switch's controller and the tip bar is placed just below the
     * switch, summing offsets from the parent layouts. Example: statusLayout left 16, switch left
     * 200, controller width 60 gives left = 16 + 200 + 30 = 246, and a 20-wide arrow gets x = 236.
     */
    private void alignTipBar() {
        expireDaysView.setText(R.string.feature_first_enter_hint);
        // Align with switcher
        try {
            final ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
            // An observer taken from the decor view can stop being alive, and adding a listener to
            // a dead one would throw.
            if (vto != null && vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int left = 0;
                        int top = 0;
                        // The alert bar adds to the vertical offset only while it and its
                        // ancestors are visible.
                        if (permAlertBar.isShown()) {
                            top += permAlertBar.getTop();
                        }
                        if (statusLayout != null) {
                            left += statusLayout.getLeft();
                            top += statusLayout.getTop();
                        }
                        if (snoopCameraSwitch != null) {
                            left += snoopCameraSwitch.getLeft()
                                    + snoopCameraSwitch.getControllerWidth() / 2;
                            top += snoopCameraSwitch.getTop()
                                    + snoopCameraSwitch.getHeight();
                        }
                        if (arrowUpView != null) {
                            arrowUpView.setX(left - arrowUpView.getWidth() / 2);
                        }
                        if (permTipBar != null) {
                            permTipBar.setY(top);
                        }

                        // The listener is removed after its first run, so later layout passes do
                        // not move the tip again.
                        if (vto.isAlive()) {
                            vto.removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the flags from getCameraAndStorageFlags(). If the host's isStorageRequestCode check
     * fails or device admin is inactive, the switch is forced off and the alert bar is shown. The
     * rows are enabled only when both checks pass and the stored switch status is on. Otherwise
     * they are disabled and covered with a mask.
     */
    private void updateStatus(int flags) {
        if (activity != null) {
            boolean abnormal = false;
            if (!activity.isStorageRequestCode(flags) || !DeviceAdminHelper.isAdminActive(activity)) {
                abnormal = true;
                snoopCameraSwitch.setChecked(false);
            }
            if (abnormal) {
                permAlertBar.setVisibility(View.VISIBLE);
            } else {
                permAlertBar.setVisibility(View.GONE);
            }
            Logger.debug(logTag, "setStatus:" + AppPrefs.getSnoopCameraSwitchStatus());

            if (activity.isStorageRequestCode(flags)
                    && DeviceAdminHelper.isAdminActive(getActivity())
                    && AppPrefs.getSnoopCameraSwitchStatus()) {
                incorrectAttemptsLayout.setEnabled(true);
                incorrectAttemptsLayout.setClickable(true);

                protectPageLayout.setEnabled(true);
                protectPageLayout.setClickable(true);

                editEmailLayout.setEnabled(true);
                editEmailLayout.setClickable(true);

                photoLayout.setEnabled(true);
                photoLayout.setClickable(true);

                snoopCameraSwitch.setChecked(true);
                contentLayout.setForeground(null);
                contentLayout.setEnabled(true);
            }
            else {
                incorrectAttemptsLayout.setEnabled(false);
                incorrectAttemptsLayout.setClickable(false);

                protectPageLayout.setEnabled(false);
                protectPageLayout.setClickable(false);

                editEmailLayout.setEnabled(false);
                editEmailLayout.setClickable(false);

                photoLayout.setEnabled(false);
                photoLayout.setClickable(false);

                // permissionDenied is used up in one pass. A later disabled pass with no new
                // denial does write false to the stored status.
                if (!permissionDenied) {
                    AppPrefs.setSnoopCameraSwitchStatus(false);
                } else {
                    permissionDenied = false;
                }
                contentLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
                contentLayout.setEnabled(false);
            }
        }
    }

    /**
     * Counts only names ending in ".jpeg" in the cache directory, so other extensions are ignored.
     * listFiles() gives null when the directory is missing or unreadable, which counts as 0.
     * Example: a.jpeg, b.jpeg and c.tmp give 2, then the singular or non-singular string is chosen
     * for that count.
     */
    private String buildPhotoCountText() {
        File cacheDir = ImageLoader.getDiskCacheDir(getActivity());
        int cacheCount = 0;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".jpeg")) {
                    cacheCount++;
                }
            }
        }
        return ActivityUtil.getQuantityString(activity,
                R.string.snoop_camera_photo_singular, R.string.snoop_camera_photo_non_singular, cacheCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The new state is written to AppPrefs first. A missing permission opens the permission
        // screen and sets permissionDenied. Inactive device admin opens the same screen without
        // setting it. Not being logged in starts tracking and asks the host for credentials. Each
        // of these returns before updateStatus runs. Turning the switch off always reaches
        // updateStatus.
        snoopCameraSwitch.setOnToggleListener(new Switcher.OnToggleListener() {

            @Override
            public void onToggle(View switcher, boolean isOn) {
                AppPrefs.setSnoopCameraSwitchStatus(isOn);
                snoopCameraSwitch.setEnabled(true);
                if (isOn) {
                    if (!PermissionUtil.hasPermission((Context) getActivity(), Manifest.permission.CAMERA)
                            || !PermissionUtil.hasPermission((Context) getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        activity.openAllowPermissions();
                        permissionDenied = true;
                        return;
                    }
                    if (!DeviceAdminHelper.isAdminActive(activity)) {
                        activity.openAllowPermissions();
                        return;
                    }
                    if (!NetworkJobManager.getInstance(activity).isLogin()) {
                        // Prepare for tracking
                        TrackingIdHolder.startTracking(activity, "fromLDP");

                        AppPrefs.setSnoopCameraSwitchStatus(true);
                        activity.queryCredentials();
                        return;
                    }
                }
                updateStatus((((LostDeviceProtectionActivity) getActivity()).getCameraAndStorageFlags()));
                // The first-enter tip is no longer needed once the switch is successfully turned
                // on.
                if (isOn) {
                    permTipBar.setVisibility(View.GONE);
                }
            }

        });

        ((TextView) permAlertBar.findViewById(R.id.alert_msg)).setText(R.string.perm_alert_msg_ldp);

        // The same permission screen is opened from the alert bar as from the switch.
        permAlertBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.openAllowPermissions();
            }
        });

        // The underline covers the whole link text.
        SpannableString title = new SpannableString(getResources().getString(R.string.ldp_link));
        title.setSpan(new UnderlineSpan(), 0, title.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        linkView.setText(title);
        linkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UrlProvider.openUrl(getActivity(), "SESNAP");
            }
        });

        // Android 8.0 (API 26) and later gets a different detail text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            detailView.setText(R.string.snoop_camera_hint_OS_8);
        }

        incorrectAttemptsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IncorrectAttemptDialog.class);
                getActivity().startActivity(intent);
            }
        });

        editEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditEmailAddressActivity.class);
                getActivity().startActivity(intent);
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Closing the tip also clears the first-enter preference, so the tip is not offered again
        // on later visits.
        tipCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permTipBar.setVisibility(View.GONE);
                AppPrefs.setSnoopCameraFirstEnter(false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        this.activity = (LostDeviceProtectionActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");

        // These values are re-read on every resume because the screens opened from the rows (email
        // edit, photos, attempts) can change them.
        String emailAddress = AppPrefs.getSnoopCameraEmailAddress(getActivity());
        emailAddressView.setText(emailAddress);
        photoNumView.setText(buildPhotoCountText());
        String count = AppPrefs.getSnoopCameraIncorrectAttempts();
        // The stored count is a String, inserted as-is into the localized format string.
        String response = String.format(getResources().getString(R.string.snoop_camera_attempts), count);
        incorrectAttemptsView.setText(response);

        NetworkJobManager networkJobManager = NetworkJobManager.getInstance(activity);
        // When not logged in, the switch is forced off both on screen and in AppPrefs before
        // updateStatus runs. updateStatus then takes its disabled path.
        if (!networkJobManager.isLogin()) {
            snoopCameraSwitch.setChecked(false);
            AppPrefs.setSnoopCameraSwitchStatus(false);
        }

        updateStatus(((LostDeviceProtectionActivity) getActivity()).getCameraAndStorageFlags());
        // The tip is shown only when permissions, device admin and login are all in place, the
        // first-enter flag is still set and the switch is off.
        if (activity != null
                && activity.isStorageRequestCode(activity.getCameraAndStorageFlags())
                && DeviceAdminHelper.isAdminActive(activity)
                && NetworkJobManager.getInstance(activity).isLogin()
                && AppPrefs.isSnoopCameraFirstEnter() && !(snoopCameraSwitch.isChecked())) {
            permTipBar.setVisibility(View.VISIBLE);
            alignTipBar();

            tipShown = true;
        }
        else {
            permTipBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The first-enter flag is cleared when the fragment is destroyed rather than when the tip
        // is shown. The tip therefore stays available across resumes of this one fragment
        // instance.
        if (tipShown) {
            AppPrefs.setSnoopCameraFirstEnter(false);
        }
        Logger.debug(logTag, "onDestroy");
    }
}
