/*
 * Static helpers that send app-wide broadcasts about VPN state, using the product list in
 * VpnSqliteAdapter to name the product currently enabled.
 */
package com.pelsavio.vpn.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationManager {
	private final static String TAG = "Notify";
	
	/**
	 * Returns the name of the first product, in list order, whose isEnable flag is set; a null
	 * list or no enabled product gives an empty string.
	 */
	public static String getEnabledProduct() {
		ArrayList products = VpnSqliteAdapter.getInstance().getProductList();
		if (products != null) {
			for (Iterator i = products.iterator(); i.hasNext();) {
				ProductInfo product = (ProductInfo) i.next();
				if (product.isEnable) {
					return product.productName;
				}
			}
		}
		return "";
	}
	
	public static void sendGlobalBroadcast(Context context, boolean globalEnabled) {
		Log.e(TAG,"sendGlobalBroadcast");
		Intent intent = new Intent();	
		intent.setAction("com.pelsavio.vpn.watchdog.GLOBAL");
		intent.putExtra("KEY_VPN_GLOBAL_STATE", globalEnabled);
		// Unlike the proxy notice, this extra carries this app's own package name, not the enabled
		// product.
		intent.putExtra("KEY_PRODUCT_PKG", context.getApplicationContext().getPackageName());
	    context.sendBroadcast(intent);
	}
	
	public static void sendProxyEnabledNotification(Context context)
	{
		// With no enabled product, the broadcast still goes out, with an empty KEY_PRODUCT_PKG.
		String enabledProudct = getEnabledProduct();
		Log.d(TAG, "notifyUIProxyUsed, pkgName: " + enabledProudct );
		Intent intent = new Intent();	
		intent.setAction("com.pelsavio.vpn.PROXY_USED");
		intent.putExtra("KEY_PRODUCT_PKG", enabledProudct);
	    context.sendBroadcast(intent);
		
	}
}
