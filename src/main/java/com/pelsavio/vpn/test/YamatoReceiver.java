/*
 * Turns known VPN broadcasts into the alert screen. It maps the action to a TYPE string, then
 * starts the alert only when the broadcast's product package equals this app's own package.
 */
package com.pelsavio.vpn.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class YamatoReceiver extends BroadcastReceiver {
    private static final String TAG = "YamatoRecv";

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (null == intent) {
    		return;
    	}
    	
        String action = intent.getAction();
        if (null == action) {
        	return;
        }
        
        // start AlertActivity.java and show the information
        Intent startIntent = new Intent(context, AlertActivity.class);
        // Needed because a receiver's context is not an activity, so the started activity must get
        // its own task.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        
        // May be null when the sender adds no package; then the equals check below fails and no
        // alert is shown.
        String productPkg = intent.getStringExtra("KEY_PRODUCT_PKG");
        
        if (action.equals("com.pelsavio.vpn.PROXY_USED")) {
        	Log.e(TAG, "pkg: (" + productPkg + ") need to BROADCAST_PROXY_USED");
        	
        	b.putString("TYPE", "PROXY");
        }
        else if (action.equals("com.pelsavio.vpn.ui.VPN_DISCONNECTED")) {
        	Log.e(TAG, "pkg: (" + productPkg + ") manual BROADCAST_UI_VPN_DISCONNECTED");
        	
        	b.putString("TYPE", "DISCONNECT");
        } else if(action.equals("com.pelsavio.vpn.ui.REBOOT")){
        	Log.e(TAG, "pkg: (" + productPkg + ") need to BROADCAST_UI_VPN_REBOOT");
        	b.putString("TYPE", "REBOOT");
        }

        // only show the alert page for the product that sent the broadcast
        String pkg = context.getApplicationContext().getPackageName();
        // An unrecognized action still reaches here with an empty bundle, so a matching package
        // opens the alert with no TYPE.
        if (pkg.equals(productPkg)) {
            startIntent.putExtras(b);
            context.startActivity(startIntent);
        }
    }
}
