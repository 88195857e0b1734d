package com.pelsavio.mars.marssdk.update;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's authentication request with the configured user and password, and only
 * for that proxy's host and port.
 */
public class ProxyAuthenticator extends Authenticator {
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public ProxyAuthenticator(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() == RequestorType.PROXY && host.equalsIgnoreCase(getRequestingHost())
                && port == getRequestingPort()) {
            return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
        }
        return null;
    }
}
