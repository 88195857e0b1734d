/*
 * Stand-in for ksoap2's HttpTransportSE (obfuscated names): posts a SOAP envelope over a
 * ServiceConnection and reads the response into it.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpTransportSE {
    protected final String url;
    /** The timeout, in milliseconds. */
    protected int c = 20000;
    /** Keeps the request and response text in e and f. */
    public boolean d = false;
    public String e;
    public String f;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * The connection to send over (getServiceConnection).
     */
    protected ServiceConnection a() throws IOException {
        throw new IOException("no connection for " + url);
    }

    /**
     * Sends the envelope with the SOAP action and parses the response into it (call).
     */
    public void a(String soapAction, org.ksoap2.SoapEnvelope envelope) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        org.kxml2.io.KXmlSerializer xml = new org.kxml2.io.KXmlSerializer();
        xml.setOutput(request, "UTF-8");
        envelope.a(xml);
        xml.flush();
        byte[] body = request.toByteArray();
        if (d) {
            e = new String(body, "UTF-8");
        }
        ServiceConnection connection = a();
        try {
            connection.a("User-Agent", "ksoap2-android/2.6.0+");
            connection.a("SOAPAction", soapAction);
            connection.a("Content-Type", "text/xml;charset=utf-8");
            connection.a("Connection", "close");
            connection.a("Content-Length", String.valueOf(body.length));
            connection.a("POST");
            OutputStream out = connection.e();
            out.write(body);
            out.flush();
            out.close();
            InputStream in;
            try {
                in = connection.d();
            } catch (IOException ex) {
                in = connection.b();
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
            if (d) {
                f = new String(response.toByteArray(), "UTF-8");
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new java.io.ByteArrayInputStream(response.toByteArray()), null);
            envelope.c(parser);
        } finally {
            connection.a();
        }
    }
}
