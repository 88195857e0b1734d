/*
 * Bridges Java callers to the native update library, loaded once on first use, to query and
 * install updates. The DataMap entry points apply network settings through AuModuleDeployer before
 * passing the map and Properties to native code. Native code reports back through the static
 * callbacks, which overwrite shared static fields, and by pushing task steps and integers into the
 * same DataMap.
 */
package com.pelsavio.tmmssuite.update;

import com.pelsavio.tmmssuite.core.base.DataMap;

import java.util.Properties;

public class UpdateJni {

	/**
	 * Holds the error code last reported through cb_tmmsGetUpdateMessage; each callback replaces
	 * the previous value.
	 */
	public static int resultVer;
	//Product update
	public static native int getProductUpdateInfo(String tmAccountInfo,
	        int useGui, String productVerToCheck, String lang, int servVersion,
	        String serverPaths, String proxyInfo, String customUpdateSource,
	        String userDirectory, int doNotKeepOperation);

	public static native int updateProduct(String tmAccountInfo, int useGui,
	        String productVerToCheck, String lang, int servVersion,
	        String serverPaths, String savePath, String userDirectory,
	        String proxyInfo, String customUpdateSource,
	        int doNotKeepOperation);

	public static native int fpsaUpdate(String tmAccountInfo, int useGui,
	        String productVerToCheck, String virusPatternVerToCheck,
	        int virusSPyPatternVerToCheck, String wrsVerToCheck, int useWinGui,
	        String serverPaths, String langCode, String userDirectory);

	//AU
	private static boolean sAuLoaded = false;
	private static String errorMessage;
	/**
	 * Set by native code through cb_tmmsGetPatternTotalSize and keeps its last value between runs.
	 */
	public static int patternSize;

	public static int getUpdateInfo(DataMap params, Properties props) {
		int iRet = -1;
		if (!loadAu())
			return iRet;
		AuModuleDeployer.saveProxySettings(params);
		AuModuleDeployer.loadNetworkConfig(params);
		// Cleared first so a NewVersion left from an earlier call stays out unless the native
		// query sets it again.
		props.remove("NewVersion");
		iRet = doGetUpdateInfo(params, props);
		return iRet;
	}
	
	public static int update(DataMap params, Properties props) {
		int iRet = -1;
		if (!loadAu())
			return iRet;
		// Unlike getUpdateInfo, the network config is loaded before the proxy settings are saved.
		AuModuleDeployer.loadNetworkConfig(params);
		AuModuleDeployer.saveProxySettings(params);
		iRet = doUpdate(params, props);
		return iRet;
	}
	
	// Callback invoked from native code
	public static void cb_tmmsGetUpdateMessage(String szMessage, int nError) {
		errorMessage = szMessage;
		resultVer = nError;
	}
	
	// Callback invoked from native code
	public static void cb_tmmsGetPatternTotalSize(int patternTotalSize) {
		patternSize = patternTotalSize;
	}
	
	/**
	 * Synchronized so that concurrent first calls load the library only once. If loading fails,
	 * System.loadLibrary throws and sAuLoaded stays false, so a later call tries again.
	 */
	private static synchronized boolean loadAu() {
		if (!sAuLoaded) {		
			System.loadLibrary("updatejni");
			sAuLoaded = true;
		}
		return sAuLoaded;
	}

	private static native int doGetUpdateInfo(DataMap dataMap, Properties props);
	private static native int doUpdate(DataMap dataMap, Properties props);
	public static native int getUpdateInfo(String compNames,
	        int doNotKeepOperation, String tmAccountInfo, String proxyInfo, int verboseMode,
	        String customUpdateSource, int forAllUsers, String serverPaths, String userDirectory);

	public static native int cancelUpdate();
	public static native int cancelProductUpdate();
	
	// Forwards a task step reported by native code to the task stored in the data map
	public static void fireTaskStepEvent(DataMap dataMap, int taskStep) {
		// The map must already hold the task under UpdateTask.keyDestination, because the result
		// of get is called directly.
		dataMap.get(UpdateTask.keyDestination)
				.onProgress(taskStep);
	}
	
	public static void setDataMapInt(DataMap dataMap, String key, int value) {
		// Lets native code store a plain int by boxing it into an Integer for the map.
		dataMap.set(key, Integer.valueOf(value));
	}
	
	private static native long originVersion(String tmAccountInfo);
	
	public static long getOriginVersion(String tmAccountInfo) {
		// Loads the library on demand before the native lookup.
		return loadAu() ? originVersion(tmAccountInfo) : 0L;
	}
	
}
