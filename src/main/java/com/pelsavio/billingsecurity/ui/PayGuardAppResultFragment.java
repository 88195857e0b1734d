/*
 * Shows the installed apps flagged by the scan, or a no-threat panel with the checked-app count
 * when that list is empty, and keeps the display current as apps are uninstalled. The list is
 * reread from BillingAppHelper on each resume and on each UpdateUiMessage. When a listed package
 * is removed, onPackageRemoved drops its row and posts the package name on the default EventBus.
 * dbEventBus receives that String, deletes the package's scan records and posts UpdateUiMessage,
 * which onPayGuardEvent handles on the main thread by reloading the list.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.scan.VirusAppAdapter;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.VirusAppInfo;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGuardAppResultFragment extends Fragment implements PackageMonitor.PackageListener {
    private static final String TAG = LogTags.makeTag(PayGuardAppResultFragment.class);

    private Unbinder unbinder;

    /**
     * Bound by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so
     * these views exist only between those two calls.
     */
    @BindView(R.id.virus_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_app_scan_num_check)
    TextView mScanNumCheck;
    @BindView(R.id.rl_app_scan_ok)
    RelativeLayout mNoVirus;

    /**
     * Set from getActivity() in onActivityCreated. showResultList, the item clicks and dbEventBus
     * all read it, so they rely on that call having run.
     */
    private Context context;

    /**
     * Replaced with a fresh list on every reload and shrunk in place by onPackageRemoved. The
     * adapter and the click listener read this same field.
     */
    private ArrayList<VirusAppInfo> virusApps;
    private VirusAppAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private PackageMonitor packageMonitor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");

        context = getActivity();

        // A new monitor is made each time the activity is created. Because the instance is
        // retained, this runs again after a configuration change, and onDestroyView has already
        // unregistered the previous monitor by then.
        packageMonitor = new PackageMonitor();
        packageMonitor.register(context, false, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes, so fields such as virusApps and
        // adapter survive while the views are rebuilt and rebound.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.payguard_result_app, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registers both subscriber methods: onPayGuardEvent for UpdateUiMessage and dbEventBus
        // for any String posted to the default bus while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);

        // packageMonitor is only set in onActivityCreated, hence the null check.
        if (packageMonitor != null)
            packageMonitor.unregister();
    }

    /**
     * Runs on the main thread, which the view work in showNoVirusView and showResultList needs. It
     * is the last step of the removal chain started in onPackageRemoved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayGuardEvent(UpdateUiMessage updateUiMessage) {
        Logger.debug(TAG, "onPayGuardEvent");

        virusApps = BillingAppHelper.getInstance().getInstalledVirusApps();
        if (virusApps.size() == 0) {
            showNoVirusView();
        } else {
            showResultList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Reloads on each resume, making the same empty-or-list choice as onPayGuardEvent.
        virusApps = BillingAppHelper.getInstance().getInstalledVirusApps();
        if (virusApps.size() == 0) {
            showNoVirusView();
        } else {
            showResultList();
        }
    }

    private void showNoVirusView() {
        mNoVirus.setVisibility(View.VISIBLE);
        updateScanCount();
    }

    /**
     * Builds a new layout manager and adapter over the current virusApps on each call rather than
     * updating an existing adapter.
     */
    private void showResultList() {
        mNoVirus.setVisibility(View.GONE);

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new VirusAppAdapter(context, virusApps);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        // open the detail activity on item click
        adapter.setOnItemClickListener(new VirusAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VirusAppInfo appInfo = virusApps.get(position);
                // Copies each field of the chosen entry into an extra under its own key for
                // ScanDetailActivity.
                Intent intent = new Intent(context, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", appInfo.getDetail());
                intent.putExtra("KEY_PACKAGE_NAME", appInfo.getPackageName());
                intent.putExtra("KEY_APP_NAME", appInfo.getAppName());
                intent.putExtra("KEY_LEAK_BITS", appInfo.getLeakBits());
                intent.putExtra("KEY_FILE_PATH", appInfo.getFilePath());
                intent.putExtra("KEY_TYPE", appInfo.getType());
                intent.putExtra("KEY_VIRUS_TYPE", appInfo.getVirusType());
                intent.putExtra("KEY_HIGH_VUL_LIST", appInfo.getHighVulList());
                intent.putExtra("KEY_MEDIUM_VUL_LIST", appInfo.getMediumVulList());
                intent.putExtra("KEY_LOW_VUL_LIST", appInfo.getLowVulList());
                startActivity(intent);
            }
        });
    }

    /**
     * Does no work and returns false.
     */
    @Override
    public boolean onPackageRestarted(Intent pkgInfo, String pkgName, int uid, boolean replacing) {
        return false;
    }

    @Override
    public void onPackageAdded(String pkgName, int uid) {
    }

    @Override
    public void onPackageRemoved(String pkgName, int uid) {
        Logger.debug(TAG, "onPackageRemoved: " + pkgName + ", reason: " + uid);

        // adapter stays null until showResultList has run once, so removals are ignored while only
        // the no-virus panel has been shown.
        if (adapter != null) {
            for (int i = 0; i < virusApps.size(); i++) {
                // Only the first entry with a matching package name is removed, because of the
                // break below. Example: with three entries and a match at index 1, the entry is
                // removed and the size becomes 2. The adapter is then told that item 1 was removed
                // and that range (1, 2) changed.
                if (virusApps.get(i).getPackageName().equals(pkgName)) {
                    virusApps.remove(i);
                    // When the last entry goes, the no-virus panel is shown before the adapter is
                    // notified.
                    if (virusApps.size() == 0) {
                        showNoVirusView();
                    }
                    adapter.notifyItemRemoved(i);
                    adapter.notifyItemRangeChanged(i, virusApps.size());
                    // Hands the package name to dbEventBus; the String event type is what routes
                    // it there.
                    EventBus.getDefault().post(pkgName);
                    break;
                }
            }
        }
    }

    @Override
    public void onPackageChanged(String pkgName, int uid, String[] components) {
    }

    @Override
    public void onExternalAppsAvailable(String[] pkgList) {
    }

    @Override
    public void onExternalAppsUnavailable(String[] pkgList) {
    }

    /**
     * BACKGROUND mode delivers off the main thread when the event is posted from it, so the
     * database delete does not run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void dbEventBus(String packageName) {
        Logger.debug(TAG, "onPackageRemoved: " + packageName);
        MalwareScanDatabase database = MalwareScanDatabase.getInstance(context);
        database.deleteByPackage(packageName);

        ScanUtil.reportScanEvent();

        // Triggers onPayGuardEvent on the main thread, which rereads the list after the record is
        // deleted.
        EventBus.getDefault().post(new UpdateUiMessage());
    }

    /**
     * Shown only with the no-virus panel. The count is the last stored vulnerability scan number,
     * passed along with a singular and a non-singular string resource.
     */
    private void updateScanCount() {
        int count = AppPrefs.getLastVulnerabilityScanNum();
        String scanNumCheck = ActivityUtil.getQuantityString(getActivity(),
                R.string.apps_checked_singular, R.string.apps_checked_non_singular, count);

        mScanNumCheck.setText(scanNumCheck);
        mScanNumCheck.setVisibility(View.VISIBLE);
    }
}
