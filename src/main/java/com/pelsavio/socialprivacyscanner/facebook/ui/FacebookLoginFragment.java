/*
 * Login screen for the Facebook scan, which starts disabled until checkForJump decides what to do.
 * If preferences hold a logged-in account, a FacebookScanController checks the login on the shared
 * web view. On "login_success" the last stored scan is read from a content provider and a
 * PrivacyResultFragment is opened; any other outcome clears the stored login. The sign-in button
 * opens FacebookWebViewFragment, and the promise text shows an information dialog. The isFinishing
 * flag keeps enablePage and disablePage from touching views once onDestroyView has unbound them.
 */
package com.pelsavio.socialprivacyscanner.facebook.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelsavio.socialprivacyscanner.PrivacyResultFragment;
import com.pelsavio.socialprivacyscanner.base.BaseFragment;
import com.pelsavio.socialprivacyscanner.base.FragmentCacheHelper;
import com.pelsavio.socialprivacyscanner.base.WebViewControl;
import com.pelsavio.socialprivacyscanner.facebook.business.FacebookScanController;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.uicomponent.AlertDialog2;

import org.json.JSONObject;

public class FacebookLoginFragment extends BaseFragment {
    @BindView(R.id.btnSignIn)
    RelativeLayout mRlSignIn;
    @BindView(R.id.promise_txt)
    TextView mTvPromise;

    private Unbinder mUnbinder;

    /**
     * Makes the page-finished callback act only on its first call for this fragment, even if the
     * web view reports more pages.
     */
    private boolean isChecking = false;
    /**
     * True between onDestroyView and the next onResume, while the bound view fields may be null.
     */
    private boolean isFinishing = false;

    public static FacebookLoginFragment newInstance() {
        return new FacebookLoginFragment();
    }

    private void disablePage() {
        if (!isFinishing) {
            mRlSignIn.setEnabled(false);
            mTvPromise.setEnabled(false);
        }
    }

    private void enablePage() {
        if (!isFinishing) {
            mRlSignIn.setEnabled(true);
            mTvPromise.setEnabled(true);
        }
    }

    /**
     * Both checks must pass: a true "loggedIn" flag with an empty account name still counts as
     * logged out.
     */
    public static boolean isFbUserLoginIn() {
        return SharedPreferenceControl.getBoolean("loggedIn")
                && !TextUtils.isEmpty(SharedPreferenceControl.getString("logingAcc"));
    }

    private void clearLoginInfo() {
        // Resets both values read by isFbUserLoginIn, so the next check returns false and no login
        // check is started.
        SharedPreferenceControl.putBoolean("loggedIn", false);
        SharedPreferenceControl.putString("logingAcc", "");
    }

    private void destroySelf() {
        FragmentCacheHelper.getInstance().removeFragment(getFragmentManager(), this,
                0, 0);
    }

    private void initView() {
        // The buttons stay disabled until checkForJump either finds no stored login or gets its
        // first page result.
        disablePage();
    }

    private void initListener() {
        mRlSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        setupPromiseDialog();
    }

    private void jumpToWebView() {
        FragmentCacheHelper.getInstance().addFragment(getFragmentManager(),
                FacebookWebViewFragment.newInstance(), 0,
                1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_scanner_login, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        initView();
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before unbinding so that a late controller callback calling enablePage skips the
        // cleared views.
        isFinishing = true;
        mUnbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFinishing = false;
    }

    public void signIn() {
        jumpToWebView();
    }

    private void setupPromiseDialog() {
        mTvPromise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog2.AlertDialogBuilder(getActivity())
                        .setTitle(R.string.promise_dialog_title)
                        .setMessage(R.string.promise_dialog_desc)
                        .setPositiveButton(getString(R.string.promise_dialog_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                    }
                                }).show();
            }
        });
    }

    /**
     * Returns true only when the first row's "content" column parses as a JSON object holding an
     * object "FBPSE"; that object's text is then put in the bundle under "scan". A null cursor, an
     * empty cursor or unparsable content all give false and leave the bundle unchanged.
     */
    public static boolean jumpToLastScanResult(Context context, Bundle bundle) {
        boolean foundResult = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://com.pelsavio" +
                ".tmmspersonal.tm.provider.private/facebook/private"), null, null, null, null);
        if (cursor != null) {
            // Stays empty when there are no rows, and parsing an empty string throws, so the
            // result is false.
            String content = "";
            Logger.debug("Cursor:" + cursor.getCount());
            if (cursor.moveToFirst()) {
                // Only the first row is used; the loop below just logs each row.
                content = cursor.getString(cursor.getColumnIndex("content"));
                do {
                    Logger.verbose(cursor.getString(cursor.getColumnIndex("content")));
                } while (cursor.moveToNext());
            }

            cursor.close();
            // Example: content {"FBPSE":{...}} stores the inner object and returns true, while
            // content without "FBPSE" throws from getJSONObject and returns false.
            try {
                JSONObject obj = new JSONObject(content);
                bundle.putString("scan", obj.getJSONObject("FBPSE").toString());
                foundResult = true;
            } catch (Exception e) {
                Logger.error(e.getMessage());
                foundResult = false;
            }

        }

        return foundResult;
    }

    public void checkForJump() {
        Context context = getContext();
        if (context != null) {
            if (isFbUserLoginIn()) {
                // A controller and web-view check are created only when preferences already record
                // a login; otherwise the page is enabled straight away.
                final FacebookScanController controller = new FacebookScanController(context,
                        WebViewControl.getFbWebView(context), null);
                controller.getBuilder().setState(controller.new FacebookCheckLogin())
                        .addPageFinishedListener(new FacebookScanController.PageFinishedListener() {
                    @Override
                    public void onPageFinished(String url) {
                        if (!isChecking) {
                            isChecking = true;
                            // The page is enabled whatever the login check reports, so the user
                            // can sign in again after a failure.
                            enablePage();
                            if (url.equals("login_success")) {
                                Bundle bundle = new Bundle();
                                // Fills the bundle with the stored scan when one is found.
                                boolean hasResult = jumpToLastScanResult(context, bundle);
                                // The result page jumps to the stored result only when a usable
                                // one was found; otherwise it starts a scan.
                                FragmentCacheHelper.getInstance().addFragment(getFragmentManager(),
                                        PrivacyResultFragment.newInstance(0, bundle.getString(PrivacyResultFragment.JSON_SCAN, ""),
                                        hasResult), 0, 3);
                                if (hasResult) {
                                    bundle.putBoolean(PrivacyResultFragment.JUMP2RESULT, true);
                                }
                            } else if (url.equals("login_fail")) {
                                // A failed check clears the stored login so the next visit skips
                                // the check.
                                clearLoginInfo();
                            } else {
                                // Any unrecognised result is treated like a failure.
                                clearLoginInfo();
                            }
                        }
                    }
                }).launch();
            } else {
                enablePage();
            }
        }
    }
}
