/*
 * Posts and clears the Android notifications for a product update. setNotification maps an action
 * code to a notification: code 0 posts the ongoing updating notification under
 * UPDATING_NOTIFICATION_ID, and codes 1 to 7 and any other value post a result under
 * RESULT_NOTIFICATION_ID, so each result replaces the one before. clearNotification cancels one of
 * those two IDs. showUpdateNotification posts the offer to update and, until both are found,
 * samples the platform's title and message text colors and sizes into static fields, which the
 * pre-API-14 branch of code 0 reuses to style its custom layout.
 */
package com.pelsavio.tmmssuite.updateproduct;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class ProductUpdateNotifier {
    private static final String TAG = LogTags.makeTag(ProductUpdateNotifier.class);

    /**
     * Fixed IDs: every updating notification reuses the first and every result the second, so a
     * new post replaces the earlier one of its kind.
     */
    public static int UPDATING_NOTIFICATION_ID = 281;
    public static int RESULT_NOTIFICATION_ID = 282;

    /**
     * Null until extractColors finds the matching text; while either color is null the pre-API-14
     * layout falls back to product_dwd_ntf2.
     */
    private static Integer titleColor = null;
    /**
     * Sizes in sp; these defaults apply until extractColors overwrites them with measured values.
     */
    private static float titleTextSize = 15f;
    private static Integer messageColor = null;
    private static float messageTextSize = 11f;

    /**
     * Set only by the pre-API-14 branch of code 0; the other branches build local notifications.
     */
    private static Notification notification = null;
    private static NotificationManager notificationManager = null;
    /**
     * Set only by the API-14-and-up branch of code 0.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Target of the content intents that start UpdateProductService from the offer and from most
     * result notifications.
     */
    private static Class<UpdateProductService> serviceClass = UpdateProductService.class;

    /**
     * Posts the offer under the title string's resource ID, apart from the two fixed IDs, so it is
     * not replaced by updating or result notifications; a tap starts UpdateProductService.
     */
    public static void showUpdateNotification(Context context) {
        Intent i = new Intent(context, serviceClass);
        PendingIntent contentIntent = PendingIntent.getService(context, 0, i, 0);

        String title = context.getString(R.string.product_update_title);
        String msg = context.getString(R.string.product_update_msg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                .setTicker(null);

        Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                title, msg, contentIntent).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.string.product_update_title, notification);
        Logger.debug(TAG, "Begin to show Update new product notification");
        // Inflating the built content view into a throwaway LinearLayout exposes the platform's
        // rendered text views; any exception is logged and the colors stay null.
        try {
            if (titleColor == null || messageColor == null) {
                extractColors(context, (ViewGroup) notification.contentView.apply(context, new LinearLayout(context)));
            }
        } catch (Exception e) {
            Logger.error(TAG, "extractColors error");
            e.printStackTrace();
        }
    }

    // type 0 clears the updating notification, any other type the result notification
    public static void clearNotification(Context context, int notificationID) {
        Logger.debug(TAG, "clearNotification,type = " + notificationID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationID == 0) {
            notificationManager.cancel(UPDATING_NOTIFICATION_ID);
        } else {
            notificationManager.cancel(RESULT_NOTIFICATION_ID);
        }

    }

    /**
     * Builds a fresh builder on each call and stores the looked-up manager in the static field;
     * path is used only by code 2.
     */
    public static void setNotification(Context context, int action, String path) {

        Logger.debug(TAG, "Start setNotification, type: " + action);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL");
        switch (action) {
            case 1: {
                // cancelled by the user
                Intent update_i2 = new Intent(context, serviceClass);
                // Request code 0 with no flags is used by every service intent here; as the
                // intents match on component, they resolve to the same PendingIntent.
                PendingIntent contentIntent2 = PendingIntent.getService(context, 0, update_i2, 0);

                builder.setTicker(context.getString(R.string.product_update_result_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_result_title),
                        context.getString(R.string.product_update_use_cancel),
                        contentIntent2).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID,
                        notification);
                break;
            }

            case 2: {
                // ready to install the downloaded apk
                Intent dwd_i2 = new Intent(context, InstallProductActivity.class);
                dwd_i2.putExtra("apk_path", path);
                Logger.debug(TAG, "File path: " + path);
                // Request code 112 with FLAG_UPDATE_CURRENT replaces the apk_path extra of an
                // earlier install prompt, so a tap opens InstallProductActivity with the newest
                // file.
                PendingIntent contentIntent3 = PendingIntent.getActivity(context, 112, dwd_i2, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setTicker(context.getString(R.string.product_update_product_install_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_product_install_title),
                        context.getString(R.string.product_update_product_install_msg),
                        contentIntent3).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID,
                        notification);
                break;
            }

            // Code 0: below API 14 a custom RemoteViews layout is shown, and from API 14 on a
            // plain builder with title and text.
            case 0:
                // updating in progress
                if (Build.VERSION.SDK_INT < 14) {
                    //Set the system notification style
                    builder.setTicker(context.getString(R.string.product_updating_title));

                    // Built from the styled builder; its content view is then swapped for a custom
                    // layout.
                    notification = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context).build();

                    // Without sampled colors product_dwd_ntf2 is used as is; otherwise
                    // product_dwd_ntf is tinted and sized with the values extractColors found.
                    if (titleColor == null || messageColor == null) {
                        Logger.debug(TAG, "In setNotification, use default color");
                        notification.contentView = new RemoteViews(context.getPackageName(),
                                R.layout.product_dwd_ntf2);
                    } else {
                        Logger.debug(TAG, "In setNotification, set to system notification color");
                        notification.contentView = new RemoteViews(context.getPackageName(),
                                R.layout.product_dwd_ntf);

                        notification.contentView.setTextColor(R.id.product_down_title, titleColor);
                        // setTextSize through setFloat takes sp, matching the scaledDensity
                        // conversion in extractColors.
                        notification.contentView.setFloat(R.id.product_down_title, "setTextSize", titleTextSize);

                        notification.contentView.setTextColor(R.id.tv_product_down_per, messageColor);
                        notification.contentView.setFloat(R.id.tv_product_down_per, "setTextSize", messageTextSize);

                        notification.contentView.setTextColor(R.id.tv_product_cancel, messageColor);
                        notification.contentView.setFloat(R.id.tv_product_cancel, "setTextSize", messageTextSize);
                    }

                    // The bar starts at 0 of a maximum of 100, shown as 0%.
                    notification.contentView.setProgressBar(R.id.pb_product_down, 100, 0, false);
                    notification.contentView
                            .setTextViewText(R.id.tv_product_down_per, "0%");

                    // Ongoing, so the user cannot swipe it away while the update runs.
                    notification.flags = Notification.FLAG_ONGOING_EVENT;

                    // Tapping sends the CANCEL_PRODUCT_UPDATING broadcast, categorized with the
                    // package name, rather than opening a screen.
                    Intent intent = new Intent("com.pelsavio.tmmssuite.CANCEL_PRODUCT_UPDATING");
                    intent.addCategory(context.getPackageName());
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = contentIntent;

                    notificationManager.notify(
                            UPDATING_NOTIFICATION_ID, notification);
                } else {
                    //Set the new UI
                    notificationBuilder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL");
                    // This path shows only a title and text, with the same cancel broadcast as its
                    // content intent.
                    notificationBuilder.setContentTitle(context.getString(R.string.product_updating_title))
                            .setContentText(context.getString(R.string.product_updating_msg));

                    notificationBuilder = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, notificationBuilder, context);

                    Intent intent = new Intent("com.pelsavio.tmmssuite.CANCEL_PRODUCT_UPDATING");
                    intent.addCategory(context.getPackageName());
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(contentIntent);

                    notificationManager.notify(UPDATING_NOTIFICATION_ID, notificationBuilder.build());
                    break;
                }
                break;

            case 3: {
                String msg = context.getString(R.string.product_update_no_update_needed);
                Intent i = new Intent();
                // Code 3 uses request code 113 with an empty Intent and the no-update title and
                // message.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 113, i, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setTicker(context.getString(R.string.product_update_no_update_need_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_no_update_need_title),
                        msg, contentIntent).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID,
                        notification);
                break;
            }

            // Codes 4 to 7 follow one pattern: a result title, a message chosen by the code, and a
            // tap that starts UpdateProductService; code 7 differs only by its network-problem
            // title.
            case 4: {
                String msg = context.getString(R.string.product_update_file_damaged);
                Intent i = new Intent(context, serviceClass);
                PendingIntent contentIntent = PendingIntent.getService(context, 0, i, 0);

                builder.setTicker(context.getString(R.string.product_update_result_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_result_title),
                        msg, contentIntent).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID,
                        notification);
                break;
            }
            case 5: {
                String msg = context.getString(R.string.product_update_limited_space);
                Intent i = new Intent(context, serviceClass);
                PendingIntent contentIntent = PendingIntent.getService(context, 0, i, 0);

                builder.setTicker(context.getString(R.string.product_update_result_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_result_title),
                        msg, contentIntent).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID,
                        notification);
                break;
            }
            case 6: {
                String msg = context.getString(R.string.product_update_failed);
                Intent i = new Intent(context, serviceClass);
                PendingIntent contentIntent = PendingIntent.getService(context, 0, i, 0);

                builder.setTicker(context.getString(R.string.product_update_result_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_result_title),
                        msg, contentIntent).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
                break;
            }
            case 7: {
                String msg = context.getString(R.string.product_update_network_problem);
                Intent i = new Intent(context, serviceClass);
                PendingIntent contentIntent = PendingIntent.getService(context, 0, i, 0);

                builder.setTicker(context.getString(R.string.product_update_network_problem_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_network_problem_title),
                        msg, contentIntent).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
                break;
            }
            // Unknown codes fall back to the same failed message as code 6.
            default: {
                String msg = context.getString(R.string.product_update_failed);
                Intent i2 = new Intent(context, serviceClass);
                PendingIntent contentIntent2 = PendingIntent.getService(context, 0, i2, 0);

                builder.setTicker(context.getString(R.string.product_update_result_title));

                Notification notification = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                        context.getString(R.string.product_update_result_title),
                        msg, contentIntent2).build();

                notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
                break;
            }
        }
    }

    // Reads the system notification text colors and sizes from an inflated notification layout
    private static void extractColors(Context context, ViewGroup vg) {
        // Walks the tree depth-first, matching each TextView against the title and message strings
        // that showUpdateNotification set, so it finds values only in a view built from that
        // notification.
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (vg.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) vg.getChildAt(i);
                String text = tv.getText().toString();
                // Sizes come in pixels and are divided by scaledDensity to get sp: 30 px at a
                // scaledDensity of 2.0 gives 15 sp.
                if (context.getString(R.string.product_update_title).equals(text)) {
                    titleColor = tv.getTextColors().getDefaultColor();
                    titleTextSize = tv.getTextSize();
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(metrics);
                    titleTextSize /= metrics.scaledDensity;

                } else if (context.getString(R.string.product_update_msg).equals(text)) {
                    messageColor = tv.getTextColors().getDefaultColor();
                    messageTextSize = tv.getTextSize();
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(metrics);
                    messageTextSize /= metrics.scaledDensity;
                }
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                extractColors(context, (ViewGroup) vg.getChildAt(i));
            }
        }
    }
}
