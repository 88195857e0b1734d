package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * One log upload to the support server (CTIS): who sends it, the file, and the product and system it comes from.
 */
public class CtisRequest {
    private String guid;
    private String logFileName;
    private String logFileLength;
    private String uploadStartTime;
    private String uploadCompleteTime;
    private String osName;
    private String osVersion;
    private String productName;
    private String productVersion;
    private String additionalInfo;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String getLogFileLength() {
        return logFileLength;
    }

    public void setLogFileLength(String logFileLength) {
        this.logFileLength = logFileLength;
    }

    public String getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(String uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public String getUploadCompleteTime() {
        return uploadCompleteTime;
    }

    public void setUploadCompleteTime(String uploadCompleteTime) {
        this.uploadCompleteTime = uploadCompleteTime;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
