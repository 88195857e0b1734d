/*
 * Holds the settings for one engine run: thread counts, folders, server domains, credentials,
 * proxy settings, timeout, retry count and feature flags. ScanEngine.start passes the whole object
 * to the native startEngine. Every setter but two stores its argument unchanged. setPath adds a
 * leading slash, and setProxyAuth sets the proxy user and password together. String fields stay
 * null until they are set, and numeric fields keep the defaults given in their declarations.
 */
package com.pelsavio.mars.marssdk.scan;

public class ScanCtx {

	/**
	 * Both thread counts default to 1. The setters accept any int, including zero or negative
	 * values.
	 */
	private int localThreadNum = 1;
	private int cloudThreadNum = 1;
	private String path;
	/**
	 * The unzip level defaults to 3 and is not range-checked here.
	 */
	private int unzipLevel = 3;
	private String tempFolder;
	private String dataFolder;
	private String patternFolder;
	private String domain;
	/**
	 * The script defaults to the APK scan script name below. Reading it from this instance
	 * initializer is legal because the static constant is set when the class initializes, before
	 * any instance exists.
	 */
	private String script = ANDROID_SCAN_SCRIPT;
	private String user;
	private String pwd;
	private String deviceID;
	private String id;
	private String proxy;
	private String proxyUser;
	private String proxyPwd;
	/**
	 * The timeout defaults to 3000 and the retry count to 3. Both are passed on as plain ints, and
	 * this class attaches no unit to either.
	 */
	private int timeout = 3000;
	private int retry = 3;
	private String queryUser;
	private String queryPwd;
	private String queryDomain;
	private String queryPath;
	private String patronusDomain;
	/**
	 * The patronus feature value defaults to 0, meaning no bit is set. ScanEngine's PATRONUS_
	 * constants are the distinct bits 1, 2, 4 and 8.
	 */
	private int patronusFeature = 0;

	private static final String ANDROID_SCAN_SCRIPT = "apkscan.ams";

	public int getCloudThreadNum() {
		return cloudThreadNum;
	}

	public String getDataFolder() {
		return dataFolder;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDomain() {
		return domain;
	}

	public String getId() {
		return id;
	}

	public int getLocalThreadNum() {
		return localThreadNum;
	}

	public String getPath() {
		return path;
	}

	public String getPatronusDomain() {
		return patronusDomain;
	}

	public int getPatronusFeature() {
		return patronusFeature;
	}

	public String getPatternFolder() {
		return patternFolder;
	}

	public String getProxy() {
		return proxy;
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public String getPwd() {
		return pwd;
	}

	public String getQueryDomain() {
		return queryDomain;
	}

	public String getQueryPath() {
		return queryPath;
	}

	public String getQueryPwd() {
		return queryPwd;
	}

	public String getQueryUser() {
		return queryUser;
	}

	public int getRetry() {
		return retry;
	}

	public String getScript() {
		return script;
	}

	public String getTempFolder() {
		return tempFolder;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getUnzipLevel() {
		return unzipLevel;
	}

	public String getUser() {
		return user;
	}

	public void setCloudThreadNum(int cloudThreadNum) {
		this.cloudThreadNum = cloudThreadNum;
	}

	public void setDataFolder(String dataFolder) {
		this.dataFolder = dataFolder;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocalThreadNum(int localThreadNum) {
		this.localThreadNum = localThreadNum;
	}

	/**
	 * Makes the stored path start with "/". For example, "data/app" becomes "/data/app", and
	 * "/sdcard" is kept as is. A null argument throws NullPointerException from startsWith, and
	 * the earlier path is kept.
	 */
	public void setPath(String path) {
        if (path.startsWith("/")) {
            this.path = path;
        } else {
            this.path = String.format("/%s", path);
        }
	}

	public void setPatronusDomain(String patronusDomain) {
		this.patronusDomain = patronusDomain;
	}

	public void setPatronusFeature(int patronusFeature) {
		this.patronusFeature = patronusFeature;
	}

	public void setPatternFolder(String patternFolder) {
		this.patternFolder = patternFolder;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	/**
	 * The proxy user and password are set in one call, so neither can be set alone. Passing nulls
	 * clears both.
	 */
	public void setProxyAuth(String proxyUser, String proxyPwd) {
		this.proxyUser = proxyUser;
		this.proxyPwd = proxyPwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setQueryDomain(String queryDomain) {
		this.queryDomain = queryDomain;
	}

	public void setQueryPath(String queryPath) {
		this.queryPath = queryPath;
	}

	public void setQueryPwd(String queryPwd) {
		this.queryPwd = queryPwd;
	}

	public void setQueryUser(String queryUser) {
		this.queryUser = queryUser;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setTempFolder(String tempFolder) {
		this.tempFolder = tempFolder;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUnzipLevel(int unzipLevel) {
		this.unzipLevel = unzipLevel;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
