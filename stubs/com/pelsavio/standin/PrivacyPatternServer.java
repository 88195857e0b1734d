/*
 * Stand-in for the vendor's update server of the social privacy scanner's pattern (not available here),
 * under PATH, the path of UpdateManager's update address. GET fpsa/version answers the pattern build on
 * offer (stubs/backend/privacy-pattern-version.txt), GET fpsa/package the pattern: a zip of stored
 * (uncompressed) entries, as the updatejni stand-in unpacks it, of the files under
 * stubs/backend/privacy-pattern/ (the stand-in Facebook and Twitter page scripts and small library stand-ins) and
 * 3rd_party/jQuery.js, jQuery's minified file from the org.webjars:jquery jar on the class path. Each GET
 * is recorded (PrivacyPatternVersion, PrivacyPatternPackage). startAll mounts it.
 */
package com.pelsavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PrivacyPatternServer implements HttpHandler {
    public static final String PATH = "/activeupdate/fpsa/";
    private static final Path FILES = Paths.get("stubs/backend/privacy-pattern");
    private final StandInBackEnd backEnd;

    PrivacyPatternServer(StandInBackEnd backEnd) {
        this.backEnd = backEnd;
    }

    public void handle(HttpExchange exchange) throws IOException {
        boolean version = exchange.getRequestURI().getPath().endsWith("/version");
        backEnd.recordGet(version ? "PrivacyPatternVersion" : "PrivacyPatternPackage", exchange);
        byte[] body = version ? Files.readAllBytes(Paths.get("stubs/backend/privacy-pattern-version.txt")) : pack();
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] pack() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> walk = Files.walk(FILES)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                put(out, FILES.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
            put(out, "3rd_party/jQuery.js", webjar("jquery", "jquery.min.js"));
        }
        return zip.toByteArray();
    }

    /** A file of the org.webjars jar of that name on the class path, at the version the jar holds. */
    private static byte[] webjar(String name, String file) throws IOException {
        ClassLoader loader = PrivacyPatternServer.class.getClassLoader();
        Properties pom = new Properties();
        try (InputStream in = loader.getResourceAsStream("META-INF/maven/org.webjars/" + name + "/pom.properties")) {
            pom.load(in);
        }
        try (InputStream in = loader.getResourceAsStream("META-INF/resources/webjars/" + name + "/" + pom.getProperty("version") + "/" + file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }
}
