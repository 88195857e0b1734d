package com.pelsavio.tmmssuite.core.util;

import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A pooled HTTP client for the URL rating requests, with a timeout, a connection life time and
 * a pool size, and the sign-in of ConnectionSettings.
 */
public class HttpClientHelper {

    private final int timeoutMillis;
    private final int connectionTtlMillis;
    private final int maxConnections;
    private CloseableHttpClient client;
    private HttpHost server;
    private String token;

    public HttpClientHelper(int timeoutMillis, int connectionTtlMillis, int maxConnections) {
        this.timeoutMillis = timeoutMillis;
        this.connectionTtlMillis = connectionTtlMillis;
        this.maxConnections = maxConnections;
        setCredentials(null, null, null, null);
    }

    /** server ("host[:port]", empty for the request's own), user and secret for basic sign-in, token header. */
    public void setCredentials(String serverAddress, String userId, String secret, String token) {
        this.server = TextUtils.isEmpty(serverAddress) ? null : HttpHost.create(serverAddress);
        this.token = token;
        BasicCredentialsProvider credentials = new BasicCredentialsProvider();
        if (!TextUtils.isEmpty(userId)) {
            credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userId, secret));
        }
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis)
                .setSocketTimeout(timeoutMillis).setConnectionRequestTimeout(timeoutMillis).build();
        // The pool gets its own socket factories: the builder's default TLS factory can't load next
        // to the platform's old org.apache.http.conn.ssl classes.
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS).build(), null, null, null, connectionTtlMillis, TimeUnit.MILLISECONDS);
        pool.setMaxTotal(maxConnections);
        pool.setDefaultMaxPerRoute(maxConnections);
        client = HttpClients.custom().setConnectionManager(pool).setDefaultRequestConfig(config).setDefaultCredentialsProvider(credentials)
                .setConnectionTimeToLive(connectionTtlMillis, TimeUnit.MILLISECONDS)
                .setMaxConnTotal(maxConnections).setMaxConnPerRoute(maxConnections).build();
    }

    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (local != null) plain.bind(local);
            plain.connect(remote, timeout);
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException(target);
            }
            return ssl;
        }
    };

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("X-Auth-Token", token);
        }
        return server == null ? client.execute(request) : client.execute(server, request);
    }
}
