/*
 * Receives app-wide broadcasts and acts on each by its action: a stop request restarts the
 * strongSwan service with a fixed profile, boot restarts the watchdog and tells the VPN owner
 * about the reboot, and watchdog events are turned into proxy, crash and global-state notices.
 * Every broadcast first stores the device ID. mContext is set at the top of onReceive, and
 * changeVPNService and the boot thread read it. The static timestamps drop repeated reboot and
 * crash notices that arrive too close together.
 */
package com.pelsavio.vpn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.common.data.VpnConfigManager;
import com.pelsavio.vpn.global.DBStateManager;
import com.pelsavio.vpn.global.SharedPerference;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.service.TmVpnWatchdogService;

import java.util.ArrayList;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.CharonVpnService;

public class TmCommBroadcastReceiver extends BroadcastReceiver{
	/**
	 * Replaced on every onReceive, so changeVPNService and the boot thread depend on onReceive
	 * having run first on this instance.
	 */
	Context mContext; // keep the context for updating products info
	private static final String TAG = "TmVpnBroadCast";
	
	/**
	 * Static, so the value survives across receiver instances for as long as the process lives. It
	 * changes only when a reboot notice is actually sent.
	 */
	static long rebootLastTime=0;
	/**
	 * Static debounce time for crash notices, in milliseconds since the epoch; zero means none has
	 * been sent yet.
	 */
	private static long crashLastTime=0;
	
	/**
	 * Logs every product and its enabled flag between marker lines. Nothing is logged when the
	 * product list is null.
	 */
	final void printDebug(){
		ArrayList<VpnSqliteAdapter.ProductInfo> products = VpnSqliteAdapter.getInstance().getProductList();
		if (products!=null){
			Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			for (ProductInfo p:products ){
				Log.e(TAG, "product:"+p.productName+" enabled:"+p.isEnable);
			}
			Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		}
	}
	

	/**
	 * Sends at most one VPN_DISCONNECTED "CRASH" notice per 3000 ms. For example, with a last send
	 * at 10000, a call at 12000 is dropped (2000 is not over 3000), and a call at 13500 is sent
	 * and becomes the new last time.
	 */
	private void sendLaterNotify(Context context, String pkgName, long crashTime){
		if (crashLastTime==0 || (crashTime - crashLastTime>3000)){
			Log.e(TAG, "sendLaterNotify pkgName:"+pkgName+", crashTime:"+crashTime + " crashLastTime:"+crashLastTime);
			crashLastTime = crashTime;
			
			Intent i=new Intent();
			i.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
			i.putExtra("KEY_PRODUCT_PKG", pkgName);
			i.putExtra("KEY_VPN_DISCONNECTED_TYPE", "CRASH");
			context.sendBroadcast(i);			
		}
	}
	// set and keep the android_id_found
	private void setAndroidDeviceID(Context context) {
		// Fallback that is stored when the lookup throws or returns null, so a value is always
		// saved.
		String android_id_found = "NoAndroidId";
		try {
			android_id_found = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (android_id_found == null)
				android_id_found = "NoAndroidId";
		} catch (Exception e) {
			// ignore errors from the call to getString
		}
		Log.d(TAG, "android_id_found : " + android_id_found);
		SharedPerference.getInstance().setAndroidDeviceID(android_id_found);
	}

	/**
	 * Builds the profile from getVpnProfile, converts it with getBundleVpnProfile and adds the
	 * command extras. It then starts CharonVpnService with mContext, which must already be set.
	 */
	public void changeVPNService() {
		Intent intent = new Intent(mContext, CharonVpnService.class);
		Bundle extra = getBundleVpnProfile(getVpnProfile());
		extra.putInt("CHARON_VPN_COMMAND", 3);
		extra.putBoolean("NEW_VPN", true);
		intent.putExtras(extra);
		mContext.startService(intent);
	}

	/**
	 * Reads the VPN type with no null check, so the profile must carry a type, as getVpnProfile
	 * sets one.
	 */
	public Bundle getBundleVpnProfile(VpnProfile vpnProfile) {
		Bundle extra = new Bundle();
		extra.putLong("_id", vpnProfile.getId());
		extra.putString("username",
				vpnProfile.getUsername());
		extra.putString("password",
				vpnProfile.getPassword());
		extra.putBoolean("org.strongswan.android.MainActivity.REQUIRES_PASSWORD",
				vpnProfile.getVpnType().getRequiresUsernamePassword());
		extra.putString("org.strongswan.android.MainActivity.PROFILE_NAME",
				vpnProfile.getName());
		return extra;
	}

	/**
	 * Always builds the same profile with id 1. Only the user certificate alias comes from the
	 * static field in TmVpnFragment at call time.
	 */
	public VpnProfile getVpnProfile() {
		VpnProfile vpnProfile = new VpnProfile();
		vpnProfile.setId(1L);
		vpnProfile.setUserCertificateAlias(TmVpnFragment.selectedUserCertAlias);
		vpnProfile.setName("test_vpn");
		vpnProfile.setGateway("10.1.200.86");
		vpnProfile.setVpnType(VpnConfigManager.TEMP_VPNTYPE);

		return vpnProfile;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		mContext = context;
		
		// Runs before the action checks, so the device ID is stored even for broadcasts that are
		// ignored afterwards.
		setAndroidDeviceID(mContext);

		String currPkgName = context.getApplicationContext().getPackageName();
		String recvPkgName = intent.getPackage();

		Log.i(TAG, "onReceive currPkgName[" + currPkgName + "], recvPkgName[" + recvPkgName + "]");

		if (intent != null) {
			String action = intent.getAction();
			// Broadcasts with no action do nothing beyond storing the device ID.
			if (action==null)
				return;
			
			Log.e(TAG, "action="+action);
			if (action.equals("com.pelsavio.vpn.comm.STOP")) {
				changeVPNService();
			}
			else if (action.equals("com.pelsavio.vpn.comm.RESTART")) {
				// restart requests are not handled here
			} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
				//Restart the Watchdog Service
				Intent wdIntent= new Intent(mContext, TmVpnWatchdogService.class);
				wdIntent.putExtra("WATCHDOG_COMMAND", 6);
				mContext.startService(wdIntent);
				
				// tell the VPN owner that the VPN was disconnected by the reboot
				new Thread(new Runnable() {
					@Override
					public void run() {						
						try {
							// Waits half a second before the database work. An interrupt is only
							// logged, and the work still goes ahead.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						try {
							DBStateManager dbmgr = new DBStateManager();
							// The manager is initialised with the context before getPackageNames
							// is queried further down.
							dbmgr.init(mContext);
							final ProductInfo owner = VpnSqliteAdapter.getInstance().getVPNOwner();
							Log.e(TAG, "vpnOwner:"+(owner!=null ? owner.productName : null));
							printDebug();
							long rebootTime = System.currentTimeMillis();
							// A notice needs an owner that has a product name and is enabled, a
							// gap of more than 1000 ms since the last reboot notice, and an owner
							// package that DBStateManager lists.
							if (owner!=null && owner.productName!=null && owner.isEnable){
								if (rebootLastTime==0 || (rebootTime-rebootLastTime>1000)){
									Log.e(TAG, "owner:"+owner.productName+" isEnabled:"+owner.isEnable);
									if (dbmgr.getPackageNames().contains(owner.productName)){
										Intent inte = new Intent();
										inte.setAction("com.pelsavio.vpn.ui.VPN_DISCONNECTED");
										inte.putExtra("KEY_PRODUCT_PKG", owner.productName);
										inte.putExtra("KEY_VPN_DISCONNECTED_TYPE", "REBOOT");
										mContext.sendBroadcast(inte);
										Log.e(TAG, "send broadcast reboot pkg:"+owner.productName);
										rebootLastTime = rebootTime;
									}
								}							
							}else{
								Log.e(TAG, " No Owner or owner not enabled");
							}							
						} catch (Exception e) {
							// Any failure in the database work is printed and ends the thread with
							// no notice sent.
							e.printStackTrace();
						}
					}
				}).start();								
			} else if (action.equals("com.pelsavio.vpn.watchdog.PROXY_ENABLED")){
				String pkgName = context.getApplicationContext().getPackageName();
				String pkg = intent.getStringExtra("KEY_PRODUCT_PKG");
				// Answers only when the extra names this app's own package, so each app responds
				// just for itself.
				if (pkgName.equals(pkg)){
					Log.e(TAG, "send broadcast proxy pkg:"+pkgName);
					Intent i=new Intent();
					i.setAction("com.pelsavio.vpn.PROXY_USED");
					i.putExtra("KEY_PRODUCT_PKG", pkgName);
					mContext.sendBroadcast(i);
				}
			} else if (action.equals("com.pelsavio.vpn.watchdog.CRASH")){
				// check if user ask later
				boolean askLater = intent.getBooleanExtra("KEY_ASK_LATER", false);
				// A "later" request skips the in-use check and goes straight to the debounced
				// crash notice.
				if (askLater){
					String pkgName = context.getApplicationContext().getPackageName();
					String pkg = intent.getStringExtra("KEY_PRODUCT_PKG");
					if (pkgName.equals(pkg)){
						Log.e(TAG, "[later] send broadcast disconnected pkg:"+pkgName);
						long crashTime = System.currentTimeMillis();
						sendLaterNotify(context, pkgName, crashTime);
					}		
				}else{
					// only notify while a product is using the VPN
					DBStateManager dbmgr = new DBStateManager();
					// Without a later request, a crash notice is sent only while some product is
					// using the VPN, and only for this app's package.
					if (dbmgr!=null && dbmgr.isAnyProductInUse()){
						String pkgName = context.getApplicationContext().getPackageName();
						String pkg = intent.getStringExtra("KEY_PRODUCT_PKG");
						if (pkgName.equals(pkg)){
							Log.e(TAG, "[crash] send broadcast disconnected pkg:"+pkgName);
							
							long crashTime = System.currentTimeMillis();
							sendLaterNotify(context, pkgName, crashTime);
						}
					}					
				}
			} else if (action.equals("com.pelsavio.vpn.watchdog.GLOBAL")){
				// Defaults to false (disconnected) when the extra is missing.
				boolean vpnStatus = intent.getBooleanExtra("KEY_VPN_GLOBAL_STATE", false);
				Log.e(TAG, "[vpn status] send broadcast:"+vpnStatus);
				// update vpn status in yamato
				YamatoVPN.updateVPNStatus(context, vpnStatus);				
			}
		}
	}

}
