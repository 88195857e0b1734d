/*
 * Shows whether the device passed the security check. It reads
 * DeviceSecurityChecker.isDeviceSecure() each time the activity is created and uses the result to
 * set an icon, a description and the visibility of a hint. Views come from ButterKnife in
 * onCreateView and are released in onDestroyView.
 */
package com.pelsavio.billingsecurity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

public class PayGuardDeviceResultFragment extends Fragment {
    private static final String TAG = LogTags.makeTag(PayGuardDeviceResultFragment.class);

    private Unbinder unbinder;

    @BindView(R.id.iv_device_result_status)
    ImageView ivDeviceIcon;
    @BindView(R.id.tv_device_result_desc)
    TextView tvDeviceDesc;
    @BindView(R.id.tv_device_desc)
    TextView tvDeviceHint;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");

        // Runs here, after the views are bound in onCreateView. onResume does not check again, so
        // the status shown stays fixed until the view is rebuilt. A device reported as not secure
        // gets the exclamation icon and a visible hint; otherwise it gets the check icon and the
        // hint is hidden.
        if (!DeviceSecurityChecker.isDeviceSecure()) {
            ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
            tvDeviceDesc.setText(R.string.payguard_device_normal_desc);
            tvDeviceHint.setVisibility(View.VISIBLE);
        } else {
            ivDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
            tvDeviceDesc.setText(R.string.payguard_device_risk_desc);
            tvDeviceHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment across configuration changes. The view is still rebuilt, so
        // onActivityCreated runs the check again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payguard_result_device, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
