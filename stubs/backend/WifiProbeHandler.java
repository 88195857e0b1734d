/*
 * Stand-in for the hosts the Wi-Fi checker probes (captive-portal check, internet probe, SSL-strip
 * page), which can't be had here. The app sends those probes to the one base URL setting
 * (NetworkUtils.probeUrl), so the stand-in back end answers them with this handler on "/":
 * "/generate_204" answers 204 (no captive portal), "/wifi/sslstrip" a page whose links keep https
 * (no SSL strip on the way), "/" 200 (internet reachable); any other path 404.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class WifiProbeHandler implements HttpHandler {
    public static final String SSL_STRIP_PAGE =
            "<html><body><a href=\"https://www.vendor.example/\">home</a> <a href=\"https://www.vendor.example/login\">sign in</a></body></html>";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 404;
        if ("/generate_204".equals(path)) {
            status = 204;
        } else if ("/wifi/sslstrip".equals(path)) {
            status = 200;
            body = SSL_STRIP_PAGE.getBytes(StandardCharsets.UTF_8);
        } else if ("/".equals(path) || path.isEmpty()) {
            status = 200;
            body = "ok".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
