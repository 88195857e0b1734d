/*
 * Runs a started-only Android service that watches whether a VPN product process is alive and
 * answering, and tries to restart it when it is not. onStartCommand handles an optional
 * WATCHDOG_COMMAND, then builds a handler on a background HandlerThread and starts a loop ten
 * seconds later. In that loop, WATCH sends an ack broadcast and expects an echo caught by
 * WaitEchoReceiver; on silence or a missing process it runs doAction, which calls doCrashAction to
 * restart a chosen product through sendMonitorCrash. The receiver and the handler share the echo,
 * crash and ask-later flags, which decide whether a crash action runs again. An ask-later reply
 * schedules one retry a day later on a separate thread.
 */
package com.pelsavio.vpn.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVPNVersionInfo;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.SharedPerference;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.notification.NotificationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TmVpnWatchdogService extends Service{
    private final static String TAG = "WatchDog";
    
    /**
     * Handler on handlerThread that drives the START/WATCH/PROCESS_CHANGE loop; it is replaced on
     * every onStartCommand call.
     */
    private Handler handler;
    HandlerThread handlerThread;
    /**
     * isEchoSent marks that an ack went out and the next WATCH should judge the reply; isEchoed is
     * set by WaitEchoReceiver when the reply arrives, and both are cleared after each judgement.
     */
    boolean isEchoed = false;
    boolean isEchoSent = false;

    private boolean isBroadcast = false;

    protected IRemoteTmVPNService mRemoteVpnService = null;

    private WATCHDOG_TYPE wType = WATCHDOG_TYPE.NONE;
    String disconnectPkg = null;

    public enum WATCHDOG_TYPE {
        NONE,PROXY, DISCONNECTED, SWITCH, WAKE_UP
    }
    
    /**
     * These codes serve both as handler message types and as WATCHDOG_COMMAND values in
     * onStartCommand, where 1, 2 and 3 match START, WATCH and PROCESS_CHANGE. ASK_LATER_DELAY
     * shares the value 1 but is only posted to the separate later handler, so it does not clash
     * with START.
     */
    static final int START = 1;
    static final int WATCH = 2;
    static final int PROCESS_CHANGE = 3;
    static final int STOP = 4;
    static final int ASK_LATER_DELAY = 1;

    /**
     * crashActionDone keeps doAction from repeating the crash action every cycle: it becomes true
     * after any action or command, and only an echo resets it. isLaterMsgNeed2Send stays true
     * while a one-day retry is pending; an echo or never-ask reply clears it, so the delayed
     * message then does nothing.
     */
    boolean isVPNAlive = false;
    boolean crashActionDone = false;
    boolean isLaterMsgNeed2Send = false;

    /**
     * Runs on the main thread and only updates the service's shared flags or starts follow-up
     * work; it holds the service through a field rather than being an inner class.
     */
    static final class WaitEchoReceiver extends BroadcastReceiver {
        final TmVpnWatchdogService service;
        WaitEchoReceiver(TmVpnWatchdogService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;

            String strAction = intent.getAction();
            if(strAction == null)
                return;
            // Read for every action, but used only by ASK_LATER and by GLOBAL when the VPN is
            // reported inactive.
            String strPkg = intent.getStringExtra("KEY_PRODUCT_PKG");

            if (strAction.equals("com.pelsavio.vpn.watchdog.recv_echo")) {
                Log.d(TAG, "<<< service echo");
                service.isEchoed = true;
                // An echo means the product answered, so any pending later retry is dropped and
                // the next loss may trigger a fresh crash action.
                service.isLaterMsgNeed2Send = false;
                service.crashActionDone = false;
            }else if(strAction.equals("com.pelsavio.vpn.watchdog.ASK_LATER")) {
                Log.d(TAG, "BROADCAST_WATCHDOG_UI_CMD_VPN_ASK_LATER");
                service.isLaterMsgNeed2Send = true;
                service.disconnectPkg = strPkg;
                // disconnectPkg is set first because runLaterThread copies it into the delayed
                // message when posting.
                service.runLaterThread();
            }else if(strAction.equals("com.pelsavio.vpn.watchdog.NEVER_ASK")) {
                Log.d(TAG, "BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK");
                service.isLaterMsgNeed2Send = false;
                // disable all products
                service.disabledAllProducts();
            }else if(strAction.equals("com.pelsavio.vpn.watchdog.GLOBAL")) {
                Log.d(TAG, "BROADCAST_WATCHDOG_VPN_GLOBAL");
                // A missing extra counts as inactive; only then is the package remembered as the
                // disconnected one.
                boolean isActive = intent.getBooleanExtra("KEY_VPN_GLOBAL_STATE", false);
                service.isVPNAlive = isActive;
                if(service.isVPNAlive == false){
                    service.disconnectPkg = strPkg;
                }
            }
        }
    }

    private WaitEchoReceiver recv;

    HandlerThread thread = null;
    Handler mHandler = null;

    /**
     * Disables each listed product in the database with the value "0"; a null list leaves the
     * database unchanged.
     */
    final void disabledAllProducts() {
        Log.d(TAG, "disabledAllProducts");

        VpnSqliteAdapter dbAdapter = VpnSqliteAdapter.getInstance();
        ArrayList<ProductInfo> arrProductList = dbAdapter.getProductList();
        if(arrProductList != null){
            for(ProductInfo item : arrProductList){
                dbAdapter.setEnableProduct2DB(item.productName, false, "0");
            }
        }
    }

    /**
     * Called for PROCESS_CHANGE: clears the echo flags so the next cycle starts with a fresh ack,
     * runs the crash action only if it has not run since the last echo, and resumes watching 30 s
     * later.
     */
    final void doAction(){
        Log.d(TAG, "do Action !!");
        isEchoSent = false;
        isEchoed = false;

        Log.d(TAG, "crashAction:"+crashActionDone);
        if(!crashActionDone){
            Log.d(TAG, "doAction [CRASH]!!");
            doCrashAction(false, null);
        }

        handler.sendEmptyMessageDelayed(WATCH, 30000L);
    }
    
    /**
     * With isAskLater true it only resends the crash notice for the given package. Otherwise, when
     * a product is in use, it restarts the recorded VPN owner if that owner is enabled and still
     * among the package names. If the owner is no longer listed, it disables that owner and hands
     * over to the top-version product from selectHost. An owner that is listed but disabled, or no
     * owner at all, gets nothing. In every case crashActionDone is set so later cycles do not
     * repeat it.
     */
    final void doCrashAction(boolean isAskLater, String disconnectPkg){
        Log.e(TAG, "doCrashAction: isAskLater:"+isAskLater+" , pkgName:"+disconnectPkg);
        VpnSqliteAdapter dbAdapter = VpnSqliteAdapter.getInstance();
        DBStateManager dbManager = new DBStateManager();
        dbManager.init(getApplicationContext());
        
        ProductInfo vpnOnwer = dbAdapter.getVPNOwner();
        if(isAskLater){
            if(disconnectPkg != null){
                sendMonitorCrash(disconnectPkg, true); // ask later, so send current host
            }
        }else {
            if(isAnyProductEnabled()){
                ArrayList<String> allProductList = dbManager.getPackageNames();
                if(vpnOnwer != null && vpnOnwer.isEnable && allProductList.contains(vpnOnwer.productName)){
                    sendMonitorCrash(vpnOnwer.productName, false); // restart vpn service from owner
                }else if(vpnOnwer != null && !allProductList.contains(vpnOnwer.productName)){
                    Log.e(TAG, "it might be unistalled");
                    resetProduct(vpnOnwer.productName); // app might be deleted
                    // selectHost may return null; sendMonitorCrash then skips the restart intent
                    // but still broadcasts CRASH.
                    String newHost = selectHost();
                    sendMonitorCrash(newHost, false);
                }
            }else{
                Log.e(TAG, "no product enabled or no later action");
            }
        }
        crashActionDone = true;
    }

    /**
     * Tells products that the UI reported a disconnect, tagging the broadcast with this app's
     * package, and marks the crash action done so the loop does not also try a restart.
     */
    private void doDisconnectedAction(){
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
        intent.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
        intent.putExtra("KEY_VPN_DISCONNECTED_TYPE", "DISCONNECT");
        sendBroadcastToProduct(intent);
        crashActionDone = true;
    }

    /**
     * Announces proxy mode the same way; crashActionDone is set for the same reason.
     */
    private void doProxyAction(){
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.watchdog.PROXY_ENABLED");
        intent.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
        sendBroadcastToProduct(intent);
        crashActionDone = true;
    }

    final boolean isAnyProductEnabled(){
        DBStateManager dbManager = new DBStateManager();
        boolean isInUse = dbManager.isAnyProductInUse();
        Log.d(TAG, "isAnyProductEnable ? "+isInUse);
        return isInUse;
    }
    
    /**
     * Returns true as soon as any running process name contains the fixed substring, so a process
     * whose name merely includes it, such as a sub-process, also counts.
     */
    final boolean isProcessAlive(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appInfoList = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iter = appInfoList.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iter.next();
            if (info.processName.contains("com.pelsavio.yamato")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the loop messages still queued on the current handler before onStartCommand replaces
     * it; STOP is not removed.
     */
    private void removeHandlers(){
        if(handler != null){
            handler.removeMessages(START);
            handler.removeMessages(WATCH);
            handler.removeMessages(PROCESS_CHANGE);
        }
    }

    private void resetProduct(String pkgName){
        VpnSqliteAdapter dbAdapter = VpnSqliteAdapter.getInstance();
        dbAdapter.setEnableProduct2DB(pkgName, false, "0");
    }

    /**
     * Does nothing unless an ask-later reply is pending. Each call quits the previous later thread
     * and handler and posts one fresh ASK_LATER_DELAY message, so repeated ask-later replies keep
     * only the newest retry. The delay of 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
     */
    final void runLaterThread(){
        Log.d(TAG, "runLaterThread");
        try {
            if (isLaterMsgNeed2Send) {
                if(thread != null){
                    thread.quit();
                    thread = null;
                }
                thread = new HandlerThread("later");
                thread.start();
                if(mHandler != null){
                    mHandler.getLooper().quit();
                }
                mHandler = new Handler(thread.getLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        switch(msg.what){
                        case ASK_LATER_DELAY:
                            Log.d(TAG, "ASK_LATER_DELAY");
                            // The flag is checked again on delivery because an echo or never-ask
                            // reply may have arrived during the day.
                            if(isLaterMsgNeed2Send){
                                Log.d(TAG, "send later msg again!!");
                                // The package was captured when the message was posted, so later
                                // changes to disconnectPkg do not affect this retry.
                                String pkgName = msg.obj != null?msg.obj.toString():null;
                                doCrashAction(true, pkgName);
                                isLaterMsgNeed2Send = false;
                            }else{
                                Log.d(TAG, "already sent msg!!");
                            }
                            break;
                        }
                    }                 
                };
                Log.d(TAG, "dely to send again");
                Message rmsg = Message.obtain(mHandler, ASK_LATER_DELAY);
                rmsg.obj = disconnectPkg;
                // ask again after one day
                mHandler.sendMessageDelayed(rmsg, 86400000L);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the product with the top version record as the new host, or null when the database
     * returns none.
     */
    private String selectHost(){
        Log.e(TAG, "selectHost");
        String pkgName = null;
        VpnSqliteAdapter dbAdapter = VpnSqliteAdapter.getInstance();
        TmVPNVersionInfo item = dbAdapter.getTopVersionProduct();
        if(item != null){
            pkgName = item.getPkg();
        }
        Log.e(TAG, "new host:"+pkgName);
        return pkgName;
    }
    
    /**
     * The ack asks products to answer with the recv_echo broadcast that WaitEchoReceiver handles.
     */
    final void sendAck(){
        Log.d(TAG, "====watch dog====");
        Log.d(TAG, "sendAck >>>");
        Intent intent = new Intent("com.pelsavio.vpn.watchdog.ack_alive");
        sendBroadcastToProduct(intent);
    }

    private void sendAliveBackBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.pelsavio.vpn.watchdog.WHO_IS_ALIVE_BACK");
        intent.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
        intent.putExtra("KEY_TIME", System.currentTimeMillis());
        sendBroadcastToProduct(intent);
    }
    
    /**
     * Every outgoing broadcast passes through here: when this app runs under the module package
     * name, nothing is sent and the call is only logged.
     */
    final void sendBroadcastToProduct(Intent intent){
        if(!getApplication().getPackageName().equals("com.pelsavio.vpn.module")){
            sendBroadcast(intent);
        }else{
            // ignore sending broadcast
            Log.d(TAG, "this is testing app don't broadcast");
        }
    }

    /**
     * Acts only when the VPN components are present. It queries the VPN status asynchronously. If
     * the VPN is not connected, it starts the named package's service with WATCHDOG_COMMAND 6, the
     * value this service itself handles as a wake-up. One second later, on a plain thread, it
     * broadcasts CRASH with the ask-later flag and the package. A connected VPN only sets
     * isVPNAlive and sends nothing.
     */
    private void sendMonitorCrash(final String pkgName, final boolean isLater){
        Log.e(TAG, "crash....try to restart owner:"+pkgName);
        if(PackageChecker.isVPNComponentsExist(getApplicationContext())){
            try {
                YamatoVPN.getStatus(getApplicationContext(), new YamatoVPN.VPNCallback() {

                    @Override
                    public void result(boolean isConnected, boolean isConnecting) {
                        Log.d(TAG, "check vpn status : "+isConnected);
                        if(!isConnected){
                            isVPNAlive = false;

                            if(pkgName != null){
                                Intent intent = new Intent();
                                // Action and explicit package are both the product's package name,
                                // so the intent targets that app's service.
                                intent.setAction(pkgName);
                                intent.setPackage(pkgName);
                                intent.putExtra("WATCHDOG_COMMAND", 6);
                                startService(intent);
                            }

                            // wait some time to let service restart
                            new Thread(new Runnable() { 
                                @Override 
                                public void run() {
                                    try {
                                        // The 1 s pause gives the restarted service time to come
                                        // up before the CRASH broadcast; an interrupt only
                                        // shortens the wait.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("com.pelsavio.vpn.watchdog.CRASH");
                                    intent.putExtra("KEY_ASK_LATER", isLater);
                                    intent.putExtra("KEY_PRODUCT_PKG",pkgName);
                                    sendBroadcastToProduct(intent);
                                }
                            }).start();
                        }else{
                            Log.d(TAG, "vpn is connected, cancel the watchdog");
                            isVPNAlive = true;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores ANDROID_ID in shared preferences, falling back to "NoAndroidId" when the lookup
     * returns null or throws, so a value is always stored.
     */
    private void setAndroidDeviceID(){
        String android_id = "NoAndroidId";
        try{
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if(android_id == null)
                android_id = "NoAndroidId";
        }catch(Exception e){
            android_id = "NoAndroidId";
        }
        Log.d(TAG, "android_id_found : "+android_id);
        SharedPerference.getInstance().setAndroidDeviceID(android_id);
    }

    /**
     * Registers the receiver for the watchdog actions; from API 33 it is marked not exported, so
     * on those versions broadcasts from other apps are not delivered to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        setAndroidDeviceID();
        recv = new WaitEchoReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.vpn.watchdog.recv_echo");
        filter.addAction("com.pelsavio.vpn.watchdog.NEVER_ASK");
        filter.addAction("com.pelsavio.vpn.watchdog.ASK_LATER");
        filter.addAction("com.pelsavio.vpn.watchdog.WHO_IS_ALIVE_BACK");
        filter.addAction("com.pelsavio.vpn.watchdog.GLOBAL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recv, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(recv);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "watchdog intent:"+intent);
        // An optional WATCHDOG_COMMAND first handles an external event; -1 means absent, and
        // values outside 1, 2, 3 and 6 are ignored. Every handled branch clears pending loop
        // messages and leaves crashActionDone true, either directly or through doProxyAction or
        // doDisconnectedAction, so the next missed echo triggers no restart until an echo resets
        // it.
        if (intent != null) {
            int command = intent.getIntExtra("WATCHDOG_COMMAND", -1);
            if(command != -1){
                Log.d(TAG, "watchdog command:"+command);
                String pkg = intent.getStringExtra("KEY_PRODUCT_PKG");
                if(command == START) {
                    Log.d(TAG, "watchdog monitor proxy_enabled");
                    wType = WATCHDOG_TYPE.PROXY;
                    Log.d(TAG, "doAction [PROXY]!!");
                    wType = WATCHDOG_TYPE.NONE;
                    removeHandlers();
                    doProxyAction();
                } else if(command == WATCH) {
                    Log.d(TAG, "watchdog monitor ui disconnected");
                    wType = WATCHDOG_TYPE.DISCONNECTED;
                    Log.d(TAG, "doAction [DISCONNECTED]!!");
                    // Remembered as the disconnected package that runLaterThread uses for an
                    // ask-later retry.
                    disconnectPkg = pkg;
                    wType = WATCHDOG_TYPE.NONE;
                    removeHandlers();
                    doDisconnectedAction();
                } else if(command == PROCESS_CHANGE) {
                    Log.d(TAG, "watchdog monitor new version");
                    wType = WATCHDOG_TYPE.SWITCH;
                    Log.d(TAG, "doAction [SWITCH]!!");
                    wType = WATCHDOG_TYPE.NONE;
                    removeHandlers();
                    Log.d(TAG, "do nothing !!!");
                    crashActionDone = true;
                } else if(command == 6) {
                    Log.d(TAG, "watchdog new wakeup");
                    wType = WATCHDOG_TYPE.WAKE_UP;
                    Log.d(TAG, "doAction [WAKE_UP]!!");
                    wType = WATCHDOG_TYPE.NONE;
                    removeHandlers();
                    Log.d(TAG, "do nothing !!!");
                    crashActionDone = true;
                }
            }
        }

        // The thread is reused across calls and rebuilt only after STOP cleared it or it was
        // interrupted.
        if (handlerThread == null || handlerThread.isInterrupted()) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }

        // A new handler is made on every call, so each start command also posts its own START
        // below.
        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) { 
                switch(msg.what) {
                case START:
                    Log.d(TAG, "watch dog start monitor...");
                    sendEmptyMessage(WATCH);
                    break;
                case WATCH:
                    // Two-step check while the process is up and a product is in use: the first
                    // pass sends the ack and rechecks after 2 s, and the second pass reads
                    // isEchoed. For example, START at 10 s leads to an ack; the check at 12 s
                    // either finds the echo and waits 30 s, or reports the VPN down and moves to
                    // PROCESS_CHANGE.
                    if(isProcessAlive()) {
                        if (!isEchoSent && isAnyProductEnabled()) {
                            Log.d(TAG, "some product is enabled");
                            sendAck();
                            isEchoSent = true;
                            sendEmptyMessageDelayed(WATCH, 2000L);
                        }else{
                            if(isAnyProductEnabled()){
                                Log.d(TAG, "some product is enabled");
                                if (isEchoed) {
                                    isVPNAlive = true;
                                    isEchoSent = false;
                                    isEchoed = false;
                                    NotificationManager.sendGlobalBroadcast(getApplicationContext(), true);
                                    sendEmptyMessageDelayed(WATCH, 30000L);
                                } else {
                                    isEchoSent = false;
                                    isEchoed = false;
                                    isVPNAlive = false;
                                    Log.d(TAG, "echo not response");
                                    NotificationManager.sendGlobalBroadcast(getApplicationContext(), false);
                                    sendEmptyMessage(PROCESS_CHANGE);
                                }
                            }else{
                                // no products enabled, don't check
                                sendEmptyMessageDelayed(WATCH, 30000L);
                                Log.d(TAG, "No product is enabled");
                            }
                        }
                    } else {
                        Log.e(TAG, "process is not alive");
                        // With the process gone, nothing is restarted while no product is in use,
                        // and polling then runs every 2 s instead of 30 s.
                        if(!isAnyProductEnabled()){
                            Log.e(TAG, "product is not enabled, contine monitor...");
                            sendEmptyMessageDelayed(WATCH, 2000L);
                        }else{
                            sendEmptyMessage(PROCESS_CHANGE);
                        }
                    }
                    break;
                case PROCESS_CHANGE:
                    // no echo or process gone, run the crash action
                    doAction();
                    break;
                case STOP:
                    // stop the monitor thread
                    getLooper().quit();
                    handlerThread.interrupt();
                    handlerThread = null;
                    break;
                default:
                    break;
                }
            }
        };
        // The first check runs 10 s after each start command.
        handler.sendEmptyMessageDelayed(START, 10000L);
        return super.onStartCommand(intent, flags, startId);
    }
}
