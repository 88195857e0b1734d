/*
 * Lists approved apps from the PayGuardDataLayer singleton with a checkbox per row, lets the user
 * select some or all, and asks the data layer to remove the selection. After onCreate the list
 * stays empty until the data layer calls onApprovedAppsChanged on the listener set in onResume;
 * that callback clears the selection and posts the new data to the main thread. Selection lives in
 * three pieces of state that must stay in step: selectedApps, selectedAppMap keyed by each
 * record's getLabel() value, and checkStates with one flag per adapter position.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.scan.PkgInfoRecord;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PayGuardApprovedListActivity extends BaseAppCompatActivity implements PayGuardDataLayer.ApprovedAppListener {

    private PackageManager packageManager;
    private RecyclerView recyclerView;
    private ApprovedAppAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<PkgInfoRecord> selectedApps;
    /**
     * Keys come from PkgInfoRecord.getLabel(). The map keeps selectedApps free of duplicates and
     * finds the stored record to remove.
     */
    private HashMap<String, PkgInfoRecord> selectedAppMap; // selected apps keyed by package name
    /**
     * Filled by loadIcon2 and cleared only in setupList and clearSelection.
     */
    private HashMap<String, Drawable> iconCache; // For ApprovedAppAdapter.onBindViewHolder
    /**
     * One flag per adapter position, rebuilt as all false by setData, so a row's checked state is
     * looked up by its position.
     */
    private ArrayList<Boolean> checkStates;
    private RelativeLayout footerLayout;
    private Button deleteButton;
    private CheckBox selectAllCheckBox;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there. The
     * data-layer callback uses it to touch views.
     */
    private Handler handler = new Handler();
    private TextView emptyView;

    /**
     * Returns the cached icon when present. On a miss it asks the package manager and, if no such
     * package exists, falls back to the launcher icon. Whichever icon results is cached, so a
     * fallback stays for that key until the cache is cleared. With no cache, nothing is stored and
     * every call queries again.
     */
    private Drawable loadIcon2(String packageName) {
        Drawable icon;
        if (iconCache != null && iconCache.containsKey(packageName)) {
            icon = iconCache.get(packageName);
        } else {
            try {
                icon = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                icon = this.getResources().getDrawable(R.drawable.ic_launcher);
            }

            if (iconCache != null && !iconCache.containsKey(packageName)) {
                iconCache.put(packageName, icon);
            }
        }
        return icon;
    }

    private void initViews() {
        footerLayout = (RelativeLayout) findViewById(R.id.rl_footer_delete);
        recyclerView = (RecyclerView) findViewById(R.id.apps_recycler);
        emptyView = (TextView) findViewById(R.id.empty);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        // Passes the selectedApps list object itself, not a copy; onApprovedAppsChanged clears
        // that same list.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayGuardDataLayer.getInstance().removeApprovedApps(selectedApps);
            }
        });

        selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox_select_all_wifi);
        // The checkbox has already toggled when the click arrives, so its new state picks select
        // or deselect. adapter is null only before setupList has run.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (selectAllCheckBox.isChecked()) {
                        adapter.selectAll();
                    } else {
                        adapter.deselectAll();
                    }
                }
            }
        });
    }

    private void setupList() {
        // Each collection is created on first use and emptied otherwise, so calling this again
        // starts with no selection and no cached icons.
        if (selectedApps == null) {
            selectedApps = new ArrayList<>();
        }
        selectedApps.clear();
        if (iconCache == null) {
            iconCache = new HashMap<>();
        }
        iconCache.clear();
        if (selectedAppMap == null) {
            selectedAppMap = new HashMap<>();
        }
        selectedAppMap.clear();
        if (checkStates == null) {
            checkStates = new ArrayList<>();
        }
        checkStates.clear();
        packageManager = getPackageManager();
        // Needs recyclerView from initViews, so this must run after it. The adapter starts with no
        // data and shows zero rows.
        adapter = new ApprovedAppAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void clearSelection() {
        if (selectedApps != null) {
            selectedApps.clear();
        }
        if (iconCache != null) {
            iconCache.clear();
        }
        if (selectedAppMap != null) {
            selectedAppMap.clear();
        }
        if (checkStates != null) {
            checkStates.clear();
        }
        // Drops any UI runnables that onApprovedAppsChanged has queued but not yet run, so they
        // don't touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onApprovedAppsChanged(final ArrayList<PkgInfoRecord> approvedApps) {
        // The selection is cleared at once on the calling thread, while checkStates is reset only
        // when the posted runnable calls setData.
        selectedApps.clear();
        selectedAppMap.clear();
        if (approvedApps == null || approvedApps.isEmpty()) {
            // post to the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectAllCheckBox.setChecked(false);
                    emptyView.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.GONE);
                    adapter.setData(approvedApps);
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }

        // A new list holding the same records, so later changes to the caller's list do not alter
        // what the adapter shows.
        final ArrayList<PkgInfoRecord> copy = new ArrayList<>(approvedApps);
        // post to the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Select-all is unticked because setData resets every row to unchecked.
                selectAllCheckBox.setChecked(false);
                emptyView.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                adapter.setData(copy);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardApprovedListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payguard_approved_apps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(R.string.payguard_settings_apps_approved);
        initViews();
        setupList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearSelection();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardApprovedListActivity");
        super.onResume();
        // Registers this activity as the receiver of approved-list changes on every resume.
        PayGuardDataLayer.getInstance().setApprovedListener(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardApprovedListActivity");
        super.onStart();
    }

    private class ApprovedAppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<PkgInfoRecord> apps;

        private ApprovedAppAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * Builds one false flag per app. With no data the loop stops at once and checkStates stays
         * empty.
         */
        private void resetCheckStates() {
            checkStates.clear();
            for (int i = 0; apps != null && i < apps.size(); i++) {
                checkStates.add(false);
            }
        }

        private void setData(ArrayList<PkgInfoRecord> data) {
            apps = data;
            resetCheckStates();
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppViewHolder(inflater.inflate(R.layout.payguard_approved_app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {
            // The icon is looked up with the record's getLabel() value, the same key the selection
            // map uses.
            final PkgInfoRecord app = apps.get(position);
            holder.nameView.setText(app.getName());
            holder.iconView.setImageDrawable(loadIcon2(app.getLabel()));

            // Rows read as unchecked whenever checkStates is empty; otherwise the flag at this
            // position decides. Setting the box in both cases also clears a tick left on a
            // recycled row.
            if (!checkStates.isEmpty() && checkStates.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Listeners are set again on every bind, replacing those from the row's previous
            // position.
            bindCheckListeners(holder, app, position);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        /**
         * Rebuilds the selection from every app in order and ticks every flag. If several records
         * share a label, all of them go into selectedApps while the map keeps only the last.
         */
        private void selectAll() {
            if (apps != null) {
                selectedApps.clear();
                selectedAppMap.clear();
                for (int i = 0; i < apps.size(); i++) {
                    selectedApps.add(apps.get(i));
                    selectedAppMap.put(apps.get(i).getLabel(), apps.get(i));
                }
                for (int i = 0; i < checkStates.size(); i++) {
                    checkStates.set(i, true);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Empties both selection holders and unticks every flag, but keeps the flag count so it
         * still matches the rows.
         */
        private void deselectAll() {
            selectedApps.clear();
            selectedAppMap.clear();
            for (int i = 0; i < checkStates.size(); i++) {
                checkStates.set(i, false);
            }
            notifyDataSetChanged();
        }

        /**
         * Adds only when the label is new, so repeated clicks cannot add the same record twice.
         */
        private void addToSelection(PkgInfoRecord app) {
            if (!selectedAppMap.containsKey(app.getLabel())) {
                selectedApps.add(app);
                selectedAppMap.put(app.getLabel(), app);
            }
        }

        private void removeFromSelection(PkgInfoRecord app) {
            if (selectedAppMap.containsKey(app.getLabel())) {
                // Removes the record stored under the label, which may be a different object from
                // app. ArrayList.remove drops the first element equal to it.
                PkgInfoRecord item = selectedAppMap.get(app.getLabel());
                selectedApps.remove(item);
                selectedAppMap.remove(app.getLabel());
            }
        }

        /**
         * position is captured at bind time. Every data change in this class calls
         * notifyDataSetChanged, which rebinds all rows and so replaces these captured positions.
         */
        private void bindCheckListeners(final AppViewHolder holder, final PkgInfoRecord app, final int position) {
            // A row tap sets the checkbox by hand, along with the flag and the selection.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkStates.get(position)) {
                        holder.checkBox.setChecked(false);
                        checkStates.set(position, false);
                        removeFromSelection(app);
                    } else {
                        holder.checkBox.setChecked(true);
                        checkStates.set(position, true);
                        addToSelection(app);
                    }
                }
            });

            // A checkbox tap has already toggled the box itself, so only the flag and the
            // selection follow. Unticking any one row here also unticks select-all.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkStates.get(position)) {
                        checkStates.set(position, false);
                        removeFromSelection(app);
                        selectAllCheckBox.setChecked(false);
                    } else {
                        checkStates.set(position, true);
                        addToSelection(app);
                    }
                }
            });
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootView;
        private ImageView iconView;
        private TextView nameView;
        private CheckBox checkBox;

        private AppViewHolder(@NonNull View itemView) {
            super(itemView);
            // The four child views are found once per inflated row and reused on every bind.
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_item_root);
            iconView = (ImageView) itemView.findViewById(R.id.img_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_app_selector);
        }
    }
}
