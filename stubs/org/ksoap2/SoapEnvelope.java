/*
 * Stand-in for ksoap2's SoapEnvelope: writes the SOAP envelope around the
 * outgoing body object and reads the response body back.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {
    /** The envelope namespace. */
    public String env = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The outgoing body. */
    public Object bodyOut;
    /** The incoming body, parsed by parse(XmlPullParser). */
    public Object bodyIn;
    /** .NET style: the body's children are written in the body object's namespace. */
    public boolean dotNet = false;

    /**
     * Writes the envelope.
     */
    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("v", env);
        xml.startTag(env, "Envelope");
        xml.startTag(env, "Header");
        xml.endTag(env, "Header");
        xml.startTag(env, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyOut;
            if (dotNet) {
                xml.setPrefix("", body.namespace);
            }
            xml.startTag(body.namespace, body.name);
            for (int i = 0; i < body.getPropertyCount(); i++) {
                String namespace = dotNet ? body.namespace : "";
                xml.startTag(namespace, body.nameOf(i));
                xml.text(String.valueOf(body.getProperty(i)));
                xml.endTag(namespace, body.nameOf(i));
            }
            xml.endTag(body.namespace, body.name);
        }
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
    }

    /**
     * Reads the response: the first element in the Body becomes bodyIn.
     */
    public void parse(XmlPullParser parser) throws Exception {
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while ((event = parser.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                }
                if (event == XmlPullParser.START_TAG) {
                    bodyIn = readElement(parser);
                }
                return;
            }
            event = parser.next();
        }
    }

    /**
     * An element with child elements becomes a SoapObject, one with text only its text.
     */
    private static Object readElement(XmlPullParser parser) throws Exception {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return hasChildren ? object : text.toString();
    }
}
