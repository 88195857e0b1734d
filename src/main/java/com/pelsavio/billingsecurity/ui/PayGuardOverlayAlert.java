/*
 * Shows a title-less alert screen about an app, with a button that asks the system to uninstall
 * it. ButterKnife.bind in onCreate hands the inflated layout to the matching _ViewBinding class,
 * which fills the four view fields and routes clicks to the three handlers. The remove handler
 * acts only when packageName holds a value.
 */
package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.AutoAjustSizeTextView;

public class PayGuardOverlayAlert extends Activity {
    @BindView(R.id.img_icon)
    ImageView imgIcon;

    @BindView(R.id.tv_overlay_desc)
    AutoAjustSizeTextView tvOverlayDesc;

    @BindView(R.id.tv_app_name)
    TextView tvAppName;

    @BindView(R.id.tv_detail_desc)
    TextView tvDetailDesc;

    private String packageName = null;

    @OnClick
    public void onBtnRealtimeRemoveClicked() {
        if (packageName != null) {
            // A package: URI with ACTION_DELETE opens the system uninstall prompt for that
            // package. While packageName is null, the click does nothing.
            Uri packageNameUri = Uri.parse("package:" + packageName);
            Intent removePkg = new Intent(Intent.ACTION_DELETE, packageNameUri);
            startActivity(removePkg);
        }
    }

    @OnClick
    public void onTvTrustLinkClicked() {
    }

    @OnClick
    public void onTvAdwareLinkClicked() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // not touch modal, and watch touches outside the window
        getWindow().setFlags(32, 32);
        getWindow().setFlags(262144, 262144);

        setContentView(R.layout.overlay_alert);
        // Binding must follow setContentView, because the binding class looks the views up in the
        // inflated layout and throws if a required id is missing.
        ButterKnife.bind(this);
        ActivityUtil.setupActivity(this);
    }
}
