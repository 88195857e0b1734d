/*
 * Stand-in for the vendor's snoop camera mail service (not available here): keeps each mail that
 * SendEmailOfSnoopCameraRequest POSTs to /utility/snoop_camera ({"SendEmailOfSnoopCameraRequest":
 * {ToAddress, Subject, Body, FileName, FileContent (Base64)...}}) and answers ReturnCode 200; it
 * sends nothing on. A try or test mounts it on the stand-in back end:
 * backEnd.route(SnoopMailServer.PATH, snoopMailServer).
 */
package com.pelsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnoopMailServer implements HttpHandler {
    public static final String PATH = "/utility/snoop_camera";

    private final List<JSONObject> mails = new ArrayList<JSONObject>();

    /** The mails kept so far (the request's fields), oldest first. */
    public List<JSONObject> mails() {
        synchronized (mails) {
            return new ArrayList<JSONObject>(mails);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String reply;
        int status = 200;
        try {
            JSONObject mail = new JSONObject(body.toString("UTF-8")).getJSONObject("SendEmailOfSnoopCameraRequest");
            synchronized (mails) {
                mails.add(mail);
            }
            reply = new JSONObject().put("SendEmailOfSnoopCameraResponse",
                    new JSONObject().put("ReturnCode", "200").put("Response", new JSONObject())).toString();
        } catch (JSONException e) {
            status = 400;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
