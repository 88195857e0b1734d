/*
 * Makes ksoap2's HTTP transport send through HttpsConnection. The combined URL goes to the parent.
 * The separate parts are kept so that each time the parent asks for a connection, a fresh one is
 * opened and replaces the last in the connection field.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class SoapTransport extends HttpTransportSE {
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
        super.timeout = timeoutMs;
    }

    @Override
    protected ServiceConnection getServiceConnection() throws IOException {
        connection = new HttpsConnection(this.scheme, this.host, this.port, this.path);
        return connection;
    }
}
