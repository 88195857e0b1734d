/*
 * Configures a SQLite-backed content provider by registering values under keys inherited from
 * SqliteProvider: the database file, the base URI, URI matchers and the table definitions. setup()
 * builds a matcher that maps each path in uriPaths to its index, then calls setupTables,
 * setupUriMatchers and setupDetailMatchers in turn. uriPaths, createTableSql and tableNames are
 * parallel arrays, so adding a table means adding an entry at the same index in all three.
 */
package com.pelsavio.tmmssuite.wtp.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.sys.provider.DeleteAction;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;
import com.pelsavio.tmmssuite.core.sys.provider.UpdateAction;

public class WtpProvider extends SqliteProvider {
	/**
	 * The authority is ActionRunner.name followed by ".provider.wtp". Every per-table URI below is
	 * this base plus one path segment taken from uriPaths.
	 */
	public static final Uri baseUri = Uri.parse("content://"
			+ ActionRunner.name + ".provider.wtp");

	public static final Uri pcBlackListUri = baseUri.buildUpon().appendPath("pcBlackList").build();
	public static final Uri wrsBlackListUri = baseUri.buildUpon().appendPath("wrsBlackList").build();
	public static final Uri pcWhiteListUri = baseUri.buildUpon().appendPath("pcWhiteList").build();
	public static final Uri wrsWhiteListUri = baseUri.buildUpon().appendPath("wrsWhiteList").build();
	public static final Uri cacheUrlUri = baseUri.buildUpon().appendPath("cacheUrl").build();
	public static final Uri wtpLogUri = baseUri.buildUpon().appendPath("wtpLog").build();
	public static final Uri wifiTrustedListUri = baseUri.buildUpon().appendPath("wifiTrustedList").build();

    /**
     * Index i here must name the same table as tableNames[i] and createTableSql[i], because
     * setup() uses i as that path's match code.
     */
    public static String[] uriPaths = { "pcBlackList",
                                        "wrsBlackList",
                                        "pcWhiteList",
                                        "wrsWhiteList",
                                        "cacheUrl",
                                        "wtpLog",
                                        "wifiTrustedList" };

    public static String[] createTableSql = {
            "CREATE TABLE IF NOT EXISTS TMpcBlackList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
            "CREATE TABLE IF NOT EXISTS TMwrsBlackList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
            "CREATE TABLE IF NOT EXISTS TMpcWhiteList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
            "CREATE TABLE IF NOT EXISTS TMwrsWhiteList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
            "CREATE TABLE IF NOT EXISTS TMCacheUrl (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,type INTEGER,score INTEGER,risk INTEGER,blockedFlag BOOLEAN,blockedType INTEGER,pcException BOOLEAN,wtpException BOOLEAN,created INTEGER,modified INTEGER)",
            "CREATE TABLE IF NOT EXISTS TMwtpLog (_id INTEGER PRIMARY KEY, Type INTEGER NOT NULL, URL TEXT, Category_str TEXT, Category INTEGER, Level TEXT, DateCreated DATE DEFAULT CURRENT_TIMESTAMP )",
            "CREATE TABLE IF NOT EXISTS TMWifiTrustedList (_id INTEGER PRIMARY KEY AUTOINCREMENT, WifiBSSID TEXT, WifiName TEXT, created DATE DEFAULT CURRENT_TIMESTAMP ); CREATE INDEX IF NOT EXISTS BSSID_INDEX on TMWifiTrustedList (WifiBSSID)" };

    public static String[] tableNames = { "TMpcBlackList",
                                         "TMwrsBlackList",
                                         "TMpcWhiteList",
                                         "TMwrsWhiteList",
                                         "TMCacheUrl",
                                         "TMwtpLog",
                                         "TMWifiTrustedList"};

    private void setupUriMatchers(final String authority) {
        final UriMatcher matcher = new UriMatcher(
                UriMatcher.NO_MATCH);
        // Match code 0 (any single path segment) and code 1 (a segment followed by a numeric id)
        // index into matchTypes. For example, <authority>/wtpLog gets the dir type and
        // <authority>/wtpLog/5 gets the item type.
        matcher.addURI(authority, "*", 0);
        matcher.addURI(authority, "*/#", 1);
        matcher.addURI(authority, "*/check/#", 1);
        final String[] matchTypes = new String[] {
                "vnd.android.cursor.dir/vnd.com.pelsavio.wtp.provider",
                "vnd.android.cursor.item/vnd.com.pelsavio.wtp.provider" };
        put(typeMatcherKey, matcher);
        put(typeArrayKey, matchTypes);
    }

    private void setupTables() {
        // The schema version is 2. The upgrade action below reruns every CREATE TABLE IF NOT
        // EXISTS statement, so existing tables keep their rows and only missing tables are
        // created.
        put(versionKey, 2);
        put(creationSqlsKey, createTableSql);
        put(tableNamesKey, tableNames);
        put(upgradeActionKey, new Action() {
            @Override
            public boolean perform() {
                // The action reads the open database from the provider's own data under
                // databaseKey rather than opening one itself.
                final SQLiteDatabase db = getData().get(
                        databaseKey);

                for (String sql : createTableSql) {
                    Logger.error("Exec: " + sql);
                    db.execSQL(sql);
                }
                return true;
            }
        });
    }

    private void setupDetailMatchers(final String authority) {
        final UriMatcher matcher = new UriMatcher(
                UriMatcher.NO_MATCH);
        // Only id-addressed URIs such as <authority>/cacheUrl/12 match, with code 0. The same
        // matcher instance is registered for delete, update and query.
        matcher.addURI(authority, "*/#", 0);
        put(deleteMatcherKey, matcher);
        put(deleteActionsKey, new Action[] { new DeleteAction() });

        put(updateMatcherKey, matcher);
        put(updateActionsKey, new Action[] { new UpdateAction() });

        put(queryMatcherKey, matcher);
    }

    @Override
    protected void setup() {
        Logger.info("Setup begin");
        // The database file name is relative; this provider does not resolve it to a path.
        put(dbPathKey, "wtp.db");

        Uri uri = baseUri;
        put(uriKey, uri);

        // UriMatcher to dispatch calls to different tables
        final UriMatcher matcher = new UriMatcher(
                UriMatcher.NO_MATCH);
        final String authority = uri.getAuthority();
        for (int i = 0; i < uriPaths.length; ++i) {
            // Each path's match code is its index, for example "cacheUrl" gets 4, which is the
            // index of TMCacheUrl in tableNames.
            matcher.addURI(authority, uriPaths[i], i);
        }
        put(tableMatcherKey, matcher);

        // Database creation
        setupTables();

        // Type matching
        setupUriMatchers(authority);

        // Delete/update/query details
        setupDetailMatchers(authority);
        Logger.info("Setup done");
    }
}
