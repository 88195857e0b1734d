package com.pelsavio.tmmssuite.consumer.antispam;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.uicomponent.AlertDialog2;

/**
 * Tells, on the main screen, that call blocking no longer works on this device (the block list
 * stays stored). Callers may be on a worker thread, so the dialog is built on the UI thread. Once
 * confirmed it is not shown again, and the matching notice (20002) goes away.
 */
public class CallBlockUnavailableAlert {
    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog2.AlertDialogBuilder(activity)
                        .setMessage(R.string.callblock_not_available_desc)
                        .setCancelable(false)
                        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm(activity);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlProvider.getUpgradeUrl(activity)));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm(activity);
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }

    private static void confirm(Context context) {
        AppPrefs.setDisplayCallBlockAlert(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(20002);
    }
}
