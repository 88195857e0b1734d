/*
 * Unpacks the pattern scripts shipped in the APK's assets into the app data directory, tracks the
 * installed pattern version in the "fpsa.pref" preferences, and runs online pattern updates
 * through UpdateJni. installFiles copies the assets on a first run, or when a newer APK carries a
 * newer pattern, and initPreference seeds default version keys. update() reads the stored build
 * number, asks UpdateJni whether a newer pattern exists, downloads it and on success writes the
 * new version back. getInstance must run before the instance methods, the path getters and
 * updateNewerAUPatternVersion, because it sets the static context and APP_DIR that they read.
 */
package com.pelsavio.socialprivacyscanner.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.pelsavio.socialprivacyscanner.util.FilePath;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.update.UpdateJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Script file names placed directly in the pattern folder; the getFPS... and
	 * getTWSAJavaScriptPath getters join them into full paths.
	 */
	static final String FPSA_JAVASCRIPT_FILE_NAME = "fpsa.js";
	static final String FPS_ENGINE_SCAN_FILE_NAME = "PSScan.js";
	static final String FPS_ENGINE_FIX_FILE_NAME  = "PSFix.js";
	static final String FPS_ENGINE_UTIL_FILE_NAME  = "PSUtil.js";
	static final String TWSA_JAVASCRIPT_FILE_NAME = "twsa.js";
	
	
	/**
	 * Build number of the pattern bundled in the APK assets, kept as a string and parsed with
	 * Integer.parseInt wherever it is compared with the stored BuildNumber or ExtBuildNumber.
	 */
	static final String PATTERN_VERSION_NO = "2102";
	/**
	 * Preference key that installFiles sets true after a first-run extraction; it chooses between
	 * the first-install branch and the upgrade branch.
	 */
	static final String PATTERN_INSTALLED = "PatternInstalled";
	/**
	 * initPreference writes these defaults when any version key is missing; update() also passes
	 * DEFAULT_VALUE_BUILDNUMBER as the optInt fallback for the stored build.
	 */
	static final int DEFAULT_VALUE_MAJORVERSION = 2;
	static final int DEFAULT_VALUE_MINORVERSION = 0;
	static final int DEFAULT_VALUE_RESERVED = 0;
	static final int DEFAULT_VALUE_BUILDNUMBER = 2088;
	
	/**
	 * The same keys are used in "fpsa.pref" and in the version JSON objects, so a JSON built by
	 * PatternVersionHelper.toJSON can be written back key for key.
	 */
	public static final String MAJORVERSION = "MajorVersion";
	public static final String MINORVERSION = "MinorVersion";
	public static final String RESERVED = "Reserved";
	public static final String BUILDNUMBER = "BuildNumber";
	public static final String EXTBUILDNUMBER = "ExtBuildNumber";
	
	/**
	 * Set true after installFiles re-extracts the APK pattern; nothing in this class reads it.
	 */
	public static final String NEED_REFRESH = "NeedRefresh";
	/**
	 * Major, minor and reserved parts stored with every new pattern build, whether the build came
	 * from the APK or from an online update.
	 */
	static final int MAJOR_VERSION = 2;
	static final int MINOR_VERSION = 0;
	static final int RESERVED_VERSION = 0;
	
	/**
	 * Preference key holding the versionCode of the APK whose assets were last extracted by the
	 * upgrade branch.
	 */
	static final String APP_VERSION = "AppVersion";

	static final String JQUERY_FOLDER_NAME = "jQuery";
	static final String JQUERY_FILE_NAME   = "jQuery.js";
	
	static final String PATTERN_FOLDER_NAME    = "pattern";
	
	static final String AU_FOLDER_NAME = "Library";
	/**
	 * update() returns one of the UPDATE_RESULT_* codes, while the private update compares the
	 * return of UpdateJni.getUpdateInfo against the UPDATE_INFO_* codes.
	 */
	static final int UPDATE_RESULT_FAIL = 7;
	static final int UPDATE_RESULT_SUCCESSFUL = 0;
	static final int UPDATE_INFO_NEED_UPDATE = -1;
	static final int UPDATE_INFO_UPTODATE = -2;
	static final int UPDATE_INFO_NEWER = -3;
	static final int UPDATE_INFO_FAIL = -4;
	
	/**
	 * Overwritten by every getInstance call and read by the path getters and preference methods;
	 * APP_DIR stays null until getInstance runs.
	 */
	private static Context context;
	static String APP_DIR = null;
	
	/**
	 * update() replaces this with the value NetworkUtils.probeUrl returns before each attempt.
	 */
	static String AU_ADDRESS =  "http://FPCM-p.activeupdate.pelsavio.com/activeupdate";
	private static UpdateManager self = null;
	/**
	 * Build number copied from UpdateJni.resultVer right after getUpdateInfo reports an available
	 * update; update() stores it as the new BuildNumber on success.
	 */
	private int lastPatternVer;
	
	static {		
		
		// Loads the native library used by UpdateJni when the class is first used; a load failure
		// is only logged, so class loading still completes.
		try {
			System.loadLibrary("updatejni");
			Logger.info("load updatejni library success");
		} catch(UnsatisfiedLinkError ne) {
			Logger.info("load updatejni library failed");
		}
	}
	
	/**
	 * Creates the single instance lazily but replaces the shared context and APP_DIR on every
	 * call, so the latest caller's context is the one that all static getters and preference
	 * methods use.
	 */
	public static UpdateManager getInstance(Context contextP) {
		if(self == null) {
			self = new UpdateManager();
		}
		context = contextP;
		APP_DIR =	context.getApplicationInfo().dataDir;
		return self;
	}

	
	/**
	 * Copies every APK entry under assets/Library into dataDir/Library and records the result in
	 * preferences. On the first run it extracts unconditionally and sets PatternInstalled. Later
	 * it extracts again only when the APK versionCode has risen and the bundled pattern build
	 * exceeds the stored one. On an extraction exception it returns before writing any preference,
	 * so a later call tries again.
	 */
	public static void installFiles(final Context context) throws IOException {	
		SharedPreferences pref;
		pref = context.getSharedPreferences("fpsa.pref", Context.MODE_PRIVATE);
		boolean installed = pref.getBoolean(PATTERN_INSTALLED, false);
		if (installed) {
			
			// Only the upgrade branch writes AppVersion, so after a first install the key is
			// absent and reads -1; any real versionCode exceeds that, and the next call goes on to
			// the pattern-build check.
			int oldVersion = pref.getInt(APP_VERSION, -1);
			try {
				PackageInfo packageInfo;
				packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
				int newVersion = packageInfo.versionCode;
				Logger.debug("oldVersion:" + oldVersion + " - newVersion:" + newVersion);
				
				if (newVersion > oldVersion) { 
					// ExtBuildNumber is preferred; when it was never written, the stored
					// BuildNumber (or 0) is used instead. Example: no ExtBuildNumber and a
					// BuildNumber of 2088 give 2088, which is less than the bundled 2102, so the
					// assets are extracted again.
					int ExtBuilNumber = pref.getInt(EXTBUILDNUMBER, -1);
					int apkPatternVer = Integer.parseInt(PATTERN_VERSION_NO);
					if(ExtBuilNumber == -1)
						ExtBuilNumber = pref.getInt(BUILDNUMBER, 0);			//in case this variable never init before pattern update version
					
					Logger.debug("new version update, pattern verion:"+apkPatternVer+" - "+ExtBuilNumber);
					if(apkPatternVer > ExtBuilNumber) {
						// get the data path of the application
						String appDataDir = context.getApplicationInfo().dataDir;
						// get the APK file path
						String zipFilePath = context.getPackageCodePath();
		
						Logger.debug("[AU]application data path:" + appDataDir);
						Logger.debug("[AU]apk file path:" + zipFilePath);
						InputStream inStream = null;
						OutputStream outStream = null;
						ZipFile zipFile = null;
						try {
							File targetFile;
							// 8 KB copy buffer, reused for every entry.
							byte[] data = new byte[8192];
							int len;
							zipFile = new ZipFile(zipFilePath);
							Enumeration<? extends ZipEntry> entries = zipFile.entries();
							while (entries.hasMoreElements()) {
								ZipEntry zipEntry = entries.nextElement();
								String entryName = zipEntry.getName();
								
								// Only entries whose names start with assets/Library are copied;
								// all other APK entries are skipped.
								if (entryName == null || !entryName.startsWith("assets/Library")) {
									continue;
								}
		
								try {
									// The prefix is 14 characters long, so the entry
									// assets/Library/pattern/fpsa.js leaves /pattern/fpsa.js,
									// which FilePath.combine joins with dataDir and Library/. A
									// failure while building the path ends the whole method with
									// preferences unchanged.
									int library_len = "assets/Library".length();
									String targetName = entryName.substring(library_len);
									targetFile = new File(FilePath.combine(appDataDir,"Library/", targetName));
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								Logger.debug("[AU] creating file: " + targetFile.getAbsolutePath());
								// create the directories in the path
								targetFile.getParentFile().mkdirs();
								// create file
								targetFile.createNewFile();
								inStream = zipFile.getInputStream(zipEntry);
								outStream = new FileOutputStream(targetFile);
								// read returns -1 at end of stream, which ends the copy. Any
								// earlier contents of the target file are replaced, because
								// FileOutputStream opens the file truncated.
								while ((len = inStream.read(data)) > 0) {
									outStream.write(data, 0, len);
								}
								inStream.close();
								outStream.close();
								Logger.info("[AU]" + targetFile.getAbsolutePath() + "  updated");
							}
							zipFile.close();
						} catch(Exception e) {
							try {
								if (outStream != null) {
									outStream.close();
								}
								if (zipFile != null) {
									zipFile.close();
								}
							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
		
							e.printStackTrace();
							return;
						} finally {
							if (zipFile != null) {
								zipFile.close();
							}
						}	
						// Setting both BuildNumber and ExtBuildNumber to the bundled build makes
						// the build check above false on later launches, until an APK with a
						// larger pattern build is installed. Each value is committed through its
						// own editor.
						pref.edit().putInt(APP_VERSION, newVersion).commit();
						pref.edit().putInt(EXTBUILDNUMBER, apkPatternVer).commit();
						pref.edit().putBoolean(NEED_REFRESH, true).commit();
						pref.edit().putInt(BUILDNUMBER, apkPatternVer).commit();
						pref.edit().putInt(MAJORVERSION, MAJOR_VERSION).commit();
						pref.edit().putInt(MINORVERSION, MINOR_VERSION).commit();
						pref.edit().putInt(RESERVED, RESERVED_VERSION).commit();
						Logger.debug("update pattern by APK finish");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}	
		} else {
			// get the data path of the application
			String appDataDir = context.getApplicationInfo().dataDir;

			// get the APK file path
			String zipFilePath = context.getPackageCodePath();

			
			Logger.debug("[AU]application data path:" + appDataDir);
			Logger.debug("[AU]apk file path:" + zipFilePath);

			InputStream inStream = null;
			OutputStream outStream = null;
			ZipFile zipFile = null;
			// First-run path: the same extraction as the upgrade branch, except that a
			// path-building failure is caught by the outer handler. Only PatternInstalled is
			// written afterwards, and the version keys are left for initPreference to seed.
			try {
				File targetFile;
				byte[] data = new byte[8192];
				int len;
				zipFile = new ZipFile(zipFilePath);

				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry zipEntry = entries.nextElement();
					String entryName = zipEntry.getName();
					
					if (entryName == null || !entryName.startsWith("assets/Library")) {
						continue;
					}

					int library_len = "assets/Library".length();
					String targetName = entryName.substring(library_len);
					targetFile = new File(FilePath.combine(appDataDir,"Library/", targetName));
					Logger.debug("[AU] creating file: " + targetFile.getAbsolutePath());
					// create the directories in the path
					targetFile.getParentFile().mkdirs();
					// create file
					targetFile.createNewFile();
					inStream = zipFile.getInputStream(zipEntry);
					outStream = new FileOutputStream(targetFile);
					while ((len = inStream.read(data)) > 0) {
						outStream.write(data, 0, len);
					}
					inStream.close();
					outStream.close();
					Logger.info("[AU]" + targetFile.getAbsolutePath() + "  installed");
				}
				zipFile.close();
			} catch(Exception e) {
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				} catch(IOException ioe) {
					ioe.printStackTrace();
				}

				e.printStackTrace();
				return;
			} finally {
				if (zipFile != null) {
					zipFile.close();
				}
			}

			// Set only after every entry has been copied, so an interrupted first install is
			// repeated in full on the next call.
			pref.edit().putBoolean(PATTERN_INSTALLED, true).commit();
			Logger.debug("install finish");
		}
	}

	
	/**
	 * Converts between the four-part pattern version JSON and its int and dotted-string forms. A
	 * JSON error is printed, and a partial object, 0 or "0" is returned instead.
	 */
	public static class PatternVersionHelper {
		
		public static JSONObject toJSON(int majorVer, int minorVer, int reserved, int build){
			JSONObject localPatterVer = new JSONObject();
			
			try {
				localPatterVer.put(MAJORVERSION, majorVer);
				localPatterVer.put(MINORVERSION, minorVer);
				localPatterVer.put(RESERVED, reserved);
				localPatterVer.put(BUILDNUMBER, build);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return localPatterVer;
		}
		
		/**
		 * Concatenates the major, minor and build values as text, leaving out Reserved, then
		 * parses the result: 2, 0 and 2088 give "202088" and then 202088. A missing key gives 0. A
		 * result too large for an int makes parseInt throw NumberFormatException, which is not
		 * caught here.
		 */
		public static int toInteger(JSONObject jsonVer){
			int intVer = 0;
			String strVer;
			try {
				strVer = jsonVer.getString(MAJORVERSION)
						+ jsonVer.getString(MINORVERSION) 
						+ jsonVer.getString(BUILDNUMBER);
				intVer = Integer.parseInt(strVer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return intVer;
		}
		
		/**
		 * Joins all four parts with dots, for example 2.0.0.2088; if any key is missing, the
		 * string "0" is returned.
		 */
		public static String toString(JSONObject jsonVer){
			String strVer = "0";
			
			try {
				strVer = jsonVer.getInt(MAJORVERSION) 
					+ "." + jsonVer.getInt(MINORVERSION)
					+ "." + jsonVer.getInt(RESERVED) 
					+ "." + jsonVer.getInt(BUILDNUMBER);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return  strVer;
		}

	}
	
	/**
	 * Every path getter below resolves beneath APP_DIR/Library/pattern, the folder that the APK
	 * assets are extracted to and that UpdateJni is given, so each getter depends on getInstance
	 * having set APP_DIR.
	 */
	public static String getPatternPath() {		
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME);
	}
	
	public static String getAuPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME);
	}
	
	public static String getFPSAJavaScriptPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, FPSA_JAVASCRIPT_FILE_NAME);
	}

	public static String getFPSScanLibPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, FPS_ENGINE_SCAN_FILE_NAME);
	}
	
	public static String getFPSFixLibPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, FPS_ENGINE_FIX_FILE_NAME);
	}	
	public static String getFPSUtilLibPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, FPS_ENGINE_UTIL_FILE_NAME);
	}	
	/**
	 * Points into a jQuery subfolder of the pattern folder, whereas getJQueryPath points into the
	 * 3rd_party subfolder.
	 */
	public static String getOldJQueryPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, JQUERY_FOLDER_NAME, JQUERY_FILE_NAME);
	}	
	
	/**
	 * The Facebook, MFacebook and Twitter getters use the same five script names, each set kept in
	 * its own subfolder.
	 */
	public static String getFBConstantsPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_FACEBOOK, UpdateConstants.JS_FILENAME_CONSTANTS);
	}	
	public static String getFBFixerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_FACEBOOK, UpdateConstants.JS_FILENAME_FIXER);
	}	
	public static String getFBFixerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_FACEBOOK, UpdateConstants.JS_FILENAME_FIXERHELPER);
	}
	public static String getFBScannerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_FACEBOOK, UpdateConstants.JS_FILENAME_SCANNERHELPER);
	}
	public static String getFBScannerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_FACEBOOK, UpdateConstants.JS_FILENAME_SCANNER);
	}
	
	public static String getMFBConstantsPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_MFACEBOOK, UpdateConstants.JS_FILENAME_CONSTANTS);
	}	
	public static String getMFBFixerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_MFACEBOOK, UpdateConstants.JS_FILENAME_FIXER);
	}	
	public static String getMFBFixerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_MFACEBOOK, UpdateConstants.JS_FILENAME_FIXERHELPER);
	}
	public static String getMFBScannerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_MFACEBOOK, UpdateConstants.JS_FILENAME_SCANNERHELPER);
	}
	public static String getMFBScannerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_MFACEBOOK, UpdateConstants.JS_FILENAME_SCANNER);
	}
	
	public static String getTWSAJavaScriptPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, TWSA_JAVASCRIPT_FILE_NAME);
	}
	
	/**
	 * Engine scripts are kept in the PSEngine subfolder; the PC variant differs only in its file
	 * name.
	 */
	public static String getContextHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_PSENGINE, 
				UpdateConstants.JS_FILENAME_CONTEXTHELPER);
	}
	public static String getPCContextHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_PSENGINE, 
				UpdateConstants.JS_FILENAME_PC_CONTEXTHELPER);
	}
	public static String getPUtilPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_PSENGINE, 
				UpdateConstants.JS_FILENAME_PUTIL);
	}
	public static String getJQueryPath() {	
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, 
				UpdateConstants.FOLDER_NAME_3RDPARTY, 
				UpdateConstants.JS_FILENAME_JQUERY);
	}
	public static String getJQueryJsonPath() {	
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, 
				UpdateConstants.FOLDER_NAME_3RDPARTY, 
				UpdateConstants.JS_FILENAME_JQUERY_JSON);
	}
	public static String getSprintfPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, 
				UpdateConstants.FOLDER_NAME_3RDPARTY, 
				UpdateConstants.JS_FILENAME_SPRINTF);
	}
	
	public static String getTWConstantsPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_TWITTER, UpdateConstants.JS_FILENAME_CONSTANTS);
	}	
	public static String getTWFixerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_TWITTER, UpdateConstants.JS_FILENAME_FIXER);
	}	
	public static String getTWFixerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_TWITTER, UpdateConstants.JS_FILENAME_FIXERHELPER);
	}
	public static String getTWScannerHelperPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_TWITTER, UpdateConstants.JS_FILENAME_SCANNERHELPER);
	}	
	public static String getTWScannerPath() {
		return FilePath.combine(APP_DIR, AU_FOLDER_NAME, PATTERN_FOLDER_NAME, UpdateConstants.FOLDER_NAME_TWITTER, UpdateConstants.JS_FILENAME_SCANNER);
	}
	
//utility methods
	private void updaetLocalPatternVersion(JSONObject jsPatternPref) {
		// Writes major, minor and build from the JSON in a single commit; Reserved is not written.
		// If any key is missing, getInt throws before commit, so nothing is stored.
		SharedPreferences pref = context.getSharedPreferences("fpsa.pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		
		try {
			editor.putInt(MAJORVERSION, jsPatternPref.getInt(MAJORVERSION));
			editor.putInt(MINORVERSION, jsPatternPref.getInt(MINORVERSION));
			editor.putInt(BUILDNUMBER, jsPatternPref.getInt(BUILDNUMBER));
			editor.commit(); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Raise the stored pattern version to the one bundled in the APK if it is newer
	public static void updateNewerAUPatternVersion() {
		// Reads the static context, so getInstance must have been called first. Only BuildNumber
		// is compared, and ExtBuildNumber is left unchanged. Example: a stored 2088 is raised to
		// 2102 with parts 2, 0 and 0, while a stored value of 2102 or more is kept.
		SharedPreferences pref = context.getSharedPreferences("fpsa.pref", Context.MODE_PRIVATE);
		int buildNumber = pref.getInt(BUILDNUMBER, 0);
		int apkPatternVer = Integer.parseInt(PATTERN_VERSION_NO);
		if (apkPatternVer > buildNumber) {
			pref.edit().putInt(BUILDNUMBER, apkPatternVer).commit();
			pref.edit().putInt(MAJORVERSION, MAJOR_VERSION).commit();
			pref.edit().putInt(MINORVERSION, MINOR_VERSION).commit();
			pref.edit().putInt(RESERVED, RESERVED_VERSION).commit();
		}
	}
	
	public void initPreference() {
		SharedPreferences pref = context.getSharedPreferences("fpsa.pref", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		
		// If any of the four keys is missing, all four are overwritten, so a partly stored version
		// is reset to 2.0.0.2088.
		if( 
			!pref.contains(MAJORVERSION) || 
			!pref.contains(MINORVERSION) ||
			!pref.contains(RESERVED)     ||
			!pref.contains(BUILDNUMBER)	
		){
			Logger.info("Never init Preference, init now.");
			editor.putInt(MAJORVERSION, DEFAULT_VALUE_MAJORVERSION);
			editor.putInt(MINORVERSION, DEFAULT_VALUE_MINORVERSION);
			editor.putInt(RESERVED,     DEFAULT_VALUE_RESERVED);
			editor.putInt(BUILDNUMBER,  DEFAULT_VALUE_BUILDNUMBER);
			editor.commit();
		}
	}
	
	public JSONObject getLocalPatternVersion() {
		SharedPreferences pref = context.getSharedPreferences("fpsa.pref", Context.MODE_PRIVATE);

		// Missing keys read as 0 here, not as the initPreference defaults; running initPreference
		// first gives 2.0.0.2088 instead of 0.0.0.0.
		int major = pref.getInt(MAJORVERSION, 0);
		int minor = pref.getInt(MINORVERSION, 0);
		int reserved = pref.getInt(RESERVED, 0);
		int build = pref.getInt(BUILDNUMBER, 0);		
		
		JSONObject localPatterVer = new JSONObject();
		
		try {
			localPatterVer.put(MAJORVERSION, major);
			localPatterVer.put(MINORVERSION, minor);
			localPatterVer.put(RESERVED, reserved);
			localPatterVer.put(BUILDNUMBER, build);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.info("[AU]Local Pattern version : "+localPatterVer.toString());
		
		return localPatterVer;
	}
	
	/**
	 * Returns UPDATE_RESULT_SUCCESSFUL only when getUpdateInfo reports an available update and
	 * fpsaUpdate then returns 0. Up to date, newer, failure and any unlisted code all give
	 * UPDATE_RESULT_FAIL, so a caller cannot tell them apart from the return value.
	 */
	private int update(String aua, String proxy,
		int proxyType, String username, String password, int pid,
		int curPatternVer) {

		Logger.debug("[AU] doInBackground, auAddress = " + aua + " oldVersion = " + curPatternVer);

		//Check if if need to update
		int ret = UpdateJni.getUpdateInfo(proxy, proxyType, username, password,
				pid, aua, curPatternVer, getPatternPath(), getAuPath());
		Logger.debug("[AU] getUpdateInfo return code: " + ret);
		int result = UPDATE_RESULT_FAIL;
		if (ret == UPDATE_INFO_NEED_UPDATE) {
			Logger.debug("[AU] need to do update");
			// Free space on the data partition is computed and logged only; it does not prevent
			// the download.
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();  
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();  
			// The multiplication is done in long, so for example 4096-byte blocks times 1,000,000
			// blocks give 4,096,000,000 without int overflow.
			long freeStorage = blockSize * availableBlocks;  
			Logger.debug("freeStorage = " + freeStorage);

			Logger.debug("[AU] start to download new pattern");
			// Read right after getUpdateInfo and before fpsaUpdate, and kept for update() to store
			// if the download succeeds.
			lastPatternVer = UpdateJni.resultVer;
			
			result = UpdateJni.fpsaUpdate(proxy, proxyType, username, password,
					pid, aua, curPatternVer, "", getPatternPath(), getAuPath());
		} else if (ret == UPDATE_INFO_UPTODATE || ret == UPDATE_INFO_NEWER ) {
			Logger.debug("[AU] no need update");
			result = UPDATE_RESULT_FAIL;			
		} else if (ret == UPDATE_INFO_FAIL ) {
			Logger.debug("[AU] fail to get update info");
			result = UPDATE_RESULT_FAIL;
		}
		
		Logger.debug("[AU] update over! ret = " + result);
		return result;
	}
	
	public int update() {
		String proxy = "";
		int proxyType     = 0;
		String username   = "";
		String password   = "";	
		int pid 	  = -1;
		

		AU_ADDRESS = NetworkUtils.probeUrl("http://FPCM-p.activeupdate.pelsavio.com/activeupdate");
		Logger.debug("au addr:" + UpdateManager.AU_ADDRESS);
		
		// The stored build number is sent as the current version; missing preference keys read as
		// 0 in getLocalPatternVersion.
		int currPatternVer = this.getLocalPatternVersion().optInt(
				UpdateManager.BUILDNUMBER, 
				UpdateManager.DEFAULT_VALUE_BUILDNUMBER
				);
		
		int ret = this.update(
				UpdateManager.AU_ADDRESS, 
				proxy,
				proxyType,
				username,
				password, 
				pid,
				currPatternVer
				);

		// On success the stored version becomes 2.0 with the build held in lastPatternVer, written
		// through updaetLocalPatternVersion; Reserved keeps whatever value was already stored.
		if(ret == UpdateManager.UPDATE_RESULT_SUCCESSFUL) {
			JSONObject  updatedVersion = UpdateManager.PatternVersionHelper.toJSON(
					UpdateManager.MAJOR_VERSION, 
					UpdateManager.MINOR_VERSION,
					RESERVED_VERSION, 
					lastPatternVer
					);
			updaetLocalPatternVersion(updatedVersion);
		}

		return ret;
	}
	
}
