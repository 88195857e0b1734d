/*
 * Runs a bound Android service that other packages call through an AIDL binder to coordinate one
 * shared local VPN: it starts an nginx proxy, then asks CharonVpnService to start or stop the
 * strongSwan tunnel, and records which package owns the VPN through VpnSqliteAdapter.
 * setVpnConnect is the hub: on connect it starts two HandlerThread polling loops (proxy setting
 * every 5 s, root CA presence every 60 s) that stop the tunnel when a check fails; on disconnect
 * it ends those loops and clears the owner. State changes go out to the TmVPNStateCallback
 * listeners held per package in mListeners. onCreate must run before any binder call, since it
 * sets adapter and mNginxServce, which those calls use.
 */
package com.pelsavio.vpn.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.pelsavio.proxy.nginx.NginxEventListener;
import com.pelsavio.proxy.nginx.NginxService;
import com.pelsavio.tmmssuite.gpblocker.PlugTmmsJni;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVPNServiceCallback;
import com.pelsavio.vpn.common.TmVPNStateCallback;
import com.pelsavio.vpn.common.TmVPNVersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.SharedPerference;
import com.pelsavio.vpn.providers.ProviderManager;
import com.pelsavio.vpn.providers.policy.PolicyProvider;
import com.pelsavio.vpn.utils.ProxyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.TrustedCertificateManager;

/**
 * Common part of vpn service.
 */
public class TmVpnCommService extends Service{

    private static final String TAG = "TmVpnCommService";
    private static final String TAG_DB = "TmVPNServ_DB";
    
    public static final String VPN_VERSION_NO = "VPN_VERSION_NO";
    public static final String PKG_NAME = "PKG_NAME";
    
    /**
     * Message codes for the proxy polling handler. cleanHandlerInHandlerThreads sends
     * CONTINUE_CHECK and STOP to both handlers, which works because the _CA codes below carry the
     * same numbers (1 and 3).
     */
    static final int START = 0;
    static final int CONTINUE_CHECK = 1;
    static final int STOP = 3;
    
    /**
     * Message codes for the certificate polling handler; they must stay numerically equal to
     * START, CONTINUE_CHECK and STOP, because the cleanup path uses only the non-CA names.
     */
    static final int START_CA = 0;
    static final int CONTINUE_CHECK_CA = 1;
    static final int STOP_CA = 3;
    
    /**
     * Static, so it is shared by every instance in the process; maps a package name to the
     * TmVPNServiceCallback it passed to register. Entries are removed only by switchVpnService.
     */
    static HashMap listenerMap= new HashMap();  //package name and its binding service
    
    /**
     * Package name to TmVPNStateCallback, at most one callback per package. Callers also lock on
     * the map for compound steps such as remove-then-put and the snapshot in
     * notifyVPNStateCallbacks.
     */
    final Map mListeners = Collections.synchronizedMap(new HashMap());
    
    /**
     * Created in onCreate over the app files directory; used for proxy start and reload, proxy
     * port lookup, root CA queries and the certificate check.
     */
    NginxService mNginxServce;

    private final Random mGenerator = new Random(); // Random number generator
    /**
     * Set from the VpnSqliteAdapter singleton in onCreate; binder methods and
     * notifyVPNStateCallbacks read it, so they depend on onCreate having run.
     */
    VpnSqliteAdapter adapter;
    
    /**
     * Both handlers stay null until the first connect report, which is why
     * cleanHandlerInHandlerThreads checks them for null.
     */
    private Handler checkVpnConnectivityHandler;
    private Handler checkTrustedCertHandler;
    HandlerThread checkVpnConnectivityHandlerThread;
    HandlerThread checkTrustedCertHandlerThread;
    private CommandBroadcastRecevier recv;
    
    /**
     * Written by setVpnConnect on binder threads and read by the two polling threads and
     * notifyVPNStateCallbacks; setVpnConnect compares against it to detect real transitions.
     */
    public boolean isVPNConnected = false;
    
    public TmVpnCommService(){
    }

    /**
     * AIDL binder
     */
    private final IRemoteTmVPNService.Stub mVpnServiceBinder = new IRemoteTmVPNService.Stub() {
        // Lives on the stub instance and starts at 0 until updateVersion is called; it is not
        // stored in the database, so each new service instance starts again at 0.
        public int GLOBAL_VAR = 0;

        /**
         * Get the latest version of tmcomm calling this function for later version comparison.
         *
         * @return tm vpn engine version.
         */
        public int getLatestVersion(){
            return GLOBAL_VAR;
        }

        /**
         * Get the version stored in the db for the given package.
         *
         * @return tm vpn engine version.
         */
        public String getTmCommVersionInfo(String pkgName) {
            Log.e(TAG, "getTmCommVersionInfo:" + pkgName);
            // Reads the stored record for that package and returns only its version string.
            TmVPNVersionInfo vInfo = adapter.getVersionInfoFromDb(pkgName);
            Log.e(TAG, "db read version:" + vInfo);
            return vInfo.getVersion();

        }

        /**
         * Updating the version info is not handled here.
         *
         * @param info : version info of vpn
         */
        public void updateTmVPNVersionInfo(TmVPNVersionInfo info) {

        }

        /**
         * Stores the latest version number.
         *
         * @param version integer of latest version
         */
        public void updateVersion(int version) {
           GLOBAL_VAR = version;

       }

       /**
        * REMOTE API
        *
        * @return return the current vpn service owner, null if none has been set
        */
       public String getCurrentVpnServiceOwner(){
           // Get the current vpn service owner

           return vpnServOwner;
       };

       /**
        * The new VPN service requests switching to it
        *
        * @param currPkg : the install package name of requesting vpn
        */
       public void switchVpnService(String currPkg) {
           // stopSelf only asks the system to stop the service, so the map removal and logging
           // below still run; while clients remain bound the service stays alive.
           stopSelf();
           // Drops the requesting package's TmVPNServiceCallback from the static map.
           listenerMap.remove(currPkg);
           Log.e(TAG, "switchVpnService curr :" + currPkg);
           Log.e(TAG, "listenerMap size: " + listenerMap.size());

       }

       @Override
       public boolean isVpnConnected(){
           Log.i(TAG, "isVPNConnected:" + isVPNConnected);

           return isVPNConnected;
       }
        
        public void setVpnConnect(boolean isConnect, boolean isBindNewVPN, int reason) {
            
            Log.d(TAG, "setVpnConnect : " + isConnect + " current VPN status : " + isVPNConnected + " errorCode : " + reason);
            // This local adapter shadows the field; both come from the same getInstance singleton.
            VpnSqliteAdapter adapter = VpnSqliteAdapter
                    .getInstance();

            if(isConnect){
                /**
                 * The product is ready to be connected:
                 *  1. Start the proxy and trusted cert checks
                 *  2. Store the current vpn owner into DB
                 */
                checkifNeedToStopVpnDurningTheConnection();

                // An empty vpn_host table means no owner is stored yet, so a row is inserted;
                // otherwise the stored owner is updated. In both cases the owner written is this
                // service's own package, not the caller's.
                if (isOwnerIsEmpty()){
                    // DB doesn't exists the owner inside
                    adapter.insertProduct2ServivcOwner(getApplicationContext().getPackageName());  // Always insert the current package into vpn owner table
                }else{
                    // Should always overwrite the current vpn service owner
                    adapter.updateCurrentVPNOwner(getApplicationContext().getPackageName());
                }

                printDebugLog();
            }else{
                /**
                 * 1. Stop the threads included in this service.
                 * 2. Remove the vpn owner from the db
                 */
                cleanHandlerInHandlerThreads();
                // Runs after the polling loops are told to stop, so the database shows no owner
                // while the service winds down.
                adapter.deleteVPNOwner();
            }

            // Callbacks fire only on a real change: going from false to true sends code 0, and
            // from true to false sends 2. If the state is unchanged and reason is 2, code 4
            // (connect error) goes out; any other repeated call notifies no one.
            if(isVPNConnected != isConnect){
                isVPNConnected = isConnect;
                if(isConnect){
                    notifyVPNStateCallbacks(0);
                }else{
                    notifyVPNStateCallbacks(2);
                }
            }else if(reason == 2){
                Log.e(TAG, "connect VPN error");
                notifyVPNStateCallbacks(4);
            }
            
            Log.d(TAG, "setVpnConnect : notifyNewVPN " + isBindNewVPN);

            // For a new-VPN handover, this service's package is broadcast so another product can
            // take over, then the service stops whatever the connect flag was.
            if(isBindNewVPN){
                Intent intent;
                // Share information to the product
                intent = new Intent();
                intent.setAction("com.pelsavio.vpn.BIND_NEW_VPN");
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
                intent.putExtras(bundle);
                sendBroadcast(intent);
                stopSelf();
            }else{
                // A plain connect keeps the service running; a plain disconnect always ends with
                // stopSelf.
                if(!isConnect)
                    stopSelf();
            }

        }
        
        public void registerCallback(String packageName,
                TmVPNStateCallback cb) {
            // Remove-then-put under the map lock replaces any earlier callback for the same
            // package. The entry then stays until unregisterCallback or a DeadObjectException
            // during notification.
            synchronized (mListeners) {
                Log.i(TAG, "registerCallback: " + packageName);
                mListeners.remove(packageName);
                mListeners.put(packageName, cb);
            }
        }
        
        public void unregisterCallback(String packageName) {
            synchronized (mListeners) {
                Log.i(TAG, "unregisterCallback: " + packageName);
                mListeners.remove(packageName);
            }
        }

        @Override
        public void enableWhiteList(boolean enable) {
            Log.i(TAG, "enableWhiteList:" + enable);
            // The boolean becomes 1 or 0 for CharonVpnService.
            CharonVpnService.enableWhiteList(enable ? 1 : 0);
        }

        @Override
        public void register(String pkg_name, TmVPNServiceCallback cb){
            // A second register from the same package overwrites its earlier callback; the static
            // map has no lock, while binder calls run on the binder thread pool.
            listenerMap.put(pkg_name, cb); // register with packag name
            Log.e("CommonVpn","register (key size:"+listenerMap.size()+")");
            Log.e("CommonVpn","register (listener : "+ cb + ")");
        };
        
        public boolean isProductVPNEnable(String productPackage){
            // The enable flag comes straight from the database, so it reflects the last
            // enableProductVPN call for that package.
            boolean isEnable = adapter.getProductEnableFromDB(productPackage);
            Log.i(TAG, "isProductVPNEnable:" + productPackage + "==>" + String.valueOf(isEnable));
            return isEnable;
        }
        
        public void enableProductVPN(String productPackage, boolean isEnable, String version){
            Log.i("co-exist[TMVPN]", "enableProductVPN:" + productPackage + ", isEnable:" + String.valueOf(isEnable));
            VpnSqliteAdapter adapter = VpnSqliteAdapter.getInstance();
            // Persists the flag and version before the list dump and the owner check, so
            // isNeedSwitchOwner sees the new version.
            adapter.setEnableProduct2DB(productPackage, isEnable, version);

            // The list is read only to log every product's enable state and version.
            ArrayList<VpnSqliteAdapter.ProductInfo> pinfolist = adapter.getProductList();

            if (pinfolist != null && pinfolist.size() > 0) {
                Log.d(TAG, "**********************************************************************************");
                for (VpnSqliteAdapter.ProductInfo pinfo : pinfolist) {
                    Log.d(TAG, "product: " + pinfo.productName + "    isEnabled:" + pinfo.isEnable
                            + "   version:" + pinfo.version);
                }
                Log.d(TAG, "**********************************************************************************");
            }else{
                Log.e("co-exist[TMVPN]", "pinfolist is null or size <0");
            }
            
            // Only enabling can trigger a switch. For example, if owner A is at "1.0" and B is
            // enabled at "2.0" and becomes the top version product, changeVPNService stops the
            // tunnel with the new-VPN flag set; disabling never switches.
            if(isEnable && isNeedSwitchOwner(productPackage)){
                changeVPNService();
            }
        };

        @Override
        public String getRootCA() {
            // Delegates to the nginx service created in onCreate.
            return mNginxServce.getRootCA();
        }

        @Override
        public void startYamatoLocalVPN() {
            // Follows the same path as command code 1 in onStartCommand.
            startNginx();
        }

        @Override
        public void reloadNGX(){
            reloadNginx();
        }
        
        @Override
        public void stopVpn() {
            // Force to stop VPN service
            stopSelf();
        }
        
        @Override
        public void setVpnServiceOwner(String packageName){
            // Changes the static in-memory owner only; this is separate from the database owner
            // table that setVpnConnect maintains.
            if(vpnServOwner == null || !vpnServOwner.equals(packageName)){
                vpnServOwner = packageName;
            }
        }

        @Override
        public boolean isTmCommInstalled() {
            // Counts as installed only when the nginx service exists and reports a root CA.
            return mNginxServce != null && mNginxServce.getRootCA() != null;
        }

        @Override
        public void addToRuntimeTrustManager() {
            // Reloads the strongSwan trusted certificate store so newly installed certificates are
            // picked up.
            TrustedCertificateManager.getInstance().reload();
        }
    };
    
    /**
     * Reads ANDROID_ID and falls back to "NoAndroidId" when it is null or the lookup throws, so
     * SharedPerference always gets a non-null value.
     */
    private void setAndroidDeviceID(){
        String androidId = "NoAndroidId";
        try{
            
            androidId = Settings.Secure.getString(
                    getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            
            if(androidId==null){
                androidId = "NoAndroidId"; // fall back when no id is available
            }
        }catch(Exception e){
        }

        Log.d(TAG, "android_id_found : " + androidId);
        
        SharedPerference sp = SharedPerference.getInstance();
        sp.setAndroidDeviceID(androidId);
        
        
    }
    

    @Override
    public void onCreate() {
        // Order matters: the device id and adapter are set first, then mNginxServce, and only then
        // is the receiver registered, so a broadcast that leads to reloadNginx finds the nginx
        // service already created.
        Log.i(TAG, "onCreate");
        super.onCreate();
        
        setAndroidDeviceID();
        
        this.adapter = VpnSqliteAdapter.getInstance();

        // Set the CommandBoardCastReceiver for later use
        recv = new CommandBroadcastRecevier();
           
        // nginx files live under the app's private files directory.
        mNginxServce = new NginxService(this.getFilesDir().getAbsolutePath());

        // Six actions are registered, but CommandBroadcastRecevier acts only on VPN_DISCONNECTED
        // and drops the rest.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.pelsavio.vpn.BROADCAST_COMMANDS");
        intentFilter.addAction("com.pelsavio.vpn.watchdog.ack_alive");
        intentFilter.addAction("com.pelsavio.vpn.state.CONNECTED");
        intentFilter.addAction("com.pelsavio.vpn.state.CONNECTING");
        intentFilter.addAction("com.pelsavio.vpn.state.DISABLE");
        intentFilter.addAction("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED");
        
        // Register the respect intents
        registerReceiver(recv, intentFilter);
        
        // The network state service is started through the application context whenever this
        // service is created.
        startNetworkStateService();
        
    }
    
    @Override
    public void onDestroy() {
        // Only the polling loops and the receiver are torn down here; the proxy and tunnel are
        // left to their own stop commands.
        super.onDestroy();
        Log.d(TAG, "TmVpnCommService onDestory !!");
        cleanHandlerInHandlerThreads();
        unregisterReceiver(recv);
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        Log.d(TAG,"onStartCommand");
        if(intent != null){
            // A missing extra yields -1, meaning "no command". Every path returns START_STICKY, so
            // the system may restart the service with a null intent, which is why null is
            // accepted.
            int commandCode = intent.getIntExtra("VPN_COMMAND", -1);
            if(commandCode != -1){
                Log.d(TAG,"command code : " + commandCode);
                if(commandCode == 1){
                    // start nginx
                    startNginx();
                }else if(commandCode == 3){
                    // stop charon vpn
                    stopCharonVPNService();
                }else if(commandCode == 6){
                    // reload nginx
                    reloadNginx();
                }else{
                    Log.d(TAG, "onStartCommand - not vpn command");
                }
                // Unknown command codes are logged and still keep the service sticky.
                return Service.START_STICKY;
            }
        }
        Log.d(TAG, "onStartCommand - intent is null");
        
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Every client receives the same AIDL stub; LocalBinder is never returned here.
        return mVpnServiceBinder;
    }
    
    public void startNginx(){
        Log.d(TAG, "startNginx");
        // When nginx is down it is started asynchronously, and the tunnel is started only in
        // onSuccess. On failure only a log line is written and the tunnel stays down; when nginx
        // is already alive the tunnel starts at once.
        if (!mNginxServce.isNginxAlive()) {
            // Proxy is not alive, need to start proxy.
            Log.d(TAG, "nginx is not alive, need to start nginx");
            mNginxServce.startNginx(new NginxEventListener() {
                
                @Override
                public void onSuccess() {
                    Log.d(TAG, "start nginx successfully");
                    startCharonLocalVPNService();
                    // Runs only after the tunnel start request has been sent, and only on a fresh
                    // nginx start, not when nginx was already alive.
                    PlugTmmsJni.enablePlug(TmVpnCommService.this.getApplicationContext());
                }

                @Override
                public void onFailed() {
                    Log.e(TAG, "can not start nginx !!");
                }

                @Override
                public void onRequestConfig() {
                    Log.d(TAG, "request config");
                    // generate nginx configuration file
                    mNginxServce.generateNginxConfig(false);
                    
                }
            });
        }else{
            Log.d(TAG, "nginx is alive, no need to start nginx");
            startCharonLocalVPNService();
        }
    }
    
    public void stopCharonVPNService(){
        Log.d(TAG, "stopCharonVPNService");

        Intent intent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle bundle = new Bundle();
        // Command 3 is sent to CharonVpnService through startService; changeVPNService sends the
        // same value plus a new-VPN flag.
        bundle.putInt("CHARON_VPN_COMMAND", 3);
        intent.putExtras(bundle);
        startService(intent);
    }
    
    final void startCharonLocalVPNService(){
        Log.d(TAG, "startCharonLocalVPNService");
        
        Intent intent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CHARON_VPN_COMMAND", 1);
        // Command 1 is sent together with the port string that the nginx service reports.
        bundle.putString("CHARON_PROXY_PORTS", mNginxServce.getProxyPorts());
        intent.putExtras(bundle);
        startService(intent);
    }
    
    private void startNetworkStateService(){
        Intent intent = new Intent(getApplicationContext(), TmNetworkStateService.class);
        getApplicationContext().startService(intent);
    }
    
    final void updatePolicy(){
        Log.d(TAG, "updatePolicy triggered...");
        ProviderManager providerManager = ProviderManager.getInstance();
        
        // Returns early when ProviderManager has no providers yet, so a reload that finishes too
        // soon updates no policy.
        if( providerManager.getProviders().size() <= 0){
            Log.d(TAG, "updatePolicy failed : provders not init yet");
            return;
        }
        
        Log.d(TAG, "updatePolicy after nginx start / reload ..." + providerManager.getProviders().size());
        try{
            // Lookup or cast failures are caught and only logged, so policy errors never reach the
            // nginx callback.
            PolicyProvider policyProvider = (PolicyProvider)providerManager.getProvider(PolicyProvider.class);
            policyProvider.update();
        }catch(Exception e){
            Log.d(TAG, "updatePolicy failed : " + e.toString());
        }
    }
    
    final void reloadNginx(){
        Log.d(TAG,"reload nginx =======");
        mNginxServce.reloadNginx(new NginxEventListener() {
            
            @Override
            public void onSuccess() {
                // Code 3 makes each listener's connected flag follow isVPNConnected, so a reload
                // while the tunnel is down reports disconnected.
                notifyVPNStateCallbacks(3);
                Log.d(TAG,"NGX onSuccess");
                Log.d(TAG, "reload nginx successfully, after enable / disable product vpn");
                updatePolicy();
            }
            
            @Override
            public void onRequestConfig() {
                Log.d(TAG, "request config");
                // A reload generates config with true, unlike the fresh start in startNginx.
                mNginxServce.generateNginxConfig(true);
            }
            
            @Override
            public void onFailed() {
                Log.d(TAG,"NGX onFailed");
            }
        });
    }
    
    final void notifyVPNStateCallbacks(int code){
        Object listeners[] = null;
        
        Log.d(TAG, "notifyVPNStateCallbacks - code : " + code);
        
        // The entries are copied under the lock so the remote callbacks, which may block, run
        // after it is released, and registrations made meanwhile do not affect this loop.
        synchronized (mListeners) {
            if (mListeners.size() > 0) {
                listeners = new Object[mListeners.size()];
                listeners = mListeners.entrySet().toArray(listeners);
            }
        }
        
        // The array stays null only when the map was empty at snapshot time.
        if(listeners == null){
            Log.e(TAG, "listener is empty");
            return;
        }

        for (int i = 0; i < listeners.length; i++) {
            Map.Entry entry = (Map.Entry) listeners[i];
            
            Log.d(TAG, "notifyVPNStateCallbacks - key : " + (String)entry.getKey());
            
            TmVPNStateCallback cb = (TmVPNStateCallback) entry.getValue();
            try {   
                /**
                 * A DeadObjectException tells that the client is gone
                 */
                if (cb != null) {
                    // code 0: connected; 2: disconnected; 3: proxy reloaded; 4: connect error
                    cb.onStatusChange(code == 0 || (code == 3 && isVPNConnected), adapter.getProductEnableFromDB((String) entry.getKey()));
                }
            } catch (DeadObjectException e) {
                Log.e(TAG, "got DeadObjectException, remove listener");
                // object is invalid, so remove it from hash map
                mListeners.remove((String)entry.getKey());

            } catch (RemoteException e) {
                e.printStackTrace();
            }   
        }
        Log.d(TAG, "notifyVPNStateCallback end");
    }

    private void notifyWatchDogSkip()
    {
    }

    final void checkifNeedToStopVpnDurningTheConnection(){
        Log.d(TAG, "checkifNeedToStopVpnDurningTheConnection");
        
        // Each connect report restarts both polling loops from scratch, quitting any earlier
        // threads.
        checkVpnConnectivity();
        checkTrustedCert();
    }
    
    final void cleanHandlerInHandlerThreads(){
        Log.d(TAG, "cleanHandlerInHandlerThreads");
        if(checkVpnConnectivityHandler != null){
            // CONTINUE_CHECK (1) also equals CONTINUE_CHECK_CA, so pending checks are cleared on
            // both handlers. STOP (3) equals STOP_CA, so each loop quits its own thread when it
            // handles the message.
            checkVpnConnectivityHandler.removeMessages(CONTINUE_CHECK);
            checkVpnConnectivityHandler.sendEmptyMessage(STOP);
        }
        if(checkTrustedCertHandler != null){
            checkTrustedCertHandler.removeMessages(CONTINUE_CHECK);
            checkTrustedCertHandler.sendEmptyMessage(STOP);
        }
    }
    
    final boolean isNeedSwitchOwner(String pkgName){
        Log.e(TAG, "isNeedSwitchOwner");
        boolean isSwitch = false;
        /**
         * Checks the top version of current VPN service owner.
         */
        VpnSqliteAdapter.ProductInfo currVpnOwner = adapter.getVPNOwner();
        TmVPNVersionInfo tmVerTopInfo = adapter.getTopVersionProduct();

        // With no stored owner or no top version product, no switch is made.
        if(currVpnOwner == null){
            Log.e(TAG, " currVpnOwner is null >>> return");
            return false;
        }else if(tmVerTopInfo ==null){
            Log.e(TAG, " tmVerTopInfo is null");
            return false;
        }
        
        Log.e(TAG, "tmVerTopInfo[" + tmVerTopInfo.getPkg() + " input[" + pkgName + "] currOwner[" + currVpnOwner.productName +"]  ");
        
        Log.d(TAG, "###################################################################################");
        Log.d(TAG, "TOP Product:" + tmVerTopInfo.getPkg() + ", version:" + tmVerTopInfo.getVersion());
        Log.d(TAG, "Product Owner:" + currVpnOwner.productName + ", version:" + currVpnOwner.version);
        Log.d(TAG, "Current:" + currVpnOwner.productName + ", version:" + currVpnOwner.version);
        Log.d(TAG, "###################################################################################");
                
        // A switch needs all three: the caller is the top version product, its package differs
        // from the owner's, and its version string differs from the owner's. For example, top B
        // "2.0", owner A "1.0", caller B gives true; caller A, or B at the same version string as
        // A, gives false.
        if(tmVerTopInfo.getPkg().equals(pkgName) && 
                !tmVerTopInfo.getPkg().equals(currVpnOwner.productName) && !tmVerTopInfo.getVersion().equals(currVpnOwner.version)){
            Log.e(TAG, " owner change, send boardcast to disconnect ()");
            isSwitch = true;
        }

        return isSwitch;
    }
    
    final boolean isOwnerIsEmpty(){
        
        String tableName = "vpn_host";
        // The owner table is vpn_host; the emptiness check decides between insert and update in
        // setVpnConnect.
        return adapter.checkTableEmpty(tableName);
    };
    
    public int getRandomNumber() {
        // Returns a value from 0 to 99.
        return mGenerator.nextInt(100);
    }


    
    /**
     * In-process binder handing out the service instance itself, for callers in the same process.
     */
    public class LocalBinder extends Binder {
        public TmVpnCommService getService() {
            return TmVpnCommService.this;
        }
    }
    
    private void checkVpnConnectivity(){
        
        // Any earlier loop thread is quit first, so there is only one proxy polling thread at a
        // time.
        if(checkVpnConnectivityHandlerThread != null){
            checkVpnConnectivityHandlerThread.quit();
            checkVpnConnectivityHandlerThread = null;
        }
        checkVpnConnectivityHandlerThread = new HandlerThread("CheckVpnConnectivity");
        checkVpnConnectivityHandlerThread.start();
        
        checkVpnConnectivityHandler = new Handler(checkVpnConnectivityHandlerThread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case START:
                    // The first check runs 5 s after start, then every 5 s until STOP.
                    sendEmptyMessageDelayed(CONTINUE_CHECK, 5000);
                    break;
                case CONTINUE_CHECK:
                    Log.d(TAG,"check network proxy status");
                    
                    // Checks run only while the VPN is reported connected; otherwise the loop just
                    // reschedules itself.
                    if(isVPNConnected == true){
                        //check if proxy is enable
                        currentProxyEnable = ProxyUtils.isProxyUsed(TmVpnCommService.this.getApplicationContext());
                        // Acts once per change: starting from isProxyEnable false and sent true, a
                        // proxy being turned on clears sent, so the native side is told 1 and the
                        // tunnel is stopped. Later polls match and do nothing. Turning the proxy
                        // off then sends 0 once.
                        if(currentProxyEnable != isProxyEnable){
                        	isProxyNotifySent = false;
                        }
                        if(currentProxyEnable && !isProxyNotifySent){
                            	//inform JNI that proxy is enable
                            	CharonVpnService.notifyProxyEnable(1);
                                stopCharonVPNService();
                                isProxyEnable = true;
                                isProxyNotifySent = true;
                                
                            }else if( !currentProxyEnable && !isProxyNotifySent){
                            	// tell connectivity maintenance that proxy is disable
                            	isProxyEnable = false;
                            	CharonVpnService.notifyProxyEnable(0);
                            	isProxyNotifySent = true;
                            }
                    }
                    sendEmptyMessageDelayed(CONTINUE_CHECK, 5000);
                    break;
                case STOP:
                    // Quits the looper and clears the thread field; the handler field still refers
                    // to the quit looper until the next connect replaces it.
                    checkVpnConnectivityHandlerThread.quit();
                    checkVpnConnectivityHandlerThread = null;
                    break;
                default:
                    break;
                }
            }
            
        };
        checkVpnConnectivityHandler.sendEmptyMessage(START);
    }
    
    private void checkTrustedCert(){
        
        // Same single-thread pattern as checkVpnConnectivity, but on a 60 s interval.
        if(checkTrustedCertHandlerThread != null){
            checkTrustedCertHandlerThread.quit();
            checkTrustedCertHandlerThread = null;
        }
        checkTrustedCertHandlerThread = new HandlerThread("CheckTrustedCert");
        checkTrustedCertHandlerThread.start();
        
        checkTrustedCertHandler = new Handler(checkTrustedCertHandlerThread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                case START_CA:
                    sendEmptyMessageDelayed(CONTINUE_CHECK_CA, 60000);
                    break;
                case CONTINUE_CHECK_CA:
                    Log.d(TAG,"check root ca exist");
                    if(isVPNConnected == true){
                        // check if the trusted cert exists
                        currentCertMissing = !PackageChecker
                                .isTrustedCertExist(mNginxServce.getRootCA().getBytes());
                        // Detects changes the same way as the proxy loop: a missing root CA stops
                        // the tunnel once per change. When the CA returns, only the flags reset;
                        // the tunnel is not restarted here.
                        if(currentCertMissing != isCertMissing){
                            isCertMissingNotifySent = false;
                        }
                        // if cert missing
                        if(currentCertMissing && !isCertMissingNotifySent){
                            // the trusted cert is not existed
                            Log.e(TAG, "the trusted cert is missing");
                            stopCharonVPNService();
                            // set flag
                            isCertMissing = true;
                            isCertMissingNotifySent = true;
                        }else if(!currentCertMissing && !isCertMissingNotifySent){
                            //reset flag
                            isCertMissing = false;
                            isCertMissingNotifySent = true;
                        }
                    }
                    sendEmptyMessageDelayed(CONTINUE_CHECK_CA, 60000);
                    break;
                case STOP_CA:
                    checkTrustedCertHandlerThread.quit();
                    checkTrustedCertHandlerThread = null;
                    break;
                default:
                    break;
                }
            }
            
        };
        checkTrustedCertHandler.sendEmptyMessage(START_CA);
    }

    /**
     * Use static variable
     */
    static String vpnServOwner;

    /**
     * Last acted-on proxy state and whether it has been acted on. Starting with sent true and
     * state false means nothing happens until the proxy is first seen on.
     */
    boolean isProxyEnable = false;
    boolean isProxyNotifySent = true;
    boolean currentProxyEnable = false;

    /**
     * Certificate counterparts of the proxy flags: nothing happens until the CA is first seen
     * missing.
     */
    boolean isCertMissing = false;
    boolean isCertMissingNotifySent = true;
    boolean currentCertMissing = false;


    public void changeVPNService() {
        // Sends the same stop command as stopCharonVPNService, plus NEW_VPN true, using the
        // application context.
        Intent intent = new Intent(getApplicationContext(), CharonVpnService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CHARON_VPN_COMMAND", 3);
        bundle.putBoolean("NEW_VPN", true);
        intent.putExtras(bundle);
        getApplicationContext().startService(intent);
    }

    final class CommandBroadcastRecevier extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            Log.e(TAG, ">>> onReceive <<<");
            if(intent== null){
                return;
            }
            
            String action = intent.getAction();
            if(action != null){
                // Only this action leads anywhere; the other registered actions reach this
                // receiver and are ignored.
                if(action.equals("com.pelsavio.vpn.disable.product.VPN_DISCONNECTED")){
                    Log.e(TAG, "check if needs to disconnect");
                    check2StopService();
                }
            }
        }
    }

    /**
     * In multiple product situation, need to check current service has to be shut down.
     * This function is called from the receiver
     */
    public void check2StopService(){
        Log.d(TAG, "check2StopService");
        // A fresh DBStateManager is created and initialised on every call. When no product is in
        // use, both the tunnel and this service stop; otherwise nginx is reloaded, regenerating
        // its config through onRequestConfig.
        DBStateManager manager = new DBStateManager();
        try {
            manager.init(getApplicationContext());
            if(!manager.isAnyProductInUse()) {
                //if only the current process is still in using of vpn
                stopCharonVPNService();
                stopSelf();
            } else {
            	reloadNginx();
            }
            	
        } catch (Exception e) {
            // Any failure during init or the check is only logged, so the service keeps running.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }
    
    final void printDebugLog(){
       // DUMP TOP version of the product
        VpnSqliteAdapter.ProductInfo currVpnOwner = adapter.getVPNOwner();
        TmVPNVersionInfo tmVerTopInfo = adapter.getTopVersionProduct();

        // Logs nothing unless both an owner and a top version product exist.
        if(currVpnOwner == null || tmVerTopInfo ==null){
            return;
        }
       
       Log.d(TAG, "###################################################################################");
       Log.d(TAG, "TOP Product:" + tmVerTopInfo.getPkg() + ", version:" + tmVerTopInfo.getVersion());
       Log.d(TAG, "Product Owner:" + currVpnOwner.productName + ", version:" + currVpnOwner.version);
       Log.d(TAG, "###################################################################################");
    }
}
