/*
 * Configures a SQLite-backed content provider for anti-spam black and white lists and for blocked
 * call, SMS and MMS records, entirely by filling the base provider's keyed settings inside
 * setup(). setup stores the database file name and content URI, builds a table matcher that maps
 * each entry of TABLE_PATHS to its index, and then registers the schema, the MIME-type matcher and
 * one matcher plus action array for each of delete, update and query. The query matcher codes 0 to
 * 3 line up by position with its four actions: QueryAction, BlockedNumberQuery, AnnoyListQuery and
 * MmsSmsRecordsQuery.
 */
package com.pelsavio.tmmssuite.antispam.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.sys.provider.DeleteAction;
import com.pelsavio.tmmssuite.core.sys.provider.QueryAction;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;
import com.pelsavio.tmmssuite.core.sys.provider.UpdateAction;

public class AntiSpamProvider extends SqliteProvider {
    /**
     * The authority is ActionRunner.name followed by ".provider.antispam", and every URI below
     * adds exactly one path segment to it.
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://" + ActionRunner.name + ".provider.antispam");
    public static final Uri BLACKLIST_URI = CONTENT_URI.buildUpon().appendPath("blacklist").build();
    public static final Uri WHITELIST_URI = CONTENT_URI.buildUpon().appendPath("whitelist").build();
    public static final Uri SMS_BLACKLIST_URI = CONTENT_URI.buildUpon().appendPath("smsblacklist").build();
    public static final Uri SMS_WHITELIST_URI = CONTENT_URI.buildUpon().appendPath("smswhitelist").build();
    public static final Uri PHONE_RECORDS_URI = CONTENT_URI.buildUpon().appendPath("phonerecords").build();
    public static final Uri SMS_RECORDS_URI = CONTENT_URI.buildUpon().appendPath("smsrecords").build();
    public static final Uri MMS_RECORDS_URI = CONTENT_URI.buildUpon().appendPath("mmsrecords").build();
    /**
     * "sms_mms_records" is not in TABLE_PATHS, so the table matcher never matches it; only query
     * code 3 reaches this data.
     */
    public static final Uri SMS_MMS_RECORDS_URI = CONTENT_URI.buildUpon().appendPath("sms_mms_records").build();
    /**
     * This URI has no table of its own and is served only through query code 2, which merges phone
     * and SMS records.
     */
    public static final Uri ANNOY_LIST_URI = CONTENT_URI.buildUpon().appendPath("annoylist").build();

    /**
     * The index of each path is its table matcher code. The first seven positions follow the same
     * order as TABLE_NAMES, so "smsrecords" at index 5 pairs with TMBlockedSmsRecords.
     */
    public static String[] TABLE_PATHS = new String[] {
        "blacklist",
        "whitelist",
        "smsblacklist",
        "smswhitelist",
        "phonerecords",
        "smsrecords",
        "mmsrecords",
        "annoylist",
    };

    /**
     * IF NOT EXISTS lets these statements run against an existing file. The list tables store
     * CheckNumber, which BlockedNumberQuery compares against a number's last seven digits. Record
     * inserts must supply BlockType, BlockTime and IsRead because they are NOT NULL with no
     * default.
     */
    public static String[] CREATE_TABLE_SQL = {
        "CREATE TABLE IF NOT EXISTS TMBlockedBlackList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
        "CREATE TABLE IF NOT EXISTS TMBlockedWhiteList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
        "CREATE TABLE IF NOT EXISTS TMBlockedSmsBlackList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
        "CREATE TABLE IF NOT EXISTS TMBlockedSmsWhiteList ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, CheckNumber TEXT NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP );",
        "CREATE TABLE IF NOT EXISTS TMBlockedPhoneRecords ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );",
        "CREATE TABLE IF NOT EXISTS TMBlockedSmsRecords ( _id INTEGER PRIMARY KEY, ThreadID INTEGER NOT NULL, UserName TEXT, UserNumber TEXT NOT NULL, Content TEXT, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );",
        "CREATE TABLE IF NOT EXISTS TMBlockedMmsRecords ( _id INTEGER PRIMARY KEY, UserName TEXT, UserNumber TEXT NOT NULL, MmsID INTEGER NOT NULL, MmsSubject TEXT NOT NULL, MmsContent TEXT NOT NULL, BlockType INTEGER NOT NULL, BlockTime INTEGER NOT NULL, DateCreated DATE DEFAULT CURRENT_TIMESTAMP ,IsRead INTEGER NOT NULL );",
    };

    /**
     * The order must stay the same as CREATE_TABLE_SQL and TABLE_PATHS, because positions are
     * shared between the arrays.
     */
    public static String[] TABLE_NAMES = new String[] {
        "TMBlockedBlackList",
        "TMBlockedWhiteList",
        "TMBlockedSmsBlackList",
        "TMBlockedSmsWhiteList",
        "TMBlockedPhoneRecords",
        "TMBlockedSmsRecords",
        "TMBlockedMmsRecords",
    };

    /**
     * Code 0 covers a bare collection path and code 1 covers a single item, and each code indexes
     * the types array, so "blacklist" gets the dir type and "blacklist/5" gets the item type.
     */
    private void initMatchers(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "*", 0);
        matcher.addURI(authority, "*/#", 1);
        matcher.addURI(authority, "*/check/#", 1);
        put(typeMatcherKey, matcher);

        String[] types = new String[]{ "vnd.android.cursor.dir/vnd.com.pelsavio.antispam.provider",
                "vnd.android.cursor.item/vnd.com.pelsavio.antispam.provider" };
        put(typeArrayKey, types);
    }

    /**
     * Version 1 is registered together with the creation statements and table names for the base
     * provider to use.
     */
    private void registerTables() {
        put(versionKey, 1);
        put(creationSqlsKey, CREATE_TABLE_SQL);
        put(tableNamesKey, TABLE_NAMES);
    }

    /**
     * Delete and update use one matcher that accepts only "<path>/<number>", with code 0 selecting
     * the single action. Bare collection URIs and check URIs therefore match neither operation.
     */
    private void initUriHandlers(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "*/#", 0);
        put(deleteMatcherKey, matcher);
        put(deleteActionsKey, new Action[] { new DeleteAction() });

        // update shares the delete matcher
        put(updateMatcherKey, matcher);
        put(updateActionsKey, new Action[] { new UpdateAction() });

        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "blacklist/#", 0);
        // "*" accepts any text, so a formatted number such as "555-0102" still reaches
        // BlockedNumberQuery, which keeps only its digits.
        matcher.addURI(authority, "blacklist/check/*", 1);
        matcher.addURI(authority, "whitelist/#", 0);
        matcher.addURI(authority, "whitelist/check/*", 1);
        matcher.addURI(authority, "smsblacklist/#", 0);
        matcher.addURI(authority, "smsblacklist/check/*", 1);
        matcher.addURI(authority, "smswhitelist/#", 0);
        matcher.addURI(authority, "smswhitelist/check/*", 1);
        matcher.addURI(authority, "phonerecords/#", 0);
        matcher.addURI(authority, "smsrecords/#", 0);
        matcher.addURI(authority, "mmsrecords/#", 0);
        // annoylist takes no id, and phonerecords, smsrecords and mmsrecords match only with an
        // id. The bare record paths therefore get no query code here.
        matcher.addURI(authority, "annoylist", 2);
        matcher.addURI(authority, "sms_mms_records", 3);

        put(queryMatcherKey, matcher);

        put(queryActionsKey, new Action[] { new QueryAction(),
                new BlockedNumberQuery(),
                new AnnoyListQuery(),
                new MmsSmsRecordsQuery() });
    }

    @Override
    protected void setup() {
        Logger.info("Setup begin");
        put(dbPathKey, "anti-spam.db");

        Uri contentUri = CONTENT_URI;
        put(uriKey, contentUri);

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = contentUri.getAuthority();

        // Each path's code is its array index; for example, "whitelist" matches as 1.
        for(int n=0; n < TABLE_PATHS.length; ++n) {
            matcher.addURI(authority, TABLE_PATHS[n], n);
        }

        put(tableMatcherKey, matcher);

        registerTables();
        initMatchers(authority);
        initUriHandlers(authority);

        Logger.info("Setup done");
    }
}
