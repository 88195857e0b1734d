/*
 * Shows a list of past alert records as cards, each card listing one detail row per flagged
 * condition in its record. onCreateView inflates the layout and wires the RecyclerView to a
 * HistoryAdapter; onResume asks the presenter to register and re-evaluates a grey mask from the
 * device's permission state. showHistory is the public entry that accepts a list; it posts the
 * update through a Handler so only the latest pending list is applied. Detail rows are borrowed
 * from and returned to the shared HistoryViewPool, which onDestroyView clears together with the
 * data layer's history listener.
 */
package com.pelsavio.billingsecurity.ui;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.billingsecurity.common.HistoryViewPool;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.monitor.PayGuardHistoryPresenter;
import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Date;

public class PayGuardHistoryFragment extends Fragment {
    private LinearLayout rootLayout;

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;

    /**
     * Bound to the looper of the thread that constructs the fragment; showHistory routes its view
     * updates through this handler.
     */
    private Handler handler = new Handler();

    /**
     * Set from the EXTRA_IS_SHORTCUT argument in onCreate; stays false when the fragment has no
     * arguments.
     */
    private boolean isShortcut = false;

    private PayGuardHistoryPresenter loader;

    /**
     * Stores the flag in the arguments bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static PayGuardHistoryFragment newInstance(boolean isShortcut) {
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_SHORTCUT", isShortcut);
        PayGuardHistoryFragment fragment = new PayGuardHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Greys out the history while any of the required permissions is missing
    private void updateMask() {
        // The mask is removed only when all four checks pass: usage access, accessibility enabled,
        // location enabled, and fine location granted. Below API 26 the fine-location check is
        // skipped, so three checks suffice there.
        if (PermissionUtil.hasUsageAccess(getActivity())
                && WTPService.isAccessibilityEnabled()
                && PermissionUtil.isLocationEnabled() &&
                (Build.VERSION.SDK_INT < 26 || PermissionUtil.hasPermission((Context) getActivity(), Manifest.permission.ACCESS_FINE_LOCATION))) {
            removeMask();
        } else {
            applyMask();
        }
    }

    private void bindViews(View itemView) {
        rootLayout = itemView.findViewById(R.id.ll_payguard_history_root);
        recyclerView = itemView.findViewById(R.id.recycler_history);
        emptyView = itemView.findViewById(R.id.empty);
    }

    private void applyMask() {
        // View.setForeground exists from API 23, so on older devices no mask is ever drawn.
        if (Build.VERSION.SDK_INT < 23) return;
        rootLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
    }

    private void removeMask() {
        if (Build.VERSION.SDK_INT < 23) return;
        rootLayout.setForeground(null);
    }

    private void setupRecyclerView() {
        // The adapter starts with no list, so getItemCount reports 0 until showHistory supplies
        // items.
        adapter = new HistoryAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void loadHistory() {
        // The presenter is created once and kept across resumes; register is called on every
        // onResume.
        if (loader == null) {
            loader = new PayGuardHistoryPresenter(this);
        }
        loader.register();
    }

    public void showHistory(final ArrayList<AlertRecord> list) {
        // Cancelling pending runnables first means two quick calls apply only the second list.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For a null or empty list only the empty view is shown; the adapter keeps its
                // previous items and is not notified.
                if (list == null || list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Copying means later changes to the caller's list cannot alter the adapter's
                    // data behind its back without a notify.
                    ArrayList<AlertRecord> items = new ArrayList<>(list);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isShortcut = args.getBoolean("EXTRA_IS_SHORTCUT");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.frag_payguard_history, container, false);
        bindViews(itemView);
        setupRecyclerView();
        return itemView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending showHistory runnables are dropped here because they would otherwise touch views
        // of the destroyed hierarchy.
        handler.removeCallbacksAndMessages(null);
        HistoryViewPool.getInstance().clear();
        PayGuardDataLayer.getInstance().clearHistoryListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are rechecked on every resume because the user can change them in system
        // settings while the fragment is hidden.
        loadHistory();
        updateMask();
    }

    /**
     * detailContainer holds rows borrowed from HistoryViewPool; appInfoContainer's bottom margin
     * is adjusted for the last position.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView appNameView;
        private LinearLayout appInfoContainer;
        private LinearLayout detailContainer;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_history_date);
            appNameView = itemView.findViewById(R.id.tv_history_app_name);
            detailContainer = itemView.findViewById(R.id.ll_history_app_detail);
            appInfoContainer = itemView.findViewById(R.id.ll_app_info);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        private ArrayList<AlertRecord> items;

        private Context context;
        private LayoutInflater inflater;

        private HistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Returns null only when no list was set; an out-of-range position still throws from
         * ArrayList.
         */
        private AlertRecord getItem(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * title is a string resource id. Rows come from the pool, so they must be returned via
         * recycleView before the container is cleared.
         */
        private void addDetailRow(HistoryViewHolder holder, int title, String timeStamp) {
            LinearLayout detailItemView = HistoryViewPool.getInstance().obtainView(context);
            TextView titleView = detailItemView.findViewById(R.id.tv_history_item_title);
            TextView timeView = detailItemView.findViewById(R.id.tv_history_item_detail);

            titleView.setText(context.getString(title));
            timeView.setText(timeStamp);

            holder.detailContainer.addView(detailItemView);
        }

        /**
         * Adds one detail row per set bit or matching extra status, all carrying the same time
         * label. Example: wifiStatus 3, deviceStatus 0, threatType 2, extraStatus 0 gives three
         * rows (suspicious wifi, missing password, malware), each labelled with the scan time.
         */
        private void renderEntry(HistoryViewHolder holder, boolean showDate, AlertRecord record) {
            boolean isEmpty = true;
            final String formattedDate = DateFormatter.formatFullDate(getContext(), new Date(record.getTimestamp()));
            final String formattedTime = DateFormatter.formatTimeOfDay(getContext(), new Date(record.getTimestamp()));
            final String formattedTitleWithTime;
            // Any nonzero extra status, including values other than 1 and 2, switches the label to
            // block time, although only 1 and 2 add an overlay row below.
            if (record.getExtraStatus() != 0) {
                formattedTitleWithTime = context.getString(R.string.payguard_history_block_time) + " " + formattedTime;
            } else {
                formattedTitleWithTime = context.getString(R.string.payguard_history_scan_time) + " " + formattedTime;
            }


            // onBindViewHolder is the only caller here and always passes true, so each card shows
            // its date.
            if (showDate) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(formattedDate);
            } else {
                holder.dateView.setVisibility(View.GONE);
            }

            // The package name is displayed as stored in the record, not resolved to an app label.
            holder.appNameView.setText(record.getPackageName());

            if ((record.getWifiStatus() & 1) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_wifi_suspicious, formattedTitleWithTime);
            }

            if ((record.getWifiStatus() & 2) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_wifi_missing_password, formattedTitleWithTime);
            }

            if ((record.getDeviceStatus() & 1) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_device_integrity, formattedTitleWithTime);
            }

            if ((record.getThreatType() & 1) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_app_ransom, formattedTitleWithTime);
            }

            if ((record.getThreatType() & 2) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_app_malware, formattedTitleWithTime);
            }

            if ((record.getThreatType() & 4) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_app_fake, formattedTitleWithTime);
            }

            if ((record.getThreatType() & 8) != 0) {
                isEmpty = false;
                addDetailRow(holder, R.string.payguard_history_app_unwanted, formattedTitleWithTime);
            }

            // The default label comes first, but Java still matches cases 1 and 2 regardless of
            // their order.
            switch (record.getExtraStatus()) {
                default:
                    // do nothing
                    break;
                case 1:
                    addDetailRow(holder, R.string.payguard_history_overlay_suspicious, formattedTitleWithTime);
                    isEmpty = false;
                    break;
                case 2:
                    addDetailRow(holder, R.string.payguard_history_overlay_dangerous, formattedTitleWithTime);
                    isEmpty = false;
                    break;
            }

            // When no bit or status matched, a single no-issue row is added, so every card has at
            // least one row.
            if (isEmpty) {
                addDetailRow(holder, R.string.payguard_history_none_issue, formattedTitleWithTime);
            }
        }

        /**
         * Takes the list by reference; the caller must call notifyDataSetChanged afterwards, as
         * showHistory does.
         */
        private void setItems(ArrayList<AlertRecord> items) {
            this.items = items;
        }

        /* Overrides */

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // do nothing
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false keeps the layout params of the item root
            // without adding it to the RecyclerView.
            View itemView = inflater.inflate(R.layout.payguard_history_adapter_item, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(itemView);
            return holder;
        }

        @Override
        public void onViewRecycled(@NonNull HistoryViewHolder holder) {
            LinearLayout view;
            // Each child goes back to the shared pool before the container is emptied, so the pool
            // can hand it to another card.
            for (int i = 0; i < holder.detailContainer.getChildCount(); i++) {
                view = (LinearLayout) holder.detailContainer.getChildAt(i);
                HistoryViewPool.getInstance().recycleView(view);
            }
            holder.detailContainer.removeAllViews();
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            AlertRecord record = getItem(position);
            if (record == null) {
                return;
            }

            LinearLayout view = null;
            // The same release happens here because a holder can be rebound without passing
            // through onViewRecycled. Without it, old rows would pile up under the new ones.
            for (int i = 0; i < holder.detailContainer.getChildCount(); i++) {
                view = (LinearLayout) holder.detailContainer.getChildAt(i);
                HistoryViewPool.getInstance().recycleView(view);
            }
            holder.detailContainer.removeAllViews();

            renderEntry(holder, true, record);

            // Extra bottom space below the last entry
            if (position == items.size() - 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appInfoContainer.getLayoutParams();
                params.bottomMargin = ActivityUtil.dpToPx(context, 24.0f);
                holder.appInfoContainer.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appInfoContainer.getLayoutParams();
                params.bottomMargin = 0;
                holder.appInfoContainer.setLayoutParams(params);

            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 until a list has been set, which keeps onBindViewHolder from being called
            // on a null list.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            // do nothing
        }
    }
}
