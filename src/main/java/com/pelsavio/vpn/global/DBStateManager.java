/*
 * Checks installed apps against the products stored through VpnSqliteAdapter. getInstalledApps
 * gathers the label, package name, version and icon of each non-system package, and isAppExist
 * searches those package names. resetDBState marks every stored product that has no matching
 * installed package as disabled. init must supply the Context before any package query, since the
 * lookups go through ctx's PackageManager.
 */
package com.pelsavio.vpn.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class DBStateManager {
	private final static String		TAG						= "DBStateManager";
	private ArrayList 				pkgNameList = new ArrayList();
	private Context					ctx;

	public static class PInfo {
		public String		appname			= "";
		public String		pname			= "";
		public String		versionName		= "";
		public int			versionCode		= 0;
		public Drawable		icon;
	}

	/**
	 * When getSysPackages is false, a package with a null versionName is skipped as a system
	 * package; a package whose label or icon fails to load is logged and left out rather than
	 * aborting the list.
	 */
	private ArrayList getInstalledApps(boolean getSysPackages) {
		ArrayList res = new ArrayList();
		List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);

			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}

			try {
				PInfo newInfo = new PInfo();
				newInfo.appname = p.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
				newInfo.pname = p.packageName;
				newInfo.versionName = p.versionName;
				newInfo.versionCode = p.versionCode;
				newInfo.icon = p.applicationInfo.loadIcon(ctx.getPackageManager());
				res.add(newInfo);
			} catch (Exception e) {
				Log.e(TAG,"get info falied");
			}
		}
		return res;
	}

	/**
	 * Matches by substring of the lowercased package name, so "com.app" matches "com.app.pro";
	 * pkgName itself is not lowercased, so an uppercase letter in it can never match.
	 */
	final boolean isAppExist(String pkgName) {
		boolean result = false;
		ArrayList pkgList = getPackages();
		if (null != pkgList) {
			try {
				for (int i = 0; i < pkgList.size(); i++) {
					PInfo pInfo = (PInfo)pkgList.get(i);
					if (pInfo != null && pInfo.pname != null) {
						if (pInfo.pname.toLowerCase().contains(pkgName)) {
							result = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return result;
	}

	public ArrayList getPackageNames() {
		ArrayList pInfo = getInstalledApps(false); /* false = no system packages */
		ArrayList pkgList = new ArrayList();
		final int max = pInfo.size();
		for (int i = 0; i < max; i++) {
			pkgList.add(((PInfo) pInfo.get(i)).pname);
		}
		return pkgList;
	}

	public ArrayList getPackages() {
		ArrayList pInfo = getInstalledApps(false); /* false = no system packages */
		final int max = pInfo.size();
		for (int i = 0; i < max; i++) {
		}
		return pInfo;
	}

	public void init(Context context) {
		ctx = context;
	}
	 
	/**
	 * Stops at the first stored product flagged enabled; a null list or an exception gives false.
	 */
	public boolean isAnyProductInUse() {
		boolean result = false;
		ArrayList productList = VpnSqliteAdapter.getInstance().getProductList();
		if (null != productList) {
			try {
				for (ProductInfo productInfo : (ArrayList<ProductInfo>)productList) {
					if (null != productInfo && productInfo.isEnable) {
						result = true;
						Log.i(TAG, "product[" + productInfo.productName + "] is enable");
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void resetDBState() {
		Log.d(TAG,"resetDBState");
		if (null == pkgNameList) {
			Log.d(TAG,"pkgNameList is null, return!!!");
			return;
		}
		// The package scan and the database writes run on a new thread, so this method returns
		// before any product is disabled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VpnSqliteAdapter db = VpnSqliteAdapter.getInstance();
				ArrayList pList = db.getProductList();
				if (null != pList && pList.size() > 0) {
					for (ProductInfo pInfo : (ArrayList<ProductInfo>)pList) {
						//check app exist or not
						boolean appExist = isAppExist(pInfo.productName);
						if (!appExist) {
							//mark this product as disabled in db
							db.setEnableProduct2DB(pInfo.productName, false, "0");
						}
					}
				} 
			}
		}).start();

	}	
}
