/*
 * Lists the flagged apps and files copied from ScanningResultActivity's static list, and lets the
 * user open a detail screen, approve (trust) the selected entries, or remove them. Approving
 * writes each entry into the approved database, resets its stored levels and drops it from the
 * adapter. Removing starts the system uninstall for packages and deletes files directly, falling
 * back to a saved or newly requested document-tree grant. Paths that need a grant are queued in
 * pendingFilePaths and retried in onActivityResult under request code 20. A package monitor drops
 * uninstalled packages from the adapter and the stores, and the screen finishes once nothing is
 * left.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.appmanager.Stoppable;
import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanhistory.ReminderScheduler;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdviceUninstallResult extends TrackedActivity
    implements Stoppable, PackageMonitor.PackageListener{
    private static final String TAG = LogTags.makeTag(AdviceUninstallResult.class);

    /**
     * Used inside the anonymous listeners, where this refers to the listener object.
     */
    private final Context context = this;

    private CheckBox selectAllCheckBox = null;

    private Button uninstallButton = null;

    private Button approveButton = null;

    private ListView listView = null;

    private UninstallAppAdapter adapter = null;

    private ArrayList<VirusAppInfo> virusAppList = null;

    private PackageMonitor packageMonitor;

    /**
     * Source type of the entry being approved, recomputed from its vulnerability lists for each
     * entry and then stored with it.
     */
    private int lastResult;

    /**
     * Set by deleteFile just before a tree-access request; requestTreeAccess copies it into the
     * queue.
     */
    private String pendingFilePath;
    /**
     * Paths waiting for document-tree access; cleared at the start of each uninstall click and
     * drained by the request-20 result.
     */
    private final ArrayList<String> pendingFilePaths = new ArrayList<String>();
    /**
     * Out flag for deleteFile; it is reset before each call so a stale true from an earlier file
     * cannot mark this one deleted.
     */
    private boolean fileDeleted = false;

    private void initViews() {
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox_select_all_apks);
        uninstallButton = (Button) findViewById(R.id.advice_uninstall);
        approveButton = (Button) findViewById(R.id.advice_approve);
        listView = (ListView) findViewById(R.id.listview_uninstall);
        adapter = new UninstallAppAdapter(virusAppList, this);
        // The activity is the adapter's listener; stop() below re-syncs the select-all box from
        // the adapter's selected count.
        adapter.setListener(this);
        listView.setAdapter(adapter);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll(selectAllCheckBox.isChecked());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every field of the clicked entry is passed along; request code 2 lets
                // onActivityResult remove the entry whose KEY_FILE_PATH comes back with RESULT_OK.
                Intent intent = new Intent(context, ScanDetailActivity.class);
                intent.putExtra("KEY_PACKAGE_NAME", virusAppList.get(position).getPackageName());
                intent.putExtra("KEY_APP_NAME", virusAppList.get(position).getAppName());
                intent.putExtra("KEY_LEAK_BITS", virusAppList.get(position).getLeakBits());
                intent.putExtra("KEY_FILE_PATH", virusAppList.get(position).getFilePath());
                intent.putExtra("KEY_TYPE", virusAppList.get(position).getType());
                intent.putExtra("KEY_VIRUS_TYPE", virusAppList.get(position).getVirusType());
                intent.putExtra("KEY_VUL_BITS", virusAppList.get(position).getVulBits());
                intent.putExtra("KEY_HIGH_VUL_LIST", virusAppList.get(position).getHighVulList());
                intent.putExtra("KEY_MEDIUM_VUL_LIST", virusAppList.get(position)
                    .getMediumVulList());
                intent.putExtra("KEY_LOW_VUL_LIST", virusAppList.get(position).getLowVulList());
                intent.putExtra("KEY_NEW_ADD_LEAK_BITS", virusAppList.get(position).getAppLabel());
                intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL",
                    virusAppList.get(position).getVirusLevel());
                intent.putExtra("KEY_NEW_ADD_VUL_BITS",
                    virusAppList.get(position).getVirusSignature());
                intent.putExtra("KEY_NEW_ADD_VUL_LEVEL", virusAppList.get(position).getVulCount());
                intent.putExtra("KEY_FLAG", "FROM AdviceUninstallResult");
                startActivityForResult(intent, 2);
            }
        });

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<VirusAppInfo> selectedList = adapter.getSelectedApps();
                int count = 0;

                if (null != selectedList && selectedList.size() > 0) {
                    for (VirusAppInfo app : selectedList) {

                        // Computed before the type branch so that both the package and the file
                        // records store the same source type.
                        lastResult = MarsScanHelper.resolveSourceType(app.getHighVulList(),
                            app.getMediumVulList(),
                            app.getLowVulList());

                        // Type 1 entries are looked up as installed packages so that their version
                        // code and name can be stored; every other type is stored by path as a
                        // file.
                        if (app.getType() == 1) {
                            PackageInfo pinfo;
                            try {
                                pinfo = getPackageManager().getPackageInfo(app.getPackageName(), 0);
                            } catch (Exception e) {
                                Toast.makeText(
                                    getApplicationContext(),
                                    getString(R.string.privacy_unable_to_add_approve),
                                    Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                // The return leaves the whole click handler: entries already
                                // approved stay approved, the rest stay untouched, and neither
                                // reportScanEvent nor the toast runs.
                                return;
                            }

                            PrivacyApprovedDb.getInstance(context).insertApprovedApp(
                                app.getPackageName(),
                                pinfo.versionCode,
                                pinfo.versionName,
                                app.getAppName(),
                                app.getFilePath(),
                                app.getLeakBits(),
                                0,
                                app.getVulBits(),
                                app.getHighVulList(),
                                app.getMediumVulList(),
                                app.getLowVulList(),
                                lastResult);

                            adapter.removeByPackage(app.getPackageName());
                        } else {
                            PrivacyApprovedDb.getInstance(context).insertApprovedFile(
                                app.getPackageName(),
                                app.getAppName(),
                                app.getFilePath(),
                                app.getLeakBits(),
                                0,
                                app.getVulBits(),
                                app.getHighVulList(),
                                app.getMediumVulList(),
                                app.getLowVulList(),
                                lastResult);

                            adapter.removeByFilePath(app.getFilePath());
                        }
                        AnalyticsTracker.getInstance(AdviceUninstallResult.this)
                            .logSecurityScanTrust(
                            app.getAppName(),
                            app.getPackageName());

                        ReminderScheduler scheduler = ReminderScheduler.getWindowStartSeconds();
                        if (null != scheduler) {
                            // The count*1000 offset spaces the records one second apart (now,
                            // now+1000 ms, now+2000 ms) so that entries approved in the same click
                            // get distinct times; count only grows when a scheduler exists.
                            scheduler
                                .insertRecord(System.currentTimeMillis() + count * 1000,
                                    0,
                                    0,
                                    0,
                                    1);
                            count++;
                        }

                        // update status
                        MarsResultStore.getInstance(getApplicationContext())
                            .updatePrivacyLevel(app.getFilePath(), 0);
                        MarsResultStore.getInstance(getApplicationContext())
                            .updateVulnerabilityLevel(
                            app.getFilePath(),
                            0);
                        MalwareScanDatabase.getInstance(context).removeRecord(app.getFilePath());
                    }
                    ScanUtil.reportScanEvent();

                    // The screen closes only when every entry was selected; otherwise it stays
                    // open for the remaining ones.
                    if (selectAllCheckBox.isChecked()) {
                        finish();
                    }

                    Toast.makeText(getApplicationContext(),
                        getString(R.string.privacy_approve_added), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AdviceUninstallResult.this,
                        R.string.trust_need_select_apks, Toast.LENGTH_SHORT).show();
                }

            }
        });

        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VirusAppInfo> selectedList = adapter.getSelectedApps();

                if (null != selectedList && selectedList.size() > 0) {
                    pendingFilePaths.clear();
                    for (VirusAppInfo app : selectedList) {
                        // Package uninstalls finish outside this activity, so those rows are
                        // removed later by onPackageRemoved and not here.
                        if (app.getType() == 1) {
                            uninstallPackage(app.getPackageName());
                        } else {
                            fileDeleted = false;
                            String path = app.getFilePath();
                            deleteFile(path);
                            // The row is removed only when deleteFile succeeded synchronously; a
                            // path handed to requestTreeAccess keeps its row until the request-20
                            // result deletes it.
                            if(fileDeleted){
                                ScanUtil.reportScanEvent();
                                adapter.removeByFilePath(path);
                            }
                        }
                    }
                } else {
                    Toast.makeText(AdviceUninstallResult.this,
                        R.string.uninstall_need_select_apps, Toast.LENGTH_SHORT).show();
                }

                // Only rows already removed in this click count here, which in practice means
                // deleted files.
                if (adapter.getCount() == 0) {
                    finish();
                }
            }
        });

    }

    private void uninstallPackage(String packageName) {
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation; no result is
        // requested, and completion arrives through the package monitor.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(
            Intent.ACTION_DELETE,
            packageUri);
        AdviceUninstallResult.this.startActivity(uninstallIntent);
        Logger.debug(TAG, "package Name:" + packageName);
    }

    @Override
    public void stop() {
        // The box is checked only when the selected count equals the total count, and that
        // includes an empty list (0 == 0).
        if (adapter.getCount() == adapter.countSelected()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
    }

    @Override
    public void onPackageAdded(String packageName, int uid) {

    }

    @Override
    public void onPackageChanged(String packageName, int uid, String[] components) {

    }

    @Override
    public void onPackageRemoved(String packageName, int uid) {
        Logger.debug("Result onPackageRemoved: " + packageName + ", reason: " + uid);
        // Removes the package from the adapter and from both result stores, then reports the
        // change through reportScanEvent.
        adapter.removeByPackage(packageName);
        // Drops the stored scan results so the removed package is no longer reported.
        MarsResultStore.getInstance(context).deleteByPackage(packageName);
        MalwareScanDatabase.getInstance(context).deleteByPackage(packageName);
        ScanUtil.reportScanEvent();
    }

    @Override
    public void onExternalAppsAvailable(String[] packages) {
    }

    @Override
    public void onExternalAppsUnavailable(String[] packages) {

    }

    @Override
    public boolean onPackageRestarted(Intent intent, String packageName, int uid,
        boolean dontKillApp) {
        return false;
    }

    @Override
    public boolean deleteFile(String path){
        try {
            File file = new File(path);
            if(!file.exists()) {
                fileDeleted = true;
                return true;
            }
            if (file.delete()) {
                fileDeleted = true;
                return true;
            } else{
                if (Build.VERSION.SDK_INT >= 21) {
                    pendingFilePath = path;
                    //check tree uri permission
                    if(AppPrefs.hasGrantPermissionForExternalStorage()) {
                        String uriString = AppPrefs.getExternalStorageUri();
                        Uri uri = Uri.parse(uriString);
                        Logger.debug(TAG, "uri string:" + uriString + ", uri name:" + uri);
                        if(ActivityUtil.deleteFileByTreeUri(this, uri, pendingFilePath)){
                            fileDeleted = true;
                            return true;
                        } else{
                            requestTreeAccess();
                            return false;
                        }
    
                    }else {
                        requestTreeAccess();
                        return false;
                    }
                }
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }
    
    /**
     * Only the first path added to the queue launches the permission screen. For example, if three
     * files fail in one click, one screen opens and the queue holds three paths to retry.
     */
    private void requestTreeAccess() {
        pendingFilePaths.add(pendingFilePath);
        if (pendingFilePaths.size() > 1) {
            return;
        }
        Intent intent = new Intent(this, AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_scan_advice");
        startActivityForResult(intent, 20);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 comes from the detail screen. The first entry whose path matches is removed
        // from the backing list, and the adapter is then notified.
        if (requestCode == 2
            && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("KEY_FILE_PATH");
            for (int i = 0; i < virusAppList.size(); i++) {
                if (virusAppList.get(i).getFilePath().equals(filePath)) {
                    virusAppList.remove(i);
                    ScanUtil.reportScanEvent();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        
        if(requestCode == 20 && resultCode == RESULT_OK){
            String uriExtra = data.getStringExtra("uri");
            // The "uri" extra takes precedence; if it is absent, the result intent's data is used
            // as the tree URI.
            Uri treeUri = uriExtra != null ? Uri.parse(uriExtra) : data.getData();
            Logger.debug(TAG, "treeUri:" + treeUri.toString());
            boolean deleted = false;
            // The loop walks backwards so that remove(i) only shifts entries already visited. For
            // example, with [a, b, c], removing b at index 1 leaves a still at index 0.
            for (int i = pendingFilePaths.size() - 1; i >= 0; i--) {
                String path = pendingFilePaths.get(i);
                if (ActivityUtil.deleteFileByTreeUri(this, treeUri, path)) {
                    deleted = true;
                    adapter.removeByFilePath(path);
                    pendingFilePaths.remove(i);
                }
            }
            if(deleted){
                ScanUtil.reportScanEvent();
                //save the uri for later use
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                AppPrefs.setHasGrantPermissionForExternalStorage(true);
                AppPrefs.setExternalStorageUri(treeUri.toString());
                Logger.debug(TAG, "set permission grant:" + treeUri.toString());
            }
            // Any paths left queued trigger a dialog whose Start button opens the system tree
            // picker with request code 20 again, so this same branch retries them.
            if (!pendingFilePaths.isEmpty()) {
                AlertDialog2.AlertDialogBuilder adb = new AlertDialog2.AlertDialogBuilder(AdviceUninstallResult.this);
                adb.setMessage(R.string.sdcard_delete_file_fail);
                adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                adb.setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent treeIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        startActivityForResult(treeIntent, 20);
                        Toast.makeText(AdviceUninstallResult.this, getResources().getString(R.string.sdcard_hint), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                adb.create().show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult");
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        getSupportActionBar().setTitle(R.string.advice_scan_results_title);
        ActivityUtil.setupActivity(this);
        setContentView(R.layout.advice_uninstall_app);

        virusAppList = new ArrayList<VirusAppInfo>();
        // When the static list is null, no views or adapter are set up, and onResume then finishes
        // the activity.
        if (ScanningResultActivity.getVirusApps() != null) {
            virusAppList.addAll(ScanningResultActivity.getVirusApps());
            Logger.debug(TAG, "List size:" + virusAppList.size());
            packageMonitor = new PackageMonitor();
            packageMonitor.register(context, false, this);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (packageMonitor != null) {
            // Unregistering here stops package callbacks after the activity is gone.
            packageMonitor.unregister();
        }
        if (null != listView) {
            listView = null;
        }

    }
    
    @Override
    protected void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult");
        super.onResume();

        // Covers both a missing adapter and an emptied list, for example after returning from the
        // uninstall dialog with every row removed.
        if (null == adapter || (adapter != null && adapter.getCount() == 0)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
    	AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult");
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
}
