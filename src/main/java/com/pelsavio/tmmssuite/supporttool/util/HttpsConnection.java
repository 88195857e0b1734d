/*
 * Forwards ksoap2's ServiceConnection calls to one HttpURLConnection opened and configured in the
 * constructor. The request method and properties must be set before openOutputStream, because
 * HttpURLConnection rejects them once it is connected. After that the body is written, and the
 * reply is read through the input or error stream and the headers.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.HeaderProperty;
import org.ksoap2.transport.ServiceConnection;


/**
 * Adapts an HttpURLConnection (https, or http where the ServiceConfig setting points) to the
 * ksoap2 ServiceConnection. The connection is created in the constructor and used once per
 * call.
 */
public class HttpsConnection implements ServiceConnection {
    private HttpURLConnection connection;

    public HttpsConnection(String scheme, String host, int port, String path) throws IOException {
        URL url = new URL(scheme, host, port, path);
        // Wrapped so Firebase Performance records the request. The cast assumes an http or https
        // URL.
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // Only the connect phase is limited here, to 10 seconds; no read timeout is set on this
        // connection.
        connection.setConnectTimeout(10000);
        connection.setUseCaches(false);
        // Output must be enabled for getOutputStream to accept the POST body.
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    @Override
    public void disconnect() throws IOException {
        connection.disconnect();
    }

    @Override
    public void setRequestMethod(String requestMethod) throws IOException {
        connection.setRequestMethod(requestMethod);
    }

    @Override
    public void setRequestProperty(String key, String value) throws IOException {
        connection.setRequestProperty(key, value);
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public List getResponseProperties() throws IOException {
        // Flattens the header map into one HeaderProperty per value. A header sent twice, such as
        // two Set-Cookie lines, yields two pairs with the same name. Asking for the headers also
        // sends the request if it has not gone out yet.
        Map<String, List<String>> fields = connection.getHeaderFields();
        Set keySet = fields.keySet();
        LinkedList<HeaderProperty> pairs = new LinkedList<>();
        for (Object obj : keySet) {
            List values = (List) fields.get(obj);
            for (int i = 0; i < values.size(); i++) {
                pairs.add(new HeaderProperty((String) obj, (String) values.get(i)));
            }
        }
        return pairs;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }
}
