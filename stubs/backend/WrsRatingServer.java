/*
 * Stand-in for the vendor's web reputation (URL rating) server, which can't be had here. It rates
 * each asked URL from the list in stubs/backend/wrs-ratings.txt and answers in the form the
 * tmms-jni stand-in parses: "type=N;score=N;risk=N". It serves on loopback only; the request path
 * is the one the app's WRS template names (R.string.wrs_url / wrs_im_url), the query carries
 * host, port and path (stubs/native/tmms-jni.c builds it).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WrsRatingServer implements HttpHandler {
    public static final String PATH = "/wrs/";

    private final List<String[]> rules = new ArrayList<String[]>();
    private HttpServer server;

    public WrsRatingServer(InputStream list) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(list, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                rules.add(line.split("\\s+"));
            }
        }
    }

    /** Starts serving on 127.0.0.1 (port 0 picks a free one); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The rule for host and path: the longest matching pattern, or null. */
    public String[] rate(String host, String path) {
        host = host.toLowerCase(Locale.ENGLISH);
        int colon = host.lastIndexOf(':');
        if (colon > 0 && !host.endsWith("]")) host = host.substring(0, colon);
        String[] best = null;
        int bestLength = -1;
        for (String[] rule : rules) {
            String pattern = rule[0];
            int slash = pattern.indexOf('/');
            String ruleHost = slash < 0 ? pattern : pattern.substring(0, slash);
            String rulePath = slash < 0 ? "" : pattern.substring(slash);
            boolean hostMatches = "*".equals(ruleHost) || host.equals(ruleHost) || host.endsWith("." + ruleHost);
            int length = "*".equals(pattern) ? 0 : pattern.length();
            if (hostMatches && path.startsWith(rulePath) && length > bestLength) {
                best = rule;
                bestLength = length;
            }
        }
        return best;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String host = query.get("host");
        String[] rule = host == null ? null : rate(host, query.containsKey("path") ? query.get("path") : "/");
        int status = rule == null ? 400 : 200;
        String body = "";
        if (rule != null) {
            int type = 0;
            for (String category : rule[2].split(",")) {
                type = (type << 8) | (Integer.parseInt(category) & 0xff);
            }
            body = "type=" + type + ";score=" + rule[1] + ";risk=" + rule[3];
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
