/*
 * Keeps URL check results in an in-memory LinkedHashMap and mirrors each entry to the provider's
 * cacheUrl table through UrlResultStore. The constructor starts a background thread that loads
 * stored rows, deleting rows older than seven days instead of loading them. store() replaces an
 * existing key or evicts the oldest entry when the map is full, then writes to the table and the
 * map. lookup() copies a hit into the caller's result. Every map access goes through a
 * synchronized method, so the loader thread and callers do not interleave.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.content.Context;
import android.database.Cursor;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.wtp.dao.UrlResultStore;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class UrlResultCache {

    /**
     * Caps the number of entries and also serves as the map's initial capacity.
     */
    protected int maxSize = 10000;
    /**
     * Uses insertion order, so the first key iterated is the one added longest ago. store()
     * removes a key before putting it again, which moves a replaced entry to the end.
     */
    protected LinkedHashMap<String, UrlResult> cache = null;

    public UrlResultCache() {
        cache = new LinkedHashMap<String, UrlResult>(maxSize);
        // The load runs on its own thread, so the constructor returns before stored rows are in
        // the map, and early lookups can miss.
        loadFromDatabase();
    }

    private Cursor loadCursor = null;
    private void loadFromDatabase() {
        Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Context context = ActionRunner.getValue(AppKeys.appContextKey);
		        // Without an application context nothing is loaded, and the map starts empty.
		        if (context == null) {
		        	return;
		        }
		        try {
	                loadCursor = UrlResultStore.queryProvider(context, WtpProvider.cacheUrlUri,
	                        null, null, null, null);
	                if (loadCursor != null) {
	                	loadCursor.moveToFirst();
	                	while (!loadCursor.isAfterLast()) {
	                		UrlResult result = new UrlResult();
	                		result.type = loadCursor.getInt(loadCursor.getColumnIndex("type"));
	                		result.score = loadCursor.getInt(loadCursor.getColumnIndex("score"));
	                		result.risk = loadCursor.getInt(loadCursor.getColumnIndex("risk"));
	                		result.blockedType = loadCursor.getInt(loadCursor.getColumnIndex("blockedType"));
	                		// Stored flags are read as integers where 1 means true; the
	                		// wtpException column fills wrsException.
	                		result.pcException = loadCursor.getInt(loadCursor.getColumnIndex("pcException")) == 1;
	                		result.wrsException = loadCursor.getInt(loadCursor.getColumnIndex("wtpException")) == 1;
	                		String url = loadCursor.getString(loadCursor.getColumnIndex("name"));
	                		// A null or non-numeric created value throws here, and the outer catch
	                		// ends the load for all remaining rows.
	                		Long created = Long.parseLong(loadCursor.getString(loadCursor.getColumnIndex("created")));
	                		// Seven days is 604,800,000 ms, which still fits in an int. A row
	                		// created eight days ago (691,200,000 ms old) is deleted, while one
	                		// created six days ago is loaded.
	                		if ((Long)System.currentTimeMillis()-(Long)created>7*24*60*60*1000) {//delete results older than 7 days
	                			UrlResultStore.deleteByName(context,url);
	                		} else {
	                			// Because putIfRoom skips keys already present, a result that
	                			// store() added while loading was in progress is not overwritten
	                			// by an older row.
	                			putIfRoom(url, result);
	                		}
	                		loadCursor.moveToNext();

	                	}
	                }
	                try {
		        		if (loadCursor != null && !loadCursor.isClosed())
		        			loadCursor.close();
		        	} catch (Exception e) {
		                e.printStackTrace();
		            }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
        });

        loadThread.start();
    }

    private void copyResult(UrlResult to, UrlResult from) {
        // Copies score fields and blockedType but not the exception flags, and marks the target as
        // a cache hit.
        to.type = from.type;
        to.score = from.score;
        to.risk = from.risk;
        to.blockedType = from.blockedType;
        to.cacheHit = true;
    }

    private synchronized void putIfRoom(String url, UrlResult result) {
        // Rejects null input, a full map and duplicate keys without replacing anything.
        if (null != url && null != result && cache.size() < maxSize && !cache.containsKey(url)) {
            cache.put(url, result);
        }
    }

    private synchronized boolean evictOne() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        if (null == context) {
            return false;
        }

        // Evicts the first key in insertion order and deletes its table row. Returns false with no
        // context, an empty map or an empty key, which makes store() give up.
        Iterator<String> it = cache.keySet().iterator(); //eviction policy here
        if (it.hasNext()) {
            String url = it.next();
            if (null != url && url.length() > 0) {
                UrlResult oldResult = cache.remove(url);
                if (null != oldResult) { // remove success
                    UrlResultStore.deleteByName(context, url);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Put/store the result into cache.
     * @return true if succeed.
     */
    public synchronized boolean store(String url, int nPort, boolean bSpecifiedPort, UrlResult result) {
        boolean bStore = false;
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        if (null == context) {
            return bStore;
        }

        if (null != url && null != result) {
            // The key gets ":port" only for an explicit port other than 80. For example, "site/a"
            // with an explicit 8080 becomes "site/a:8080", while an implicit 443 adds nothing.
            // lookup() applies the same rule, so keys match.
            if (bSpecifiedPort && 80 != nPort) {
                url += ":" + nPort;
            }

            // The old map entry and its table row are removed first, so the row is rewritten
            // rather than added alongside the old one.
            if (cache.containsKey(url)) { // replace original entry
                UrlResult oldResult = cache.remove(url);
                if (null == oldResult) {
                    return bStore;
                }

                UrlResultStore.deleteByName(context, url);
            } else if (cache.size() >= maxSize) {
                if (!evictOne()) {
                    return bStore;
                }
            }

            // The row is written before the map. bStore is true when put finds no previous value,
            // which holds after the removal or eviction above.
            UrlResultStore.insertResult(context, url, result);
            bStore = (null == cache.put(url, result));
        }
        return bStore;
    }

    /**
     * Synchronized like store(); it reads the map under the lock.
     */
    public synchronized boolean lookup(String url, int nPort, boolean bSpecifiedPort, UrlResult result) {
        if (null != url && null != result) {
            // Builds the same key as store(), so a lookup with the port flag differing from the
            // one used at store time misses.
            if (bSpecifiedPort && 80 != nPort) {
                url += ":" + nPort;
            }
            UrlResult oldResult = cache.get(url);
            if (null != oldResult) {
                copyResult(result, oldResult);
                return true;
            }
        }

        return false;
    }
}
