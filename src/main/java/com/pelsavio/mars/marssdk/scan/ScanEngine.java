/*
 * Java side of a native scanning engine. The constructor loads the marssdk library at most once
 * per process, guarded by a static flag and lock. Load attempts are counted in a JSON file in the
 * cache folder, so that repeated failed loads within an hour stop further tries. It then hands the
 * Context to helper classes. start and stop wrap the native startEngine and stopEngine and track
 * whether this instance is running. The scan, update and PTask calls are native and take the
 * nested ScanTaskInfo and PTaskInfo objects as parameter holders.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.util.Log;

import com.pelsavio.mars.marssdk.update.UpdateResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanEngine {

    private static final String TAG = "MxSDK";

	public static final int STATUS_STOPPED = 0;
	public static final int STATUS_STARTED = 1;
	public static final int STATUS_UPDATING = 2;
	public static final int STATUS_CANCELLING_UPDATE = 3;
	public static final int STATUS_SCANNING = 4;
	public static final int STATUS_CANCELLING_SCAN = 5;
	public static final int STATUS_NO_JOB_TO_SCAN = 6;
	/**
	 * The scan type values are distinct powers of two (1, 2, 4, 8), so they can be ORed together
	 * without overlap.
	 */
	public static final int LOCAL_SCAN = 1;
	public static final int MARS_SCAN = 2;
	public static final int PREINSTALL_SCAN = 4;
	public static final int MANUALSCAN_PRIORITY = 0;
	/**
	 * libLoaded is shared by all instances and is set only after System.loadLibrary returns. The
	 * sync object serializes the load attempt.
	 */
	private static boolean libLoaded = false;
	private static Object sync = new Object();

	// ================================================================
	// define patronus feature constants (start)
	public static final int PATRONUS_LOG = 1;
	public static final int PATRONUS_UPDATE = 2;
	public static final int PATRONUS_UPLOAD = 4;
	public static final int PATRONUS_UPLOAD_ONLY_IN_WIFI = 8;
	// ================================================================

	public static final int BLOCKED_SCAN = 8;
	/**
	 * gScanType is public, static and mutable, and defaults to 0, which matches none of the scan
	 * type bits.
	 */
	public static int gScanType = 0;
	public static final int DEFAULT_PRIORITY = 0;
	public static final int REALTIME_PRIORITY = 1;

	// ================================================================
	// define PTask type constants (start)
	public static final int PTASK_TYPE_DOWNLOAD_PTN = 1;
	public static final int PTASK_TYPE_UPLOAD_SAMPLE_BASIC = 2;
	public static final int PTASK_TYPE_UPLOAD_SAMPLE = 3;
	public static final int PTASK_TYPE_QUERY_SAMPLE_CATEGORY = 4;
	// define PTask type constants (end)
	// ================================================================

	private boolean start = false;

	/**
	 * The load result is not checked here, so construction goes on even when the library was not
	 * loaded. In that case start later returns false.
	 */
	public ScanEngine(Context context) {
		TryLoadMxSDKLib(context);
		PackageParser.setContext(context);
		SystemUtil.setContext(context);
		MxDBHelper.getInstance(context);
	}

    /**
     * Loads the native library once and returns libLoaded. The attempt record is rewritten before
     * loading, so if loading throws, the raised count stays on disk for the next process. A
     * successful load deletes the record.
     */
    private boolean TryLoadMxSDKLib(Context context) {
        if (!libLoaded) {
            synchronized (sync) {
                BufferedReader reader = null;
                String jsonFile = null;

                File cacheDir = context.getCacheDir();
                // If there is no cache folder, no attempts are counted and the library is loaded
                // directly.
                if (cacheDir != null) {
                    jsonFile = cacheDir.getPath() + "/loadMxSDKlib.json";
                    File file = new File(jsonFile);
                    if (!file.exists()) {
                        try {
                            // Creating an empty file makes the first read produce an empty string.
                            // That fails to parse and starts a fresh record.
                            file.createNewFile();
                        } catch (IOException ie) {
                            Log.e(TAG, "exception:", ie);
                        }
                    }

                    if (file.exists()) {
                        try {
                            reader = new BufferedReader(new FileReader(
                                    jsonFile));

                            String line = "";
                            String str = "";
                            while ((line = reader.readLine()) != null) {
                                str += line;
                            }

                            JSONObject jsonObj = null;
                            try {
                                // An empty or malformed file, or a missing key, throws
                                // JSONException. That nulls jsonObj, so a new record with count 1
                                // is written below.
                                jsonObj = new JSONObject(str);
                                JSONObject item = jsonObj.getJSONObject("load_mxsdk_lib");
                                long last_try_time = item
                                        .getLong("last_try_time");
                                int try_count = item.getInt("try_count");
                                long check_time = System.currentTimeMillis();
                                // Worked example: a fresh record stores 1, and each failed load
                                // adds one, so reading 10 writes 11. The next run reads 11, which
                                // is above 10, and refuses to load if the last try was under an
                                // hour ago.
                                if (try_count > 10) {
                                    // One hour is 3,600,000 ms, counted from the most recent
                                    // recorded attempt, since each attempt overwrites
                                    // last_try_time.
                                    if (check_time - last_try_time < 1 * 60 * 60 * 1000) {
                                        Log.e(TAG,
                                                String.format(
                                                        "Failed to load library more than %d times in one hour.",
                                                        try_count));
                                        return false;
                                    } else {
                                        // Once an hour has passed, the counter restarts at 1 and
                                        // loading is tried again.
                                        item.put("last_try_time",
                                                System.currentTimeMillis());
                                        item.put("try_count", 1);
                                    }
                                } else {
                                    item.put("last_try_time",
                                                System.currentTimeMillis());
                                    item.put("try_count", ++try_count);
                                }
                            } catch (JSONException jsonException) {
                                jsonObj = null;
                            }

                            if (jsonObj == null) {
                                jsonObj = new JSONObject();
                                JSONObject item = new JSONObject();

                                item.put("last_try_time",System.currentTimeMillis());
                                item.put("try_count", 1);
                                jsonObj.put("load_mxsdk_lib", item);
                            }

                            // The updated record is written before loadLibrary runs. A crash
                            // during loading would otherwise lose the count.
                            reader.close();
                            String content = jsonObj.toString();
                            BufferedWriter writer = new BufferedWriter(
                                    new FileWriter(jsonFile));
                            writer.write(content);
                            writer.flush();
                            writer.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // On failure System.loadLibrary throws UnsatisfiedLinkError. That is an Error, not
                // an Exception, so it is not caught here and leaves the method, skipping the
                // record cleanup and leaving libLoaded false.
                System.loadLibrary("marssdk");

                // Reached only after a successful load, so the attempt record is cleared.
                if (jsonFile != null) {
                    File file = new File(jsonFile);
                    boolean Result = file.delete();
                    // If the delete fails, the file is emptied instead. The next parse then fails
                    // and the count restarts at 1.
                    if (!Result) {
                        Log.e(TAG, String.format(
                                "Delete json file failed,write empty data."));
                        try {
                            BufferedWriter writer = new BufferedWriter(
                                    new FileWriter(jsonFile));
                            writer.write("");
                            writer.flush();
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                libLoaded = true;
            }
        }

        return libLoaded;
    }

	/**
	 * The native methods are bound to the marssdk library loaded by the constructor and cannot run
	 * until it has loaded.
	 */
	public native void cancelScanJobs();

	public native void cancelUpdate();

	public native String getEngineVersion();

	public native int getEngineStatus();

	public native String getPatternVersion();

	public native int launchScript(String script, String path);

	/**
	 * Walks root depth-first and adds only regular files, never folders. For example, a/ holding
	 * b.txt and c/d.txt adds both files. A null or missing root adds nothing.
	 */
	public static void listAllFiles(File root, Collection<? super File> files) {
		if (root == null || !root.exists())
			return;
		if (root.isFile()) {
			files.add(root);
		} else if (root.isDirectory()) {
			File[] children = root.listFiles();
			// listFiles returns null when the folder cannot be read, and that branch is skipped.
			if (children == null)
				return;
			for (File child : children) {
				listAllFiles(child, files);
			}
		}
	}

	public native boolean scanFile(ScanEngine.ScanTaskInfo task, int priority, int lvl);

	public native boolean scanFiles(ScanEngine.ScanTaskInfo[] taskinfos, int numTasks, int lvl);

	public native ScanResult scanFileBlocked(ScanEngine.ScanTaskInfo task, int priority, int lvl);

	private native boolean startEngine(ScanCtx ctx, OnScanEventsListener pListener);

	private native boolean stopEngine();

	/**
	 * Returns false at once when the library is not loaded. A failed startEngine leaves the flag
	 * unchanged, so it returns the earlier state.
	 */
	public boolean start(ScanCtx ctx, OnScanEventsListener pListener) {
		if (!libLoaded)
			return false;
		if (startEngine(ctx, pListener))
			this.start = true;
		return this.start;
	}

	/**
	 * stopEngine is called only while started. The flag is cleared whatever the native call does.
	 */
	public void stop() {
		if (this.start) {
			stopEngine();
			this.start = false;
		}
	}

	public native int triggerPTask(ScanEngine.PTaskInfo pTaskInfo);

	public native PTaskResult triggerPTaskBlocked(PTaskInfo pTaskInfo);

	public native UpdateResult updatePattern();

	/**
	 * Parameter bag for a PTask. Every value is stored as a string under keys such as the PARAM_
	 * constants, and the type selects among the PTASK_TYPE_ codes.
	 */
	public static class PTaskInfo {

		public static final String PARAM_ENGINE_VERSION = "engine_version";
		public static final String PARAM_PACKAGE_NAME = "packageName";
		public static final String PARAM_PATH = "path";
		public static final String PARAM_PATTERN_ID = "pattern_id";
		public static final String PARAM_PATTERN_VERSION = "pattern_version";
		public static final String PARAM_SAVE_PATTERN_PATH = "save_pattern_path";
		public static final String PARAM_TAG = "tag";
		public static final String PARAM_URL = "url";
		public static final String PARAM_OTHER = "param_other";
		public static final int TYPE_DOWNLOAD_OTHER_PATTERN = ScanEngine.PTASK_TYPE_DOWNLOAD_PTN;
		public static final int TYPE_BASIC_INFO_UPLOAD = ScanEngine.PTASK_TYPE_UPLOAD_SAMPLE_BASIC;
		public static final int TYPE_SAMPLE_UPLOAD = ScanEngine.PTASK_TYPE_UPLOAD_SAMPLE;
		public static final int TYPE_QUERY_CATEGORY = ScanEngine.PTASK_TYPE_QUERY_SAMPLE_CATEGORY;
		/**
		 * The tag values are distinct bits (1, 2, 4), so they can be combined with OR.
		 */
		public static final int TAG_TRUEST = 1;
		public static final int TAG_UNTRUST = 2;
		public static final int TAG_BANK_SEED = 4;

		private HashMap<String, String> mapParam;
		private int type;

		/**
		 * The no-argument form leaves the type at 0, which matches none of the TYPE_ constants (1
		 * to 4) until setType is called.
		 */
		public PTaskInfo() {
			this.mapParam = new HashMap<String, String>();
		}

		public PTaskInfo(int type) {
			this.mapParam = new HashMap<String, String>();
			this.type = type;
		}

		/**
		 * Returns null for a key that was never set.
		 */
		public String getParamByKey(String key) {
			return this.mapParam.get(key);
		}

		public int getType() {
			return this.type;
		}

		/**
		 * The int is stored as its decimal text, so setIntParam(k, 5) makes getParamByKey(k)
		 * return "5".
		 */
		public void setIntParam(String key, int value) {
			this.mapParam.put(key, Integer.toString(value));
		}

		public void setStringParam(String key, String value) {
			this.mapParam.put(key, value);
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Describes one file to scan. It holds the path, the package name, the installed and feedback
	 * flags, a key, a local virus name, preinstall and locale strings, and a free-form property
	 * map.
	 */
	public static class ScanTaskInfo {
        private HashMap<String, String> mapProperty;
		private String path;
		private String pkgName;
		private boolean installed;
		private String key;
		private String submit = "GooglePlay";
		private boolean feedback;
		private String localVirusName;
		private String sPreInstallAppName;
		private String sPreInstallDevName;
		private String sDeviceLocale;

        public static final String PROPERTY_KEY_FF11 = "ff11";
        public static final String PROPERTY_KEY_FF12 = "ff12";

		public ScanTaskInfo(String path, String pkgName, boolean installed,
                String key, boolean feedback, String localVirusName) {
            // Resets every field to its default first and then copies the six arguments. The
            // preinstall names and the locale stay null, and submit stays "GooglePlay".
            this.mapProperty = new HashMap<String, String>();
            this.path = null;
            this.pkgName = null;
            this.installed = false;
            this.key = null;
            this.submit = "GooglePlay";
            this.feedback = false;
            this.localVirusName = null;
            this.sPreInstallAppName = null;
            this.sPreInstallDevName = null;
            this.sDeviceLocale = null;

			this.path = path;
			this.pkgName = pkgName;
			this.installed = installed;
			this.key = key;
			this.feedback = feedback;
			this.localVirusName = localVirusName;
		}

		public String getKey() {
			return key;
		}

		public String getLocalVirusName() {
			return localVirusName;
		}

		public String getPath() {
			return path;
		}

		public String getPkgName() {
			return pkgName;
		}

		/**
		 * Returns null for an unset property, unlike PTaskResult.getKey, which returns "".
		 */
		public String getProperty(String key) {
			return this.mapProperty.get(key);
		}

		public String getSubmit() {
			return submit;
		}

		public String getsDeviceLocale() {
			return sDeviceLocale;
		}

		public String getsPreInstallAppName() {
			return sPreInstallAppName;
		}

		public String getsPreInstallDevName() {
			return sPreInstallDevName;
		}

		public boolean isFeedback() {
			return feedback;
		}

		public boolean isInstalled() {
			return installed;
		}

		public void setFeedback(boolean feedback) {
			this.feedback = feedback;
		}

		public void setInstalled(boolean installed) {
			this.installed = installed;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setLocalVirusName(String localVirusName) {
			this.localVirusName = localVirusName;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public void setPkgName(String pkgName) {
			this.pkgName = pkgName;
		}

		public void setProperty(String name, String value) {
			this.mapProperty.put(name, value);
		}

		public void setSubmit(String submit) {
			this.submit = submit;
		}

		public void setsDeviceLocale(String sDeviceLocale) {
			this.sDeviceLocale = sDeviceLocale;
		}

		public void setsPreInstallAppName(String sPreInstallAppName) {
			this.sPreInstallAppName = sPreInstallAppName;
		}

		public void setsPreInstallDevName(String sPreInstallDevName) {
			this.sPreInstallDevName = sPreInstallDevName;
		}
	}
}
