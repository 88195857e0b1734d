/*
 * Static helpers that delete, query and insert cached URL check results through the WtpProvider
 * content provider. Every call acquires its own ContentProviderClient on the base URI and releases
 * it afterwards. When no client is available, acquireClient throws NullPointerException; each
 * caller catches it and returns its default, 0 or null. A null context skips the provider and
 * returns the default directly.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;

public class UrlResultStore {

	/**
	 * @return the number which has been deleted.
	 * */
	public static int deleteByName(Context context, String name){
		int ret = 0;
		String select = null;
		String[] selectionArgs = new String[]{ name };

		if(null != name){
			select = "name=?";
		}
		
		if(context != null){
			ContentProviderClient client = null;
			try {
				client = acquireClient(context);
				ret = client.delete(WtpProvider.cacheUrlUri,
								select,
								selectionArgs);
				client.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Throws instead of returning null so callers handle a missing provider in the same catch
	 * block as RemoteException.
	 */
	private static synchronized ContentProviderClient acquireClient(Context context) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(WtpProvider.baseUri);

		if (client == null) {
			throw new NullPointerException("Can't instance client of WtpProvider");
		}

		return client;
	}
	
	/** @return null if an error occur*/
	public static Cursor queryProvider(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		// The client is released in finally right after the query, so the cursor outlives it. The
		// caller owns the returned cursor and must close it.
		Cursor c = null;
		try {
			if(context != null){
				ContentProviderClient client = acquireClient(context);
				try {
					c = client.query(uri, projection, selection, selectionArgs, sortOrder);
				} finally {
					client.release();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return c;
	}
	
	public static Uri insertResult(Context context, String name, UrlResult r) {
		Uri uri = null;
		
		ContentValues cv = new ContentValues();
		// One timestamp fills both created and modified, so a fresh row has equal values in the
		// two columns.
		Long now = System.currentTimeMillis();
		cv.put("name", name);
		cv.put("type", r.type);
		cv.put("score", r.score);
		cv.put("risk", r.risk);
		cv.put("blockedFlag", r.isBlocked());
		cv.put("blockedType", r.blockedType);
		cv.put("pcException", r.pcException);
		cv.put("wtpException", r.wrsException);
		cv.put("created", now);
		cv.put("modified", now);
		
		if(null != context){
			ContentProviderClient client= null;
			try {
				client = acquireClient(context);
				uri = client.insert(WtpProvider.cacheUrlUri, cv);
				if(null != uri){
					// Observers are notified only when the insert returned a row URI.
					context.getContentResolver().notifyChange(uri, null);
				}
				client.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		return uri;
	}
}
