package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * The support server's answer to an upload: the support token, the file name it assigned and its completion result.
 */
public class CtisResult {
    private String token;
    private String logFileName;
    private String completeResult;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String getCompleteResult() {
        return completeResult;
    }

    public void setCompleteResult(String completeResult) {
        this.completeResult = completeResult;
    }
}
