/*
 * Stand-in for the vendor's MARS pattern server (not available here): answers GET on the pattern
 * path (MarsScanHelper.PATTERN_PATH) with the pattern file it holds, 404 while it holds none. A
 * try or test mounts it on the stand-in back end: backEnd.route(path, patternServer).
 */
package com.pelsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PatternServer implements HttpHandler {
    private volatile String pattern;

    public PatternServer(String pattern) {
        this.pattern = pattern;
    }

    /** The pattern served from now on ("version=V" line, then "name virus" lines); null for none. */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String body = pattern;
        byte[] bytes = (body == null ? "no pattern" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
