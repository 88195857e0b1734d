package com.pelsavio.tmmssuite.supporttool.diagnostics;

/**
 * How collected logs are sent: the transfer to use ("SFTP") and the mail, SMTP and SFTP settings.
 */
public class ServiceConfig2 {
    private String defaultStartup;
    private MailConfig mailConfig;
    private SmtpConfig smtpConfig;
    private SftpConfig sftpConfig;

    public String getDefaultStartup() {
        return defaultStartup;
    }

    public void setDefaultStartup(String defaultStartup) {
        this.defaultStartup = defaultStartup;
    }

    public MailConfig getMailConfig() {
        return mailConfig;
    }

    public void setMailConfig(MailConfig mailConfig) {
        this.mailConfig = mailConfig;
    }

    public SmtpConfig getSmtpConfig() {
        return smtpConfig;
    }

    public void setSmtpConfig(SmtpConfig smtpConfig) {
        this.smtpConfig = smtpConfig;
    }

    public SftpConfig getSftpConfig() {
        return sftpConfig;
    }

    public void setSftpConfig(SftpConfig sftpConfig) {
        this.sftpConfig = sftpConfig;
    }
}
