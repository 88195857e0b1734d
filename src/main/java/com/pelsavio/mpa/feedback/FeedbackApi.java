/*
 * Defines the public face of the feedback component: abstract operations for configuring,
 * starting, stopping and submitting data, plus the plain value types those operations take and
 * report. getInstance returns the process-wide FeedbackManager, which implements the operations.
 * Callers configure it with ServiceConfig2 and setAppInfo, call init, then submit Text, File or
 * Folder data through addData. Each request yields an AddResult through its callback, and later
 * delivery outcomes arrive as SendResult objects; both carry an ErrorCode value on failure.
 */
package com.pelsavio.mpa.feedback;

import android.content.Context;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public abstract class FeedbackApi {

    // add data to feedback
    public abstract String addData(DataType dataType, String data, RequestOptions options, AddResultCallback callback);

    // init feedback engine
    public abstract void init();

    // set the sync interval
    public abstract void setSyncInterval(SyncInterval interval);

    // set service
    public abstract void setServiceConfig(ServiceConfig2 config);

    // set appInfo
    public abstract void setAppInfo(String spnGuid, String productGuid, String version, String stage);

    public abstract void stop();

    // called when app starts up
    public abstract void start();

    /**
     * Delegates to FeedbackManager.initInstance, so every call after the first returns the same
     * object, built from the first context passed.
     */
    public static FeedbackApi getInstance(Context context) {
        return FeedbackManager.initInstance(context);
    }

    public static class ServiceConfig2 {
        String certPath;
        String defaultUrl;
        /**
         * Keys are ordered by country code first and language code second, so a locale with
         * country "DE" sorts before one with "US" whatever its language, and two locales equal in
         * both collapse to one entry.
         */
        Map<Locale, String> localizedNames = new TreeMap<Locale, String>(new Comparator() {
            public int compareLocales(Locale a, Locale b) {
                int result = a.getCountry().compareTo(b.getCountry());
                if (result == 0) {
                    result = a.getLanguage().compareTo(b.getLanguage());
                }
                return result;
            }

            @Override
            public int compare(Object a, Object b) {
                return compareLocales((Locale) a, (Locale) b);
            }
        });
        Map<String, String> extraParams = new HashMap<String, String>();

        public void setCertPath(String certPath) {
            this.certPath = certPath;
        }


        /**
         * Null locales and null or empty service names are ignored silently rather than stored.
         */
        public void putLocalizedName(Locale locale, String service) {
            if (locale != null && !TextUtils.isEmpty(service)) {
                localizedNames.put(locale, service);
            }
        }

        public void setDefaultUrl(String defaultUrl) {
            this.defaultUrl = defaultUrl;
        }
    }

    public static class ClientInfo {
        public String clientId;
        public String clientKey;
        public String clientSecret;
        public String clientName;
    }

    public static class Endpoint {
        public String host;
        public String path;
    }

    public static class AppConfig {

        public String appId;
        public String appKey;
        public String endpointUrl;
        public String region;
        public String version;
        public Environment2 environment;

        public static enum Environment2 {
            INTEGRATION,
            BETA,
            PRODUCTION
        }
    }

    public static class RequestOptions {
        public AppConfig config;
        public Endpoint endpoint;
        public ClientInfo clientInfo;
    }

    public static enum DataType {
        Folder, File, Text
    }

    public static class AddResult {
        public String token;
        public DataType dataType;
        public String data;
        public boolean success;
        public int errorCode;
    }

    public static interface AddResultCallback {
        void onAddResult(AddResult result);
    }

    public static class SendResult {
        public String token;
        public DataType dataType;
        public String data;
        public boolean success;
        public int errorCode;
    }

    public static interface ResultListener {
        void onResult(SendResult result);
    }

    public static enum SyncInterval {
        Daily, Weekly
    }

    /**
     * Integer codes placed in AddResult.errorCode and SendResult.errorCode; success results never
     * set the field, so they read NONE (0), the default of an int field.
     */
    public static class ErrorCode {
        public static int NONE = 0;
        public static int FILE_NOT_FOUND = 1;
        public static int FILE_MISSING = 2;
        public static int SDCARD_UNMOUNTED = 3;
        public static int UNKNOWN = 4;
        public static int IO_ERROR = 5;
        public static int EXPIRED = 6;
        public static int NOT_A_FILE = 7;
        public static int EMPTY = 8;
        public static int TOO_LARGE = 9;
    }

    public static enum ProxyType {
        Http,
        Socks4,
        Socks5,
    }

    public static class ProxyConfig {
        /**
         * Defaults describe an HTTP proxy on port 80 with no host or credentials.
         */
        public ProxyType proxyType = ProxyType.Http;
        public String host;
        public int port = 80;
        public String username;
        public String password;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (proxyType == ProxyType.Http) {
                sb.append("Http");
            } else if (proxyType == ProxyType.Socks4) {
                sb.append("Socks4");
            } else if (proxyType == ProxyType.Socks5) {
                sb.append("Socks5");
            }
            sb.append("://");
            if (host != null) {
                sb.append(host);
            }
            sb.append(":" + port);
            if (username != null) {
                sb.append(",").append(username).append("|").append("******");
            }
            return sb.toString();
        }
    }
}
