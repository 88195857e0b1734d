/*
 * Runs the buy/renew screen. onCreate either redirects to RenewTiSubscription or builds the
 * promotion pager and six SKU slots, checks network and login, and then starts billing setup or
 * shows the plain buy/renew button. Billing setup replies reach handleBillingMessage through
 * BillingHandler, which requests the product list from NetworkJobManager. The broadcast receiver
 * takes that list, asks BillingAgent for SKU details (retrying up to three times), stores the
 * result in inventory and fills the slots; every failure falls back to showBuyRenewView. The
 * sign-in path shares credentialRequestState between signIn and the receiver so that only a query
 * this screen started can route the user to a login page.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.util.IabHelper;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingAgent;
import com.pelsavio.tmmssuite.consumer.license.billing.SetupNotifier;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.scanhistory.ScanSummaryRegistry;
import com.pelsavio.tmmssuite.consumer.tutorial.SecurityIssueCounter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ProductInfoItem;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExtendProtection extends TrackedActivity {
	private static final String TAG = LogTags.makeTag(ExtendProtection.class);

	/**
	 * Keeps the activity only through a weak reference, so queued billing messages and delayed
	 * retries do not keep a destroyed activity alive. A message that arrives after the activity
	 * has been collected is dropped.
	 */
	private static class BillingHandler extends Handler {
		private WeakReference<ExtendProtection> protectionRef;

		public BillingHandler(ExtendProtection protection) {
			protectionRef = new WeakReference<ExtendProtection>(protection);
		}

		@Override
		public void handleMessage(Message msg) {
			ExtendProtection protection = protectionRef.get();
			if (protection != null) {
				protection.handleBillingMessage(msg);
			}
		}
	}

	public final int layoutMode = 1;
	NetworkJobManager jobManager;
	/**
	 * Carries two kinds of work: billing setup messages, because resetBilling passes it to
	 * SetupNotifier, and the delayed runnables posted by retryQuerySkuInfo.
	 */
	private final Handler handler = new BillingHandler(this);

	/**
	 * Holds six purchase slots, filled by initPromotions in layout order (two premium roots, then
	 * four item roots). updateSkuList binds at most this many products.
	 */
	SkuHolder[] skuHolders = new SkuHolder[6];
	/**
	 * Is -1 when idle and 4 while a credential query started by signIn is pending. The receiver
	 * only reacts to a token error, and only resets the state after a credential reply, when it is
	 * 4.
	 */
	int credentialRequestState = -1;

	ProgressDialog progressDialog = null;

	@BindView(R.id.tv_buy_renew)
	TextView tvBuyRenew;

	@BindView(R.id.rl_buy_renew)
	RelativeLayout rlBuyRenew;

	@BindView(R.id.buy_activate_scrollview)
	ScrollView buyActivateScrollview;

	@BindView(R.id.iv_buy_activate_scroll_shadow)
	ImageView ivBuyActivateScrollShadow;

	@BindView(R.id.buy_activate_promotioncirclecicleperiods)
	ViewPagerIndicator circleFeature;
	@BindView(R.id.tv_in_app_not_support_des)
	TextView iapNotSupportDes;

	@BindView(R.id.tv_learn_more_ldp)
	TextView tvLearnMoreLdp;

	@BindView(R.id.tv_buy_more)
	TextView tvMoreOption;

	LinearLayout buyItemsLayout, jpPremiumLayout;
	@BindView(R.id.rl_sign_in)
	RelativeLayout rlSignIn;
	@BindView(R.id.rl_enter_ac)
	RelativeLayout rlEnterAc;

	/**
	 * Is set only by updateSkuList, and only in a CN build with lost-device protection allowed.
	 * Nothing resets it to false.
	 */
	boolean hasPremiumItem = false;

	/**
	 * Handles the four actions added in registerProductReceiver: the product-list success and
	 * error, the credential query success, and the access-token error.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.debug(TAG, "receive action " + action);

			// On a non-empty product list, the product IDs are collected in list order and sent to
			// BillingAgent for details. The listener then binds the same ProductInfoItem array, so
			// the slot order follows the server list.
			if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ")) {
				Bundle bundle = intent.getExtras();
				JobResult result = JobResult.getJobResult(bundle);
				if (result != null) {
					final ProductInfoItem[] tmpItems = (ProductInfoItem[]) result.result;
					if (tmpItems != null && tmpItems.length != 0) {
						List<String> skuList = new ArrayList<String>();
						for (ProductInfoItem item : tmpItems) {
							Logger.debug(TAG, "item info " + item.toString());
							skuList.add(item.ProductID);
						}

						// When result.d() is true, this shows the generic buy/renew view without
						// binding any SKU. Otherwise inventory must be assigned before
						// updateSkuList runs, because formatPrice and buildMonthlyPriceText read
						// that field and not the inv parameter.
						final IabHelper.e queryListener = new IabHelper.e() {
							@Override
							public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inv) {
								try {
									Logger.info(TAG, "finished queryDetailedSkuInfo");
									ProgressUtil.dismiss();

									if (result.d()) {
										showBuyRenewView();
										return;
									}

									inventory = inv;
									cacheSkuDetails(inv);

									updateSkuList(tmpItems);
								} catch (Exception e) {
									e.printStackTrace();
									try {
										e.printStackTrace();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						};

						// A false return means the query was not started, so the listener will not
						// fire. The retry chain is then the only thing that can dismiss the
						// spinner.
						boolean skuResult = BillingAgent
								.querySkuDetails(skuList, queryListener);
						if (!skuResult) {
							Logger.warn(TAG, "Failed to queryDetailedSkuInfo, try max 3 times after 2000ms ...");
							int retryCount = 3;
							int interval = 2000;
							retryQuerySkuInfo(skuList, queryListener, retryCount, interval);
						}
					} else {
						// A null or empty array has nothing to price, so the spinner is closed and
						// only the generic buy/renew button remains.
						Logger.debug(TAG, "get product info is null, then changeUI2TMVersion");
						ProgressUtil.dismiss();
						showBuyRenewView();
					}
				}
			} else if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro")) {
				// The spinner is dismissed before the result is read, so it is closed even when
				// the bundle carries no JobResult.
				ProgressUtil.dismiss();

				Bundle bundle = intent.getExtras();
				JobResult result = JobResult.getJobResult(bundle);
				if (result != null) {
					// Every error code ends in showBuyRenewView. Code 1001 also opens dialog
					// 10030, whose OK button finishes the activity.
					int err = (Integer) result.result;
					Logger.error(TAG, "get product info err:" + err);

					// 98000015: in-app purchase not supported
					if (err == 98000015) {
						Logger.debug(TAG, "err == ServiceConfig.ERROR_IAP_NOT_SUPPORTED, then changeUI2TMVersion");
						showBuyRenewView();
					} else {
						if (err == 1001) {
							showBuyRenewView();
							showDialog(10030);
						} else {
							showBuyRenewView();
						}
					}
				}

			} else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ")) {
				// The pending state is cleared before parsing, so a later token error after this
				// reply does not also open the login page.
				if (credentialRequestState == 4) {
					credentialRequestState = -1;
				}
				Bundle bundle = intent.getExtras();
				JobResult result = JobResult.getJobResult(bundle);
				if (result != null) {
					String queryCredentialResult = (String) result.result;
					Logger.debug(TAG, "SSOList: " + queryCredentialResult);
					try {
						JSONArray SsoArray = new JSONArray(queryCredentialResult);
						// Only a non-empty JSON array is stored and leads to SsoLoginActivity. An
						// empty array such as "[]" or unparseable text falls through to the plain
						// login page.
						if (SsoArray.length() > 0) {
							AppPrefs.setCredentialList(queryCredentialResult);
							ProgressUtil.dismiss();
							goToSsoLogin();
							return;
						}
					} catch (JSONException e) {
						Log.d(TAG, "server returned wrong json format");
					}
					ProgressUtil.dismiss();
					goToLoginPage();
				}
			} else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
				ProgressUtil.dismiss();
				// A token error opens the login page only while a signIn query is pending (state
				// 4), so errors from other requests close the spinner and nothing else.
				if (credentialRequestState == 4) {
					goToLoginPage();
					credentialRequestState = -1;
				}
			}
		}
	};

	/**
	 * Finds the child views inside the given root and hides the root until bindSkuItem shows it.
	 * It must run after setContentView, because it uses findViewById on the activity.
	 */
	private SkuHolder createSkuHolder(int rootViewId) {
		SkuHolder skuHolder = new SkuHolder();
		skuHolder.rootView = findViewById(rootViewId);
		skuHolder.nameView = (TextView) skuHolder.rootView.findViewById(R.id.tv_sku_name);
		skuHolder.priceView = (TextView) skuHolder.rootView.findViewById(R.id.tv_sku_price);
		skuHolder.monthPriceView = (TextView) skuHolder.rootView.findViewById(R.id.tv_month_price);
		skuHolder.monthPriceLayout = (LinearLayout) skuHolder.rootView.findViewById(R.id.ll_month_price);
		skuHolder.priceLayout = skuHolder.rootView.findViewById(R.id.ly_price);
		skuHolder.rootView.setVisibility(View.GONE);

		return skuHolder;
	}

	/**
	 * Divides the value from skuDetails.d() by 1,000,000, then spreads it over months. Example:
	 * type "0", LicensePeriod "730", d() = 2,400,000,000 gives 2400, the divisor is 12 * (730 /
	 * 365) = 24, and the result is 100. For other types, plan "4" divides by 12 and any other plan
	 * keeps the whole value. All division is integer division. It returns null when there is no
	 * inventory or no matching details, because currency then stays null.
	 */
	private String buildMonthlyPriceText(ProductInfoItem item) {
		if (item == null || inventory == null) {
			return null;
		}
		long monthPrice =0;

		com.android.vending.billing.util.f skuDetails = inventory.a(item.ProductID);
		String currency = null;
		if (skuDetails != null) {
			monthPrice = skuDetails.d() / 1000000;
			currency = skuDetails.c();
		}

		// "0": in-app product priced for its whole license period; "4": yearly subscription plan
		if (item.IAPProductType.equals("0")) {
			monthPrice = monthPrice / (int) (12 * (Integer.valueOf(item.LicensePeriod) / 365));
		} else {
			if (item.SubscriptionPlanID.equals("4"))
				monthPrice = monthPrice / 12;
		}
		if (currency != null && currency.equals("JPY")) {
			currency = getString(R.string.jp_yen);
		}

		return currency == null ? null : String.format(getString(R.string.jp_monthly_price_desc), String.valueOf(monthPrice) + currency);
	}

	/**
	 * Reads inventory, so it must only be called after the query listener has set that field. A
	 * product missing from the inventory shows an empty price. In jpVersion a JPY price is rebuilt
	 * from d() / 1,000,000 with the local yen label, other currencies use b(), and both get the
	 * tax-included suffix.
	 */
	private String formatPrice(ProductInfoItem item, boolean jpVersion) {
		com.android.vending.billing.util.f skuDetails = inventory.a(item.ProductID);
		if (skuDetails == null) {
			return "";
		} else {
			if (jpVersion) {
				String curency = skuDetails.c();
				return (curency.equals("JPY") ?
						(skuDetails.d() / 1000000) + "  " + getString(R.string.jp_yen) : skuDetails.b())
						+ " " + getString(R.string.jp_tax_included);
			}
			return skuDetails.b();
		}
	}

	/**
	 * Fills one slot and makes it visible. Only slot 0 gets the highlighted style and a possible
	 * second price line. That line shows the monthly text when jpVersion is set (the caller passes
	 * the CN build flag) and PriceDetail is non-empty and not the literal "null". Otherwise it
	 * shows a fixed prompt on global builds and stays hidden elsewhere.
	 */
	private void bindSkuItem(int skuIndex, ProductInfoItem item, boolean jpVersion) {
		SkuHolder holder = skuHolders[skuIndex];
		holder.productId = item.ProductID;
		holder.productType = item.IAPProductType;
		holder.rootView.setVisibility(View.VISIBLE);
		holder.nameView.setText(item.ProductName);
		holder.priceView.setText(formatPrice(item, jpVersion));
		holder.priceDetail = item.PriceDetail;

		if (skuIndex == 0) {
			styleFirstSku(holder);
			if (jpVersion && (item.PriceDetail != null && !item.PriceDetail.equals("")) && !item.PriceDetail.equalsIgnoreCase("null")) {
				holder.monthPriceLayout.setVisibility(View.VISIBLE);
				holder.monthPriceView.setText(buildMonthlyPriceText(item));
			} else if (AntiSpamEnv.isGlobalBuild()) {
				holder.monthPriceLayout.setVisibility(View.VISIBLE);
				holder.monthPriceView.setText(R.string.buy_activate_activity_sku_prompt_text);
			} else {
				holder.monthPriceLayout.setVisibility(View.GONE);
			}

		} else {
			holder.monthPriceLayout.setVisibility(View.GONE);
		}
		holder.premium = item.PremiumService;
	}

	/**
	 * Adds productID and productType only when they are non-null. requestCode is not put into the
	 * intent, and the activity is started without waiting for a result.
	 */
	private void goToLogin(int from_page, String productID, String productType, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(ExtendProtection.this, Login.class);
		intent.putExtra("from_page", from_page);
		if (productID != null) {
			intent.putExtra("productID", productID);
		}
		if (productType != null) {
			intent.putExtra("productType", productType);
		}
		startActivity(intent);
	}

	/**
	 * Handles the billing setup outcome. 10111 replaces the purchase area with the not-supported
	 * text. 10000, 10222 and 10333 restore the buy button and request the product list, whose
	 * reply comes back through the receiver. Any other code is ignored, and the spinner stays up.
	 */
	private void handleBillingMessage(Message msg) {
		int what = msg.what;
		Logger.debug(TAG, "receive message from billing handler " + what);
		switch (what) {
		case 10111:
			ProgressUtil.dismiss();
			Logger.debug(TAG, "ResponseHandler.RESPONSE_BILLING_UNSUPPORT --> show InAppNotSupport page ");
			showIapNotSupported();
			break;
		case 10000:
		case 10222:
		case 10333: {
			rlBuyRenew.setVisibility(View.VISIBLE);
			iapNotSupportDes.setVisibility(View.GONE);
			jobManager.startGetProductInfoList(false);
			break;
		}
		}
	}

	/**
	 * Is null until the first successful details query. formatPrice dereferences it without a null
	 * check.
	 */
	private com.android.vending.billing.util.c inventory;

	/**
	 * Copies each SKU's details into BillingAgent and skips null entries. A null or empty
	 * inventory leaves BillingAgent unchanged.
	 */
	private void cacheSkuDetails(com.android.vending.billing.util.c inv) {
		if (inv == null) {
			Logger.warn(TAG, "Inventory is null");
			return;
		}
		List<String> skuList = inv.a();
		if (skuList == null || skuList.isEmpty()) {
			Logger.warn(TAG, "Inventory is empty");
			return;
		}

		for (String sku : skuList) {
			com.android.vending.billing.util.f skuDetails = inv.a(sku);
			if (skuDetails != null) {
				BillingAgent.putSkuDetails(sku, skuDetails);
				Logger.debug(TAG,
						"id:" + sku + ", price:" + skuDetails.b() + ",currency:" + skuDetails.c() + ",micro:"
								+ skuDetails.d());
			}
		}
	}

	/**
	 * Gives slot 0 the blue background and white text that mark it as the featured offer.
	 */
	private void styleFirstSku(SkuHolder skuHolder) {
		skuHolder.rootView.setBackgroundResource(R.drawable.bg_btn_blue);
		skuHolder.priceView.setTextSize(17);
		skuHolder.nameView.setTextColor(getResources().getColor(R.color.white));
		skuHolder.nameView.setTextSize(14);
		skuHolder.priceView.setTextColor(getResources().getColor(R.color.white));
		skuHolder.monthPriceView.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * The product ID and type are read from the holder when the click happens. Listeners can
	 * therefore be attached in onCreate, before updateSkuList binds any product.
	 */
	private void setSkuClickListener(final SkuHolder skuHolder, final String eventName) {
		skuHolder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug(TAG, "Event " + eventName);
				String sendEvent = eventName + "_" + skuHolder.nameView.getText();
				purchaseProduct(skuHolder.productId, skuHolder.productType);

			}

		});
	}

	/**
	 * Trims both values before the purchase launch. The purchase result comes back through
	 * onActivityResult with request code 10001.
	 */
	private void purchaseProduct(String productId, String productType) {
		BillingAgent.launchPurchase(this, productId.trim(), productType.trim());
	}

	/**
	 * Keeps the most recently posted retry so onDestroy can remove it. Each retry replaces it only
	 * after the previous one has run.
	 */
	private Runnable retryRunnable;

	/**
	 * Each call posts one attempt after the interval, and a failed attempt schedules the next with
	 * retries - 1. Starting from 3 with 2000 ms, attempts run at about 2 s, 4 s and 6 s after the
	 * first failure. The attempt with retries == 1 gives up by dismissing the spinner and showing
	 * the buy/renew view. A successful start stops the chain and leaves the rest to the listener.
	 */
	private void retryQuerySkuInfo(final List<String> skuList,
								   final IabHelper.e queryListener, final int retries,
								   final int interval) {
		if (retries > 0) {
			try {
				retryRunnable = new Runnable() {

					@Override
					public void run() {
						try {
							Logger.warn(TAG, "tryToQueryDetailedSkuInfo, retry: " + retries);
							boolean skuResult = BillingAgent
									.querySkuDetails(skuList, queryListener);
							if (!skuResult) {
								if (retries > 1) {
									retryQuerySkuInfo(skuList, queryListener, retries - 1, interval);
								} else {
									Logger.error(TAG, "Failed to tryToQueryDetailedSkuInfo, changeUI2TMVersion");
									// try failed,change UI to TM
									ProgressUtil.dismiss();
									showBuyRenewView();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
				handler.postDelayed(retryRunnable, interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds products into slots in order and skips premium items unless this is a CN build with
	 * lost-device protection allowed. idx counts only bound slots. Example (non-CN): [A premium,
	 * B, C, D] skips A and binds B, C and D to slots 0 to 2; idx becomes 3, so "more options" is
	 * shown while the extra-items layout stays hidden until it is tapped. In a CN build, the last
	 * premium item seen is the one the learn-more tag is based on.
	 */
	private void updateSkuList(ProductInfoItem[] items) {
		boolean isLostDeviceProtection = LostDeviceUtils.isLostDeviceProtectionAllowed();
		boolean isCnVersion = AntiSpamEnv.isCnBuild();
		rlBuyRenew.setVisibility(View.GONE);
		iapNotSupportDes.setVisibility(View.GONE);

		ProductInfoItem firstPremiumItem = null;
		int idx = 0;
		for (ProductInfoItem item : items) {
			if (idx >= skuHolders.length) {
				break;
			}

			if (item.PremiumService) {
				if (isCnVersion && isLostDeviceProtection) {
					hasPremiumItem = true;
					firstPremiumItem = item;
				} else {
					continue;
				}
			}

			bindSkuItem(idx++, item, isCnVersion);
		}
		if (!isCnVersion) {
			buyItemsLayout.setVisibility(View.GONE);
			tvMoreOption.setVisibility(idx > 2 ? View.VISIBLE : View.GONE);
			tvLearnMoreLdp.setVisibility(View.GONE);
		} else {
			if (hasPremiumItem) {
				tvLearnMoreLdp.setVisibility(View.VISIBLE);
				// The tag is 1 for a product ID containing "gk" and 0 otherwise.
				// onViewLearnMoreClicked reads it to choose between the external support URL and
				// the in-app intro.
				if (firstPremiumItem != null && firstPremiumItem.ProductID != null && firstPremiumItem.ProductID.contains("gk")) {
					tvLearnMoreLdp.setText(R.string.learn_more_premium_gk);
					tvLearnMoreLdp.setTag(1);
				} else {
					tvLearnMoreLdp.setTag(0);
				}
			}
		}

	}

	/**
	 * The concern count takes priority over the plain shield count, and only a positive count
	 * produces text. Counts above 9999 are shown as "9999+" (12000 becomes "9999+"), and a count
	 * of exactly 1 uses the singular string. It returns null when both summaries are missing or
	 * both counts are 0.
	 */
	private String buildShieldPromotionText() {
		RemainingTime safeSurfConcernSummary = ScanSummaryRegistry.get("safe_surf_concern_summary");
		RemainingTime itemSummary = ScanSummaryRegistry.get("safe_surf_count_summary");
		if (safeSurfConcernSummary != null || itemSummary != null) {
			int concernCount = safeSurfConcernSummary == null ? 0 : safeSurfConcernSummary.getValue();
			int shieldCount = itemSummary == null ? 0 : itemSummary.getValue();
			if (concernCount > 0) {
				String formatString;
				String shieldStr = String.valueOf(concernCount);
				if(concernCount > 9999){
					shieldStr = "9999+";
				}
				if (concernCount == 1) {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_content_shield_issues_singular), shieldStr);
				} else {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_content_shield_issues), shieldStr);
				}
				return formatString;
			} else if (shieldCount > 0) {
				String formatString;
				String shieldStr = String.valueOf(shieldCount);
				if(shieldCount > 9999){
					shieldStr = "9999+";
				}
				if (shieldCount == 1) {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_content_shield_singular), shieldStr);
				} else {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_content_shield), shieldStr);
				}

				return formatString;
			}
		}
		return null;
	}

	/**
	 * Works like buildShieldPromotionText, with threat count over scan count, except that counts
	 * are passed to the format as plain integers with no cap.
	 */
	private String buildScanPromotionText() {
		RemainingTime lastScanSummary = ScanSummaryRegistry.get("threat_last_scan_summary");
		RemainingTime itemSummary = ScanSummaryRegistry.get("threat_count_summary");
		
		if (lastScanSummary != null || itemSummary != null) {
			int threatCount = lastScanSummary == null ? 0 : lastScanSummary.getValue();
			int scanCount = itemSummary == null ? 0 : itemSummary.getValue();
			if (threatCount > 0) {
				String formatString;
				if (threatCount == 1) {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_security_scan_issues_singular), threatCount);
				} else {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_security_scan_issues), threatCount);
				}
				return formatString;
			} else if (scanCount > 0) {
				String formatString;
				if (scanCount == 1) {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_security_scan_singular), scanCount);
				} else {
					formatString = String.format(getResources().getString(
							R.string.buy_activate_activity_promotion_security_scan), scanCount);
				}
				return formatString;
			}
		}

		return null;
	}

	/**
	 * Returns null for a null or empty value, so no page appears before any gain has been
	 * recorded.
	 */
	private String buildMemoryPromotionText() {
		String memoryGained = Settings2.getOptimizerGainedMemory();
		if (!TextUtils.isEmpty(memoryGained)) {
			String formatString = String.format(getResources().getString(
					R.string.buy_activate_activity_promotion_memory), memoryGained);
			return formatString;
		}
		return null;
	}

	private String buildTiRenewPromotionText() {
		String formatString = getResources().getString(R.string.buy_activate_activity_promotion_ti_renew);
		return formatString;
	}
	
	/**
	 * Returns null when there are no issues to fix. A count of 1 uses the singular string.
	 */
	private String buildTutorialPromotionText(){
		int fixIssueCount = SecurityIssueCounter.countIssues(this);
		
		if(fixIssueCount > 0){
			String formatString = "";
			if(fixIssueCount == 1){
				formatString = String.format(getResources().
						getString(R.string.buy_activate_activity_promotion_things_tofix_singular), fixIssueCount);
			}else{
				formatString = String.format(getResources().
						getString(R.string.buy_activate_activity_promotion_things_tofix), fixIssueCount);				
			}
			
			return formatString;
		}
		
		return null;
	}

	/**
	 * Builds at most three pager pages. Scan, shield and memory are added whenever present, so
	 * they can fill all three. The renew page (logged-in or fake-account GK users only) and the
	 * tutorial page only fill the slots that remain. Example: scan and shield present, memory
	 * absent, GK user: renew becomes the third page and tutorial is skipped.
	 */
	private void initPromotions() {
		List<String> items = new ArrayList<>(3);
		if (buildScanPromotionText() != null) {
			items.add(buildScanPromotionText());
		}
		if (buildShieldPromotionText() != null) {
			items.add(buildShieldPromotionText());
		}
		if(buildMemoryPromotionText() != null){
			items.add(buildMemoryPromotionText());
		}
		if (items.size() < 3
				&& ((jobManager.isLogin() || jobManager.isLoginWithFakeAccount()) && jobManager.isGKUser())
				&& buildTiRenewPromotionText() != null) {
			items.add(buildTiRenewPromotionText());
		}
		if(items.size() < 3 && buildTutorialPromotionText() != null){
			items.add(buildTutorialPromotionText());
		}

		circleFeature.setPages(items);
		circleFeature.startPaging();
		// These two layouts are looked up here and not bound by ButterKnife. showIapNotSupported,
		// showBuyRenewView and updateSkuList therefore depend on this method having run.
		buyItemsLayout = (LinearLayout) findViewById(R.id.buy_items);
		jpPremiumLayout = (LinearLayout) findViewById(R.id.jp_premium);


		// The slots must exist before setupListeners, which reads every entry of skuHolders.
		skuHolders[0] = createSkuHolder(R.id.rl_prem_1);
		skuHolders[1] = createSkuHolder(R.id.rl_prem_2);
		skuHolders[2] = createSkuHolder(R.id.rl_item_1);
		skuHolders[3] = createSkuHolder(R.id.rl_item_2);
		skuHolders[4] = createSkuHolder(R.id.rl_item_3);
		skuHolders[5] = createSkuHolder(R.id.rl_item_4);
	}

	/**
	 * Hides every purchase option, including the JP premium layout, and leaves only the
	 * not-supported description.
	 */
	private void showIapNotSupported() {
		iapNotSupportDes.setVisibility(View.VISIBLE);
		rlBuyRenew.setVisibility(View.GONE);
		jpPremiumLayout.setVisibility(View.GONE);
		buyItemsLayout.setVisibility(View.GONE);
	}

	/**
	 * Without a network it opens dialog 10031, which finishes the activity. With an empty client
	 * token it goes straight to the login page. Otherwise it shows the spinner, marks state 4 and
	 * starts a credential query whose success action is one the receiver listens for.
	 */
	private void signIn() {
		if (ActivityUtil.isNetworkAvailable(this)) {
			String cToken = SsoTokenStore.getClientToken(getApplicationContext());
			if (!cToken.equals("") ) {
				ProgressUtil.show(this);
				credentialRequestState = 4;
				jobManager.startQueryCredentialWithClientToken(cToken, "com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ");
			} else {
				goToLoginPage();
			}
		} else {
			showDialog(10031);
		}
	}

	private void goToLoginPage() {
		Intent intent = new Intent(ExtendProtection.this, Login.class);
		intent.putExtra("from_page", 105);
		startActivity(intent);
	}

	private void goToSsoLogin() {
		Intent intent = new Intent(ExtendProtection.this, SsoLoginActivity.class);
		intent.putExtra("from_page", 105);
		startActivity(intent);
	}

	private void setupListeners() {
		rlSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}

		});

		rlEnterAc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Opens activation-code entry, tagged with from_page 110 so that screen knows it
                // came from here.
                Intent intent = new Intent(ExtendProtection.this, InputAKActivity.class);
                intent.putExtra("from_page", 110);
                startActivity(intent);
            }
		});

		// Set purchase buttons' listeners
		for (int i = 0; i < skuHolders.length; i++) {
			// The event label is built once here, before any product is bound, so it uses the
			// holder's premium value as it is at setup time.
			String typeEvent = skuHolders[i].premium ? "Premium_" : "NonPremium_";
			setSkuClickListener(skuHolders[i], typeEvent + (i + 1) + "_");
		}

		rlBuyRenew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in is tracked and sent to login with from_page 106. A
				// logged-in user goes to the subscription renewal page.
				if (!jobManager.isLogin()) {
					Logger.debug(TAG, "User need sign for buy now");
					TrackingIdHolder.startTracking(ExtendProtection.this, "fromPurchaseOnline");
					goToLogin(106, null, null, 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(ExtendProtection.this, RenewTiSubscription.class);
					startActivity(intent);
				}
			}

		});

		// Shows the shadow on the first scroll change and starts one settle task. Later changes
		// only refresh lastScrollTime and lastScrollY, so at most one settle task is pending at a
		// time.
		buyActivateScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int currentScrollY = buyActivateScrollview.getScrollY();
				if(currentScrollY != lastScrollY){
					if(lastScrollTime == -1) {
						showScrollShadow();
						buyActivateScrollview.postDelayed(new ScrollSettleTask(), 100);
					}

					lastScrollTime = System.currentTimeMillis();

					lastScrollY = currentScrollY;
				}
			}
		});


	}

	/**
	 * -1 means no settle task is pending. Any other value is the time of the latest scroll change.
	 */
	private long lastScrollTime = -1;
	private int lastScrollY = 0;

	private void showScrollShadow(){
		ivBuyActivateScrollShadow.setVisibility(View.VISIBLE);
	}

	private void hideScrollShadow(){
		ivBuyActivateScrollShadow.setVisibility(View.GONE);
	}

	/**
	 * Hides the shadow once more than 100 ms pass without a scroll change, and resets
	 * lastScrollTime so the next scroll shows the shadow again. Otherwise it checks again 100 ms
	 * later.
	 */
	private class ScrollSettleTask implements Runnable{

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();

			if(currentTime - lastScrollTime > 100){
				lastScrollTime = -1;
				hideScrollShadow();
			}else {
				buyActivateScrollview.postDelayed(this, 100);
			}
		}
	}

	/**
	 * Falls back to the single buy/renew button and hides every SKU layout. The label reads
	 * "renew" only for a logged-in user with a full license.
	 */
	private void showBuyRenewView() {
		iapNotSupportDes.setVisibility(View.GONE);
		rlBuyRenew.setVisibility(View.VISIBLE);
		jpPremiumLayout.setVisibility(View.GONE);
		buyItemsLayout.setVisibility(View.GONE);

		if (jobManager.isLogin() && LicenseManager.isFullLicense(jobManager)) {
			tvBuyRenew.setText(R.string.renew_now);
		} else {
			tvBuyRenew.setText(R.string.buy_now);
		}
	}

	/**
	 * The package-name category limits matching to intents that carry it. From API 33 the
	 * not-exported flag keeps broadcasts from other apps from reaching this receiver.
	 */
	private void registerProductReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ");
		intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro");

		intentFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ");
		intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");

		intentFilter.addCategory(getPackageName());
		ActivityUtil.registerReceiver(this, receiver, intentFilter);

		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Exceptions are ignored because onCreate registers the receiver only on one branch, and
	 * unregistering a receiver that was never registered throws.
	 */
	private void unregisterProductReceiver() {
		try {
			ActivityUtil.unregisterReceiver(this, receiver);
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Finishes this screen first, then returns to the main entry with from_page 104.
	 */
	private void goToMainUi() {
		finish();
		Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("from_page", 104);
		startActivity(intent);
	}

	public void resetBilling() {
		// The handler is registered before BillingAgent.init so that the setup outcome comes
		// back through handleBillingMessage. The progress spinner stays up until a product-list or
		// billing reply dismisses it.
		SetupNotifier.setHandler(handler);
		progressDialog = null;
		ProgressUtil.show(ExtendProtection.this);
		
		BillingAgent.init(false, true);
	}

	/**
	 * Returns false when there is no connectivity service or no active network. Otherwise it
	 * returns the active network's connected state.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {

			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				boolean status = info.isConnected();
				Logger.warn(TAG, "Netowrk status is " + status);
				return status;
			} else {
				return false;
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "c( " + requestCode + ", " + resultCode + ", " + data + " )");
		// 10001: purchase request
		if (requestCode == 10001) {
			if (data != null) {
				int responseCode = IabHelper.b(data);
				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					goToMainUi();
				}
			}

			BillingAgent.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The page stays open unless the user is logged in (real or fake account) and the in-app
	 * purchase value is "0". In that case it opens RenewTiSubscription and finishes. On the
	 * staying path, no network opens dialog 10031 and no login opens dialog 10030. Only a
	 * logged-in user gets the receiver registered, after which premium and beta builds start
	 * Google Play billing and other builds show the buy/renew button directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection");
		super.onCreate(savedInstanceState);
		jobManager = NetworkJobManager.getInstance(this);
		Logger.debug(TAG, "in app value:" + jobManager.getInAppPurchaseValue());

		setContentView(R.layout.by_activate_page_new);
		ButterKnife.bind(this);
		if (jobManager.isLogin() && LicenseManager.isFullLicense(jobManager)) {
			getSupportActionBar().setTitle(R.string.renew_activite);
		} else {
			getSupportActionBar().setTitle(R.string.buy_activite);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if ((!jobManager.isLogin() && !jobManager.isLoginWithFakeAccount())
				|| !"0".equals(jobManager.getInAppPurchaseValue())) {
			initPromotions();

			setupListeners();

			if (!isNetworkAvailable(this)) {
				showDialog(10031);
			} else if (!jobManager.isLogin() && !jobManager.isLoginWithFakeAccount()) {
				Logger.debug(TAG, "is not login or is not fake login");
				showDialog(10030);
			} else {
				registerProductReceiver();

				if (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild()) {
					com.pelsavio.tmmssuite.tracker.LicenseTracker.purchaseSource = com.pelsavio.tmmssuite.tracker.LicenseTracker.PurchaseSource.FROM_GP;
					resetBilling();
				} else {
                    com.pelsavio.tmmssuite.tracker.LicenseTracker.purchaseSource = com.pelsavio.tmmssuite.tracker.LicenseTracker.PurchaseSource.FROM_OS;
                    showBuyRenewView();
				}
			}
		} else {
			Logger.debug(TAG, "Goto Renew Titanium Subscription page if sign in with Ti account");
			Intent intent = new Intent();
			intent.setClass(ExtendProtection.this, RenewTiSubscription.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Both dialogs close the activity when OK, back or search is pressed. OK on 10030 also starts
	 * a fake sign-in when the user has neither kind of login. An unknown ID returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogID) {
		AlertDialog2 dialog = null;
		switch (dialogID) {
		// no internet connection
		case 10031:
			dialog = new AlertDialog2.AlertDialogBuilder(this)
							.setTitle(R.string.unable_contact_tm)
							.setMessage(R.string.unable_connect_internet)
							.setCancelable(true)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
											|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
										finish();
										return true;
									}
									return false;
								}
							}).create();
			break;
		// server unavailable
		case 10030:
			String tip = getResources().getString(R.string.server_unavailable_msg);
			View view_tip = this.getLayoutInflater().inflate(R.layout.ikb_dialog_message, null);
			TextView tv_tip = (TextView) view_tip.findViewById(R.id.tv_dialog_message);
			SupportDetailLink ikbSupportDetailLink2 = (SupportDetailLink) view_tip.findViewById(R.id.ikb_support_link);
			String PATH_CNTCT2 = "Service";
			String path_link_id2 = "SV1";
			String stringURL2 = IkbUrlBuilder.buildIkbUrl(this, PATH_CNTCT2, path_link_id2);
			tv_tip.setText(tip);
			ikbSupportDetailLink2.setSupportURL(stringURL2);
			dialog = new AlertDialog2.AlertDialogBuilder(ExtendProtection.this)
							.setTitle(R.string.unable_contact_tm)
							.setView(view_tip)
							.setCancelable(true)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if (!jobManager.isLogin() && !jobManager.isLoginWithFakeAccount()) {
										jobManager.startFakeSignIn(false);
									}
									dialog.dismiss();
									finish();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
											|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
										finish();
										return true;
									}
									return false;
								}
							}).create();
			break;
		default:
			break;

		}
		return dialog;
	}

	/**
	 * Removes any pending retry so it cannot run against the views of a destroyed activity, then
	 * unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (retryRunnable != null) {
				handler.removeCallbacks(retryRunnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		unregisterProductReceiver();
	}

	/**
	 * Handles every menu item, including the up arrow, the same way. Coming from the premium
	 * features page it finishes through ActivityUtil; otherwise it reopens the main entry. It
	 * always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean fromPremiumFeatures = getIntent().getBooleanExtra("intent_extra_from_premium_features", false);
		if(fromPremiumFeatures){
			ActivityUtil.finishActivity(this);
		}else {
			finish();

			startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
		}

		return true;
	}

	/**
	 * Hides the sign-in row once the user is logged in, for example after returning from Login. It
	 * never shows the row again.
	 */
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection");
		super.onResume();
        if (jobManager.isLogin()) {
            rlSignIn.setVisibility(View.GONE);
        }
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// circleFeature can be null when onCreate took the redirect path before the pager was
		// used, hence the check.
		if(circleFeature != null) circleFeature.stopPaging();
	}

	/**
	 * Reveals the extra SKU layout that updateSkuList hid, and removes the "more options" link.
	 */
	@OnClick(R.id.tv_buy_more)
	public void onViewClicked() {
		tvMoreOption.setVisibility(View.GONE);
		buyItemsLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.tv_learn_more_ldp)
	public void onViewLearnMoreClicked() {
		// The tag is set only by updateSkuList when a premium item was bound, which is also the
		// only case in which this view is made visible. A tag of 1 opens the support URL in a
		// browser.
		if ((Integer) tvLearnMoreLdp.getTag()==1) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getResources().getString(R.string.premium_support_url)));
			startActivity(intent);
		} else {
			Intent intentTo = new Intent(this, PurchasePremSupportIntro.class);
			int productType = 0;

			// Passes at most the first two premium slots, in slot order, to the intro screen as
			// FIRST_ and SECOND_ extras. Further premium slots are ignored.
			for (SkuHolder skuHolder : skuHolders) {
				if (skuHolder.premium) {
					if (productType == 0) {
						intentTo.putExtra("FIRST_PREMIUM_PRODUCT_ID", skuHolder.productId);
						intentTo.putExtra("FIRST_PREMIUM_NAME", skuHolder.nameView.getText());
						intentTo.putExtra("FIRST_PREMIUM_PRICE", skuHolder.priceView.getText());
						intentTo.putExtra("FIRST_PREMIUM_DETAIL", skuHolder.priceDetail);
						intentTo.putExtra("FIRST_PREMIUM_TYPE", skuHolder.productType);
						productType++;
					} else if (productType == 1) {
						intentTo.putExtra("SECOND_PREMIUM_PRODUCT_ID", skuHolder.productId);
						intentTo.putExtra("SECOND_PREMIUM_NAME", skuHolder.nameView.getText());
						intentTo.putExtra("SECOND_PREMIUM_PRICE", skuHolder.priceView.getText());
						intentTo.putExtra("SECOND_PREMIUM_DETAIL", skuHolder.priceDetail);
						intentTo.putExtra("SECOND_PREMIUM_TYPE", skuHolder.productType);
						productType++;

					}
				}
			}

			startActivity(intentTo);
		}
	}

	/**
	 * Holds one purchase slot's views and its bound product. premium stays false until bindSkuItem
	 * copies PremiumService into it.
	 */
	class SkuHolder {
		View rootView;
		TextView nameView;
		TextView priceView;
		TextView monthPriceView;
		View priceLayout;
		LinearLayout monthPriceLayout;
		String productId;
		String productType;
		String priceDetail;
		Boolean premium = false;
	}

}
