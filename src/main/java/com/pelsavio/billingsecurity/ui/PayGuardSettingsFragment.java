/*
 * Builds the PayGuard settings page: a switch for checking risks without PayGuard, links to the
 * approved-app and trusted Wi-Fi lists, and an optional add-shortcut row. Views are found in
 * bindViews and wired in setListeners, both called from onCreateView. Each onResume reloads the
 * switch from AppPrefs, shows the trusted Wi-Fi count, registers as PayGuardDataLayer's
 * approved-app listener, and enables or dims the controls by permission state; onPause drops the
 * listener. The approved count arrives through onApprovedAppsChanged and is posted to handler, and
 * onDestroyView discards any pending posts.
 */
package com.pelsavio.billingsecurity.ui;

import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.scan.PkgInfoRecord;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;

import java.util.ArrayList;

public class PayGuardSettingsFragment extends Fragment implements PayGuardDataLayer.ApprovedAppListener {

    private LinearLayout rootLayout;
    private RelativeLayout riskWithoutPayguardLayout;
    private TextView statusText;
    private CheckBox securityRisksCheckBox;
    private LinearLayout approvedListLayout;
    private TextView approvedNumText;
    private LinearLayout approvedWifiLayout;
    private TextView approvedWifiNumText;
    private LinearLayout addShortcutLayout;
    /**
     * Set from the arguments in onCreate, which runs before bindViews reads it. A value of true
     * hides the add-shortcut row.
     */
    private boolean isShortcut = false;

    /**
     * Created on the looper of the thread that constructs the fragment. UI updates from the
     * approved-app callback are posted here.
     */
    private Handler handler = new Handler();

    public static PayGuardSettingsFragment newInstance(boolean isShortcut) {
        Bundle args = new Bundle();
        // The flag is kept in the arguments Bundle so it is available again if the framework
        // re-creates the fragment.
        args.putBoolean("EXTRA_IS_SHORTCUT", isShortcut);
        PayGuardSettingsFragment fragment = new PayGuardSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // getBoolean returns false when the key is absent.
            isShortcut = extras.getBoolean("EXTRA_IS_SHORTCUT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_payguard_settings, parent, false);

        bindViews(view);
        setListeners();
        return view;
    }

    private void setListeners() {
        riskWithoutPayguardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row flips the checkbox, and setChecked triggers the change listener
                // below, which saves the new value to AppPrefs.
                if (securityRisksCheckBox.isChecked()) {
                    securityRisksCheckBox.setChecked(false);
                    statusText.setText(getString(R.string.disabled));
                } else {
                    securityRisksCheckBox.setChecked(true);
                    statusText.setText(getString(R.string.enabled));
                }
            }
        });

        securityRisksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every state change writes through to AppPrefs, whether it comes from a tap or
                // from onResume's setChecked.
                AppPrefs.setCheckRisksWithoutPayguard(b);
                if (b) {
                    statusText.setText(getString(R.string.enabled));
                } else {
                    statusText.setText(getString(R.string.disabled));
                }
            }
        });

        approvedListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PayGuardApprovedListActivity.class);
                startActivity(intent);
            }
        });

        approvedWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WtpTrustedWifiActivity.class);
                startActivity(intent);
            }
        });

        addShortcutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.createShortcut(getActivity());
                // The success toast is shown only below Android O (API 26). From O on, no toast is
                // shown here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(getActivity(), R.string.create_shortcut_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_payguard_settings_root);
        riskWithoutPayguardLayout = (RelativeLayout) view.findViewById(R.id.rl_check_risk_without_payguard);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        securityRisksCheckBox = (CheckBox) view.findViewById(R.id.cb_check_security_risks);
        approvedListLayout = (LinearLayout) view.findViewById(R.id.ll_approved_list);
        approvedNumText = (TextView) view.findViewById(R.id.tv_approved_num);
        approvedWifiLayout = (LinearLayout) view.findViewById(R.id.ll_approved_wifi_list);
        approvedWifiNumText = (TextView) view.findViewById(R.id.tv_approved_wifi_num);
        addShortcutLayout = (LinearLayout) view.findViewById(R.id.ll_add_shortcut);
        // When isShortcut is true, the row is set to GONE, so it leaves no gap in the layout.
        if (isShortcut) {
            addShortcutLayout.setVisibility(View.GONE);
        } else {
            addShortcutLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateEnabledState() {
        // The controls are enabled only when usage access, notifications and device admin are all
        // granted, plus fine location on Android O and later; below O, location is not checked.
        // Any single missing grant disables them.
        if (PermissionUtil.hasUsageAccess(getActivity()) && PermissionUtil.isNotificationEnabled(getActivity()) && DeviceAdminHelper.isAdminActive(getActivity()) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || PermissionUtil.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))) {
            enableViews();
        } else {
            disableViews();
        }
    }

    private void disableViews() {
        // setForeground on a view that is not a FrameLayout exists only from API 23 (M), so older
        // devices get the disabled state without the mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
        }
        riskWithoutPayguardLayout.setEnabled(false);
        securityRisksCheckBox.setEnabled(false);
        approvedListLayout.setEnabled(false);
        addShortcutLayout.setEnabled(false);
    }

    private void enableViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rootLayout.setForeground(null);
        }
        riskWithoutPayguardLayout.setEnabled(true);
        securityRisksCheckBox.setEnabled(true);
        approvedListLayout.setEnabled(true);
        addShortcutLayout.setEnabled(true);
    }

    @Override
    public void onApprovedAppsChanged(final ArrayList<PkgInfoRecord> records) {
        // The callback may arrive on any thread, so the text update is posted to handler. For
        // example, 3 records fill the format with the string "3".
        handler.post(new Runnable() {
            @Override
            public void run() {
                String format = String.format(getString(R.string.payguard_settings_approved_num), "" + records.size());
                approvedNumText.setText(format);
            }
        });
        // Clearing the listener after the first delivery makes this a one-shot update per
        // registration, and onResume registers again.
        PayGuardDataLayer.getInstance().clearApprovedListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checkbox listener is already attached, so a change made here also writes the value
        // it just read back into AppPrefs.
        if (AppPrefs.isCheckRisksWithoutPayguard()) {
            securityRisksCheckBox.setChecked(true);
            statusText.setText(getString(R.string.enabled));
        } else {
            securityRisksCheckBox.setChecked(false);
            statusText.setText(getString(R.string.disabled));
        }

        int cnt = WtpDbHelper.getWifiCount(getContext());
        // wifi_trusted_desc takes its count as an int, while the approved-app string takes its
        // count as a string.
        String desc = String.format(getString(R.string.wifi_trusted_desc), cnt);
        approvedWifiNumText.setText(desc);

        PayGuardDataLayer.getInstance().setApprovedListener(this);

        updateEnabledState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared here as well, because the one-shot callback may not have arrived
        // before the page left the foreground.
        PayGuardDataLayer.getInstance().clearApprovedListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending post, so no queued update touches approvedNumText
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
