/*
 * Shows a dialog-style screen with two permission rows, one for drawing over other apps and one
 * for usage access, and sends the user to the matching PermissionTutorialActivity flow when a row
 * is tapped. A boolean intent extra selects between two contexts: when it is set, the overlay row
 * also covers runtime permissions; otherwise it covers the overlay permission alone. onCreate
 * binds views and the fixed handlers once, while onResume rechecks permissions every time the
 * screen returns, closes it when everything needed is granted, enables or greys out each row, and
 * picks the title. fromSettings is written in onResume and read by the click listeners.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class PermissionAlertDialog extends Activity {

    /**
     * Key of the boolean intent extra that onCreate copies into fromLdp.
     */
    public static String SHOW_FROM_LDP_EXTRA = "show_from_ldp";

    RelativeLayout usageAccessLayout = null;
    TextView usageAccessText = null;
    ImageView usageAccessIcon = null;
    
    RelativeLayout alertWindowLayout = null;
    TextView alertWindowText = null;
    ImageView alertWindowIcon = null;

    TextView cancelText = null;
    TextView descText = null;
    TextView titleText = null;

    private boolean fromLdp = false;
    /**
     * Set in onResume to the opposite of fromLdp, so listeners see the value from the most recent
     * resume.
     */
    private boolean fromSettings = false;

    /**
     * Attached to the overlay row in onResume when only the overlay permission is missing; without
     * the extra it also records in AppPrefs that alert-window and usage access were both
     * requested.
     */
    private View.OnClickListener alertWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fromSettings) {
                AppPrefs.setAlertWindowAndUsageAccess(true);
            }
            PermissionTutorialActivity.startOverlayTutorial(PermissionAlertDialog.this);
        }
    };

    /**
     * Used when neither overlay nor runtime permissions are granted; the combined tutorial's mask
     * of 71 covers the overlay bit plus three runtime permission bits.
     */
    private View.OnClickListener bothPermissionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionTutorialActivity.startFullTutorial(PermissionAlertDialog.this);
        }
    };

    /**
     * Used when only runtime permissions are missing; mask 7 sets bits 1, 2 and 4, which
     * PermissionTutorialActivity checks as phone call, external storage write and fine location.
     */
    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionTutorialActivity.startTutorial(PermissionAlertDialog.this, 7);
        }
    };

    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PermissionTutorialActivity.startDefaultTutorial(PermissionAlertDialog.this);
        }
    };

    /**
     * Passing true makes the overlay row tappable with the normal text colour and hides its icon;
     * onResume passes false once the permission is granted, which blocks taps, greys the text and
     * shows the icon.
     */
    private void updateAlertWindowRow(boolean enable) {
        if (enable) {
            alertWindowLayout.setClickable(true);
            alertWindowText.setTextColor(getResources().getColor(R.color.app_man_detail_color));
            alertWindowIcon.setVisibility(View.INVISIBLE);
        } else {
            alertWindowLayout.setClickable(false);
            alertWindowText.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
            alertWindowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as updateAlertWindowRow, applied to the usage access row.
     */
    private void updateUsageAccessRow(boolean enable) {
        if (enable) {
            usageAccessLayout.setClickable(true);
            usageAccessText.setTextColor(getResources().getColor(R.color.app_man_detail_color));
            usageAccessIcon.setVisibility(View.INVISIBLE);
        } else {
            usageAccessLayout.setClickable(false);
            usageAccessText.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
            usageAccessIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog");
        // requestWindowFeature must run before setContentView, otherwise the framework throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_alert_dialog);

        ActivityUtil.setupWindow(this);

        Intent intent = getIntent();
        fromLdp = intent.getBooleanExtra(SHOW_FROM_LDP_EXTRA, false);
        alertWindowLayout = (RelativeLayout) findViewById(R.id.rl_alert_window);
        alertWindowText = (TextView) findViewById(R.id.tv_alert_window);
        alertWindowIcon = (ImageView) findViewById(R.id.iv_alert_window);

        usageAccessLayout = (RelativeLayout) findViewById(R.id.rl_usage_access);
        usageAccessText = (TextView) findViewById(R.id.tv_usage_access);
        usageAccessIcon = (ImageView) findViewById(R.id.iv_usage_access);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        descText = (TextView) findViewById(R.id.tv_desc);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Only the description differs between the two contexts; the overlay row text is the same
        // in both branches.
        if(fromLdp) {
            descText.setText(R.string.perm_alert_desc_2_ldp);
            alertWindowText.setText(R.string.perm_alert_btn_aw);
        } else {
            descText.setText(R.string.perm_alert_desc_2_ss);
            alertWindowText.setText(R.string.perm_alert_btn_aw);
        }

        // This listener is fixed at creation, unlike the overlay row, whose listener is chosen in
        // each onResume by which permissions are still missing; updateUsageAccessRow controls
        // whether it can fire.
        usageAccessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSettings) {
                    AppPrefs.setAlertWindowAndUsageAccess(true);
                }
                PermissionTutorialActivity.startUsageAccessTutorial(PermissionAlertDialog.this);
            }
        });
        
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog");
        super.onResume();

        boolean overlayAvaliable = false;
        boolean usageAvaliable = false;

        // With the extra, closing needs overlay, usage access and runtime permissions; without it,
        // overlay and usage access suffice. finish() only schedules closing, so the rest of the
        // method still runs.
        if(fromLdp) {
            if(PermissionUtil.canDrawOverlays(this) &&
                    PermissionUtil.hasUsageAccess(this) &&
                    PermissionUtil.hasRuntimePermissions(this)) {
                finish();
            }
        } else {
            if(PermissionUtil.canDrawOverlays(this) &&
                    PermissionUtil.hasUsageAccess(this)) {
                finish();
            }
        }

        if (fromLdp) {
            fromSettings = false;
            // Example: overlay granted but a runtime permission missing skips this branch, enables
            // the row and attaches notificationClickListener; both missing attaches
            // bothPermissionsClickListener instead.
            if (PermissionUtil.canDrawOverlays(this) && PermissionUtil.hasRuntimePermissions(this)) {
                updateAlertWindowRow(false);
            } else {
                overlayAvaliable = true;
                updateAlertWindowRow(overlayAvaliable);
                if (!PermissionUtil.canDrawOverlays(this) && !PermissionUtil.hasRuntimePermissions(this)) {
                    alertWindowLayout.setOnClickListener(bothPermissionsClickListener);
                } else if (!PermissionUtil.canDrawOverlays(this)) {
                    alertWindowLayout.setOnClickListener(alertWindowClickListener);
                } else if (!PermissionUtil.hasRuntimePermissions(this)) {
                    alertWindowLayout.setOnClickListener(notificationClickListener);
                }
            }
        } else {
            // Outside the extra's context runtime permissions are ignored, so the overlay row
            // depends on the overlay permission alone.
            fromSettings = true;
            if (PermissionUtil.canDrawOverlays(this)) {
                updateAlertWindowRow(false);
            } else {
                overlayAvaliable = true;
                updateAlertWindowRow(overlayAvaliable);
                alertWindowLayout.setOnClickListener(alertWindowClickListener);
            }
        }

        if (PermissionUtil.hasUsageAccess(this)) {
            updateUsageAccessRow(false);
        } else {
            usageAvaliable = true;
            updateUsageAccessRow(usageAvaliable);
        }

        // XOR is true when exactly one row is enabled, e.g. overlay granted but usage access
        // missing, which shows the almost-finished title; both enabled or both disabled shows the
        // default title.
        if(overlayAvaliable ^ usageAvaliable) {
            titleText.setText(R.string.perm_alert_almost_finish);
        } else {
            titleText.setText(R.string.perm_alert_desc_1);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog");
        super.onStart();
    }
}
