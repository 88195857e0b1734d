package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * The support tool's settings for one log collection: its limits, filters, directories and the way the logs are sent.
 */
public class CollectConfig {
    private boolean automation;
    private String fileName;
    private int uploadRetryTime;
    private ServiceConfig2 commDataObject;
    private String defaultStartup;
    private int collectSizeLimit;
    private int dumpSizeLimit;
    private int tempFileAmount;
    private int dumpTimeout;
    private String logLevel;
    private String dumpDataSource;
    private String logFilter;
    private String defaultLogFilter;
    private String baseDir;
    private String collectDir;
    private String dumpDir;
    private int collectTimeout;
    private String identifyAccount;
    private boolean useIdentifyAccount;
    private boolean logFilterEnabled;
    private boolean showDebugEnabled;
    private int sleepSeconds;
    private boolean autoFlush;
    private int logType;
    private String taskName = "DeviceInfo";
    private Boolean enabled = Boolean.TRUE;
    private String title;

    public boolean isAutomation() {
        return automation;
    }

    public void setAutomation(boolean automation) {
        this.automation = automation;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getUploadRetryTime() {
        return uploadRetryTime;
    }

    public void setUploadRetryTime(int uploadRetryTime) {
        this.uploadRetryTime = uploadRetryTime;
    }

    public ServiceConfig2 getCommDataObject() {
        return commDataObject;
    }

    public void setCommDataObject(ServiceConfig2 commDataObject) {
        this.commDataObject = commDataObject;
    }

    public String getDefaultStartup() {
        return defaultStartup;
    }

    public void setDefaultStartup(String defaultStartup) {
        this.defaultStartup = defaultStartup;
    }

    public int getCollectSizeLimit() {
        return collectSizeLimit;
    }

    public void setCollectSizeLimit(int collectSizeLimit) {
        this.collectSizeLimit = collectSizeLimit;
    }

    public int getDumpSizeLimit() {
        return dumpSizeLimit;
    }

    public void setDumpSizeLimit(int dumpSizeLimit) {
        this.dumpSizeLimit = dumpSizeLimit;
    }

    public int getTempFileAmount() {
        return tempFileAmount;
    }

    public void setTempFileAmount(int tempFileAmount) {
        this.tempFileAmount = tempFileAmount;
    }

    public int getDumpTimeout() {
        return dumpTimeout;
    }

    public void setDumpTimeout(int dumpTimeout) {
        this.dumpTimeout = dumpTimeout;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getDumpDataSource() {
        return dumpDataSource;
    }

    public void setDumpDataSource(String dumpDataSource) {
        this.dumpDataSource = dumpDataSource;
    }

    public String getLogFilter() {
        return logFilter;
    }

    public void setLogFilter(String logFilter) {
        this.logFilter = logFilter;
    }

    public String getDefaultLogFilter() {
        return defaultLogFilter;
    }

    public void setDefaultLogFilter(String defaultLogFilter) {
        this.defaultLogFilter = defaultLogFilter;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public void setCollectDir(String collectDir) {
        this.collectDir = collectDir;
    }

    public void setDumpDir(String dumpDir) {
        this.dumpDir = dumpDir;
    }

    public int getCollectTimeout() {
        return collectTimeout;
    }

    public void setCollectTimeout(int collectTimeout) {
        this.collectTimeout = collectTimeout;
    }

    public String getIdentifyAccount() {
        return identifyAccount;
    }

    public void setIdentifyAccount(String identifyAccount) {
        this.identifyAccount = identifyAccount;
    }

    public void setUseIdentifyAccount(boolean useIdentifyAccount) {
        this.useIdentifyAccount = useIdentifyAccount;
    }

    public boolean isLogFilterEnabled() {
        return logFilterEnabled;
    }

    public void setLogFilterEnabled(boolean logFilterEnabled) {
        this.logFilterEnabled = logFilterEnabled;
    }

    public boolean isShowDebugEnabled() {
        return showDebugEnabled;
    }

    public void setShowDebugEnabled(boolean showDebugEnabled) {
        this.showDebugEnabled = showDebugEnabled;
    }

    public int getSleepSeconds() {
        return sleepSeconds;
    }

    public boolean isAutoFlush() {
        return autoFlush;
    }

    public int getLogType() {
        return logType;
    }

    public String getTaskName() {
        return taskName;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An android.util.Log priority, kept as the logcat filter of that level (5, WARN: "*:W").
     */
    public void setLogLevel(int priority) {
        this.logLevel = "*:" + "VVVDIWEF".charAt(Math.max(0, Math.min(priority, 7)));
    }
}
