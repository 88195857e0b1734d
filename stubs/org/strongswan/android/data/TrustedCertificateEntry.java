/*
 * Stand-in for strongSwan's TrustedCertificateEntry (org.strongswan.android.data): a certificate
 * with its key-store alias.
 */
package org.strongswan.android.data;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry {
    private final String alias;
    private final X509Certificate cert;

    public TrustedCertificateEntry(String alias, X509Certificate cert) {
        this.alias = alias;
        this.cert = cert;
    }

    public String getAlias() { return alias; }
    public X509Certificate getCertificate() { return cert; }
}
