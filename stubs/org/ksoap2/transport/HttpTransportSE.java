/*
 * Stand-in for ksoap2's HttpTransportSE: posts a SOAP envelope over a
 * ServiceConnection and reads the response into it.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpTransportSE {
    protected final String url;
    /** The timeout, in milliseconds. */
    protected int timeout = 20000;
    /** Keeps the request and response text in requestDump and responseDump. */
    public boolean debug = false;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * The connection to send over.
     */
    protected ServiceConnection getServiceConnection() throws IOException {
        throw new IOException("no connection for " + url);
    }

    /**
     * Sends the envelope with the SOAP action and parses the response into it.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(request, "UTF-8");
        envelope.write(xml);
        xml.flush();
        byte[] body = request.toByteArray();
        if (debug) {
            requestDump = new String(body, "UTF-8");
        }
        ServiceConnection connection = getServiceConnection();
        try {
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            connection.setRequestMethod("POST");
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.flush();
            out.close();
            InputStream in;
            try {
                in = connection.openInputStream();
            } catch (IOException ex) {
                in = connection.getErrorStream();
                if (in == null) {
                    throw ex;
                }
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            if (debug) {
                responseDump = new String(response.toByteArray(), "UTF-8");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new java.io.ByteArrayInputStream(response.toByteArray()), null);
            envelope.parse(parser);
        } finally {
            connection.disconnect();
        }
    }
}
