package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

/**
 * One app or file the scan flagged, as the result screens and Pay Guard list it: type 1 is an
 * installed app, 2 a file. The leak and vulnerability bits are the hex bitmaps of the scan; the
 * app label, virus level, virus signature and vul count hold what the last pattern added (the new
 * leak bits and level, the new vulnerability bits and level), as ScanDetailActivity reads them.
 */
public class VirusAppInfo {
    private String packageName;
    private String appName;
    private String filePath;
    private String detail;
    private int type;
    private String virusType;
    private String virusName;
    private String threatCode;
    private int scanResultType;
    private String leakBits;
    private String vulBits;
    private String highVulList;
    private String mediumVulList;
    private String lowVulList;
    private String appLabel;
    private int virusLevel;
    private String virusSignature;
    private int vulCount;
    public boolean selected;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getVirusType() { return virusType; }
    public void setVirusType(String virusType) { this.virusType = virusType; }
    public String getVirusName() { return virusName; }
    public void setVirusName(String virusName) { this.virusName = virusName; }
    public String getThreatCode() { return threatCode; }
    public void setThreatCode(String threatCode) { this.threatCode = threatCode; }
    public int getScanResultType() { return scanResultType; }
    public void setScanResultType(int scanResultType) { this.scanResultType = scanResultType; }
    public String getLeakBits() { return leakBits; }
    public void setLeakBits(String leakBits) { this.leakBits = leakBits; }
    public String getVulBits() { return vulBits; }
    public void setVulBits(String vulBits) { this.vulBits = vulBits; }
    public String getHighVulList() { return highVulList; }
    public void setHighVulList(String highVulList) { this.highVulList = highVulList; }
    public String getMediumVulList() { return mediumVulList; }
    public void setMediumVulList(String mediumVulList) { this.mediumVulList = mediumVulList; }
    public String getLowVulList() { return lowVulList; }
    public void setLowVulList(String lowVulList) { this.lowVulList = lowVulList; }
    public String getAppLabel() { return appLabel; }
    public void setAppLabel(String appLabel) { this.appLabel = appLabel; }
    public int getVirusLevel() { return virusLevel; }
    public void setVirusLevel(int virusLevel) { this.virusLevel = virusLevel; }
    public String getVirusSignature() { return virusSignature; }
    public void setVirusSignature(String virusSignature) { this.virusSignature = virusSignature; }
    public int getVulCount() { return vulCount; }
    public void setVulCount(int vulCount) { this.vulCount = vulCount; }
}
