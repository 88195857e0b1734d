/*
 * Names the script files and folders of the pattern bundle, which UpdateManager's path getters
 * join beneath the app's Library/pattern directory. The fields are static but not final, so they
 * can be reassigned at run time.
 */
package com.pelsavio.socialprivacyscanner.update;

public class UpdateConstants {
	public static String JS_FILENAME_CONSTANTS = "Constants.js";
	public static String JS_FILENAME_FIXER = "Fixer.js";
	public static String JS_FILENAME_FIXERHELPER = "FixerHelper.js";
	public static String JS_FILENAME_SCANNER = "Scanner.js";
	public static String JS_FILENAME_SCANNERHELPER = "ScannerHelper.js";
	public static String JS_FILENAME_JQUERY = "jQuery.js";
	public static String JS_FILENAME_JQUERY_JSON = "jquery.json.js";
	public static String JS_FILENAME_SPRINTF = "sprintf.js";
	public static String JS_FILENAME_CONTEXTHELPER = "ContextHelper.js";
	public static String JS_FILENAME_PUTIL = "PUtil.js";
	public static String JS_FILENAME_PC_CONTEXTHELPER  = "ContextHelper7.0.js";

	/**
	 * Subfolders of the pattern folder: 3rd_party holds the library scripts, PSEngine holds the
	 * engine scripts, and each site folder holds the same Constants, Fixer, Scanner and helper
	 * scripts.
	 */
	public static String FOLDER_NAME_3RDPARTY = "3rd_party";	
	public static String FOLDER_NAME_FACEBOOK = "Facebook";
	public static String FOLDER_NAME_MFACEBOOK = "MFacebook";
	public static String FOLDER_NAME_PSENGINE = "PSEngine";
	public static String FOLDER_NAME_TWITTER = "Twitter";
	public static String FOLDER_NAME_MTWITTER = "MTwitter";
}
