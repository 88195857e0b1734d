/*
 * Connects TwitterLoginFragment's four view fields to views looked up by id in the inflated
 * layout, and clears them again. The constructor fills the fields; unbind nulls them and the
 * stored target, and may run only once per binding.
 */
package com.pelsavio.socialprivacyscanner.twitter.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class TwitterLoginFragment_ViewBinding implements Unbinder {
    private TwitterLoginFragment target;

    @UiThread
    public TwitterLoginFragment_ViewBinding(TwitterLoginFragment twitterLoginFragment, View view) {
        this.target = twitterLoginFragment;
        // findRequiredViewAsType throws, naming the field in its message, when the id is absent
        // from the layout.
        twitterLoginFragment.mRlSignIn = Utils.findRequiredViewAsType(view, R.id.btnSignIn, "field 'mRlSignIn'", RelativeLayout.class);
        twitterLoginFragment.mIntroTv = Utils.findRequiredViewAsType(view, R.id.intro_check, "field 'mIntroTv'", TextView.class);
        twitterLoginFragment.mSignInTv = Utils.findRequiredViewAsType(view, R.id.fb_sigin_txt, "field 'mSignInTv'", TextView.class);
        twitterLoginFragment.mTvPromise = Utils.findRequiredViewAsType(view, R.id.promise_txt, "field 'mTvPromise'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TwitterLoginFragment twitterLoginFragment = this.target;
        // A second unbind finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (twitterLoginFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first is what makes any repeated unbind fail at the check above.
        this.target = null;
        twitterLoginFragment.mRlSignIn = null;
        twitterLoginFragment.mIntroTv = null;
        twitterLoginFragment.mSignInTv = null;
        twitterLoginFragment.mTvPromise = null;
    }
}
