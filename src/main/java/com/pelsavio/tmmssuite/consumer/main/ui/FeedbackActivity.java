/*
 * Shows a feedback web page in a WebView and closes itself when the page reports a result or the
 * network fails. onCreate builds the page URL from the user's account, locale, app version, pid
 * and license type, then loads it while showing a wait dialog and running a two-minute timer. When
 * the page finishes loading, the dialog is dismissed and the timer stops. A load error or the
 * timer running out shows a network error dialog whose button or cancel finishes the activity.
 * Script alerts, confirms and prompts appear as native dialogs, and page script reports its
 * outcome through a bridge object named TMMSCallbackObj.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleAccountHelper;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2.AlertDialogBuilder;

public class FeedbackActivity extends TrackedActivity {
    private static final String logTag = LogTags.makeTag(FeedbackActivity.class);
    private NetworkJobManager jobManager;
    /**
     * Created by startTimeout and null before that; cancelTimeout copes with the null case by
     * catching the exception.
     */
    CountDownTimer timeoutTimer = null;
    /**
     * Null before the first wait dialog and after a successful dismiss; showProgress replaces it
     * whenever it is not showing.
     */
    ProgressDialog progressDialog = null;
    Handler handler = new Handler();

    private void startTimeout() {
        // onTick is empty, so only onFinish matters, and it runs after 120 000 ms.
        timeoutTimer = new CountDownTimer(120000, 120000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showNetworkErrorDialog();
            }
        };
        timeoutTimer.start();
    }

    private void showNetworkErrorDialog() {
        // Removes the wait dialog first so the two dialogs are not on screen together.
        dismissProgress();
        try {
            // Dialog id 1000 is built by onCreateDialog, and any failure to show it is ignored.
            showDialog(1000);
        } catch (Exception ex) {
        }
    }

    private void cancelTimeout() {
        try {
            timeoutTimer.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgress() {
        // A new dialog is made only when none is showing, so the repeated calls from
        // onProgressChanged do not stack dialogs.
        if (null == progressDialog || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            // Cancelling the wait, for example with the back key, finishes the whole activity.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    FeedbackActivity.this.finish();
                }
            });
            try {
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * progressDialog is cleared only after a successful dismiss, so a dialog that is no longer
     * showing keeps its reference until showProgress replaces it.
     */
    private synchronized void dismissProgress() {
        if (null != progressDialog)
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ex) {
                }
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hands the class name to Firebase Performance's app start trace; onStart and onResume do
        // the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime(FeedbackActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ActionBar aBar = getSupportActionBar();
        aBar.setTitle(R.string.provide_feedback_title);
        jobManager = NetworkJobManager.getInstance(this);

        // The address comes from the signed-in account, otherwise from the first Google account on
        // the device, otherwise the default is kept.
        String email = "";
        if (jobManager.isLogin())
            email = jobManager.getAccount();
        else if (GoogleAccountHelper.hasGoogleAccount(this)) {
            Account[] accounts = GoogleAccountHelper.getGoogleAccounts(this);
            email = accounts[0].name;
        }
        String locale = LocaleMapper.mapLocale(getResources().getConfiguration().locale.toString());
        String version = AppVersion.getVersion();
        String pid = jobManager.pid();
        String biz = jobManager.getLicenseStatus().bizType;


        WebView engine = (WebView) this.findViewById(R.id.browser_feedback);
        engine.setWebChromeClient(new ChromeClient());
        engine.getSettings().setJavaScriptEnabled(true);
        // Page script calls TMMSCallbackObj.ResultCallback to report its result, which needs the
        // JavaScript enabled on the line above.
        engine.addJavascriptInterface(new JsBridge(), "TMMSCallbackObj");

        ActivityUtil.configureWebView(engine);

        engine.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The wait dialog and the timeout both end when the page finishes, so a slow but
                // successful load never triggers the error dialog.
                dismissProgress();
                cancelTimeout();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error(logTag, "onReceivedError:" + errorCode + " ,description:" + description);
                // Stops the timer so it cannot bring up the error dialog a second time.
                cancelTimeout();
                showNetworkErrorDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("helpconter://tmms_help")) {
                    Intent intent = new Intent(FeedbackActivity.this, HelpActivity.class);
                    startActivity(intent);
                }
                // Returning true for every URL stops the WebView from navigating by itself. Only a
                // URL containing the help scheme has an effect, which is opening HelpActivity.
                return true;
            }
        });

        // The timer starts before loadUrl, so the whole load counts toward the two minutes.
        startTimeout();
        // The url_feedback format string takes locale, email, pid, version and biz as its
        // arguments, in that order.
        String url = String.format(getString(R.string.url_feedback), locale, email, pid, version, biz);

        Logger.debug(logTag, "start feadback page");
        engine.loadUrl(url);
        showProgress();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        AlertDialogBuilder builder;
        // Only id 1000 is handled; any other id returns null.
        switch (id) {
            case 1000:
                builder = new AlertDialogBuilder(this);
                dlg = builder
                        .setTitle(R.string.network_error)
                        .setMessage(getResources().getString(R.string.create_account_server_unreachable))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FeedbackActivity.this.finish();
                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                FeedbackActivity.this.finish();
                            }
                        })
                        .create();

        }
        return dlg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from opening the error dialog on a destroyed activity.
        cancelTimeout();
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * Returning true tells the WebView the app shows this dialog itself. It cannot be
         * cancelled, so the OK button is the only way to confirm the JsResult the page waits on.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
                                        String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // OK confirms and the neutral button cancels. As with alerts, the dialog cannot close
            // without resolving the result.
            AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            AlertDialogBuilder builder = new AlertDialogBuilder(view.getContext());
            builder.setMessage(message);
            // The prompt's default value is preloaded into a one-line field, and its text is
            // returned on OK.
            final EditText edit = new EditText(view.getContext());
            edit.setSingleLine();
            edit.setText(defaultValue);
            builder.setView(edit);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(edit.getText().toString());
                }
            })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            builder.setCancelable(false);
            builder.create().show();
            return true;
        }

        //Load progress
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Runs on every progress update, so the wait dialog comes back if it was dismissed
            // mid-load and closes again at 100.
            showProgress();
            if (newProgress == 100) {
                dismissProgress();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(FeedbackActivity.class.getCanonicalName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(FeedbackActivity.class.getCanonicalName());
        super.onStart();
    }

    class JsBridge {
        @JavascriptInterface
        public void ResultCallback(String msg) {
            // Any message other than "0" is shown as a long toast; either way the activity then
            // finishes.
            if (!"0".equals(msg))
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            FeedbackActivity.this.finish();
        }
    }
}
