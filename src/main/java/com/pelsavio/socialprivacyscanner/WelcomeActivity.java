/*
 * Runs the app's welcome screen. On creation it installs update files, stops listed device models
 * with a dialog that closes the screen, links the promise text to an info dialog, and then, unless
 * the no-network extra is set, shows a progress dialog while an update runs in the background.
 * When the update finishes it records the first-launch flag, opens the last stored scan result if
 * the saved login is valid, and hides the progress dialog. The sign-in button opens MainActivity
 * for a result, and a result code of 1 closes this screen. Menu actions go to a MainMenuHandler.
 */
package com.pelsavio.socialprivacyscanner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelsavio.socialprivacyscanner.ui.PrivacyScanActivity;
import com.pelsavio.socialprivacyscanner.update.UpdateManager;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.menu.MainMenuHandler;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.io.IOException;

import org.json.JSONObject;

public class WelcomeActivity extends TrackedActivity {
    static boolean bAgreeEula = false;
    /**
     * Key of a boolean intent extra. When it is true, onCreate stops before the progress dialog
     * and the update run.
     */
    public static String extraNoNetwork = "extraNoNetwork";

    /**
     * Created on the first showProgressDialog call and reused after that. It is hidden by
     * dismissProgressDialog from several places.
     */
    private ProgressDialog mProgressDialog = null;
    private void setupPromiseDialog() {
        View promiseTxt = this.findViewById(R.id.promise_txt);
        promiseTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new AlertDialog.Builder(WelcomeActivity.this).setTitle(R.string.promise_dialog_title)
                        .setMessage(R.string.promise_dialog_desc)
                        .setPositiveButton(getString(R.string.promise_dialog_btn_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .show();
            }
        });
    }

    private MainMenuHandler mMenuComOperation;

    private void showProgressDialog(String message) {
        try {
            if (mProgressDialog == null)
                this.mProgressDialog = ProgressDialog.show(this, "", message, true, false);
            else
                mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    final void dismissProgressDialog() {
        // The isShowing check makes repeated calls harmless. onPostExecute calls this after
        // checkForJump, which may already have dismissed the dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void showUnsupportedAlertDialog() {

        try {
            // On API 11 and above the builder uses a context wrapped in the Sherlock light dialog
            // theme; older versions use the default builder with an alert icon. Both dialogs
            // cannot be cancelled and close the activity when OK is pressed.
            if (Build.VERSION.SDK_INT >= 11) {
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Sherlock_Light_Dialog)).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.unsupport_dialog_title)
                        .setMessage(R.string.unsupport_dialog_desc)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        })
                        .show();
            } else {
                new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.unsupport_dialog_title).setMessage(R.string.unsupport_dialog_desc)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares Build.MODEL with each entry of the unsupported_device array, ignoring case, so a
     * model "ABC-1" matches an entry "abc-1". The first match returns true. It returns false on no
     * match or if the lookup throws.
     */
    private boolean chkIsUnsupportedDevice() {
        try {
            String[] unsupportArray = getResources().getStringArray(R.array.unsupported_device);
            String deviceModel = Build.MODEL;
            for (String unsupport : unsupportArray) {
                if (deviceModel.toLowerCase().equals(unsupport.toLowerCase()))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result equal to 1 closes this screen, whatever the requestCode.
        if (resultCode == 1) {
            finish();
        }
    }

    public void btnSignInFB_onClick(View view) {

        Intent intent = new Intent(getBaseContext(), com.pelsavio.socialprivacyscanner.MainActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().setTitle(R.string.title_activity_main);

        mMenuComOperation = new MainMenuHandler(this);

        try {

            // Update preferences and installed files are prepared before the device check, so they
            // are set up even on unsupported models.
            UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());
            updateManager.initPreference();
            UpdateManager.installFiles(this);

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (this.chkIsUnsupportedDevice()) {
            showUnsupportedAlertDialog();
            // Returning here skips the promise link, the progress dialog and the update, leaving
            // only the dialog that closes the activity.
            return;
        }

        this.setupPromiseDialog();

        if (getIntent().getBooleanExtra(extraNoNetwork, false))
            return;
        showProgressDialog(getString(R.string.wv_loading));
        // The flag is read before the background task starts. onPostExecute stores "true" later on
        // the main thread, so the pattern-version update below runs only while the key is still
        // unset.
        String ret = SharedPreferenceControl.getString("fpsaAUFirstLaunch", "");

        try {
            this.AUProcessHandler();

            if ("".equals(ret)) {
                UpdateManager.updateNewerAUPatternVersion();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void AUProcessHandler() {
        Logger.info("Start AU Process");

        // An AsyncTask runs the update off the main thread. Its completion callback runs on the
        // main thread, where it may start another activity and dismiss the dialog.
        new AsyncTask<Void, Void, Void>() {
            // Holds -1 until doInBackground stores the update result. It is only logged.
            int update = -1;

            @Override
            protected Void doInBackground(Void... params) {

                update = UpdateManager.getInstance(getApplicationContext()).update();
                Logger.info("update:" + update);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                SharedPreferenceControl.putString("fpsaAUFirstLaunch", "true");
                // Runs after every update attempt whatever its result, so the jump check does not
                // depend on whether the update succeeded.
                checkForJump();
                dismissProgressDialog();
            }

        }.execute(null, null, null);
    }

    final void checkForJump() {

        // The jump happens only with a saved login and a parseable stored scan result. Otherwise
        // this screen stays open.
        if (isFbUserLoginIn()) {

            Intent intent = new Intent();
            if (jumpToLastScanResult(this, intent)) {
                intent.putExtra(PrivacyScanActivity.JUMP2RESULT, true);
                startActivity(intent);
                dismissProgressDialog();
                // Closes the welcome screen so Back from the result screen does not return here.
                finish();
            }
        }
    }

    public static boolean isFbUserLoginIn() {
        // True only when the "loggedIn" boolean is set and the "logingAcc" string is non-empty.
        if (SharedPreferenceControl.getBoolean("loggedIn"))
            if (!TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc")))
                return true;

        return false;
    }

    /**
     * Fills the given intent to open PrivacyScanActivity with the stored scan, and returns true
     * only when the intent was filled.
     */
    public static boolean jumpToLastScanResult(Context context, Intent intent) {
        ContentResolver cr = context.getContentResolver();
        String URI = "content://com.pelsavio.tmmspersonal.tm.provider.private/private";

        Cursor cur = cr.query(Uri.parse(URI), null, null, null, null);

        if (cur != null) {
            Logger.debug("Cursor:" + cur.getCount());

            String scanLog = "";
            // Only the first row's "content" is parsed. The loop just logs every row, including
            // the first.
            if (cur.moveToFirst()) {
                scanLog = cur.getString(cur.getColumnIndex("content"));

                do {
                    String tmpLog = cur.getString(cur.getColumnIndex("content"));
                    Logger.verbose(tmpLog);
                } while (cur.moveToNext());
            }
            // The cursor is closed before parsing, so no cursor stays open on the return paths
            // below.
            cur.close();
            try {
                // When the cursor has no rows, scanLog stays empty and parsing throws. A missing
                // "FBPSE" object also throws. Both cases are caught and give false.
                JSONObject jsonObj = new JSONObject(scanLog);
                JSONObject jsonObj2 = jsonObj.getJSONObject("FBPSE");
                Bundle bundle = new Bundle();
                // The "FBPSE" object is passed on as a JSON string in a Bundle stored under the
                // "bundle" extra.
                bundle.putString("scan", jsonObj2.toString());
                intent.setClass(context, PrivacyScanActivity.class);
                intent.putExtra("bundle", bundle);
                return true;

            } catch (Exception je) {
                Logger.error(je.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.main_page_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // When the handler consumes the item, the progress dialog is dismissed before returning
        // true. Items it does not consume go to the superclass.
        if (mMenuComOperation.onMenuItemSelected(itemId)) {
            dismissProgressDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The handler can adjust the inflated menu before each display, and then the superclass
        // result is returned.
        mMenuComOperation.onPrepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
