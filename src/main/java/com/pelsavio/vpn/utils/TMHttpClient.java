package com.pelsavio.vpn.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain HTTP GET for the VPN policy list: returns the body and the response headers (names
 * compared without case).
 */
public class TMHttpClient {

    public static class ResponseData {
        public int code;
        public String message;
        public Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    }

    public static ResponseData httpGet(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null && header.getValue().length() > 0) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            ResponseData result = new ResponseData();
            result.code = conn.getResponseCode();
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    result.responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            result.message = result.code == HttpURLConnection.HTTP_OK ? body.toString("UTF-8") : "";
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
