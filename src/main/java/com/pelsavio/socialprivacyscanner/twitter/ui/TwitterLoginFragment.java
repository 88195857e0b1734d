/*
 * Shows the Twitter sign-in page of the privacy scanner and decides whether an already signed-in
 * user can skip it. onCreateView binds the views, sets their texts and starts with the sign-in
 * controls disabled. checkForJump then either re-enables the controls when no login is stored, or
 * runs a TwitterScanController login check. That check's page-finished callback either opens
 * PrivacyResultFragment or clears the stored login. Login state lives in two
 * SharedPreferenceControl keys, which isTwUserLoginIn reads and clearLoginInfo resets; signing in
 * opens TwitterWebViewFragment.
 */
package com.pelsavio.socialprivacyscanner.twitter.ui;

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
import com.pelsavio.socialprivacyscanner.twitter.business.TwitterScanController;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.uicomponent.AlertDialog2;

import org.json.JSONObject;

public class TwitterLoginFragment extends BaseFragment {

    @BindView(R.id.btnSignIn)
    RelativeLayout mRlSignIn;
    @BindView(R.id.intro_check)
    TextView mIntroTv;
    @BindView(R.id.fb_sigin_txt)
    TextView mSignInTv;
    @BindView(R.id.promise_txt)
    TextView mTvPromise;

    private Unbinder mUnbinder;
    /**
     * Set by the first page-finished callback and never cleared in this class, so any later
     * callback on the same instance is ignored.
     */
    private boolean isChecking = false;
    /**
     * True from onDestroyView until the next onResume; while true, the enable and disable helpers
     * do nothing, because unbinding has set the view fields to null.
     */
    private boolean isFinishing = false;

    public TwitterLoginFragment() {
    }

    public static TwitterLoginFragment newInstance() {
        return new TwitterLoginFragment();
    }

    public static boolean isTwUserLoginIn() {
        // Both are needed: a true flag with an empty account string still counts as logged out.
        return SharedPreferenceControl.getBoolean("twitterloggedIn") && !TextUtils.isEmpty(SharedPreferenceControl.getString("twitterlogingAcc"));
    }

    private void clearLoginInfo() {
        // Resets both keys that isTwUserLoginIn reads, so it returns false afterwards.
        SharedPreferenceControl.putBoolean("twitterloggedIn", false);
        SharedPreferenceControl.putString("twitterlogingAcc", "");
    }

    private void destroySelf() {
        FragmentCacheHelper.getInstance().removeFragment(getFragmentManager(), this, 1, 4);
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

    private void initListener() {
        mRlSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        setupPromiseDialog();
    }

    private void initView() {
        mIntroTv.setText(R.string.twitter_desc);
        mSignInTv.setText(R.string.twitter_sign_in);
        // Controls stay disabled until checkForJump finds no stored login or the login check
        // reports back.
        disablePage();
    }

    // Loads the last stored Twitter scan result into the bundle; true if it is usable.
    public static boolean jumpToLastScanResult(Context context, Bundle bundle) {
        // Only the first row's "content" column is kept; the loop merely logs every row.
        Cursor query = context.getContentResolver().query(Uri.parse("content://com.pelsavio.tmmspersonal.tm.provider.private/twitter/private"), null, null, null, null);
        boolean hasResult = false;
        if (query != null) {
            Logger.debug("Cursor:" + query.getCount());
            // Stays empty when the cursor has no rows; new JSONObject("") then throws, the catch
            // logs it, and the method returns false.
            String s = "";
            if (query.moveToFirst()) {
                s = query.getString(query.getColumnIndex("content"));
                do {
                    Logger.verbose(query.getString(query.getColumnIndex("content")));
                } while (query.moveToNext());
            }
            query.close();
            try {
                // Stores the nested "FBPSE" object as text; a parse failure or a missing key
                // throws before this, leaving the bundle unchanged. Content containing "network
                // error" is still stored but reported as unusable.
                bundle.putString("scan", new JSONObject(s).getJSONObject("FBPSE").toString());
                if (!s.contains("network error")) {
                    hasResult = true;
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return hasResult;
    }

    private void jumpToWebView() {
        FragmentCacheHelper.getInstance().addFragment(getFragmentManager(), TwitterWebViewFragment.newInstance(), 1, 5);
    }

    private void setupPromiseDialog() {
        mTvPromise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button's listener is empty.
                new AlertDialog2.AlertDialogBuilder(getActivity()).setTitle(R.string.promise_dialog_title).setMessage(R.string.twitter_promise_dialog_desc).setPositiveButton(getString(R.string.promise_dialog_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        });
    }

    public void checkForJump() {
        // getContext is null when the fragment is not attached; then nothing runs and the controls
        // stay disabled.
        final Context context = getContext();
        if (context != null) {
            // With no stored login there is nothing to verify, so the page simply allows a manual
            // sign-in.
            if (!isTwUserLoginIn()) {
                enablePage();
                return;
            }
            final TwitterScanController twitterScanController = new TwitterScanController(context, WebViewControl.getTwWebView(context), null);
            // The controller starts in the TwitterCheckLogin state; launch runs it, and its result
            // string arrives through onPageFinished.
            twitterScanController.getBuilder().setState(twitterScanController.new TwitterCheckLogin()).addPageFinishedListener(new TwitterScanController.PageFinishedListener() {
                @Override
                public void onPageFinished(String str) {
                    // Cancels the running state first so the check stops before its result is
                    // handled.
                    if (twitterScanController.getState() != null) {
                        twitterScanController.getState().cancel();
                    }
                    if (!TwitterLoginFragment.this.isChecking) {
                        TwitterLoginFragment.this.isChecking = true;
                        TwitterLoginFragment.this.enablePage();
                        // "login_success" opens the result page; "login_fail" and every other
                        // string clear the stored login and leave the re-enabled sign-in page.
                        if (str.equals("login_success")) {
                            Bundle bundle = new Bundle();
                            // False as well when the provider has no row, the JSON is unreadable,
                            // or the content mentions a network error.
                            boolean hasLastResult = TwitterLoginFragment.jumpToLastScanResult(context, bundle);
                            // The result page jumps to the stored result only when a usable one was
                            // found; otherwise it starts a scan.
                            FragmentCacheHelper.getInstance().addFragment(TwitterLoginFragment.this.getFragmentManager(), PrivacyResultFragment.newInstance(1, bundle.getString(PrivacyResultFragment.JSON_SCAN, ""), hasLastResult), 0, 7);
                            if (hasLastResult) {
                                bundle.putBoolean(PrivacyResultFragment.JUMP2RESULT, true);
                            }
                        } else if (str.equals("login_fail")) {
                            TwitterLoginFragment.this.clearLoginInfo();
                        } else {
                            TwitterLoginFragment.this.clearLoginInfo();
                        }
                    }
                }
            }).launch();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_privacy_scanner_login, viewGroup, false);
        this.mUnbinder = ButterKnife.bind(this, inflate);
        initView();
        initListener();
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before unbinding so that enablePage and disablePage, which a pending login check can
        // still call, skip the nulled views.
        this.isFinishing = true;
        this.mUnbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound again by then, so the enable and disable helpers may touch them.
        this.isFinishing = false;
    }

    public void signIn() {
        jumpToWebView();
    }
}
