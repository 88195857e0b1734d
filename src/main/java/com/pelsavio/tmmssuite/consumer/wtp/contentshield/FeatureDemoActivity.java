/*
 * Explains the feature demo and opens a block page for the demo address in Chrome. The block-page
 * URL is built from the device locale. After Chrome starts, ContentShieldController is optionally
 * shown over it after one second. The controller is registered in onCreate and unregistered in
 * onDestroy. Every onResume checks the license again: an expired one disables the link and offers
 * activation, which picks its target activity from the edition and trial state.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;

/**
 * Activity that introduces the feature demo and opens its page in Chrome.
 */
public class FeatureDemoActivity extends TrackedActivity {

	@BindView(R.id.tv_feature_demo_link)
	TextView mFeatureDemoLink;
	@BindView(R.id.img_open_url)
	ImageView mOpenUrl;
	@BindView(R.id.ll_license_expired)
	LinearLayout mExpiredLayout;
	@BindView(R.id.btn_activate_now)
	Button btnActivateNow;
	@BindView(R.id.tv_feature_demo_license_desc)
	TextView tvActivateDesc;

	private static final String logTag = LogTags.makeTag(FeatureDemoActivity.class);
	private boolean fromFeatureDemo = false;
	private ContentShieldController controller = new ContentShieldController();
	/**
	 * Created with the activity, so delayed runnables run on the main thread.
	 */
	private Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.FeatureDemoActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_demo);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.feature_demo_title);

		String source = getIntent().getStringExtra("is_source");
		if (!TextUtils.isEmpty(source) && source.equals("from_feature_demo")) {
			fromFeatureDemo = true;
		}

		// Opening this screen marks the feature-demo tip as already shown.
		AppPrefs.setFirstShowFeatureDemoTip(false);
		// Must run before the bound views are used, since mFeatureDemoLink is set just below.
		ButterKnife.bind(this);
		mFeatureDemoLink.setText(buildDemoUrl());
		controller.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.unregister(this);
		}
	}

	/**
	 * Appends the mapped locale, in lower-upper case with "-", between the base path and
	 * "/FeatureDemo.html"; a mapping of en-US would give .../FeatureDemo/en-US/FeatureDemo.html.
	 */
	private String buildDemoUrl() {
		String baseLink = "https://static.content.example/demo/FeatureDemo/";
		String locale = LocaleMapper.mapLocaleWithCase(getApplicationContext().getResources().getConfiguration().locale.toString(), "-", LocaleMapper.CaseMode.LOWER_UPPER);
		StringBuilder sb = new StringBuilder(baseLink);
		sb.append(locale);
		sb.append("/FeatureDemo.html");
		Logger.debug(logTag, "feature demo link:" + sb.toString());
		return sb.toString();
	}

	private String buildBlockPageUrl() {
		String locale = LocaleMapper.mapLocaleWithCase(getApplicationContext().getResources().getConfiguration().locale.toString(), "-", LocaleMapper.CaseMode.LOWER_UPPER);
		// LOCALE uses the plain mapLocale result, while the path below uses the cased mapping.
		String baseFormat = "https://blockpage.example/utility/mobile/WTPBlockPage?LOCALE=%s&Address=%s";
		// Only the base address is percent-encoded into Address. The locale and
		// "%2FFeatureDemo.html" appended next continue that same value, so the page path stays
		// inside the Address parameter.
		String baseLink = String.format(baseFormat, LocaleMapper.mapLocale(getResources().getConfiguration().locale.toString()), Uri.encode("https://static.content.example/demo/FeatureDemo/"));
		StringBuilder sb = new StringBuilder(baseLink);
		sb.append(locale);
		sb.append("%2FFeatureDemo.html&Type=Reference&Rating=Dangerous&TypeInt=49&RatingInt=1&BlockedType=WRS#");
		Logger.debug(logTag, "feature demo block link:" + sb.toString());
		return sb.toString();
	}

	@OnClick(R.id.tv_feature_demo_link)
	public void onOpenUrl() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Restricting the intent to Chrome makes startActivity throw ActivityNotFoundException
			// when Chrome is missing, and that exception is only logged.
			intent.setPackage("com.android.chrome");
			Uri uri = Uri.parse(buildBlockPageUrl());
			intent.setData(uri);
			startActivity(intent);
			// The controller is shown one second after Chrome is launched, and only when
			// needsDelayedAttach is true.
			if (PermissionUtil.needsDelayedAttach(this)) {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						controller.show(FeatureDemoActivity.this);
					}
				}, 1000);
			}
		}
		catch (ActivityNotFoundException e) {
			Logger.debug(logTag, e.getMessage());
		}
	}

	@OnClick(R.id.btn_activate_now)
	public void onActivateLicense() {
		boolean cessp = AntiSpamEnv.isCessp();
		// CESSP builds go to key entry; otherwise a free-trial user goes to the purchase screen
		// and everyone else goes to ExtendProtection.
		final Intent intent = new Intent(this, cessp ? InputAKActivity.class
				: AbTestConfig.isInFreeTrial(this) ? PremiumFeaturesPurchaseActivity.class
				: ExtendProtection.class);
		intent.putExtra("intent_extra_from_premium_features", true);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.FeatureDemoActivity");
		super.onResume();
		// Runs after ButterKnife.bind. setClickable(false) here is therefore not undone by the
		// binding's setOnClickListener, which marks a view clickable.
		if (LicenseManager.isExpired(this)) {
			mExpiredLayout.setVisibility(View.VISIBLE);
			mFeatureDemoLink.setTextColor(getResources().getColor(R.color.light_gray_1));
			mOpenUrl.setImageDrawable(getResources().getDrawable(R.drawable.img_open_url_disabled));
			mFeatureDemoLink.setClickable(false);
			NetworkJobManager nJob = NetworkJobManager.getInstance(this);
			// Renewal text is shown only for a logged-in user with a full license; every other
			// expired case gets the buy text.
			if (nJob.isLogin() && LicenseManager.isFullLicense(nJob)) {
				tvActivateDesc.setText(R.string.feature_demo_full_license_expired);
				btnActivateNow.setText(R.string.renew_activite);
			}
			else {
				tvActivateDesc.setText(R.string.feature_demo_trial_license_expired);
				btnActivateNow.setText(R.string.buy_activite);
			}
		}
		else {
			mExpiredLayout.setVisibility(View.GONE);
			mFeatureDemoLink.setTextColor(getResources().getColor(R.color.scan_percent_blue));
			mOpenUrl.setImageDrawable(getResources().getDrawable(R.drawable.img_open_url));
			mFeatureDemoLink.setClickable(true);
		}
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.contentshield.FeatureDemoActivity");
		super.onStart();
	}
}
