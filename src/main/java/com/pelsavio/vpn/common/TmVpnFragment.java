/*
 * Runs the app's VPN client as a headless fragment that binds to a shared remote VPN service,
 * exposes product enable and status calls, and drives the VPN permission and certificate flows.
 * onStart calls startTmVpnService, which resets database state and asks YamatoVPN for status; the
 * status callback then binds either to the owning product's package or to a locally started
 * TmVpnCommService, and onStop unbinds again. Once bound, the static mRemoteVpnService backs most
 * public queries, which log and return a default while it is null. Tunnel setup goes through
 * VpnService.prepare and onActivityResult, keyed by the request codes, and certificate choice goes
 * through KeyChain.
 */
package com.pelsavio.vpn.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.proxy.nginx.NginxConfigureTask;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.common.data.VpnConfigManager;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.SharedPerference;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.global.YamatoVPN.VPNCallback;
import com.pelsavio.vpn.mup.MUPAccount;
import com.pelsavio.vpn.notification.NotificationManager;
import com.pelsavio.vpn.service.TmNetworkStateService;
import com.pelsavio.vpn.service.TmVpnCommService;
import com.pelsavio.vpn.service.TmVpnWatchdogService;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.ProxyUtils;
import com.pelsavio.vpn.utils.VpnInfoParser;
import com.pelsavio.vpn.utils.VpnInfoParser.DynamicDirectPassInfo;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.strongswan.android.data.TrustedCertificateEntry;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

public class TmVpnFragment extends Fragment {

    private static final String TAG_FRAG = "TmVPN_Frag";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * choose the next step: starting the local tunnel, starting the cloud tunnel, or finishing the
     * CA install.
     */
    public static final int VPN_REQ_LOCAL_CODE = 1;
    public static final int VPN_REQ_CLOUD_CODE = 2;
    public static final int VPN_ADD_TRUST_CA_CODE = 3;
    /**
     * startLocalVpnService returns this value (0) when it has gone on to tunnel setup; its other
     * results, 1 to 3, mark early exits.
     */
    static final int ERROR = 0;
    boolean isBindNewVPN = false;
    /**
     * Bundle keys written by getBundleVpnProfile next to the plain "_id", "username" and
     * "password" keys.
     */
    public static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
    public static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";

    /**
     * Static, so the alias picked in CertSelectorCallback outlives a fragment instance and feeds
     * every later getVpnProfile call. It is empty until the user picks a certificate.
     */
    public static String selectedUserCertAlias = "";
    /**
     * Set by CertSelectorCallback once both the key and the chain are found. While it is null,
     * addAllowKeyChain and startCharonVPNService open the certificate picker instead of going on
     * to the tunnel.
     */
    protected TrustedCertificateEntry mUserCertEntry = null;

    /**
     * Static binder proxy, set in onServiceConnected and cleared in onServiceDisconnected. The
     * static checkProductVPNEnable reads it without an instance, so all fragments share this one
     * connection.
     */
    protected static IRemoteTmVPNService mRemoteVpnService = null;
    /**
     * bindCommonService sets this as soon as bindService succeeds, before onServiceConnected runs.
     * It can therefore be true while mRemoteVpnService is still null.
     */
    protected boolean mIsBound;
    /**
     * Package of the current binding. bindCommonService compares a requested package against it to
     * decide whether to rebind. It is reset to empty by unbindCommonService.
     */
    private String mBoundPkgName = "";

    /**
     * Listener from registerVPNStateCallback. It receives the proxy when the service connects and
     * a state code on each status push.
     */
    TmVpnServiceStateCallback vpnStateCb;

    private TmVPNStateCallback stateCallback;

    // receives the BIND_NEW_VPN broadcast
    private TmVpnFragment.YamatoReceiver yamatoRec;

    private VpnStateService mVpnStateService;

    /**
     * Package name of the hosting app, stored in onCreate. It identifies this client in every
     * register, unregister, enable and query call to the remote service, and it decides whether
     * startTmVpnService resets the database.
     */
    static String packageName = "";

    /**
     * When true, checkIfProductEnable returns false without querying the service.
     */
    boolean isAutoStarted = false;

    /**
     * Last values pushed through onStatusChange; they are only written here.
     */
    private static boolean isVPNEnabled = false;
    private static boolean isProductEnabled = false;

    /**
     * Callback object handed to the remote service in onServiceConnected. The service uses it to
     * ask for key chain access or a CA install and to push VPN and product state.
     */
    final TmVPNStateCallback.Stub RemoteTmVpnStateCallback = new TmVPNStateCallback.Stub() {
        @Override
        public void onAllowKeychain() throws RemoteException {
            addAllowKeyChain();
        }

        @Override
        public void onShowCaInstall() throws RemoteException {
            showCAInstallationDialog();
        }


        @Override
        public void onStatusChange(boolean isVPNEnable, boolean product) throws RemoteException {
            isVPNEnabled = isVPNEnable;
            isProductEnabled = product;

            if(vpnStateCb != null) {
                // Enabled maps to state 0 and disabled to state 2. No other value is sent from
                // here.
                vpnStateCb.vpnServiceStateChange(isVPNEnabled ? 0 : 2);
            }
        }
    };

    /**
     * Opens the system certificate picker only while no certificate entry is held, limited to RSA
     * keys and preselecting the current alias. The choice arrives asynchronously in
     * CertSelectorCallback, which then starts the cloud tunnel.
     */
    private void addAllowKeyChain() {
        Log.i(TAG_FRAG, ">>> addAllowKeyChain <<<");
        if (mUserCertEntry == null) {
            String alias = getVpnProfile().getUserCertificateAlias();
            KeyChain.choosePrivateKeyAlias(getActivity(),
                    new TmVpnFragment.CertSelectorCallback(),
                    new String[]{"RSA"}, // List of acceptable key types. null for any
                    null, // issuer, null for any
                    null, // host name of server requesting the cert, null if unavailable
                    -1, // port of server requesting the cert, -1 if unavailable
                    alias); // alias to preselect, null if unavailable
        }
    }

    protected ServiceConnection mConnection;

    {
        // Created in an instance initializer, so the connection object exists before any
        // bindCommonService call and the same object is later passed to unbindService.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIsBound = true;
                // Converts the raw binder into the AIDL interface. The listener gets the proxy
                // before the callback is registered.
                mRemoteVpnService = IRemoteTmVPNService.Stub.asInterface(service);
                if (vpnStateCb != null) {
                    vpnStateCb.tmVpnServiceReady(mRemoteVpnService);
                }

                try {
                    // Registering under packageName lets unbindCommonService remove the same entry
                    // later.
                    mRemoteVpnService.registerCallback(packageName, RemoteTmVpnStateCallback);

                    // Already installed
                    if (mRemoteVpnService.isTmCommInstalled() && !PreferenceUtils.getCAPreferences(getActivity().getApplicationContext(), true)) {
                        mRemoteVpnService.addToRuntimeTrustManager();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the proxy makes the query methods fall back to their defaults. Because
                // mIsBound is false, the next bindCommonService binds without comparing packages.
                mIsBound = false;
                mRemoteVpnService = null;
            }
        };

    }

    /**
     * Returns true if the directory already exists or was just created. mkdir creates only the
     * last path element, so a missing parent makes this return false.
     */
    private boolean makeDirectory(File dir) {
        return dir.exists()||dir.mkdir();
    }

    /**
     * On the BIND_NEW_VPN broadcast it drops the current binding, so the next bindCommonService
     * starts from an unbound state.
     */
    private class YamatoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG_FRAG, "receive:" + intent.getAction());

            if (intent.getAction().equals("com.pelsavio.vpn.BIND_NEW_VPN")) {
                unbindCommonService();
            }
        }
    }

    /**
     * Stores ANDROID_ID in SharedPerference. If the lookup returns null or throws, the
     * "NoAndroidId" value is stored instead.
     */
    private void setAndroidDeviceID() {
        String android_id_found = "NoAndroidId";

        try {
            android_id_found =
                    Settings.Secure.getString(
                            getActivity().getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            if (android_id_found == null)
                android_id_found = "NoAndroidId";
        } catch (Exception e) {
        }

        Log.d(TAG_FRAG, "android_id_found : " + android_id_found);

        SharedPerference sp = SharedPerference.getInstance();


        sp.setAndroidDeviceID(android_id_found);
    }

    /**
     * Asks for the VPN permission if needed, then continues with the cloud tunnel request.
     */
    final void setupCloudTUN() {
        Log.d(TAG_FRAG, "setupCloudTUN");

        // prepare returns null once the user has already granted VPN permission. In that case
        // onActivityResult is called directly with RESULT_OK, so both paths end in the same cloud
        // branch.
        Intent intent = VpnService.prepare(getActivity());

        try {
            if (intent != null) {
                Log.d(TAG_FRAG, "intent != null");
                Log.e(TAG_FRAG, "act class name: " + getActivity().getClass().getName());
                // Because the activity starts the request, the system result goes to the
                // activity's onActivityResult. The activity has to pass it on to this fragment for
                // the cloud branch to run.
                getActivity().startActivityForResult(intent, VPN_REQ_CLOUD_CODE);
            } else {
                Log.d(TAG_FRAG, "intent == null");
                onActivityResult(VPN_REQ_CLOUD_CODE, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the VPN permission if needed, then continues with the local tunnel request.
     */
    private void setupLocalTUN() {
        Log.d(TAG_FRAG, "setupLocalTUN");

        // Same permission flow as setupCloudTUN, but it ends in the VPN_REQ_LOCAL_CODE branch,
        // which calls startLocalVPN.
        Intent intent = VpnService.prepare(getActivity());

        try {
            if (intent != null) {
                Log.d(TAG_FRAG, "act class name: " + getActivity().getClass().getName());
                getActivity().startActivityForResult(intent, VPN_REQ_LOCAL_CODE);
            } else {
                Log.d(TAG_FRAG, "intent == null");
                onActivityResult(VPN_REQ_LOCAL_CODE, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void startNetworkStateService() {
        Intent intent = new Intent(this.getActivity().getApplicationContext(),
                TmNetworkStateService.class);
        this.getActivity().getApplicationContext().startService(intent);
    }

    /**
     * Synchronized because onStart and switchNStartNewVPN can both call this. It reads the VPN
     * owner, resets database state, installs the YamatoVPN callback and then requests status; the
     * binding happens later, in that callback.
     */
    synchronized final void startTmVpnService() {
        Log.d(TAG_FRAG, ">>> startTmVpnService <<<");
        try {
            // The owner is read before resetDBState runs, so the callback sees the owner as it was
            // at start.
            ProductInfo productInfo = VpnSqliteAdapter.getInstance().getVPNOwner();

            DBStateManager manager = new DBStateManager();
            manager.init(getActivity().getApplicationContext());

            // The database state is reset on every start except in the "com.pelsavio.vpn.module"
            // package, which keeps its state between runs.
            if(!packageName.equals("com.pelsavio.vpn.module")) {
                manager.resetDBState();
            } else {
                Log.d(TAG_FRAG, "this is testing app won't reset database");
            }

            boolean isAnyProductInUse = false;

            // Also read after the reset and captured as a final, because the anonymous callback
            // runs after this method has returned.
            isAnyProductInUse = manager.isAnyProductInUse();

            Log.e(TAG_FRAG, "isAnyProductOn:" + isAnyProductInUse + " isBindNewVPN:" + isBindNewVPN);
            Log.e(TAG_FRAG, "Owner:" + productInfo);
            final ProductInfo finalProductInfo = productInfo;
            final boolean finalIsAnyProductInUse = isAnyProductInUse;
            // The callback is installed before getStatus so that the status result finds a
            // handler.
            YamatoVPN.setFragmentCallback(new VPNCallback(){
                @Override
                public void result(boolean vpnEnable, boolean productEnable) {
                    try {
                        Log.d(TAG_FRAG, "before enable/disable status --- callback product enable : "
                                + productEnable + " , vpn : " + vpnEnable);

                        boolean isSuccess = false;

                        // Binds to the owner only when the VPN is enabled, some product is in use
                        // and an owner exists. For example, vpnEnable true with no product in use
                        // skips this and falls through to the local service.
                        if (vpnEnable && finalIsAnyProductInUse && finalProductInfo != null) {
                            String productName = finalProductInfo.productName;

                            Log.e(TAG_FRAG, "bind existing vpn: " + finalProductInfo.productName);

                            Log.e(TAG_FRAG, "owner pkgname:" + finalProductInfo.productName);
                            isSuccess = bindCommonService(productName);
                        }

                        // Fallback: it starts TmVpnCommService in this app so that a bind target
                        // exists, then binds to its own package. The second bind result is not
                        // checked.
                        if (!isSuccess) {
                            Log.e(TAG_FRAG, "no vpn host or switch new version ");

                            // Start TmVpnCommService
                            Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
                            intent.setPackage(getActivity().getApplicationContext().getPackageName());
                            getActivity().startService(intent);

                            String pkgName = getActivity().getApplicationContext().getPackageName();
                            bindCommonService(pkgName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Triggers the callback installed above.
            YamatoVPN.getStatus(getActivity().getApplicationContext(), null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unused")
    final void startWatchDog() {
        Intent intent = new Intent(this.getActivity().getApplicationContext(),
                TmVpnWatchdogService.class);
        this.getActivity().getApplicationContext().startService(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG_FRAG, "onCreate");

        // If the external "yamato" folder can't be created, onCreate returns early. The receiver,
        // device ID and packageName are then never set, and packageName keeps whatever value it
        // had before.
        File externalStorage = new File(Environment.getExternalStorageDirectory()
                + File.separator + "yamato");
        boolean externalStorageAvailable = makeDirectory(externalStorage);

        if (!externalStorageAvailable) {
            yamatoRec = null;
            Log.d(TAG_FRAG, "Yamato Folder not existed");
            return;
        }

        setAndroidDeviceID();

        yamatoRec = new TmVpnFragment.YamatoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.vpn.BIND_NEW_VPN");
        // Registered on the application context, so onDestroy has to unregister it on the same
        // context.
        this.getActivity().getApplicationContext().registerReceiver(yamatoRec, filter);

        // Set after the receiver is registered but before onStart, so startTmVpnService and every
        // remote call see this app's package.
        packageName = this.getActivity().getApplicationContext().getPackageName();
        Log.d(TAG_FRAG, "TmVPN module version : " + VersionInfo.getFullVerString());

        Log.d(TAG_FRAG, "TmVpnFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Headless fragment: the view is GONE and takes no layout space.
        View invisibleView = new View(getActivity());
        invisibleView.setVisibility(View.GONE);
        return invisibleView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG_FRAG, "onDestroy");

        // yamatoRec is null when onCreate returned early. Unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if (yamatoRec != null) {
            this.getActivity().getApplicationContext().unregisterReceiver(yamatoRec);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG_FRAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG_FRAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e(TAG_FRAG, "onStart");

        try {
            // The binding is redone on each start and paired with unbindCommonService in onStop.
            startTmVpnService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG_FRAG, "onStop");
        unbindCommonService();
    }

    /**
     * Binds to the service exposed by pkgName under the action pkgName + ".SHARE_COMMON_SERVICE".
     * For example, if the fragment is bound to "a.b", a request for "c.d" unbinds and then binds
     * "c.d", while a repeat request for "a.b" returns true without binding again.
     */
    final boolean bindCommonService(String pkgName) {
        Log.d(TAG_FRAG, "bindCommonService pkgName: " + pkgName + " bound: " + mIsBound);

        if (mIsBound) {
            if (!pkgName.equals(mBoundPkgName)) {
                Log.d(TAG_FRAG, "bindCommonService auto unbind previous one: " + mBoundPkgName);
                unbindCommonService();
            }
        }

        boolean isSuccess = false;
        if (!mIsBound) {
            Intent intent = new Intent(pkgName + ".SHARE_COMMON_SERVICE");
            intent.setPackage(pkgName);
            isSuccess = this.getActivity().getApplicationContext()
                    .bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            if (isSuccess) {
                mIsBound = true;
                mBoundPkgName = pkgName;
            }
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * The callback is unregistered before unbindService, while the binder can still be reached.
     * Both the package and the callback are keyed by packageName, matching onServiceConnected.
     */
    final void unbindCommonService() {
        Log.d(TAG_FRAG, "unbindCommonService bound: " + mIsBound + " boundPkg: " + mBoundPkgName);

        if (mConnection != null) {
            if (mIsBound) {
                if(mRemoteVpnService != null){
                    try {
                        mRemoteVpnService.unregisterCallback(packageName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                this.getActivity().getApplicationContext().unbindService(mConnection);
                mIsBound = false;
                mBoundPkgName = "";
            }
        }
    }

    /**
     * Sends the disconnect broadcast to any receiver listening for that action; nothing is checked
     * on the result.
     */
    public void check2StopService() {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED");
        this.getActivity().getApplicationContext().sendBroadcast(stopIntent);
    }

    /**
     * Same as enableProductVPN(String, boolean) but for an explicit package. It returns true even
     * when unbound or when a call fails.
     */
    public boolean enableProductVPN4Test(String pkgName , String version, boolean flag) {
        boolean result = true;
        if (mRemoteVpnService != null) {
            try {
                mRemoteVpnService.enableProductVPN(pkgName, flag, version);

                // When disabling, the stop broadcast goes out before reloadNGX. This overload
                // reloads in both cases, unlike enableProductVPN(boolean), which reloads only when
                // enabling.
                if (!flag) {
                    check2StopService();
                }
                mRemoteVpnService.reloadNGX();

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    public boolean enableProductVPN(String version, boolean flag) {
        boolean result = true;
        if (mRemoteVpnService != null) {
            try {
                mRemoteVpnService.enableProductVPN(packageName, flag, version);

                if (!flag) {
                    check2StopService();
                }
                mRemoteVpnService.reloadNGX();

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Sends the full version string from VersionInfo. The return value is true in every path, so
     * callers can't detect a failure from it.
     */
    public boolean enableProductVPN(boolean flag) {
        boolean result = true;
        if (mRemoteVpnService != null) {
            try {
                mRemoteVpnService.enableProductVPN(packageName, flag, VersionInfo.getFullVerString());

                if (!flag) {
                    check2StopService();
                } else {
                    mRemoteVpnService.reloadNGX();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * For packages whose name contains "directpass", the VPN info is parsed first and sets the
     * NginxConfigureTask server and the MUPAccount device GUID. Since enableProductVPN(flag)
     * always returns true, the result is false only when parsing throws, and the enable call still
     * runs after that.
     */
    public boolean enableProductVPN(boolean flag, String vpnInfo) {
        boolean result = true;

        if (vpnInfo != null) {
            try {
                // DirectPass products take their server and device GUID from the VPN info
                if (packageName != null
                        && packageName.toLowerCase().contains("directpass")) {
                    DynamicDirectPassInfo dpInfo = VpnInfoParser.getDirectPassInfo(vpnInfo);
                    NginxConfigureTask.DP_SERVER = dpInfo.serverURL;
                    MUPAccount.deviceGUID = dpInfo.guid;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }

        if (!enableProductVPN(flag)) {
            result = false;
        }

        return result;
    }

    /**
     * Needs the service to be bound, because mRemoteVpnService is dereferenced without a null
     * check.
     */
    public void enableWhiteList(boolean flag) {
        try {
            mRemoteVpnService.enableWhiteList(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundles the data of the given profile into a newly created bundle.
     *
     * @param profile the profile whose data is bundled
     * @return the newly created bundle
     */
    public Bundle getBundleVpnProfile(VpnProfile profile) {
        // Builds the extras that the cloud branch of onActivityResult sends to CharonVpnService,
        // including the profile's plain password.
        Bundle bundle = new Bundle();
        bundle.putLong("_id", profile.getId());
        bundle.putString("username", profile.getUsername());
        bundle.putString("password", profile.getPassword());
        bundle.putBoolean(PROFILE_REQUIRES_PASSWORD, profile.getVpnType()
                .getRequiresUsernamePassword());
        bundle.putString(PROFILE_NAME, profile.getName());
        return bundle;
    }

    /**
     * Returns null when unbound or when the remote call throws.
     */
    public String getVPNVersion() {
        String version = null;
        Log.d(TAG_FRAG, ">>> getVPNVersion <<<");
        if (mRemoteVpnService == null) {
            Log.e(TAG_FRAG, "mRemoteVpnService is null");
        } else {
            try {
                version = mRemoteVpnService.getTmCommVersionInfo(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Builds a new fixed profile with id 1 on every call. Only the user certificate alias varies,
     * taken from selectedUserCertAlias.
     */
    public VpnProfile getVpnProfile() {
        VpnProfile profile = new VpnProfile();
        profile.setId(1L);
        profile.setUserCertificateAlias(selectedUserCertAlias);
        profile.setName("test_vpn");
        profile.setGateway("10.1.200.86");
        profile.setVpnType(VpnConfigManager.TEMP_VPNTYPE);
        return profile;
    }

    public boolean isOSSupportVPN() {
        return PackageChecker.isVPNComponentsExist(getActivity().getApplicationContext());
    }

    /**
     * Returns false when unbound or on failure, which callers can't tell apart from a disabled
     * product.
     */
    public boolean isProductVPNEnable() {
        boolean result = false;

        try {
            if (mRemoteVpnService == null) {
                Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
            } else {
                result = mRemoteVpnService.isProductVPNEnable(packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Same query as isProductVPNEnable, for an explicit package.
     */
    public boolean isProductVPNEnable4Test(String pkgName) {
        boolean result = false;

        try {
            if (mRemoteVpnService == null) {
                Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
            } else {
                result = mRemoteVpnService.isProductVPNEnable(pkgName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true whenever the VPN is connected, whether or not the product is enabled; the two
     * branches differ only in their log line. It returns false when auto-started, unbound or
     * disconnected. showCAInstallationDialog and startLocalVpnService stop when this returns true.
     */
    private boolean checkIfProductEnable() {
        boolean result = false;
        try {
            if (isAutoStarted) {
                // skip
            } else {
                if (mRemoteVpnService == null) {
                    Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
                } else {
                    if (isVPNConnected() && mRemoteVpnService.isProductVPNEnable(packageName)) {
                        Log.d(TAG_FRAG, ">>> vpn connected and product enable <<<");
                        result = true;
                    } else if (isVPNConnected()
                            && !mRemoteVpnService.isProductVPNEnable(packageName)) {
                        Log.d(TAG_FRAG, ">>> vpn connected but product not enable <<<");
                        result = true;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Static, so it works without a fragment instance once any instance has bound. It makes two
     * separate remote calls, never invokes cb when unbound, and lets a RemoteException reach the
     * caller.
     */
    public static void checkProductVPNEnable(ProductVPNCallback cb) throws RemoteException {
        if (mRemoteVpnService != null) {
            boolean isVpnConnected = mRemoteVpnService.isVpnConnected();
            boolean isProductEnable = mRemoteVpnService.isProductVPNEnable(packageName);
            cb.isProductEnable(isProductEnable, isVpnConnected);
        } else {
            Log.e(TAG_FRAG, "remote service is null");
        }
    }

    /**
     * Fetches the root CA from the service and asks PackageChecker whether the system store
     * already trusts it. Returns false when unbound.
     */
    public boolean isTrustedCertExist() {
        boolean result = false;

        if (mRemoteVpnService != null) {
            Log.d(TAG_FRAG, "check is trusted yamato rootCA already exist");
            try {
                // getBytes uses the platform default charset to turn the returned certificate
                // string into bytes.
                byte[] ca = mRemoteVpnService.getRootCA().getBytes();
                result = PackageChecker.isTrustedCertExist(ca);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (result) {
                Log.d(TAG_FRAG, "yamato rootCA already exist");
            } else {
                Log.d(TAG_FRAG, "yamato rootCA not exist");
            }
        }

        return result;
    }

    /**
     * cb is never invoked when unbound, and a RemoteException reaches the caller.
     */
    public void isVPNConnected(VPNConnectedCallback cb) throws RemoteException {
        if (mRemoteVpnService != null) {
            cb.isConnected(mRemoteVpnService.isVpnConnected());
        } else {
            Log.e(TAG_FRAG, "remote sericvce is null");
        }
    }

    public boolean isVPNConnected() {
        boolean result = false;
        Log.d(TAG_FRAG, ">>> isVPNConnected <<<");
        try {
            if (mRemoteVpnService == null) {
                Log.e(TAG_FRAG, "mRemoteVpnService is null!!");
            } else {
                result = mRemoteVpnService.isVpnConnected();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only RESULT_OK is handled, so cancelling either prompt ends the flow silently. A CA install
     * leads to startLocalVpnService, then setupLocalTUN, then the local branch and startLocalVPN.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG_FRAG, ">>> onActivityResult request[" + requestCode + "] result[" + resultCode
                + "] <<<");

        Activity activity = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VPN_ADD_TRUST_CA_CODE) {
                // The preference is saved before the VPN restarts, so onServiceConnected later
                // finds the CA stored.
                PreferenceUtils.saveCAPreferences(activity.getApplicationContext(), "CA_STORE",
                        true);
                startLocalVpnService();
                return;
            } else if (requestCode == VPN_REQ_CLOUD_CODE) {
                // Sends the fixed profile with VPN_COMMAND 2 to CharonVpnService, then broadcasts
                // BROADCAST_COMMANDS.
                Intent charonIntent = new Intent(getActivity(), CharonVpnService.class);
                Bundle bundle = getBundleVpnProfile(getVpnProfile());
                bundle.putInt("VPN_COMMAND", 2);
                charonIntent.putExtras(bundle);
                getActivity().startService(charonIntent);

                Intent stateIntent = new Intent();
                stateIntent
                        .setAction("com.pelsavio.vpn.BROADCAST_COMMANDS");
                getActivity().sendBroadcast(stateIntent);

            } else if (requestCode == VPN_REQ_LOCAL_CODE) {
                Log.d(TAG_FRAG, "VPN_REQ_LOCAL_CODE");
                startLocalVPN();
            }
        }
    }

    /**
     * Does nothing while the VPN is connected or while unbound. Otherwise it offers the service's
     * root CA to the system install screen, and the result returns as VPN_ADD_TRUST_CA_CODE.
     */
    public void showCAInstallationDialog() {

        Log.e(TAG_FRAG, "showCAInstallationDialog");

        if (checkIfProductEnable()) {
            return;
        }

        try {
            if (mRemoteVpnService != null) {
                byte[] ca = mRemoteVpnService.getRootCA().getBytes();
                Intent installIntent = new Intent("android.credentials.INSTALL");
                installIntent.putExtra("name", "PelsaVio Trust CA");// certificate
                installIntent.putExtra("CERT", ca);
                getActivity().startActivityForResult(installIntent, VPN_ADD_TRUST_CA_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-stage start: without a certificate entry, the picker opens and its callback continues to
     * setupCloudTUN. Once an entry is held, the tunnel is set up directly.
     */
    public void startCharonVPNService() {

        try {

            if (mUserCertEntry == null) {
                addAllowKeyChain();
            } else {
                setupCloudTUN();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks TmVpnCommService to start the local VPN with VPN_COMMAND 1. It is reached through the
     * VPN_REQ_LOCAL_CODE result.
     */
    public void startLocalVPN() {
        Log.d(TAG_FRAG, "startLocalVPN");
        Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VPN_COMMAND", 1);
        intent.putExtras(bundle);
        getActivity().getApplicationContext().startService(intent);
    }

    /**
     * Results: 1 when the OS lacks the VPN components, 2 when a proxy is in use (after a
     * notification is sent), 3 when the VPN is already connected, and 0 once tunnel setup has
     * begun. The do/while(false) lets each check leave through break.
     */
    public int startLocalVpnService() {
        Log.d(TAG_FRAG, ">>> startLocalVpnService <<<");
        int result = ERROR;

        do {
            if (!isOSSupportVPN()) {
                result = 1;
                break;
            }

            if (ProxyUtils.isProxyUsed(getActivity().getApplicationContext())) {
                Log.d(TAG_FRAG, "DISABLE VPN due to proxy enabled");
                NotificationManager.sendProxyEnabledNotification(getActivity()
                        .getApplicationContext());
                result = 2;
                break;
            }

            if (checkIfProductEnable()) {
                result = 3;
                break;
            }

            Log.d(TAG_FRAG, "start local vpn service");
            setupLocalTUN();
            result = ERROR;
        } while (false);

        return result;
    }

    /**
     * Stops the VPN by sending VPN_COMMAND 3 to TmVpnCommService.
     */
    public void stopCharonVPNService() {
        Log.d(TAG_FRAG, "stopCharonVPNService");
        Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VPN_COMMAND", 3);
        intent.putExtras(bundle);
        getActivity().getApplicationContext().startService(intent);
    }

    /**
     * Marks the CA as stored and enables this product with the current version on the existing
     * binding. It then reruns startTmVpnService so that the binding is chosen again from fresh
     * status.
     */
    public void switchNStartNewVPN() {

        Log.e(TAG_FRAG, "switchNStartNewVPN");
        PreferenceUtils.saveCAPreferences(getActivity().getApplicationContext(), "CA_STORE", true);
        enableProductVPN(true);

        try {
            startTmVpnService();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void registerCallback(TmVPNStateCallback cb) {
        stateCallback = cb;
    }

    public void registerVPNStateCallback(TmVpnServiceStateCallback cb) {
        vpnStateCb = cb;
    }

    /**
     * Sends this app's package and the given version to the service. It is skipped with a log when
     * unbound.
     */
    public void setVPNVersion(String version) {
        Log.d(TAG_FRAG, ">>> setVPNVersion <<<");
        if (mRemoteVpnService == null) {
            Log.e(TAG_FRAG, "mRemoteVpnService is null");
        } else {
            TmVPNVersionInfo info = new TmVPNVersionInfo();
            info.setPkg(packageName);
            info.setVersion(version);
            try {
                mRemoteVpnService.updateTmVPNVersionInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // reload product vpn
    public void reloadProductVPN() {
        // Sends VPN_COMMAND 6 to TmVpnCommService.
        Intent intent = new Intent(getActivity().getApplicationContext(), TmVpnCommService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("VPN_COMMAND", 6);
        intent.putExtras(bundle);
        getActivity().getApplicationContext().startService(intent);

    }

    /**
     * Receives the alias the user picked, keeps the matching certificate and starts the cloud tunnel.
     */
    private class CertSelectorCallback implements KeyChainAliasCallback {

        @Override
        public void alias(String alias) {

            // With a null alias, nothing is stored and the tunnel is not started.
            if (alias == null) {
                // user has explicitly denied access
                return;
            }
            try {
                PrivateKey key = KeyChain.getPrivateKey(getActivity().getApplicationContext(), alias);
                X509Certificate[] chain = KeyChain.getCertificateChain(
                        getActivity().getApplicationContext(), alias);
                if (key != null && chain != null) {
                    assert (chain.length >= 1);
                    // KeyChain returns the chain with the user's own certificate first, so
                    // chain[0] is the certificate kept for this alias.
                    mUserCertEntry = new TrustedCertificateEntry(alias, chain[0]);
                }
            } catch (KeyChainException e) {
                // A failed lookup clears the entry, yet the code below still stores the alias and
                // starts the cloud tunnel.
                mUserCertEntry = null;
            } catch (InterruptedException e) {
                mUserCertEntry = null;
            }

            // The chosen alias is kept in selectedUserCertAlias so that later profiles from
            // getVpnProfile use it.
            selectedUserCertAlias = alias;
            // This profile stays local. The cloud branch of onActivityResult builds its own
            // profile, which picks up the alias through selectedUserCertAlias.
            VpnProfile profile = getVpnProfile();
            profile.setUserCertificateAlias(alias);
            setupCloudTUN();
        }


    }
}
