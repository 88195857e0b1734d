package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * The SMTP server logs are mailed through, and the sender account.
 */
public class SmtpConfig {
    private String port;
    private String host;
    private int connectionType;
    private String account;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
