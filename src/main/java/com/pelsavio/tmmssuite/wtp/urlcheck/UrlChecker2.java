/*
 * Looks up a reputation rating for a URL. Native code splits the URL into host and path, a rating
 * server is queried over HTTP for that pair, and native code parses the reply. checkUrl trims any
 * port from the host and skips hosts ending in a listed extension, then calls queryRating.
 * queryRating builds the request URL natively, sends it through the shared client from getClient,
 * reads the body with readResponseBody and turns a successful parse into a UrlScore. Native
 * results come back through static fields on TmmsJni, so each native call and the reads after it
 * run under one lock.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectionSettings;
import com.pelsavio.tmmssuite.core.util.HttpClientHelper;
import com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;

public class UrlChecker2 {
    /**
     * Host suffixes that make checkUrl return false without querying the server. They are matched
     * case-sensitively with endsWith against the host only, so a host ending in ".zip" is skipped
     * but one ending in ".ZIP" is not.
     */
    private static final String[] skipExtensions = {
            ".txt", ".doc", ".xls", ".rtf", ".ppt", ".xlsx", ".pptx",
            ".vdx", ".hlp", ".wps", ".rtf", ".html", ".pdf",             ".xml",           ".rar", ".zip",           ".arj", ".gz", ".z",
            ".bmp", ".gif", ".jpg", ".jpeg", ".pic", ".png", ".tif",
            ".wav", ".aif", ".au", ".mp3", ".ram", ".wma", ".mmf", ".amr", ".aac", ".flac",
            ".mid", ".cda", ".m4a", ".m4r", ".ogg",
            ".avi", ".mpg", ".mpeg", ".mp4", ".mov", ".swf", ".rmvb", ".rm",
            ".wmv", ".mkv", ".mov", ".vob", ".swf", ".flv", ".f4v",
            ".int", ".sys", ".dll", ".adt", ".exe", ".c", ".asm", ".for", ".lib", ".lst", ".msg", ".obj", ".pas", ".wki", ".bas", ".map", ".bak", ".dot", ".bat",
    };

    private static boolean firstCheck = true;

    /**
     * Connection settings captured by loadConfig whenever getClient builds a new client; they are
     * not reread until the client is rebuilt.
     */
    private static String cachedServer = null;
    private static String cachedUserId = null;
    private static String cachedSecret = null;
    private static String cachedToken = null;
    /**
     * Port the current client was built for; getClient compares against it to decide whether to
     * rebuild.
     */
    private static int cachedPort;
    /**
     * Keeps getURLInfo together with the host and path reads that follow it, because those results
     * sit in shared TmmsJni statics that another thread's call could overwrite in between.
     */
    private static final Object hostPathLock = new Object();
    /**
     * Plays the same role for parseResponse and the type, score and risk reads after it.
     */
    private static final Object parseLock = new Object();

    static {
        // A failed load is caught here so that the class still initializes.
        try {
            System.loadLibrary("tmms-jni");
        } catch (UnsatisfiedLinkError ule) {
        } catch (SecurityException se) {
        } catch (Exception e) {
        }
    }

    private static HttpClientHelper client = null;

    /**
     * Creates the shared client on first use. It rebuilds the client with freshly loaded settings
     * whenever a different port is asked for than last time. The method is synchronized so two
     * threads cannot build clients at once or see a half-updated cachedPort.
     */
    private static synchronized HttpClientHelper getClient(int port) {
        if (client == null || cachedPort != port) {
            cachedPort = port;
            loadConfig();
            client = new HttpClientHelper(port, 600000, 1);
            client.setCredentials(cachedServer, cachedUserId, cachedSecret, cachedToken);
        }

        return client;
    }

    /**
     * Returns true only when a rating was obtained and copied into result. A null or empty url, a
     * null result, an empty host, a skipped extension, a nonzero getURLInfo code or a failed query
     * all return false and leave result untouched.
     */
    public static boolean checkUrl(String url, int port,
            UrlResult result, String waitTime, int timeout) {
        if (url == null || url.length() <= 0 || result == null) {
            return false;
        }

        String host = null;
        String path = null;
        int rc;
        synchronized (hostPathLock) {
            rc = TmmsJni.getURLInfo(url);
            host = TmmsJni.getHost();
            path = TmmsJni.getPath();
        }

        if (!TextUtils.isEmpty(host)) {
            // A bracketed IPv6 host such as "[::1]" keeps its colons. With a port, "[::1]:8080"
            // does not end with "]", so the last colon and port are cut and "[::1]" remains.
            if (!host.endsWith("]")) {  // ipv6 address ends with "]"
                int colonPos = host.lastIndexOf(":");
                if (colonPos >= 0) {
                    // Host name has port number at end, remove it
                    // ex. www.cnn.com:8080   -->  www.cnn.com
                    host = host.substring(0, colonPos);
                }
            }

            Logger.debug("checkUrlFromRatingServer host: " + host + ", path: "
                    + path + ", port: " + port + ", WRS: " + waitTime +
                    ", timeout: " + timeout);

            for (String ext : skipExtensions) {
                if (host.endsWith(ext)) {
                    Logger.debug("check url return false, host end with= " + ext);
                    return false;
                }
            }
            // The server is queried only when native parsing returned 0 and produced both a host
            // and a path.
            if (rc == 0 && host != null && path != null) {
                UrlScore urlScore = queryRating(host, path, port, timeout, waitTime);
                if (firstCheck) {
                    firstCheck = false;
                }

                if (urlScore != null) {
                    result.copyFrom(urlScore);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends a GET to the natively built URL and returns a UrlScore only when the body parses with
     * code 0. An empty host, a null request URL, a non-200 reply and any caught network or
     * protocol error all yield null.
     */
    public static UrlScore queryRating(String host, String path, int port, int timeout, String WRS) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        UrlScore ret = null;
        HttpClientHelper httpClient = getClient(timeout);
        int buildVer = Build.VERSION.SDK_INT;
        // isGB is true below API level 21 (19 gives true, 21 gives false) and is passed straight
        // to getRequestURL.
        boolean isGB = buildVer < 21;
        String url = TmmsJni.getRequestURL(host, path, "" + port, WRS, isGB);
        if (url != null) {
            HttpGet httpGet = new HttpGet(url.replaceFirst("(?<!:)//", "/"));
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);

                String body = readResponseBody(httpResponse);
                if (body != null) {
                    synchronized (parseLock) {
                        int rc = TmmsJni.parseResponse(body);

                        if (rc == 0) {
                            ret = new UrlScore(TmmsJni.getType(),
                                    TmmsJni.getScore(), TmmsJni.getRisk());
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is not a SocketException, so a timeout is caught here. It
                // logs host, port and path, with the path left empty when it is null.
                Logger.warn(String.format(Locale.ENGLISH, "Time out to check %s:%d%s", host, port, (path == null)? "" : path));
            } catch (SocketException e) {
                String msg = e.getMessage();
                if (msg != null) {
                    Logger.warn(msg + String.format(Locale.ENGLISH, " for %s:%d%s", host, port, (path == null)? "" : path));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Reads the charset parameter of the first Content-Type element, so "text/plain;
     * charset=UTF-8" gives "UTF-8". Returns null when the entity, the header or the parameter is
     * absent.
     */
    private static String getCharset(HttpEntity entity) {
        String charset = null;
        if (entity == null) {
            Logger.error("entity == null, so return charset");
            return charset;
        }
        if (entity.getContentType() != null) {
            HeaderElement[] values = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }

    /**
     * Returns the decoded body of a 200 response. It returns null for a null response, any other
     * status, or a missing entity or stream; read errors propagate as IOException.
     */
    public static String readResponseBody(HttpResponse response)
            throws IllegalStateException, IOException {
        String body = null;

        if (response == null) {
            Logger.error("response == null");
            return body;
        }

        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            Logger.error("statusCode = " + statusCode);
            return body;
        }

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            Logger.error("entity == null");
            return body;
        }
        InputStream instream = entity.getContent();
        if (instream == null) {
            Logger.error("instream == null");
            return body;
        }

        String charset = getCharset(entity);
        if (charset == null) {
            // Falls back to HttpCore's default content charset when the header names none.
            charset = HTTP.DEFAULT_CONTENT_CHARSET;
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            // Closing the reader in finally also closes the entity stream, even when a read
            // throws.
            reader.close();
        }
        body = buffer.toString();

        return body;
    }

    /**
     * Copies the current connection settings into the cached fields; it is called only from
     * getClient while the class lock is held.
     */
    private static void loadConfig() {
        cachedServer = ConnectionSettings.getServer();
        cachedUserId = ConnectionSettings.getUserId();
        cachedSecret = ConnectionSettings.getSecret();
        cachedToken = ConnectionSettings.getToken();
    }

}
