/*
 * Calls the support SOAP service by method name and returns the reply as a flat string.
 * callService resets the shared static endpoints and wraps the parameters in a .NET-style
 * envelope. On API 8 or lower it first tries a raw HttpClient post and cuts the answer apart by
 * tag. Otherwise, or when that post yields nothing, it sends through SoapTransport and joins the
 * response properties with commas. Errors are printed, never thrown, so callers get an empty
 * string instead.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlSerializer;

public class SupportWebService {
    private static final String TAG = SupportPaths.getTag(SupportWebService.class);
    /**
     * These fields are static and shared by every instance. Each callService rewrites all of them
     * except timeoutMs.
     */
    static String baseUrl = "https://stg-support.example/";
    static String wsdlUrl = "https://stg-support.example/ProductWS/Neutral.asmx";
    static String serviceUrl = "https://stg-support.example/";
    static String scheme = "https";
    static String host = "stg-support.example";
    static String wsdlPath = "/ProductWS/Neutral.asmx";
    static int port = 443;
    static int timeoutMs = 20000;
    private Context context;

    public SupportWebService(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null stream. Otherwise it drains the stream in 1024-byte chunks and
     * decodes the bytes with the platform default charset. An IOException mid-read ends the loop
     * and returns what was read so far.
     */
    private String readStream(InputStream is) {
        byte[] buffer = new byte[1024];
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read = 0;
        try {
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(baos.toByteArray());
    }

    /**
     * Posts the body as UTF-8 XML to wsdlUrl and returns the response text. It returns null when
     * there is no entity or anything throws. The status code is only logged, so an error page body
     * is returned like a success.
     */
    private String httpsPost(final String body) {
        String result = null;
        ContentProducer cp = new ContentProducer() {
            @Override
            public void writeTo(OutputStream outstream) throws IOException {
                Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                writer.write(body);
                // The writer buffers its output; without this flush the body would not reach the
                // entity stream.
                writer.flush();
            }
        };
        InputStream in = null;
        HttpPost p = null;
        try {
            HttpClient httpclient = HttpClientFactory.create();
            Logger.debug(TAG, "httpsPostByHttpClient:" + wsdlUrl);
            p = new HttpPost(wsdlUrl);
            p.setHeader("Content-Type", "text/xml; charset=utf-8");
            p.setEntity(new EntityTemplate(cp));
            HttpResponse r = FirebasePerfHttpClient.execute(httpclient, p);
            HttpEntity entity = r.getEntity();
            SupportLog.log(TAG, "getStatusCode:" + r.getStatusLine().getStatusCode() + "," + r.getStatusLine().getReasonPhrase());
            if (entity != null) {
                in = entity.getContent();
                result = readStream(in);
            }
            SupportLog.log(TAG, "get getInputStream:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Cuts out the text between the first opening tag and the first closing tag by index search.
     * For the token method it joins Token and GUID with a comma: Token abc and GUID 42 give
     * "abc,42". An unrecognised method name returns null. A missing end tag makes endPos -1, so
     * substring throws, and callService's catch returns an empty string.
     */
    private String parseStringByTag(String src, String methodName) {
        String result = null;
        Logger.debug(TAG, "parseStringByTag...");
        if (methodName.equals("GetSupportTokenWithoutGuid")) {
            final String tag = "<Token>";
            final String endTag = "</Token>";
            Logger.debug("TAG", src.indexOf(tag) + "," + tag.length() + "," + src.indexOf(endTag));
            int startPos = src.indexOf(tag) + tag.length();
            int endPos = src.indexOf(endTag);
            String token = src.substring(startPos, endPos);
            final String tagGuid = "<GUID>";
            final String endTagGuid = "</GUID>";
            startPos = src.indexOf(tagGuid) + tagGuid.length();
            endPos = src.indexOf(endTagGuid);
            String uid = src.substring(startPos, endPos);
            result = token + "," + uid;
        } else if (methodName.equals("ProductLogToStartWithoutGuid")) {
            final String tag = "<ProductLogToStartWithoutGuidResult>";
            final String endTag = "</ProductLogToStartWithoutGuidResult>";

            int startPos = src.indexOf(tag) + tag.length();
            int endPos = src.indexOf(endTag);
            result = src.substring(startPos, endPos);
        } else if (methodName.equals("ProductLogToCompleteWithoutGuid")) {
            final String tag = "<ProductLogToCompleteWithoutGuidResult>";
            final String endTag = "</ProductLogToCompleteWithoutGuidResult>";

            int startPos = src.indexOf(tag) + tag.length();
            int endPos = src.indexOf(endTag);
            result = src.substring(startPos, endPos);
        }
        Logger.debug(TAG, "parseStringByTag get parse result:" + result);
        return result;
    }

    /**
     * Rewrites the static endpoints to production on every call. The staging values only count
     * until this first runs. The ServiceConfig setting's scheme and host:port replace those the
     * service is reached at (port -1: the scheme's default); the SOAP namespace and action stay.
     */
    private void useProductionEndpoints() {
        baseUrl = "https://support.example/";
        wsdlPath = this.context.getString(R.string.ctis_wsdl_path);
        Uri wsdl = Uri.parse(NetworkUtils.probeUrl("https://support.example" + wsdlPath));
        wsdlUrl = wsdl.toString();
        serviceUrl = baseUrl;
        scheme = wsdl.getScheme();
        host = wsdl.getHost();
        port = wsdl.getPort();
    }

    /**
     * Serializes the envelope into bytes followed by a carriage return and line feed. The result
     * is used for the log and as the body of the older-platform post.
     */
    private byte[] serializeEnvelope(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream requestData = new ByteArrayOutputStream();
        requestData.write("".getBytes());
        XmlSerializer xos = new KXmlSerializer();
        xos.setOutput(requestData, null);
        envelope.write(xos);
        // The serializer buffers its output, so without this flush the tail of the envelope would
        // be missing from the bytes.
        xos.flush();
        requestData.write('\r');
        requestData.write('\n');
        requestData.flush();
        return requestData.toByteArray();
    }

    public String callService(String methodName, Map parameters) {
        useProductionEndpoints();
        String result = "";
        // The SOAP action is the service base URL followed by the method name, ending in, for
        // example, GetSupportTokenWithoutGuid. baseUrl also serves as the request element's
        // namespace.
        String action = serviceUrl + methodName;
        String env = baseUrl;
        try {
            SoapObject r = new SoapObject(env, methodName);
            Set keys = parameters.keySet();
            // Each key and value is cast to String, so a non-String entry throws
            // ClassCastException and the call returns an empty string.
            for (Object key : keys) {
                r.addProperty((String) key, (String) parameters.get(key));
            }
            // Version 110 with the SOAP 1.2 envelope namespace.
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
            soapEnvelope.dotNet = true;
            soapEnvelope.env = "http://www.w3.org/2003/05/soap-envelope";
            soapEnvelope.bodyOut = r;
            soapEnvelope.setOutputSoapObject(r);
            String requestData = new String(serializeEnvelope(soapEnvelope));
            SupportLog.log(TAG, "envelope:" + requestData);

            // Older platforms post the envelope through HttpClient first
            if (Integer.parseInt(android.os.Build.VERSION.SDK) <= android.os.Build.VERSION_CODES.FROYO) {
                // A null result, from a missing entity or any exception, falls through to the
                // transport below, so the request can be sent a second time.
                String httpresult = httpsPost(requestData);
                if (httpresult != null) {
                    Logger.debug(TAG, "response soap:" + httpresult);
                    return parseStringByTag(httpresult, methodName);
                }
            }
            // A new transport per call picks up the scheme, host, port and path just set by
            // useProductionEndpoints.
            SoapTransport androidHttpTransport = new SoapTransport(scheme, host, port, wsdlPath, timeoutMs);
            // Turns on request and response capture, so both dumps can be logged below.
            androidHttpTransport.debug = true;
            SupportLog.log(TAG, "soap action:" + action);
            // Sends the envelope and parses the reply back into soapEnvelope. A SOAP fault is
            // thrown by getResponse and, like any exception here, leaves the result as an empty
            // string.
            androidHttpTransport.call(action, soapEnvelope);
            Object o = soapEnvelope.getResponse();
            if (o != null) {
                SupportLog.log(TAG, "requestDump: " + androidHttpTransport.requestDump);
                SupportLog.log(TAG, "responseDump: " + androidHttpTransport.responseDump);

                if (o instanceof SoapObject) {
                    SoapObject soap2 = (SoapObject) o;
                    SupportLog.log(TAG, "result.getPropertyCount():" + soap2.getPropertyCount());
                    // Joins the properties with commas and no trailing comma: properties a, b and
                    // c give "a,b,c". A response with no properties gives an empty string.
                    for (int i = 0; i < soap2.getPropertyCount(); i++) {
                        if (i < soap2.getPropertyCount() - 1) {
                            result += soap2.getProperty(i) + ",";
                        } else {
                            result += soap2.getProperty(i);
                        }
                        SupportLog.log(TAG, "result.getProperty:" + soap2.getProperty(i).toString());
                    }
                } else {
                    Logger.debug(TAG, "not instanceof SoapObject: " + o.toString());
                    result = o.toString();
                }
            } else {
                result = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
