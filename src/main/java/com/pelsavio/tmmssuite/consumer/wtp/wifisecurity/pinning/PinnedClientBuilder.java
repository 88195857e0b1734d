/*
 * Wraps an OkHttpClient.Builder so a client can be given a connect timeout and TLS settings built
 * from a BKS keystore. loadKeystore, or loadKeystoreResource, which feeds it a raw resource, uses
 * one keystore both for client keys and for a CustomTrustManager. It then installs the resulting
 * socket factory with strict hostname checks. Every setter changes the same builder, so all of
 * them must run before build().
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.pinning;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class PinnedClientBuilder {
    /**
     * Because the same builder is shared, build() can be called more than once, and each client
     * gets the settings present at that moment.
     */
    protected OkHttpClient.Builder builder = new OkHttpClient.Builder();

    /**
     * Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
     */
    public PinnedClientBuilder setTimeout(int timeout) {
        this.builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public PinnedClientBuilder loadKeystoreResource(Resources resources, int resourceid, char[] password)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException,
            UnrecoverableKeyException, KeyManagementException {
        loadKeystore(resources.openRawResource(resourceid), password);
        return this;
    }

    public PinnedClientBuilder loadKeystore(InputStream keystoreStream, char[] password)
            throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException
            , UnrecoverableKeyException, KeyManagementException {
        TrustManager[] trustManagers;
        SSLContext sslContext;
        // BKS is the Bouncy Castle keystore format that Android supports; getInstance throws
        // KeyStoreException where it is unavailable.
        KeyStore keystore = KeyStore.getInstance("BKS");

        // A wrong password makes load throw IOException before any trust manager exists.
        keystore.load(keystoreStream, password);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        trustManagers = new TrustManager[]{new CustomTrustManager(keystore)};

        // Private key entries must use the same password or init throws UnrecoverableKeyException;
        // a keystore holding only certificates gives key managers that offer no client
        // certificate.
        keyManagerFactory.init(keystore, password);

        sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use the default source of randomness.
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
        // The strict verifier requires the host to match the certificate's names, with a wildcard
        // covering only one label.
        this.builder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        // The trust manager is passed too: OkHttp can't read it back out of the platform's socket
        // factory.
        this.builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        return this;
    }

    public OkHttpClient build() {
        return this.builder.build();
    }
}
