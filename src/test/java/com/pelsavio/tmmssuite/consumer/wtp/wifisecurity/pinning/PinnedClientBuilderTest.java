package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelsavio.tmmspersonal.tm.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi checker's certificate pin check against servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PinnedClientBuilderTest {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static HttpsServer serve(InputStream p12) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(p12, PASSWORD);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static int fetch(HttpsServer server) throws Exception {
        OkHttpClient client = new PinnedClientBuilder().setTimeout(5000)
                .loadKeystoreResource(RuntimeEnvironment.getApplication().getResources(), R.raw.keystore, PASSWORD).build();
        try (Response response = client.newCall(new Request.Builder()
                .url("https://127.0.0.1:" + server.getAddress().getPort() + "/").build()).execute()) {
            return response.code();
        }
    }

    @Test
    public void pinnedServerPassesAndAStrangerIsRefused() throws Exception {
        HttpsServer pinned = serve(new FileInputStream("stubs/backend/pin-server.p12"));
        HttpsServer rogue = serve(getClass().getResourceAsStream("/wtp/rogue-server.p12"));
        try {
            assertEquals(204, fetch(pinned));
            try {
                fetch(rogue);
                fail("a certificate outside the pinned keystore was trusted");
            } catch (IOException expected) {
                assertTrue(CustomTrustManager.issuerChain.contains("Rogue hotspot"));
            }
        } finally {
            pinned.stop(0);
            rogue.stop(0);
        }
    }
}
