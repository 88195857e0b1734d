/*
 * Shows up to two premium product offers whose IDs, types, names, prices and details arrive as
 * intent extras, and turns a tap on either offer into a purchase start. onCreate builds the views
 * from the extras, then wires the two buttons. A tap sends a user who is not logged in to a login
 * screen, carrying the chosen product as extras. A logged-in user is sent to the main entry screen
 * instead, and after a 500 ms delay the product is handed to the instance returned by
 * TmmsSuiteComMainEntry.createDynamicShortcuts().
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;

public class PurchasePremSupportIntro extends TrackedActivity {

    /**
     * Created during construction on the main thread, so the delayed purchase runnable runs on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    NetworkJobManager jobManager = null;
    
    private TextView buyPremIntroView = null;
    private TextView placeHolderView = null;

    private RelativeLayout itemOneLayout = null;
    private Button itemOneButton = null;
    private TextView itemOneIdView = null;
    private TextView itemOnePriceView = null;
    private TextView itemOneDescView = null;

    private RelativeLayout itemTwoLayout = null;
    private Button itemTwoButton = null;
    private TextView itemTwoIdView = null;
    private TextView itemTwoPriceView = null;
    private TextView itemTwoDescView = null;

    private String firstProductId = null;
    private String secondProductId = null;
    private String firstProductType = null;
    private String secondProductType = null;

    /**
     * Holds the product chosen by the last tap, because the delayed runnable reads these fields
     * rather than the method parameters.
     */
    private String pendingProductId = null;
    private String pendingProductType = null;


    private void setClickListeners() {
        
        itemOneButton.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {

                String clickItemDetail = "Premium_1_" + itemOneIdView.getText();
                // The login check happens at tap time, not at creation. jobManager must already be
                // assigned in onCreate, or this call fails. Without a login, a tracking marker is
                // started and the login page gets code 104 with this item's ID and type.
                if (!jobManager.isLogin()) {
                    TrackingIdHolder.startTracking(PurchasePremSupportIntro.this, "fromPurchaseGP");
                    goToLoginPage(104, firstProductId, firstProductType);
                } else {
                    openMainUiWithProduct(firstProductId,firstProductType);
                }
            }
        });

        itemTwoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String clickItemDetail = "Premium_2_" + itemTwoIdView.getText();
                if (!jobManager.isLogin()) {
                    TrackingIdHolder.startTracking(PurchasePremSupportIntro.this, "fromPurchaseGP");
                    goToLoginPage(104, secondProductId, secondProductType);
                } else {
                    openMainUiWithProduct(secondProductId,secondProductType);
                }
            }
        });
    }
  /**
   * Picks Login when no SSO token is stored and SsoLoginActivity otherwise. Unlike the logged-in
   * path, this activity is not finished, so it stays on the back stack behind the login screen.
   */
  private void goToLoginPage(int from, String productId, String productType) {
      Intent intent = new Intent();
        
        if (!SsoTokenStore.hasSsoToken(getApplicationContext())) {
            intent.setClass(this, Login.class);
        } else {
            intent.setClass(this, SsoLoginActivity.class);
        }
          
        intent.putExtra("from_page", from);
        intent.putExtra("productID", productId);
        intent.putExtra("productType", productType);
        startActivity(intent);
    }

    private void initViews(Intent intent) {

        buyPremIntroView = (TextView) findViewById(R.id.tv_buy_prem_intro);
        buyPremIntroView.setText(R.string.premium_intro_content);

        itemOneLayout = (RelativeLayout) findViewById(R.id.rl_intro_item_one_premium);
        itemOneButton = (Button) findViewById(R.id.btn_intro_item_one_premium);
        itemOneIdView = (TextView) findViewById(R.id.tv_intro_item_one_id_premium);
        itemOnePriceView = (TextView) findViewById(R.id.tv_intro_item_one_price_premium);
        itemOneDescView = (TextView) findViewById(R.id.tv_intro_item_one_desc_premium);
        
        itemTwoLayout = (RelativeLayout) findViewById(R.id.rl_intro_item_two_premium);
        itemTwoButton = (Button) findViewById(R.id.btn_intro_item_two_premium);
        itemTwoIdView = (TextView) findViewById(R.id.tv_intro_item_two_id_premium);
        itemTwoPriceView = (TextView) findViewById(R.id.tv_intro_item_two_price_premium);
        itemTwoDescView = (TextView) findViewById(R.id.tv_intro_item_two_desc_premium);

        placeHolderView = (TextView) findViewById(R.id.tv_intro_place_holder);

        // Everything starts hidden until the extras are read. Nothing here makes the placeholder
        // visible again.
        itemOneLayout.setVisibility(View.INVISIBLE);
        itemTwoLayout.setVisibility(View.INVISIBLE);
        placeHolderView.setVisibility(View.INVISIBLE);

        // Both ID extras must be present, because .equals is called on them below.
        firstProductId = intent.getStringExtra("FIRST_PREMIUM_PRODUCT_ID");
        secondProductId = intent.getStringExtra("SECOND_PREMIUM_PRODUCT_ID");
        firstProductType = intent.getStringExtra("FIRST_PREMIUM_TYPE");
        secondProductType = intent.getStringExtra("SECOND_PREMIUM_TYPE");       
        
        Logger.debug("mFirstProductId " + firstProductId);
        Logger.debug("mSecondProductId " + secondProductId);
        
        // The "NO_PRODUCT_INFO" sentinel removes the whole offer with GONE. Any other ID shows it
        // with its name and price. A detail that is null or the literal text "null" in any case,
        // such as "NULL", hides only the description line.
        if (firstProductId.equals("NO_PRODUCT_INFO")) {
            itemOneLayout.setVisibility(View.GONE);
        } else {
            itemOneLayout.setVisibility(View.VISIBLE);
            itemOneIdView.setText(intent.getStringExtra("FIRST_PREMIUM_NAME"));
            itemOnePriceView.setText(intent.getStringExtra("FIRST_PREMIUM_PRICE"));
            String productDetail = intent.getStringExtra("FIRST_PREMIUM_DETAIL");
            if (productDetail == null || productDetail.equalsIgnoreCase("null")) {
                itemOneDescView.setVisibility(View.GONE);
            } else {
                itemOneDescView.setText(productDetail);
            }
            
        }

        if (secondProductId.equals("NO_PRODUCT_INFO")) {
            itemTwoLayout.setVisibility(View.GONE);
        } else {
            itemTwoLayout.setVisibility(View.VISIBLE);
            itemTwoIdView.setText(intent.getStringExtra("SECOND_PREMIUM_NAME"));
            itemTwoPriceView.setText(intent.getStringExtra("SECOND_PREMIUM_PRICE"));
            String productDetail = intent.getStringExtra("SECOND_PREMIUM_DETAIL");
            if (productDetail == null || productDetail.equalsIgnoreCase("null")) {
                itemTwoDescView.setVisibility(View.GONE);
            } else {
                itemTwoDescView.setText(productDetail);
            }
        }
    }

    /**
     * Starts the main entry screen with from_page 104, the same code the login path uses, and
     * stores the product for the delayed hand-off.
     */
    private void openMainUiWithProduct(String productId, String productType) {
        Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("from_page", 104);
        startActivity(intent);
        pendingProductId = productId;
        pendingProductType = productType;
        // hand the purchase over to the main UI once it has had time to come up
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The accessor is checked again when the runnable fires, 500 ms later. If it
                // yields null at that moment, the purchase is dropped and only a debug line is
                // logged.
                if (TmmsSuiteComMainEntry.createDynamicShortcuts() != null) {
                    TmmsSuiteComMainEntry.createDynamicShortcuts()
                            .purchaseProduct(
                                    pendingProductId, pendingProductType);
                } else {
                    Logger.debug("MainUI instance is null");
                }
        
            }
        }, 500);
        // finish() is called right after posting, and it does not cancel the runnable already
        // queued on the handler.
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launch time is stamped before super.onCreate. The layout must be set before
        // initViews looks up views, and initViews must run before setClickListeners, which uses
        // the button fields it fills.
        AppStartTrace.setLauncherActivityOnCreateTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.PurchasePremSupportIntro" );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extend_protection_prem_intro);

        getSupportActionBar().setTitle(R.string.premium_intro_title);

        jobManager = NetworkJobManager.getInstance(this);
        initViews(getIntent());
        setClickListeners();
    }

    @Override  
    protected void onResume() {  
        // Each lifecycle hook stamps its timing under this class's full name before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.PurchasePremSupportIntro" );  
        super.onResume();  
    } 
      
    @Override  
    protected void onStart() {  
        AppStartTrace.setLauncherActivityOnStartTime( 
                "com.pelsavio.tmmssuite.consumer.main.ui.PurchasePremSupportIntro" );  
        super.onStart();  
    } 
}
