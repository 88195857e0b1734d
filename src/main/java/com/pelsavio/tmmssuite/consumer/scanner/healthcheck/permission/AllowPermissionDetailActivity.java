/*
 * Detail screen opened from the link under the permission list. It shows a fixed layout, hides the
 * rows whose feature the list screen also leaves out under the same conditions, and swaps the LDP
 * icon when the lost-device feature is off.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class AllowPermissionDetailActivity extends TrackedActivity {

    private RelativeLayout securityScanRow;
    private RelativeLayout parentalControlRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionDetailActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.device_scan_permission_detail);
        getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);

        securityScanRow = (RelativeLayout) findViewById(R.id.rl_security_scan);
        parentalControlRow = (RelativeLayout) findViewById(R.id.rl_pc_title);
        // Below KitKat the list has no notification access row, and that permission is the
        // security scan's only step, so its row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            securityScanRow.setVisibility(View.GONE);
        }
        // Uses the same test that leaves USAGEACCESS out of the list and lowers the parental total
        // there.
        if (ActivityUtil.isUsageAccessUnavailable(this)) {
            parentalControlRow.setVisibility(View.GONE);
        }
        // Matches the list's PERMISSION row, which also falls back to the attention icon when the
        // feature is off.
        if (!LostDeviceUtils.isLostDeviceFeatureOn()) {
            ImageView imgLdpIcon = (ImageView) findViewById(R.id.img_ldp_icon);
            imgLdpIcon.setImageResource(R.drawable.icon_feature_permissions_attension);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionDetailActivity");
        super.onStart();

    }
}
