/*
 * Provides a manual test screen for the VPN module. Its buttons flip per-package enable flags in
 * the VPN database, start and stop the local or cloud VPN through the TmVpnFragment embedded in
 * the layout, and switch the whitelist and test-product options; another button mails a zipped
 * logcat dump. The fragment is the hub: onCreate registers this activity as its callback, and the
 * remote service handle later passed to tmVpnServiceReady gates every button that queries or
 * starts the VPN. State changes arrive in vpnServiceStateChange, which asks YamatoVPN for the
 * current status and feeds the answer into updateVpnStatus. Views are refreshed from the database
 * in onResume and again once the service is ready.
 */
package com.pelsavio.vpn.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnFragment;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.SharedPerference;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.providers.policy.PolicyPersistanceHelper;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

/**
 * Suppresses lint's API-level check for the whole class, so calls newer than the minimum SDK are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class ModuleTestActivity extends Activity implements TmVpnServiceStateCallback {

    /**
     * Log tag for this class's messages; the nested static helpers repeat the same literal instead
     * of referring to this constant.
     */
    private static final String TAG = "QA_ModuleTest";

    /**
     * Looked up in onCreate by its layout id. It carries out VPN start and stop, certificate
     * checks and the product and whitelist switches, and nearly every button handler dereferences
     * it, so the inflated layout must contain it.
     */
    private TmVpnFragment tmFrag;

    private TextView textViewPackageName;
    private TextView textViewSystemBrowserPackageName;
    private TextView textViewDeviceInfo;

    private TextView txtViewToggleDP;
    private Button btnToggleDP;
    private TextView txtViewToggleTMMS;
    private Button btnToggleTMMS;

    private Button btnToggleTest;


    private Button btnToggleUnitTest;

    /**
     * Written only through updateVpnStatus, which posts the text change to the UI thread.
     */
    TextView textviewVPNState;
    private TextView textviewTestProductEnableState;
    private TextView textviewEnableWhiteList;

    private Button btnGenerateTraffic;

    /**
     * Registered in onCreate and unregistered in onDestroy; unregisterReceiver must be passed this
     * same instance.
     */
    ModuleTestActivity.ErrorEventReceiver errRecev;

    /**
     * Package keys whose enable flags the DP and TMMS toggles flip in the VPN database and
     * updateViews reads back.
     */
    String mDPPkgName = "com.trend.vpn.directpass";
    String mTMMSPkgName = "com.trend.vpn.tmms";

    /**
     * Last answer from the remote service's isVpnConnected, written by OnIsVpnConnected and
     * onStartLocalVpn and read later by ConnResultToast; it stays false until one of those calls
     * succeeds.
     */
    boolean mVpnConnResult = false;

    /**
     * Both runners are created once in onCreate and reused; updateViews reads their running flags,
     * so it depends on onCreate having built them.
     */
    private ModuleTestActivity.VpnTestThread mTestThread;
    private ModuleTestActivity.GenerateTrafficThread mGenerateThread;

    private boolean mIsBound;
    private VpnStateService.State mVpnState;
    private VpnStateService mVpnStateService;
    protected IRemoteTmVPNService mRemoteVpnService = null;

    /**
     * Cached connection state set by updateVpnStatus; OnWhiteListEnable refuses to act while it is
     * false.
     */
    private boolean isVpnConnected = false;
    /**
     * Bound to the thread that creates the activity; its handleMessage ignores every message.
     */
    final Handler handler = new NoOpHandler(this);

    /**
     * Queues the progress toast, then posts the log dump 100 ms later on a Handler of the calling
     * thread. From a button click that is the UI thread, so the logcat copy, the zipping and the
     * mail chooser all run there after the toast has been queued.
     */
    private void collectDebugLog(View v) {
        runOnUiThread(new CollectingLogToast(this));
        new Handler().postDelayed(new DebugLogMailer(this), 100);
    }

    /***
     * Compress file
     */
    final void compressFile(String srcFilePath, String destFileName) {
        // Writes a zip at destFileName holding one entry named after the last path segment of the
        // source: /x/cache/YAMAYODebugLog.txt becomes entry YAMAYODebugLog.txt. A path without '/'
        // keeps its full name, because lastIndexOf returns -1 and the substring then starts at 0.
        try {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFileName)));

            int BUFFERSIZE = 2048;
            byte data[] = new byte[BUFFERSIZE];

            String unmodifiedFilePath = srcFilePath;
            FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
            BufferedInputStream bufInputStream = new BufferedInputStream(fileInputStream, BUFFERSIZE);

            try {

                ZipEntry entry = new ZipEntry(unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));
                zipOutputStream.putNextEntry(entry);
                int count;

                // Copies in 2048-byte chunks until read returns -1. Only the count actually read
                // is written, so a final partial chunk adds no trailing bytes.
                while ((count = bufInputStream.read(data, 0, BUFFERSIZE)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }

            } catch (IOException e) {
                // An error mid-copy is printed, and the finally block still closes both streams.
                e.printStackTrace();
            } finally {
                bufInputStream.close();
                zipOutputStream.close();
            }
        } catch (IOException e) {
            // Errors opening either file are only printed; the caller gets no signal and carries
            // on with whatever exists at destFileName.
            e.printStackTrace();
        }
    }

    private String getDeviceInfo() {
        // Joins manufacturer, model and API level with dashes; manufacturer M, model N on API 28
        // gives M-N-28.
        String result = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT;
        return result;
    }

    private void getRunningApplication() {
        // Logs the process name of each running app process this app can see; nothing is returned
        // or stored.
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
        for (int i = 0; i < pids.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = pids.get(i);
            Log.d(TAG, info.processName);
        }
    }

    private String getSystemBrowserPackageName() {
        // Asks the package manager which activities can view an http URL and returns the package
        // of the first system app among them whose package name contains "browser". With no such
        // match, or on any exception, the result is the empty string.
        String result = "";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://beta-policy.vpn.example/1.0/android.json"));
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
            for (int i = 0; i < info.size(); i++) {
                ResolveInfo rinfo = info.get(i);
                ApplicationInfo ainfo = rinfo.activityInfo.applicationInfo;
                // FLAG_SYSTEM is the bit value 1, so comparing the masked flags to 1 selects
                // exactly the system-installed apps.
                if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if (ainfo.packageName.contains("browser")) {
                        result = ainfo.packageName;
                        break;
                    }
                } else {
                    // Reached only before a match, because a match breaks the loop, so the result
                    // stays empty until a system browser is found.
                    result = "";
                }
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "get system browser package name " + result);

        return result;
    }

    final void sendRequest() {
        ModuleTestActivity.HttpAsyncTask task = new ModuleTestActivity.HttpAsyncTask();
        task.setURL("https://tw.yahoo.com/");
        task.execute();
    }

    private void setAndroidDeviceID (){
        // Reads the secure ANDROID_ID setting and stores it in the SharedPerference singleton. A
        // null result or any exception leaves the fallback NoAndroidId in place, so the store at
        // the end always receives a value.
        String android_id_found = "NoAndroidId";
        try {
            ContentResolver cResolver = getApplicationContext().getContentResolver();
            android_id_found = Settings.Secure.getString(cResolver, Settings.Secure.ANDROID_ID);
            if (android_id_found == null)
            {
                android_id_found = "NoAndroidId";
            }

        }
        catch (Exception e)
        {
        }

        Log.d(TAG, "android_id_found : " + android_id_found);

        SharedPerference.getInstance().setAndroidDeviceID(android_id_found);
    }

    /*
    * Save package enable status to DB
    * */
    private boolean switchPackageStatus(String packageName) {
        // Inverts the stored enable flag for the package and writes it back together with the full
        // version string; a stored true becomes false, and false is returned. check2StopService
        // then lets the fragment react to the new set of enabled products, and the caller relabels
        // its button from the returned value.
        boolean result = false;
        VpnSqliteAdapter db = VpnSqliteAdapter.getInstance();
        boolean isDP = db.getProductEnableFromDB(packageName);
        result = !isDP;
        db.setEnableProduct2DB(packageName, result, VersionInfo.getFullVerString());
        tmFrag.check2StopService();
        return result;
    }

    private void updateDPView(boolean enable) {
        // The button text names the action the next click will take, the opposite of the current
        // state, while the text view shows the current state.
        if (enable) {
            Log.e(TAG, "isDP on");
            btnToggleDP.setText("Disable DP");
            txtViewToggleDP.setText("DP Enabled");
        } else {
            Log.e(TAG, "isDP off");
            btnToggleDP.setText("Enable DP");
            txtViewToggleDP.setText("DP Disabled");
        }
    }

    private void updateGenerateTrafficTestView(boolean isRunning) {
        if (isRunning) {
            btnGenerateTraffic.setText("Stop Generate Traffic");
        } else {
            btnGenerateTraffic.setText("Start Generate Traffic");
        }
    }

    private void updateTMMSView(boolean enable) {
        if (enable) {
            Log.e(TAG, "isTMMS on");
            btnToggleTMMS.setText("Disable TMMS");
            txtViewToggleTMMS.setText("TMMS Enabled");
        } else {
            Log.e(TAG, "isTMMS off");
            btnToggleTMMS.setText("Enable TMMS");
            txtViewToggleTMMS.setText("TMMS Disabled");
        }
    }

    private void updateTestProductView(boolean enable) {

        if (enable) {
            btnToggleTest.setText("Disable Test Product");
            textviewTestProductEnableState.setText("Test Product Enabled");
        } else {
            btnToggleTest.setText("Enable Test Product");
            textviewTestProductEnableState.setText("Test Product Disabled");
        }
    }

    final void updateUnitTestView(boolean isRunning) {
        if (isRunning) {
            btnToggleUnitTest.setText("Stop Unit Test");
        } else {
            btnToggleUnitTest.setText("Start Unit Test");
        }
    }

    /*
    * Update all UI`s views
    * */
    private void updateViews() {
        // Reads both package flags from the database and the test-product flag from the fragment,
        // then pushes all five states into labels. onResume and tmVpnServiceReady both call it, so
        // the screen picks up changes made elsewhere.
        Log.d(TAG, "update module test views");
        VpnSqliteAdapter db = VpnSqliteAdapter.getInstance();
        boolean isDP = db.getProductEnableFromDB(mDPPkgName);
        boolean isTMMS = db.getProductEnableFromDB(mTMMSPkgName);
        boolean isVpnParmiumEnable = tmFrag.isProductVPNEnable();

        updateDPView(isDP);
        updateTMMSView(isTMMS);
        updateTestProductView(isVpnParmiumEnable);
        updateUnitTestView(mTestThread.isRunning());
        updateGenerateTrafficTestView(mGenerateThread.isRunning);
    }

    final void updateVpnStatus(boolean isVpnConnected) {
        // The cached flag is set at once on the calling thread; only the label change is posted to
        // the UI thread, so callers on any thread may use this method.
        this.isVpnConnected = isVpnConnected;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the method parameter, not the field, so the text matches the value passed
                // in even if the field changes before the runnable runs.
                if (isVpnConnected) {
                    textviewVPNState.setText("Vpn connected");
                } else {
                    textviewVPNState.setText("Vpn disconnect");
                }
            }
        });
    }

    /*button event*/
    public void OnIsVpnConnected(View v) {
        Log.e(TAG, "OnIsVpnConnected");
        // Does nothing until tmVpnServiceReady has stored the remote service.
        if (mTmVpnService == null) {
            Log.e(TAG, "mTmVpnService is null");
            return;
        }
        try {
            // A RemoteException leaves the previous cached value, which the toast then shows.
            mVpnConnResult = mTmVpnService.isVpnConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        runOnUiThread(new ConnResultToast(this));
    }

    public void OnMupSignout(View v) {
        Log.e(TAG, "OnMupSignout");
        // Broadcasts the disable-product action with this app's package name under
        // KEY_PRODUCT_PKG; receivers of that action decide what disabling means.
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.DISABLE_PRODUCT");
        intent.putExtra("KEY_PRODUCT_PKG", this.getApplication().getPackageName());
        sendBroadcast(intent);
    }

    public void OnStartWatchDog(View v) {
        Log.e(TAG, "OnStartWatchDog");
        // Calling startService on a service that is already running only delivers another start
        // request to it.
        startService(new Intent(this, TmVpnWatchdogService.class));
    }

    public void OnTestPolicy(View v) {
        Log.e(TAG, "OnTestPolicy");
        Context context = ModuleTestActivity.this;
        PolicyPersistanceHelper helper = PolicyPersistanceHelper.getInstance(context);
        // Logs each persisted policy item's type, group and item; a null list is skipped.
        ArrayList<PolicyItem> lst = helper.getPolicy();
        if (lst != null) {
            for (PolicyItem item : lst) {
                Log.e(TAG, "[[type:" + item.getType() + "], [group: " + item.getGroup() + "] [item:" + item.getItem() + "]]");
            }
        }
    }

    /***
     * Switch DP status
     */
    public void OnToggleDP(View v) {
        Log.e(TAG, "OnToggleDP");

        // The returned value is the newly stored state, so the view is relabeled from it without
        // reading the database again.
        boolean enableDP = switchPackageStatus(mDPPkgName);

        updateDPView(enableDP);
    }

    public void OnToggleGenerateTraffic(View v) {
    }


    public void OnToggleSendDebugLog(View v) {

        Log.d(TAG, "send out debug log");
        collectDebugLog(v);
    }

    /***
     * Switch TMMS status
     */
    public void OnToggleTMMS(View v) {
        Log.e(TAG, "OnToggleTMMS");
        boolean enableTMMS = switchPackageStatus(mTMMSPkgName);

        updateTMMSView(enableTMMS);
    }

    public void OnToggleTestProduct(View v) {
        Log.e(TAG, "OnToggleTestProduct");
        // Flips the fragment's test-product flag and relabels from the inverted value without
        // reading it back, so the label assumes enableProductVPN took effect.
        boolean isEnable = tmFrag.isProductVPNEnable();
        tmFrag.enableProductVPN(!isEnable);
        updateTestProductView(!isEnable);
    }

    public void OnToggleUnitTest(View v) {

        // The certificate check comes before the running test is examined, so without the
        // certificate a running test cannot be stopped from here either.
        if (!tmFrag.isTrustedCertExist()) {
            Toast.makeText(this, "Before start UnitTest function, please install CA", Toast.LENGTH_LONG).show();
            return;
        }

        if (!mTestThread.isRunning()) {
            // Each start wraps the same runner in a fresh Thread, so a start after a stop works.
            // The button label is not refreshed here and changes only on the next updateViews.
            mTestThread.start();
        } else {
            mTestThread.stop();
        }
    }

    public void OnWhiteListEnable(View v) {
        Log.e(TAG, "OnWhiteListEnable - isVpnConnected : " + isVpnConnected);
        if (!isVpnConnected) {
            Toast.makeText(this, "Before switch WhiteList function, please start VPN", Toast.LENGTH_LONG).show();
            return;
        }

        String enableState = textviewEnableWhiteList.getText().toString();

        // The saved preference, not the label text, decides the direction. When false, the
        // whitelist is enabled through the fragment and true is saved; when true, it is disabled
        // and false is saved. The state therefore survives restarts, while the label starts from
        // its layout text.
        if (!PreferenceUtils.isWhiteListEnablePreferences(this, "IS_WHITELIST_ENABLE")) {
            tmFrag.enableWhiteList(true);
            textviewEnableWhiteList.setText("WhiteList Enabled");
            PreferenceUtils.saveWhiteListEnablePreferences(this, "IS_WHITELIST_ENABLE", true);
        } else {
            textviewEnableWhiteList.setText("WhiteList Disabled");
            tmFrag.enableWhiteList(false);
            PreferenceUtils.saveWhiteListEnablePreferences(this, "IS_WHITELIST_ENABLE", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivity");
        // Only RESULT_OK is handled. Request code 3 records the CA as added and retries
        // onStartLocalVpn. Code 2 starts CharonVpnService with the fragment's profile bundle plus
        // command 2, then broadcasts BROADCAST_COMMANDS. Code 1 asks the fragment to start the
        // local VPN.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                PreferenceUtils.saveCAPreferences(getApplicationContext(), "CA_STORE", true);
                try {
                    // Passing null is fine because onStartLocalVpn never reads its View argument.
                    onStartLocalVpn(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                Intent intent = new Intent(this, CharonVpnService.class);
                // The fragment's profile bundle becomes the service intent's extras, with the
                // command value added on top.
                Bundle bundle = tmFrag.getBundleVpnProfile(tmFrag.getVpnProfile());
                bundle.putInt("CHARON_VPN_COMMAND", 2);
                intent.putExtras(bundle);
                startService(intent);

                Intent mInnerIntent = new Intent();
                mInnerIntent.setAction("com.pelsavio.vpn.BROADCAST_COMMANDS");
                sendBroadcast(mInnerIntent);
            } else if (requestCode == 1) {
                tmFrag.startLocalVPN();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controls below are looked up by id in this layout; a missing id yields null, and the
        // first setText or fragment call on it fails.
        setContentView(R.layout.abs__action_bar_title_item);
        Log.d(TAG, "testing app launch");
        textViewPackageName = (TextView) this.findViewById(R.id.tmp_package_name);
        textViewSystemBrowserPackageName = (TextView) findViewById(R.id.tmp_system_package_name);
        textViewDeviceInfo = (TextView) findViewById(R.id.tmp_device_info);
        txtViewToggleDP = (TextView) findViewById(R.id.view_is_DP);
        txtViewToggleTMMS = (TextView) findViewById(R.id.view_is_TMMS);
        textviewVPNState = (TextView) findViewById(R.id.view_vpn_status);
        this.textviewTestProductEnableState = (TextView) findViewById(R.id.view_test_product);
        textviewEnableWhiteList = (TextView) findViewById(R.id.view_is_enable_WhiteList);

        btnToggleDP = (Button) findViewById(R.id.btn_DP);
        btnToggleTMMS = (Button) this.findViewById(R.id.btn_TMMS);
        btnToggleTest = (Button) this.findViewById(R.id.btn_test_product);
        btnToggleUnitTest = (Button) this.findViewById(R.id.btn_test_unit);
        btnGenerateTraffic = (Button) this.findViewById(R.id.btn_generate_traffic);

        textViewPackageName.setText(getApplicationContext().getPackageName() + " Version : " + VersionInfo.getFullVerString());

        tmFrag = (TmVpnFragment) getFragmentManager().findFragmentById(R.id.tm_vpn_service_fragment);
        // Registering here lets the fragment deliver tmVpnServiceReady, vpnServiceStateReady and
        // state changes to this activity.
        tmFrag.registerVPNStateCallback(this);

        errRecev = new ModuleTestActivity.ErrorEventReceiver();

        // Register receiver
        IntentFilter filter = new IntentFilter();
        // Only PROXY_USED is subscribed, the single action ErrorEventReceiver checks for.
        filter.addAction("com.pelsavio.vpn.PROXY_USED");
        this.registerReceiver(errRecev, filter);

        mTestThread = new ModuleTestActivity.VpnTestThread();
        mGenerateThread = new ModuleTestActivity.GenerateTrafficThread();
        setAndroidDeviceID();

        // Only the traffic label is set here; the other labels are filled by updateViews in
        // onResume, which runs after onCreate.
        updateGenerateTrafficTestView(mGenerateThread.isRunning);
        textViewSystemBrowserPackageName.setText(getSystemBrowserPackageName());
        textViewDeviceInfo.setText(getDeviceInfo());

        Log.d(TAG,"check sdcard exist : " + PackageChecker.isExternalStorageAvailable());

        // The boolean result is ignored here.
        PackageChecker.isVPNComponentsExist(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate and passes the same errRecev instance.
        this.unregisterReceiver(errRecev);
    }

    protected void onPasue() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Refreshes from the database and the fragment each time the screen returns, so toggles
        // made elsewhere are shown.
        updateViews();
    }


    public void onStartCloudVpn(View v) throws RemoteException {
        Log.e(TAG, "onStartCloudVpn");

        // The cloud path checks the CA_STORE preference that onActivityResult writes for request
        // code 3, whereas onStartLocalVpn asks the fragment whether the certificate exists.
        if (!PreferenceUtils.isAddCAInPreferences(getApplicationContext(), "CA_STORE")) {
            tmFrag.showCAInstallationDialog();
            return;
        }

        if (mTmVpnService == null) {
            Log.e(TAG, "mTmVpnService == null ");
            return;
        }

        Log.e(TAG, " VPN is Conn: " + String.valueOf(mTmVpnService.isVpnConnected()));

        // Starts the Charon service only when not yet connected; the remote call is made again
        // here instead of reusing the logged value.
        if ((mTmVpnService != null) && !mTmVpnService.isVpnConnected()) {
            tmFrag.startCharonVPNService();
        }
    }

    public void onStartLocalVpn(View v) throws RemoteException {
        Log.e(TAG, "onStartLocalVpn");

        // Checks run in order: OS support, then the trusted certificate (showing the install
        // dialog when absent), then service availability; any failure returns quietly.
        if (!tmFrag.isOSSupportVPN()) {
            return;
        }

        if (!tmFrag.isTrustedCertExist()) {
            tmFrag.showCAInstallationDialog();
            return;
        }

        if (mTmVpnService == null) {
            Log.e(TAG, "mTmVpnService == null ");
            return;
        }

        mVpnConnResult = mTmVpnService.isVpnConnected();
        Log.e(TAG, " VPN is Conn: " + String.valueOf(mVpnConnResult));

        // Unlike the cloud path, the local service is started whatever connection state was
        // recorded just above.
        if (mTmVpnService != null) {
            tmFrag.startLocalVpnService();
        }
    }

    public void onStopVpn(View v) {
        Log.e(TAG, "onStopVpn");
        // The only stop action on this screen; it calls the fragment's Charon stop whichever start
        // path was used.
        tmFrag.stopCharonVPNService();
    }

    /**
     * Fragment callback
     */
    @Override
    public void vpnServiceStateChange(int state) {
        Log.e(TAG, "vpnServiceStateChange !!!");
        // State 4 is the only value handled specially, matching the log message for a failed
        // establishment; the toast is posted to the UI thread.
        if (state == 4) {
            Log.e(TAG, "vpn status : error, can not establish vpn");
            runOnUiThread(new VpnErrorToast(this));
        }
        //Echo current vpn status
        try {
            // Every state change, 4 included, then queries YamatoVPN. Its VpnStatusCallback
            // updates the label and the cached flag; exceptions from the query are only printed.
            YamatoVPN.getStatus(getApplicationContext(), new VpnStatusCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Test thread
     */
    class VpnTestThread implements Runnable {

        Thread mThread;
        private boolean isRunning = false;

        public boolean isRunning() {
            return isRunning;
        }

        void start() {
            // Sets the flag before starting the thread, so the worker's loop sees true on its
            // first check.
            isRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        void stop() {
            // The worker's loop ends once it reads the cleared flag.
            isRunning = false;
            mThread.interrupt();
        }

        @Override
        public void run() {
            try {
                while (isRunning) {
                }

            } catch (Exception e) {
                stop();
            }
        }
    }

    ;

    /**
     * Same start and stop pattern as VpnTestThread; onCreate and updateViews read its isRunning
     * field directly.
     */
    class GenerateTrafficThread implements Runnable {

        Thread mThread;
        private boolean isRunning = false;

        void start() {
            isRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        void stop() {
            isRunning = false;
            mThread.interrupt();
        }

        @Override
        public void run() {
            try {
                while (isRunning) {
                }

            } catch (Exception e) {
                stop();
            }
        }
    }

    ;

    /***
     * Receives proxy-used events
     */
    public class ErrorEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the proxy-used event; the action string is compared case-insensitively.
            if (intent.getAction().equalsIgnoreCase("com.pelsavio.vpn.PROXY_USED")) {
                Log.e(TAG, "proxy used");
            }
        }
    }

    ;

    private class HttpAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled by setURL, which sendRequest calls before execute.
         */
        private String url;

        public void setURL(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Remote service handle, set only by tmVpnServiceReady; it is null until then, which is why
     * each VPN button checks it first.
     */
    IRemoteTmVPNService mTmVpnService;

    @Override
    public void tmVpnServiceReady(IRemoteTmVPNService remoteService) {
        // Stored first, so the button handlers can use it even if the remote calls below throw.
        this.mTmVpnService = remoteService;
        try {

            Log.e(TAG, "tmVpnService connected:" + remoteService.isVpnConnected());

            updateViews();
            // Seeds the VPN label and the cached flag from the service directly, before any
            // state-change callback arrives.
            updateVpnStatus(remoteService.isVpnConnected());

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tmVpnServiceError(int errorid) {

    }

    @Override
    public void vpnServiceStateReady(VpnStateService service) {
        this.mVpnStateService = service;
    }

    static class ConnResultToast implements Runnable {
        /**
         * Reads mVpnConnResult when the runnable executes on the UI thread, so the toast shows the
         * value cached at that moment.
         */
        final ModuleTestActivity activity;

        ConnResultToast(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // Shows the cached mVpnConnResult.
            Toast.makeText(activity, (new StringBuilder("IsVPNConnected:")).append(activity.mVpnConnResult).toString(), Toast.LENGTH_LONG).show();
        }
    }

    static class VpnErrorToast implements Runnable {
        final ModuleTestActivity activity;

        VpnErrorToast(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // This is posted on the UI thread.
            Toast.makeText(activity, "Can not established VPN !!!", Toast.LENGTH_LONG).show();
        }
    }

    static class VpnStatusCallback implements com.pelsavio.vpn.global.YamatoVPN.VPNCallback {
        final ModuleTestActivity activity;

        VpnStatusCallback(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void result(boolean isVPNConnected, boolean isProductEnable) {
            Log.d("QA_ModuleTest", (new StringBuilder("current status --- callback product enable : ")).append(isProductEnable).append(" , vpn : ").append(isVPNConnected).append(", module : ").append(VersionInfo.getFullVerString()).toString());
            // Every branch ends up passing isVPNConnected itself: connected with the product
            // enabled gives true, not connected gives false whatever the product flag, and
            // connected with the product disabled gives true. The product flag reaches only the
            // log.
            if (isProductEnable && isVPNConnected)
                activity.updateVpnStatus(true);
            else
            if (!isVPNConnected)
                activity.updateVpnStatus(false);
            else
            if (isVPNConnected && !isProductEnable)
                activity.updateVpnStatus(true);
        }
    }

    static class NoOpHandler extends Handler {
        final ModuleTestActivity activity;

        NoOpHandler(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            // No messages are handled.
        }
    }

    static class CollectingLogToast implements Runnable {
        final ModuleTestActivity activity;

        CollectingLogToast(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // This runs before the delayed log collection.
            Toast.makeText(activity, "collecting debug log...", Toast.LENGTH_LONG).show();
        }
    }

    static class DebugLogMailer implements Runnable {
        final ModuleTestActivity activity;

        DebugLogMailer(ModuleTestActivity activity) {
            this.activity = activity;
        }

        public void run() {
            try {
                String filePath = activity.getCacheDir().getAbsolutePath();
                // With -d, logcat dumps the current buffer and exits, so the read loop below ends
                // at end of stream; -v long prints each entry with a header line.
                Process process = Runtime.getRuntime().exec("logcat -d -v long");
                File logFile = new File(filePath, "YAMAYODebugLog.txt");
                Log.d("QA_ModuleTest", (new StringBuilder("Preparing debug log collection. file: ")).append(logFile.getAbsolutePath()).toString());
                // Any earlier dump is deleted and the file recreated, so it holds only this run's
                // output.
                if (logFile.exists())
                    logFile.delete();
                logFile.createNewFile();
                FileOutputStream outputstream = new FileOutputStream(logFile);
                PrintStream printFileOutputStream = new PrintStream(outputstream);
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(reader);
                // Copies line by line; readLine strips line endings and println adds them back.
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
                    printFileOutputStream.println(line);
                bufferedReader.close();
                reader.close();
                printFileOutputStream.close();
                outputstream.close();
                // The zip goes to the root of external storage and is attached through a file Uri,
                // while the plain text copy stays in the cache directory.
                activity.compressFile(logFile.getAbsolutePath(), (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append("/YAMATO_DebugLog.zip").toString());
                // Builds a SEND intent with fixed recipients, a subject carrying the full version
                // string, an empty body and the zip as the attached stream, then lets the user
                // pick the mail app.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.EMAIL", new String[] {
                    "qa_one@mail.example", "qa_two@mail.example", "qa_three@mail.example"
                });
                intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder("YAMATO DebugLog Version :")).append(VersionInfo.getFullVerString()).toString());
                intent.putExtra("android.intent.extra.TEXT", "");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "YAMATO_DebugLog.zip")));
                activity.startActivity(Intent.createChooser(intent, "send email"));
                Log.d("QA_ModuleTest", "Email debug log finished");
            }
            catch (IOException e) {
                // An IOException from starting logcat or writing the cache file ends the run
                // before the mail is offered; errors inside compressFile are caught there, so
                // mailing still goes ahead.
                e.printStackTrace();
            }
        }
    }

}
