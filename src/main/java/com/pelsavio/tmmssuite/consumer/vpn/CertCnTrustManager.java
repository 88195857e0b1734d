/*
 * Captures the first common name of a server's leaf certificate during a TLS handshake so callers
 * can read it afterwards through getCommonName. checkServerTrusted logs the leaf's subject DN, its
 * DNS subject alternative names and its CN values, then stores the first CN. The stored name stays
 * null until a handshake presents a leaf with a CN, and each later such handshake overwrites it.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.AbstractVerifier;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class CertCnTrustManager implements X509TrustManager {

    /**
     * Last CN recorded; null before any handshake and unchanged when a leaf carries no CN.
     */
    private String commonName = null;

    public String getCommonName() {
        return commonName;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

    }

    /**
     * Accepts any server certificate; only logs its names and records the first common name.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A null or empty chain returns before recording anything, so commonName keeps its
        // previous value.
        if (chain == null || chain.length == 0)
            return;

        Logger.debug("GetCertCNTrustManager", "SubjectDN: "+chain[0].getSubjectDN().getName());

        final String[] dnsNames = AbstractVerifier.getDNSSubjectAlts(chain[0]);
        if (dnsNames != null && dnsNames.length > 0) {
            for (String s : dnsNames) {
                Logger.debug("GetCertCNTrustManager",  "DNS: "+ s);
            }
        }

        final String[] commonNames = AbstractVerifier.getCNs(chain[0]);
        if (commonNames != null && commonNames.length > 0) {
            for (String s : commonNames) {
                Logger.debug("GetCertCNTrustManager",  "CN: "+ s);
            }
            // Only the first CN is kept; CNs {"a.example", "b.example"} store "a.example".
            commonName = commonNames[0];
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
