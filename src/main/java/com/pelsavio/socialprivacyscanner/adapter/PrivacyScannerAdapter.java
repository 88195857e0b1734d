/*
 * Supplies the pages of a tabbed pager, one ShellFragment per social network. Position 0
 * (Facebook) and position 1 (Twitter) are each created with their position as the argument. The
 * tab constants are shared with PrivacyItemAdapter, which compares its page type with
 * TAB_FACEBOOK. The page count drops to one on a single Android release, so only the Facebook page
 * exists there.
 */
package com.pelsavio.socialprivacyscanner.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelsavio.socialprivacyscanner.base.ShellFragment;

public class PrivacyScannerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    public static final int TAB_FACEBOOK = 0;
    public static final int TAB_TWITTER = 1;
    public static final int TAB_COUNT = 2;
    /**
     * Refers to the Facebook shell from the latest getItem call for position 0.
     */
    private ShellFragment facebookShell;

    public PrivacyScannerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        mContext = ctx;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Only the Facebook tab is shown on KitKat
        return Build.VERSION.SDK_INT ==  Build.VERSION_CODES.KITKAT ? 1 : 2;
    }

    @Override
    public Fragment getItem(int position) {
        ShellFragment shell = null;
        // Positions other than 0 and 1 yield null.
        switch (position) {
            case TAB_FACEBOOK:
                facebookShell = shell = ShellFragment.newInstance(0);
                break;
            case TAB_TWITTER:
                shell = ShellFragment.newInstance(1);
                break;
        }
        return shell;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        String title = "";

        switch (position) {
            case TAB_FACEBOOK:
                title = "Facebook";
                break;
            case TAB_TWITTER:
                title = "Twitter";
                break;
            // Out-of-range positions get the title "Error" instead of an empty title.
            default:
                title = "Error";
                break;
        }

        return title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
