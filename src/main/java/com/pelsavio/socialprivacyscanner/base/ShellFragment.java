package com.pelsavio.socialprivacyscanner.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.socialprivacyscanner.facebook.ui.FacebookLoginFragment;
import com.pelsavio.socialprivacyscanner.twitter.ui.TwitterLoginFragment;
import com.pelsavio.tmmspersonal.tm.R;

/**
 * One tab of the privacy scanner: a container (R.id.fl_shell) in which FragmentCacheHelper stacks the
 * network's screens, starting with its sign-in page. Type 0 is Facebook, 1 is Twitter.
 */
public class ShellFragment extends Fragment {
    private static final String KEY_TYPE = "type";

    public static ShellFragment newInstance(int type) {
        ShellFragment fragment = new ShellFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shell, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (getArguments().getInt(KEY_TYPE) == 0) {
            FragmentCacheHelper.getInstance().addFragment(getChildFragmentManager(), FacebookLoginFragment.newInstance(),
                    0, FragmentCacheHelper.FACEBOOK_LOGIN);
        } else {
            FragmentCacheHelper.getInstance().addFragment(getChildFragmentManager(), TwitterLoginFragment.newInstance(),
                    1, FragmentCacheHelper.TWITTER_LOGIN);
        }
    }
}
