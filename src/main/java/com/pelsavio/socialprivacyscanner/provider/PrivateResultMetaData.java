/*
 * Holds the constants shared by the private-results content provider. These are the provider
 * authority, the list and item MIME types for each network, the base content URIs, the database
 * file name and version, and the column and table names. The private constructor keeps the class
 * from being instantiated.
 */
package com.pelsavio.socialprivacyscanner.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class PrivateResultMetaData {

	private PrivateResultMetaData() {
		
	}
	
	public static final String PRIVATE = "com.pelsavio.tmmspersonal.tm.provider.private";

	public static final String CONTENT_TYPE_FACEBOOK_ARTICLES_LIST = "vnd.android.cursor.dir/vnd.fpsa.private";
	public static final String CONTENT_TYPE_FACEBOOK_ARTICLE_ONE = "vnd.android.cursor.item/vnd.fpsa.private";

	public static final String CONTENT_TYPE_TWITTER_ARTICLES_LIST = "vnd.android.cursor.dir/vnd.tpsa.private";
	public static final String CONTENT_TYPE_TWITTER_ARTICLE_ONE = "vnd.android.cursor.item/vnd.tpsa.private";

	/**
	 * The base URIs end at "/facebook" or "/twitter". The provider's matcher patterns add a
	 * "private" segment, so these base URIs do not match a pattern themselves.
	 */
	public static final Uri FACEBOOK_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +  PRIVATE + "/facebook");

	public static final Uri TWITTER_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" +  PRIVATE + "/twitter");

	public final static String DATABASE_NAME = "private.db";

	public final static int DATABSE_VERSION = 1;

	/**
	 * Both network tables use the same two columns, _id and content; only the table name differs.
	 */
	public class PrivateTable implements BaseColumns {
		public final static String ID = BaseColumns._ID;

		public final static String CONTENT = "content";

		public final static String FACEBOOK_TABLE_NAME = "fpsa_private";

		public final static String TWITTER_TABLE_NAME = "tpsa_private";

		private PrivateTable() {
		}

	}
}
