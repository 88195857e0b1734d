package com.pelsavio.tmmssuite.supporttool.util;

import java.io.IOException;

/**
 * ksoap2 transport that opens a fresh HttpsConnection to the given host, port and path for each
 * call.
 */
public class SoapTransport extends org.ksoap2.b.a_2 {
    private final String scheme;
    private final String host;
    private final int port;
    private final String path;
    private HttpsConnection connection;

    public SoapTransport(String scheme, String host, int port, String path, int timeoutMs) {
        super(scheme + "://" + host + ":" + port + path);
        this.connection = null;
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
        // Passes the timeout in milliseconds to the base transport's field c.
        super.c = timeoutMs;
    }

    @Override
    protected org.ksoap2.b.b_2 a() throws IOException {
        connection = new HttpsConnection(this.scheme, this.host, this.port, this.path);
        return connection;
    }
}
