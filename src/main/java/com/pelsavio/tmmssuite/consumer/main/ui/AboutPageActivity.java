/*
 * Shows the About screen. It displays the product version and a summary line chosen by build type,
 * and links the EULA, privacy policy and data notice to an external viewer. The third-party
 * license item opens ThirdPartyLicenseActivity inside the app instead. The data notice view and
 * its click handler are bound by ButterKnife, and the other views are looked up by hand.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.UrlProvider;

public class AboutPageActivity extends TrackedActivity {
    @BindView(R.id.tv_open_data_notice)
    TextView tvOpenDataNotice;
	private TextView productVersionView;
	private TextView sslLicenseView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.AboutPageActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);

		// Binding has to follow setContentView so that the data-notice view exists to be bound.
		// Otherwise the required-view lookup fails.
		ButterKnife.bind(this);
		
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, so this line relies
		// on the activity's theme providing one.
		actionBar.setTitle(R.string.preference_about_title);

		productVersionView = (TextView) findViewById(R.id.tv_product_version);
		// The version is appended directly after the label string, so any separator between them
		// has to be part of the string resource.
		productVersionView.setText(getString(R.string.product_version) + AppVersion.getVersion());

		TextView eula = (TextView) findViewById(R.id.tv_open_eula);
		TextView privacy = (TextView) findViewById(R.id.tv_open_privacy);

		// LinkMovementMethod lets link spans inside these texts respond to taps. The click
		// listeners below also open the full pages.
		eula.setMovementMethod(LinkMovementMethod.getInstance());
		privacy.setMovementMethod(LinkMovementMethod.getInstance());
		tvOpenDataNotice.setMovementMethod(LinkMovementMethod.getInstance());

		eula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(UrlProvider.getEulaUrl(AboutPageActivity.this)));
				startActivity(i);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(UrlProvider.getPrivacyUrl(AboutPageActivity.this)));
				startActivity(i);
			}
		});

		sslLicenseView = (TextView)findViewById(R.id.tv_open_ssl);
		sslLicenseView.setMovementMethod(LinkMovementMethod.getInstance());
		
		sslLicenseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context ctx = AboutPageActivity.this;
				Intent it = new Intent(ctx, ThirdPartyLicenseActivity.class);
				// The intent is explicit and also carries the app's package name as a category.
				it.addCategory(ctx.getPackageName());
				ctx.startActivity(it);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.AboutPageActivity");
		super.onResume();

		TextView summaryView = (TextView) findViewById(R.id.tv_product_name);
		// Checked in order, so a CESSP CN build wins over a legacy build. A build that is neither
		// gets the standard summary.
		summaryView.setText(AntiSpamEnv.isCesspCnBuild() ? R.string.summary_version_cessp_jp
				: (AntiSpamEnv.isLegacyBuild() ? R.string.summary_version_beta
						: R.string.summary_version));
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.AboutPageActivity");
		super.onStart();
	}

	@OnClick(R.id.tv_open_data_notice)
	public void onViewClicked() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The data-notice URL is opened with ACTION_VIEW, like the EULA and privacy links.
		i.setData(Uri.parse(UrlProvider.getDataNoticeUrl(this)));
		startActivity(i);
	}
}
