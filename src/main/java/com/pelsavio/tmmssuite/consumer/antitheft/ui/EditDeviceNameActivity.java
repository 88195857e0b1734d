/*
 * Lets the user rename the device. Save checks that the name is not empty and that a network is
 * connected, asks NetworkJobManager to start the update and shows a progress dialog. The outcome
 * arrives as a broadcast: the success action stores the name locally and finishes with result code
 * 200, and any other action shows the connection-failure dialog. Dialogs 10031 (connection
 * failure) and 10032 (empty name) are built in onCreateDialog. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

public class EditDeviceNameActivity extends TrackedActivity {
    private static final String logTag = LogTags.makeTag(EditDeviceNameActivity.class);

    /**
     * Application context set in onCreate; used for the connectivity check.
     */
    Context context;

    NetworkJobManager networkJobManager;

    EditText deviceNameEdit;

    /**
     * Null whenever no progress dialog is active; showProgressDialog does nothing while one
     * exists, so repeated saves do not stack dialogs.
     */
    ProgressDialog progressDialog = null;

    /**
     * Captured when Save is pressed; the receiver stores this value on success, so it must be set
     * before the request starts.
     */
    String newDeviceName;

    private void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            // Cancelling the wait closes the whole screen.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The search key also closes the screen; returning false lets the dialog
                    // handle the key normally as well.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        finish();
                    }
                    return false;
                }
            });
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                // The field is reset to null even if dismiss throws, so the next save builds a
                // fresh dialog.
                progressDialog = null;
            } catch (Exception ee) {
                progressDialog = null;
            }
        }
    }

    /**
     * Only the exact success action counts as success; the error action or any other action shows
     * dialog 10031.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            boolean isSucc = false;
            try {
                dismissProgressDialog();
            } catch (Exception e) {

            }

            if (intent.getAction().equals("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ")) {
                isSucc = true;
            }

            if (isSucc) {
                networkJobManager.setDeviceName(newDeviceName);
                // Returns result code 200 with the intent this activity was started with.
                EditDeviceNameActivity.this.setResult(200, getIntent());
                finish();

            } else {
                showDialog(10031);
            }
        }
    };

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise returns
     * the active network's isConnected().
     */
    public boolean isNetworkConnected(android.content.Context c) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            ret = false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                ret = info.isConnected();
                Logger.warn(logTag, "Netowrk status is " + ret);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Handles the save and cancel views by id and always reports the click as handled.
     */
    public boolean onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                newDeviceName = deviceNameEdit.getText().toString();
                // TextUtils.isEmpty checks only for null or zero length, so a name of spaces
                // passes.
                if (TextUtils.isEmpty(newDeviceName)) {
                    showDialog(10032);
                } else {
                    // When offline, the failure dialog appears at once and no request is started.
                    if (isNetworkConnected(context)) {
                        networkJobManager.startUpdateDisplayName(false, newDeviceName);
                        showProgressDialog();
                    } else {
                        showDialog(10031);
                    }
                }
                break;
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for this activity with Firebase Performance before the normal
        // setup; onStart and onResume do the same for their stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_device_name);
        getSupportActionBar().setTitle(getString(R.string.edit_device_name));

        context = getApplicationContext();
        networkJobManager = NetworkJobManager.getInstance(getApplicationContext());
        deviceNameEdit = (EditText) findViewById(R.id.ed_device_name);

        String deviceName = networkJobManager.getDeviceName();

        // Prefills the current name and puts the cursor at its end.
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameEdit.setText(deviceName);
            deviceNameEdit.setSelection(deviceName.length());
        }
        ((TextView) findViewById(R.id.ldp_link)).setText("www.vendor.example/LostDevice");

        // The filter accepts both the success and error actions, only with this app's package name
        // as category.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro");
        filter.addCategory(getPackageName());

        // Registered with both the local and the system broadcast managers, so a result sent
        // either way arrives here. onDestroy unregisters from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        registerReceiver(updateReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back dismisses any progress dialog and closes the screen, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgressDialog();
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog2 dialog = null;
        switch (id) {
            case 10031:
                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
                dialog = builder
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean ret = false;
                                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    finish();
                                    ret = true;
                                }
                                return ret;
                            }
                        })
                        .create();
                break;
            case 10032:
                builder = new AlertDialog2.AlertDialogBuilder(this);
                dialog = builder
                        .setTitle(R.string.attention)
                        .setMessage(R.string.device_name_cannot_null)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditDeviceNameActivity");
        super.onStart();
    }

}
