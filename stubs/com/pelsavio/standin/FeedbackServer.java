/*
 * Stand-in for the vendor's MPA feedback server (not available here): keeps each upload that the
 * feedback engine stand-in (stubs/native/tmfbeng-jni.c) POSTs to /mpa/feedback, with its
 * X-Product-Id, X-Product-Version, X-Schema-Id and X-Guid headers, and answers 200. While set to
 * refuse it answers 503 and keeps nothing. A try or test mounts it on the stand-in back end:
 * backEnd.route(FeedbackServer.PATH, feedbackServer).
 */
package com.pelsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedbackServer implements HttpHandler {
    public static final String PATH = "/mpa/feedback";

    /** One received upload: its headers and body. */
    public static class Upload {
        public final String productId, productVersion, schemaId, guid;
        public final byte[] body;

        Upload(HttpExchange exchange, byte[] body) {
            productId = exchange.getRequestHeaders().getFirst("X-Product-Id");
            productVersion = exchange.getRequestHeaders().getFirst("X-Product-Version");
            schemaId = exchange.getRequestHeaders().getFirst("X-Schema-Id");
            guid = exchange.getRequestHeaders().getFirst("X-Guid");
            this.body = body;
        }
    }

    private final List<Upload> uploads = new ArrayList<Upload>();
    private volatile boolean refusing;

    /** While true, every upload is answered 503 and not kept. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The uploads kept so far, oldest first. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        boolean ok = "POST".equals(exchange.getRequestMethod()) && !refusing;
        if (ok) {
            synchronized (uploads) {
                uploads.add(new Upload(exchange, body.toByteArray()));
            }
        }
        exchange.sendResponseHeaders(ok ? 200 : 503, -1);
        exchange.close();
    }
}
