/*
 * Shows a purchase screen for one subscription product and drives it through billing and broadcast
 * callbacks. onCreate either reuses the product and SKU details cached in NetworkJobManager or
 * calls startPurchase, whose setup result reaches billingHandler. Setup success requests the
 * product list; resultReceiver then picks the item matching AbTestConfig.getPurchaseItem(),
 * queries its SKU details, caches both and shows the price, launching the purchase if the start
 * button was already pressed. The activate link offers sign-in, which tries a stored SSO client
 * token before the login screen, or key entry.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.util.IabHelper;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingAgent;
import com.pelsavio.tmmssuite.consumer.license.billing.SetupNotifier;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ProductInfoItem;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.threeten.bp.format.DateTimeParseException;

public class PremiumFeaturesPurchaseActivity extends TrackedActivity {
	private final static String TAG = LogTags.makeTag(PremiumFeaturesPurchaseActivity.class);

	@BindView(R.id.up_scroll_divider)
	ImageView upScrollDivider;
    @BindView(R.id.down_scroll_divider)
    ImageView downScrollDivider;
    @BindView(R.id.scroll_content)
    ScrollView scrollContent;
    @BindView(R.id.closeButton)
    ImageButton closeButton;

	private NetworkJobManager jobManager;

    private Button startTrialButton;
	private TextView priceText;
    private TextView activateText;

	/**
	 * -1 means no SSO request is pending; trySsoSignIn sets 4 so the credential and access-token
	 * broadcasts can tell the attempt came from this screen, and both reset it to -1.
	 */
	private int requestState = -1;
	/**
	 * Set by startPurchase and cleared after every billingHandler message, so only the first setup
	 * result after startPurchase requests the product list.
	 */
	private boolean waitingForBilling = false;
    /**
     * Records a start-button press made before productInfoItem was known; the SKU-details callback
     * then launches the purchase right after showing the price.
     */
    private boolean purchaseRequested = false;
	/**
	 * Both this and skuDetail are written back to NetworkJobManager, so a later instance of this
	 * screen can show the price without another billing round trip.
	 */
	private ProductInfoItem productInfoItem;
	private com.android.vending.billing.util.f skuDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(PremiumFeaturesPurchaseActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        jobManager = NetworkJobManager.getInstance(PremiumFeaturesPurchaseActivity.this);
        setContentView(R.layout.activity_premium_purchase);
        ButterKnife.bind(this);
        startTrialButton = (Button) findViewById(R.id.bt_start_trial);
        priceText = (TextView) findViewById(R.id.sku_price);
        // Kept invisible, still holding its layout space, until showPrice fills it.
        priceText.setVisibility(View.INVISIBLE);
        activateText = (TextView) findViewById(R.id.tv_activate);

        startTrialButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View button) {
                // With the product known the purchase starts at once; otherwise the click is
                // remembered and billing setup reruns, and the SKU callback finishes the purchase.
                if (productInfoItem != null) {
                    purchaseProduct(productInfoItem.ProductID, productInfoItem.IAPProductType);
                } else {
                    purchaseRequested = true;
                    startPurchase();
                }
            }
        });

        activateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });


		// Registered before any request is started so no result broadcast is missed; onDestroy
		// unregisters it.
		registerResultReceiver();
		if (!ActivityUtil.isNetworkAvailable(PremiumFeaturesPurchaseActivity.this)) {
			showConnectionError();
		} else {
			updateScrollDividers();
			// Only when both cached values are present can the price show without running billing
			// setup.
			productInfoItem = jobManager.getOotProductInfoItem();
			skuDetail = jobManager.getOotSkuDetail();
			if (skuDetail != null && productInfoItem != null) {
				showPrice(productInfoItem);
			} else {
				startPurchase();
			}
		}
	}

    // Formats the SKU price, optionally followed by the tax-included note
    private String formatPrice(ProductInfoItem item, boolean includeTax) {

       // Missing item or SKU details yield an empty string, which showPrice then formats as an
       // empty price.
       if (item == null || skuDetail == null) {
           return "";
       } else {
           String priceWithTax = "";

           if (includeTax) {
               // For "JPY" the amount is skuDetail.d() divided by 1,000,000 with integer division,
               // e.g. 980000000 gives "980" plus the yen label; other currencies use skuDetail.b()
               // unchanged.
               if (skuDetail.c().equals("JPY")) {
                   priceWithTax = String.valueOf(skuDetail.d() / 1000000L) + "  " + getString(R.string.jp_yen);
               } else {
                   priceWithTax = skuDetail.b();
               }
               // The tax-included note follows either form of the price.
               return priceWithTax + " " + getString(R.string.jp_tax_included);
           } else {
               return skuDetail.b();
           }
       }
    }

    private void showPopupMenu(View v) {
        // The menu opens above the tapped view, centred on it.
        PopupMenu popup = new PopupMenu(this, v, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.opt_out_trial_activate_menu, popup.getMenu());
        boolean isLogin = NetworkJobManager.getInstance(this).isLogin();
        // A logged-in user does not see the sign-in entry.
        if (isLogin) {
            popup.getMenu().findItem(R.id.sign_in).setVisible(false);
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Returns true for every item, so clicks on ids outside the switch are also treated as
            // handled.
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.sign_in:
                        trySsoSignIn();
                        break;
                    case R.id.enter_key:
                        openEnterKeyPage();
                        break;
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            public void onDismiss(PopupMenu menu) {
            }
        });
    }

    private void showPrice(ProductInfoItem productInfo) {

        // The tax note appears only when AntiSpamEnv.isCnBuild() is true.
        boolean shouldShowTax = AntiSpamEnv.isCnBuild();
        String price = formatPrice(productInfo, shouldShowTax);

       org.threeten.bp.Period period;
        // Trial length defaults to 7 days; skuDetail.e() is parsed as an ISO-8601 period and only
        // its days field is used, so "P14D" gives 14, "P1W" gives 7, "P1M" gives 0, and an
        // unparseable string keeps 7.
        int days = 7;
        String expireDate = this.skuDetail.e();
        try {
            period = org.threeten.bp.Period.parse(expireDate);
            days = period.getDays();
        } catch (DateTimeParseException e) {
        }

        String year = getResources().getString(R.string.activity_premium_purchase_subscribtion_year);
        // Plan ID "3" selects the monthly wording; any other ID uses the yearly wording.
        String subscribtion = productInfo.SubscriptionPlanID.equals("3") ?
                getResources().getString(R.string.activity_premium_purchase_subscribtion_month) :
                year;

        String tmp = getResources().getString(R.string.activity_premium_purchase_price);
        // The price resource takes the day count, the formatted price and the period wording in
        // that order, and the result is rendered as HTML.
        String priceString = String.format(tmp, days, price,  subscribtion);

        priceText.setText(Html.fromHtml(priceString));
        priceText.setVisibility(View.VISIBLE);
    }

	/**
	 * Cancelable alert whose OK button only dismisses it; back or search keys also dismiss it and
	 * are consumed, while other keys pass through.
	 */
	private void showConnectionError() {
		new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
				.setMessage(R.string.unable_connect_internet).setCancelable(true)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean isHandled = false;
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ||
								event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							isHandled = true;
						}
						return isHandled;
					}
				}).create().show();

	}

    /**
     * The listener stays registered, so the check reruns on every layout pass of the scroll view.
     */
    private void updateScrollDividers() {
        if (this.scrollContent != null) {
            this.scrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A negative offset means the child is taller than the viewport, e.g. a 800 px
                    // viewport with 1200 px content gives -400, so both dividers show to hint that
                    // the page scrolls.
                    int offset = scrollContent.getMeasuredHeight() - scrollContent.getChildAt(0).getHeight();
                    if (offset < 0) {
                        upScrollDivider.setVisibility(View.VISIBLE);
                        downScrollDivider.setVisibility(View.VISIBLE);
                    } else {
                        upScrollDivider.setVisibility(View.GONE);
                        downScrollDivider.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Created during field initialization, so it uses the looper of the thread building the
     * activity and its messages run there.
     */
    private final Handler billingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int messageId = msg.what;
			Logger.debug(TAG, "receive message from billing handler " + messageId);
			// Billing setup results: 10000 succeeded, the others map to dialogs 1011, 1012 and 1013
			switch (messageId) {
			 case 10000:
	                try {
	                    // The product-list result comes back later as a broadcast handled in
	                    // resultReceiver.
	                    if (waitingForBilling) {
	                        Logger.debug(TAG, 
	                                "is login with fake account: " 
	                                + jobManager.isLoginWithFakeAccount());
	                        jobManager.startGetProductInfoList(false);
	                    }
	                } catch (Exception e) {
	                    Logger.warn(TAG, "MainUI may be finished already.");
	                    e.printStackTrace();
	                }
	                break;
	            case 10111:
	                try {
	                    ProgressUtil.dismiss();
	                    showDialog(1011);
	                } catch (Exception e) {
	                    Logger.warn(TAG, "MainUI may be finished already.");
	                    e.printStackTrace();
	                }
	                break;
	            case 10222:
	                try {
	                    ProgressUtil.dismiss();
	                    showDialog(1012);
	                } catch (Exception e) {
	                    Logger.warn(TAG, "MainUI may be finished already.");
	                    e.printStackTrace();
	                }
	                break;
	            case 10333:
	                try {
	                    ProgressUtil.dismiss();
	                    showDialog(1013);
	                } catch (Exception e) {
	                    Logger.warn(TAG, "MainUI may be finished already.");
	                    e.printStackTrace();
	                }
	                break;
			}
			// Cleared for every message id, including unknown ones, so a setup result not preceded
			// by startPurchase requests nothing.
			waitingForBilling = false;
		}
	};

    private void trySsoSignIn() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            showConnectionError();
        } else {
            // A non-empty client token starts a credential query tagged with an action this screen
            // listens for; an empty token goes straight to the login page.
            String token = SsoTokenStore.getClientToken(getApplicationContext());
            if (!token.equals("")) {
                ProgressUtil.show(this);
                requestState = 4;
                jobManager.startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ");
            } else {
                openLoginPage();
            }
        }
    }

    private void openLoginPage() {
        Intent loginIntent = new Intent(this, Login.class);
        // Both login pages receive from_page 105.
        loginIntent.putExtra("from_page", 105);
        startActivity(loginIntent);
    }

    private void openSsoLoginPage() {
        Intent loginIntent = new Intent(this, SsoLoginActivity.class);
        loginIntent.putExtra("from_page", 105);
        startActivity(loginIntent);
    }

    private void openEnterKeyPage() {
        Intent loginIntent = new Intent(this, InputAKActivity.class);
        // The key-entry page receives from_page 110.
        loginIntent.putExtra("from_page", 110);
        startActivity(loginIntent);
    }

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(TAG, "receive action " + action);

			/* GetProductInfoList */
			if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ")) {
				JobResult jresult = JobResult.getJobResult(intent.getExtras());
				if (jresult != null) {
					ProductInfoItem[] items = (ProductInfoItem[]) jresult.result;
                    // An empty or missing product list is handled like a connection failure.
                    if (items == null || items.length == 0) {
                        Logger.debug(TAG, "get product info is null, acme server error");
                        ProgressUtil.dismiss();
                        showConnectionError();
                    } else {
                        for (ProductInfoItem item : items) {
                            Logger.debug(TAG, "item info " + item.toString());
                        }

                        // Every item whose ProductID matches the configured purchase item is
                        // collected; with duplicate matches, the last one becomes productInfoItem
                        // and the cached item.
                        List<String> productIds = new ArrayList<>();
                        String productId = AbTestConfig.getPurchaseItem();
                        for (ProductInfoItem item : items) {
                            if (item.ProductID.equals(productId)) {
                                productIds.add(item.ProductID);
                                productInfoItem = item;
                                jobManager.setOotProductInfoItem(item);
                            }
                        }

                        // No matching item is reported as a connection error.
                        if (productIds.size() == 0) {
                            ProgressUtil.dismiss();
                            showConnectionError();
                        }

                        // A false return means the query did not start, which shows dialog 1013
                        // just as a failed result does.
                        if (!BillingAgent.querySkuDetails(productIds, new IabHelper.e() {
                            @Override
                            public void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inventory) {
								try {
									Logger.info(TAG, "finished queryDetailedSkuInfo");
									ProgressUtil.dismiss();
									// When result.d() is false, the SKU detail is looked up with
									// the first element of inventory.a(), then shown and cached.
									if (result.d()) {
										showDialog(1013);
									} else {
										skuDetail = inventory.a((String) inventory.a().get(0));
										showPrice(productInfoItem);
										jobManager.setOotSkuDetail(skuDetail);
										// Completes a purchase the user asked for before the SKU
										// data arrived.
										if (purchaseRequested && productInfoItem != null) {
											purchaseProduct(productInfoItem.ProductID, productInfoItem.IAPProductType);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }
                        })) {
                            Logger.error(TAG, "Failed to queryDetailedSkuInfo ...");
                            ProgressUtil.dismiss();
                            showDialog(1013);
                        }
                    }
				}
			}

			/* GetProductInfoList */
			else if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro")) {
				ProgressUtil.dismiss();
				JobResult jresult = JobResult.getJobResult(intent.getExtras());
				if (jresult != null) {
					// 98000015 is the code logged as IAP not supported and gets dialog 1011; 1001
					// and every other code get the connection error.
					int err = ((Integer) jresult.result).intValue();
					Logger.warn(TAG, "get product info err:" + err);
					if (err == 98000015) {
						Logger.debug(TAG, "err == ServiceConfig.ERROR_IAP_NOT_SUPPORTED");
						showDialog(1011);
					} else if (err == 1001) {
						showConnectionError();
					} else {
						showConnectionError();
					}
				}
			} else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ")) {
                // Clears the marker set by trySsoSignIn for this credential query.
                if (requestState == 4) {
                    requestState = -1;
                }

                JobResult jresult = JobResult.getJobResult(intent.getExtras());
                if (jresult != null) {
                    String ssoList = (String) jresult.result;
                    Logger.debug(TAG, "SSOList: " + ssoList);
                    try {
                        JSONArray ssoListJSON = new JSONArray(ssoList);
                        // A non-empty JSON array is stored as the credential list and opens the
                        // SSO login page; an empty array or malformed JSON falls through to the
                        // regular login page.
                        if (ssoListJSON.length() > 0) {
                            AppPrefs.setCredentialList(ssoList);
                            ProgressUtil.dismiss();
                            openSsoLoginPage();
                            return;
                        }

                    } catch (JSONException e) {
                        Log.d(TAG, "server returned wrong json format");
                    }
                    ProgressUtil.dismiss();
                    openLoginPage();

                }
            } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                ProgressUtil.dismiss();
                // The progress dialog always closes, but only a failure during this screen's SSO
                // attempt redirects to login.
                if (requestState == 4) {
                    // sso has failed, lets open login screen
                    openLoginPage();
                    requestState = -1;
                }
            }
        }
    };

	private void registerResultReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ");
		intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro");
        intentFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ");
        intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        // Adds the package name as a category the filter accepts.
        intentFilter.addCategory(getPackageName());
        ActivityUtil.registerReceiver(this, resultReceiver, intentFilter);
	}

	private void unregisterResultReceiver() {
		// Any exception from unregistering is ignored so onDestroy still completes.
		try {
			ActivityUtil.unregisterReceiver(this, resultReceiver);
			unregisterReceiver(resultReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(PremiumFeaturesPurchaseActivity.class.getCanonicalName());
		super.onStart();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(PremiumFeaturesPurchaseActivity.class.getCanonicalName());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterResultReceiver();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog2 dlg;

		switch (id) {
		case 1011:
			dlg = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.in_app_billing_unsupport_title)
					.setMessage(R.string.in_app_billing_unsupport_msg).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
						}
					}).create();
			break;
		case 1012:
			dlg = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.in_app_billing_unsupport_title)
					.setMessage(R.string.in_app_billing_noservice_msg).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
						}
					}).create();
			break;
		case 1013:
			dlg = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.in_app_billing_unsupport_title)
					.setMessage(R.string.in_app_billing_service_unreach_msg).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
						}
					}).create();
			break;
		default:
			dlg = null;
			break;
		}
		return dlg;
	}

	private void returnToMainEntry() {
		// The purchase screen finishes before the main entry starts with from_page 104.
		finish();

		Intent TMMSMainEntry = new Intent(this, TmmsSuiteComMainEntry.class);
		TMMSMainEntry.addFlags(0x00400000);
		TMMSMainEntry.putExtra("from_page", 104);
		startActivity(TMMSMainEntry);
	}

	public void startPurchase() {
		// The setup result goes to billingHandler through SetupNotifier; the progress dialog shown
		// here is closed by billingHandler's error cases or later by resultReceiver.
		waitingForBilling = true;
		SetupNotifier.setHandler(billingHandler);
		ProgressUtil.show(this);
		BillingAgent.init(false, true);
	}

	public void purchaseProduct(String SKUID, String itemType) {
		// Logs the click, reinitializes BillingAgent with different flags than startPurchase, and
		// launches the purchase with the SKU and type trimmed.
		AnalyticsTracker.getInstance(this).logOptOutTrialClick(SKUID);
        BillingAgent.init(false, false);
		BillingAgent.launchPurchase(this, SKUID.trim(), itemType.trim());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.debug(TAG, "onActivityResult( " + requestCode + ", " + resultCode + ", " + intent + " )");

		// Only request code 10001 is handled: RESULT_OK with IabHelper.b(intent) equal to 0
		// returns to the main entry, and the result is still passed to BillingAgent afterwards.
		if (requestCode == 10001) {
			if (intent != null) {
				int code = IabHelper.b(intent);
				if (resultCode == RESULT_OK && code == 0) {
					returnToMainEntry();
				}
			}
			BillingAgent.handleActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Wired to closeButton by the view binding; closing only finishes the screen.
	 */
	@OnClick
	public void onViewClicked() {
		finish();
	}

}
