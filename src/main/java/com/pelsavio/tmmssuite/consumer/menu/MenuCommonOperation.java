/*
 * Shared options-menu logic for screens that pass in their own context. updateMenu sets the
 * visibility and titles of fixed menu ids from build flags, A/B settings and license state, and
 * ends with setupPremiumMenu so the isCessp rules win. handleMenuItem maps a selected id to an
 * action: starting an activity, showing a dialog or sending a share chooser. The only state is the
 * context given at construction, which starts every screen and supplies strings. updateMenu calls
 * methods on findItem results without null checks, so the menu passed in must contain every id it
 * touches.
 */
package com.pelsavio.tmmssuite.consumer.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.ChatSupportActivity;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.uninstall.Uninstall;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.uicomponent.AlertDialog2;

public class MenuCommonOperation {
    /**
     * Store URL prefixes; rateOnStore appends the application package name to them.
     */
    public final String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    public final String marketUrl = "market://details?id=";
    /**
     * The home action casts this to Activity, so it must be an Activity whenever that action can
     * be chosen.
     */
    private final Context context;

    public MenuCommonOperation(Context context) {
        this.context = context;
    }

    /**
     * Runs last in updateMenu, so for isCessp builds it overrides earlier choices: extend is
     * retitled and shown only when auto-renew is off, whatever the expiry, and share and rate are
     * hidden. Each item is checked for null first.
     */
    private void setupPremiumMenu(Menu menu) {
        if (AntiSpamEnv.isCessp()) {
            MenuItem miExtend = menu.findItem(R.id.item_extend);
            if (miExtend != null) {
                miExtend.setTitle(R.string.activate);
                if (!NetworkJobManager.getInstance(context).isAutoRenew()) {
                    miExtend.setVisible(true);
                } else
                    miExtend.setVisible(false);
            }

            MenuItem miShare = menu.findItem(R.id.item_share);
            if (miShare != null) {
                miShare.setVisible(false);
            }
            MenuItem miRate = menu.findItem(R.id.item_rate);
            if (miRate != null) {
                miRate.setVisible(false);
            }
        }
    }

    /**
     * Picks the target screen: isCessp builds go to InputAKActivity, otherwise a user in free
     * trial gets the purchase screen and everyone else gets ExtendProtection.
     */
    private void openExtendScreen() {
        Intent intent;
        if (AntiSpamEnv.isCessp()) {
            intent = new Intent(context, InputAKActivity.class);
        } else {
            if (AbTestConfig.isInFreeTrial(context)) {
                intent = new Intent(context, PremiumFeaturesPurchaseActivity.class);
            } else {
                intent = new Intent(context, ExtendProtection.class);
            }
        }
        context.startActivity(intent);
    }

    private void showSignOutDialog() {
        // The stored login account string becomes the dialog message, shown under the account
        // title.
        String loginAccount = SharedPreferenceControl.getString("logingAcc");

        AlertDialog2.AlertDialogBuilder mAlertDialogBuilder = new AlertDialog2.AlertDialogBuilder(context)
                .setTitle(R.string.menu_fbaccount).setMessage(loginAccount)
                .setPositiveButton(context.getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface arg0,
                                    int arg1) {

                            }
                        });

        mAlertDialogBuilder.show();
    }

    public void openSettings() {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }


    /**
     * Steps run in a fixed order, and later steps can override earlier ones through
     * setupPremiumMenu at the end.
     */
    public void updateMenu(Menu menu) {
        menu.findItem(R.id.item_fbaccount).setVisible(false);

        // Share is hidden for either CN build flag and shown for every other build.
        if (AntiSpamEnv.isCesspCnBuild() || AntiSpamEnv.isCnBuild()) {
            menu.findItem(R.id.item_share).setVisible(false);
        } else {
            menu.findItem(R.id.item_share).setVisible(true);
        }

        if (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild()) {
            menu.findItem(R.id.item_rate).setVisible(true);
        } else {
            menu.findItem(R.id.item_rate).setVisible(false);
        }

        // Chat support needs the A/B flag plus any one of three conditions. For example, with the
        // flag on in a CN build it shows even when isChatSupportAvailable is false.
        if (AbTestConfig.isChatSupportEnabled() &&
                (ActivityUtil.isChatSupportAvailable(context)
                        || AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCessp())) {
            menu.findItem(R.id.item_chat_support).setVisible(true);
        } else {
            menu.findItem(R.id.item_chat_support).setVisible(false);
        }

        menu.findItem(R.id.item_uninstall).setVisible(false);

        // Trial users see the buy title and everyone else the renew title. For isCessp builds
        // setupPremiumMenu replaces it later.
        if (NetworkJobManager.getInstance(context).isTrial()) {
            menu.findItem(R.id.item_extend).setTitle(R.string.buy_activite);
        } else {
            menu.findItem(R.id.item_extend).setTitle(R.string.renew_activite);
        }

        // With auto-renew on, extend shows only after the license has expired. Example: auto-renew
        // on and not expired hides it, while auto-renew off always shows it.
        if (NetworkJobManager.getInstance(context).isAutoRenew()) {
            if (LicenseManager.isExpired(context)) {
                menu.findItem(R.id.item_extend).setVisible(true);
            } else {
                menu.findItem(R.id.item_extend).setVisible(false);
            }
        } else {
            menu.findItem(R.id.item_extend).setVisible(true);
        }

        menu.findItem(R.id.item_apps).setVisible(false);

        // Must stay last, or the generic rules above would undo the isCessp overrides.
        setupPremiumMenu(menu);
    }

    /**
     * Returns true only for the ids listed in the switch. Any other id returns false, so the
     * caller can pass it on to its own handling.
     */
    public boolean handleMenuItem(int itemId) {
        boolean handled = false;
        switch (itemId) {
            case android.R.id.home:
                // The cast throws ClassCastException if the context is not an Activity.
                ActivityUtil.finishActivity((Activity) context);
                handled = true;
                break;
            case R.id.item_fbaccount:
                showSignOutDialog();
                handled = true;
                break;
            case R.id.item_settings:
                openSettings();
                handled = true;
                break;
            case R.id.item_extend:
                // The license event is recorded before the purchase or activation screen opens.
                LicenseTracker.recordLicenseEvent(context, "fromMenu");
                openExtendScreen();
                handled = true;
                break;
            case R.id.item_help:
                openHelp();
                handled = true;
                break;
            case R.id.item_chat_support:
                openChatSupport();
                handled = true;
                break;
            case R.id.item_uninstall:
                openUninstall();
                handled = true;
                break;
            case R.id.item_share:
                shareApp();
                handled = true;
                break;
            case R.id.item_rate:
                openRateDialog();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    public void openHelp() {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    public void openChatSupport() {
        // Stores the value 3 through AppPrefs before launching the chat screen.
        AppPrefs.setOpenChatSupportTimes(3);
        Intent intent = new Intent(context, ChatSupportActivity.class);
        context.startActivity(intent);
    }

    public void openUninstall() {
        Intent intent = new Intent(context, Uninstall.class);
        context.startActivity(intent);
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.share_subject));
        // The path segment comes from the lowercased current locale, for example "en_US" becomes
        // "en_us", and is then passed through LocaleMapper.
        String url = String.format("http://go.vendor.example/fb/redirect/app/%1$s",
                LocaleMapper.mapLocale(context.getResources().getConfiguration().locale.toString().toLowerCase()));
        // share_content must hold a format specifier that takes the URL.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_content), url));
        // The new-task flag is set on the inner send intent, not on the chooser that wraps it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public void openRateDialog() {
        Intent rateIntent = new Intent(context, RateDialogActivity.class);
        // Tells RateDialogActivity that the user opened it from the menu rather than from an
        // automatic prompt.
        rateIntent.putExtra("rate_extra_from", "fromManual");
        context.startActivity(rateIntent);
    }


    /**
     * Uses the store app only when both the store app and Google services are present, and pins
     * the intent to the store package. Otherwise it opens the web store URL as a browsable view.
     */
    public void rateOnStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (GoogleServicesHelper.hasMarketApp(context) && GoogleServicesHelper.hasGoogleServices(context)) {
            intent.setData(Uri.parse(marketUrl + context.getApplicationContext().getPackageName()));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } else {
            try {
                intent.setData(Uri.parse(playStoreUrl + context.getApplicationContext()
                        .getPackageName()));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no activity can handle the web URL, the failure is logged and nothing
                // opens.
                Logger.error("MenuCommonOperation", " no browser could be opened for rating");
            }

        }

    }
}
