package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * The support mailbox and how it is reached.
 */
public class MailConfig {
    private String httpMethod;
    private String protocol;
    private String mailAddress;

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }
}
