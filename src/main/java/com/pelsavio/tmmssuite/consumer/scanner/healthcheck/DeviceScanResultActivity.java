/*
 * Shows the outcome of a device health scan as a status header (progress circle, rating text,
 * count of items to address) above a list of feature cards, each flagging one issue and opening
 * the screen that deals with it. onResume calls refreshFeatures, which rebuilds the card list from
 * preferences, settings and system checks. It then draws the header through chooseAnimation,
 * either animated or at once. When the launch intent carried "is_source", getView wraps newly
 * inflated cards in FeatureCard and animateCards reveals them in sequence before showing the
 * scan-again button. Dismissing a card records a flag in AppPrefs so refreshFeatures skips that
 * check on later visits.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.MainLicenseHelper;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.RemainingTime;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.consumer.tutorial.SecurityIssueCounter;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceScanResultActivity extends TrackedMenuActivity {
	private static final String logTag = LogTags.makeTag(DeviceScanResultActivity.class);



	/**
	 * Holds the activity only through a WeakReference, so queued messages or delayed runnables do
	 * not keep a destroyed activity alive; once it has been collected, messages are dropped.
	 */
	private static class ResultHandler extends Handler {
		private WeakReference<DeviceScanResultActivity> mAct;

		public ResultHandler(DeviceScanResultActivity mAct) {
			this.mAct = new WeakReference<DeviceScanResultActivity>(mAct);
		}

		@Override
		public void handleMessage(Message msg) {
			DeviceScanResultActivity mAct = this.mAct.get();
			if(mAct != null) {
				mAct.onMessage(msg);
			}
		}
	}


	private ResultHandler resultHandler;
	private CircleProgressResult circleProgress;
	private TextView statusText;
	private Button scanAgainButton;
	private TextView fixStatusText;
	private ImageView statusBackground;
	private ListView resultList;
	private LinearLayout excellentLayout;
	/**
	 * Main-thread handler for the header timing in playResultAnimation and the delayed start of
	 * animateCards.
	 */
	private Handler handler = new Handler();
	/**
	 * Backing list for FeatureAdapter; refreshFeatures clears and refills it on every resume, and
	 * the close icon and onMessage change it in between.
	 */
	private List<FeatureItem> features = new ArrayList<FeatureItem>();
	private FeatureAdapter adapter;
	/**
	 * Start delay for the next FeatureCard, raised by 200 ms per card, so cards appear at 0, 200,
	 * 400 ms and so on.
	 */
	private int cardDelay = 0;
	private boolean alive = true;

	/**
	 * Positions already wrapped in a FeatureCard, so re-inflating a view for the same position
	 * during one animated pass does not queue a second reveal.
	 */
	private List<Integer> animatedPositions = new ArrayList<Integer>();
	private List<FeatureCard> cards = new ArrayList<FeatureCard>();

	/**
	 * Set by the last card's AnimationEndListener; the fallback runnable in animateCards checks it
	 * so the scan-again button is not animated in twice.
	 */
	private boolean cardsAnimationDone = false;
	private boolean cancelled = false;
	private boolean errorStopped = false;
	/**
	 * Bit flags read by updateStatus: 4 = poor, 2 = fair, 1 = good.
	 */
	private int status = 0;
	/**
	 * True only during the pass started from an "is_source" launch; getView reads it to decide
	 * whether new views start hidden and animated, and animateCards clears it.
	 */
	private boolean resumeAnimate = false;
	/**
	 * Taken from the "is_source" extra and cleared after the first onResume, so only the first
	 * resume plays the result animation.
	 */
	private boolean isSource = false;

	private int threatCount;
	/**
	 * Issue count from SecurityIssueCounter, shown in the header text.
	 */
	private int totalRisks;
	/**
	 * Check budget read from AppPrefs; refreshFeatures spends one unit on each gated check,
	 * whether or not that check finds an issue.
	 */
	private int checkIssues;

	/**
	 * Notice shown when the scan was interrupted; it stays hidden unless
	 * AppPrefs.isHealthCheckCancel() is set.
	 */
	private LinearLayout permTipBar = null;

	class ViewHolder {
		TextView titleView;
		TextView descView;
		ImageView icon;
		ImageView closeIcon;
	}


	/**
	 * Pairs an inflated card view with its reveal delay; animateCards calls scheduleReveal on each
	 * card in list order.
	 */
	protected class FeatureCard {
		private Runnable pendingReveal;
		private View view;
		private boolean revealed;
		private int delay;


		public View getView2() {
			return view;
		}

		public FeatureCard(View view, int delay) {
			this.view = view;
			this.delay = delay;
		}

		/**
		 * Only the card scheduled with last = true passes true to its AnimationEndListener, so
		 * only that card's end event brings in the scan-again button.
		 */
		public void scheduleReveal(boolean last) {

			revealed = last;
			pendingReveal = new Runnable() {

				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.feature_card_push_up);
					animation.setAnimationListener(new AnimationEndListener(view, revealed));
					view.startAnimation(animation);
				}
			};

			Logger.debug(logTag, "exec runnable");
			// Posted on the view, not on the activity handler, so the delay runs from this call;
			// for example, the third card waits 400 ms and then plays the push-up animation.
			view.postDelayed(pendingReveal, delay);
		}
	}


	@Override
	public boolean isRunning() {
		return alive;
	}


	/**
	 * Each row is built from features by position; getItem returns the position itself, not the
	 * FeatureItem.
	 */
	private class FeatureAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public FeatureAdapter(final Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return features.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * For a new view this caches its child views in a ViewHolder and, during an animated pass,
		 * hides the view and queues a FeatureCard; recycled views reuse the cached holder. Each
		 * branch below then fills icon, title, description and close icon according to the item's
		 * feature id.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Logger.debug(logTag, "BEGIN");
			final FeatureItem item = features.get(position);
			final Context ctx = DeviceScanResultActivity.this;

			ViewHolder holder;
			if ((convertView == null)) {
				convertView = inflater.inflate(R.layout.device_scan_card_info, parent, false);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_feature_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_feature_name);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_feature_desc);
				holder.closeIcon = (ImageView) convertView.findViewById(R.id.iv_feature_status_close);
				// Only freshly inflated views are animated; a recycled convertView skips this
				// block and stays visible.
				if (resumeAnimate && !animatedPositions.contains(position)) {
					Logger.debug(logTag, "show animation");
					animatedPositions.add(position);
					convertView.setVisibility(View.INVISIBLE);

					FeatureCard card = new FeatureCard(convertView, cardDelay);
					cards.add(card);
					// Card delay grows with every new card, so for three cards the delays are 0,
					// 200 and 400 ms.
					cardDelay += 200;

					Logger.debug(logTag, "get feature id:" + item.getFeatureId() + ",position:" + position + ";" + cards.size());
				}
				Logger.debug(logTag, "convertView is null getFeature_id():" + item.getFeatureId() + "; position:" + position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				Logger.debug(logTag, "convertView not null getFeature_id():" + item.getFeatureId() + "; position:" + position);
			}

			// Ignore flags: bit 1 lets the card be dismissed, bit 2 marks it as dismissed by the user
			if (item.getFeatureId() == 1) {
				// Id 1 lists found threats; its title is the summary text built in
				// buildThreatSummary.
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_security_scan_control_attention));
				ActivityUtil.showText(DeviceScanResultActivity.this, item.getTitle(), holder.titleView);
				holder.descView.setVisibility(View.GONE);
				holder.closeIcon.setVisibility(View.GONE);
			} else if (item.getFeatureId() == 2) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_security_scan_control_attention));
				holder.titleView.setText(R.string.main_action_enable_threat_rtscan);
				holder.descView.setVisibility(View.GONE);
				holder.closeIcon.setVisibility(View.GONE);
			} else if (item.getFeatureId() == 3) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.permissions_dialog_title_grant);
				holder.descView.setVisibility(View.GONE);
				holder.closeIcon.setVisibility(View.GONE);
			} else if (item.getFeatureId() == 12) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_wifi_checker_control));
				holder.titleView.setText(R.string.health_check_activity_wifi_title);
				// Id 12 is the Wi-Fi warning; the connected network's SSID fills the format
				// placeholder in the description.
				String ssid = NetworkUtils.getConnectedWifiSsid(DeviceScanResultActivity.this);
				holder.descView.setText(String.format(getResources().getString(R.string.health_check_activity_wifi_desc), ssid));
				holder.descView.setVisibility(View.VISIBLE);
				holder.closeIcon.setVisibility(View.GONE);
			} else if (item.getFeatureId() == 4) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.health_check_activity_screen_lock_title);
				holder.descView.setText(R.string.health_check_activity_screen_lock_desc);
				holder.descView.setVisibility(View.VISIBLE);
				// The first time the card is drawn, bit 1 is clear, so the close icon stays hidden
				// and the preference is set to 1; from the next draw on the user can dismiss the
				// card. The same pattern repeats for ids 5 to 11.
				if ((AppPrefs.getHealthCheckLockScreen() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckLockScreen(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 5) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.health_check_activity_unknown_source_title);
				holder.descView.setText(R.string.health_check_activity_unknown_source_desc);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckUnknownSource() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckUnknownSource(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 6) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.health_check_activity_root_title);
				holder.descView.setText(R.string.health_check_activity_root_desc);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckRoot() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckRoot(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 7) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.health_check_activity_usb_debugging_title);
				holder.descView.setText(R.string.health_check_activity_usb_debugging_desc);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckUsbDebugging() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckUsbDebugging(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 8) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_feature_permissions_attension));
				holder.titleView.setText(R.string.health_check_activity_encrypt_data_title);
				holder.descView.setText(R.string.health_check_activity_encrypt_data_desc);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckEncryptData() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckEncryptData(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 9) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ico_feature_sys_tuner));
				holder.titleView.setText(item.getTitle());
				holder.descView.setVisibility(View.GONE);

				if ((AppPrefs.getHealthCheckOptimize() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckOptimize(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 11) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ico_feature_parental_control));
				holder.titleView.setText(R.string.health_check_activity_device_scanned_text_turn_on_parental_controls);
				holder.descView.setText(R.string.feature_parental_control);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckPc() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckPc(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 10) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ico_feature_threat_ldp));
				holder.titleView.setText(R.string.health_check_activity_device_scanned_text_turn_on_lost_device_protection);
				holder.descView.setText(R.string.feature_ldp);
				holder.descView.setVisibility(View.VISIBLE);
				if ((AppPrefs.getHealthCheckLdp() & 1) == 0) {
					holder.closeIcon.setVisibility(View.GONE);
					AppPrefs.setHealthCheckLdp(1);
				} else {
					holder.closeIcon.setVisibility(View.VISIBLE);
				}
			} else if (item.getFeatureId() == 13) {
				holder.icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ico_feature_premium));
				// During a free trial the description is an underlined link-colored prompt;
				// otherwise the title comes from AbTestConfig and no description is shown.
				if (AbTestConfig.isInFreeTrial(DeviceScanResultActivity.this)) {
					holder.titleView.setText(R.string.health_check_activity_buy_premium_features);
					SpannableString content = new SpannableString(getResources().getString(R.string.premium_start_free_trial));
					content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.descView.setText(content);
					holder.descView.setTextColor(getResources().getColor(R.color.color_link_high));
					holder.descView.setVisibility(View.VISIBLE);
				} else {
					holder.titleView.setText(AbTestConfig.getRenewTextRes(DeviceScanResultActivity.this));
					holder.descView.setVisibility(View.GONE);
				}
				// The license card never offers a close icon.
				holder.closeIcon.setVisibility(View.GONE);
			}

			// A new listener is attached on every bind, so a recycled view always dismisses the
			// item it currently shows.
			holder.closeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// update the status
					features.remove(item);
					// The item is removed by identity, so only this card goes, even if another
					// card has the same id.
					adapter.notifyDataSetChanged();

					// Sets the dismissed value 2 in the matching preference, so refreshFeatures
					// will skip this check from now on.
					reportFeatureClick(item);

					// Re-reads the issue count and flags so the header reflects the removed card.
					showSummary();
				}
			});

			return convertView;
		}
	}

	private class AnimationEndListener implements Animation.AnimationListener {
		private boolean showButton = false;
		private View cardView;

		public AnimationEndListener(View dv, boolean showButton) {
			this.cardView = dv;
			this.showButton = showButton;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Cards other than the last one end silently.
			if (!showButton) {
				return;
			}
			cardsAnimationDone = true;
			scanAgainButton.setVisibility(View.VISIBLE);
			scanAgainButton.startAnimation(AnimationUtils.loadAnimation(
					DeviceScanResultActivity.this, R.anim.feature_card_push_up));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	// status bits: 4 = poor, 2 = fair, 1 = good, none = excellent
	private void updateStatus(int status) {
		// The highest set bit wins: a status of 6 has bit 4 set and shows poor; a status of 0
		// shows excellent and the extra excellent layout.
		Logger.debug(logTag, "status:" + status);
		excellentLayout.setVisibility(View.GONE);
		if ((status & 4) != 0) {
			statusBackground.setBackgroundResource(R.drawable.bg_things_status_red);
			scanAgainButton.setBackgroundResource(R.drawable.btn_things_scan_red);
			statusText.setTextColor(getResources().getColor(R.color.health_check_poor));
			statusText.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_poor));
			adjustTextSize(R.string.health_check_activity_device_scanned_text_poor, statusText);

		} else if ((status & 2) != 0) {
			statusBackground.setBackgroundResource(R.drawable.bg_things_status_yellow);
			scanAgainButton.setBackgroundResource(R.drawable.btn_things_scan_yellow);
			statusText.setTextColor(getResources().getColor(R.color.status_orange));
			statusText.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_fair));
			adjustTextSize(R.string.health_check_activity_device_scanned_text_fair, statusText);
		} else if ((status & 1) != 0) {
			statusBackground.setBackgroundResource(R.drawable.bg_things_status_green);
			scanAgainButton.setBackgroundResource(R.drawable.btn_things_scan_green);
			statusText.setTextColor(getResources().getColor(R.color.health_check_good));
			statusText.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_good));
			adjustTextSize(R.string.health_check_activity_device_scanned_text_good, statusText);
		} else {
			statusBackground.setBackgroundResource(R.drawable.bg_things_status_green);
			scanAgainButton.setBackgroundResource(R.drawable.btn_things_scan_green);
			statusText.setTextColor(getResources().getColor(R.color.status_green));
			statusText.setText(getResources().getString(R.string.health_check_activity_device_scanned_text_excellent));
			adjustTextSize(R.string.health_check_activity_device_scanned_text_excellent, statusText);
			excellentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shrinks long status words to fit: 13 or more characters give 12 sp, 10 to 12 give 15 sp, and
	 * shorter strings keep the view's current size.
	 */
	private void adjustTextSize(int res, TextView status_text) {
		String text = getResources().getString(res);
		int len = text.length();
		if (len >= 13) {
			status_text.setTextSize(12);
		} else if (len >= 10) {
			status_text.setTextSize(15);
		}
	}

	/**
	 * Stores value 2 for the card's feature id; refreshFeatures tests bit 2 and leaves out
	 * dismissed checks. Ids 1, 2, 3, 12 and 13 store nothing, so those cards come back on the next
	 * refresh.
	 */
	private void reportFeatureClick(FeatureItem item) {
		if (item.getFeatureId() == 4) {
			AppPrefs.setHealthCheckLockScreen(2);
		} else if (item.getFeatureId() == 5) {
			AppPrefs.setHealthCheckUnknownSource(2);
		} else if (item.getFeatureId() == 6) {
			AppPrefs.setHealthCheckRoot(2);
		} else if (item.getFeatureId() == 7) {
			AppPrefs.setHealthCheckUsbDebugging(2);
		} else if (item.getFeatureId() == 8) {
			AppPrefs.setHealthCheckEncryptData(2);
		} else if (item.getFeatureId() == 9) {
			AppPrefs.setHealthCheckOptimize(2);
		} else if (item.getFeatureId() == 11) {
			AppPrefs.setHealthCheckPc(2);
		} else if (item.getFeatureId() == 10) {
			AppPrefs.setHealthCheckLdp(2);
		}

	}

	/**
	 * Binds views and listeners once per activity; refreshFeatures needs the adapter and
	 * resultHandler created here before onResume runs.
	 */
	private void initViews() {
		resultHandler = new ResultHandler(this);

		circleProgress = (CircleProgressResult) findViewById(R.id.circleview_result_dashboard);
		statusText = (TextView) findViewById(R.id.tv_status);
		statusBackground = (ImageView) findViewById(R.id.status_background);
		scanAgainButton = (Button) findViewById(R.id.btn_scan_again);
		fixStatusText = (TextView) findViewById(R.id.tv_status_fix);
		resultList = (ListView) findViewById(R.id.listview_result_item);
		excellentLayout = (LinearLayout)findViewById(R.id.ll_health_check_excellent);

		scanAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags DeviceScanActivity to begin a new scan when it opens, then closes this
				// screen so the new result replaces it.
				DeviceScanActivity.startScanPending = true;
				Intent intent = new Intent(DeviceScanResultActivity.this, DeviceScanActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});


		adapter = new FeatureAdapter(this);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each feature id opens the screen that handles it; ids 4, 5, 7 and 8 first record
				// in AppPrefs that the app sent the user to system settings, then open those
				// settings with a toast naming the setting.
				final FeatureItem item = features.get(position);
				if (item.getFeatureId() == 1) {
					Intent intent = new Intent(DeviceScanResultActivity.this, ScanningResultActivity.class);
					intent.putExtra("is_error_stopped", errorStopped);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else if (item.getFeatureId() == 2) {
					startActivity(new Intent(DeviceScanResultActivity.this, ThreatScannerMain.class));
				} else if (item.getFeatureId() == 12) {
					startActivity(new Intent(DeviceScanResultActivity.this, WifiScanResultActivity.class));
				} else if (item.getFeatureId() == 3) {
					startActivity(new Intent(DeviceScanResultActivity.this, AllowPermissionActivity.class));
				} else if (item.getFeatureId() == 4) {
					AppPrefs.setTmmsEnterSysSetting(true);
					ActivityUtil.openLockScreenSettings(DeviceScanResultActivity.this);
					Toast.makeText(DeviceScanResultActivity.this, getResources().getString(R.string.health_check_activity_screen_lock_title), Toast.LENGTH_LONG).show();
				} else if (item.getFeatureId() == 5) {
					AppPrefs.setTmmsEnterSysSetting(true);
					ActivityUtil.openUnknownSourceSettings(DeviceScanResultActivity.this);
					Toast.makeText(DeviceScanResultActivity.this, getResources().getString(R.string.health_check_activity_unknown_source_title), Toast.LENGTH_LONG).show();
				} else if (item.getFeatureId() == 6) {
					UrlProvider.openUrl(DeviceScanResultActivity.this,"ROOTED");
				} else if (item.getFeatureId() == 7) {
					AppPrefs.setTmmsEnterSysSetting(true);
					ActivityUtil.openDeveloperSettings(DeviceScanResultActivity.this);
					Toast.makeText(DeviceScanResultActivity.this, getResources().getString(R.string.health_check_activity_usb_debugging_title), Toast.LENGTH_LONG).show();
				} else if (item.getFeatureId() == 8) {
					AppPrefs.setTmmsEnterSysSetting(true);
					ActivityUtil.openEncryptionSettings(DeviceScanResultActivity.this);
					Toast.makeText(DeviceScanResultActivity.this, getResources().getString(R.string.health_check_activity_encrypt_data_title), Toast.LENGTH_LONG).show();
				} else if (item.getFeatureId() == 9) {
					startActivity(new Intent(DeviceScanResultActivity.this, OptimizerMainEntry.class));
				} else if (item.getFeatureId() == 11) {
					Intent intent = new Intent(DeviceScanResultActivity.this, ParentalControlsActivity.class);
					intent.putExtra("need_self_protection", true);
					startActivity(intent);
				} else if (item.getFeatureId() == 10) {
					// Lost device protection needs a signed-in account, so users who are not
					// signed in get the login screen first.
					if (NetworkJobManager.getInstance(DeviceScanResultActivity.this).isLogin()) {
						startActivity(new Intent(DeviceScanResultActivity.this, LostDeviceProtectionActivity.class));
					} else {
						Intent intent = new Intent(DeviceScanResultActivity.this, Login4AntiThief.class);
						startActivity(intent);
					}

				} else if (item.getFeatureId() == 13) {
					// During a free trial this opens the purchase screen; otherwise it opens the
					// activation-key screen when AntiSpamEnv.isCessp() holds, or ExtendProtection
					// if not.
					Intent intent = null;
					if (AbTestConfig.isInFreeTrial(DeviceScanResultActivity.this)) {
						intent = new Intent(DeviceScanResultActivity.this, PremiumFeaturesPurchaseActivity.class);
					} else {
						if (AntiSpamEnv.isCessp()) {
							intent = new Intent(DeviceScanResultActivity.this, InputAKActivity.class);
						} else {
							if (AbTestConfig.isInFreeTrial(DeviceScanResultActivity.this)) {
								intent = new Intent(DeviceScanResultActivity.this, PremiumFeaturesPurchaseActivity.class);
							} else {
								intent = new Intent(DeviceScanResultActivity.this, ExtendProtection.class);
							}
						}
					}
					startActivity(intent);
				}
			}
		});
		// The tip bar starts hidden; animateCards or the non-animated branch of refreshFeatures
		// shows it later, and its text is filled only for an interrupted scan.
		permTipBar = (LinearLayout) findViewById(R.id.perm_tip_bar);
		permTipBar.setVisibility(View.GONE);
		Logger.debug(logTag, "cancel status:" + AppPrefs.isHealthCheckCancel());
		if (AppPrefs.isHealthCheckCancel()) {
			initPermTip();
		}
	}

	/**
	 * Reuses a generic tip bar layout: hides its description and arrow and puts the
	 * interrupted-scan message, with the scan-again label inserted, into its main text view.
	 */
	private void initPermTip() {
		ImageView closeButton = (ImageView) findViewById(R.id.tip_close);
		TextView tv_expire_in_days = (TextView) findViewById(R.id.tv_expire_in_days);
		findViewById(R.id.tv_desc).setVisibility(View.GONE);
		findViewById(R.id.img_arrow_down).setVisibility(View.GONE);
		
		String scanagain_text = getString(R.string.scan_again);
		String text = getString(R.string.health_check_activity_device_scanned_interrupt, scanagain_text);
		tv_expire_in_days.setText(text);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permTipBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Queues the reveal of every card, then posts a fallback that shows the scan-again button
	 * after the total card delay in case the last card's end callback has not done so.
	 */
	private void animateCards() {
		if (!isRunning()) {
			return;
		}
		// Covers all card delays: with three cards this reaches 10 + 3 × 200 = 610 ms, past the
		// last card's 400 ms start. With no cards it stays 10 ms, so the button appears almost at
		// once.
		int delay = 10;
		int count = cards.size();
		if (cards != null && count > 0) {
			for (int i = 0; i < count; i++) {
				delay += 200;
				cards.get(i).scheduleReveal(i == count - 1);
			}
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resumeAnimate = false;
				// Also ends the animated pass by clearing resumeAnimate, so views inflated from
				// now on appear without animation.
				if (!cardsAnimationDone) {
					if (count > 0) {
						// Stops the last card's animation so its end callback cannot show the
						// button a second time.
						cards.get(count - 1).getView2().clearAnimation();
					}
					scanAgainButton.setVisibility(View.VISIBLE);
					scanAgainButton.startAnimation(AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.feature_card_push_up));
				}
			}
		}, delay);

		if (AppPrefs.isHealthCheckCancel()) {
			// The tip bar slides in 50 ms after the button.
			final int feaDelay = delay + 50;
			resultHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					DeviceScanResultActivity.this.permTipBar.setVisibility(View.VISIBLE);
					permTipBar.startAnimation(AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.feature_card_push_up));
				}
			}, feaDelay);
		}
	}

	/**
	 * After an "is_source" launch the header is animated; on other resumes it is drawn straight
	 * away.
	 */
	private void chooseAnimation() {
		if(isSource) {
			playResultAnimation();
		} else {
			showSummary();
		}
	}

	/**
	 * Reads count and flags from SecurityIssueCounter, so the header matches that counter and not
	 * only the cards in the list.
	 */
	private void showSummary() {
		totalRisks = SecurityIssueCounter.countIssues(this);
		status = SecurityIssueCounter.currentIssueFlags();
		circleProgress.showResult(status, false);
		updateStatus(status);
		String text = ActivityUtil.getQuantityString(this,R.string.health_check_activity_device_scanned_text_1_thing_to_fix,R.string.health_check_activity_device_scanned_text_things_to_fix,totalRisks);
		// Draws the count in red at 16 dp inside the message.
		highlightNumber(this,text,fixStatusText);
	}

	/**
	 * Hides the header text, scales the circle in, shows its result at 400 ms, then at 1000 ms
	 * brings back the rating and count with push-up animations; totalRisks must already be set by
	 * refreshFeatures.
	 */
	private void playResultAnimation() {
		statusBackground.setVisibility(View.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		fixStatusText.setVisibility(View.INVISIBLE);
		status = SecurityIssueCounter.currentIssueFlags();
		circleProgress.startAnimation(AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.scale_small_big_normal));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circleProgress.showResult(status, true);
			}
		}, 400);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				statusBackground.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				updateStatus(status);
				statusText.startAnimation(AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.feature_card_push_up));
				fixStatusText.setVisibility(View.VISIBLE);
				String text = ActivityUtil.getQuantityString(DeviceScanResultActivity.this, R.string.health_check_activity_device_scanned_text_1_thing_to_fix, R.string.health_check_activity_device_scanned_text_things_to_fix, totalRisks);
				ActivityUtil.showText(DeviceScanResultActivity.this, text, fixStatusText);
				fixStatusText.startAnimation(AnimationUtils.loadAnimation(DeviceScanResultActivity.this, R.anim.feature_card_push_up));
			}
		}, 1000);
	}

	/**
	 * Puts the stored risk count and last threat scan time into a one-entry map for
	 * RemainingTime.fromMap, then picks the zero, singular or plural threat string from its value
	 * and display text; Html.fromHtml and toString turn that string into plain text.
	 */
	private String buildThreatSummary() {
		String lastThreatsCount = Integer.toString(AppPrefs.getScanTotalRisks());
		long lastThreatTimeStamp = AppPrefs.getLastThreatScanTime();
		Map<String, String> data = new HashMap<String, String>();
		data.put(lastThreatsCount, String.valueOf(lastThreatTimeStamp));
		RemainingTime lastThreatScanTime = RemainingTime.fromMap(data, false);
		String ret = Html.fromHtml(ActivityUtil.getQuantityString(this,
				R.string.main_threat_found_zero,
				R.string.main_threat_found_singular,
				R.string.main_threat_found_plural,
				lastThreatScanTime.getValue(),
				lastThreatScanTime.getDisplayText(this))).toString();

		return ret;
	}

	/**
	 * Rebuilds the card list in a fixed order. Threat, Wi-Fi and license cards do not use the
	 * checkIssues budget; every other check spends one unit when it runs, and the device-setting
	 * checks also need more than four units left. For example, with a budget of 6: real-time scan
	 * leaves 5, permissions leave 4, the four device checks are skipped because 4 - 4 is not above
	 * 0, then memory, lost device protection and parental controls leave 3, 2 and 1, and the
	 * license check still runs.
	 */
	private void refreshFeatures() {
		totalRisks = SecurityIssueCounter.countIssues(this);
		threatCount = AppPrefs.getScanTotalRisks();
		status = 0;

		features.clear();

		checkIssues = AppPrefs.getHealthCheckIssues();

		// statistics the threats count
		if (threatCount > 0) {
			// Any stored threat count gives a poor rating and the threat summary card.
			status |= 4;
			String threatstr = buildThreatSummary();
			FeatureItem item = new FeatureItem();
			item.setFeatureId(1);
			item.setTitle(threatstr);
			features.add(item);
		}

		// show real time scan if it is off
		if (checkIssues > 0) {
			// Assumes the scan settings always return a value for the real-time scan key, since
			// booleanValue is called without a null check.
			Boolean rt = ScanSettings.getInstance().get(ScanSettings.rtScan);
			if (!rt.booleanValue()) {
				status |= 4;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(2);
				features.add(item);
			}
			checkIssues--;
		}


		// show the permission card if permissions are missing
		if (checkIssues > 0) {
			if (!PermissionUtil.hasRuntimePermissions(this)) {
				status |= 2;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(3);
				features.add(item);
			}
			checkIssues--;
		}

		// Needs no budget: it appears whenever the Wi-Fi checker is enabled and the last check
		// reported a man-in-the-middle or an unencrypted network.
		if (WtpSettings.getInstance().isEnabled(WtpSettings.wifiCheckerStatus) &&
				(AppPrefs.isWifiCheckMitm() || !AppPrefs.isWifiCheckEncrypt())) {
			status |= 4;
			FeatureItem item = new FeatureItem();
			item.setFeatureId(12);
			features.add(item);
		}

		// show lock screen disabled if it is off
		if (checkIssues - 4 > 0 && (AppPrefs.getHealthCheckLockScreen() & 2) == 0) {
			// Runs only when more than four units remain and the user has not dismissed the lock
			// screen card (bit 2).
			if (!ActivityUtil.isScreenLockSet(this)) {
				status |= 2;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(4);
				features.add(item);
			}
			checkIssues--;
		}
		// show unknown source enabled if it is on
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			// Only on API 25 and older; on newer versions this check is skipped without spending
			// budget.
			if (checkIssues - 4 > 0 && (AppPrefs.getHealthCheckUnknownSource() & 2) == 0) {
				if (ActivityUtil.isUnknownSourceEnabled(this)) {
					status |= 2;
					FeatureItem item = new FeatureItem();
					item.setFeatureId(5);
					features.add(item);
				}
				checkIssues--;
			}
		}

		// show root if it exists
		if (checkIssues - 4 > 0 && (AppPrefs.getHealthCheckRoot() & 2) == 0) {
			if (ActivityUtil.isRooted()) {
				status |= 2;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(6);
				features.add(item);
			}
			checkIssues--;
		}
		// show USB debugging if it is on
		if (checkIssues - 4 > 0 && (AppPrefs.getHealthCheckUsbDebugging() & 2) == 0) {
			if (ActivityUtil.isUsbDebuggingEnabled(this)) {
				status |= 2;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(7);
				features.add(item);
			}
			checkIssues--;
		}

		// show System Tuner if need
		if (checkIssues > 0 && (AppPrefs.getHealthCheckOptimize() & 2) == 0) {
			long availMem = MemoryUtils.getAvailableMemory(DeviceScanResultActivity.this);
			long totalMem = MemoryUtils.getTotalMemory();

			if (MemoryUtils.isLowMemory((DeviceScanResultActivity.this))) {
				status |= 1;
				// Share of memory in use as a whole percent: 4000 total and 1000 available give
				// (3000 / 4000) × 100 = 75.
				String str = String.format(getResources().getString(R.string.health_check_activity_device_scanned_text_memory_is_being_used), (int) (((float) (totalMem - availMem) / totalMem) * 100));
				FeatureItem item = new FeatureItem();
				item.setFeatureId(9);
				item.setTitle(str);
				features.add(item);
			}
			checkIssues--;
		}

		DeviceScanActivity.checkPermissionState(this);

		//show LDP if need
		if (checkIssues > 0 && !LicenseManager.isExpired(this) && (AppPrefs.getHealthCheckLdp() & 2) == 0) {
			// Offered only if location and the snoop camera are both off and the lost device
			// feature is available.
			if (!AppPrefs.isLocate() && !AppPrefs.getSnoopCameraSwitchStatus() && LostDeviceUtils.isLostDeviceFeatureOn()) {
				status |= 1;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(10);
				features.add(item);
			}
			checkIssues--;
		}

		//show parental control if need
		if (checkIssues > 0 && !LicenseManager.isExpired(this) && (AppPrefs.getHealthCheckPc() & 2) == 0) {
			// Offered only when neither app lock nor parental controls is on.
			if (!AppPrefs.isAppLockSwitchEnableState() && !WtpSettings.getInstance().isEnabled(WtpSettings.pcStatus)) {
				status |= 1;
				FeatureItem item = new FeatureItem();
				item.setFeatureId(11);
				features.add(item);
			}
			checkIssues--;
		}
		

		//show license expired or expiring
		if (checkIssues > 0 && (LicenseManager.isExpired(this) || MainLicenseHelper.LicenseExpiry.isExpiringWithin10Days(this))) {
			// The license card does not reduce the budget.
			status |= 4;
			FeatureItem item = new FeatureItem();
			item.setFeatureId(13);
			features.add(item);
		}

		// Must follow the list rebuild and come before chooseAnimation, so any rows inflated
		// during an animated pass see resumeAnimate still true.
		adapter.notifyDataSetChanged();

		chooseAnimation();


		// The animated pass waits 1000 ms, the same time the header animation takes to show its
		// text, before revealing cards; otherwise the button and tip bar appear at once.
		if (resumeAnimate) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateCards();
				}
			}, 1000);
		} else {
			scanAgainButton.setVisibility(View.VISIBLE);
			if (AppPrefs.isHealthCheckCancel()) {
				permTipBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Colors and enlarges the first run of digits in the text. For "12 items", the digit at 0 sets
	 * index and len to 0, the digit at 1 raises len to 1, the space stops the loop, and len + 1 =
	 * 2 gives the span [0, 2).
	 */
	public void highlightNumber(Context ctx, String sourceString, TextView target) {
		int index = 0;
		int len = 0;
		boolean start = true;

		for (int i = 0; i < sourceString.length(); i++) {
			char charAt = sourceString.charAt(i);
			if (Character.isDigit(charAt)) {
				if (start) {
					start = false;
					index = i;
					len = index;
				} else {
					len++;
				}
			} else if (!start) {
				break;
			}
		}
		len += 1;

		Spannable s = new SpannableString(sourceString);
		s.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.health_check_poor)), index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
		s.setSpan(sizeSpan, index, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		target.setText(s);
	}

	/**
	 * Only message 2 is handled; it adds one card and refreshes the list, and an id of 0 adds
	 * nothing.
	 */
	public void onMessage(Message msg) {
		switch (msg.what) {
			// adds the feature card whose id is carried in msg.obj
			case 2:
				// msg.obj must be a non-null Integer, or the cast and unboxing throw.
				int fid = (Integer) msg.obj;

				if (fid != 0) {
					FeatureItem item = new FeatureItem();
					item.setFeatureId(fid);
					features.add(item);

					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanResultActivity");
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.device_scan_result);
		ActivityUtil.setupWindow(this);
		getSupportActionBar().setTitle(R.string.health_check_activity_device_scanned_title);

		// Reads the three launch flags; errorStopped is later passed on to ScanningResultActivity
		// by the threat card.
		Intent intent = getIntent();
		if (intent != null) {
			this.cancelled = intent.getBooleanExtra("is_cancel", false);
			this.errorStopped = intent.getBooleanExtra("is_error_stopped", false);
			this.isSource = intent.getBooleanExtra("is_source", false);
		}

		Logger.debug(logTag, "total risks:" + totalRisks + ";check issues:" + checkIssues);

		// Views are built here, but the list is first filled in onResume.
		initViews();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Marks the activity as gone so a pending animateCards call does nothing.
		this.alive = false;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanResultActivity");
		super.onResume();
		// resumeAnimate must be set before refreshFeatures, because getView and the delayed
		// animateCards depend on it.
		if (isSource) {
			resumeAnimate = true;
		} else {
			resumeAnimate = false;
		}
		refreshFeatures();
		// Clearing this makes later resumes, such as returning from a child screen, show the
		// summary without animation.
		isSource = false;
		Logger.debug(logTag, "onResume: status:" + status + ",totalRisk:" + totalRisks);
	}



	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanResultActivity");
		super.onStart();
	}

}
