package com.pelsavio.tmmssuite.supporttool.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.uicomponent.AlertDialog2;

/**
 * Opened when a collected log has grown to its size limit and the collection stopped: asks
 * whether to send the log to support; otherwise it is deleted.
 */
public class ConfirmUploadLog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.send_debug_log_alert_dialog_title)
                .setMessage(R.string.send_debug_log_alert_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FileUtil(ConfirmUploadLog.this).sendFile(100);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FileUtil(ConfirmUploadLog.this).cleanUp(100);
                        finish();
                    }
                })
                .show();
    }
}
