/*
 * Reports to callers through VPNCallback whether a VPN is connected and whether this app's product
 * is enabled. getStatus reads the VPN owner and the enabled products from VpnSqliteAdapter. When a
 * product is in use, it binds to the owner's shared service and the answer arrives later in
 * onServiceConnected; otherwise the answer is delivered at once. ctx, both callbacks,
 * mRemoteVpnService and isBound are static and shared between getStatus and the connection, so a
 * later getStatus replaces the earlier callback. The fragment callback fires once and is then
 * cleared.
 */
package com.pelsavio.vpn.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;

public class YamatoVPN {
	private static final String TAG = "YamatoVPN";
	
	private static final String GLOBAL_VPN = "GLOBAL_VPN";
	private static final String vpnState = "vpnState";
	private static SharedPreferences settings;
	
	static Context ctx;
	static VPNCallback callback = null;
	static VPNCallback callbackFragment = null;
	
    protected static IRemoteTmVPNService mRemoteVpnService = null;
    private static boolean mVpn = false;
    private static boolean mProduct = false;
    
    static boolean isBound = false;
    
    public interface VPNCallback {
        public void result(boolean vpn, boolean product);
    }

	/*
	 * Stores the VPN state in the shared preferences
	 */
	public static void updateVPNStatus(Context context, boolean state) {
		// Mode 0 is private; commit writes synchronously before returning.
		settings = context.getSharedPreferences(GLOBAL_VPN, 0);
		settings.edit().putBoolean(vpnState, state).commit();
	}

    public static synchronized void getStatus(Context context, VPNCallback vpnCallback){
	ctx = context;
	callback = vpnCallback;
	setAndroidDeviceID (ctx);
	ProductInfo mVpnInUse = VpnSqliteAdapter.getInstance().getVPNOwner();
	boolean isAnyProductInUse = new DBStateManager().isAnyProductInUse();
	mProduct = getProductStatus(context); 
	boolean isAnotherInUse = false;
	mVpn = false;
	// Releases an earlier binding before binding again; unBindService only calls unbind when a
	// remote service was received, but isBound is cleared either way.
	if (isBound) {
	    unBindService(context);
	    isBound = false;
	}
	
	try {
	    if( isAnyProductInUse && (null != mVpnInUse) ) {
		Log.d(TAG, "VPN might be on, binding...");
		isAnotherInUse = bindService(context, mVpnInUse.productName);
		if (isAnotherInUse) {
		    isBound = true;
		    if( mRemoteVpnService != null ) { 
			mVpn = mRemoteVpnService.isVpnConnected();
			Log.d(TAG, "mRemoteVpnService not null, vpn:"+mVpn);
	    	    } else {
	    		Log.d(TAG, "mRemoteVpnService is null, wait...");
	    	    }
		}
	    } else {                							
		Log.d(TAG, "No VPN service on...");
	    }

	}catch (Exception e){
	    e.printStackTrace();
	}
	
	// When the bind succeeded, nothing is sent here even if mVpn was read; onServiceConnected
	// delivers the result instead.
	if(!isAnotherInUse){
	    if(callback != null){
		Log.d(TAG, "[GET STATUS] vpn:" + mVpn + ", product: " + mProduct) ;
		callback.result(mVpn, mProduct);   
	    }
	    if(callbackFragment != null) {
		callbackFragment.result(mVpn, mProduct) ;
		callbackFragment = null;
	    }   
	}
    }
    
    public static synchronized void setFragmentCallback(VPNCallback VPNCallbackFragment){
	callbackFragment = VPNCallbackFragment;
    }
    
    protected static ServiceConnection mConnection = new ServiceConnection() {
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder boundService) {
	    // Reads the VPN state from the bound service and recomputes the product status from the
	    // ctx saved by getStatus; a RemoteException leaves the VPN reported as off.
	    Log.d(TAG, "onServiceConnected");
	    mRemoteVpnService = IRemoteTmVPNService.Stub.asInterface((IBinder) boundService);
	    isBound = true;
	    boolean isVpnProductStatus = getProductStatus(ctx);
	    boolean anotherVPNOn = false;
	    if( mRemoteVpnService != null ) { 
		try {
		    anotherVPNOn = mRemoteVpnService.isVpnConnected();
		    Log.d(TAG, "[onServiceConnected] mRemoteVpnService not null, vpn:"+anotherVPNOn);
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
	    }
	    if(callback != null){
	    	Log.d(TAG, "[GET NEW STATUS] vpn:" + anotherVPNOn + ", product: " + isVpnProductStatus) ;
	    	callback.result(anotherVPNOn, isVpnProductStatus);   
	    }
	    if(callbackFragment != null) {
		callbackFragment.result(anotherVPNOn, isVpnProductStatus) ;
		callbackFragment = null;
	    }   
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
	    // Clearing the proxy makes later unBindService calls skip unbinding.
	    Log.d(TAG, "onServiceDisconnected");
	    isBound = false;
	    mRemoteVpnService = null;    
	}
    };
    
    private static boolean bindService(Context context, String productName) {
		// For productName "com.example.vpn" the action is "com.example.vpn.SHARE_COMMON_SERVICE".
		// Binding through the application context keeps the connection independent of any one
		// activity's lifetime, and a SecurityException returns false.
		Log.i(TAG, "bindService:" + productName);
		boolean isConnected = false;

		try {
			// The bind intent action is the owner's product name followed by
			// ".SHARE_COMMON_SERVICE", pinned to that package (a service intent must be explicit).
			Intent intent = new Intent(productName
					+ ".SHARE_COMMON_SERVICE");
			intent.setPackage(productName);
			isConnected = context.getApplicationContext().bindService(intent,
					mConnection, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "bind result:" + isConnected);
		} catch (SecurityException e) {
			Log.e(TAG, e.toString());
		}
		return isConnected;
	}
    
    private static void unBindService(Context context){
	Log.d(TAG, "unBindService");
	try {
	    if (mConnection != null && mRemoteVpnService != null) {
	    	context.getApplicationContext().unbindService(mConnection);
	    	isBound = false;
	    }
	} catch (SecurityException e) {
	    Log.e(TAG, e.toString());
	}
    } 


    /**
     * Looks up the enable flag stored under this app's package name and refreshes the stored
     * device ID on the way; a null context returns false.
     */
    public static boolean getProductStatus(Context context){
	if (context == null) {
		Log.d(TAG, "[getProductStatus] context is null return!!");
		return false;
	}
	setAndroidDeviceID (context);
	return VpnSqliteAdapter.getInstance().getProductEnableFromDB(
				context.getApplicationContext().getPackageName());
	
	
	}          
	

	/**
	 * Stores ANDROID_ID in the SharedPerference singleton, or "NoAndroidId" when the value is null
	 * or the lookup throws.
	 */
	private static void setAndroidDeviceID(Context context) {

		String deviceID = "NoAndroidId";

		try{
			String android_id = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if( android_id != null ){
				deviceID = android_id;
			}
		}catch(Exception e){
		}
		Log.d(TAG, "android_id_found : " + deviceID );

		SharedPerference.getInstance().setAndroidDeviceID(deviceID);
	}      

}
