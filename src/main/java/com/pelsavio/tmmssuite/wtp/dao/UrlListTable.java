/*
 * Keeps one URL list in a content provider and mirrors it as compiled patterns in the shared
 * UrlRuleStore, so UrlMatcher can test URLs without querying the provider. Subclass constructors
 * set uri and tableType and then call refreshStore, which rebuilds that type's pattern list from
 * every row's url and _id. Insert, update and delete first write to the provider through a newly
 * acquired client and release it. Only after the provider call succeeds do they apply the same
 * change to the store, located by the row's primary key. Insert and update refuse a URL that
 * another row already holds, compared case-insensitively.
 */
package com.pelsavio.tmmssuite.wtp.dao;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.filter.UrlRuleStore;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class UrlListTable {
    
    /**
     * A process-wide singleton shared by every table subclass, and each subclass touches only the
     * list chosen by its tableType.
     */
    protected UrlRuleStore ruleStore;
    
    /**
     * Stays null until a subclass constructor assigns it, and every provider call below depends on
     * it.
     */
    protected Uri uri = null;
    // 0: WTP white, 1: PC white, 2: WTP black, 3: PC black
    protected int tableType = 0;
    
    /**
     * When this is null, each public method returns false, null or 0 without contacting the
     * provider. loadAllIntoStore does not check it and instead fails inside openClient and
     * returns.
     */
    private Context context = null;

    /**
     * Sets only the store and the context, so subclasses must assign uri and tableType before
     * calling refreshStore themselves.
     */
    public UrlListTable(Context context) {
        ruleStore = UrlRuleStore.getInstance();
        this.context = context;
    }

    private String appendWildcard(String url) {
        if (!url.contains("?") && url.endsWith("/")) {
            url += "*";
        }
        
        return url;
    }

    /**
     * Acquires a client for the provider's base URI rather than this table's uri, and the caller
     * must release it. A null client becomes an exception so that callers' catch blocks treat it
     * as a failure.
     */
    private ContentProviderClient openClient() {
        ContentResolver resolver = context.getContentResolver();
        
        ContentProviderClient client = resolver.acquireContentProviderClient(WtpProvider.baseUri);
        if (client == null) {
            throw new NullPointerException("Can't instance client of WtpProvider");

        }
        return client;
    }
    
    /**
     * Swallows any failure so that constructing a table does not throw when the provider is
     * unavailable.
     */
    protected void refreshStore() {
        try {
            loadAllIntoStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the row whose id is appended to uri and then drops its pattern from the store. A
     * provider exception returns false and leaves the store untouched, but a delete that matches
     * no row still returns true.
     */
    public boolean deleteById(int primaryKey) {
        if (context != null) {
            ContentProviderClient client = null;
            
            try {
                client = openClient();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            
            Uri uriToDelete = ContentUris.withAppendedId(uri, primaryKey);
            
            try {
                client.delete(uriToDelete, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                client.release();
            }
            
            ruleStore.removeByPrimaryKey(tableType, primaryKey);
            
            switch (tableType) {
            case 0:
                Logger.debug("WTP_WHITE Deleted");
                break;
            case 1:
                Logger.debug("PC_WHITE Deleted");
                break;
            case 2:
                Logger.debug("WTP_BLACK Deleted");
                break;
            case 3:
                Logger.debug("PC_BLACK Deleted");
                break;
            default:
                break;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Reports whether any row holds this URL under SQLite's NOCASE comparison. A compareId of -1
     * counts any match. Otherwise, rows whose first column equals compareId as text are ignored:
     * updating row 7 to its own URL is not a duplicate, but row 9 with the same URL is.
     */
    public boolean existsWithOtherId(int compareId, String url) {
        if (url == null) {
            return false;
        }
        
        if (context == null) {
            return false;
        }
        
        ContentProviderClient client = null;
        
        try {
            client = openClient();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        Cursor cursor = null;
        
        try {
            cursor = client.query(uri, null, "url = ? COLLATE NOCASE", new String[] { url }, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            client.release();
            return false;
        }
        
        if (cursor != null) {
            boolean exists = false;
            if (cursor.moveToFirst()) {
                if (compareId != -1) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Any other id sets the flag, and later rows cannot clear it again.
                        if (!cursor.getString(0).equals(String.valueOf(compareId))) {
                            exists = true;
                        }
                        cursor.moveToNext();
                    }
                } else {
                    exists = true;
                }
            }
            
            cursor.close();
            client.release();
            return exists;
        }
        client.release();
        
        return false;
    }
    
    /**
     * Rewrites the url and name of one row and then re-parses that row's pattern in the store. It
     * fails on an empty URL or on a URL that another row holds, and a null name is stored as "".
     * The URL does not pass through appendWildcard, so "a.com/x/" keeps no trailing star.
     */
    public boolean updateById(int primaryKey, String url, String name) {
        if (url == null || url.length() == 0) {
            return false;
        }
        
        if (context == null) {
            return false;
        }
        
        if (name == null) {
            name = "";
        }
        
        ContentProviderClient client = null;
        
        try {
            if (existsWithOtherId(primaryKey, url)) {
                return false;
            }
            client = openClient();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("name", name);
        Uri uriToUpdate = ContentUris.withAppendedId(uri, primaryKey);
        
        try {
            client.update(uriToUpdate, values, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            client.release();
        }
        
        // Reached only when the provider update did not throw, and an id with no pattern in the
        // store changes nothing there.
        ruleStore.updatePattern(tableType, primaryKey, url);
        
        switch (tableType) {
        case 0:
            Logger.debug("WTP_WHITE Modified");
            break;
        case 1:
            Logger.debug("PC_WHITE Modified");
            break;
        case 2:
            Logger.debug("WTP_BLACK Modified");
            break;
        case 3:
            Logger.debug("PC_BLACK Modified");
            break;
        default:
            break;
        }
        
        return true;
    }
    
    public boolean insertEntry(String urlPart, String name) {
        if (urlPart == null || urlPart.length() == 0) {
            return false;
        }
        if (context == null) {
            return false;
        }
        
        if (name == null) {
            name = "";
        }
        String url = appendWildcard(urlPart);
        
        ContentProviderClient client = null;
        
        try {
            if (existsWithOtherId(-1, url)) {
                return false;
            }
            client = openClient();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("name", name);
    
            Uri resultUri = null;
            try {
                resultUri = client.insert(uri, values);
            } catch (RemoteException e) {
                Logger.error("Access " + uri + " failed");
                e.printStackTrace();
                return false;
            }

            // When the provider returns no URI, or its id cannot be parsed, the store gets no
            // pattern for this row until the next full reload, and the method still returns true.
            if (resultUri != null) {
                try {
                    long pk = ContentUris.parseId(resultUri);
                    ruleStore.addPattern(tableType, url, pk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            switch (tableType) {
            case 0:
                Logger.debug("WTP_WHITE add");
                break;
            case 1:
                Logger.debug("PC_WHITE add");
                break;
            case 2:
                Logger.debug("WTP_BLACK add");
                break;
            case 3:
                Logger.debug("PC_BLACK add");
                break;
            default:
                break;
            }
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            client.release();
        }
    }
    
    /**
     * Returns a cursor over all rows and columns, or null when there is no context or the query
     * fails. The caller owns the cursor and must close it.
     */
    public Cursor queryAll() {
        if (context == null) {
            return null;
        }
        
        ContentProviderClient client = null;
        
        try {
            client = openClient();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = client.query(uri, null, null, null, null);
            return cursor;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.release();
        }
    }
    
    /**
     * Reads the url and _id columns by name and passes both lists, in row order, to
     * replaceAllPatterns, so this type's store list is rebuilt to mirror the table. A null cursor
     * leaves the lists empty, which clears the type. A failed client or query returns early and
     * leaves the store unchanged.
     */
    protected void loadAllIntoStore() {
        ContentProviderClient client = null;
        
        try {
            client = openClient();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        Cursor cursor = null;
        
        try {
            cursor = client.query(uri, null, null, null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            client.release();
            return;
        }
        
        List<String> urls = new ArrayList<String>();
        List<Integer> pks = new ArrayList<Integer>();
        
        if (cursor != null) {
            cursor.moveToFirst();
            
            while (!cursor.isAfterLast()) {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                int pk = cursor.getInt(cursor.getColumnIndex("_id"));
                
                urls.add(url);
                pks.add(pk);
                cursor.moveToNext();
            }
            
            cursor.close();
            client.release();
        }
        
        ruleStore.replaceAllPatterns(tableType, urls, pks);
    }
    
    /**
     * Removes every row under uri and then empties the matching store list. A provider failure
     * returns false and keeps the store as it was.
     */
    public boolean deleteAll() {
        if (context != null) {
            try {
                ContentProviderClient client = openClient();
                try {
                    client.delete(uri, null, null);
                } finally {
                    client.release();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            
            ruleStore.clearType(tableType);
            
            switch (tableType) {
            case 0:
                Logger.debug("WTP_WHITE Deleted all");
                break;
            case 1:
                Logger.debug("PC_WHITE Deleted all");
                break;
            case 2:
                Logger.debug("WTP_BLACK Deleted all");
                break;
            case 3:
                Logger.debug("PC_BLACK Deleted all");
                break;
            default:
                break;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Counts rows by running a full query and reading the cursor's count. A missing context, a
     * failed client, a null cursor or a failed query all give 0, so a result of 0 does not
     * distinguish an empty table from an error.
     */
    public int countEntries() {
        if (context == null) {
            return 0;
        }
        
        int count = 0;
        
        ContentProviderClient client = null;
        
        try {
            client = openClient();
        } catch (Exception e) {
            if (client != null) {
                client.release();
            }
            e.printStackTrace();
            return 0;
        }

        try {
            Cursor cursor = null;
            try {
                cursor = client.query(uri, null, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                    cursor = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } 
        } finally {
            if (client != null) {
                client.release();
            }
        }
        
        return count;
    }
}
