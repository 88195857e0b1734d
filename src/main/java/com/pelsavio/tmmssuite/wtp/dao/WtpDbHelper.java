/*
 * Static helpers over two tables reached through WtpProvider: the trusted Wi-Fi list, keyed by
 * BSSID, and the log table. Every log query or delete by type matches two Type values, type and
 * type+2. Each method acquires its own ContentProviderClient and releases it before returning.
 * When no client is available, a method returns its default (0, false or null) without touching
 * the provider. Methods that return a Cursor hand ownership to the caller, while the count methods
 * close their own cursors.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.util.Date;

public class WtpDbHelper {
	/**
	 * Counts by querying every row and reading getCount. A RemoteException releases the client and
	 * returns 0.
	 */
	public static int getWifiCount(Context context){
		int count = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			Cursor cursor = null;
			try {
				cursor = client.query(WtpProvider.wifiTrustedListUri, null, null, null, null);
			} catch (RemoteException e) {
				e.printStackTrace();
				client.release();
				return count;
			}
			
			if(cursor != null){
				count = cursor.getCount();
				cursor.close();
			}
			
			client.release();
		}
		return count;
	}
	
	/**
	 * True means the insert call did not throw. The returned Uri is only logged, so a null Uri
	 * still reports success.
	 */
	public static  boolean insertWifi(Context context, String bssid, String wifiName){
		boolean isSuccess = false;
		ContentProviderClient client = acquireClient(context);
		if(null != client){
			ContentValues cv = new ContentValues();
			
			cv.put("WifiBSSID", bssid);
			cv.put("WifiName", wifiName);
			// Epoch milliseconds at insert time.
			cv.put("created", new Date().getTime());
			
			try {
				Uri uri = client.insert(WtpProvider.wifiTrustedListUri, cv);
				Logger.error("Insert " + bssid + ", return: " + uri);
				isSuccess = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return isSuccess;
	}
	
	/**
	 * DateCreated gets the current epoch milliseconds. Returns false only when no client is
	 * available or the insert throws RemoteException.
	 */
	public static boolean insertLog(Context context, int type, String url, int category, String level){
		boolean isSuccess = false;
		ContentProviderClient client = acquireClient(context);
		if(null != client){
			ContentValues cv = new ContentValues();
			
			cv.put("Type", type);
			cv.put("URL", url);
			cv.put("Category", category);
			cv.put("Level", level);
			cv.put("DateCreated", new Date().getTime());
			
			try {
				client.insert(WtpProvider.wtpLogUri, cv);
				isSuccess = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return isSuccess;
	}
	
	public static int deleteWifiByBssid(Context context, final String bssid){
		int ret = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			// The delete methods release the acquired client when done.
			try {
				ret = client
						.delete(WtpProvider.wifiTrustedListUri,
								"WifiBSSID=?",
								new String[]{ String.valueOf(bssid) });
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return ret;
	}
	
	public static int deleteWifiById(Context context, final int id){
		int ret = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				ret = client
						.delete(WtpProvider.wifiTrustedListUri,
								"_id=" + String.valueOf(id),
								null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return ret;
	}
	
	public static int deleteLogById(Context context, int type, int id){
		int ret = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				ret = client
						.delete(WtpProvider.wtpLogUri,
								"_id=" + String.valueOf(id),
								null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return ret;
	}
	
	/**
	 * A null selection matches every row, so this empties the trusted list and returns how many
	 * rows were removed.
	 */
	public static int clearWifi(Context context){
		int ret = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				ret = client
						.delete(WtpProvider.wifiTrustedListUri,
								null,
								null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return ret;
	}
	
	/**
	 * Example: type 1 removes rows whose Type is 1 or 3. getLogsByType and getLogCount use the
	 * same pairing.
	 */
	public static int deleteLogsByType(Context context, int type){
		int ret = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				ret = client
						.delete(WtpProvider.wtpLogUri,
								"Type="
										+ String.valueOf(type)
										+ " or Type="
										+ String.valueOf(type + 2),
								null);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return ret;
	}
	
	/**
	 * A null or empty BSSID returns false without acquiring a client. An IllegalStateException
	 * from getCount is printed and leaves the count at 0, and the cursor is closed either way.
	 */
	public static boolean hasWifi(Context context, String wifiBssid){
		boolean hasWifi = false;
		if(!TextUtils.isEmpty(wifiBssid)){
			int count = 0;
			ContentProviderClient client = acquireClient(context);
			if(client != null){
				Cursor cursor = null;
				try {
					cursor = client.query(WtpProvider.wifiTrustedListUri, new String[]{
							"WifiBSSID",
							"WifiName",
							"created"
					}, 
					"WifiBSSID=?", 
					new String[]{ wifiBssid }, 
					null);
				} catch (RemoteException e) {
					e.printStackTrace();
					client.release();
					return hasWifi;
				}
				
				if(cursor != null){
					try{
						count = cursor.getCount();
					}catch(IllegalStateException ex){
						ex.printStackTrace();
					}finally{
						cursor.close();
					}
				}
				
				client.release();
			}
			hasWifi = count > 0 ? true : false;
		}
		return hasWifi;
	}
	
	/**
	 * The caller owns the returned cursor and must close it; the client is released after the
	 * query. Returns null when the client is missing or the query fails.
	 */
	public static Cursor getWifiList(Context context){
		Cursor cursor = null;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				cursor = client.query(WtpProvider.wifiTrustedListUri, new String[]{
						"_id",
						"WifiBSSID",
						"WifiName",
						"created"
				}, 
				null, 
				null, 
				"created desc");
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return cursor;
	}
	
	/**
	 * Returns the matching log rows sorted newest first by DateCreated, or null when no client is
	 * available or the query throws. The caller must close the cursor.
	 */
	public static Cursor getLogsByType(Context context, int type){
		Cursor cursor = null;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			try {
				cursor = client.query(
						WtpProvider.wtpLogUri,
						new String[] {
								"_id",
								"Type",
								"URL",
								"Category_str",
								"Category",
								"Level",
								"DateCreated" },
						"Type="
								+ String.valueOf(type)
								+ " or Type="
								+ String.valueOf(type + 2),
						null, "DateCreated desc");
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				client.release();
			}
		}
		return cursor;
	}
	
	/**
	 * Any exception is caught and leaves the count at whatever it had reached. The finally block
	 * closes the cursor if it is still open and always releases the client.
	 */
	public static int getLogCount(Context context, int type){
		int count = 0;
		ContentProviderClient client = acquireClient(context);
		if(client != null){
			Cursor cursor = null;
			try {
				cursor = client
						.query(WtpProvider.wtpLogUri,
								null,
								"Type="
										+ String.valueOf(type)
										+ " OR Type="
										+ String.valueOf(type + 2),
								null,
								null);
				if(cursor != null){
					count = cursor.getCount();
					Logger.error("getLogCount, type: " + type + ", count: " + count);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor != null && !cursor.isClosed())
					cursor.close();
				client.release();
			}
		}
		return count;
	}
	
	/**
	 * A null client passes straight through to the callers, and each of them checks for it before
	 * using the provider.
	 */
	private static ContentProviderClient acquireClient(Context context){
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(WtpProvider.baseUri);
		if (client == null) {
		    return null;
		} else {
		    return client;
		}
	}
}
