/*
 * Stand-in for strongSwan's TrustedCertificateManager (org.strongswan.android.logic): reads the CA
 * certificates of Android's "AndroidCAStore" key store, split by alias prefix into system ("system:")
 * and user ("user:") ones. Where that key store is absent the lists stay empty.
 */
package org.strongswan.android.logic;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrustedCertificateManager {
    private static TrustedCertificateManager instance;
    private Hashtable<String, X509Certificate> systemCerts = new Hashtable<String, X509Certificate>();
    private Hashtable<String, X509Certificate> userCerts = new Hashtable<String, X509Certificate>();
    private boolean loaded;

    public static synchronized TrustedCertificateManager getInstance() {
        if (instance == null) {
            instance = new TrustedCertificateManager();
        }
        return instance;
    }

    public synchronized TrustedCertificateManager reload() {
        Hashtable<String, X509Certificate> system = new Hashtable<String, X509Certificate>();
        Hashtable<String, X509Certificate> user = new Hashtable<String, X509Certificate>();
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    (alias.startsWith("user:") ? user : system).put(alias, (X509Certificate) cert);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        systemCerts = system;
        userCerts = user;
        loaded = true;
        return this;
    }

    public synchronized TrustedCertificateManager load() {
        return loaded ? this : reload();
    }

    public synchronized Hashtable<String, X509Certificate> getSystemCACertificates() {
        load();
        return new Hashtable<String, X509Certificate>(systemCerts);
    }

    public synchronized Hashtable<String, X509Certificate> getUserCACertificates() {
        load();
        return new Hashtable<String, X509Certificate>(userCerts);
    }
}
