/*
 * Shows two summary rows with blocked-item counts, one for browser history and one for parental
 * controls history, each opening its history through its click listener. Views are looked up
 * through the host activity in onActivityCreated, which runs after onCreateView has inflated
 * wtp_history_fragment. The fragment then registers itself in WtpSettingFragment.fragments under
 * key 2. onResume refreshes both counts each time the fragment returns, and both initViews and
 * refreshCounts hide the parental controls row unless NetworkJobManager reports a login.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlockCounter;

public class WtpHistoryFragment extends SherlockFragment {
    private static final String TAG = LogTags.makeTag(WtpHistoryFragment.class);

    protected LinearLayout blockedSurfLayout;

    protected LinearLayout pcBlockedLayout;

    protected TextView surfDescView;

    protected TextView pcDescView;

    private SherlockFragmentActivity activity = null;

    /**
     * Application context, kept instead of the activity, for the count and login lookups.
     */
    private Context context = null;

    /**
     * Uses getActivity().findViewById, so the fragment's inflated view must already be attached to
     * the activity.
     */
    private void initViews() {
        blockedSurfLayout = (LinearLayout) getActivity()
                .findViewById(R.id.ll_safe_surf_blocked_history);
        pcBlockedLayout = (LinearLayout) getActivity().findViewById(R.id.ll_pc_blocked_history);
        surfDescView = (TextView) getActivity().findViewById(R.id.tv_safe_surf_history_desc);
        pcDescView = (TextView) getActivity().findViewById(R.id.tv_pc_history_desc);
        blockedSurfLayout.setOnClickListener(new SurfBlockedClickListener(this));
        pcBlockedLayout.setOnClickListener(new PcBlockedClickListener(this));

        if (!NetworkJobManager.getInstance(context).isLogin()) {
            pcBlockedLayout.setVisibility(View.GONE);
        } else {
            pcBlockedLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Puts each count into R.string.wtp_block_count; the login check is repeated so the parental
     * controls row follows login changes made while the fragment was away.
     */
    private void refreshCounts() {
        // 0: browser history, 1: parental controls history
        int surfCout = WtpBlockCounter.getBlockCount(context, 0);
        int pcCout = WtpBlockCounter.getBlockCount(context, 1);

        surfDescView.setText(String.format(getString(R.string.wtp_block_count),
                String.valueOf(surfCout)));
        pcDescView.setText(String
                .format(getString(R.string.wtp_block_count), String.valueOf(pcCout)));

        if (!NetworkJobManager.getInstance(context).isLogin()) {
            pcBlockedLayout.setVisibility(View.GONE);
        } else {
            pcBlockedLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        activity = getSherlockActivity();
        context = activity.getApplicationContext();
        initViews();

        WtpSettingFragment.fragments.put(2, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wtp_history_fragment,
                container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so onActivityCreated runs again
        // with the new activity and the views are looked up afresh.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCounts();
    }
}
