/*
 * Sends HTTP GET and multipart POST requests, optionally through an HTTP or SOCKS proxy, and packs
 * status, body, error and elapsed time into an HttpResponse. Both request methods share one path.
 * getProxy parses the proxy string, an instrumented connection is opened and configured, and an
 * inner loop of up to retryTimes attempts repeats only after a socket timeout. That loop sits
 * inside an outer loop of up to MAX_CONNECTIONS rounds, which ends on success or once elapsed time
 * exceeds timeOut times retryTimes. Bodies of 2xx and 404 replies pass through readContent into
 * memory or a file. The keep-alive properties, default SSL factory and default Authenticator these
 * methods set are process-wide.
 */
package com.pelsavio.mars.marssdk.update;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Download via http.
 */
public class HttpGet {

    /**
     * Multipart delimiter announced in the POST Content-Type header; httpPost sends content
     * unchanged, so callers must already have framed the body with this same boundary.
     */
    private static final String Boundary = "----------bWFycyBxdWVyeQ0----------";

    private static final String TAG_GET = "HttpGet";
    private static final String TAG_POST = "HttpPost";

    /**
     * One factory instance shared by every request; both methods install it as the process-wide
     * default for HTTPS connections before opening their own connection.
     */
    private static final NoSSLv3SocketFactory noSSLv3Factory = new NoSSLv3SocketFactory();

    /**
     * Fixed file name under the caller's directory, so each download into the same directory
     * replaces the previous file, since FileOutputStream truncates by default.
     */
    private static final String CONTENTFILE = "contentfile";

    static {
        // Set keep-alive
        System.setProperty("http.keepAlive", "true");
        // These system properties affect every HttpURLConnection in the process, not just this
        // class, and are set once when the class loads; the pool size equals MAX_CONNECTIONS, 10.
        System.setProperty("http.maxConnections", "" + HttpGet.MAX_CONNECTIONS);
    }

    private static Proxy getProxy(String proxyAddress) {

        if (proxyAddress == null || proxyAddress.length() <= 0) {
            return Proxy.NO_PROXY;
        }

        Proxy.Type type = Proxy.Type.HTTP;
        int protocolEnd = proxyAddress.indexOf("://");
        if (protocolEnd != -1) {
            String protocol = proxyAddress.substring(0, protocolEnd);
            proxyAddress = proxyAddress.substring(protocolEnd + 3);
            if (protocol.startsWith("socks") || protocol.startsWith("SOCKS")) {
                type = Proxy.Type.SOCKS;
            }
        }

        int sep = proxyAddress.indexOf(':');
        // Without a port there is no usable address, so the request goes direct.
        if (sep == -1) {
            return Proxy.NO_PROXY;
        }

        // parseInt throws NumberFormatException on a non-numeric port; that unchecked exception
        // passes through the IOException handlers of both callers.
        return new Proxy(type, new InetSocketAddress(proxyAddress.substring(0, sep),
                Integer.parseInt(proxyAddress.substring(sep + 1))));
    }

    /**
     * Returns the response built in the last outer round. timeOut is in milliseconds and filePath,
     * when given, is the directory for the saved body. When a proxy is set, proxyUsername must be
     * non-null because its length is read.
     */
    public static HttpResponse httpGet(String urltext, String proxyAddress, String proxyUsername,
                                       String proxyPassword, int timeOut, int retryTimes, int currentRetry, String filePath) {

        final long fromTime = System.currentTimeMillis();
        // Start of the retry window that is checked at the end of every outer round.
        final long retryTimeWindows = System.currentTimeMillis();

        HttpResponse httpResponse = new HttpResponse();

        // Clamp example: a timeOut of 1000 or 3000 becomes 3000, while 5000 is kept; the value
        // then serves as both the connect and the read timeout.
        if (timeOut <= 3000) {
            timeOut = 3000;
        }

        // The post-decrement test runs the body for counts 10 down to 1, so at most
        // MAX_CONNECTIONS connections are opened.
        int connectTryTimes = MAX_CONNECTIONS;
        while (connectTryTimes-- > 0) {

            // Each round starts a new response, so errors recorded in a failed round are dropped
            // and the result describes only the last round.
            httpResponse = new HttpResponse();

            BufferedInputStream inputStream = null;
            HttpURLConnection urlConnection = null;

            try {

                // Set before the connection is created so that a new HTTPS connection takes this
                // factory as its default.
                HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);

                URL url = new URL(urltext);

                Proxy proxy = getProxy(proxyAddress);

                // Identity comparison works because getProxy returns the NO_PROXY constant;
                // instrument wraps the connection for Firebase Performance Monitoring and returns
                // Object, hence the cast.
                if (proxy == Proxy.NO_PROXY) {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                } else {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(proxy));

                    // Credentials are attached only for HTTP proxies with a non-empty user name,
                    // as Base64 of "user:password" in the platform default charset; SOCKS proxies
                    // get none here.
                    if (proxyUsername.length() != 0 && proxy.type() == Proxy.Type.HTTP) {

                        String authString = proxyUsername + ":" + proxyPassword;
                        byte[] authEncBytes = authString.getBytes();
                        String authStringEnc = Base64.encodeToString(authEncBytes, Base64.DEFAULT);
                        urlConnection.setRequestProperty("Proxy-Authorization", "Basic " + authStringEnc);
                        // On API levels above 25, a process-wide Authenticator for the proxy host
                        // and port is also installed with the same credentials, replacing any
                        // default set elsewhere.
                        if (Build.VERSION.SDK_INT > 25)
                            Authenticator.setDefault(new ProxyAuthenticator(((InetSocketAddress)proxy.address()).getHostName(),
                                ((InetSocketAddress)proxy.address()).getPort(), proxyUsername, proxyPassword));
                    }
                }

                // Default timeouts
                urlConnection.setConnectTimeout(timeOut);
                urlConnection.setReadTimeout(timeOut);
                // Asks for an uncompressed body, so the bytes read or saved are exactly those the
                // server sends.
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                // Only a URL starting with https or HTTPS is treated as HTTPS. The cast relies on
                // that, and the strict verifier then checks the certificate host name for this
                // connection.
                if (urltext.startsWith("https") || urltext.startsWith("HTTPS")) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
                    ((HttpsURLConnection) (urlConnection)).setHostnameVerifier(
                            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                }

                urlConnection.setDoInput(true);

                urlConnection.setRequestMethod("GET");

                // attentTimes outlives the loop and stays below retryTimes only when the loop
                // exits through break, which is how success is detected afterwards. With
                // retryTimes of 0 or less, no connect is attempted and the round counts as failed.
                int attentTimes = 0;
                for (attentTimes = 0; attentTimes < retryTimes; attentTimes++) {
                    try {

                        // Only SocketTimeoutException is caught here; any other IOException leaves
                        // this loop, runs the finally block and is handled by the outer catch,
                        // ending the round.
                        urlConnection.connect();

                        // Any status counts as a completed attempt, but only 2xx and 404 bodies
                        // are read below.
                        httpResponse.setResponseCode(urlConnection.getResponseCode());

                        /*
                         * set inputStream
                         */
                        if ((httpResponse.getResponseCode() >= HttpURLConnection.HTTP_OK && httpResponse
                                .getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE)
                                || httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {

                            // A 404 body is exposed through getErrorStream; getInputStream throws
                            // for error statuses.
                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                            else
                                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                            httpResponse.setContent(readContent(inputStream, filePath));

                            // The recorded path is the file readContent wrote into filePath, named
                            // contentfile.
                            if (filePath != null) {
                                httpResponse.setContentFile(filePath + File.separator + CONTENTFILE);
                            }
                        }
                        // Leaves the attempt loop after any reply, including statuses whose body
                        // was not read.
                        break;
                    } catch (SocketTimeoutException exception) {
                        // The timeout's message and code stay in the response if no later attempt
                        // in this round gets a reply.
                        httpResponse.setErrorMsg(exception.getMessage());
                        httpResponse.setErrorCode(HttpResponse.ERROR_TIMEOUT);
                        Log.e(TAG_GET, "Exception:", exception);
                    } finally {
                        // Runs after every attempt, so the stream and connection are released
                        // before the next attempt or round.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG_GET, "exception:", e);
                            }
                        }
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }

                // Reached only via break, so a reply arrived and earlier timeout details are
                // cleared. Example: with retryTimes 3, one timeout followed by a reply leaves
                // attentTimes at 1, logged as round 1.
                if (attentTimes < retryTimes) {
                    httpResponse.setErrorMsg(null);
                    httpResponse.setErrorCode(HttpResponse.NO_ERROR);
                    final long toTime = System.currentTimeMillis();
                    Log.d(TAG_GET, String.format("Success,round[%d], max retry [%d],timeout=[%d],cost=[%d]",
                            attentTimes, retryTimes, timeOut,
                            (toTime - fromTime)));

                    // connectTryTimes keeps its value for the final log: 9 after a first-round
                    // success, reported as a retry count of 1.
                    break;
                }
            } catch (EOFException e) {
                // EOFException is an IOException and is handled identically; both end the round
                // with ERROT_OTHERS and let the outer loop try again.
                httpResponse.setErrorMsg(e.getMessage());
                httpResponse.setErrorCode(HttpResponse.ERROT_OTHERS);
            } catch (IOException e) {
                httpResponse.setErrorMsg(e.getMessage());
                httpResponse.setErrorCode(HttpResponse.ERROT_OTHERS);
            }

            // Example: with timeOut 5000 and retryTimes 3, no new round starts once more than
            // 15000 ms have passed since the call began, even if rounds remain.
            long now = System.currentTimeMillis();
            if ((now - retryTimeWindows) > (timeOut * retryTimes)) {
                break;
            }
        }

        httpResponse.setTime(System.currentTimeMillis() - fromTime);

        // A non-empty message means the last round failed; a success that took longer than one
        // timeOut is still logged at error level.
        if (httpResponse.getErrorMsg() != null && httpResponse.getErrorMsg().length() != 0) {
            Log.e(TAG_GET, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]",
                    httpResponse.getErrorMsg(), httpResponse.getTime(), timeOut, (MAX_CONNECTIONS - connectTryTimes)));
        } else {
            if (httpResponse.getTime() > timeOut) {
                Log.e(TAG_GET, String.format("Network time cost[%d > %d],fails retry=[%d]",
                        httpResponse.getTime(), timeOut, (MAX_CONNECTIONS - connectTryTimes)));
            }
        }

        return httpResponse;
    }

    /**
     * Same round and attempt scheme as httpGet, but sends content as a POST body with a multipart
     * Content-Type. content must be non-null because its length is read.
     */
    public static HttpResponse httpPost(String urlString, byte[] content, String proxyAddress, String proxyUsername,
                                        String proxyPassword, int timeOut, int retryTimes, int currentRetry, String filePath) {

        final long fromTime = System.currentTimeMillis();
        final long retryTimeWindows = System.currentTimeMillis();

        HttpResponse httpResponse = new HttpResponse();

        if (timeOut <= 3000) {
            timeOut = 3000;
        }

        int connectTryTimes = MAX_CONNECTIONS;
        while (connectTryTimes-- > 0) {

            httpResponse = new HttpResponse();

            BufferedInputStream inputStream = null;

            HttpURLConnection urlConnection = null;

            try {

                HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);

                URL url = new URL(urlString);

                Proxy proxy = getProxy(proxyAddress);

                if (proxy == Proxy.NO_PROXY) {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                } else {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(proxy));

                    if (proxyUsername.length() != 0 && proxy.type() == Proxy.Type.HTTP) {

                        String authString = proxyUsername + ":" + proxyPassword;
                        byte[] authEncBytes = authString.getBytes();
                        String authStringEnc = Base64.encodeToString(authEncBytes, Base64.DEFAULT);
                        urlConnection.setRequestProperty("Proxy-Authorization", "Basic " + authStringEnc);
                        if (Build.VERSION.SDK_INT > 25)
                            Authenticator.setDefault(new ProxyAuthenticator(((InetSocketAddress)proxy.address()).getHostName(),
                                    ((InetSocketAddress)proxy.address()).getPort(), proxyUsername, proxyPassword));
                    }
                }

                // Default timeouts
                urlConnection.setConnectTimeout(timeOut);
                urlConnection.setReadTimeout(timeOut);
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                if (urlString.startsWith("https") || urlString.startsWith("HTTPS")) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(noSSLv3Factory);
                    ((HttpsURLConnection) (urlConnection)).setHostnameVerifier(
                            SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                }

                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + Boundary);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                // Sends content.length as Content-Length and streams the body without buffering
                // it; writing a different byte count makes the stream fail.
                urlConnection.setFixedLengthStreamingMode(content.length);
                // getOutputStream connects, so the body is written once per round before the
                // attempt loop. A failure while writing goes to the outer handler and starts a new
                // round.
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(content);
                outputStream.flush();
                outputStream.close();

                int attentTimes = 0;
                for (attentTimes = 0; attentTimes < retryTimes; attentTimes++) {
                    try {

                        // connect does nothing when the body write already connected;
                        // getResponseCode then reads the reply.
                        urlConnection.connect();

                        httpResponse.setResponseCode(urlConnection.getResponseCode());

                        /*
                         * set inputStream
                         */
                        if ((httpResponse.getResponseCode() >= HttpURLConnection.HTTP_OK && httpResponse
                                .getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE)
                                || httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {

                            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                                inputStream = new BufferedInputStream(urlConnection.getErrorStream());
                            else
                                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                            httpResponse.setContent(readContent(inputStream, filePath));

                            if (filePath != null) {
                                httpResponse.setContentFile(filePath + File.separator + CONTENTFILE);
                            }
                        }

                        break;
                    } catch (SocketTimeoutException exception) {
                        httpResponse.setErrorMsg(exception.getMessage());
                        httpResponse.setErrorCode(HttpResponse.ERROR_TIMEOUT);
                        Log.e(TAG_POST, "Exception:", exception);
                    } finally {

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG_POST, "finally", e);
                            }
                        }

                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                }

                // Same success test as httpGet: only a break leaves attentTimes below retryTimes.
                if (attentTimes < retryTimes) {
                    httpResponse.setErrorMsg(null);
                    httpResponse.setErrorCode(HttpResponse.NO_ERROR);
                    final long toTime = System.currentTimeMillis();
                    Log.d(TAG_POST, String.format(
                            "Success,round[%d], max retry [%d],timeout=[%d],cost=[%d]", attentTimes,
                            retryTimes, timeOut, (toTime - fromTime)));

                    break;
                }

            } catch (EOFException e) {
                httpResponse.setErrorMsg(e.getMessage());
                httpResponse.setErrorCode(HttpResponse.ERROT_OTHERS);
            } catch (IOException e) {
                httpResponse.setErrorMsg(e.getMessage());
                httpResponse.setErrorCode(HttpResponse.ERROT_OTHERS);
            }

            long now = System.currentTimeMillis();
            // Same rule as httpGet: no new round starts once timeOut times retryTimes milliseconds
            // have elapsed.
            if ((now - retryTimeWindows) > (timeOut * retryTimes)) {
                break;
            }
        }

        httpResponse.setTime(System.currentTimeMillis() - fromTime);

        if (httpResponse.getErrorMsg() != null && httpResponse.getErrorMsg().length() != 0) {
            Log.e(TAG_POST, String.format("Network error=[%s],time cost=[%d],timeout=[%d],connect retry=[%d]",
                    httpResponse.getErrorMsg(), httpResponse.getTime(), timeOut, (MAX_CONNECTIONS - connectTryTimes)));
        } else {
            if (httpResponse.getTime() > timeOut) {
                Log.e(TAG_POST, String.format("Network time cost[%d > %d],fails retry=[%d]", httpResponse.getTime(),
                        timeOut, (MAX_CONNECTIONS - connectTryTimes)));
            }
        }

        return httpResponse;
    }

    /**
     * With a non-empty filePath the stream is written to filePath/contentfile and null is
     * returned. Otherwise the bytes are returned in memory. Any read or write error closes the
     * output and is rethrown to the caller. An exception while opening the file propagates as
     * IOException.
     */
    private static byte[] readContent(InputStream is, String filePath) throws IOException {

        // Stays null when the body goes to a file, which is how callers tell the two modes apart.
        byte[] bytesToRead = null;

        OutputStream os = null;

        if (filePath != null && filePath.length() > 0) {
            os = new FileOutputStream(new File(filePath, CONTENTFILE));
        } else {
            os = new ByteArrayOutputStream(80);
        }

        byte[] buffer = new byte[80];
        int bytesRead = 0;

        try {
            while ((bytesRead = is.read(buffer, 0, 80)) != -1) {
                // Writes only bytesRead bytes, so a short final read copies just the bytes
                // received.
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            os.close();
            throw e;
        }

        // Closing a ByteArrayOutputStream has no effect on its contents, so close matters only for
        // the file stream, whose handle it releases.
        if (os instanceof ByteArrayOutputStream) {
            bytesToRead = ((ByteArrayOutputStream) os).toByteArray();
            os.close();
        } else {
            os.close();
        }
        return bytesToRead;
    }

    /**
     * Replaces the file at path with data. An existing file is deleted first, and if deletion
     * fails nothing is written. Write errors are printed rather than thrown, so the caller cannot
     * tell success from failure.
     */
    private static void saveToFile(byte[] data, String path) {

        File file = new File(path);
        if (file.exists()) {
            if (!file.delete())
                return;
        }

        try {
            file.createNewFile();
            OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(data);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Being a compile-time constant, it is readable by the static block above despite being
     * declared later; it caps outer rounds and sets the keep-alive pool size.
     */
    static final int MAX_CONNECTIONS = 10;
}
