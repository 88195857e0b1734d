/*
 * Holds the outcome of one httpGet or httpPost call: status code, body bytes or the saved body's
 * path, error message and code, and total elapsed time, all filled in through plain setters.
 */
package com.pelsavio.mars.marssdk.update;

/**
 * Response of http.
 */
public class HttpResponse {

    /**
     * Codes set by HttpGet: NO_ERROR after a reply arrives, ERROR_TIMEOUT after an attempt timed
     * out, and ERROT_OTHERS after any other I/O failure.
     */
    protected static int NO_ERROR = 0;
    protected static int ERROR_TIMEOUT = 1;
    protected static int ERROT_OTHERS = 2;

    /**
     * Stays 0 until a status line is read, so 0 means no reply arrived.
     */
    protected int responseCode = 0;
    /**
     * Null when the body went to a file or was not read because the status was neither 2xx nor
     * 404.
     */
    protected byte[] content = null;
    protected String contentFile = null;
    protected String errorMsg = null;
    /**
     * Milliseconds for the whole call, including every retry.
     */
    protected long time = 0L;
    protected int errorCode = 0;

    public byte[] getContent() {
        return content;
    }

    public String getContentFile() {
        return contentFile;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public long getTime() {
        return time;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
