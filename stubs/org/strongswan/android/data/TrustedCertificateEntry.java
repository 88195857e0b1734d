/*
 * Stand-in for strongSwan's TrustedCertificateEntry (org.strongswan.android.data): a certificate
 * with its key-store alias; the app only makes one, and reads nothing back.
 */
package org.strongswan.android.data;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry {
    public TrustedCertificateEntry(String alias, X509Certificate cert) {
    }
}
