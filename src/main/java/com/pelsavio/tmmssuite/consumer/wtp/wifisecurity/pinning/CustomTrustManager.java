/*
 * Decides whether a server chain is trusted for the pinned client and records the issuers of a
 * rejected chain in the static issuerChain. checkServerTrusted first asks the platform trust
 * managers built over the given keystore. If they reject, it reorders the chain from subject and
 * issuer names with buildChain. For an already ordered chain it looks for a keystore match and
 * checks signatures below it. For an unordered chain it retries itself with the reordered one.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.pinning;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain if the platform check over the keystore passes, or if, after reordering,
 * any certificate in it is found in the keystore and signs, through the chain, down to the leaf.
 */
public class CustomTrustManager implements X509TrustManager {

    private final KeyStore keyStore;
    private final TrustManager[] trustManagers;
    /**
     * Shared across every instance and thread, it is only written when the fallback rejects an
     * ordered chain and is never reset, so CertificatePinChecker can read a stale value.
     */
    public static String issuerChain = "";

    public CustomTrustManager(KeyStore keyStore) throws
            NoSuchAlgorithmException, KeyStoreException {
        this.keyStore = keyStore;

        Log.d("CustomTrustManager", "init TrustManager");
        // The factory's managers take the keystore's certificates as their only anchors, so the
        // first check fails for any chain that does not lead to one of them.
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init(keyStore);
        this.trustManagers = factory.getTrustManagers();
    }

    /**
     * Returns the first certificate issued by cert, its child, by matching issuer DN to cert's
     * subject DN and skipping cert itself; returns null if there is none.
     */
    private X509Certificate findIssuedBy(X509Certificate cert, List<X509Certificate> certs) {
        X509Certificate ret = null;

        for (X509Certificate x : certs) {
            Principal subject = cert.getSubjectDN();
            Principal issuer = x.getIssuerDN();

            if (issuer.equals(subject) && !x.equals(cert)) {
                ret = x;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the first certificate whose subject DN equals cert's issuer DN; for a self-signed
     * cert this can be cert itself.
     */
    private X509Certificate findIssuer(X509Certificate cert, List<X509Certificate> certs) {
        X509Certificate ret = null;

        for (X509Certificate x : certs) {
            Principal issuer = x.getSubjectDN();
            Principal subject = cert.getIssuerDN();
            if (issuer.equals(subject)) {
                ret = x;
                break;
            }
        }

        return ret;
    }

    /**
     * Picks the first certificate whose issuer is missing from the list or is itself, which is the
     * top of the chain; for [leaf, inter, root] it is root.
     */
    private X509Certificate findTopCertificate(List<X509Certificate> certs) {
        X509Certificate ret = null;

        for (X509Certificate x : certs) {
            X509Certificate y = findIssuer(x, certs);
            if (y == null || y.equals(x)) {
                ret = x;
                break;
            }
        }

        return ret;
    }

    /**
     * getCertificateAlias returns null when no keystore entry holds an equal certificate.
     */
    private boolean isInKeyStore(X509Certificate cert) throws KeyStoreException {
        return this.keyStore.getCertificateAlias(cert) != null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws
            CertificateException {

    }

    /**
     * Places the top certificate in the last slot and walks children downward. For [root, leaf,
     * inter], slot 2 gets root, slot 1 gets inter and slot 0 gets leaf, giving [leaf, inter,
     * root]. If the walk ends early, the lower slots stay null.
     */
    private X509Certificate[] buildChain(X509Certificate[] client) {
        X509Certificate[] chain = new X509Certificate[client.length];

        List<X509Certificate> certs = Arrays.asList(client);
        int j = client.length - 1;

        X509Certificate x = findTopCertificate(certs);
        chain[j] = x;
        while (true) {
            x = findIssuedBy(x, certs);
            if (x == null || j <= 0) {
                break;
            }
            j--;
            chain[j] = x;
        }

        return chain;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws
            CertificateException {
        // Every platform manager must accept the chain; the first one that throws moves control to
        // the fallback.
        try {
            for (TrustManager manager : this.trustManagers) {
                ((X509TrustManager) manager).checkServerTrusted(chain, authType);
            }
        } catch (CertificateException e) {
            Log.d("CustomTrustManager", "CertificateException");
            try {
                X509Certificate[] eco = buildChain(chain);
                // Arrays.equals compares element by element, so an ordered chain goes to the
                // keystore match and an unordered one takes the recursive path at the end.
                if (Arrays.equals(chain, eco)) {
                    for (int j = 0; j < chain.length; j++) {
                        // The scan runs upward from the leaf, and the first match wins. With a
                        // match at j = 2, leaf is verified against inter's key and inter against
                        // root's. A match at j = 0 accepts with no verification.
                        if (isInKeyStore(eco[j])) {
                            for (int i = 0; i < j; i++) {
                                eco[i].verify(eco[i + 1].getPublicKey());
                            }
                            return;
                        }
                    }
                    // The chain is reached here only when no certificate in it is in the keystore;
                    // the issuer names are concatenated with no separator.
                    StringBuffer sb=new StringBuffer();
                    //store the issuer chain
                    for (X509Certificate cert:chain){
                        sb.append(cert.getIssuerX500Principal().toString());
                        Log.d("CustomTrustManager","X509Certificate:"+cert.getIssuerX500Principal().toString());
                    }
                    issuerChain = sb.toString();
                    Log.i("CustomTrustManager","X509Certificate chains:"+issuerChain);
                    // This throw is caught by the catch below, which rethrows the same e, so the
                    // platform's original exception always reaches the caller.
                    throw e;
                }
                // This runs the platform check again on the reordered chain; on failure, that
                // call's own buildChain usually returns the same order, so the fallback then takes
                // the keystore branch.
                checkServerTrusted(eco, authType);
            } catch (Exception e2) {
                e2.printStackTrace();
                // A bad signature, a keystore error, a null slot or the rejection above all
                // surface as the original platform exception.
                throw e;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
