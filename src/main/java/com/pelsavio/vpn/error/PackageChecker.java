/*
 * Decides whether the VPN can run on this device. isVPNComponentsExist first requires that VPN
 * consent is already granted or that activities resolve for the system consent intent. Only then
 * does it also require a creatable external-storage directory, a device not on a fixed block list
 * and the primary user. isTrustedCertExist is a separate query that compares a PEM certificate
 * against the user-installed CA certificates read through TrustedCertificateManager.
 */
package com.pelsavio.vpn.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Environment;
import android.os.UserManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.strongswan.android.logic.TrustedCertificateManager;

/*
 * Yamato VPN specific error checker: Check VPN package existence
 */
public class PackageChecker {
    private static final String TAG = "PackageChecker"; 
    
    /**
     * Resolves the activities that handle the intent, then queries every activity of each
     * resolving package. Each pass overwrites the list, so only the last package's activities are
     * returned, and null comes back when nothing resolves.
     */
    private static List getAppActivities(Context context, Intent intent) {
	PackageManager packageManager = context.getPackageManager();
	List appActivities = null;
	
	List<ResolveInfo> packageIds = packageManager.queryIntentActivities(intent, 0);
	
	for( int i=0; i<packageIds.size(); i++) {
	    String packageName = packageIds.get(i).activityInfo.packageName;
	    Intent paramIntent = new Intent();
	    paramIntent.setPackage(packageName);
	    appActivities = packageManager.queryIntentActivities(paramIntent, 0);
	}
	
	Log.i(TAG, "activity size:" + (appActivities == null ? 0 : appActivities.size()));
	return appActivities;
    }

    /**
     * Returns true at the first listed activity when the target name contains "ConfirmDialog", so
     * with that target the answer is just whether the list has at least one entry; a null list
     * returns false.
     */
    private static boolean isActivityExist(List activities, String targetActivityName) {
	//check the target activity exist or not
	if (activities != null) {
		for (ResolveInfo resolveInfo : (List<ResolveInfo>) activities) {
			Log.i(TAG, "activity name:"+resolveInfo.activityInfo.name);
			// only the target name is checked, not the listed activity name
			if (targetActivityName.contains("ConfirmDialog")) {
				return true;
			}
		}
	} else {
		Log.e(TAG, "activity("+targetActivityName+") is null");
	}
	return false;
    }
    
    /*
     * check VPN components
     */
    public static boolean isVPNComponentsExist(Context context) {
	boolean vpnComponentStatus = false;
	boolean result = true;
	
	try {
	    // check VPN dialog package
	    if (Package.getPackage("com.android.vpndialogs") != null) {
	    }
	    
	    // check VPN dialog Activity
	    Intent intent = VpnService.prepare(context);
	    // VpnService.prepare returns null when this app already holds VPN consent, so no dialog
	    // check is needed; otherwise the returned intent targets the system confirm dialog.
	    if (intent == null) {
		vpnComponentStatus = true;
	    } else {
		vpnComponentStatus = isActivityExist(getAppActivities(context, intent), "ConfirmDialog");
	    }
	} catch (Exception e) {
	    // Any failure here leaves vpnComponentStatus false, which fails the whole check.
	    e.printStackTrace();
	}
	
	Log.i(TAG,"Class: VPN related class is eixisting ("+vpnComponentStatus+")");
	result = vpnComponentStatus;
	
	if (result) {
		// also require external storage, a supported device and the primary user
		if (!(isExternalStorageAvailable())) {
			result = false;
		} else if (isDeviceNotSupport()) {
			result = false;
		} else if (isUserNotSupport(context)) {
			result = false;
		}
	}
	
	return result;
    }
    
    /**
     * Tries to create a "yamato" directory under external storage and reports whether it exists
     * afterwards, so a passing call leaves that directory in place; a failed mkdir or an exception
     * yields false.
     */
    public static boolean isExternalStorageAvailable() {
	boolean isExist = false;
	File path = null;
	//1. try to create a sdcard directory
	try {
	    path = new File(Environment.getExternalStorageDirectory() + File.separator + "yamato");
	    if (!path.exists()) {
		path.mkdir();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	//2. check sdcard exist or not
	if (null != path && path.exists()) {
	    isExist = true;
	} else {
	    isExist = false;
	}
	Log.i(TAG, "is External Storage Available  ("+isExist+")");
	return isExist;
    }
    
    //entries are MANUFACTURER-MODEL
    private static ArrayList blockDeviceList = null;
    /**
     * Builds "MANUFACTURER-MODEL" and looks for an exact, case-sensitive match in the block list,
     * which is rebuilt on every call; for example KYOCERA and KYL22 give "KYOCERA-KYL22", which
     * matches and returns true.
     */
    public static boolean isDeviceNotSupport () {
    	boolean result = false;
    	final String MANUFACTURER = android.os.Build.MANUFACTURER;
    	final String MODEL = android.os.Build.MODEL;
    	
    	String current = "";
    	String matchDevice = "";
    	String currentDeviceInfo = MANUFACTURER + "-" + MODEL;
    	Log.d(TAG,"current device info : " + currentDeviceInfo);
    	blockDeviceList = new ArrayList();
    	blockDeviceList.add("KYOCERA-WX04K");
    	blockDeviceList.add("KYOCERA-KYL22");
    	for (Iterator iterator = blockDeviceList.iterator(); iterator.hasNext();) {
			current = (String) iterator.next();
			if (current.equals(currentDeviceInfo)) {
				result = true;
				matchDevice = current;
			}
		}
    	
    	if (result) {
    		Log.e(TAG,"this device MANUFACTURER and BRAND is in the blocking device list :" + matchDevice);
    	}
    	return result;
    }

    //this function only checks user CA certificates (not including system)
    public static boolean isTrustedCertExist (byte[] aryPEMraw) {
    	// Reloads the manager before reading its user CA list, then compares the given PEM text
    	// with each CA re-encoded as PEM. Only "\n" is stripped from both sides, so line wrapping
    	// does not matter, but other line endings such as "\r\n" prevent a match. Any exception
    	// leaves the result false.
    	Log.d(TAG, "check is trusted yamato rootCA already exist");
    	boolean result = false;
    	TrustedCertificateManager crtMgr;
		try {
			crtMgr = TrustedCertificateManager.getInstance();
			crtMgr.reload();
			Enumeration e = crtMgr.getUserCACertificates().elements();
			try {
				while (e.hasMoreElements()) {
					X509Certificate aSSLctf = (X509Certificate) e.nextElement();
					if (new String(aryPEMraw).replace("\n","").equals(convertToPem(aSSLctf).replace("\n", ""))){
						result = true;
	    				break;
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}

		} catch (Exception e2) {			
			e2.printStackTrace();
		}
    	if (result) {
    		Log.d(TAG, "yamato rootCA already exist");
    	} else {
    		Log.d(TAG, "yamato rootCA not exist");
    	}

    	return result;    	
    }
    
    @SuppressLint("NewApi")
    public static boolean isUserNotSupport(Context context) {
	    // Below API 17 the result stays false, and a missing user service also returns false. A
	    // user serial number above zero is treated as a secondary user and blocks the VPN.
	    int aSdkVersion = android.os.Build.VERSION.SDK_INT;
		Object userManager = null;
	    boolean result = false;
		if (aSdkVersion >= 17) {
			// "user" is the value of Context.USER_SERVICE.
			userManager = context.getSystemService("user");
			if (userManager == null) {
				return false;
			}
			long userSerialNumber = ((UserManager) userManager)
					.getSerialNumberForUser(android.os.Process.myUserHandle());
			Log.d(TAG, "userSerialNumber = " + userSerialNumber);
			if (userSerialNumber > 0) {
				Log.e(TAG, "VPN only support the primary user");
				result = true;
			}
		}    	
    	return result;
    }
    
    static private String convertToPem(X509Certificate c) throws CertificateEncodingException {
	// Base64.DEFAULT wraps the output with "\n" and ends it with one, so the footer starts on its
	// own line.
	byte[] encoded = c.getEncoded();
	return "-----BEGIN CERTIFICATE-----\n" + new String(Base64.encode(encoded, Base64.DEFAULT)) + "-----END CERTIFICATE-----";
    }

}
