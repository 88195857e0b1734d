/*
 * Backs the main entry activity with dialog building, survey toasts, rate-prompt timing and a
 * first-use license check. createDialog turns the integer dialog ids declared here into built
 * AlertDialog2 instances; button handlers write preferences, start activities, send broadcasts or
 * call back into the activity. Server-unavailable dialogs go through showOrQueueDialog and
 * onDialogDismissed, which share isShowingDialog and a pending list so that only one is on screen
 * at a time. isOnLife and the static hasClickedLater are saved to and restored from a Bundle
 * across re-creation. destroy cancels toasts and drops the activity, which the delayed toast code
 * checks for before doing anything.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

public class MainUIHelper {
    private static final String LOG_TAG = "MainUIHelper";

    /**
     * Bundle keys used only by saveInstanceState and restoreInstanceState.
     */
    private static final String KEY_IS_ON_LIFE = "IS_ON_LIFE";
    private static final String KEY_HAS_CLICK_LATER = "HAS_CLICK_LATER";

    /**
     * Ids passed to activity.showDialog and mapped to dialogs in createDialog; each listed id has
     * a case there.
     */
    static final int DIALOG_ID_SERVICE_EXPIRED = 1008;
    static final int DIALOG_ID_UPGRADE_NEEDED = 1009;
    static final int DIALOG_ID_NETWORK_ERROR = 1010;
    static final int DIALOG_ID_BILLING_ERR_UNSUPPORT = 1011;
    static final int DIALOG_ID_BILLING_ERR_NO_SERVICE = 1012;
    static final int DIALOG_ID_BILLING_ERR_SERVICE_UNREACH = 1013;
    static final int DILOG_ID_SERVER_NOT_AVALIABLE = 1015;
    static final int DIALOG_ID_SHOW_RATE_RECOMMEND = 1017;
    static final int DIALOG_ID_SEND_CRASH_LOG = 1018;
    static final int DIALOG_ID_FEEDBACK_RECOMMEND = 1019;
    static final int DIALOG_ID_TRANSFER_LICENSE = 1020;
    static final int DIALOG_ID_AVAILABLE_LICENSE = 1021;

    /**
     * Static, so it is shared by every helper in the process; the constructor resets it to false,
     * setClickedLater and restoreInstanceState set it. While true, checkShowRateDialog will not
     * open the rate screen.
     */
    private static boolean hasClickedLater = false;
    /**
     * Caps how many survey toasts one helper shows over its whole life, since toastCount is never
     * reset.
     */
    private final int toastLimit = 3;

    private TmmsSuiteComMainEntry activity;

    private ProgressDialog progressDialog = null;
    /**
     * Set when a queued dialog task starts and cleared by onDialogDismissed.
     */
    private boolean isShowingDialog = false;
    /**
     * Holds tasks that arrived while a dialog was showing; only serverDialogTask is ever added.
     */
    private List<Runnable> pendingDialogs = new ArrayList<Runnable>();
    /**
     * Records that this activity life has already counted a launch, so a saved and restored
     * instance does not count it twice.
     */
    private boolean isOnLife = false;
    /**
     * Created on the first survey toast; keeps every toast shown so cancelToasts can hide them.
     */
    private List<Toast> toasts;

    /**
     * The task queued by showOrQueueDialog; it only asks the activity to show the
     * server-unavailable dialog.
     */
    private Runnable serverDialogTask = new Runnable() {
        public void run() {
            activity.showDialog(DILOG_ID_SERVER_NOT_AVALIABLE);
        }
    };

    /**
     * Resetting the static flag means each new helper starts with the "later" choice cleared,
     * until restoreInstanceState brings back a saved value.
     */
    public MainUIHelper(TmmsSuiteComMainEntry activity) {
        this.activity = activity;
        MainUIHelper.hasClickedLater = false;
    }

    protected static void setClickedLater(boolean hasClickedLater) {
        MainUIHelper.hasClickedLater = hasClickedLater;
    }

    /**
     * Does nothing if the activity is gone after destroy or has no UI handler. Otherwise the toast
     * is shown after delay milliseconds on that handler.
     */
    private void showSurveyToastDelayed(int delay) {
        if (activity != null && activity.getUiHandler() != null) {
            activity.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSurveyToast();
                }
            }, delay);
        }
    }

    /**
     * The component is resolved against the application context, but the activity starts it.
     */
    private void launchTransferLicense() {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), TransferLicense.class);
        activity.startActivity(intent);
    }

    /**
     * Read and written only inside the synchronized showSurveyToast.
     */
    private int toastCount = 0;

    /**
     * Synchronized with showSurveyToast, so the list is not added to while it is being walked. Any
     * exception from cancel is printed and swallowed.
     */
    synchronized void cancelToasts() {
        try {
            if (toasts != null && toasts.size() > 0) {
                for (Toast toast : toasts) {
                    toast.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks are repeated here because the toast runs after a delay, when the activity may have
     * stopped or gone to the background. A call that is skipped for these reasons does not use up
     * one of the limited toasts.
     */
    private synchronized void showSurveyToast() {
        if (activity != null && activity.isRunning() && activity.isForeground()) {
            if (toastCount >= toastLimit) {
                return;
            }
            View layout = LayoutInflater.from(activity).inflate(R.layout.survey_toast, null);
            View upArrow_1 = layout.findViewById(R.id.img_arrow_up_1);
            View upArrow_2 = layout.findViewById(R.id.img_arrow_up_2);

            // Only one of the two arrows stays visible: arrow 1 on devices with a hardware menu
            // key, arrow 2 on the rest.
            if (ViewConfiguration.get(activity).hasPermanentMenuKey()) {
                upArrow_2.setVisibility(View.INVISIBLE);
            } else {
                upArrow_1.setVisibility(View.INVISIBLE);
            }

            Toast toast = new Toast(activity);
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Anchored top-right with a 40 dp vertical offset, converted to pixels for this
            // device.
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, ActivityUtil.dpToPx(activity, 40.0F));
            toast.show();

            if (toasts == null) {
                toasts = new ArrayList<>();
            }
            toasts.add(toast);

            toastCount++;
        }
    }

    /**
     * Builds the dialog for an id, or returns null for any id not listed below.
     */
    protected Dialog createDialog(int id) {
        Resources res = activity.getResources();
        Dialog dialog = null;

        switch (id) {
            case DILOG_ID_SERVER_NOT_AVALIABLE:
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                View msgDialogView = inflater.inflate(R.layout.ikb_dialog_message, null);

                TextView tv = (TextView) msgDialogView.findViewById(R.id.tv_dialog_message);
                SupportDetailLink supportDetailLink =
                        (SupportDetailLink) msgDialogView.findViewById(R.id.ikb_support_link);

                // The support link URL is built from the activity and the two fixed arguments.
                String url = IkbUrlBuilder.buildIkbUrl(activity, "Service", "SV1");

                tv.setText(R.string.server_unavailable_msg);
                supportDetailLink.setSupportURL(url);

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // The support link is removed when there is no active network or it is not
                // connected; the message still shows.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    supportDetailLink.setVisibility(View.GONE);
                }

                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.server_unavailable_title)
                        .setView(msgDialogView)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }
            break;
            case DIALOG_ID_BILLING_ERR_UNSUPPORT:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.in_app_billing_unsupport_title)
                        .setMessage(R.string.in_app_billing_unsupport_msg)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_ID_BILLING_ERR_NO_SERVICE:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.in_app_billing_unsupport_title)
                        .setMessage(R.string.in_app_billing_noservice_msg)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_ID_BILLING_ERR_SERVICE_UNREACH:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.in_app_billing_unsupport_title)
                        .setMessage(R.string.in_app_billing_service_unreach_msg)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;

            case DIALOG_ID_SERVICE_EXPIRED:
                // The expiry message comes from one of two strings, picked by
                // AntiSpamEnv.isCessp().
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setMessage(
                        res.getString(AntiSpamEnv.isCessp() ? R.string.license_expired4cessp : R.string.license_expired))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Feature state is cleared before the dialog closes, so it happens
                                // as soon as OK is pressed.
                                LicenseManager.clearFeatureState(activity);
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_ID_UPGRADE_NEEDED:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.upgrade_needed)
                        .setMessage(res.getString(R.string.upgrade_needed_desc))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;

            case DIALOG_ID_NETWORK_ERROR:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.network_error)
                        .setMessage(res.getString(R.string.create_account_server_unreachable))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the other OK buttons, this one calls onDialogDismissed,
                                // which releases the dialog queue and may show the next pending
                                // dialog.
                                onDialogDismissed();
                            }
                        }).create();
                break;
            // Both "not sure" and "yes" stop future rate prompts; "not sure" then chains to the
            // feedback dialog, and "yes" calls releaseResources on the activity. "Later" only
            // dismisses, so the prompt can return at the next milestone count.
            case DIALOG_ID_SHOW_RATE_RECOMMEND:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.recommend_rate_title)
                        .setMessage(res.getString(R.string.recommend_rate_content))
                        .setCancelable(true)
                        .setNegativeButton(R.string.not_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppPrefs.setNeverShowRateRecommend(true);
                                activity.showDialog(DIALOG_ID_FEEDBACK_RECOMMEND);
                            }
                        })
                        .setNeutralButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.yes_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppPrefs.setNeverShowRateRecommend(true);
                                activity.releaseResources();
                            }
                        }).create();
                break;
            case DIALOG_ID_SEND_CRASH_LOG:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.send_crash_log_title)
                        .setMessage(res.getString(R.string.send_crash_log_msg))
                        .setCancelable(true)
                        .setPositiveButton(R.string.scanning_back_dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pending crash flag is cleared before the send-file
                                // broadcast, with the TCODE extra set to "General".
                                FileUtil.setCrashPending(false);
                                Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.SEND_FILE_TO_CTIS_TASK");
                                intent.putExtra(DeviceInfoCollector.TCODE_KEY, "General");
                                activity.sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.scanning_back_dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FileUtil fileUtil = new FileUtil(activity);
                                // The No button and cancelling both set the same crash threshold,
                                // so backing out acts like No.
                                fileUtil.setCrashThreshold(102);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                FileUtil fileUtil = new FileUtil(activity);
                                fileUtil.setCrashThreshold(102);
                            }
                        })
                        .create();
                break;
            case DIALOG_ID_FEEDBACK_RECOMMEND:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.provide_feedback_title)
                        .setMessage(res.getString(R.string.provide_feedback_content))
                        .setCancelable(true)
                        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, FeedbackActivity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case DIALOG_ID_TRANSFER_LICENSE:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.transfer_license_popup_title)
                        .setMessage(R.string.transfer_license_popup_content)
                        .setCancelable(true)
                        .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchTransferLicense();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        })
                        .create();
                break;
            case DIALOG_ID_AVAILABLE_LICENSE:
                dialog = new AlertDialog2.AlertDialogBuilder(activity).setTitle(R.string.available_license_popup_title)
                        .setMessage(R.string.available_license_popup_content)
                        .setCancelable(true)
                        .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchTransferLicense();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        })
                        .create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Toasts are cancelled before the activity is dropped; afterwards showSurveyToastDelayed and
     * showSurveyToast find a null activity and do nothing.
     */
    public void destroy() {
        cancelToasts();
        activity = null;
    }

    /**
     * The static hasClickedLater is saved with the instance state, so a restored activity keeps
     * the user's "later" choice.
     */
    protected void saveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_ON_LIFE, isOnLife);
        outState.putBoolean(KEY_HAS_CLICK_LATER, hasClickedLater);
    }

    /**
     * Only on first use: after 20000 ms (20 s) on the given handler, if the activity is still
     * running, it queries license info. An empty bizType leads to the server-unavailable dialog,
     * shown or queued.
     */
    protected void checkLicenseOnFirstUse(final Handler handler) {
        if (AppPrefs.isFirstUse()) {
            Logger.debug(LOG_TAG, "is first use");
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (activity.isRunning()) {
                        NetworkJobManager.LicenseInformation status =
                                (NetworkJobManager.LicenseInformation) LicenseManager.queryLicenseInfo(
                                        new Object[]{activity.getApplicationContext()});
                        Logger.debug(LOG_TAG, "licenseStatus.bizType: " + status.bizType);
                        if (TextUtils.isEmpty(status.bizType)) {
                            showOrQueueDialog();
                        }
                    }
                }
            }, 20000L);
        }
    }

    /**
     * Counts a launch at most once per activity life, then opens the rate screen on milestone
     * counts 5, 12, 22 and 42, and every 10th launch after 42. For example, 52 and 62 match, but
     * 47 does not since (47 - 42) % 10 is 5. Once the never-show preference is set, it returns
     * before counting, so the count stops growing. First use, builds other than legacy or beta,
     * and a "later" click all suppress the screen, although the launch is still counted.
     */
    protected void checkShowRateDialog() {
        if (AppPrefs.getNeverShowRateRecommend()) {
            return;
        }

        boolean showRate = false;
        int launch_count = AppPrefs.getLaunchTime();
        if (!isOnLife) {
            launch_count++;
            isOnLife = true;
            AppPrefs.setLaunchTime(launch_count);
        }

        if (launch_count == 5 || launch_count == 12 || launch_count == 22
                || launch_count == 42) {
            showRate = true;
        } else if (launch_count > 42) {
            if ((launch_count - 42) % 10 == 0) {
                showRate = true;
            }
        }

        if (showRate) {
            if (AppPrefs.isFirstUse()) {
                return;
            }

            if ((AntiSpamEnv.isLegacyBuild() || AntiSpamEnv.isBetaBuild())
                    && !hasClickedLater) {
                Logger.debug(LOG_TAG, "-----show rate dialog");
                Intent rateintent = new Intent(activity, RateDialogActivity.class);
                // CLEAR_TOP with the "FromAuto" extra, so the rate screen can tell this automatic
                // launch apart.
                rateintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rateintent.putExtra("rate_extra_from", "FromAuto");
                activity.startActivity(rateintent);
            }
        }
    }

    /**
     * A null bundle, as on a fresh start, leaves the current values.
     */
    protected void restoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            isOnLife = bundle.getBoolean(KEY_IS_ON_LIFE);
            hasClickedLater = bundle.getBoolean(KEY_HAS_CLICK_LATER);
        }
    }

    /**
     * Shows the server-unavailable dialog now if none is marked as showing; otherwise it adds the
     * task to the pending list.
     */
    protected void showOrQueueDialog() {
        Logger.debug(LOG_TAG, "isShowingDialog " + isShowingDialog);
        if (isShowingDialog) {
            pendingDialogs.add(serverDialogTask);
            Logger.debug(LOG_TAG, "waiting");
        } else {
            isShowingDialog = true;
            serverDialogTask.run();
            Logger.debug(LOG_TAG, "is showing " + serverDialogTask.toString());
        }
    }

    /**
     * Clears the showing flag, then runs the first pending task directly rather than going back
     * through showOrQueueDialog.
     */
    public void onDialogDismissed() {
        isShowingDialog = false;
        if (!pendingDialogs.isEmpty()) {
            pendingDialogs.get(0).run();
        }
    }

    /**
     * If dismiss throws, the reference is still dropped, so a later call does not try again.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            Logger.debug(LOG_TAG, "dismiss progress dialog");
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    protected void onRefresh() {
    }

    /**
     * Schedules three attempts at 500, 1000 and 1500 ms; with toastLimit at 3, later calls show
     * nothing once three toasts have appeared.
     */
    public void showSurveyToasts() {
        for (int i = 1; i < 4; i++) {
            showSurveyToastDelayed(500 * i);
        }
    }
}
