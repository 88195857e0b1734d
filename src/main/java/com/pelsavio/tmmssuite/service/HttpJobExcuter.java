/*
 * Runs HTTP requests for network jobs on one shared Apache HttpClient and returns response bodies
 * as text. init runs from the static block when the class loads. It sets timeouts, plain and TLS
 * schemes, a thread-safe pooled connection manager and a keep-alive policy capped by the server's
 * timeout. execute calls internalExecute, which lists the request in a shared list while it runs
 * and rejects any status but 200 or 201; execute then decodes the entity with the charset named in
 * its Content-Type. Other threads can cancel work in flight through abortRunningRequsts, which
 * aborts every request in that list.
 */
package com.pelsavio.tmmssuite.service;

import android.support.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpJobExcuter {
    public static final String TAG = ServiceConfig.makeLogTag(HttpJobExcuter.class);

    private static final String MIME_SUB_TYPE_CHARSET = "charset";
    private static final String DEFAULT_RESPONSE_CHARSET = "utf-8";

    /**
     * Shared client built by init, and returned as is by getHttpClient.
     */
    public static DefaultHttpClient sClient = null;

    /**
     * The server's Keep-Alive timeout, given in seconds, is used only when it is shorter than the
     * 10-second default: timeout=5 gives 5000 ms, while timeout=30 stays at 10000 ms.
     */
    private static class KeepAliveDurationStrategy implements ConnectionKeepAliveStrategy {
        @Override
        public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
            long keepalive = 10000;
            HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
            while (it.hasNext()) {
                HeaderElement he = it.nextElement();
                String param = he.getName();
                String value = he.getValue();
                // Elements with no value or with a name other than timeout are skipped; a
                // non-numeric value is swallowed below, which leaves the current cap in place.
                if (value != null && param.equalsIgnoreCase("timeout")) {
                    try {
                        // convert from seconds to ms
                        keepalive = Math.min(keepalive, Long.parseLong(value) * 1000);
                    } catch(NumberFormatException e) {
                    }
                }
            }
            return keepalive;
        }
    }

    static {
        // Static initializers run in textual order, so this runs after sClient's null initializer
        // and the client that init builds is not reset to null.
        init();
    }

    /**
     * Requests that are executing now, guarded by synchronizing on the list itself;
     * internalExecute adds and removes each entry around its call.
     */
    private static List<HttpUriRequest> runningRequests = new LinkedList<HttpUriRequest>();

    /**
     * Aborts each listed request and ignores any failure, so one bad abort does not stop the rest,
     * then empties the list.
     */
    public static void abortRunningRequsts() {
        synchronized (runningRequests) {
            for (HttpUriRequest request : runningRequests) {
                try {
                    request.abort();
                } catch (Exception e) {
                    //ignored
                }
            }
            runningRequests.clear();
        }
    }

    public static void addRequest(HttpUriRequest request) {
        synchronized (runningRequests) {
            runningRequests.add(request);
        }
    }

    /**
     * Decodes with the default utf-8 charset; the second argument is passed on as the job ID that
     * appears in error logs.
     */
    private static String convertStreamToString(InputStream is, String enc) throws IOException {
        return convertStreamToString(is, DEFAULT_RESPONSE_CHARSET, enc);
    }

    /**
     * Reads the whole stream in 512-char chunks into a builder. A read error is logged with the
     * job ID and rethrown. Once the reader exists, it is closed on both paths, which closes the
     * wrapped stream too.
     */
    private static String convertStreamToString(InputStream is, String encoding, String jobID)
            throws IOException {
        StringBuilder sb = new StringBuilder(1024);
        Reader reader = null;
        char[] tmp = new char[512];
        int chars = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(is, encoding), 512);
            while ((chars = reader.read(tmp)) != -1) {
                sb.append(tmp, 0, chars);
            }
        } catch (IOException e) {
            Logger.error(TAG, "stream2String exception in " + jobID + " exception " + e.toString());
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the body of a 200 or 201 response as a string. A missing entity raises
     * ServiceErrorException(1009); status errors are raised earlier by internalExecute.
     */
    public static String execute(HttpUriRequest request, String jobID) throws IOException,
            ServiceErrorException {
        HttpResponse response = internalExecute(request, jobID);
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            Logger.error(TAG, "http response entity is null in " + jobID);
            throw new ServiceErrorException(1009);
        }

        String result = convertStreamToString(entity.getContent(), getCharsetFromResponseEntity(entity), jobID);
        return result;
    }

    @NonNull
    private static String getCharsetFromResponseEntity(HttpEntity entity) {
        String charset = DEFAULT_RESPONSE_CHARSET;

        Header contentTypeHeader = entity.getContentType();
        if (contentTypeHeader != null) {
            HeaderElement[] headerElements = contentTypeHeader.getElements();
            for (HeaderElement element : headerElements) {
                NameValuePair nameValuePair = element.getParameterByName(MIME_SUB_TYPE_CHARSET);
                if (nameValuePair != null) {
                    charset = nameValuePair.getValue();
                    break;
                }
            }
            try {
                if (!Charset.isSupported(charset)) {
                    charset = DEFAULT_RESPONSE_CHARSET;
                }
            } catch (IllegalCharsetNameException e) {
                Logger.error(TAG, "illegal charset: " + charset);
                charset = DEFAULT_RESPONSE_CHARSET;
            }
        } else {
            Logger.debug(TAG, "content type not found");
        }
        return charset;
    }

    public static DefaultHttpClient getHttpClient() {
        return sClient;
    }

    /**
     * Builds the shared client: HTTP/1.1 without Expect-Continue, 20-second connect and read
     * timeouts, 8 KB socket buffers, at most 10 pooled connections per route, and strict hostname
     * checks for https. Calling it again replaces sClient with a new client and pool.
     */
    public static void init() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Disable Nagle algorithm
        HttpConnectionParams.setTcpNoDelay(params, true);

        // Register standard protocols.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        X509HostnameVerifier hostnameVerifier =  SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(hostnameVerifier);
        schemeRegistry.register(new Scheme("https", sf, 443));

        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        // The thread-safe manager lets jobs on several threads share the one client.
        final ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        sClient = new DefaultHttpClient(cm, params) {
            // keep connections alive according to the server's Keep-Alive timeout
            @Override
            protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
                return new KeepAliveDurationStrategy();
            }
        };
    }

    /**
     * Lists the request before running it and removes it in finally, so the list holds only
     * requests still in flight, even when execution throws.
     */
    public static HttpResponse internalExecute(HttpUriRequest request, String jobID) throws IOException,
            ServiceErrorException {
        HttpResponse response = null;
        try {
            addRequest(request);
            // Sent through Firebase Performance's wrapper so the call is traced.
            response = FirebasePerfHttpClient.execute(sClient, request);
        } finally {
            removeRequest(request);
        }

        if (response == null) {
            Logger.error(TAG, "http response is null in " + jobID);
            throw new ServiceErrorException(1009);
        }

        int resCode = response.getStatusLine().getStatusCode();
        Logger.debug(TAG, "http job response status code: " + resCode + " # " + request.getURI() +
                " # jobID " + jobID);
        // Only 200 and 201 pass. For any other code, the error body is logged if present and the
        // code is put in the thrown exception.
        if (resCode != HttpStatus.SC_OK && resCode != HttpStatus.SC_CREATED) {
            Logger.error(TAG, "http code error in " + jobID);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String responseString = convertStreamToString(entity.getContent(), jobID);
                Logger.error(TAG, "http error response " + responseString);
            }
            throw new ServiceErrorException(1009, resCode);
        }
        return response;
    }

    public static void removeRequest(HttpUriRequest request) {
        synchronized (runningRequests) {
            runningRequests.remove(request);
        }
    }
}
